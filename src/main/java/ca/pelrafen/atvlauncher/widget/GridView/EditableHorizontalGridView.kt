package ca.pelrafen.atvlauncher.widget.GridView

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.view.ViewGroup

import androidx.leanback.widget.HorizontalGridView
import androidx.recyclerview.widget.RecyclerView

import ca.pelrafen.atvlauncher.widget.section.HorizontalSectionAdapter
import ca.pelrafen.atvlauncher.widget.section.SectionView
import ca.pelrafen.atvlauncher.widget.section.SectionalGridView

import java.lang.reflect.Field

/**
 * A [HorizontalGridView] that supports edit-mode item reordering via D-pad.
 *
 * In edit mode, D-pad presses swap the focused item with a neighbour through the
 * adapter's `swapItems` instead of moving focus.
 */
class EditableHorizontalGridView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : HorizontalGridView(context, attrs, defStyle) {

    companion object {
        private const val TAG = "EditableHGridView"

        /**
         * Scale threshold above which a child is considered "in motion" and will bleed outside
         * its bounds.
         */
        private const val SCALE_EPSILON = 0.001f
    }

    private var mEditMode = false
    private var gridNullified = false

    /**
     * Number of rows in the horizontal grid, set via [setNumRows]. Used by directional
     * item swapping: LEFT/RIGHT swap by numRows positions, UP/DOWN by 1.
     */
    private var numRows: Int = 1

    /**
     * Last successfully measured dimensions. Used as fallback in [onMeasure] when the
     * leanback framework's pre-layout pass crashes with an NPE because
     * [nullifyLeanbackGrid] left its internal grid null.
     */
    private var lastMeasuredW = 0
    private var lastMeasuredH = 0

    /**
     * Tracks the adapter data-changed observer so we can unregister it when the
     * adapter is swapped, preventing stale callbacks from accumulating.
     */
    private var observedAdapter: RecyclerView.Adapter<*>? = null

    /**
     * Scroll behavior set via [setScrollBehavior].
     */
    private var scrollBehavior: ScrollBehavior = ScrollBehavior.NORMAL

    /**
     * Adapter set in [setAdapter]; edit-mode swaps are performed through it.
     */
    private lateinit var adapter: HorizontalSectionAdapter.InnerRecyclerViewAdapter

    init {
        setAnimateChildLayout(true)
        overScrollMode = View.OVER_SCROLL_NEVER
        itemAnimator = MoveModeItemAnimator()
    }

    private val gridResetObserver = object : RecyclerView.AdapterDataObserver() {
        override fun onChanged() {
            nullifyLeanbackGrid()
        }
    }

    override fun onMeasure(widthSpec: Int, heightSpec: Int) {
        try {
            super.onMeasure(widthSpec, heightSpec)
        } catch (e: NullPointerException) {
            // Pre-layout crash: leanback's mGrid is null after nullifyLeanbackGrid().
            // Fall back to the last good dimensions and retry the layout.
            Log.w(TAG, "onMeasure: NPE during pre-layout (mGrid null); retrying layout", e)
            // Returning here skips the collapse check below, so the cached size is not overwritten
            // by this fallback.
            setMeasuredDimension(lastMeasuredW, lastMeasuredH)
            // Schedule a retry — mGrid should be re-initialized by the next layout pass.
            post { requestLayout() }
            return
        }
        // After nullifyLeanbackGrid() the next pass may measure no rows. If the grid
        // collapsed to chrome-only height, keep the last good height instead.
        val chrome = paddingTop + paddingBottom
        // lastMeasuredH must exceed the padding, so the override only applies when a real earlier
        // height exists. The cache is not updated while the override holds.
        if (gridNullified && lastMeasuredH > chrome && measuredHeight <= chrome) {
            setMeasuredDimension(measuredWidth, lastMeasuredH)
        } else {
            lastMeasuredW = measuredWidth
            lastMeasuredH = measuredHeight
        }
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)

