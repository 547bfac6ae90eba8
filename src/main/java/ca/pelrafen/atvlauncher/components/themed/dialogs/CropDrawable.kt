/*
 * Draws a wrapped drawable scaled to cover its own bounds and centered, clipping whatever spills
 * over. Each draw first resizes the source to match the current bounds, then draws it. Alpha and
 * colour filter are passed straight to the source.
 */
package ca.pelrafen.atvlauncher.components.themed.dialogs

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable

/**
 * A drawable wrapper that scales the source drawable so it fully covers the bounds
 * (cover behavior, like `ImageView.ScaleType.CENTER_CROP`) and centers it,
 * cropping overflow.
 */
internal class CropDrawable(private val source: Drawable) : Drawable() {

    override fun draw(canvas: Canvas) {
        val b = bounds
        if (b.isEmpty) return
        // If the source has no intrinsic size (zero or negative), the bounds size is used instead,
        // so the scale on that axis is 1.
        val srcW = source.intrinsicWidth.takeIf { it > 0 } ?: b.width()
        val srcH = source.intrinsicHeight.takeIf { it > 0 } ?: b.height()
        // For example, with bounds of 200x100 and a 100x100 source, the two ratios are 2 and 1.
        // The larger one, 2, gives a 200x200 image with top at -50.
        val scale = maxOf(b.width().toFloat() / srcW, b.height().toFloat() / srcH)
        val w = (srcW * scale).toInt()
        val h = (srcH * scale).toInt()
        val left = b.left + (b.width() - w) / 2
        val top = b.top + (b.height() - h) / 2
        source.setBounds(left, top, left + w, top + h)
        canvas.save()
        // The scaled source can extend past the bounds, so the clip keeps the overflow from being
        // drawn.
        canvas.clipRect(b)
        source.draw(canvas)
        canvas.restore()
    }

    override fun setAlpha(alpha: Int) { source.alpha = alpha }
    override fun setColorFilter(colorFilter: ColorFilter?) { source.colorFilter = colorFilter }
    @Suppress("DEPRECATION")
    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT
}
