package ca.pelrafen.atvlauncher.widget.GridView

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import ca.pelrafen.atvlauncher.widget.section.StaticSectionAdapter
import ca.pelrafen.atvlauncher.widget.section.SlotTemplate

import kotlin.math.roundToInt

/**
 * Positions each child at the rect its SlotTemplate slot gives. cellW/cellH
 * are computed from the content width on each measure and layout pass; the
 * measured height is the template's full grid height. Never scrolls.
 */
class StaticSlotLayoutManager : RecyclerView.LayoutManager() {

    var template: SlotTemplate? = null
    var gapPx: Int = 0
    // Width-to-height aspect used to derive the cell height.
    var cellAspect: Float? = StaticSectionAdapter.DEFAULT_CELL_ASPECT
    // When set, used as the cell height (px) instead of width / cellAspect.
    var customBoxHeightPx: Int? = null

    private var cellW = 0f
    private var cellH = 0f
    private var contentWidth: Int = -1

    override fun generateDefaultLayoutParams(): RecyclerView.LayoutParams =
        RecyclerView.LayoutParams(
            RecyclerView.LayoutParams.WRAP_CONTENT,
            RecyclerView.LayoutParams.WRAP_CONTENT,
        )

    /**
     * Turned off so onMeasure decides the height from the template, not from the children.
     */
    override fun isAutoMeasureEnabled(): Boolean = false

    override fun onMeasure(
        recycler: RecyclerView.Recycler,
        state: RecyclerView.State,
        widthSpec: Int,
        heightSpec: Int,
    ) {
        val w = View.MeasureSpec.getSize(widthSpec)
        computeCells(w - paddingLeft - paddingRight)
        val t = template
        val totalH = if (t == null) 0f else t.gridHeight(cellH, gapPx.toFloat())
        // heightSpec is ignored. The height is always the template height plus vertical padding,
        // or only the padding when there is no template.
        setMeasuredDimension(w, totalH.roundToInt() + paddingTop + paddingBottom)
    }

    override fun onLayoutChildren(recycler: RecyclerView.Recycler, state: RecyclerView.State) {
        // Full rebuild every pass: scrap everything and re-add each slot.
        detachAndScrapAttachedViews(recycler)
        val t = template ?: return
        computeCells(width - paddingLeft - paddingRight)
        // Items past slotCount are never shown, and slots past itemCount stay empty.
        val n = minOf(state.itemCount, t.slotCount)
        for (i in 0 until n) {
            val v = recycler.getViewForPosition(i)
            addView(v)
            val box = t.boxOf(i, cellW, cellH, gapPx.toFloat())
            // Each edge is rounded on its own, so neighbouring tiles share edges with no 1px gaps.
            // A box from 10.4 to 110.6 is laid out from 10 to 111.
            val l = paddingLeft + box.left.roundToInt()
            val tp = paddingTop + box.top.roundToInt()
            val r = paddingLeft + box.right.roundToInt()
            val b = paddingTop + box.bottom.roundToInt()
            v.measure(
                View.MeasureSpec.makeMeasureSpec(r - l, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(b - tp, View.MeasureSpec.EXACTLY),
            )
            layoutDecorated(v, l, tp, r, b)
        }
    }

    /** Content-box size (px) of a slot, or null before the first measure. */
    fun boxPxFor(slot: Int): Pair<Int, Int>? {
        val t = template ?: return null
        if (contentWidth <= 0 || slot < 0 || slot >= t.slots.size) return null
        val box = t.boxOf(slot, cellW, cellH, gapPx.toFloat())
        // Rounded from the float size, so this can differ by 1px from the laid-out size. A
        // 100.2-wide box gives 100 here and 101 on screen.
        return box.width.roundToInt() to box.height.roundToInt()
    }

    override fun supportsPredictiveItemAnimations(): Boolean = false
    override fun canScrollHorizontally(): Boolean = false
    override fun canScrollVertically(): Boolean = false

    // Never supply a fallback focus target; StaticSlotGridView.focusSearch
    // drives navigation.
    override fun onFocusSearchFailed(
        focused: View,
        focusDirection: Int,
        recycler: RecyclerView.Recycler,
        state: RecyclerView.State,
    ): View? = null

    private fun computeCells(w: Int) {
        // With no template, the earlier cell sizes and contentWidth are kept.
        val t = template ?: return
        contentWidth = w
        // Clamped so that gaps wider than the content cannot yield a negative width.
        cellW = t.cellWidth(w.toFloat(), gapPx.toFloat()).coerceAtLeast(0f)
        // A custom height wins; otherwise derive from the cell width and aspect.
        cellH = customBoxHeightPx?.toFloat()
            ?: (cellW / (cellAspect ?: StaticSectionAdapter.DEFAULT_CELL_ASPECT))
    }
}
