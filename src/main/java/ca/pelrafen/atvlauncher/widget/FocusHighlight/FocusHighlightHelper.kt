/*
 * Tracks which item view shows focus and drives a per-view animator that moves a focus level
 * between 0 and 1 over 150 ms. Each view's FocusAnimator is cached in its tag, so repeated focus
 * events reuse it and restart from the level already reached. onItemFocused and reconcileFocus
 * keep the tracked view in step with focus, while onInitializeView and resetView snap a view to
 * level 0 without animating.
 */
package ca.pelrafen.atvlauncher.widget.FocusHighlight

import android.animation.TimeAnimator
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator

import androidx.core.view.ViewCompat

import ca.pelrafen.atvlauncher.components.R
import ca.pelrafen.atvlauncher.widget.RecyclerView.ViewWrapper

/**
 * Helper for focus highlighting on item views: animates a focus level from 0 to 1
 * as an item gains focus and back as it loses it.
 */
class FocusHighlightHelper {
    /**
     * Last view that gained focus through onItemFocused; cleared when it loses focus or
     * reconcileFocus finds it unfocused.
     */
    private var mFocusedView: View? = null

    /**
     * Callback when item is focused.
     */
    fun onItemFocused(view: View?, hasFocus: Boolean) {
        val target = view ?: return
        // A different view gaining focus first unselects and animates down the previous tracked
        // view.
        if (hasFocus && target !== mFocusedView) {
            mFocusedView?.let { prevView ->
                prevView.isSelected = false
                getOrCreateAnimator(prevView).animateFocus(false, false)
            }
            mFocusedView = target
            target.isSelected = hasFocus
            getOrCreateAnimator(target).animateFocus(hasFocus, false)
        } else {
            // Only the tracked view's blur clears tracking; a blur from any other view leaves it
            // in place.
            if (!hasFocus && target === mFocusedView) {
                mFocusedView = null
            }
            target.isSelected = hasFocus
            getOrCreateAnimator(target).animateFocus(hasFocus, false)
        }
    }

    fun onInitializeView(view: View) {
        getOrCreateAnimator(view).animateFocus(false, true)
    }

    /**
     * Clears the highlight of the tracked view when it no longer holds focus.
     */
    fun reconcileFocus() {
        val focusedView = mFocusedView
        if (focusedView == null || focusedView.isFocused) {
            return
        }
        focusedView.isSelected = false
        getOrCreateAnimator(focusedView).animateFocus(false, false)
        mFocusedView = null
    }

    private fun getOrCreateAnimator(view: View): FocusAnimator {
        // The tag keyed by this id holds the animator; a missing or other-typed tag yields null
        // and a new animator replaces it.
        var animator = view.getTag(R.id.atv_components_focus_animator) as? FocusAnimator
        if (animator == null) {
            animator = FocusAnimator(view, DURATION_MS)
            view.setTag(R.id.atv_components_focus_animator, animator)
        }
        return animator
    }

    class FocusAnimator(
        private val mView: View,
        private val mDuration: Int
    ) : TimeAnimator.TimeListener {
        private val mAnimator: TimeAnimator = TimeAnimator()
        private val mInterpolator = AccelerateDecelerateInterpolator()
        private var mFocusLevelStart = 0f
        private var mFocusLevelDelta = 0f
        private var mFocusLevel = 0f

        init {
            mAnimator.setTimeListener(this)
        }

        fun animateFocus(select: Boolean, immediate: Boolean) {
            // Stopping first makes the start the level reached so far, e.g. a blur at 0.6 animates
            // 0.6 to 0 with delta -0.6.
            endAnimation()
            val end = if (select) 1f else 0f
            if (immediate) {
                setFocusLevel(end)
            } else if (mFocusLevel != end) {
                mFocusLevelStart = mFocusLevel
                mFocusLevelDelta = end - mFocusLevelStart
                mAnimator.start()
            }
        }

        private fun setFocusLevel(level: Float) {
            mFocusLevel = level
            if (mView is ViewWrapper) {
                mView.setLevel(level)
                return
            }
            // Level 0 gives scale 1 and level 1 gives 1.5; the same value is used as elevation.
            val scale = 1f + 0.5f * level
            mView.scaleX = scale
            mView.scaleY = scale
            ViewCompat.setElevation(mView, scale)
        }

        private fun endAnimation() {
            mAnimator.end()
        }

        override fun onTimeUpdate(animation: TimeAnimator, totalTime: Long, deltaTime: Long) {
            // At 75 ms the fraction is 0.5, which the interpolator maps to 0.5; from 150 ms the
            // animator ends and the level lands exactly on the end value.
            val fraction = if (totalTime >= mDuration) {
                mAnimator.end()
                1f
            } else {
                (totalTime.toDouble() / mDuration).toFloat()
            }
            val level = mFocusLevelStart + mInterpolator.getInterpolation(fraction) * mFocusLevelDelta
            setFocusLevel(level)
        }
    }

    companion object {
        private const val DURATION_MS = 150

        @JvmStatic
        fun resetView(view: View) {
            // Views with no animator tag are left unchanged.
            val animator = view.getTag(R.id.atv_components_focus_animator) as? FocusAnimator
            animator?.animateFocus(false, true)
        }
    }
}
