package ca.pelrafen.atvlauncher.clockwidgets.render.faces

import android.graphics.Canvas
import android.graphics.Paint
import ca.pelrafen.atvlauncher.clockwidgets.render.ClockFaceRenderer
import ca.pelrafen.atvlauncher.clockwidgets.render.ClockFonts
import ca.pelrafen.atvlauncher.clockwidgets.render.ClockMetrics
import ca.pelrafen.atvlauncher.clockwidgets.render.ClockRenderModel
import ca.pelrafen.atvlauncher.clockwidgets.render.SevenSegment
import ca.pelrafen.atvlauncher.clockwidgets.render.fade
import ca.pelrafen.atvlauncher.clockwidgets.render.measureTracked
import ca.pelrafen.atvlauncher.clockwidgets.render.shrinkToFit
import kotlin.math.min

/**
 * Segment — an LED clock: HH:MM in [SevenSegment] digits in the accent (LED) colour, unlit
 * segments at the ghost percentage, AM/PM and the date in small LED-coloured type underneath.
 */
object SegmentFace : ClockFaceRenderer {

    /** Four digits at a 112 pitch, less the last gap, plus a 56-wide colon: in digit units. */
    private const val ROW_WIDTH = 112f * 4f - 12f + 56f
    private const val DIGIT_HEIGHT = 180f
    private const val CONTENT_WIDTH = 0.84f
    private const val TEXT_FRACTION = 0.09f

    private val segPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG)

    override fun draw(canvas: Canvas, w: Int, h: Int, model: ClockRenderModel, metrics: ClockMetrics) {
        val lit = model.accent
        val ghost = fade(lit, model.config.ghost.coerceIn(0, 40) / 100f)

        val under = listOfNotNull(model.amPm, model.dateText?.uppercase(model.locale)).joinToString("  ")
        textPaint.typeface = ClockFonts.jetbrainsMono(500)
        textPaint.letterSpacing = 0.12f
        textPaint.textSize = h * TEXT_FRACTION * metrics.scale
        val textBand = if (under.isEmpty()) 0f else textPaint.textSize * 2f

        val scale = min(w * CONTENT_WIDTH / ROW_WIDTH, (h * 0.62f - textBand / 2f) / DIGIT_HEIGHT) *
            metrics.scale
        val top = (h - DIGIT_HEIGHT * scale - textBand) / 2f

        canvas.save()
        canvas.translate((w - ROW_WIDTH * scale) / 2f, top)
        canvas.scale(scale, scale)
        // A one-digit hour leaves its first cell dark, as LED clocks do.
        val hour = model.hour.padStart(2, ' ')
        SevenSegment.drawDigit(canvas, segPaint, 0f, hour[0], lit, ghost)
        SevenSegment.drawDigit(canvas, segPaint, 112f, hour[1], lit, ghost)
        segPaint.color = lit
        canvas.drawCircle(224f + 28f - 6f, 60f, 10f, segPaint)
        canvas.drawCircle(224f + 28f - 6f, 120f, 10f, segPaint)
        SevenSegment.drawDigit(canvas, segPaint, 280f, model.minute[0], lit, ghost)
        SevenSegment.drawDigit(canvas, segPaint, 392f, model.minute.getOrElse(1) { ' ' }, lit, ghost)
        canvas.restore()

        if (under.isNotEmpty()) {
            textPaint.color = fade(lit, 0.85f)
            shrinkToFit(textPaint, under, w * CONTENT_WIDTH)
            canvas.drawText(under, (w - measureTracked(textPaint, under)) / 2f,
                top + DIGIT_HEIGHT * scale + textBand * 0.8f, textPaint)
        }
    }
}
