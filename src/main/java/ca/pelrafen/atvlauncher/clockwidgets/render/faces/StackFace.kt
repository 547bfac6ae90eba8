/*
 * Draws the time as two right-aligned rows, hour over minute, with an optional date column to
 * their right behind a thin vertical rule. The digit size is solved first. The widths of both
 * columns then decide whether the date fits. If it does not, only the AM/PM marker is drawn beside
 * the hour. The object's paints are reused and reconfigured on every draw call.
 */
package ca.pelrafen.atvlauncher.clockwidgets.render.faces

import android.graphics.Canvas
import android.graphics.Paint
import ca.pelrafen.atvlauncher.clockwidgets.render.ClockFaceRenderer
import ca.pelrafen.atvlauncher.clockwidgets.render.ClockFonts
import ca.pelrafen.atvlauncher.clockwidgets.render.ClockMetrics
import ca.pelrafen.atvlauncher.clockwidgets.render.ClockRenderModel
import ca.pelrafen.atvlauncher.clockwidgets.render.fade
import ca.pelrafen.atvlauncher.clockwidgets.render.glyphTop
import ca.pelrafen.atvlauncher.clockwidgets.render.measureTracked
import kotlin.math.max

/** The STACK face: oversized two-line time plus an optional date block. */
internal object StackFace : ClockFaceRenderer {
    private val digitPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val labelPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val dayPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val rulePaint = Paint(Paint.ANTI_ALIAS_FLAG)

    override fun draw(
        canvas: Canvas,
        w: Int,
        h: Int,
        model: ClockRenderModel,
        metrics: ClockMetrics
    ) {
        digitPaint.typeface = ClockFonts.bigShoulders(800)
        digitPaint.letterSpacing = 0.01f
        // Setting the size to h gives a reference measurement. The next assignment rescales the
        // paint so that the glyph top, if it grows in proportion to size, becomes h ×
        // DIGIT_FRACTION × scale. Example: h = 200, scale 1 and a glyph top of 144 at size 200
        // give 200·200·0.39/144 ≈ 108.
        digitPaint.textSize = h.toFloat()
        digitPaint.textSize =
            h * h * DIGIT_FRACTION * metrics.scale / glyphTop(digitPaint)
        val digitTop = glyphTop(digitPaint)
        val hourWidth = measureTracked(digitPaint, model.hour2)
        val minuteWidth = measureTracked(digitPaint, model.minute)
        // Both rows share the width of the wider one, so they right-align on a common edge.
        val numberWidth = max(hourWidth, minuteWidth)
        val lineGap = h * LINE_GAP

        labelPaint.typeface = ClockFonts.archivo(700)
        labelPaint.letterSpacing = 0.22f
        labelPaint.textSize = h * LABEL_FRACTION * metrics.scale
        dayPaint.typeface = ClockFonts.bigShoulders(300)
        dayPaint.letterSpacing = 0f
        dayPaint.textSize = h * DAY_FRACTION * metrics.scale
        val dow = model.weekdayShort.uppercase(model.locale).replace(".", "")
        val mon = model.monthShort.uppercase(model.locale).replace(".", "")
        // The AM/PM marker, when present, rides on the month line and is therefore counted in the
        // date width.
        val monthLine = mon + if (model.amPm != null) " · ${model.amPm}" else ""
        val dateWidth = max(
            measureTracked(labelPaint, dow),
            max(measureTracked(labelPaint, monthLine), measureTracked(dayPaint, model.dayOfMonth))
        )

        val gutter = h * COLUMN_GAP
        // The date column is kept only if digits, date and a gutter on each side of the rule fit
        // in 90% of the width. For example, w = 400 and h = 200 give a gutter of 18, so 150 + 100
        // + 36 = 286 ≤ 360 keeps it.
        val withDate = model.config.showDate && numberWidth + dateWidth + gutter * 2f <= w * 0.9f
        val groupWidth = numberWidth +
            (if (withDate) dateWidth + gutter * 2f else 0f)
        val left = (w - groupWidth) / 2f
        // y1 is the top of the vertically centred two-row block, and y2 is its bottom, which also
        // serves as the minute baseline.
        val y1 = (h - (digitTop * 2f + lineGap)) / 2f
        val y2 = y1 + digitTop * 2f + lineGap

        digitPaint.color = model.ink
        canvas.drawText(model.hour2, left + numberWidth - hourWidth, y1 + digitTop, digitPaint)
        digitPaint.color = model.accent
        canvas.drawText(model.minute, left + numberWidth - minuteWidth, y2, digitPaint)

        // Without the date column, the AM/PM marker sits just right of the hour, with its cap top
        // aligned to the hour's top.
        if (!withDate) {
            model.amPm?.let {
                labelPaint.color = fade(model.ink, 0.55f)
                canvas.drawText(
                    it, left + numberWidth + h * 0.03f,
                    y1 + glyphTop(labelPaint, "A"), labelPaint
                )
            }
            return
        }

        val dx = left + numberWidth + gutter
        rulePaint.color = fade(model.ink, 0.16f)
        canvas.drawRect(
            dx,
            y1,
            dx + max(metrics.dp(1f), 1f),
            y2,
            rulePaint
        )
        labelPaint.color = model.accent
        val weekdayBaseline = y1 + glyphTop(labelPaint, "A")
        canvas.drawText(dow, dx + gutter, weekdayBaseline, labelPaint)
        dayPaint.color = model.ink
        canvas.drawText(
            model.dayOfMonth, dx + gutter - h * 0.01f,
            weekdayBaseline + h * 0.07f + glyphTop(dayPaint), dayPaint
        )
        labelPaint.color = fade(model.ink, 0.55f)
        canvas.drawText(monthLine, dx + gutter, y2, labelPaint)
    }

    private const val LINE_GAP = 0.06f
    private const val LABEL_FRACTION = 0.058f
    private const val DAY_FRACTION = 0.30f
    private const val DIGIT_FRACTION = 0.39f
    private const val COLUMN_GAP = 0.09f
}
