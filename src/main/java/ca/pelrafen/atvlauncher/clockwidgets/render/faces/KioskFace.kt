/*
 * Draws a seven-segment clock with a zero-padded hour stacked above the minute, plus an optional
 * date rail turned a quarter-turn along the right edge. draw splits the width into padding, a
 * digit lane and the rail, fits a fixed 212 by 384 unit digit block into the lane, and paints
 * digits through SevenSegment.drawDigit under a canvas scale. drawRail sizes three texts and a gap
 * and shrinks them together if the rail is longer than the padded height. It then lays out day,
 * month and a weekday pill along the rotated line. The paints are object fields reused on every
 * call.
 */
package ca.pelrafen.atvlauncher.clockwidgets.render.faces

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import ca.pelrafen.atvlauncher.clockwidgets.render.ClockFaceRenderer
import ca.pelrafen.atvlauncher.clockwidgets.render.ClockFonts
import ca.pelrafen.atvlauncher.clockwidgets.render.ClockMetrics
import ca.pelrafen.atvlauncher.clockwidgets.render.ClockRenderModel
import ca.pelrafen.atvlauncher.clockwidgets.render.SevenSegment
import ca.pelrafen.atvlauncher.clockwidgets.render.fade
import ca.pelrafen.atvlauncher.clockwidgets.render.luminance
import ca.pelrafen.atvlauncher.clockwidgets.render.measureTracked
import kotlin.math.min

/**
 * Kiosk — seven-segment clock, hour above minute, with the date as a rotated
 * rail running along the right edge: day number, ", MON", then an accent pill
 * with the weekday in contrasting ink. The digits are painted via
 * [SevenSegment].
 */
object KioskFace : ClockFaceRenderer {

    private const val RAIL_FRACTION = 0.2f
    private const val PADDING = 0.085f
    private const val ROW_GAP = 24f
    private const val DAY_TEXT = 0.105f
    private const val MONTH_TEXT = 0.072f
    private const val PILL_TEXT = 0.055f
    private const val RAIL_GAP = 0.055f
    private const val PILL_PAD_H = 1.25f
    private const val PILL_PAD_V = 0.62f

    private val segPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val pillPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val pillTextPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val dayPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val monthPaint = Paint(Paint.ANTI_ALIAS_FLAG)

    override fun draw(
        canvas: Canvas,
        w: Int,
        h: Int,
        model: ClockRenderModel,
        metrics: ClockMetrics
    ) {
        val ink = model.ink
        // The ghost setting is clamped to 0..40 before it becomes the fade amount for unlit
        // segments.
        val ghost = fade(ink, model.config.ghost.coerceIn(0, 40) / 100f)

        // Padding comes from the shorter side, so it stays in proportion on wide and tall
        // canvases.
        val pad = min(w, h) * PADDING
        val showDate = model.config.showDate
        val railWidth = if (showDate) w * RAIL_FRACTION else 0f

        // Width left for the digits between the padding and the rail.
        val lane = w - pad - railWidth - pad
        val budget = h - pad * 2f
        // The two rows of two digits span 212 × 384 digit units.
        val scale = min(lane / 212f, budget / 384f) * metrics.scale
        val realW = 212f * scale
        val realH = 384f * scale

        // Single-digit hours get a leading zero so the hour row always fills two digit cells.
        val hour = if (model.hour.length == 1) "0${model.hour}" else model.hour
        val minute = model.minute

        canvas.save()
        // Centres the block within the lane, shifted by the left padding, and in the full height;
        // after the scale, coordinates are digit units.
        canvas.translate((lane - realW) / 2f + pad, (h - realH) / 2f)
        canvas.scale(scale, scale)
        drawRow(canvas, hour, 0f, ink, ghost)
        drawRow(canvas, minute, 204f, ink, ghost)
        canvas.restore()

        if (showDate) {
            drawRail(canvas, w, h, pad, railWidth, model, ink, metrics)
        }
    }

    private fun drawRow(canvas: Canvas, digits: String, rowOffset: Float, lit: Int, ghost: Int) {
        canvas.save()
        canvas.translate(0f, rowOffset)
        var col = 0
        for (ch in digits) {
            // Each digit cell starts 112 units to the right of the previous one.
            SevenSegment.drawDigit(canvas, segPaint, col * 112f, ch, lit, ghost)
            col++
        }
        canvas.restore()
    }

