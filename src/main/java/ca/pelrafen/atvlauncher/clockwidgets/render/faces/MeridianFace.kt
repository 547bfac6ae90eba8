/*
 * Draws one row per zone in model.zones: a day/night marker dot, the uppercased city, an optional
 * 24-hour day/night strip, and a right-aligned time block. draw measures all zones first, taking
 * the widest city label and time block, so that every row uses the same strip position and the
 * same show-or-hide decision. Then it lays out each row in its own slice of the height.
 * timeBlockWidth must add the same pieces and gaps that the loop draws. The paints are shared
 * objects that are reconfigured on every call.
 */
package ca.pelrafen.atvlauncher.clockwidgets.render.faces

import android.graphics.Canvas
import android.graphics.Paint
import ca.pelrafen.atvlauncher.clockwidgets.render.ClockFaceRenderer
import ca.pelrafen.atvlauncher.clockwidgets.render.ClockFonts
import ca.pelrafen.atvlauncher.clockwidgets.render.ClockMetrics
import ca.pelrafen.atvlauncher.clockwidgets.render.ClockRenderModel
import ca.pelrafen.atvlauncher.clockwidgets.render.ZoneReading
import ca.pelrafen.atvlauncher.clockwidgets.render.fade
import ca.pelrafen.atvlauncher.clockwidgets.render.measureTracked

/**
 * Meridian — sliding time zones: one live clock per configured city, each row city-dot-time over a
 * day/night strip (day = filled dot, night = ringed dot). Zones come from `ClockRenderModel.zones`.
 */
object MeridianFace : ClockFaceRenderer {

    private const val PADDING_H = 0.07f
    private const val PADDING_V = 0.085f
    /**
     * City and time sizes are these fractions of one row's height, times metrics.scale. AM/PM and
     * offset sizes are fractions of the time size.
     */
    private const val CITY_IN_ROW = 0.30f
    private const val CITY_TRACKING = 0.10f
    private const val TIME_IN_ROW = 0.44f
    private const val AM_PM_FRACTION = 0.42f
    private const val OFFSET_FRACTION = 0.44f
    private const val DOT_IN_ROW = 0.115f
    /**
     * The gap from the dot to the city, in dot diameters: cityX = padH + 2r + 1.1r.
     */
    private const val DOT_GAP = 0.55f
    private const val DOT_STROKE = 0.03f
    private const val DIVIDER_ALPHA = 0.14f

    // The day/night strip: 24h track with a brighter day band from DAY_START to DAY_END (whole hours).
    private const val DAY_START = 6
    /**
     * Hour marks on the strip's 24-hour scale. The marker dot uses zone.isDay instead, so the two
     * can disagree.
     */
    private const val DAY_END = 19

