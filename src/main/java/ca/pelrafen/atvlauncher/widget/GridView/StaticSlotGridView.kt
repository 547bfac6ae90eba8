package ca.pelrafen.atvlauncher.widget.GridView

import android.content.Context
import android.graphics.Canvas
import android.view.FocusFinder
import android.view.View
import android.view.ViewParent
import android.view.ViewTreeObserver

import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator

import ca.pelrafen.atvlauncher.widget.section.SectionView
import ca.pelrafen.atvlauncher.widget.section.SectionalGridView
import ca.pelrafen.atvlauncher.widget.section.SlotDirection
import ca.pelrafen.atvlauncher.widget.section.SlotTemplate
import ca.pelrafen.atvlauncher.widget.section.StaticSectionAdapter

/**
 * RecyclerView that puts each adapter position at a fixed slot of a SlotTemplate. In edit mode the
 * arrow keys swap slots instead of moving focus.
 */
class StaticSlotGridView(context: Context) : RecyclerView(context) {

    private val lm = StaticSlotLayoutManager()
    private var editMode: Boolean = false

    init {
        layoutManager = lm
        isNestedScrollingEnabled = false
        setHasFixedSize(false)
        clipToPadding = false
        clipChildren = false
        overScrollMode = OVER_SCROLL_NEVER
        itemAnimator = MoveModeItemAnimator()
        (itemAnimator as? SimpleItemAnimator)?.supportsChangeAnimations = false
    }

    fun setTemplate(t: SlotTemplate?) {
        // Compared by identity, so passing back the same instance after changing it does not
        // trigger a relayout.
        if (lm.template !== t) {
            lm.template = t
            requestLayout()
        }
    }

    fun setGapPx(px: Int) {
        if (lm.gapPx != px) {
            lm.gapPx = px
            requestLayout()
            rebindAfterLayout()
        }
    }

    fun setCellAspect(aspect: Float?) {
        if (lm.cellAspect != aspect) {
            lm.cellAspect = aspect
            requestLayout()
            rebindAfterLayout()
        }
    }

    /** Optional fixed cell height in dp. Converted to px here so the layout
     *  manager works in pixels. Pass null to fall back to cellAspect-derived height. */
    fun setCustomBoxHeightDp(dp: Int?) {
        // Rounds to the nearest pixel for non-negative values; for example, 90dp at density 1.5
        // gives 135.5, which becomes 135.
        val px = dp?.let { (it * resources.displayMetrics.density + 0.5f).toInt() }
        if (lm.customBoxHeightPx != px) {
            lm.customBoxHeightPx = px
            requestLayout()
            rebindAfterLayout()
        }
    }

    // After a geometry change, tell the adapter on a posted pass so it can
    // rebind its tiles at the new box size.
    private fun rebindAfterLayout() {
        post { (adapter as? StaticSectionAdapter)?.onGeometryChanged() }
    }

    /** Content-box (width, height) px for a slot; null until the grid has been measured. */
    fun boxPxFor(slot: Int): Pair<Int, Int>? = lm.boxPxFor(slot)

    fun setEditMode(flag: Boolean) {
        editMode = flag
        (itemAnimator as? MoveModeItemAnimator)?.setMoveMode(flag)
    }

