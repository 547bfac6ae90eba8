package ca.pelrafen.atvlauncher.components.themed.columns

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import ca.pelrafen.atvlauncher.components.theme.ColumnPickerTokens
import ca.pelrafen.atvlauncher.components.theme.ThemeManager
import ca.pelrafen.atvlauncher.components.themed.internal.observeStateFlow
import ca.pelrafen.atvlauncher.components.themed.internal.sdpToPx

/**
 * Themed multi-column picker: lays out one [ColumnView] per [Column] side by side, with equal
 * weights and a themed gap between neighbours. Remembers the last focused row of each column
 * so moving back into a column lands where the user left it, and routes D-pad left/right to
 * the nearest column that has rows, or to [onExitLeft]/[onExitRight] past the edges.
 */
open class ColumnPickerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : LinearLayout(context, attrs, defStyleAttr), ColumnHost {

    /**
     * One column of the picker. `placeholder` is optional text carried alongside the column's
     * rows; it defaults to null and `rows` to an empty list.
     */
    data class Column(
        val title: String,
        val rows: List<Row> = emptyList(),
        val placeholder: String? = null,
    )

    /** One row of a column, identified by [id]. */
    data class Row(
        val id: String,
        val label: String,
        val check: CheckState = CheckState.NONE,
        val hasChildren: Boolean = false,
    )

    enum class CheckState { CHECKED, PARTIAL, NONE }

    var onRowToggled: ((columnIndex: Int, rowId: String) -> Unit)? = null
    var onRowFocused: ((columnIndex: Int, rowId: String) -> Unit)? = null
    var onExitLeft: (() -> Unit)? = null
    var onExitRight: (() -> Unit)? = null

    /**
     * Last focused row id per column index. An entry is dropped when the column is rebound
     * without a row carrying that id.
     */
    private val lastFocusedRowId = mutableMapOf<Int, String>()

    private val columnViews: MutableList<ColumnView> = mutableListOf()

    /** Currently bound columns, by index. */
    private var columns: List<Column> = emptyList()

    /** Tokens last applied; columns bind with these. */
    private var tokens: ColumnPickerTokens = ThemeManager.current().columnPicker

    init {
        orientation = HORIZONTAL
        // The fields above are already set here and columnViews is still empty, so this only
        // records the tokens.
        applyTheme(effectiveTokens)

        // Re-apply whenever the theme changes.
        observeStateFlow(ThemeManager.theme) { applyTheme(it.columnPicker) }
    }

    /** Tokens applied at construction. */
    protected open val effectiveTokens: ColumnPickerTokens
        get() = ThemeManager.current().columnPicker

    fun setColumns(columns: List<Column>) {
        this.columns = columns
        // This must run before the loop. It grows or shrinks columnViews to columns.size, so every
        // index used below exists.
        syncColumnCount(columns.size)
        columns.forEachIndexed { index, column ->
            forgetFocusMemoryIfGone(index, column)
            columnViews[index].bind(column, tokens)
        }
        // This runs after the count changes, since newly added columns start with no margin.
        applySpacing()
    }

    /**
     * Rebinds one column without touching its siblings. Does nothing when [index] is out of
     * range. Forgets the column's focus memory like [setColumns] does.
     */
    fun updateColumn(index: Int, column: Column) {
        // Both lists are checked. Before the first setColumns both are empty, so every index is
        // rejected.
        if (index !in columnViews.indices || index !in columns.indices) return
        // The list is replaced with a copy rather than modified in place.
        val updated = columns.toMutableList()
        updated[index] = column
        columns = updated
        forgetFocusMemoryIfGone(index, column)
        columnViews[index].bind(column, tokens)
    }

    private fun forgetFocusMemoryIfGone(index: Int, column: Column) {
        val remembered = lastFocusedRowId[index] ?: return
        if (column.rows.none { it.id == remembered }) {
            lastFocusedRowId.remove(index)
        }
    }

    /** Focuses the first row of the first column that has rows, after the next layout pass. */
    fun focusFirstRow() {
        // Deferred via post, and columns without rows are skipped.
        post { columnViews.firstOrNull { it.hasRows() }?.focusFirstRow() }
    }

    private fun syncColumnCount(count: Int) {
        while (columnViews.size < count) {
            val depth = columnViews.size
            val column = ColumnView(context, depth, this)
            columnViews.add(column)
            // Zero width with weight 1 splits the picker's width equally among the columns.
            addView(column, LayoutParams(0, LayoutParams.MATCH_PARENT, 1f))
        }
        while (columnViews.size > count) {
            // Views are removed from the end, so the surviving columns keep their indices and
            // their focus memory.
            removeView(columnViews.removeAt(columnViews.lastIndex))
        }
    }

    private fun applySpacing() {
        val spacingPx = tokens.columnSpacingSdp.sdpToPx(context)
        columnViews.forEachIndexed { index, column ->
            (column.layoutParams as? LayoutParams)?.also { params ->
                // First column flush at the left edge; every later column
                // gets a [tokens.columnSpacingSdp] gap separating it from its left neighbor.
                val start = if (index == 0) 0 else spacingPx
                // Assigning layoutParams requests a new layout, so it is done only when the margin
                // actually changes.
                if (params.marginStart != start) {
                    params.marginStart = start
                    column.layoutParams = params
                }
            }
        }
    }

    private fun applyTheme(tokens: ColumnPickerTokens) {
        this.tokens = tokens
        columnViews.forEachIndexed { index, column ->
            columns.getOrNull(index)?.let { column.bind(it, tokens) }
        }
        applySpacing()
    }

    override fun rowToggled(columnIndex: Int, rowId: String) {
        onRowToggled?.invoke(columnIndex, rowId)
    }

    /** Records the focus so a later move back into this column returns to the row. */
    override fun rowFocused(columnIndex: Int, rowId: String) {
        lastFocusedRowId[columnIndex] = rowId
        onRowFocused?.invoke(columnIndex, rowId)
    }

    override fun exitRightFrom(columnIndex: Int, row: Row): Boolean {
        // Skips columns without rows. With four columns and column 2 empty, right from column 1
        // lands on column 3. With no target the key is consumed, even when onExitRight is null.
        val target = (columnIndex + 1 until columnViews.size).firstOrNull { columnViews[it].hasRows() }
        if (target == null) {
            onExitRight?.invoke()
            return true
        }
        return moveTo(target)
    }

    override fun exitLeftFrom(columnIndex: Int): Boolean {
        // The range is empty when columnIndex is 0, so the leftmost column always falls through to
        // the left exit, which consumes the key.
        val target = (columnIndex - 1 downTo 0).firstOrNull { columnViews[it].hasRows() }
        if (target == null) {
            onExitLeft?.invoke()
            return true
        }
        return moveTo(target)
    }

    /** Focuses the remembered row of [columnIndex], if any. */
    private fun moveTo(columnIndex: Int): Boolean =
        columnViews[columnIndex].focusRow(lastFocusedRowId[columnIndex])

    override fun tokens(): ColumnPickerTokens = tokens

}
