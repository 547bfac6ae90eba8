/*
 * Robolectric tests that put a sectional grid with three kinds of section (a scrolling row, a
 * two-column grid and a 2×2 slot template) into a real activity and drive it through the grid's
 * public calls and simulated D-pad keys. Each test builds a fresh Fixture, which owns the
 * activity, the grid, the three adapters and a click log. After every change a test calls settle,
 * so that background diffing and the main looper have finished before it asserts. Tiles render
 * their id as text, so a test can read the expected ids back from bound views or from the focused
 * view.
 */
package ca.pelrafen.atvlauncher.widget.section

import android.app.Activity
import android.content.Context
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import ca.pelrafen.atvlauncher.clockwidgets.tv
import ca.pelrafen.atvlauncher.widget.RecyclerView.ItemModel
import ca.pelrafen.atvlauncher.widget.RecyclerView.ViewHolder
import ca.pelrafen.atvlauncher.widget.RecyclerView.ViewRenderer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** An item of the tests' grids: a focusable text tile. */
data class Tile(val id: String, override val type: Int = TileRenderer.TYPE) : ItemModel

/** An empty slot of a static section. */
data class Hole(override var slot: Int, override val type: Int = TileRenderer.TYPE) : SlotPlaceholder

/**
 * One view type serves both Tile and Hole, since each defaults its type to TYPE; the minimum size
 * gives every tile a nonzero measured area.
 */
class TileRenderer(context: Context) : ViewRenderer<ViewHolder>(TYPE, context) {
    override fun createViewHolder(parent: ViewGroup) = ViewHolder(TextView(context).apply {
        isFocusable = true
        minWidth = 160
        minHeight = 90
    })
    /**
     * Holes and any other non-Tile model show "empty", the same text that ids() reports for them.
     */
    override fun onBindViewHolder(holder: ViewHolder) { (holder.itemView as TextView).text = (holder.model as? Tile)?.id ?: "empty" }
    override fun onUnbindViewHolder(holder: ViewHolder) {}
    override fun onViewAttachedToWindow(holder: ViewHolder) {}
    companion object { const val TYPE = 1 }
}

/**
 * Runs only the tasks already queued on the paused main looper; it does not wait for other
 * threads, which is why settle loops.
 */
fun idle() = shadowOf(Looper.getMainLooper()).idle()

/**
 * For example, tiles("h", 3) gives h0, h1 and h2, so each id is also the text a test expects to
 * see.
 */
fun tiles(prefix: String, n: Int) = (0 until n).map { Tile("$prefix$it") }

/** A sectional grid in a TV activity: a horizontal, a vertical and a static section. */
class Fixture {
    /**
     * The activity is built and set up only after tv() has run; its return value is ignored.
     */
    val activity: Activity = tv().let { Robolectric.buildActivity(Activity::class.java).setup().get() }
    val grid = SectionalGridView(activity)
    val horizontal = HorizontalSectionAdapter().apply { uuid = "h"; registerRenderer(TileRenderer(activity)); setItems(tiles("h", 5)) }
    /**
     * Four items in two columns make two rows, so v3 is the second tile of the second row.
     */
    val vertical = VerticalSectionAdapter().apply { uuid = "v"; numColumns = 2; registerRenderer(TileRenderer(activity)); setItems(tiles("v", 4)) }
    val static = StaticSectionAdapter().apply {
        uuid = "s"
        placeholderFactory = { Hole(it) }
        // Four slots for four items, so every slot starts filled and no placeholder is made until
        // an item is removed.
        template = SlotTemplate(2, 2, listOf(Slot(0, 0), Slot(0, 1), Slot(1, 0), Slot(1, 1)))
        registerRenderer(TileRenderer(activity))
        setItems(tiles("s", 4))
    }
    /**
     * Records "id@position" for each item click, in order.
     */
    val clicks = ArrayList<String>()

    init {
        // Fixed 1920×1080 params give the grid a screen-sized viewport, which the last test
        // compares against.
        activity.setContentView(grid, ViewGroup.LayoutParams(1920, 1080))
        grid.itemClickListener = { holder, position -> clicks += "${(holder.model as Tile).id}@$position" }
        var committed = false
        // setSections commits asynchronously; the callback sets committed, and settle polls it so
        // that no test starts before the sections exist.
        grid.setSections(listOf(
            SectionItemModel("h", "Row", true, position = 0, adapter = horizontal),
            SectionItemModel("v", "Grid", true, position = 1, adapter = vertical),
            SectionItemModel("s", "Slots", true, position = 2, adapter = static),
        )) { committed = true }
        settle { committed }
    }

