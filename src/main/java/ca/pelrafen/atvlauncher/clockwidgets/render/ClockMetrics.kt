package ca.pelrafen.atvlauncher.clockwidgets.render

/**
 * Resolved display metrics for one render pass: the logical `density` and
 * the user's content-scale multiplier.
 */
data class ClockMetrics(val density: Float, val scale: Float) {
    /** Device-pixel value for a [v]-dp logical size. */
    fun dp(v: Float): Float = v * density

    companion object {
        /** Uses [fallbackDensity] when [density] isn't positive; scale is clamped to 1..400 %. */
        fun of(density: Float, contentScalePercent: Int, fallbackDensity: Float): ClockMetrics {
            // E.g. density 0 with fallback 2.0 gives 2.0; 150 % gives scale 1.5, 0 clamps to 0.01
            // and 500 to 4.0.
            return ClockMetrics(
                density = if (density > 0f) density else fallbackDensity,
                scale = (contentScalePercent.coerceIn(1, 400) / 100f),
            )
        }
    }
}