    override fun focusSearch(focused: View, direction: Int): View? {
        if (editMode) {
            // Absorb the key while item animations run; the user can press
            // again once they settle.
            if (itemAnimator?.isRunning == true) return focused
            // Absorb while the RecyclerView is mid-layout.
            if (isComputingLayout) return focused

            // Each early return hands back the focused view, so in edit mode a key never moves
            // focus out of the grid, even when no swap is possible.
            val vh = findContainingViewHolder(focused) ?: return focused
            // The layout manager puts position i in slot i, so this position is also the source
            // slot.
            val from = vh.absoluteAdapterPosition
            if (from == NO_POSITION) return focused
            val adapter = (adapter as? StaticSectionAdapter) ?: return focused
            val dir = toSlotDirection(direction) ?: return focused
            // Without a neighbour in that direction, such as at the template's edge, the key is
            // absorbed with no swap.
            val to = adapter.template?.neighbour(from, dir) ?: return focused

            // Defer the swap until this key event has been dispatched.
            post {
                adapter.swapSlots(from, to)
                // After the next layout, restore focus on the moved view and
                // reveal it.
                viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                    override fun onGlobalLayout() {
                        // Removed first so the listener runs for a single layout only.
                        viewTreeObserver.removeOnGlobalLayoutListener(this)
                        // Only re-grab if the view is still attached and unfocused.
                        if (!focused.isFocused && focused.isAttachedToWindow) {
                            focused.requestFocus()
                        }
                        // Runs even when focus was not requested again, so the moved tile is still
                        // scrolled into view.
                        SgvReveal.scrollSgvToShowView(this@StaticSlotGridView, focused)
                    }
                })
            }
            // Consume the key so the parent does not handle the press too.
            return focused
        } else {
            // Prefer a focusable inside this grid in the pressed direction.
            val nextFocus = FocusFinder.getInstance().findNextFocus(this, focused, direction)
            if (nextFocus != null) return nextFocus

            // LEFT and RIGHT never leave the grid; when nothing in the grid matches, focus stays
            // put.
            if (direction == FOCUS_UP || direction == FOCUS_DOWN) {
                // Take the parent's result unless it is an ancestor of the focused view.
                val result = super.focusSearch(focused, direction)
                // A parent result that encloses the focused view, such as this grid, is treated as
                // no result.
                val escaped = if (result != null && isViewAncestorOf(result, focused)) null else result
                if (escaped != null) return escaped

                // Otherwise let the enclosing SectionalGridView search from this section.
                val sectionalGridView = findSectionalGridView()
                val sectionView = findSectionView()
                if (sectionalGridView != null && sectionView != null) {
                    // The search starts from the whole section instead of the tile, so the next
                    // target is found relative to the section's bounds.
                    val crossResult = sectionalGridView.focusSearch(sectionView, direction)
                    if (crossResult != null) return crossResult
                }
            }
            // Any other case: keep focus where it is.
            return focused
        }
    }

    // Draw the section's container frame just before the focused child, so
    // it only appears while a child of this grid holds focus.
    override fun drawChild(canvas: Canvas, child: View, drawingTime: Long): Boolean {
        if (child === focusedChild) findSectionView()?.drawContainerFrame(canvas, this)
        return super.drawChild(canvas, child, drawingTime)
    }

    override fun requestChildFocus(child: View?, focused: View?) {
        super.requestChildFocus(child, focused)
        // Redraw so the container frame follows the newly focused child.
        invalidate()
    }

    /**
     * FORWARD, BACKWARD and other codes map to null, so edit mode absorbs them.
     */
    private fun toSlotDirection(androidDir: Int): SlotDirection? = when (androidDir) {
        FOCUS_LEFT -> SlotDirection.LEFT
        FOCUS_RIGHT -> SlotDirection.RIGHT
        FOCUS_UP -> SlotDirection.UP
        FOCUS_DOWN -> SlotDirection.DOWN
        else -> null
    }

    private fun isViewAncestorOf(ancestor: View, descendant: View): Boolean {
        // The search starts at the parent, so a view is never its own ancestor, and a detached
        // view has none.
        var p: ViewParent? = descendant.parent ?: return false
        while (p != null) {
            if (p === ancestor) return true
            p = (p as? View)?.parent
        }
        return false
    }

    private fun findSectionalGridView(): SectionalGridView? {
        var p = parent
        while (p != null) {
            if (p is SectionalGridView) return p
            // The walk ends at the first parent that is not a View, such as the view root.
            p = (p as? View)?.parent
        }
        return null
    }

    private fun findSectionView(): SectionView? {
        var p = parent
        while (p != null) {
            if (p is SectionView) return p
            p = (p as? View)?.parent
        }
        return null
    }
}
