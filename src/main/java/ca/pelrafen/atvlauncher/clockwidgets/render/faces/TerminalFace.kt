/*
 * Draws a shell-style clock with three lines: a prompt with a date command, the time in a large
 * monospace font followed by a solid block cursor, and an optional lowercase date line. The
 * heights of the lines are summed first so the block can be centred vertically. Each line is then
 * drawn from that shared top.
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
import ca.pelrafen.atvlauncher.clockwidgets.render.shrinkToFit

/** The TERMINAL face: monospace shell prompt followed by the time and an optional date line. */
internal object TerminalFace : ClockFaceRenderer {
    private val linePaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val timePaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val cursorPaint = Paint(Paint.ANTI_ALIAS_FLAG)

    override fun draw(
        canvas: Canvas,
        w: Int,
        h: Int,
        model: ClockRenderModel,
        metrics: ClockMetrics
    ) {
        val padding = h * PADDING
        val time = "${model.hour2}:${model.minute}"
        val lineGap = h * LINE_GAP

        linePaint.typeface = ClockFonts.jetbrainsMono(400)
        linePaint.letterSpacing = 0f
        linePaint.textSize = h * LINE_FRACTION * metrics.scale
        val lineTop = glyphTop(linePaint, "d")

        timePaint.typeface = ClockFonts.jetbrainsMono(500)
        timePaint.letterSpacing = -0.03f
        timePaint.textSize = h * TIME_FRACTION * metrics.scale
        val bodyLimit = w - padding * 2f
        // The measured text includes a trailing underscore, so the width reserved by shrinkToFit
        // also covers the cursor drawn after the time.
        shrinkToFit(timePaint, "${time}_", bodyLimit)
        val timeTop = glyphTop(timePaint)

        val showDate = model.config.showDate
        val dateText = if (showDate) {
            val line = "${model.weekdayShort} ${model.dayOfMonth} ${model.monthShort}"
                .lowercase(model.locale).replace(".", "")
            line + (model.amPm?.let { " · ${it.lowercase(model.locale)}" } ?: "")
        } else {
            null
        }
        // The date line adds DATE_GAP plus its own glyph height only when it is present, matching
        // where it is drawn below. With no date, the block is just prompt, gap and time.
        val dateTop = if (dateText == null) 0f else lineTop + h * DATE_GAP
        val contentHeight = lineTop + lineGap + timeTop + dateTop
        val y = (h - contentHeight) / 2f

        linePaint.color = model.accent
        canvas.drawText("~ $ ", padding, y + lineTop, linePaint)
        linePaint.color = fade(model.ink, 0.6f)
        // The command follows the clock mode: %R is the 24-hour HH:MM format, and %I:%M is the
        // 12-hour one.
        val command = if (model.amPm == null) "date +%R" else "date +%I:%M"
        canvas.drawText(
            command,
            padding + linePaint.measureText("~ $ "), y + lineTop, linePaint
        )

        val timeY = y + lineTop + lineGap + timeTop
        timePaint.color = model.ink
        canvas.drawText(time, padding, timeY, timePaint)
        // The cursor starts 8% of the text size past the time and is 46% of it wide. It spans from
        // the baseline up to the digit top.
        val cursorLeft = padding + measureTracked(timePaint, time) + timePaint.textSize * 0.08f
        cursorPaint.color = model.accent
        canvas.drawRect(
            cursorLeft,
            timeY - timeTop,
            cursorLeft + timePaint.textSize * 0.46f,
            timeY,
            cursorPaint
        )

        // The baseline is DATE_GAP below the time baseline plus the line glyph height, the same
        // amount reserved in dateTop.
        dateText?.let {
            linePaint.color = fade(model.ink, 0.5f)
            canvas.drawText(
                it, padding, timeY + h * DATE_GAP + glyphTop(linePaint, "d"), linePaint
            )
        }
    }

    private const val PADDING = 0.13f
    private const val LINE_FRACTION = 0.062f
    private const val LINE_GAP = 0.07f
    private const val TIME_FRACTION = 0.36f
    private const val DATE_GAP = 0.08f
}
