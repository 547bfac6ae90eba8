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
import kotlin.math.cos
import kotlin.math.min
import kotlin.math.sin

/**
 * Orbit — a dial with no digits: twelve marks in the ink (dial) colour, the current hour's mark
 * enlarged, and one minute hand in the accent colour. The date, when shown, sits under the dial.
 * It has no time format: a dial reads the same in 12 and 24 hours.
 */
object OrbitFace : ClockFaceRenderer {

    private const val DIAL_FRACTION = 0.44f
    private const val DATE_FRACTION = 0.07f

    private val dialPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE }
    private val markPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val handPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { strokeCap = Paint.Cap.ROUND }
    private val datePaint = Paint(Paint.ANTI_ALIAS_FLAG)

    override fun draw(canvas: Canvas, w: Int, h: Int, model: ClockRenderModel, metrics: ClockMetrics) {
        val date = model.dateText?.uppercase(model.locale)
        datePaint.typeface = ClockFonts.jost(400)
        datePaint.letterSpacing = 0.3f
        datePaint.textSize = h * DATE_FRACTION * metrics.scale
        val dateBand = if (date != null) datePaint.textSize * 2f else 0f

        val cx = w / 2f
        val cy = (h - dateBand) / 2f
        val radius = min(w.toFloat(), h - dateBand) * DIAL_FRACTION * metrics.scale.coerceAtMost(1.1f)

        dialPaint.color = fade(model.ink, 0.25f)
        dialPaint.strokeWidth = radius * 0.02f
        canvas.drawCircle(cx, cy, radius, dialPaint)

        val hour = model.hour24 % 12
        for (i in 0 until 12) {
            val angle = Math.toRadians(i * 30.0 - 90.0)
            val r = radius * 0.86f
            markPaint.color = if (i == hour) model.ink else fade(model.ink, 0.55f)
            val size = radius * if (i == hour) 0.07f else 0.028f
            canvas.drawCircle(cx + r * cos(angle).toFloat(), cy + r * sin(angle).toFloat(), size, markPaint)
        }

        // The hand moves once a minute: 6 degrees each, from twelve o'clock.
        val angle = Math.toRadians(model.minuteOfHour * 6.0 - 90.0)
        val length = radius * 0.74f
        handPaint.color = model.accent
        handPaint.strokeWidth = radius * 0.045f
        canvas.drawLine(cx, cy, cx + length * cos(angle).toFloat(), cy + length * sin(angle).toFloat(), handPaint)
        canvas.drawCircle(cx, cy, radius * 0.06f, handPaint)

        if (date != null) {
            datePaint.color = fade(model.ink, 0.8f)
            shrinkToFit(datePaint, date, w * 0.9f)
            canvas.drawText(date, cx - measureTracked(datePaint, date) / 2f, cy + radius + dateBand * 0.8f, datePaint)
        }
    }
}
