/*
 * Gives each grid item offsets so neighbouring items are separated by the spacing while the outer
 * edges of the grid get none. An item's row and column are worked out from its adapter position
 * and the fixed span count.
 */
package ca.pelrafen.atvlauncher.widget.RecyclerView

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * 留出RecyclerView的内部间距
 */
class InternalSpacesItemDecoration(private val spacing: Int, private val spanCount: Int, private val isHorizontal: Boolean = false) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val itemPosition = parent.getChildAdapterPosition(view)
        if (itemPosition == RecyclerView.NO_POSITION) return

        val effectiveSpanCount = spanCount.coerceAtLeast(1)
        val halfSpacing = spacing / 2

        if (isHorizontal) {
            val column = itemPosition % effectiveSpanCount
            val row = itemPosition / effectiveSpanCount
            val numRows = (state.itemCount + effectiveSpanCount - 1) / effectiveSpanCount

            outRect.top = (spacing * column) / effectiveSpanCount
            outRect.bottom = ((effectiveSpanCount - column - 1) * spacing) / effectiveSpanCount
            outRect.left = if (row == 0) 0 else halfSpacing
            outRect.right = if (row >= numRows - 1) 0 else halfSpacing
        } else {
            // Column spacing
            val column = itemPosition % effectiveSpanCount
            // With spacing 30 and 3 spans, the columns get left/right offsets of 0/20, 10/10 and
            // 20/0. Each item loses 20 in total, and adjacent gaps sum to 30.
            outRect.left = (spacing * column) / effectiveSpanCount
            outRect.right = ((effectiveSpanCount - column - 1) * spacing) / effectiveSpanCount
            // Row spacing
            val row = itemPosition / effectiveSpanCount
            val numRows = (state.itemCount + effectiveSpanCount - 1) / effectiveSpanCount

            // Only inner rows get half spacing on each side; for example, 7 items in 3 spans make
            // 3 rows.
            outRect.top = if (row == 0) 0 else halfSpacing
            outRect.bottom = if (row >= numRows - 1) 0 else halfSpacing
        }
    }
}
