package ca.pelrafen.atvlauncher.clockwidgets.render

import android.graphics.Canvas
import android.graphics.Paint

/**
 * Seven-segment digits in digit units: a digit is 100 wide and 180 tall, drawn from [x] on the
 * canvas's current origin (callers space digits at a 112 pitch). Lit segments take `lit`, the
 * rest take `ghost`; a character that is not a digit leaves every segment unlit.
 */
object SevenSegment {

    private const val WIDTH = 100f
    private const val HEIGHT = 180f
    private const val STROKE = 16f
    private const val GAP = 3f

    /** Segments a–g as bits 0–6 (a top, b top right, c bottom right, d bottom, e bottom left, f top left, g middle). */
    private val MASKS = intArrayOf(
        0b0111111, 0b0000110, 0b1011011, 0b1001111, 0b1100110,
        0b1101101, 0b1111101, 0b0000111, 0b1111111, 0b1101111,
    )

    fun drawDigit(canvas: Canvas, paint: Paint, x: Float, ch: Char, lit: Int, ghost: Int) {
        val mask = if (ch in '0'..'9') MASKS[ch - '0'] else 0
        paint.style = Paint.Style.FILL
        val half = STROKE / 2f
        val mid = HEIGHT / 2f
        for (segment in 0 until 7) {
            paint.color = if (mask and (1 shl segment) != 0) lit else ghost
            // Fully transparent ghosts are skipped rather than drawn invisibly.
            if (paint.color ushr 24 == 0) continue
            when (segment) {
                0 -> bar(canvas, paint, x + half + GAP, 0f, x + WIDTH - half - GAP, STROKE)
                1 -> bar(canvas, paint, x + WIDTH - STROKE, half + GAP, x + WIDTH, mid - GAP)
                2 -> bar(canvas, paint, x + WIDTH - STROKE, mid + GAP, x + WIDTH, HEIGHT - half - GAP)
                3 -> bar(canvas, paint, x + half + GAP, HEIGHT - STROKE, x + WIDTH - half - GAP, HEIGHT)
                4 -> bar(canvas, paint, x, mid + GAP, x + STROKE, HEIGHT - half - GAP)
                5 -> bar(canvas, paint, x, half + GAP, x + STROKE, mid - GAP)
                else -> bar(canvas, paint, x + half + GAP, mid - half, x + WIDTH - half - GAP, mid + half)
            }
        }
    }

    private fun bar(canvas: Canvas, paint: Paint, left: Float, top: Float, right: Float, bottom: Float) {
        canvas.drawRoundRect(left, top, right, bottom, STROKE / 2f, STROKE / 2f, paint)
    }
}
