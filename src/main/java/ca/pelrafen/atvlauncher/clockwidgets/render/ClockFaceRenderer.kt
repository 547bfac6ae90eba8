package ca.pelrafen.atvlauncher.clockwidgets.render

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect

/** Draws one face into a [w] by [h] pixel bitmap. */
fun interface ClockFaceRenderer {
    /**
     * Called by ClockFace.draw after the backdrop is painted, so anything drawn here lands over
     * it.
     */
    fun draw(canvas: Canvas, w: Int, h: Int, model: ClockRenderModel, metrics: ClockMetrics)
}

/** Tracked advance: `letterSpacing` adds a gap AFTER every char, trailer included. */
internal fun measureTracked(paint: Paint, text: String): Float {
    // An empty string returns 0, rather than the negative result of subtracting one gap.
    if (text.isEmpty()) return 0f
    // letterSpacing is in ems. For example, a textSize of 40 with a spacing of 0.1 removes a 4 px
    // trailing gap.
    return paint.measureText(text) - paint.letterSpacing * paint.textSize
}

/** [color] with its alpha scaled by [factor]. */
internal fun fade(color: Int, factor: Float): Int {
    // For example, alpha 0xFF at factor 0.2 gives 51. The clamp keeps a factor above 1 from
    // spilling into other bits.
    return (color and 0x00FFFFFF) or (((color ushr 24) * factor).toInt().coerceIn(0, 255) shl 24)
}

/** Per-channel mix of two colours at t in [0, 1]. */
internal fun mix(a: Int, b: Int, t: Float): Int {
    fun ch(c: Int, s: Int) = (c ushr s) and 0xFF
    // A t outside [0, 1] is clamped per channel, alpha included.
    fun lerpCh(s: Int) = (ch(a, s) * (1f - t) + ch(b, s) * t).toInt().coerceIn(0, 255)
    return (lerpCh(24) shl 24) or (lerpCh(16) shl 16) or (lerpCh(8) shl 8) or lerpCh(0)
}

/** One sRGB channel, linearized. */
private fun linearize(c: Int): Float {
    val s = c / 255f
    // Uses the sRGB threshold 0.03928 and gamma 2.4.
    return if (s <= 0.03928f) s / 12.92f else Math.pow(((s + 0.055f) / 1.055f).toDouble(), 2.4).toFloat()
}

/** Relative luminance of a colour. */
internal fun luminance(colour: Int): Float {
    val r = linearize((colour shr 16) and 0xFF)
    val g = linearize((colour shr 8) and 0xFF)
    val b = linearize(colour and 0xFF)
    // Alpha is ignored, so a translucent colour counts as if it were opaque.
    return 0.2126f * r + 0.7152f * g + 0.0722f * b
}

/** Distance from the baseline up to the top of [sample]'s glyph bounds. */
internal fun glyphTop(paint: Paint, sample: String = "0"): Float {
    val bounds = Rect()
    paint.getTextBounds(sample, 0, sample.length, bounds)
    // bounds.top is negative above the baseline, so negating it gives a positive height.
    return -bounds.top.toFloat()
}

/** Scales the text size down when [text] will not fit in [max] px. */
internal fun shrinkToFit(paint: Paint, text: String, max: Float) {
    val width = measureTracked(paint, text)
    // The width > 0 check avoids a division by zero. For example, a width of 500 with a max of 400
    // scales the size by 0.8.
    if (width > max && width > 0f) paint.textSize *= max / width
}
