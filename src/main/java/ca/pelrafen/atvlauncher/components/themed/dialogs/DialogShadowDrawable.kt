package ca.pelrafen.atvlauncher.components.themed.dialogs

import android.graphics.BlurMaskFilter
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.RectF
import android.graphics.drawable.Drawable

/**
 * Soft-shadow drawable.
 *
 * Paints a rounded rectangle blurred with a [BlurMaskFilter] inside its bounds,
 * inset by [marginPx] and offset by [dxPx]/[dyPx]. Nothing is drawn while
 * [blurPx] is not positive.
 */
internal class DialogShadowDrawable : Drawable() {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL
    }
    /**
     * A value of -1 never equals a positive blurPx, so the first draw with blur always creates the
     * filter.
     */
    private var cachedBlur = -1f
    private val rect = RectF()
    /** Alpha set on the drawable; it scales the shadow colour's own alpha at each draw. */
    private var drawAlpha = 255

    var cornerRadius: Float = 0f
    var shadowColor: Int = 0
    var blurPx: Float = 0f
    var dxPx: Float = 0f
    var dyPx: Float = 0f
    var marginPx: Int = 0

    override fun draw(canvas: Canvas) {
        // A non-positive blur draws nothing and leaves the cached filter untouched.
        if (blurPx <= 0f) return
        // Only recreate the mask filter when the blur radius changes.
        if (cachedBlur != blurPx) {
            paint.maskFilter = BlurMaskFilter(blurPx, BlurMaskFilter.Blur.NORMAL)
            cachedBlur = blurPx
        }
        paint.color = shadowColor
        paint.alpha = Color.alpha(shadowColor) * drawAlpha / 255
        val m = marginPx.toFloat()
        // The margin insets every edge. Example: a 100px-wide bounds with margin 10 gives an
        // 80px-wide rect.
        rect.set(bounds.left + m, bounds.top + m, bounds.right - m, bounds.bottom - m)
        // A margin that is at least half the bounds leaves an empty rect, so nothing is drawn.
        if (rect.isEmpty) return
        // Save and restore keep the shadow offset from shifting anything drawn later on this
        // canvas.
        canvas.save()
        canvas.translate(dxPx, dyPx)
        canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint)
        canvas.restore()
    }

    override fun setAlpha(alpha: Int) {
        drawAlpha = alpha
        invalidateSelf()
    }
    override fun setColorFilter(cf: ColorFilter?) {
        paint.colorFilter = cf
        invalidateSelf()
    }
    @Suppress("DEPRECATION")
    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT
}
