/*
 * Draws a split-flap departure-board clock. draw sizes the card row from the widget height and
 * squeezes it to fit the width. It then centres a vertical block holding an optional AM/PM band,
 * the cards and an optional date line, and walks the four time characters left to right. drawFlap
 * paints each card and uses shade to darken its lower half. The notch paint's CLEAR mode erases
 * whatever was already drawn under the notches, cards and background alike.
 */
package ca.pelrafen.atvlauncher.clockwidgets.render.faces

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF

import ca.pelrafen.atvlauncher.clockwidgets.render.ClockFaceRenderer
import ca.pelrafen.atvlauncher.clockwidgets.render.ClockFonts
import ca.pelrafen.atvlauncher.clockwidgets.render.ClockMetrics
import ca.pelrafen.atvlauncher.clockwidgets.render.ClockRenderModel
import ca.pelrafen.atvlauncher.clockwidgets.render.fade
import ca.pelrafen.atvlauncher.clockwidgets.render.glyphTop
import ca.pelrafen.atvlauncher.clockwidgets.render.measureTracked

import kotlin.math.max

/**
 * Split-flap clock: four digit cards with a seam through the middle, a colon slot
 * between hours and minutes, optional AM/PM above and date below. Cards keep their
 * 0.7 aspect; if the row overflows 86% of the width, cards and gaps shrink uniformly
 * and stay centred.
 */
object DepartureFace : ClockFaceRenderer {

    /**
     * These sizes are fractions of widget height, except CARD_ASPECT (width/height), CONTENT_WIDTH
     * (of widget width), DIGIT_IN_CARD, SEAM, NOTCH_H and CORNER (of card height) and NOTCH_W (of
     * card width).
     */
    private const val CARD_HEIGHT = 0.52f
    private const val CARD_ASPECT = 0.7f
    private const val PAIR_GAP = 0.022f
    private const val COLON_SLOT = 0.075f
    private const val CONTENT_WIDTH = 0.86f
    private const val DIGIT_IN_CARD = 0.68f
    private const val SEAM = 0.018f
    private const val NOTCH_W = 0.05f
    private const val NOTCH_H = 0.09f
    private const val CORNER = 0.08f
    private const val UPPER_ALPHA = 0.62f
    private const val LOWER_ALPHA = 0.66f
    private const val DATE_FRACTION = 0.062f
    private const val DATE_TRACKING = 0.34f
    private const val DATE_GAP = 0.08f
    private const val LAMP_BAND = 0.09f

