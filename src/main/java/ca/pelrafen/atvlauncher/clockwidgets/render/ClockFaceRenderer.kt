package ca.pelrafen.atvlauncher.clockwidgets.render

import android.graphics.Canvas

/** Draws one face into a [w] by [h] pixel bitmap. */
fun interface ClockFaceRenderer {
    /**
     * Called by ClockFace.draw after the backdrop is painted, so anything drawn here lands over
     * it.
     */
    fun draw(canvas: Canvas, w: Int, h: Int, model: ClockRenderModel, metrics: ClockMetrics)
}
