package ca.pelrafen.atvlauncher.clockwidgets.render.faces

import android.graphics.Canvas
import android.graphics.Paint

/**
 * A tiny 5x7 dot-matrix font covering digits, capital letters, the comma,
 * the space and the colon.
 */
object DotFont {

    /**
     * Each glyph string holds GLYPH_ROWS × GLYPH_SIZE = 35 characters, read at index row *
     * GLYPH_SIZE + col.
     */
    private const val GLYPH_SIZE = 5
    private const val GLYPH_ROWS = 7
    /** Columns between adjacent letterforms, in dot pitches. */
    private const val LETTER_GAP = 1

    /** 7 rows of 5 columns, row by row; '1' is a lit dot, anything else an unlit position. */
    private val GLYPHS: Map<Char, String> = mapOf(
        '0' to "01110100011001110101110011000101110",
        '1' to "00100011000010000100001000010001110",
        '2' to "01110100010000100010001000100011111",
        '3' to "11111000100010000010000011000101110",
        '4' to "00010001100101010010111110001000010",
        '5' to "11111100001111000001000011000101110",
        '6' to "00110010001000011110100011000101110",
        '7' to "11111000010001000100010000100001000",
        '8' to "01110100011000101110100011000101110",
        '9' to "01110100011000101111000010001001100",
        'A' to "01110100011000111111100011000110001",
        'B' to "11110100011000111110100011000111110",
        'C' to "01110100011000010000100001000101110",
        'D' to "11100100101000110001100011001011100",
        'E' to "11111100001000011110100001000011111",
        'F' to "11111100001000011110100001000010000",
        'G' to "01110100011000010111100011000101111",
        'H' to "10001100011000111111100011000110001",
        'I' to "01110001000010000100001000010001110",
        'J' to "00111000100001000010000101001001100",
        'K' to "10001100101010011000101001001010001",
        'L' to "10000100001000010000100001000011111",
        'M' to "10001110111010110101100011000110001",
        'N' to "10001100011100110101100111000110001",
        'O' to "01110100011000110001100011000101110",
        'P' to "11110100011000111110100001000010000",
        'Q' to "01110100011000110001101011001001101",
        'R' to "11110100011000111110101001001010001",
        'S' to "01111100001000001110000010000111110",
        'T' to "11111001000010000100001000010000100",
        'U' to "10001100011000110001100011000101110",
        'V' to "10001100011000110001100010101000100",
        'W' to "10001100011000110101101011010101010",
        'X' to "10001100010101000100010101000110001",
        'Y' to "10001100011000101010001000010000100",
        'Z' to "11111000010001000100010001000011111",
        ',' to "00000000000000000000011000010001000"
    )

    /**
     * True when every character of [text] can be shown as a dot glyph.
     */
    fun canDraw(text: String): Boolean = text.all { ch ->
        ch == ' ' || ch == ':' || GLYPHS.containsKey(ch)
    }

    /**
     * Width of [text] in dot columns, in the same units [draw] uses for its
     * [pitch].
     */
    fun columns(text: String): Float =
        text.sumOf { advance(it) }.let { (it - LETTER_GAP).coerceAtLeast(0) }
            .toFloat()

    /**
     * Draws [text] with its top-left dot at ([x], [y]) and one dot per
     * [pitch]px grid cell, each dot a circle of radius
     * [pitch] * [radius]. Lit dots take [lit]; unlit positions take [ghost],
     * or are skipped when [ghost] is null.
     */
    fun draw(
        canvas: Canvas,
        paint: Paint,
        text: String,
        x: Float,
        y: Float,
        pitch: Float,
        lit: Int,
        ghost: Int?,
        radius: Float
    ) {
        // radius is a fraction of the grid cell: pitch 10 with radius 0.4 gives 4px dots, and 0.5
        // makes neighbouring dots touch.
        val dotRadius = pitch * radius
        // Position in dot columns from x. It moves on after every character, including those that
        // draw nothing.
        var column = 0
        for (ch in text) {
            // A space draws no dots, not even ghost ones. It only moves the column on.
            when (ch) {
                ' ' -> Unit
                ':' -> for (row in 0 until GLYPH_ROWS) {
                    // Colon: only rows 2 and 4 are lit.
                    val on = row == 2 || row == 4
                    dot(canvas, paint, x + (column + 0.5f) * pitch,
                        y + (row + 0.5f) * pitch, dotRadius, if (on) lit else ghost)
                }
                else -> {
                    // A character without a glyph reads as all unlit. It still draws a full block
                    // of ghost dots, or nothing, and takes a full advance.
                    val glyph = GLYPHS[ch].orEmpty()
                    for (row in 0 until GLYPH_ROWS) {
                        for (col in 0 until GLYPH_SIZE) {
                            // getOrNull reads any position past the end of a short string as
                            // unlit.
                            val on = glyph.getOrNull(row * GLYPH_SIZE + col) == '1'
                            dot(canvas, paint, x + (column + col + 0.5f) * pitch,
                                y + (row + 0.5f) * pitch, dotRadius,
                                if (on) lit else ghost)
                        }
                    }
                }
            }
            column += advance(ch)
        }
    }

    private fun dot(
        canvas: Canvas,
        paint: Paint,
        cx: Float,
        cy: Float,
        r: Float,
        colour: Int?
    ) {
        // A null colour is how unlit positions disappear when ghost is null. The shared paint
        // keeps the last colour set here.
        if (colour == null) return
        paint.color = colour
        canvas.drawCircle(cx, cy, r, paint)
    }

    /**
     * Widths in dot columns are 6 for a glyph (5 plus the gap), 3 for a space and 2 for a colon.
     * columns() drops one trailing gap, so "12:34" gives 6 + 6 + 2 + 6 + 6 − 1 = 25.
     */
    private fun advance(ch: Char): Int = when (ch) {
        ' ' -> GLYPH_SIZE / 2 + 1
        ':' -> GLYPH_SIZE / 2
        else -> GLYPH_SIZE + LETTER_GAP
    }
}
