package ca.pelrafen.atvlauncher.components.themed.columns

import ca.pelrafen.atvlauncher.components.theme.ColumnPickerTokens

/**
 * Calls a [ColumnView] and its rows make back into the [ColumnPickerView] that hosts them:
 * the tokens to render with, click and focus events, and D-pad exits to sibling columns or
 * past the picker's edges.
 *
 * Callbacks take the column's index; the picker's per-column focus memory is keyed by it.
 */
interface ColumnHost {
    /** The token set the columns currently render with. */
    fun tokens(): ColumnPickerTokens

    /** Click on [rowId] in [columnIndex]. */
    fun rowToggled(columnIndex: Int, rowId: String)

    /** Focus landed on [rowId]: recorded as the column's last focused row, then reported. */
    fun rowFocused(columnIndex: Int, rowId: String)

    /**
     * D-pad right on [row] in [columnIndex]. Moves to the next column to the right that has
     * rows, or fires the picker's right exit when there is none. Returns true when handled.
     */
    fun exitRightFrom(columnIndex: Int, row: ColumnPickerView.Row): Boolean

    /**
     * D-pad left in [columnIndex]. Moves to the nearest column to the left that has rows, or
     * fires the picker's left exit when there is none. Returns true when handled.
     */
    fun exitLeftFrom(columnIndex: Int): Boolean
}