    /** Lets the list differ's thread and the main looper run until [done]. */
    fun settle(done: () -> Boolean = { true }) {
        // Polls every 10 ms for up to 5 s; on timeout it returns without failing, and the next
        // assertion reports the problem.
        val end = System.currentTimeMillis() + 5_000
        do { idle(); Thread.sleep(10) } while (!done() && System.currentTimeMillis() < end)
        // The extra passes run work that the last pass itself posted.
        repeat(3) { idle() }
    }

    /**
     * Throws through !! when the position has no bound holder, such as an out-of-range position.
     */
    fun tile(uuid: String, position: Int): TextView = grid.findViewHolderForSectionAdapterPosition(uuid, position)!!.itemView as TextView

    /**
     * Gives the string "null" when the focused view is not a TextView, because toString on a null
     * text yields "null".
     */
    fun focused(): String = (activity.window.decorView.findFocus() as? TextView)?.text.toString()

    /** A D-pad press as the view root delivers it: the focused view first, then focus search. */
    fun press(key: Int) {
        // Needs a focused view, and captures it before dispatch so that focus search starts from
        // where the key was pressed.
        val view = activity.window.decorView.findFocus()!!
        // A consumed down event, such as an edit-mode move, moves no focus. Keys with no direction
        // (center) are only dispatched.
        if (!activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, key))) {
            val direction = mapOf(KeyEvent.KEYCODE_DPAD_DOWN to View.FOCUS_DOWN, KeyEvent.KEYCODE_DPAD_UP to View.FOCUS_UP,
                KeyEvent.KEYCODE_DPAD_LEFT to View.FOCUS_LEFT, KeyEvent.KEYCODE_DPAD_RIGHT to View.FOCUS_RIGHT)[key]
            if (direction != null) view.focusSearch(direction)?.requestFocus(direction)
        }
        // The up event is always sent, so handlers that act on release still see the key.
        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, key))
        settle()
    }

    fun ids(adapter: SectionAdapter) = adapter.getItems().map { (it as? Tile)?.id ?: "empty" }
}

@RunWith(RobolectricTestRunner::class)
class SectionalGridTest {

    @Test
    fun sectionsBindTheirItemsAndTheDpadCrossesThem() {
        val f = Fixture()
        assertEquals(listOf("h0", "v3", "s2"), listOf(f.tile("h", 0).text, f.tile("v", 3).text, f.tile("s", 2).text).map { it.toString() })
        f.grid.requestItemFocus("h", 1)
        f.settle()
        assertEquals("h1", f.focused())
        f.press(KeyEvent.KEYCODE_DPAD_RIGHT)
        assertEquals("h2", f.focused())
        f.press(KeyEvent.KEYCODE_DPAD_DOWN)
        // Only entering the grid is checked, not the column that focus lands in.
        assertTrue(f.focused(), f.focused().startsWith("v"))
        f.press(KeyEvent.KEYCODE_DPAD_DOWN)
        // The grid has two rows, so two more presses leave it and enter the slots.
        f.press(KeyEvent.KEYCODE_DPAD_DOWN)
        assertTrue(f.focused(), f.focused().startsWith("s"))
        f.press(KeyEvent.KEYCODE_DPAD_CENTER)
        f.tile("h", 4).performClick()
        // The center press logs the focused slot tile with its own index as position, for example
        // "s0@0". The direct click then adds "h4@4".
        assertEquals(listOf("${f.focused()}@${f.focused().drop(1)}", "h4@4"), f.clicks)
    }

    @Test
    fun editModeMovesTheFocusedItemInEachKindOfSection() {
        val f = Fixture()
        // Edit mode is switched off again before the next section, so only one section is ever in
        // edit mode.
        for ((uuid, adapter) in listOf("h" to f.horizontal, "v" to f.vertical, "s" to f.static)) {
            f.grid.setEditMode(uuid, true)
            f.settle()
            f.grid.requestItemFocus(uuid, 0)
            f.settle()
            // In edit mode, RIGHT moves item 0 to index 1, so the first two ids swap.
            f.press(KeyEvent.KEYCODE_DPAD_RIGHT)
            assertEquals(uuid, listOf("${uuid}1", "${uuid}0"), f.ids(adapter).take(2))
            f.grid.setEditMode(uuid, false)
            f.settle()
        }
        // The edit loop left h1 h0 h2 h3 h4; exchanging indexes 0 and 4 gives h4 h0 h2 h3 h1.
        f.grid.swapItemOrder("h", 0, 4)
        assertEquals(listOf("h4", "h0", "h2", "h3", "h1"), f.ids(f.horizontal))
    }

