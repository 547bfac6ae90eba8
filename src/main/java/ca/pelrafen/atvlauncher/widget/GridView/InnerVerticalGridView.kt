/*
 * A RecyclerView grid that looks up its SectionalGridView and SectionView ancestors to reroute
 * D-pad focus. In normal mode, up and down jump by one row of spanCount positions. If the target
 * row is not laid out yet, it scrolls the outer SectionalGridView by one item height and focuses
 * the target 120 ms later, through a shared pending runnable and target position. In edit mode,
 * arrow keys instead move the focused item within the VerticalSectionAdapter, and the outer view
 * then scrolls to reveal it. The focused child also gets the section's container frame drawn
 * beneath it.
 */
package ca.pelrafen.atvlauncher.widget.GridView

import android.content.Context
import android.graphics.Canvas
import android.view.View
import android.view.ViewParent
import android.view.ViewTreeObserver

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator

import ca.pelrafen.atvlauncher.widget.section.SectionView
import ca.pelrafen.atvlauncher.widget.section.SectionalGridView
import ca.pelrafen.atvlauncher.widget.section.VerticalSectionAdapter

class InnerVerticalGridView(context: Context) : RecyclerView(context) {
    private val gridLayoutManager = GridLayoutManager(context, 1)
    /**
     * At most one deferred focus is queued at a time, and -1 means no target.
     */
    private var pendingFocusRunnable: Runnable? = null
    private var pendingFocusTargetPos = -1

    private var editMode = false

    fun setEditMode(flag: Boolean) {
        editMode = flag
        (itemAnimator as? MoveModeItemAnimator)?.setMoveMode(flag)
        // Entering edit mode cancels any queued row focus, so it cannot run while arrow keys are
        // moving items; leaving edit mode resets nothing.
        if (flag) {
            pendingFocusRunnable?.let { findSectionalGridView()?.removeCallbacks(it) }
            pendingFocusRunnable = null
            pendingFocusTargetPos = -1
        }
    }

    /**
     * Mirrors the layout manager's span count: values below 1 become 1, and a relayout is
     * requested only when the count really changes.
     */
    var numColumns: Int
        get() = gridLayoutManager.spanCount
        set(value) {
            val n = value.coerceAtLeast(1)
            if (gridLayoutManager.spanCount != n) {
                gridLayoutManager.spanCount = n
                requestLayout()
            }
        }

    init {
        layoutManager = gridLayoutManager
        isNestedScrollingEnabled = false
        setHasFixedSize(false)
        setItemViewCacheSize(40)
        clipToPadding = false
        clipChildren = false
        overScrollMode = OVER_SCROLL_NEVER

        // setEditMode relies on this animator type through its safe cast.
        itemAnimator = MoveModeItemAnimator().also {
            it.supportsChangeAnimations = false
        }
    }

