package ca.pelrafen.atvlauncher.clockwidgets.config

import ca.pelrafen.atvlauncher.clockwidgets.R

/**
 * A fixed palette of swatches for the options that are colours.
 */
object ClockPalette {

    /**
     * Order matters: NAMES pairs with these by position and indexOf returns positions, so edit
     * both lists together.
     */
    val COLOURS = listOf(
        0xFFFFFFFF.toInt(),   // white
        0xFFF6F1E4.toInt(),   // warm white
        0xFFB8BEC9.toInt(),   // cool grey
        0xFFFFB84D.toInt(),   // amber
        0xFF7CE38B.toInt(),   // phosphor
        0xFF6FE9FF.toInt(),   // cyan
        0xFF5B9DFF.toInt(),   // sky
        0xFFB58CFF.toInt(),   // violet
        0xFFE8623C.toInt(),   // coral
        0xFFC4502F.toInt(),   // terracotta
        0xFFF27A9B.toInt(),   // rose
        0xFFF2A0C8.toInt(),   // pink
        0xFF141210.toInt(),   // ink
    )

    /** A string resource naming each swatch, by position in [COLOURS]. */
    val NAMES: List<Int> by lazy {
        listOf(
            R.string.colour_white, R.string.colour_warm_white, R.string.colour_cool_grey,
            R.string.colour_amber, R.string.colour_phosphor, R.string.colour_cyan, R.string.colour_sky,
            R.string.colour_violet, R.string.colour_coral, R.string.colour_terracotta, R.string.colour_rose,
            R.string.colour_pink, R.string.colour_ink,
        )
    }

    /** Where in [COLOURS] a colour sits — the nearest swatch by RGB distance, the first on a tie. */
    fun indexOf(colour: Int): Int {
        // Alpha is dropped, so a translucent colour matches its opaque swatch.
        val r = (colour shr 16) and 0xFF; val g = (colour shr 8) and 0xFF; val b = colour and 0xFF
        // COLOURS is never empty, so the !! cannot fail.
        return COLOURS.withIndex().minByOrNull { (_, c) ->
            val dr = ((c shr 16) and 0xFF) - r; val dg = ((c shr 8) and 0xFF) - g; val db = (c and 0xFF) - b
            dr * dr + dg * dg + db * db
        }!!.index
    }

    /** The swatch at [index], wrapping round either way, with the alpha of [like]. */
    fun at(index: Int, like: Int): Int {
        // The double modulo wraps negatives: with 13 swatches, -1 gives 12 and 13 gives 0.
        val c = COLOURS[((index % COLOURS.size) + COLOURS.size) % COLOURS.size]
        // Keeps the swatch's RGB with the alpha byte of like.
        return (c and 0x00FFFFFF) or (like and 0xFF000000.toInt())
    }
}
