/*
 * Paints an optional translucent plate over the whole widget before its face is drawn. All
 * constants share one Paint, so each branch sets its own colour and FROST clears its shader before
 * it returns.
 */
package ca.pelrafen.atvlauncher.clockwidgets.render

import android.graphics.Canvas
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Shader

/** Optional plate drawn behind a clock face. */
enum class Backdrop {
    OFF,
    SMOKE,
    FROST,
    TINT;

    fun draw(canvas: Canvas, w: Int, h: Int, accent: Int, metrics: ClockMetrics) {
        val wf = w.toFloat()
        val hf = h.toFloat()
        when (this) {
            OFF -> Unit

            SMOKE -> {
                // darken the wallpaper: translucent near-black over the whole plate
                paint.color = 0x6B08080C
                canvas.drawRect(0f, 0f, wf, hf, paint)
            }

            FROST -> {
                paint.color = 0x17FFFFFF
                canvas.drawRect(0f, 0f, wf, hf, paint)
                paint.shader = LinearGradient(
                    0f, 0f, 0f, hf,
                    0x14FFFFFF, 0x00FFFFFF,
                    Shader.TileMode.CLAMP
                )
                canvas.drawRect(0f, 0f, wf, hf, paint)
                // Required because the paint is shared: a leftover shader would override the
                // colour of every later fill.
                paint.shader = null
                paint.color = 0x38FFFFFF
                // A one-unit line along the top edge, never thinner than 1 px even when dp(1f) is
                // smaller.
                canvas.drawRect(0f, 0f, wf, maxOf(metrics.dp(1f), 1f), paint)
            }

            TINT -> {
                paint.color = 0x5708080C
                canvas.drawRect(0f, 0f, wf, hf, paint)
                // The accent is forced opaque, then fade scales its alpha to 255 × 0.20 = 51, so
                // the accent's own alpha never matters.
                paint.color = fade(0xFF shl 24 or (accent and 0x00FFFFFF), 0.20f)
                canvas.drawRect(0f, 0f, wf, hf, paint)
            }
        }
    }

    private companion object {
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    }
}