    override fun focusSearch(focused: View, direction: Int): View? {
        if (editMode) {
            // In edit mode, arrow keys move the focused item instead of moving focus.
            if (itemAnimator?.isRunning == true) return focused
            if (isComputingLayout) return focused
            val fromPos = findContainingViewHolder(focused)?.absoluteAdapterPosition ?: RecyclerView.NO_POSITION
            if (fromPos == RecyclerView.NO_POSITION) return focused
            val adapter = adapter as? VerticalSectionAdapter ?: return focused
            // Grid arithmetic here uses the adapter's column count, not the layout manager's span
            // count.
            val effectiveCols = adapter.numColumns.coerceAtLeast(1)
            val offset = calcOffset(direction, effectiveCols)
            if (offset == 0) return focused
            // Example with 4 columns: from position 7 (column 3), RIGHT gives column 4 and is
            // refused, while DOWN targets 11 if 11 is below itemCount.
            if (hitBorder(fromPos, direction, effectiveCols)) return focused
            val target = fromPos + offset
            if (target < 0 || target >= adapter.itemCount) return focused
            // The move is posted so it runs after focus search returns; the listener removes
            // itself, so the reveal scroll happens once, after the layout that places the moved
            // item.
            post {
                adapter.moveItemDirect(fromPos, target)
                viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                    override fun onGlobalLayout() {
                        viewTreeObserver.removeOnGlobalLayoutListener(this)
                        scrollSgvToShowView(focused)
                    }
                })
            }
            return focused
        }

        if (direction == View.FOCUS_UP || direction == View.FOCUS_DOWN) {
            val fromPos = findContainingViewHolder(focused)?.absoluteAdapterPosition
                ?: RecyclerView.NO_POSITION
            val adapter = adapter

            if (fromPos != RecyclerView.NO_POSITION && adapter != null) {
                val columns = gridLayoutManager.spanCount.coerceAtLeast(1)
                // Example: with spanCount 3 and fromPos 5, DOWN targets 8 and UP targets 2.
                val targetPos = if (direction == View.FOCUS_DOWN) fromPos + columns else fromPos - columns

                if (targetPos in 0 until adapter.itemCount) {
                    val targetHolder = findViewHolderForAdapterPosition(targetPos)
                    if (targetHolder != null && targetHolder.itemView.isFocusable) {
                        return targetHolder.itemView
                    }

                    // Target row is not laid out yet: scroll towards it and focus it after a short delay.
                    val sgv = findSectionalGridView()
                    if (sgv != null) {
                        pendingFocusTargetPos = targetPos
                        // Replaces any earlier runnable, so repeated key presses leave a single
                        // pending focus.
                        pendingFocusRunnable?.let { sgv.removeCallbacks(it) }

                        val runnable = Runnable {
                            // Reads the field when it runs, so it uses the target set by the
                            // latest call.
                            val pos = pendingFocusTargetPos
                            if (pos >= 0) {
                                val vh = findViewHolderForAdapterPosition(pos)
                                vh?.itemView?.apply {
                                    requestFocus()
                                    requestFocusFromTouch()
                                }
                            }
                        }
                        pendingFocusRunnable = runnable

                        // If the outer view is already settling, no extra scroll is added, but the
                        // focus runnable is still queued.
                        if (sgv.scrollState != SCROLL_STATE_SETTLING) {
                            val focusedItem = findContainingItemView(focused)
                            val step = focusedItem?.height ?: focused.height
                            if (direction == View.FOCUS_DOWN) {
                                sgv.smoothScrollBy(0, step)
                            } else {
                                sgv.smoothScrollBy(0, -step)
                            }
                        }

                        // If the target holder still does not exist after 120 ms, the runnable
                        // does nothing, and the target position is not cleared.
                        sgv.postDelayed(runnable, 120)
                        return focused
                    }

                    // With no SectionalGridView ancestor, focus stays put even though the target
                    // is in range.
                    return focused
                }
            }
        }

        // Left, right, and up or down past either end of the list fall through to the default
        // search; a result that is an ancestor of the focused view, such as this grid, is
        // discarded.
        val nextFocus = super.focusSearch(focused, direction)
        val candidate = nextFocus?.takeIf { !isViewAncestorOf(it, focused) }
        if (candidate != null) return candidate

        // Falls back to searching from the whole SectionView, which lets focus leave for a
        // neighbouring section.
        if (direction == View.FOCUS_UP || direction == View.FOCUS_DOWN) {
            val sgv = findSectionalGridView()
            val sectionView = findSectionView()
            if (sgv != null && sectionView != null) {
                sgv.focusSearch(sectionView, direction)?.let { return it }
            }
        }
        return focused
}

    /**
     * Starts at the descendant's parent, so a view never counts as its own ancestor.
     */
    private fun isViewAncestorOf(ancestor: View, descendant: View): Boolean {
        var current: ViewParent? = descendant.parent
        while (current != null) {
            if (current === ancestor) {
                return true
            }
            current = (current as? View)?.parent
        }
        return false
}

    /**
     * The frame is drawn just before the focused child, so it sits beneath it.
     */
    override fun drawChild(canvas: Canvas, child: View, drawingTime: Long): Boolean {
        if (child === focusedChild) {
            findSectionView()?.drawContainerFrame(canvas, this)
        }
        return super.drawChild(canvas, child, drawingTime)
    }

    override fun requestChildFocus(child: View, focused: View) {
        super.requestChildFocus(child, focused)
        // Forces a redraw so drawChild moves the frame to the newly focused child.
        invalidate()
    }

    private fun findSectionalGridView(): SectionalGridView? {
        var parent: ViewParent? = parent
        while (parent != null) {
            if (parent is SectionalGridView) return parent
            parent = (parent as? View)?.parent
        }
        return null
    }

    private fun findSectionView(): SectionView? {
        var parent: ViewParent? = parent
        while (parent != null) {
            if (parent is SectionView) return parent
            parent = (parent as? View)?.parent
        }
        return null
    }

    /**
     * Any other direction gives 0, which the edit-mode path treats as no move.
     */
    private fun calcOffset(direction: Int, cols: Int): Int = when (direction) {
        View.FOCUS_DOWN -> cols
        View.FOCUS_UP -> -cols
        View.FOCUS_RIGHT -> 1
        View.FOCUS_LEFT -> -1
        else -> 0
    }

    /**
     * Only horizontal moves can cross a row edge; vertical overruns are caught by the target range
     * check.
     */
    private fun hitBorder(fromPosition: Int, direction: Int, cols: Int): Boolean = when (direction) {
        View.FOCUS_RIGHT, View.FOCUS_LEFT -> {
            val col = fromPosition % cols
            val nextCol = col + if (direction == View.FOCUS_RIGHT) 1 else -1
            nextCol < 0 || nextCol >= cols
        }
        else -> false
    }

    internal fun scrollSgvToShowView(target: View) {
        SgvReveal.scrollSgvToShowView(this, target)
    }
}