    private fun drawRail(
        canvas: Canvas,
        w: Int,
        h: Int,
        pad: Float,
        railWidth: Float,
        model: ClockRenderModel,
        ink: Int,
        metrics: ClockMetrics
    ) {
        val centerX = w - pad - railWidth / 2f

        // Shrink the whole rail to fit the canvas height minus padding.
        val budget = h - pad * 2f
        pillTextPaint.typeface = ClockFonts.archivo(700)
        pillTextPaint.letterSpacing = 0.14f
        pillTextPaint.textSize = h * PILL_TEXT * metrics.scale

        dayPaint.typeface = ClockFonts.archivo(700)
        dayPaint.letterSpacing = -0.01f
        dayPaint.textSize = h * DAY_TEXT * metrics.scale

        monthPaint.typeface = ClockFonts.archivo(500)
        monthPaint.letterSpacing = 0.06f
        monthPaint.textSize = h * MONTH_TEXT * metrics.scale

        val weekday = model.weekdayLong.uppercase(model.locale)
        val day = model.dayOfMonth
        val month = model.monthShort.uppercase(model.locale)
        val monthPart = ", $month"
        var gap = h * RAIL_GAP

        val pillTextW = measureTracked(pillTextPaint, weekday)
        val pillW = pillTextW + pillTextPaint.textSize * PILL_PAD_H * 2f

        val widths = floatArrayOf(
            measureTracked(dayPaint, day),
            measureTracked(monthPaint, monthPart),
            gap,
            pillW
        )
        // Rail length runs along the rotated text line, which lies along the canvas height, hence
        // the height budget.
        val railLength = widths.sum()
        if (railLength > budget) {
            // One factor shrinks all three texts and the gap. For example, a rail of 500 against
            // a budget of 400 gives 0.8.
            val shrink = budget / railLength
            pillTextPaint.textSize *= shrink
            dayPaint.textSize *= shrink
            monthPaint.textSize *= shrink
            gap *= shrink
        }
        // After the shrink the parts add up to the budget, so the budget is used as the length.
        val usedLength = if (railLength > budget) budget else railLength

        canvas.save()
        canvas.translate(centerX, h / 2f)
        // A -90 degree turn makes positive x point up the screen, so the text reads bottom to top;
        // starting the cursor at minus half the length centres the rail on the canvas middle.
        canvas.rotate(-90f)

        var cursor = -usedLength / 2f
        // Day and month share the day's baseline.
        val baseline = centerBaseline(dayPaint)
        val dayW = measureTracked(dayPaint, day)
        dayPaint.color = ink
        canvas.drawText(day, cursor, baseline, dayPaint)
        cursor += dayW

        val monthW = measureTracked(monthPaint, monthPart)
        monthPaint.color = fade(ink, 0.62f)
        canvas.drawText(monthPart, cursor, baseline, monthPaint)
        cursor += monthW

        cursor += gap

        // Pill: solid accent, weekday in a contrasting ink.
        val pillWidth = measureTracked(pillTextPaint, weekday) + pillTextPaint.textSize * PILL_PAD_H * 2f
        val textMetrics = pillTextPaint.fontMetrics
        // Pill height is the text's line height plus 0.62 of its size; a corner radius of half the
        // height gives fully rounded ends.
        val pillH = -textMetrics.ascent + textMetrics.descent + pillTextPaint.textSize * PILL_PAD_V
        pillPaint.color = model.accent
        val radius = pillH / 2f
        canvas.drawRoundRect(RectF(cursor, -pillH / 2f, cursor + pillWidth, pillH / 2f),
            radius, radius, pillPaint)
        // Pill text is near-black when the accent's luminance is above 0.4, otherwise white.
        pillTextPaint.color = if (luminance(model.accent) > 0.4f) 0xFF1C1C1F.toInt() else 0xFFFFFFFF.toInt()
        canvas.drawText(weekday, cursor + pillTextPaint.textSize * PILL_PAD_H,
            centerBaseline(pillTextPaint), pillTextPaint)

        canvas.restore()
    }

    /**
     * Baseline that centres the ascent-to-descent box on y = 0: with ascent -30 and descent 8 it
     * is 11, so the box spans -19 to 19.
     */
    private fun centerBaseline(paint: Paint): Float =
        (-paint.fontMetrics.ascent - paint.fontMetrics.descent) / 2f
}
