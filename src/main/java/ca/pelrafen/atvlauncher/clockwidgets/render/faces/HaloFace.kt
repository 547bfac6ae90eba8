/*
 * Draws a two-line clock: hour, a faded separator, minute and an optional small AM/PM on one
 * baseline, with an optional tracked date centred below. draw sizes the time from the canvas
 * height, shrinks it if its measured width passes 88% of the width, then sizes and shrinks the
 * date on its own, and centres the stacked pair vertically. The paints are object fields that
 * every call reuses and changes. timeWidth also sets amPmPaint's size, so it only gives the right
 * width once timePaint's size is final.
 */
package ca.pelrafen.atvlauncher.clockwidgets.render.faces

import android.graphics.Canvas
import android.graphics.Paint
import ca.pelrafen.atvlauncher.clockwidgets.render.ClockFaceRenderer
import ca.pelrafen.atvlauncher.clockwidgets.render.ClockFonts
import ca.pelrafen.atvlauncher.clockwidgets.render.ClockMetrics
import ca.pelrafen.atvlauncher.clockwidgets.render.ClockRenderModel
import ca.pelrafen.atvlauncher.clockwidgets.render.fade
import ca.pelrafen.atvlauncher.clockwidgets.render.measureTracked

/**
 * Halo — Jost time with a dimmed colon and a small trailing AM/PM, with a
 * widely tracked date below it. The whole block — time plus date — is sized
 * and centred as a unit, never allowed wider than 88% of the canvas.
 */
object HaloFace : ClockFaceRenderer {

    private const val TIME_FRACTION = 0.46f
    private const val DATE_FRACTION = 0.055f
    private const val GAP_FRACTION = 0.015f
    private const val CONTENT_WIDTH = 0.88f
    private const val TIME_TRACKING = 0.06f
    private const val DATE_TRACKING = 0.4f
    private const val DATE_TRACKING_THIN = 0.46f
    private const val COLON_ALPHA = 0.4f
    private const val AM_PM_FRACTION = 0.26f
    private const val AM_PM_GAP = 0.1f
    private const val AM_PM_ALPHA = 0.55f

    private val timePaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val amPmPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val datePaint = Paint(Paint.ANTI_ALIAS_FLAG)

    override fun draw(
        canvas: Canvas,
        w: Int,
        h: Int,
        model: ClockRenderModel,
        metrics: ClockMetrics
    ) {
        // Horizontal limit for both lines; the time and the date are each scaled down separately
        // to fit it.
        val contentWidth = w * CONTENT_WIDTH
        val weight = model.config.weight.wght

        timePaint.typeface = ClockFonts.jost(weight)
        timePaint.letterSpacing = TIME_TRACKING
        timePaint.textSize = h * TIME_FRACTION * metrics.scale
        // The AM/PM weight follows the time weight but is clamped to 300..500.
        amPmPaint.typeface = ClockFonts.jost(weight.coerceIn(300, 500))
        amPmPaint.letterSpacing = TIME_TRACKING

        // Never wider than the content box.
        val timeNaturalWidth = timeWidth(model)
        // Proportional shrink: at h = 400 and scale 1 the size starts at 184; with w = 600 the
        // limit is 528, so a natural width of 660 gives a factor of 0.8 and a size of 147.2.
        if (timeNaturalWidth > contentWidth && timeNaturalWidth > 0f) {
            timePaint.textSize *= contentWidth / timeNaturalWidth
        }
        // Measured again because the suffix size and gap inside timeWidth derive from the new time
        // size.
        val timeWidth = timeWidth(model)

        datePaint.typeface = ClockFonts.jost(if (weight > 200) 400 else 300)
        // Hair-thin date needs airier tracking to scan.
        datePaint.letterSpacing = if (weight > 200) DATE_TRACKING else DATE_TRACKING_THIN
        datePaint.textSize = h * DATE_FRACTION * metrics.scale

        val date = model.dateFor(defaultCaps = true)
        if (date != null) {
            val dateWidth = measureTracked(datePaint, date)
            if (dateWidth > contentWidth && dateWidth > 0f) {
                datePaint.textSize *= contentWidth / dateWidth
            }
        }

        // Vertically centre the two-line unit.
        val timeMetrics = timePaint.fontMetrics
        val dateMetrics = datePaint.fontMetrics
        // Android ascent is negative, so negating it and adding descent gives the line height.
        val timeHeight = -timeMetrics.ascent + timeMetrics.descent
        val dateHeight = if (date != null) -dateMetrics.ascent + dateMetrics.descent else 0f
        // With no date the gap and date height are zero, so the time alone is centred.
        val gap = if (date != null) h * GAP_FRACTION else 0f
        val contentHeight = timeHeight + gap + dateHeight
        val top = (h - contentHeight) / 2f

        // Baseline is the block top minus the negative ascent, so the time's line box begins at
        // top.
        drawTime(canvas, model, (w - timeWidth) / 2f, top - timeMetrics.ascent)

        if (date != null) {
            datePaint.color = model.ink
            val dateWidth = measureTracked(datePaint, date)
            canvas.drawText(date, (w - dateWidth) / 2f,
                top + timeHeight + gap - dateMetrics.ascent, datePaint)
        }
    }

    /**
     * Draws left to right from x, moving a cursor by each part's tracked width so the parts sit
     * edge to edge; one paint is recoloured between parts.
     */
    private fun drawTime(canvas: Canvas, model: ClockRenderModel, x: Float, baseline: Float) {
        var cursor = x
        timePaint.color = model.accent
        canvas.drawText(model.hour, cursor, baseline, timePaint)
        cursor += measureTracked(timePaint, model.hour)

        timePaint.color = fade(model.accent, COLON_ALPHA)
        canvas.drawText(model.separator, cursor, baseline, timePaint)
        cursor += measureTracked(timePaint, model.separator)

        timePaint.color = model.accent
        canvas.drawText(model.minute, cursor, baseline, timePaint)
        cursor += measureTracked(timePaint, model.minute)

        // With no AM/PM the time ends here, as in timeWidth, which adds nothing for a null suffix.
        val amPm = model.amPm ?: return
        amPmPaint.textSize = timePaint.textSize * AM_PM_FRACTION
        amPmPaint.color = fade(model.accent, AM_PM_ALPHA)
        // The suffix starts a gap of 10% of the time size after the minute and uses the time's
        // baseline.
        cursor += timePaint.textSize * AM_PM_GAP
        canvas.drawText(amPm, cursor, baseline, amPmPaint)
    }

    /**
     * Must add up the same parts, sizes and gap that drawTime draws, or centring drifts; it writes
     * amPmPaint's size as drawTime does.
     */
    private fun timeWidth(model: ClockRenderModel): Float {
        var width = measureTracked(timePaint, model.hour) +
            measureTracked(timePaint, model.separator) +
            measureTracked(timePaint, model.minute)
        val amPm = model.amPm
        if (amPm != null) {
            amPmPaint.textSize = timePaint.textSize * AM_PM_FRACTION
            width += timePaint.textSize * AM_PM_GAP + measureTracked(amPmPaint, amPm)
        }
        return width
    }
}
