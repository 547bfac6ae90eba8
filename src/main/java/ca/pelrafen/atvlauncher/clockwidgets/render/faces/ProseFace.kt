package ca.pelrafen.atvlauncher.clockwidgets.render.faces

import android.graphics.Canvas
import android.graphics.Paint
import ca.pelrafen.atvlauncher.clockwidgets.render.ClockFaceRenderer
import ca.pelrafen.atvlauncher.clockwidgets.render.ClockFonts
import ca.pelrafen.atvlauncher.clockwidgets.render.ClockMetrics
import ca.pelrafen.atvlauncher.clockwidgets.render.ClockRenderModel
import ca.pelrafen.atvlauncher.clockwidgets.render.fade
import ca.pelrafen.atvlauncher.clockwidgets.render.measureTracked
import ca.pelrafen.atvlauncher.clockwidgets.render.shrinkToFit

/**
 * Prose — the time in words to the nearest five minutes: the minute phrase ("quarter past") in
 * the accent (minute) colour over the hour word in the ink (hour) colour, then the date. Words
 * need no time format.
 */
object ProseFace : ClockFaceRenderer {

    private const val HOUR_FRACTION = 0.3f
    private const val PHRASE_FRACTION = 0.14f
    private const val DATE_FRACTION = 0.065f
    private const val CONTENT_WIDTH = 0.86f

    private val HOURS = listOf(
        "twelve", "one", "two", "three", "four", "five",
        "six", "seven", "eight", "nine", "ten", "eleven",
    )
    private val PHRASES = listOf(
        "o'clock", "five past", "ten past", "quarter past", "twenty past", "twenty-five past",
        "half past", "twenty-five to", "twenty to", "quarter to", "ten to", "five to",
    )

    private val phrasePaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val hourPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val datePaint = Paint(Paint.ANTI_ALIAS_FLAG)

    /** The two lines for [hour24]:[minute]: the minute phrase and the hour it refers to. */
    internal fun words(hour24: Int, minute: Int): Pair<String, String> {
        // Rounded to the nearest five; 58 rounds up to the next hour's o'clock.
        val step = (minute + 2) / 5
        val hour = (hour24 + if (step > 6) 1 else 0) % 12
        return PHRASES[step % 12] to HOURS[hour]
    }

    override fun draw(canvas: Canvas, w: Int, h: Int, model: ClockRenderModel, metrics: ClockMetrics) {
        val (phrase, hour) = words(model.hour24, model.minuteOfHour)
        val limit = w * CONTENT_WIDTH
        // "o'clock" reads after the hour; every other phrase comes before it.
        val lines = if (phrase == PHRASES[0]) listOf(hour to hourPaint, phrase to phrasePaint)
            else listOf(phrase to phrasePaint, hour to hourPaint)

        phrasePaint.typeface = ClockFonts.fraunces(400, italic = true)
        phrasePaint.textSize = h * PHRASE_FRACTION * metrics.scale
        phrasePaint.color = model.accent
        hourPaint.typeface = ClockFonts.fraunces(600)
        hourPaint.textSize = h * HOUR_FRACTION * metrics.scale
        hourPaint.color = model.ink
        datePaint.typeface = ClockFonts.jost(400)
        datePaint.letterSpacing = 0.25f
        datePaint.textSize = h * DATE_FRACTION * metrics.scale
        datePaint.color = fade(model.ink, 0.7f)

        val date = model.dateText?.uppercase(model.locale)
        val all = lines + listOfNotNull(date?.let { it to datePaint })
        for ((text, paint) in all) {
            shrinkToFit(paint, text, limit)
        }
        val gap = h * 0.03f
        val height = all.sumOf { (_, paint) -> (paint.descent() - paint.ascent()).toDouble() }.toFloat() +
            gap * (all.size - 1)
        var top = (h - height) / 2f
        for ((text, paint) in all) {
            val x = (w - measureTracked(paint, text)) / 2f
            canvas.drawText(text, x, top - paint.ascent(), paint)
            top += paint.descent() - paint.ascent() + gap
        }
    }
}
