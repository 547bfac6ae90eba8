/*
 * Draws the time in Anton, sized to span the width inside the side paddings, with an optional
 * accent rule and the date below, and centres the stack vertically. draw fits the time and date
 * sizes first, then measures the time's real ink, adds ink height, gap or rule, and date line
 * height into one block, and draws top-down with a running y that repeats those additions. The
 * paints and inkBounds are shared scratch objects that each call reconfigures.
 */
package ca.pelrafen.atvlauncher.clockwidgets.render.faces

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import ca.pelrafen.atvlauncher.clockwidgets.render.ClockFaceRenderer
import ca.pelrafen.atvlauncher.clockwidgets.render.ClockFonts
import ca.pelrafen.atvlauncher.clockwidgets.render.ClockMetrics
import ca.pelrafen.atvlauncher.clockwidgets.render.ClockRenderModel
import ca.pelrafen.atvlauncher.clockwidgets.render.measureTracked

/**
 * Masthead — Anton time like a newspaper nameplate, optional accent hairline and the date beneath:
 * `11:47 / ━━━ / WEDNESDAY, ...`.
 */
object MastheadFace : ClockFaceRenderer {

    /**
     * Starting time size and also the cap on its ink height, both as a fraction of h times
     * metrics.scale.
     */
    private const val TIME_MAX_FRACTION = 0.62f
    private const val TIME_TRACKING = -0.022f
    private const val SIDE_PADDING = 0.065f
    private const val DATE_FRACTION = 0.075f
    private const val DATE_TRACKING = 0.30f
    private const val RULE_GAP_ABOVE = 0.055f
    private const val RULE_DP = 3f
    private const val RULE_GAP_BELOW = 0.040f
    /**
     * Left shift in units of the time's text size, pulling the glyphs past their side bearing.
     */
    private const val OPTICAL_LEFT = -0.045f

    private val timePaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val datePaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val rulePaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val inkBounds = Rect()

    override fun draw(canvas: Canvas, w: Int, h: Int, model: ClockRenderModel, metrics: ClockMetrics) {
        val sidePad = w * SIDE_PADDING
        val maxWidth = w - 2f * sidePad

        timePaint.typeface = ClockFonts.anton()
        timePaint.letterSpacing = TIME_TRACKING
        timePaint.color = model.accent
        val time = model.hour + model.separator + model.minute
        timePaint.textSize = h * TIME_MAX_FRACTION * metrics.scale
        val timeAdvance = measureTracked(timePaint, time)
        // Scales up or down so the tracked time spans maxWidth exactly: an advance of 500 px
        // against 870 px multiplies the size by 1.74.
        if (timeAdvance > 0f) timePaint.textSize *= maxWidth / timeAdvance

        datePaint.typeface = ClockFonts.archivo(600)
        datePaint.letterSpacing = DATE_TRACKING
        datePaint.textSize = h * DATE_FRACTION * metrics.scale
        datePaint.color = model.ink
        val dateText = model.dateFor(true)
        if (dateText != null) {
            val dateAdvance = measureTracked(datePaint, dateText)
            // The date only ever shrinks to fit.
            if (dateAdvance > maxWidth && dateAdvance > 0f) datePaint.textSize *= maxWidth / dateAdvance
        }

        // Vertically centre the time; the date block (rule + gap included) sits below it. Real ink
        // bounds, never the descent.
        timePaint.getTextBounds(time, 0, time.length, inkBounds)
        var timeInkHeight = inkBounds.height().toFloat()
        val maxInk = h * TIME_MAX_FRACTION * metrics.scale
        // Width fitting can make the glyphs too tall, so the ink height is capped and re-measured
        // to keep inkBounds current.
        if (timeInkHeight > maxInk && timeInkHeight > 0f) {
            timePaint.textSize *= maxInk / timeInkHeight
            timePaint.getTextBounds(time, 0, time.length, inkBounds)
            timeInkHeight = inkBounds.height().toFloat()
        }
        // Distance from the baseline up to the ink top, so drawing at top + timeTopInk puts the
        // ink's top edge at top.
        val timeTopInk = -inkBounds.top.toFloat()

        val dateMetrics = datePaint.fontMetrics
        val ruleHeight = if (model.config.rule) metrics.dp(RULE_DP) else 0f
        val belowTime = if (model.config.rule) RULE_GAP_ABOVE * h + ruleHeight + RULE_GAP_BELOW * h
        else RULE_GAP_ABOVE * h
        val dateBlock = if (dateText != null) -dateMetrics.ascent + dateMetrics.descent else 0f
        val gap = if (dateText != null || model.config.rule) belowTime else 0f
        val block = timeInkHeight + gap + dateBlock
        // Example: h 200, ink 120, gap 25 and date 18 give a block of 163 and a top of 18.5.
        val top = (h - block) / 2f

        canvas.drawText(time, sidePad + timePaint.textSize * OPTICAL_LEFT, top + timeTopInk, timePaint)
        var y = top + timeInkHeight
        if (model.config.rule) {
            y += RULE_GAP_ABOVE * h
            rulePaint.color = model.accent
            canvas.drawRect(sidePad, y, w - sidePad, y + ruleHeight, rulePaint)
            // These y steps must match belowTime, or the date moves off the centred layout.
            y += ruleHeight + RULE_GAP_BELOW * h
        } else {
            y += RULE_GAP_ABOVE * h
        }
        if (dateText != null) {
            // ascent is negative, so the date's ascent line lands on y.
            canvas.drawText(dateText, sidePad, y - dateMetrics.ascent, datePaint)
        }
    }
}
