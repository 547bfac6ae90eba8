/*
 * Covers small RecyclerView helpers and drawing utilities: a spacing decoration, a grid manager
 * with mixed span sizes, a smooth scroller that centres its target, the focus highlight, the ratio
 * layout and the shadow bitmap cache. The adapter and grid helpers build a BaseRecyclerView with
 * TileRenderer and BadgeRenderer, set it as content at 1200×800 and idle. Every list test
 * therefore measures a laid-out list of known width.
 */
package ca.pelrafen.atvlauncher.widget.RecyclerView

import android.app.Activity
import android.graphics.Rect
import android.view.View
import android.view.View.MeasureSpec
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import ca.pelrafen.atvlauncher.graphics.ShadowBitmapCache
import ca.pelrafen.atvlauncher.widget.FocusHighlight.FocusHighlightHelper
import ca.pelrafen.atvlauncher.widget.RatioRelativeLayout.RatioDatumMode
import ca.pelrafen.atvlauncher.widget.RatioRelativeLayout.RatioRelativeLayout
import ca.pelrafen.atvlauncher.widget.section.Tile
import ca.pelrafen.atvlauncher.widget.section.TileRenderer
import ca.pelrafen.atvlauncher.widget.section.idle
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class HelpersTest {

    /**
     * One activity per test; each grid call replaces its content view.
     */
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    private fun adapter(items: List<Tile>) =
        RecyclerViewAdapter().apply { registerRenderer(TileRenderer(activity)); registerRenderer(BadgeRenderer(activity)); setItems(items) }

    /**
     * The adapter defaults to a fresh one; pass it in when a layout manager must be built on the
     * same adapter first.
     */
    private fun grid(manager: RecyclerView.LayoutManager, items: List<Tile>, adapter: RecyclerViewAdapter = adapter(items)): RecyclerView {
        return BaseRecyclerView(activity).apply { layoutManager = manager; this.adapter = adapter }.also {
            activity.setContentView(it, ViewGroup.LayoutParams(1200, 800))
            idle()
        }
    }

    @Test
    fun spacingOffsetsAndSpanCounts() {
        val rv = grid(GridLayoutManager(activity, 3), (0 until 6).map { Tile("t$it") })
        // 12 px between 3 columns costs each column 12*2/3 = 8 px, split 0/8, 4/4, 8/0, so all
        // cells keep equal width.
        rv.addItemDecoration(InternalSpacesItemDecoration(12, 3))
        idle()
        val offsets = (0 until 6).map { i -> Rect().also { rv.layoutManager!!.calculateItemDecorationsForChild(rv.getChildAt(i), it) } }
        assertEquals(listOf(0 to 8, 4 to 4, 8 to 0), offsets.take(3).map { it.left to it.right })

        // Two tiles or three badges to a row.
        val items = listOf(Tile("a"), Tile("b"), Tile("c", type = 2), Tile("d", type = 2), Tile("e", type = 2))
        val adapter = adapter(items)
        // The manager looks up item types in this adapter to size spans, so grid below must get
        // the same adapter.
        val manager = BaseGridLayoutManager(activity, adapter)
        manager.setViewCount(1, 2)
        manager.setViewCount(2, 3)
        // 6 spans let two tiles (3 spans each) or three badges (2 each) fill a row exactly.
        assertEquals(6, manager.spanCount)
        val mixed = grid(manager, items, adapter)
        // Tiles a and b share row 0 at 3 spans each; the three badges fill row 1 at 2 spans each.
        assertEquals(listOf(3, 3, 2, 2, 2), (0 until 5).map { manager.spanSizeLookup.getSpanSize(it) })
        assertEquals(listOf(0, 0, 1, 1, 1), (0 until 5).map { manager.spanSizeLookup.getSpanGroupIndex(it, 6) })
        assertEquals(5, mixed.childCount)
        // A type with no count set takes a whole row.
        val unmapped = adapter(listOf(Tile("a"), Tile("b", type = 2), Tile("c")))
        val rows = BaseGridLayoutManager(activity, unmapped).apply { setViewCount(1, 2) }
        // The empty list is unused because the adapter is passed in; at 1200 px, tiles get 600
        // each and the badge, with no count, gets the full 1200.
        val shown = grid(rows, emptyList(), unmapped)
        assertEquals(listOf(600, 1200, 600), (0 until shown.childCount).map { shown.getChildAt(it).width })
    }

    @Test
    fun middleScrollerCentresItsTarget() {
        val rv = grid(LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false), (0 until 30).map { Tile("t$it") })
        // Targets item 12 of 30 horizontal tiles; after 3 s of looper time, its centre must sit at
        // 600, half the 1200 px list, within 1 px.
        val scroller = LinearSmoothScrollerMiddle(activity)
        scroller.targetPosition = 12
        rv.layoutManager!!.startSmoothScroll(scroller)
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        val target = rv.layoutManager!!.findViewByPosition(12)!!
        assertEquals(600f, (target.left + target.right) / 2f, 1f)
    }

    @Test
    fun focusHighlightScalesTheFocusedItemOnly() {
        val helper = FocusHighlightHelper()
        val a = TextView(activity)
        val b = TextView(activity)
        // Only a is initialized; b is still scaled when it gains focus.
        helper.onInitializeView(a)
        helper.onItemFocused(a, true)
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(1.5f, a.scaleX, 0.01f)
        // Focusing b must restore a to scale 1 and clear its selection, so at most one item is
        // highlighted.
        helper.onItemFocused(b, true)
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(1f to 1.5f, a.scaleX to b.scaleX)
        assertEquals(false to true, a.isSelected to b.isSelected)
    }

    @Test
    fun ratioLayoutMeasuresTheOtherSideFromTheDatum() {
        val frame = FrameLayout(activity)
        activity.setContentView(frame, ViewGroup.LayoutParams(1920, 1080))
        val layout = RatioRelativeLayout(activity)
        frame.addView(layout, FrameLayout.LayoutParams(640, ViewGroup.LayoutParams.WRAP_CONTENT))
        // Width 640 is the datum: 640 * 9 / 16 gives a height of 360.
        layout.setRatio(16f, 9f)
        idle()
        assertEquals(640 to 360, layout.width to layout.height)
        layout.setRatioDatumMode(RatioDatumMode.DATUM_HEIGHT)
        // With height as the datum, an exact 90 gives a width of 90 * 16 / 9 = 160, even under an
        // UNSPECIFIED width.
        layout.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(90, MeasureSpec.EXACTLY))
        assertEquals(160 to 90, layout.measuredWidth to layout.measuredHeight)
        layout.setRatioDatumMode(RatioDatumMode.DATUM_WIDTH)
        idle()
        layout.disableRatioMode()
        idle()
        assertEquals("without a ratio an empty layout wraps to nothing", 0, layout.height)
    }

    @Test
    fun shadowCacheHandsBackTheSameBitmap() {
        // Identical arguments return the cached bitmap, while changing one value (8f to 16f) gives
        // another; after clear, the same arguments build a fresh one.
        val first = ShadowBitmapCache.getShadow(200, 120, 12f, 8f, 0f, 4f, 0x66000000, 0xFF202020.toInt())!!
        assertSame(first, ShadowBitmapCache.getShadow(200, 120, 12f, 8f, 0f, 4f, 0x66000000, 0xFF202020.toInt()))
        assertNotSame(first, ShadowBitmapCache.getShadow(200, 120, 12f, 16f, 0f, 4f, 0x66000000, 0xFF202020.toInt()))
        assertEquals(200 to 120, first.width to first.height)
        ShadowBitmapCache.clear()
        assertNotSame(first, ShadowBitmapCache.getShadow(200, 120, 12f, 8f, 0f, 4f, 0x66000000, 0xFF202020.toInt()))
    }
}
