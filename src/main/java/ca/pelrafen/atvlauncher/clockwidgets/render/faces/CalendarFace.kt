/*
 * Renders the calendar clock face, choosing one of three layouts from the widget's width-to-height
 * ratio and whether the date is enabled. draw sizes the time text to a target glyph height,
 * squeezes it horizontally if it is too wide for its column, then vertically centres the time
 * lines together with an optional date or AM/PM line. In the wide layout it hands the right-hand
 * rectangle to drawMonth, which lays out a title, a weekday header row and the day cells. All
 * Paint objects are shared fields that are reconfigured on every call rather than allocated per
 * frame.
 */
package ca.pelrafen.atvlauncher.clockwidgets.render.faces

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint

import ca.pelrafen.atvlauncher.clockwidgets.render.ClockFaceRenderer
import ca.pelrafen.atvlauncher.clockwidgets.render.ClockFonts
import ca.pelrafen.atvlauncher.clockwidgets.render.ClockMetrics
import ca.pelrafen.atvlauncher.clockwidgets.render.ClockRenderModel
import ca.pelrafen.atvlauncher.clockwidgets.render.MonthGrid
import ca.pelrafen.atvlauncher.clockwidgets.render.fade
import ca.pelrafen.atvlauncher.clockwidgets.render.glyphTop
import ca.pelrafen.atvlauncher.clockwidgets.render.luminance
import ca.pelrafen.atvlauncher.clockwidgets.render.measureTracked

/**
 * Calendar face: a large time, with a month grid beside it on wide widgets.
 *
 * Below [STACK_ASPECT]: hours stacked over minutes, no date line.
 * From [GRID_ASPECT] with the date shown: time (and AM/PM) on the left, month grid on the right.
 * Otherwise: one time line with the date line below it.
 */
object CalendarFace : ClockFaceRenderer {

    /**
     * PADDING is a fraction of the height; GRID_ASPECT and STACK_ASPECT are width/height
     * thresholds, and since 1.9 > 1.2 the wide and stacked layouts can never both apply.
     */
    private const val PADDING = 0.1f
    private const val GRID_ASPECT = 1.9f
    private const val STACK_ASPECT = 1.2f

    private val timePaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val datePaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val titlePaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val headPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val dayPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val todayPaint = Paint(Paint.ANTI_ALIAS_FLAG)

    override fun draw(canvas: Canvas, w: Int, h: Int, model: ClockRenderModel, metrics: ClockMetrics) {
        val wf = w.toFloat()
        val hf = h.toFloat()
        // For example, 400x200 gives 2.0, which is wide when the date is shown, and 200x200 gives
        // 1.0, which is stacked.
        val aspect = wf / hf
        val wide = model.config.showDate && aspect >= GRID_ASPECT
        val stacked = aspect < STACK_ASPECT
        val pad = hf * PADDING

        val lines = if (stacked) listOf(model.hour2, model.minute) else listOf("${model.hour2} ${model.minute}")
        // The date line appears only in the middle layout; the wide layout shows the date as the
        // grid instead.
        val dateLine = model.config.showDate && !wide && !stacked
        // In the wide layout AM/PM gets its own line; in the date-line layout it is appended to
        // the date.
        val amPmLine = wide && model.amPm != null

        val timeSize = hf * metrics.scale * when {
            stacked -> 0.40f
            wide -> 0.62f
            dateLine -> 0.54f
            else -> 0.64f
        }
        timePaint.typeface = ClockFonts.bigShoulders(300)
        timePaint.letterSpacing = 0f
        timePaint.textScaleX = 1f
        timePaint.textSize = 100f
        // Measuring at a reference size of 100 and scaling proportionally makes glyphTop come out
        // at timeSize, as long as it grows linearly with text size; e.g. a 72 top at 100 with
        // timeSize 120 gives about 166.7.
        timePaint.textSize = timeSize * 100f / glyphTop(timePaint)
        timePaint.color = model.ink
        val lineH = glyphTop(timePaint)

        // The time column ends where the month grid begins.
        val columnMax = minOf(wf * 0.48f - pad, (hf - pad * 2) * 1.7f)
        val columnWidth = if (wide) wf - pad - columnMax else wf
        val widest = lines.maxOf { timePaint.measureText(it) }
        // This only ever shrinks the text; e.g. widest 300 in a 208 column with pad 20 gives fit =
        // 168 / 300 = 0.56.
        val fit = minOf(1f, (columnWidth - pad * 2) / widest)

        datePaint.typeface = ClockFonts.archivo(500)
        datePaint.letterSpacing = 0.14f
        datePaint.textSize = hf * 0.062f * metrics.scale
        datePaint.color = fade(model.ink, 0.62f)
        val dateText = when {
            dateLine -> buildString {
                append("${model.weekdayLong}, ${model.monthShort} ${model.dayOfMonth}".uppercase(model.locale))
                model.amPm?.let { append("  ·  $it") }
            }
            amPmLine -> model.amPm
            else -> null
        }
        val dateTopGlyph = dateText?.let { glyphTop(datePaint, "A") } ?: 0f
        // The reserved date height is the 8% gap plus the cap height; the baseline below uses the
        // same sum.
        val dateBlock = if (dateText != null) hf * 0.08f + dateTopGlyph else 0f

        val gap = hf * 0.05f
        val timeBlock = lineH * lines.size + gap * (lines.size - 1)
        val startY = (hf - (timeBlock + dateBlock)) / 2f
        // In the wide layout the time is centred in its own column and nudged right by 0.3 pad.
        val centerX = if (wide) columnWidth / 2f + pad * 0.3f else wf / 2f

        // The squeeze applies only while drawing, and is reset afterwards so the paint is left
        // unscaled.
        timePaint.textScaleX = fit
        lines.forEachIndexed { i, line ->
            canvas.drawText(line, centerX - timePaint.measureText(line) / 2f, startY + lineH * (i + 1) + gap * i, timePaint)
        }
        timePaint.textScaleX = 1f

        if (dateText != null) {
            canvas.drawText(dateText, centerX - measureTracked(datePaint, dateText) / 2f,
                startY + timeBlock + hf * 0.08f + dateTopGlyph, datePaint)
        }

        // The grid fills the padded area to the right of the time column.
        if (wide) drawMonth(canvas, columnWidth, pad, wf - pad, hf - pad, h, model, metrics)
    }