        // A completed, unsuppressed layout pass has re-created leanback's mGrid.
        if (!isLayoutSuppressed()) {
            gridNullified = false
        }
    }

    override fun setAdapter(adapter: RecyclerView.Adapter<*>?) {
        // Unregister from the previous adapter to prevent stale callback accumulation.
        observedAdapter?.unregisterAdapterDataObserver(gridResetObserver)

        // Adapter swap: reset stale measurement cache so onMeasure() does not apply the
        // collapse override to the first layout pass after the adapter change.
        if (adapter !== observedAdapter) {
            lastMeasuredW = 0
            lastMeasuredH = 0
        }

        if (adapter != null) {
            // Any non-null adapter that is not an InnerRecyclerViewAdapter throws here, before
            // super.setAdapter runs.
            this.adapter = adapter as HorizontalSectionAdapter.InnerRecyclerViewAdapter
        }
        super.setAdapter(adapter)
        // Remembered so the next setAdapter call unregisters the observer from this adapter.
        observedAdapter = adapter
        // Nullify mGrid whenever the adapter reports a full data-set change.
        adapter?.registerAdapterDataObserver(gridResetObserver)
    }

    // Report overlapping rendering only while the grid holds focus.
    override fun hasOverlappingRendering(): Boolean {
        if (!hasFocus()) return false
        return super.hasOverlappingRendering()
    }

    /**
     * Selectively clip a child's rendering to the host section's container.
     *
     * • The focused item is drawn unclipped, after the host's container-wide frame.
     * • Children with scaleX > 1.001 or non-zero translation bypass clipping.
     */
    override fun drawChild(canvas: Canvas, child: View, drawingTime: Long): Boolean {
        val section = hostSection
        if (child === focusedChild) {
            // Optional container-wide frame, drawn first so the focused item paints on top of it.
            section?.drawContainerFrame(canvas, this)
            return super.drawChild(canvas, child, drawingTime)
        }
        if (section != null && section.wantsContainerClip && !isClipExempt(child)) {
            // Saving and restoring around the draw limits the clip to this one child.
            val save = canvas.save()
            section.clipToContainer(canvas, this, child)
            val more = super.drawChild(canvas, child, drawingTime)
            canvas.restoreToCount(save)
            return more
        }
        return super.drawChild(canvas, child, drawingTime)
    }

    /** Resolved at attach time — null when the grid is not inside a [SectionView]. */
    private var hostSection: SectionView? = null

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // drawChild reads this cached value instead of walking the parent chain for every child.
        hostSection = findSectionView()
    }

    override fun onDetachedFromWindow() {
        hostSection = null
        super.onDetachedFromWindow()
    }

    /**
     * A child scaled above 1.001 or translated may reach past its cell, so it is drawn unclipped.
     */
    private fun isClipExempt(child: View): Boolean =
        child.scaleX > 1f + SCALE_EPSILON ||
            child.translationX != 0f ||
            child.translationY != 0f

    // Redraw so the newly focused child is drawn unclipped.
    override fun requestChildFocus(child: View?, focused: View?) {
        super.requestChildFocus(child, focused)
        invalidate()
    }

    /**
     * Enable or disable edit mode. In edit mode:
     * • D-pad UP/DOWN move the item within its column
     * • D-pad LEFT/RIGHT swap items horizontally
     * • Extra layout space is reserved and the item animator runs in move mode
     */
    fun setEditMode(editMode: Boolean) {
        mEditMode = editMode
        setExtraLayoutSpace(if (editMode) 200 else 0)
        // Enable/disable move-mode in the item animator
        val anim = itemAnimator
        if (anim is MoveModeItemAnimator) {
            anim.setMoveMode(editMode)
        }
    }

    /**
     * Configure scroll behavior at the grid level.
     */
    fun setScrollBehavior(behavior: ScrollBehavior) {
        scrollBehavior = behavior
    }

    override fun onScrollStateChanged(state: Int) {
        super.onScrollStateChanged(state)
        enableAnimations(this)
    }

    private fun enableAnimations(v: View) {
        if (v is ViewGroup) {
            for (i in 0 until v.childCount) {
                enableAnimations(v.getChildAt(i))
            }
        }
    }

    /**
     * Set the number of rows so that directional item swapping in edit mode can
     * calculate position offsets correctly.
     *
     * Also nullifies leanback's internal mGrid so stale row assignments are
     * rebuilt from current values on the next layout pass.
     */
    override fun setNumRows(numRows: Int) {
        this.numRows = numRows
        // mGrid is nulled before super.setNumRows, so leanback rebuilds row assignments with the
        // new count.
        nullifyLeanbackGrid()
        super.setNumRows(numRows)
    }

    /**
     * Set mGrid=null via reflection so leanback re-creates it during the next layout pass.
     */
    internal fun nullifyLeanbackGrid() {
        try {
            val lm = layoutManager ?: return
            // The walk climbs superclasses because getDeclaredField only sees fields declared on
            // that exact class.
            var cls: Class<*>? = lm.javaClass
            var f: Field? = null
            while (cls != null && f == null) {
                f = runCatching { cls.getDeclaredField("mGrid") }.getOrNull()
                cls = cls.superclass
            }
            if (f != null) {
                // Needed before writing the non-public field.
                f.isAccessible = true
                f.set(lm, null)
                // This stays true until the next unsuppressed onLayout. While true, onMeasure may
                // keep the last good height.
                gridNullified = true
            } else {
                Log.e("EditableHorizontalGridView",
                    "GridLayoutManager.mGrid not found via reflection — stale row assignments " +
                    "may cause ArrayIndexOutOfBoundsException. Check consumer-rules.pro.")
            }
        } catch (_: Exception) {
            // Best effort — failures are ignored.
        }
    }

    /**
     * Returns the last-set number of rows (default = 1).
     */
    fun getNumRows(): Int = numRows

    /**
     * Nullify leanback's internal mGrid and force a fresh layout pass.
     */
    fun forceRelayout() {
        nullifyLeanbackGrid()
        requestLayout()
    }

    /**
     * Returns true when mGrid has been reconstructed since the last reset.
     */
    internal val isGridReady: Boolean get() = !gridNullified

    override fun focusSearch(focused: View, direction: Int): View? {
        // -- Edit mode: swap items instead of changing focus --
        if (mEditMode) {
            // Block re-entry while a RecyclerView layout/animation is already in-flight.
            val anim = itemAnimator
            if (anim != null && anim.isRunning) return focused
            if (isComputingLayout) return focused

            // Normalize direction for RTL: LEFT↔RIGHT are swapped for RTL layout.
            var dir = direction
            if (layoutDirection == View.LAYOUT_DIRECTION_RTL) {
                if (dir == View.FOCUS_LEFT) dir = View.FOCUS_RIGHT
                else if (dir == View.FOCUS_RIGHT) dir = View.FOCUS_LEFT
            }

            val vh = findContainingViewHolder(focused)
            // This is NO_POSITION (-1) when focused is not inside an item holder.
            val curPos = vh?.absoluteAdapterPosition ?: RecyclerView.NO_POSITION

            // Items fill columns top to bottom, so a horizontal neighbour is numRows
            // positions away and a vertical neighbour is 1 position away.
            val numRows = numRows.coerceAtLeast(1)

            // Directions other than these four fall through to the normal focus search.
            when (dir) {
                // Horizontal swap — same row, adjacent column.
                View.FOCUS_LEFT -> {
                    // With numRows 2, position 5 swaps with 3 on LEFT and with 7 on RIGHT.
                    adapter.swapItems(curPos, curPos - numRows)
                    // Focus stays on the same view, so the moved item keeps focus after the swap.
                    return focused
                }
                // Vertical swap — swap exactly 1 item in the sequence (shuffle up/down within column).
                // Reordering across a column wrap is disallowed.
                View.FOCUS_UP -> {
                    // col is the row within the column, and row 0 is the top. With numRows 3,
                    // position 6 (col 0) does not move, while position 7 swaps with 6.
                    val col = curPos % numRows
                    if (col > 0) {
                        adapter.swapItems(curPos, curPos - 1)
                    }
                    return focused
                }
                View.FOCUS_RIGHT -> {
                    adapter.swapItems(curPos, curPos + numRows)
                    return focused
                }
                View.FOCUS_DOWN -> {
                    val col = curPos % numRows
                    val nextPos = curPos + 1
                    // There is no swap from the bottom row or from the last item. With numRows 3,
                    // position 8 (col 2) stays put.
                    if (col < numRows - 1 && nextPos < adapter.itemCount) {
                        adapter.swapItems(curPos, nextPos)
                    }
                    return focused
                }
            }
        }

        // -- Normal mode --

        val vh = findContainingItemView(focused)
        if (vh == null || !vh.isAttachedToWindow) {
            // Focused view is not inside an attached item: keep focus, or drop it when detached.
            if (!focused.isAttachedToWindow) return null
            return focused
        }

        val candidate: View? = try {
            // The search starts from the item view, not the inner focused view.
            super.focusSearch(vh, direction)
        } catch (e: ClassCastException) {
            // Leanback's GridLayoutManager may throw here; treat it as no candidate.
            Log.w(TAG, "focusSearch: ClassCastException after normalization (canary) itemView=$vh", e)
            null
        }

        // This uses the raw direction, not the RTL-normalized one from edit mode.
        val isHorizontalDir = direction == View.FOCUS_LEFT || direction == View.FOCUS_RIGHT

        // Reject candidates that contain the focused view, and for LEFT/RIGHT reject
        // the current item itself.
        val finalCandidate =
            if (candidate != null && !isViewAncestorOf(candidate, focused) &&
                (candidate != vh || !isHorizontalDir)
            ) { candidate } else { null }

        if (finalCandidate != null) {
            return finalCandidate
        }

        // No candidate inside the grid: try wrapping around for LEFT/RIGHT.
        val wrapAround = if (direction == View.FOCUS_LEFT || direction == View.FOCUS_RIGHT) {
            maybeWrapAround(focused, direction)
        } else null

        if (wrapAround != null) {
            return wrapAround
        }

        // For UP/DOWN at the edge, ask the parent SectionalGridView to find the
        // neighbouring section.
        if (direction == View.FOCUS_UP || direction == View.FOCUS_DOWN) {
            val sectionalGrid = findSectionalGridView()
            val sectionView = findSectionView()
            if (sectionalGrid != null && sectionView != null) {
                // Falls back to focused so that a null from the section search never clears focus.
                return sectionalGrid.focusSearch(sectionView, direction) ?: focused
            }
        }
        return focused
    }

    /**
     * When [scrollBehavior] is [ScrollBehavior.WRAP_AROUND] and the user presses
     * LEFT/RIGHT at the edge, scroll to the opposite end of the grid and focus that item.
     * Returns [focused] when a wrap was started, or null if wrap-around is not applicable.
     */
    private fun maybeWrapAround(focused: View, direction: Int): View? {
        if (scrollBehavior != ScrollBehavior.WRAP_AROUND) return null
        if (direction != View.FOCUS_LEFT && direction != View.FOCUS_RIGHT) return null
        val adapter = getAdapter()
        val itemCount = adapter?.itemCount ?: 0
        if (itemCount <= 1) return null

        // Moving forward past the end wraps to the first item; moving back wraps to the last.
        val forward = if (layoutDirection == View.LAYOUT_DIRECTION_RTL) View.FOCUS_LEFT else View.FOCUS_RIGHT
        // With 10 items in LTR, LEFT targets 9 and RIGHT targets 0. In RTL the two are reversed.
        val target = if (direction != forward) itemCount - 1 else 0
        setSelectedPositionSmooth(target)
        // Focus the target once it has been laid out.
        post {
            val targetView = layoutManager?.findViewByPosition(target)
                ?: findViewHolderForAdapterPosition(target)?.itemView
            targetView?.requestFocus()
        }
        return focused
    }

    /** Returns true when [ancestor] is a direct or indirect parent of [descendant]. */
    private fun isViewAncestorOf(ancestor: View, descendant: View): Boolean {
        var v = descendant.parent
        while (v != null) {
            if (v === ancestor) return true
            // The walk ends at the first parent that is not a View, which is the top of the view
            // hierarchy.
            v = if (v is View) v.parent else null
        }
        return false
    }

    private fun findSectionalGridView(): SectionalGridView? {
        var parent = parent
        while (parent != null && parent !is SectionalGridView) {
            parent = (parent as? View)?.parent
        }
        return parent as? SectionalGridView
    }

    private fun findSectionView(): SectionView? {
        var parent = parent
        while (parent != null && parent !is SectionView) {
            parent = (parent as? View)?.parent
        }
        return parent as? SectionView
    }

    // Children's transient state is not propagated to the grid.
    override fun childHasTransientStateChanged(child: View, hasTransientState: Boolean) {
        // no-op
    }
}
