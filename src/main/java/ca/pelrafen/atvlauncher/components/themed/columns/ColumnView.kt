/*
 * Draws one picker column: a header, then either a list of rows or a placeholder text when the
 * column is empty. On each bind the column restyles its own views, shows or hides the list and
 * placeholder, and hands the rows to the adapter. When the tokens change, it also tells the
 * adapter to rebind its items so each row picks up the new style. Focus requests find a row by id,
 * focus it directly if it is on screen, and otherwise scroll to it and try again once.
 */
package ca.pelrafen.atvlauncher.components.themed.columns

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import ca.pelrafen.atvlauncher.components.theme.ColumnPickerTokens
import ca.pelrafen.atvlauncher.components.themed.columns.ColumnPickerView.Column
import ca.pelrafen.atvlauncher.components.themed.columns.ColumnPickerView.Row
import ca.pelrafen.atvlauncher.components.themed.internal.sdpToPx
import ca.pelrafen.atvlauncher.components.themed.internal.sspToPx
import ca.pelrafen.atvlauncher.widget.RecyclerView.BaseRecyclerView

/**
 * One column of the picker. A small themed [TextView] header at the top,
 * then a [RecyclerView] filling the rest. An empty-state placeholder
 * ([placeholderView]) takes the recycler's slot when the column has no rows.
 */
internal class ColumnView(
    context: Context,
    private val columnIndex: Int,
    private val host: ColumnHost,
) : LinearLayout(context) {
    private val headerView = TextView(context).apply {
        maxLines = 1
        isAllCaps = true
        ellipsize = TextUtils.TruncateAt.END
    }
    private val placeholderView = TextView(context).apply {
        visibility = GONE
        gravity = Gravity.CENTER
    }
    /**
     * Item animations are turned off, so rebinds and list changes show up without animation.
     */
    private val recyclerView: RecyclerView = BaseRecyclerView(context).apply {
        layoutManager = LinearLayoutManager(context)
        setHasFixedSize(true)
        itemAnimator = null
    }
    private val adapter = ColumnRowAdapter(columnIndex, host)
    /**
     * Holds the list given to the last bind, which hasRows and focusRow read.
     */
    private var rows: List<Row> = emptyList()
    private var appliedTokens: ColumnPickerTokens? = null

    init {
        orientation = VERTICAL
        recyclerView.adapter = adapter
        addView(headerView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        // The list and the placeholder both use height 0 with weight 1, and bind never shows both,
        // so the visible one fills the height below the header.
        addView(recyclerView, LayoutParams(
            LayoutParams.MATCH_PARENT, 0, 1f,
        ))
        addView(placeholderView, LayoutParams(
            LayoutParams.MATCH_PARENT, 0, 1f,
        ))
    }

    fun bind(column: Column, tokens: ColumnPickerTokens) {
        // This is computed before appliedTokens is overwritten, because the rebind below depends
        // on it.
        val tokensChanged = appliedTokens != tokens
        appliedTokens = tokens
        // Header and placeholder styling runs on every bind, unlike the row rebind below.
        applyTokens(tokens)
        headerView.text = column.title
        val empty = column.rows.isEmpty()
        placeholderView.text = column.placeholder.orEmpty()
        // An empty column with a null or empty placeholder shows only its header.
        placeholderView.visibility = if (empty && !column.placeholder.isNullOrEmpty()) VISIBLE else GONE
        recyclerView.visibility = if (empty) GONE else VISIBLE
        rows = column.rows
        adapter.submitList(column.rows)
        // This makes the bound rows rebind with the new tokens, and ColumnRowView.bind then sees
        // that the tokens differ and restyles.
        if (tokensChanged) {
            adapter.notifyItemRangeChanged(0, adapter.itemCount)
        }
    }

    fun hasRows(): Boolean = rows.isNotEmpty()

    /**
     * Request focus on the row with [rowId], or on the first row when [rowId]
     * is null or not found. If the target row hasn't laid out yet, the call
     * falls back to [RecyclerView.scrollToPosition] plus a single posted
     * retry. Returns false when the column has no rows.
     */
    fun focusRow(rowId: String? = null): Boolean {
        if (rows.isEmpty()) return false
        val layoutManager = recyclerView.layoutManager ?: return false
        // For rows with ids a, b, c, rowId "b" gives index 1, and an unknown id gives 0.
        val targetIndex = if (rowId != null) {
            rows.indexOfFirst { it.id == rowId }.takeIf { it >= 0 } ?: 0
        } else {
            0
        }
        val target = rows.getOrNull(targetIndex) ?: return false
        val targetRowId = target.id

        // This is the direct path, taken when the target row is already laid out and showing the
        // expected row.
        if (focusIfShowing(targetIndex, targetRowId)) return true

        // The return value of true means an attempt was made or queued. It does not mean that
        // focus landed.
        recyclerView.scrollToPosition(targetIndex)
        recyclerView.post {
            if (!focusIfShowing(targetIndex, targetRowId)) {
                // The fallback skips the row-id check and focuses whatever view is at that
                // position.
                val child = layoutManager.findViewByPosition(targetIndex)
                child?.requestFocus()
            }
        }
        return true
    }

    fun focusFirstRow() {
        focusRow(null)
    }

    private fun focusIfShowing(position: Int, rowId: String): Boolean {
        val layoutManager = recyclerView.layoutManager ?: return false
        val child = layoutManager.findViewByPosition(position) ?: return false
        val holder = recyclerView.getChildViewHolder(child) as? ColumnRowAdapter.RowHolder ?: return false
        // A recycled view at this position may still show a different row, so focus is taken only
        // when the holder's bound id matches.
        if (holder.boundRowId != rowId) return false
        return child.requestFocus()
    }

    private fun applyTokens(tokens: ColumnPickerTokens) {
        headerView.setTextColor(Color.parseColor(tokens.headerTextColor))
        headerView.setTextSize(TypedValue.COMPLEX_UNIT_PX, sspToPx(tokens.headerTextSizeSsp, context))
        // Only the start and bottom get padding, and the top and end are left at 0.
        headerView.setPadding(
            sdpToPx(tokens.headerPaddingStartSdp, context),
            0,
            0,
            sdpToPx(tokens.headerPaddingBottomSdp, context),
        )
        placeholderView.setTextColor(Color.parseColor(tokens.placeholderTextColor))
        placeholderView.setTextSize(TypedValue.COMPLEX_UNIT_PX, sspToPx(tokens.placeholderTextSizeSsp, context))
    }
}
