package ca.pelrafen.atvlauncher.clockwidgets.render

import android.graphics.Bitmap
import android.graphics.Color

/** Per-widget ping-pong bitmaps, alternating between two buffers on each frame. */
object ClockBitmaps {
    private class Buffers {
        var a: Bitmap? = null
        var b: Bitmap? = null
        var useA = false
    }

    private val buffers = HashMap<String, Buffers>()

    /** Next buffer to draw into; never the one returned last time. */
    @Synchronized
    fun next(widgetId: String, w: Int, h: Int): Bitmap {
        val s = buffers.getOrPut(widgetId) { Buffers() }
        // Flip before choosing, so two calls in a row never hand back the same buffer.
        s.useA = !s.useA
        val current = if (s.useA) s.a else s.b
        if (current == null || current.isRecycled || current.width != w || current.height != h) {
            // Zero or negative sizes become 1 px, because a bitmap needs a positive size. Such a
            // buffer never matches a 0 request, so it is rebuilt on every call.
            val b = Bitmap.createBitmap(w.coerceAtLeast(1), h.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
            if (s.useA) s.a = b else s.b = b
            return b
        }
        current.eraseColor(Color.TRANSPARENT)
        return current
    }

    @Synchronized
    fun release(widgetId: String) {
        // Drops the buffers without recycling them.
        buffers.remove(widgetId)
    }
}
