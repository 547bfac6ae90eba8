/*
 * Drives RecyclerViewAdapter through one real RecyclerView. Renderers registered by view type
 * build and bind the rows, and a ListUpdateCallback records the insert and remove operations the
 * adapter reports once DiffUtil is on. A StateRenderer hung on the tile renderer logs enter and
 * exit as the adapter's state changes. BadgeRenderer supplies a second type, so the test can check
 * that each item reaches the renderer of its own type.
 */
package ca.pelrafen.atvlauncher.widget.RecyclerView

import android.app.Activity
import android.content.Context
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.ListUpdateCallback
import androidx.recyclerview.widget.RecyclerView
import ca.pelrafen.atvlauncher.widget.section.Tile
import ca.pelrafen.atvlauncher.widget.section.TileRenderer
import ca.pelrafen.atvlauncher.widget.section.idle
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** A second view type: the same text tile, marked as a badge. */
class BadgeRenderer(context: Context) : ViewRenderer<ViewHolder>(2, context) {
    override fun createViewHolder(parent: ViewGroup) = ViewHolder(TextView(context))
    /**
     * The "*" prefix makes a badge row for Tile b read "*b", telling it apart from tile rows.
     */
    override fun onBindViewHolder(holder: ViewHolder) { (holder.itemView as TextView).text = "*" + (holder.model as Tile).id }
    override fun onUnbindViewHolder(holder: ViewHolder) {}
    override fun onViewAttachedToWindow(holder: ViewHolder) {}
}

@RunWith(RobolectricTestRunner::class)
class AdapterTest {

    @Test
    fun renderersBindByTypeFollowTheStateAndListsDiff() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val tiles = TileRenderer(activity)
        val states = ArrayList<String>()
        // Only "edit" is supported, so only that state reaches enterState and exitState.
        tiles.addStateViewRenderer(object : ViewRenderer.StateRenderer<ViewHolder>(activity) {
            override fun isStateSupported(stateId: String) = stateId == "edit"
            override fun enterState(holder: ViewHolder) { states += "enter ${(holder.model as Tile).id}" }
            override fun exitState(holder: ViewHolder) { states += "exit ${(holder.model as Tile).id}" }
        })
        val adapter = RecyclerViewAdapter().apply { registerRenderer(tiles); registerRenderer(BadgeRenderer(activity)) }
        val updates = ArrayList<String>()
        adapter.setUpdateCallback(object : ListUpdateCallback {
            override fun onInserted(position: Int, count: Int) { updates += "+$position,$count" }
            override fun onRemoved(position: Int, count: Int) { updates += "-$position,$count" }
            override fun onMoved(fromPosition: Int, toPosition: Int) { updates += "~$fromPosition,$toPosition" }
            override fun onChanged(position: Int, count: Int, payload: Any?) { updates += "=$position,$count" }
        })
        val list = RecyclerView(activity).apply { layoutManager = LinearLayoutManager(activity); this.adapter = adapter }
        activity.setContentView(list)

        // Enabled before the first setItems, so both lists go through the diff and reach the
        // update callback; the first, into an empty list, reports "+0,3".
        adapter.enableDiffUtil()
        adapter.setItems(listOf(Tile("a"), Tile("b", type = 2), Tile("c")))
        idle()
        assertEquals(listOf("a", "*b", "c"), (0 until list.childCount).map { (list.getChildAt(it) as TextView).text.toString() })
        // b is dropped and d appended: d is inserted at 3 of the old list before b is removed at
        // 1.
        adapter.setItems(listOf(Tile("a"), Tile("c"), Tile("d")))
        idle()
        // DiffUtil dispatches from the end of the list backwards.
        assertEquals(listOf("+0,3", "+3,1", "-1,1"), updates)
        assertEquals(listOf("a", "c", "d"), (0 until list.childCount).map { (list.getChildAt(it) as TextView).text.toString() })

        // Only the tiles' renderer knows the state; leaving it runs its exit, and a null state runs none.
        adapter.state = "edit"
        // Setting the same state again must not re-enter: six entries in all means three enters
        // (a, c, d) and three exits, with the badge never involved.
        adapter.state = "edit"
        adapter.state = null
        // sortedBy is stable and puts enters first, so the check ignores how enters and exits
        // interleave but keeps each group in row order a, c, d.
        assertEquals(listOf("enter a", "enter c", "enter d", "exit a", "exit c", "exit d"), states.sortedBy { it.startsWith("exit") })
        assertEquals(6, states.size)
    }
}
