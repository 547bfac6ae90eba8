package ca.pelrafen.atvlauncher.widget.section

/**
 * The engine's abstract layout model.
 *
 * A template is an independent set of slots addressed by cell
 * `(row, col)`, each with a `rowSpan` / `colSpan`, laid out on a
 * `rows x cols` grid. No two slots may cover the same cell.
 *
 * Templates are plain data: they give every slot its position on the grid.
 *
 * @property rows the grid's row count.
 * @property cols the grid's column count.
 * @property slots every slot, at least one.
 */
data class SlotTemplate(
    val rows: Int,
    val cols: Int,
    val slots: List<Slot>
) {
    /** A template must have a positive grid and at least one in-bounds slot, with no overlaps. */
    init {
        require(rows > 0 && cols > 0 && slots.isNotEmpty()) { "empty template ${rows}x${cols} with ${slots.size} slots" }
        slots.forEach { slot ->
            require(
                slot.row >= 0 && slot.col >= 0 && slot.rowSpan > 0 && slot.colSpan > 0 &&
                    slot.rowEnd <= rows && slot.colEnd <= cols
            ) { "slot out of the ${rows}x${cols} grid" }
        }
        // Every cell may be covered by at most one slot.
        val occupied = HashSet<Int>()
        slots.forEach { slot ->
            for (r in slot.row until slot.rowEnd) {
                for (c in slot.col until slot.colEnd) {
                    // The bounds check above runs first, so c < cols and r * cols + c gives each
                    // cell its own key; with cols = 4, cell (1, 2) maps to 6.
                    require(occupied.add(r * cols + c)) { "slots overlap at cell ($r, $c)" }
                }
            }
        }
    }

    /** The number of slots the grid exposes. */
    val slotCount: Int
        get() = slots.size

    /**
     * The slot index of `slot`'s neighbour in `direction`, or `null` at the
     * grid edge. Prefers the nearest slot whose span overlaps on the
     * travel axis.
     *
     * @param slot the slot index to navigate from.
     * @param direction the direction of travel.
     * @return the neighbouring slot index, or `null` at the grid edge or for an unknown slot.
     */
    fun neighbour(slot: Int, direction: SlotDirection): Int? {
        if (slot !in slots.indices) return null
        val here = slots[slot]
        var best: Int? = null
        var bestDistance = Int.MAX_VALUE
        slots.forEachIndexed { index, other ->
            if (index == slot) return@forEachIndexed
            val distance = when (direction) {
                // Distance is the gap in cells between the facing edges. Only slots that share at
                // least one row with this one qualify.
                SlotDirection.RIGHT -> if (other.col >= here.colEnd && rowsOverlap(here, other)) other.col - here.colEnd else -1
                SlotDirection.LEFT -> if (other.colEnd <= here.col && rowsOverlap(here, other)) here.col - other.colEnd else -1
                SlotDirection.DOWN -> if (other.row >= here.rowEnd && colsOverlap(here, other)) other.row - here.rowEnd else -1
                SlotDirection.UP -> if (other.rowEnd <= here.row && colsOverlap(here, other)) here.row - other.rowEnd else -1
            }
            // A distance of -1 marks a slot that is not a candidate, and 0 means directly
            // adjacent. The strict less-than keeps the lowest index when two slots tie.
            if (distance in 0..<bestDistance) {
                bestDistance = distance
                best = index
            }
        }
        return best
    }

    /**
     * The slot indices lying on the top edge (`top = true`) or the bottom
     * edge of the grid.
     *
     * @param top `true` for the top-most row, `false` for the bottom-most.
     * @return the matching slot indices.
     */
    fun edgeSlots(top: Boolean): List<Int> =
        slots.indices.filter { index ->
            val slot = slots[index]
            // A slot spanning every row is returned for both edges.
            if (top) slot.row == 0 else slot.rowEnd == rows
        }

    /** The pixel box of `slot` as left, top, right and bottom edges. */
    fun boxOf(slot: Int, cellW: Float, cellH: Float, gap: Float): SlotBox {
        // Unlike neighbour, an unknown index throws here instead of returning null.
        val s = slots[slot]
        // With col = 2, cellW = 100 and gap = 10, x = 220. A colSpan of 2 then gives right = 220 +
        // 200 + 10 = 430.
        val x = s.col * (cellW + gap)
        val y = s.row * (cellH + gap)
        return SlotBox(
            x,
            y,
            s.colSpan * cellW + x + (s.colSpan - 1) * gap,
            s.rowSpan * cellH + y + (s.rowSpan - 1) * gap
        )
    }

    /**
     * The cell width for a content width split into the template's columns.
     *
     * @param contentWidth the pixel width available to the grid.
     * @param gap the gap between cells, in pixels.
     * @return the width of one cell.
     */
    fun cellWidth(contentWidth: Float, gap: Float): Float =
        (contentWidth - (cols - 1) * gap) / cols

    /**
     * The exact pixel height the template occupies at `cellH`: `rows` cells
     * plus the `rows - 1` gaps between them.
     *
     * @param cellH the height of one cell, in pixels.
     * @param gap the gap between cells, in pixels.
     * @return the total grid height in pixels.
     */
    fun gridHeight(cellH: Float, gap: Float): Float =
        rows * cellH + (rows - 1) * gap

    /**
     * Spans are half-open, so slots that only touch, where a.rowEnd == b.row, do not overlap.
     */
    private fun rowsOverlap(a: Slot, b: Slot): Boolean = a.row < b.rowEnd && b.row < a.rowEnd

    private fun colsOverlap(a: Slot, b: Slot): Boolean = a.col < b.colEnd && b.col < a.colEnd
}
