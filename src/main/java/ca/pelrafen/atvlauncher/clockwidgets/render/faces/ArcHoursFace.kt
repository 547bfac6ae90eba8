package ca.pelrafen.atvlauncher.clockwidgets.render.faces

import android.graphics.Canvas
import ca.pelrafen.atvlauncher.clockwidgets.render.ClockFaceRenderer
import ca.pelrafen.atvlauncher.clockwidgets.render.ClockMetrics
import ca.pelrafen.atvlauncher.clockwidgets.render.ClockRenderModel

/** Arc hours — [ArcFace]'s ring, lit through the twelve hours (with a mark per hour) instead of the minutes. */
object ArcHoursFace : ClockFaceRenderer {
    override fun draw(canvas: Canvas, w: Int, h: Int, model: ClockRenderModel, metrics: ClockMetrics) {
        val hours = model.hour24 % 12 + model.minuteOfHour / 60f
        ArcFace.drawRing(canvas, w, h, model, metrics, hours / 12f, ticks = 12)
    }
}
