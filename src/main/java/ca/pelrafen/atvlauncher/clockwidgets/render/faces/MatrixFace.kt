package ca.pelrafen.atvlauncher.clockwidgets.render.faces

import android.graphics.Canvas
import android.graphics.Paint
import ca.pelrafen.atvlauncher.clockwidgets.render.ClockFaceRenderer
import ca.pelrafen.atvlauncher.clockwidgets.render.ClockFonts
import ca.pelrafen.atvlauncher.clockwidgets.render.ClockMetrics
import ca.pelrafen.atvlauncher.clockwidgets.render.ClockRenderModel
import ca.pelrafen.atvlauncher.clockwidgets.render.fade
import ca.pelrafen.atvlauncher.clockwidgets.render.measureTracked
import java.text.Normalizer

/**
 * Matrix — dot-matrix (LED-board) clock in faded accent dots, with an optional faint inactive
 * ghost matrix behind them (opacity 0–40). Supports a day-of-week + date line and an AM/PM line.
 */
object MatrixFace : ClockFaceRenderer {

    // Geometry (cell = dot pitch).
    private const val DOT = 0.4f
    private const val GAP = 2.4f
    private const val SMALL = 0.3f

    private const val CONTENT_WIDTH = 0.84f
    private const val CONTENT_HEIGHT = 0.78f

    private val dotPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val fallbackPaint = Paint(Paint.ANTI_ALIAS_FLAG)

    override fun draw(canvas: Canvas, w: Int, h: Int, model: ClockRenderModel, metrics: ClockMetrics) {
        val time = model.hour2 + ":" + model.minute
        val dateLine = if (model.config.showDate) {
            fold(model.weekdayShort + ", " + model.dayOfMonth + " " + model.monthShort, model)
        } else {
            null
        }
        // The `== true` turns a missing date into false, so the later `!!` only ever runs on a
        // non-null line.
        val canRenderDateDots = dateLine?.let { DotFont.canDraw(it) } == true

        // Row count: the 7-row time, plus a 4.5-cell band above it when the date or AM/PM is shown.
        val slots = 7f

        val timeCols = DotFont.columns(time)
        val dateCols = if (canRenderDateDots) DotFont.columns(dateLine!!) else 0f
        // The 4.5-cell band is reserved whenever the date is on, including when it falls back to
        // plain text, and for the AM/PM line alone.
        val dateRow = if (dateLine != null || model.amPm != null) 4.5f else 0f
        // Date columns are drawn at SMALL cells, so convert them to time cells: 20 date columns
        // count as 6.
        val maxCols = maxOf(timeCols, dateCols * SMALL)
        val rows = dateRow + slots

        val cellW = CONTENT_WIDTH * w / maxCols
        val cellH = CONTENT_HEIGHT * h / rows
        // Take the tighter of the width and height fits. Scale is applied after the fit.
        val cell = minOf(cellW, cellH) * metrics.scale

        val timeW = timeCols * cell
        val marginX = (w - timeW) / 2f
        val top = (h - rows * cell) / 2f

        val dateCell = SMALL * cell
        // Clamp ghost opacity to 0–40. Zero becomes null, so no ghost colour is passed.
        val ghostAlpha = model.config.ghost.coerceIn(0, 40).takeIf { it > 0 }
        val ghostColor = ghostAlpha?.let { fade(model.accent, it / 100f) }
        val dotColor = fade(model.accent, 0.92f)
        val dateColor = fade(model.accent, 0.62f)

        // Date line (above the time, right-aligned to it).
        if (dateLine != null) {
            if (canRenderDateDots) {
                val dateX = marginX + timeW - dateCols * dateCell
                DotFont.draw(canvas, dotPaint, dateLine, dateX, top, dateCell, dateColor, ghostColor, DOT)
            } else {
                fallbackPaint.typeface = ClockFonts.jetbrainsMono(500)
                fallbackPaint.letterSpacing = 0.12f
                fallbackPaint.textSize = dateCell * slots * 1.2f
                fallbackPaint.color = dateColor
                val dateX = marginX + timeW - measureTracked(fallbackPaint, dateLine)
                canvas.drawText(dateLine, dateX, top + dateCell * slots, fallbackPaint)
            }
        }

        // AM/PM line, left-aligned: shares the date row when the date is on, otherwise sits above the time.
        model.amPm?.let { raw ->
            val ap = fold(raw, model)
            // AM/PM text the dot font cannot draw is skipped; unlike the date, it has no text
            // fallback.
            if (DotFont.canDraw(ap)) {
                // With no date, the AM/PM line sits 9 small cells (7 rows plus 2) above the time,
                // inside the band reserved for it.
                val apY = if (dateLine != null) top else top + dateRow * cell - dateCell * (slots + 2f)
                DotFont.draw(canvas, dotPaint, ap, marginX, apY, dateCell, dateColor, ghostColor, DOT)
            }
        }

        // Time row.
        DotFont.draw(
            canvas, dotPaint, time, marginX,
            top + dateRow * cell, cell, dotColor, ghostColor, DOT,
        )
    }

    /** Uppercases text and strips combining marks and dots for the dot-matrix font. */
    private fun fold(text: String, model: ClockRenderModel): String =
        Normalizer.normalize(text.uppercase(model.locale), Normalizer.Form.NFD)
            .replace(Regex("\\p{M}"), "")
            .replace(".", "")
}
