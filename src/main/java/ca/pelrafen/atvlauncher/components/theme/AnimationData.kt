/*
 * Holds serializable focus-animation settings (enter and exit durations, scale and alpha for each
 * state, interpolator choices) and turns each stored interpolator choice into an Android
 * Interpolator through the companion's mapping.
 */
package ca.pelrafen.atvlauncher.components.theme

import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.view.animation.Interpolator
import android.view.animation.LinearInterpolator
import android.view.animation.OvershootInterpolator
import kotlinx.serialization.Serializable

/**
 * With these defaults, a focused item scales from 1 to 1.08 in 200 ms with overshoot, and shrinks
 * back in 150 ms while accelerating.
 */
@Serializable
data class AnimationData(
    val focusEnterDuration: Long = 200L,
    val focusExitDuration: Long = 150L,
    val focusEnterInterpolator: InterpolatorType = InterpolatorType.OVERSHOOT,
    val focusExitInterpolator: InterpolatorType = InterpolatorType.ACCELERATE,
    val overshootTension: Float = 1.8f,
    val unfocusedScale: Float = 1f,
    val focusedScale: Float = 1.08f,
    val unfocusedAlpha: Float = 0f,
    val focusedAlpha: Float = 1f,
) {
    fun enterInterpolator(): Interpolator =
        interpolatorFor(focusEnterInterpolator, overshootTension)

    /**
     * The tension is passed here as well, but it only takes effect when the exit type is
     * OVERSHOOT.
     */
    fun exitInterpolator(): Interpolator =
        interpolatorFor(focusExitInterpolator, overshootTension)

    companion object {
        // Each call creates a new Interpolator instance.
        fun interpolatorFor(
            type: InterpolatorType,
            tension: Float = 1.8f,
        ): Interpolator = when (type) {
            InterpolatorType.ACCELERATE -> AccelerateInterpolator()
            InterpolatorType.DECELERATE -> DecelerateInterpolator()
            InterpolatorType.LINEAR -> LinearInterpolator()
            InterpolatorType.OVERSHOOT -> OvershootInterpolator(tension)
            InterpolatorType.ACCELERATE_DECELERATE -> AccelerateDecelerateInterpolator()
        }
    }
}