    /**
     * Lays out the month inside the given rectangle: the title at the top, then rows + 1 equal
     * rows, with row 0 holding weekday initials and each later row holding one week.
     */
    private fun drawMonth(
        canvas: Canvas, left: Float, top: Float, right: Float, bottom: Float,
        h: Int, model: ClockRenderModel, m: ClockMetrics,
    ) {
        val month: MonthGrid = model.month
        val colW = (right - left) / 7f

        titlePaint.typeface = ClockFonts.archivo(700)
        titlePaint.letterSpacing = 0.22f
        titlePaint.textSize = h * 0.062f * m.scale
        titlePaint.color = model.accent
        val title = model.monthLong.uppercase(model.locale)
        val titleTop = glyphTop(titlePaint, "A")
        canvas.drawText(title, left + ((right - left) - measureTracked(titlePaint, title)) / 2f, top + titleTop, titlePaint)

        val gridTop = top + titleTop + h * 0.05f
        // For example, 120 px below gridTop with 5 week rows gives a rowH of 20.
        val rowH = (bottom - gridTop) / (month.rows + 1)
        // Circle and font sizes follow the smaller of row height and column width, so cells stay
        // inside both.
        val cell = minOf(rowH, colW)

        headPaint.typeface = ClockFonts.archivo(600)
        headPaint.letterSpacing = 0f
        headPaint.textSize = cell * 0.42f
        headPaint.color = fade(model.ink, 0.42f)
        val headTop = glyphTop(headPaint, "A")
        month.weekdayInitials.forEachIndexed { i, initial ->
            canvas.drawText(initial, left + colW * (i + 0.5f) - headPaint.measureText(initial) / 2f,
                gridTop + rowH / 2f + headTop / 2f, headPaint)
        }

        dayPaint.letterSpacing = 0f
        dayPaint.textSize = cell * 0.46f
        for (day in 1..month.daysInMonth) {
            // Day 1 starts at firstColumn; with firstColumn 3, day 5 gives idx 7, so col 0 and row
            // 2, because row 0 is the header.
            val idx = month.firstColumn + day - 1
            val col = idx % 7
            val row = idx / 7 + 1
            val cx = left + colW * (col + 0.5f)
            val cy = gridTop + rowH * (row + 0.5f)
            val isToday = day == month.today
            dayPaint.typeface = ClockFonts.archivo(if (isToday) 700 else 500)
            if (isToday) {
                todayPaint.color = model.accent
                canvas.drawCircle(cx, cy, cell * 0.47f, todayPaint)
                // On a light accent the number is drawn dark, otherwise white, so it stays
                // readable on the filled circle.
                dayPaint.color = if (luminance(model.accent) > 0.4f) 0xFF141418.toInt() else Color.WHITE
            } else {
                // Weekend columns are dimmer, and month.weekend is looked up by column, not by
                // date.
                dayPaint.color = fade(model.ink, if (month.weekend[col]) 0.45f else 0.82f)
            }
            canvas.drawText(day.toString(), cx - dayPaint.measureText(day.toString()) / 2f,
                cy + glyphTop(dayPaint) / 2f, dayPaint)
        }
    }
}
