/*
 * Draws a blurred, rounded rectangle as a drop shadow, inset from its bounds by marginPx and
 * shifted by dxPx and dyPx. Callers set the plain fields and then call invalidateSelf. Nothing is
 * drawn while blurPx is zero or less, and the blur mask filter is rebuilt only when blurPx
 * changes.
 */
package ca.pelrafen.atvlauncher.components.themed.dialogs

import android.graphics.BlurMaskFilter
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.RectF
import android.graphics.drawable.Drawable

internal class MenuDialogShadowDrawable : Drawable() {

    var shadowColor: Int = 0
    var blurPx: Float = 0f
    var dxPx: Float = 0f
    var dyPx: Float = 0f
    var marginPx: Int = 0
    var cornerRadius: Float = 0f

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL
    }
    private val rect = RectF()
    /**
     * The -1 sentinel makes the first draw with a positive blur create the filter.
     */
    private var cachedBlur = -1f

    override fun draw(canvas: Canvas) {
        if (blurPx <= 0f) return
        if (cachedBlur != blurPx) {
            paint.maskFilter = BlurMaskFilter(blurPx, BlurMaskFilter.Blur.NORMAL)
            cachedBlur = blurPx
        }
        paint.color = shadowColor
        rect.set(
            bounds.left + marginPx.toFloat(),
            bounds.top + marginPx.toFloat(),
            bounds.right - marginPx.toFloat(),
            bounds.bottom - marginPx.toFloat(),
        )
        // A margin of at least half the width or height leaves an empty rectangle, so nothing is
        // drawn.
        if (rect.isEmpty) return
        canvas.save()
        // The offset is applied through translate, and save and restore leave the caller's canvas
        // unchanged.
        canvas.translate(dxPx, dyPx)
        canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint)
        canvas.restore()
    }

    override fun setAlpha(alpha: Int) {
        paint.alpha = alpha
        invalidateSelf()
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        paint.colorFilter = colorFilter
        invalidateSelf()
    }

    /**
     * Always reported as translucent, whatever alpha or color is set.
     */
    @Suppress("OVERRIDE_DEPRECATION")
    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT
}