    private val cardPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val seamPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val notchPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR) }
    private val digitPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val colonPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val datePaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val meridiemPaint = Paint(Paint.ANTI_ALIAS_FLAG)

    override fun draw(canvas: Canvas, w: Int, h: Int, model: ClockRenderModel, metrics: ClockMetrics) {
        // Pads a one-digit hour, so hour "9" with minute "05" gives "0905"; the loop below relies
        // on the character index to place gaps.
        val time = (if (model.hour.length == 1) "0${model.hour}" else model.hour) + model.minute
        var flapH = h * CARD_HEIGHT * metrics.scale
        var flapW = flapH * CARD_ASPECT
        var pairGap = h * PAIR_GAP
        var colonW = h * COLON_SLOT
        // For example, h = 200 at scale 1 gives flapH 104, flapW 72.8, pairGap 4.4 and colonW 15,
        // so natural = 315; in a 300-wide widget the limit is 258 and shrink ≈ 0.819.
        val natural = flapW * 4 + pairGap * 2 + colonW
        val wf = w.toFloat()
        val limit = wf * CONTENT_WIDTH
        val contentW = minOf(natural, limit)
        if (natural > contentW) {
            // Uniform squeeze keeps the card aspect at any size.
            val shrink = contentW / natural
            flapH *= shrink
            flapW *= shrink
            pairGap *= shrink
            colonW *= shrink
        }

        val dateText = if (model.config.showDate)
            "${model.weekdayShort}  ${model.monthShort} ${model.dayOfMonth}".uppercase(model.locale).replace(".", "")
        else null
        datePaint.typeface = ClockFonts.archivo(600)
        datePaint.letterSpacing = DATE_TRACKING
        datePaint.textSize = h * DATE_FRACTION * metrics.scale
        datePaint.color = fade(model.accent, 0.62f)
        val dateH = if (dateText != null) glyphTop(datePaint, "A") else 0f
        val lampH = if (model.amPm != null) h * LAMP_BAND else 0f
        val blockH = lampH + flapH + if (dateText != null) h * DATE_GAP + dateH else 0f
        // The top of the cards sits below the lamp band once the whole block is centred
        // vertically.
        val top = (h - blockH) / 2f + lampH

        val left = (wf - contentW) / 2f
        digitPaint.typeface = ClockFonts.archivo(700)
        digitPaint.textSize = flapH * DIGIT_IN_CARD
        digitPaint.color = model.accent
        val digitTop = glyphTop(digitPaint)

        // x advances per flap; the colon takes its own slot between hours and minutes.
        var x = left
        time.forEachIndexed { i, c ->
            drawFlap(canvas, x, top, flapW, flapH, c, digitTop, model.ink)
            x += flapW
            // Index 0 and 2 are followed by pairGap and index 1 by the colon slot, so the row
            // spans exactly natural, or contentW after the squeeze.
            when (i) {
                1 -> {
                    colonPaint.color = fade(model.accent, 0.60f)
                    val dotR = flapH * 0.04f
                    val cx = x + colonW / 2f
                    // The two dots sit at 36% and 64% of the card height.
                    canvas.drawCircle(cx, top + flapH * 0.36f, dotR, colonPaint)
                    canvas.drawCircle(cx, top + flapH * 0.64f, dotR, colonPaint)
                    x += colonW
                }
                in 0..2 -> x += pairGap
            }
        }

        model.amPm?.let {
            meridiemPaint.typeface = ClockFonts.archivo(700)
            meridiemPaint.textSize = h * 0.055f * metrics.scale
            meridiemPaint.letterSpacing = 0.20f
            meridiemPaint.color = fade(model.accent, 0.62f)
            // AM/PM is right-aligned to the row's right edge, with its baseline 3.5% of the height
            // above the cards, inside the lamp band.
            canvas.drawText(it, left + contentW - measureTracked(meridiemPaint, it), top - h * 0.035f, meridiemPaint)
        }

        // Date centred under the cards.
        dateText?.let {
            canvas.drawText(it, (wf - measureTracked(datePaint, it)) / 2f, top + flapH + h * DATE_GAP + dateH, datePaint)
        }
    }

    /**
     * One card: upper and lower halves clipped at the seam, a top highlight, the digit,
     * a dark seam, and notches cut out on both sides.
     */
    private fun drawFlap(canvas: Canvas, x: Float, y: Float, w: Float, h: Float, c: Char, digitTop: Float, card: Int) {
        val r = h * CORNER
        val seamY = y + h / 2f
        // OR-ing in full alpha makes the colour opaque, so fade sets the final transparency.
        cardPaint.color = fade(0xFF000000.toInt() or card, UPPER_ALPHA)
        canvas.save()
        canvas.clipRect(x, y, x + w, seamY)
        // The rect runs r past the seam and is clipped there, so only the outer corners are
        // rounded and the seam edge stays square.
        canvas.drawRoundRect(RectF(x, y, x + w, seamY + r), r, r, cardPaint)
        canvas.restore()
        // The lower half uses the same colour darkened to 70%.
        cardPaint.color = fade(0xFF000000.toInt() or shade(card, 0.70f), LOWER_ALPHA)
        canvas.save()
        canvas.clipRect(x, seamY, x + w, y + h)
        canvas.drawRoundRect(RectF(x, seamY - r, x + w, y + h), r, r, cardPaint)
        canvas.restore()
        // Hairline top highlight.
        cardPaint.color = 0x1AFFFFFF
        // The highlight runs between the rounded corners and is at least one pixel tall.
        canvas.drawRect(x + r, y, x + w - r, y + max(1f, h * 0.006f), cardPaint)
        // The baseline is offset by half the glyph top so the digit centres on the seam, which is
        // then drawn over it.
        canvas.drawText(c.toString(), x + (w - digitPaint.measureText(c.toString())) / 2f, seamY + digitTop / 2f, digitPaint)
        seamPaint.color = 0x8C000000.toInt()
        canvas.drawRect(x, seamY - h * SEAM / 2f, x + w, seamY + h * SEAM / 2f, seamPaint)
        // Notches on both sides, centred on the seam line.
        val nw = w * NOTCH_W / 2f
        val nh = h * NOTCH_H / 2f
        // Each notch is centred on a card edge, so half of it cuts into the card and half into
        // what lies outside it.
        canvas.drawRoundRect(RectF(x - nw, seamY - nh, x + nw, seamY + nh), nw, nw, notchPaint)
        canvas.drawRoundRect(RectF(x + w - nw, seamY - nh, x + w + nw, seamY + nh), nw, nw, notchPaint)
    }

    /**
     * Keeps the alpha byte and scales each RGB channel by factor, clamped to 0..255; e.g.
     * 0xFF8040C0 at 0.7 gives channels 89, 44, 134.
     */
    private fun shade(colour: Int, factor: Float): Int {
        fun ch(v: Int) = (v * factor).toInt().coerceIn(0, 255)
        return (colour ushr 24 shl 24) or (ch(colour shr 16 and 0xFF) shl 16) or
            (ch(colour shr 8 and 0xFF) shl 8) or ch(colour and 0xFF)
    }
}