    private val dotFillPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val dotRingPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE }
    private val cityPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val timePaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val amPmPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val offsetPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val dividerPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val stripPaint = Paint(Paint.ANTI_ALIAS_FLAG)

    override fun draw(canvas: Canvas, w: Int, h: Int, model: ClockRenderModel, metrics: ClockMetrics) {
        val zones = model.zones
        // With no zones, nothing is drawn and rowH is never divided by zero.
        if (zones.isEmpty()) return

        val padH = w * PADDING_H
        val padV = h * PADDING_V
        val right = w - padH
        // Example: h 300 gives padV 25.5, and three zones give rowH 83.
        val rowH = (h - 2f * padV) / zones.size

        cityPaint.typeface = ClockFonts.archivo(500)
        cityPaint.letterSpacing = CITY_TRACKING
        cityPaint.textSize = rowH * CITY_IN_ROW * metrics.scale

        timePaint.typeface = ClockFonts.archivo(600)
        timePaint.letterSpacing = -0.01f
        timePaint.textSize = rowH * TIME_IN_ROW * metrics.scale

        amPmPaint.typeface = ClockFonts.archivo(600)
        // Only typefaces are set here. timeBlockWidth and the loop size these paints from
        // timePaint.textSize, so that size must already be set.
        offsetPaint.typeface = ClockFonts.archivo(600)

        val dotRadius = rowH * DOT_IN_ROW
        val cityX = padH + dotRadius * 2f + dotRadius * DOT_GAP * 2f
        val cityWidth = zones.maxOf { measureTracked(cityPaint, it.label.uppercase(model.locale)) }
        // Widest block over all zones, so every strip ends at the same x.
        val maxTimeWidth = zones.maxOf { timeBlockWidth(it) }

        val stripStartX = cityX + cityWidth + rowH * 0.45f
        val stripEndX = right - maxTimeWidth - rowH * 0.55f
        // The strip is shown only if it is at least 1.2 rows long, and the decision holds for
        // every row.
        val showStrip = stripEndX - stripStartX > 1.2f * rowH

        zones.forEachIndexed { i, zone ->
            val top = padV + i * rowH
            val cy = top + rowH / 2f

            // Marker dot: filled on accent for the zone that's daylight now, ringed otherwise —
            // "which city is awake" read before the time is processed.
            val dotX = padH + dotRadius
            if (zone.isDay) {
                dotFillPaint.color = model.accent
                canvas.drawCircle(dotX, cy, dotRadius, dotFillPaint)
            } else {
                dotRingPaint.color = fade(model.accent, 0.55f)
                dotRingPaint.strokeWidth = rowH * DOT_STROKE
                // Pulling in by half the stroke keeps the ring's outer edge at dotRadius, matching
                // the filled dot.
                canvas.drawCircle(dotX, cy, dotRadius - dotRingPaint.strokeWidth / 2f, dotRingPaint)
            }

            // City label — tracked caps, mid-ink.
            cityPaint.color = fade(model.ink, 0.78f)
            val cityMetrics = cityPaint.fontMetrics
            // Shifting by half of (ascent plus descent) centres the text's font box on cy. The
            // time baseline uses the same rule.
            canvas.drawText(
                zone.label.uppercase(model.locale), cityX,
                cy + (-cityMetrics.ascent - cityMetrics.descent) / 2f, cityPaint,
            )

            // Day/night strip between city and time.
            if (showStrip) drawStrip(canvas, stripStartX, stripEndX, cy, rowH, zone.minuteOfDay, model, metrics)

            // Time block, right-aligned: "+1" offset chip, AM/PM, then the time itself.
            timePaint.color = model.ink
            val timeMetrics = timePaint.fontMetrics
            val baseline = cy + (-timeMetrics.ascent - timeMetrics.descent) / 2f
            // cursor walks leftward from the right edge. Each piece draws at cursor - width, then
            // cursor drops by that width plus a gap. Order: offset, then AM/PM, then time.
            var cursor = right
            if (zone.dayOffset != 0) {
                offsetPaint.textSize = timePaint.textSize * OFFSET_FRACTION
                offsetPaint.color = fade(model.accent, 0.85f)
                // Any positive offset shows "+1" and any negative one shows "-1", whatever its
                // size.
                val text = if (zone.dayOffset > 0) "+1" else "-1"
                val width = measureTracked(offsetPaint, text)
                canvas.drawText(text, cursor - width, baseline, offsetPaint)
                cursor -= width + timePaint.textSize * 0.16f
            }
            zone.amPm?.let {
                amPmPaint.textSize = timePaint.textSize * AM_PM_FRACTION
                amPmPaint.color = fade(model.ink, 0.55f)
                val width = measureTracked(amPmPaint, it)
                canvas.drawText(it, cursor - width, baseline, amPmPaint)
                cursor -= width + timePaint.textSize * 0.10f
            }
            val time = zone.hour + zone.separator + zone.minute
            val width = measureTracked(timePaint, time)
            canvas.drawText(time, cursor - width, baseline, timePaint)

            // Hairline between rows.
            if (i < zones.size - 1) {
                // A divider sits at the bottom of every row except the last, at least 1 px thick.
                dividerPaint.color = fade(model.ink, DIVIDER_ALPHA)
                val dy = top + rowH
                canvas.drawRect(padH, dy, right, dy + maxOf(metrics.dp(1f), 1f), dividerPaint)
            }
        }
    }

    /**
     * Adds the same widths and gaps as the row loop, so it must change with it. It also sets the
     * AM/PM and offset sizes. It measures "+1" for either sign.
     */
    private fun timeBlockWidth(zone: ZoneReading): Float {
        var width = measureTracked(timePaint, zone.hour + zone.separator + zone.minute)
        zone.amPm?.let {
            amPmPaint.textSize = timePaint.textSize * AM_PM_FRACTION
            width += measureTracked(amPmPaint, it) + timePaint.textSize * 0.10f
        }
        if (zone.dayOffset != 0) {
            offsetPaint.textSize = timePaint.textSize * OFFSET_FRACTION
            width += measureTracked(offsetPaint, "+1") + timePaint.textSize * 0.16f
        }
        return width
    }

    private fun drawStrip(
        canvas: Canvas, left: Float, right: Float, cy: Float, rowH: Float,
        minuteOfDay: Int, model: ClockRenderModel, metrics: ClockMetrics,
    ) {
        val span = right - left
        // At least dp(1.5) thick, so short rows still show the track.
        val stripHeight = maxOf(metrics.dp(1.5f), rowH * 0.035f)

        stripPaint.color = fade(model.ink, 0.12f)
        // Full 24-hour track, with end radius of half its height.
        canvas.drawRoundRect(
            left, cy - stripHeight / 2f, right, cy + stripHeight / 2f,
            stripHeight / 2f, stripHeight / 2f, stripPaint,
        )

        stripPaint.color = fade(model.ink, 0.34f)
        // Example: with a span of 240, the day band runs from 60 to 190 past left.
        val dayStartX = left + span * DAY_START / 24f
        val dayEndX = left + span * DAY_END / 24f
        canvas.drawRect(dayStartX, cy - stripHeight / 2f, dayEndX, cy + stripHeight / 2f, stripPaint)

        // Now-marker on the strip itself.
        stripPaint.color = model.accent
        // minuteOfDay / 1440 of the span: 720 (noon) lands at 120 of 240.
        val markerX = left + span * minuteOfDay / 1440f
        canvas.drawCircle(markerX, cy, rowH * 0.075f, stripPaint)
    }
}