    @Test
    fun itemEditsAndSnapshotRestoreLeaveTheRightItems() {
        val f = Fixture()
        // A static section keeps its slot count: a removal leaves a hole that an insert fills.
        val expected = mapOf("h" to "new h1 h2 swapped h4", "v" to "new v1 v2 swapped", "s" to "new s1 swapped s3")
        // Trace for h: removing index 0 gives h1 h2 h3 h4, replacing index 2 gives h1 h2 swapped
        // h4, and inserting at 0 gives new h1 h2 swapped h4. For s the removal leaves hole s1 s2
        // s3 and the insert fills the hole.
        for ((uuid, adapter) in listOf("h" to f.horizontal, "v" to f.vertical, "s" to f.static)) {
            // ArrayList copies the current items, so the snapshot keeps the pre-edit list.
            val snapshot = ArrayList(adapter.getItems())
            adapter.removeItemDirect(0)
            adapter.replaceItemDirect(2, Tile("swapped"))
            adapter.insertItemDirect(0, Tile("new"))
            f.settle()
            assertEquals(expected[uuid], f.ids(adapter).joinToString(" "))
            assertEquals("new", f.tile(uuid, 0).text.toString())
            adapter.restoreItemsDirect(snapshot)
            f.settle()
            assertEquals(snapshot.map { (it as Tile).id }, f.ids(adapter))
            assertEquals("${uuid}0", f.tile(uuid, 0).text.toString())
            if (adapter === f.static) continue
            // One item more than the snapshot is removed in place, and restore says so.
            adapter.insertItemDirect(1, Tile("extra"))
            f.settle()
            assertTrue(uuid, adapter.restoreItemsDirect(snapshot))
            f.settle()
            assertEquals(snapshot.map { (it as Tile).id }, f.ids(adapter))
            // Checks that index 1 holds the snapshot's item again rather than "extra".
            assertEquals(snapshot[1], adapter.getItemForPreload(1))
        }
        // Adding through the section adapters shows the new item too.
        f.horizontal.addItem(Tile("h5"))
        f.vertical.addItem(Tile("v4"))
        f.vertical.setItems(f.vertical.getItems())
        f.settle()
        assertEquals("h5", f.tile("h", 5).text.toString())
        assertEquals(5, f.vertical.itemCount)
        // Tile is a data class, so a new Tile("h0") equals the stored one; h1 then shifts to
        // position 0.
        f.horizontal.removeItem(Tile("h0"))
        f.settle()
        assertEquals("h1", f.tile("h", 0).text.toString())
    }

    @Test
    fun styleUpdatesAndLookups() {
        val f = Fixture()
        f.grid.updateSectionStyle("v", SectionItemModel("v", "Renamed", true, position = 1, adapter = f.vertical, paddingHorizontalDp = 12))
        f.settle()
        val section = f.grid.findSectionViewHolder("v")!!.sectionView
        assertEquals("Renamed", section.titleView.text.toString())
        // The density is truncated before it is multiplied: at density 1.0 this is 12 px.
        assertEquals(12 * f.activity.resources.displayMetrics.density.toInt(), section.paddingLeft)
        assertEquals(3, f.grid.getSectionAdapterPosition("h", 3))
        // h holds five items at this point, so index 9 maps to -1.
        assertEquals(-1, f.grid.getSectionAdapterPosition("h", 9))
        assertEquals(listOf("h", "v", "s"), f.grid.sectionAdapters.map { it.uuid })
    }

    @Test
    fun aNewScreenSplitMeasuresItsScreensAfresh() {
        val f = Fixture()
        // The split is set, cleared and set again at v, so the final layout follows a change of
        // split rather than a first split.
        f.grid.screenStarts = mapOf("s" to ScreenTransition.INSTANT)
        f.settle()
        f.grid.screenStarts = emptyMap()
        f.settle()
        f.grid.screenStarts = mapOf("v" to ScreenTransition.INSTANT)
        f.settle()
        // The row is now a screen of its own: its slack fills the viewport, so the grid starts below.
        val row = f.grid.findSectionViewHolder("h")!!.itemView
        // The row's bottom plus its bottom decoration reaching the grid height means the row fills
        // the first screen.
        assertEquals(f.grid.height, row.bottom + f.grid.layoutManager!!.getBottomDecorationHeight(row))
    }

    @Test
    fun scrollsToAndFocusesAnItemOfALaterSection() {
        val f = Fixture()
        // The split is set before the scroll, so the scroll targets a section that starts a
        // screen.
        f.grid.screenStarts = mapOf("s" to ScreenTransition.INSTANT)
        f.grid.scrollToSectionAdapter("s")
        f.settle()
        f.grid.requestItemFocus("s", 3)
        f.settle()
        assertEquals("s3", f.focused())
        // The slot section's top lies within the 1080-pixel viewport after the scroll.
        assertTrue(f.grid.findSectionViewHolder("s")!!.itemView.top < 1080)
    }
}
