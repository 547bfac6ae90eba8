/*
 * Smooth-scrolls a RecyclerView so the target item ends up centred in the padded area. Until the
 * target is laid out, onSeekTargetStep counts down an interim distance. Once that distance is
 * spent, updateActionForInterimTarget scrolls a long linear stretch in the layout manager's
 * direction. When the target view appears, onTargetFound measures its offset from centre and
 * issues a decelerating scroll of at least 400 ms. onStop zeroes the interim state for the next
 * run.
 */
package ca.pelrafen.atvlauncher.widget.RecyclerView

import android.content.Context
import android.graphics.PointF
import android.util.DisplayMetrics
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.view.animation.LinearInterpolator

import androidx.recyclerview.widget.RecyclerView

import kotlin.math.abs
import kotlin.math.ceil
import kotlin.math.max

class LinearSmoothScrollerMiddle(context: Context) :
    RecyclerView.SmoothScroller() {
    protected val mLinearInterpolator = LinearInterpolator()

    protected val mDecelerateInterpolator = DecelerateInterpolator()

    protected var mInterimTargetDx = 0

    protected var mInterimTargetDy = 0

    protected var mTargetVector: PointF? = null

    /**
     * At densityDpi 320 this is 25 / 320 = 0.078125 ms per pixel.
     */
    private val MILLISECONDS_PER_PX = calculateSpeedPerPixel(context.resources.displayMetrics)

    override fun onSeekTargetStep(
        dx: Int, dy: Int, state: RecyclerView.State,
        action: RecyclerView.SmoothScroller.Action
    ) {
        if (childCount == 0) {
            stop()
            return
        }

        // Both values start at 0, so the first step falls straight through to a new interim
        // target.
        mInterimTargetDx = clampApplyScroll(mInterimTargetDx, dx)
        mInterimTargetDy = clampApplyScroll(mInterimTargetDy, dy)

        if (mInterimTargetDx == 0 && mInterimTargetDy == 0) {
            updateActionForInterimTarget(action)
        }
    }

    override fun onStop() {
        mInterimTargetDx = 0
        mInterimTargetDy = 0
        mTargetVector = null
    }

    protected fun calculateSpeedPerPixel(displayMetrics: DisplayMetrics): Float {
        return MILLISECONDS_PER_INCH / displayMetrics.densityDpi
    }

    /**
     * Rounds up: at 0.078125 ms/px, 1000 px takes ceil(78.125) = 79 ms.
     */
    protected fun calculateTimeForScrolling(dx: Int): Int {
        return ceil(
            MILLISECONDS_PER_PX * abs(dx)
        )
                .toInt()
    }

    /**
     * For 1000 px: ceil(79 / 0.3356) = 236 ms.
     */
    protected fun calculateTimeForDeceleration(dx: Int): Int {
        return ceil((calculateTimeForScrolling(dx) / .3356)).toInt()
    }

    override fun onStart() {}

    override fun onTargetFound(
        targetView: View, state: RecyclerView.State,
        action: RecyclerView.SmoothScroller.Action
    ) {
        val dx = calculateDxToMakeVisible(targetView)
        val dy = calculateDyToMakeVisible(targetView)

        val totalD = dx + dy

        val time = calculateTimeForDeceleration(totalD)

        // Time is 0 only when the summed offset is 0, so an already centred view gets no update;
        // shorter times are raised to 400 ms.
        if (time > 0) {
            // The offsets say how far the view must move, so the scroll is their negation.
            action.update(-dx, -dy, max(400, time), mDecelerateInterpolator)
        }
    }

    protected fun updateActionForInterimTarget(action: RecyclerView.SmoothScroller.Action) {
        val scrollVector = computeScrollVectorForPosition(
            targetPosition
        )
        // With no direction, because there is no ScrollVectorProvider or the vector is zero, it
        // jumps to the target and stops.
        if (scrollVector == null || scrollVector.x == 0f && scrollVector.y == 0f) {
            action.jumpTo(targetPosition)
            stop()
            return
        }
        normalize(scrollVector)
        mTargetVector = scrollVector

        mInterimTargetDx = (TARGET_SEEK_SCROLL_DISTANCE_PX * scrollVector.x).toInt()
        mInterimTargetDy = (TARGET_SEEK_SCROLL_DISTANCE_PX * scrollVector.y).toInt()
        val time = calculateTimeForScrolling(TARGET_SEEK_SCROLL_DISTANCE_PX)

        // The scroll covers 1.2 times the 10000 px interim target over 1.2 times its time (938 ms
        // at 320 dpi), so motion continues while seek steps count the target down.
        val dx = (mInterimTargetDx * TARGET_SEEK_EXTRA_SCROLL_RATIO).toInt()
        val dy = (mInterimTargetDy * TARGET_SEEK_EXTRA_SCROLL_RATIO).toInt()
        action.update(
            dx,
            dy,
            (time * TARGET_SEEK_EXTRA_SCROLL_RATIO).toInt(),
            mLinearInterpolator
        )
    }

    /**
     * Returns the signed vertical move that centres the view, or 0 if the layout manager cannot
     * scroll vertically. Since totalHeight = bottom - top, offsetBottom always equals offsetTop.
     * With no padding, a height of 1000 and a view spanning 100 to 300, offset is 400 and the
     * result is 300.
     */
    fun calculateDyToMakeVisible(view: View): Int {
        val layoutManager = layoutManager
        if (layoutManager == null || !layoutManager.canScrollVertically()) {
            return 0
        }
        val params = view.layoutParams as RecyclerView.LayoutParams
        val top = layoutManager.getDecoratedTop(view) - params.topMargin
        val bottom = layoutManager.getDecoratedBottom(view) + params.bottomMargin
        val start = layoutManager.paddingTop
        val end = layoutManager.height - layoutManager.paddingBottom


        val totalSpace = end - start

        val totalHeight = bottom - top

        val offset = (totalSpace - totalHeight) / 2

        val finalOffsetBottom = offset + totalHeight

        val offsetTop = offset - top

        val offsetBottom = finalOffsetBottom - bottom

        return if (offsetTop > 0) { // item @ head
            offsetTop
        } else if (offsetBottom < 0)
            offsetBottom
        else
            0
    }

    /**
     * Horizontal counterpart of calculateDyToMakeVisible, using the left and right margins and
     * padding.
     */
    fun calculateDxToMakeVisible(view: View): Int {
        val layoutManager = layoutManager
        if (layoutManager == null || !layoutManager.canScrollHorizontally()) {
            return 0
        }
        val params = view.layoutParams as RecyclerView.LayoutParams
        val left = layoutManager.getDecoratedLeft(view) - params.leftMargin
        val right = layoutManager.getDecoratedRight(view) + params.rightMargin
        val start = layoutManager.paddingLeft
        val end = layoutManager.width - layoutManager.paddingRight


        val totalSpace = end - start

        val totalWidth = right - left

        val offset = (totalSpace - totalWidth) / 2

        val finalOffsetRight = offset + totalWidth

        val offsetLeft = offset - left

        val offsetRight = finalOffsetRight - right

        return if (offsetLeft > 0) { // item @ head
            offsetLeft
        } else if (offsetRight < 0)
            offsetRight
        else
            0
    }

    override fun computeScrollVectorForPosition(targetPosition: Int): PointF? {
        val layoutManager = layoutManager
        if (layoutManager is RecyclerView.SmoothScroller.ScrollVectorProvider) {
            return layoutManager.computeScrollVectorForPosition(targetPosition)
        }
        return null
    }

    /**
     * Returns the remaining distance, or 0 once it reaches or crosses zero. 10000 less 3000 leaves
     * 7000, but 2000 less 3000 would be -1000, so the result is 0.
     */
    private fun clampApplyScroll(tmpDt: Int, dt: Int): Int {
        val after = tmpDt - dt
        if (tmpDt * after <= 0) { // either sign changed or deceleration is over
            return 0
        }
        return after
    }

    companion object {
        private const val MILLISECONDS_PER_INCH = 25f

        private const val TARGET_SEEK_SCROLL_DISTANCE_PX = 10000

        private const val TARGET_SEEK_EXTRA_SCROLL_RATIO = 1.2f
    }
}
