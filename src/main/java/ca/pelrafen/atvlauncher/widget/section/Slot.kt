package ca.pelrafen.atvlauncher.widget.section

/**
 * A slot's geometry inside a static section. [row] and [col] are the
 * 0-indexed top-left cell; [rowSpan] and [colSpan] are how many cells this
 * slot claims. A 1×1 slot has rowSpan = colSpan = 1.
 */
data class Slot(
    val row: Int,
    val col: Int,
    val rowSpan: Int = 1,
    val colSpan: Int = 1,
) {
    /**
     * End indices are exclusive: row 1 with rowSpan 2 gives rowEnd 3, covering rows 1 and 2.
     */
    val rowEnd: Int get() = row + rowSpan
    val colEnd: Int get() = col + colSpan
}
