/*
 * Draws the time as tall digits on one row. If that row would need too much horizontal squeezing,
 * it draws hour and minute on two rows instead. layout sizes the font so digit height matches a
 * fraction of h and picks a horizontal scale to fit 90% of the width. draw then centres each row
 * and places digits one at a time with a fixed gap. One shared paint serves layout, rowWidth and
 * draw, so its textScaleX must be 1 whenever a raw width is measured.
 */
package ca.pelrafen.atvlauncher.clockwidgets.render.faces

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Shader
import ca.pelrafen.atvlauncher.clockwidgets.render.ClockFaceRenderer
import ca.pelrafen.atvlauncher.clockwidgets.render.ClockFonts
import ca.pelrafen.atvlauncher.clockwidgets.render.ClockMetrics
import ca.pelrafen.atvlauncher.clockwidgets.render.ClockRenderModel
import ca.pelrafen.atvlauncher.clockwidgets.render.fade
import ca.pelrafen.atvlauncher.clockwidgets.render.glyphTop
import kotlin.math.min

/** The TOWER face: tall digits, the first two in ink and the rest in an accent gradient. */
internal object TowerFace : ClockFaceRenderer {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    override fun draw(
        canvas: Canvas,
        w: Int,
        h: Int,
        model: ClockRenderModel,
        metrics: ClockMetrics
    ) {
        paint.typeface = ClockFonts.bigShoulders(600)
        paint.letterSpacing = 0f
        var rows = listOf(model.hour2 + model.minute)
        var layout = layout(rows, h * SINGLE_ROW * metrics.scale, w)
        // Too narrow on one row: split hour and minute onto two rows.
        if (layout.scaleX < MIN_SCALE_X) {
            rows = listOf(model.hour2, model.minute)
            layout = layout(rows, h * DOUBLE_ROW * metrics.scale, w)
        }
        paint.textSize = layout.size
        paint.textScaleX = 1f
        val ascent = glyphTop(paint)
        val rowGap = h * ROW_GAP
        val stack = ascent * rows.size + rowGap * (rows.size - 1)
        val top = (h - stack) / 2f

        // Each row gets a vertical gradient from the hue-shifted accent to the accent.
        val chromatic = shiftHue(model.accent, hueDegrees = HUE_SHIFT)
        // This counts characters across all rows, not per row, so only the first two drawn ever
        // get the ink colour.
        var chromaticDigits = 0
        rows.forEachIndexed { index, row ->
            val rowTop = top + index * (ascent + rowGap)
            val bottom = rowTop + ascent
            val gradient = LinearGradient(
                0f,
                rowTop,
                0f,
                bottom,
                fade(chromatic, GRADIENT_ALPHA),
                fade(model.accent or 0xFF000000.toInt(), GRADIENT_ALPHA),
                Shader.TileMode.CLAMP
            )
            paint.textScaleX = 1f
            // The raw width is measured unscaled, then multiplied by scaleX to centre the row.
            val rawWidth = rowWidth(row, layout.gap)
            paint.textScaleX = layout.scaleX
            var cursor = (w - rawWidth * layout.scaleX) / 2f
            row.forEach { ch ->
                val text = ch.toString()
                if (chromaticDigits < 2) {
                    paint.shader = null
                    paint.color = fade(model.ink or 0xFF000000.toInt(), DIGIT_ALPHA)
                } else {
                    // With a shader set, the paint colour's alpha still applies, so opaque white
                    // leaves the opacity to the gradient.
                    paint.color = Color.WHITE
                    paint.shader = gradient
                }
                canvas.drawText(text, cursor, bottom, paint)
                cursor += paint.measureText(text) + layout.gap * layout.scaleX
                chromaticDigits += 1
            }
        }
        // Resetting leaves the shared paint unscaled and unshaded for the next layout or
        // measurement.
        paint.shader = null
        paint.textScaleX = 1f
    }

    private class Layout(val size: Float, val gap: Float, val scaleX: Float)

    private fun layout(rows: List<String>, digitHeight: Float, w: Int): Layout {
        paint.textScaleX = 1f
        paint.textSize = 100f
        /**
         * This measures the glyph top at size 100 and scales the size so the glyph top equals
         * digitHeight, assuming it grows linearly with size.
         */
        paint.textSize = 100f * digitHeight / glyphTop(paint)
        val gap = paint.textSize * DIGIT_GAP
        val unboundedLongest = rows.maxOf { rowWidth(it, gap) }
        /**
         * scaleX never exceeds 1. For example, w = 300 and a longest row of 500 give 270/500 =
         * 0.54, which is below MIN_SCALE_X, so draw switches to two rows.
         */
        return Layout(paint.textSize, gap, min(1f, w * CONTENT_WIDTH / unboundedLongest))
    }

    /**
     * Sums the per-character widths at the paint's current scale and adds one gap between each
     * adjacent pair.
     */
    private fun rowWidth(row: String, gap: Float): Float =
        row.sumOf { paint.measureText(it.toString()).toDouble() }.toFloat() + gap * (row.length - 1)

    private fun shiftHue(colour: Int, hueDegrees: Float): Int {
        val hsv = FloatArray(3)
        Color.colorToHSV(colour, hsv)
        // Adding 360 before the modulo keeps negative shifts in range, so a hue of 30 shifted by
        // −70 becomes 320.
        hsv[0] = (hsv[0] + hueDegrees + 360f) % 360f
        return Color.HSVToColor(255, hsv)
    }

    private const val DOUBLE_ROW = 0.41f
    private const val SINGLE_ROW = 0.84f
    private const val DIGIT_GAP = 0.03f
    private const val ROW_GAP = 0.045f
    private const val HUE_SHIFT = -70f
    private const val GRADIENT_ALPHA = 0.86f
    private const val DIGIT_ALPHA = 0.88f
    private const val CONTENT_WIDTH = 0.9f
    private const val MIN_SCALE_X = 0.62f
}
