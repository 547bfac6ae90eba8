/*
 * Turns one column's rows into RecyclerView items and forwards input on them to a ColumnHost.
 * Submitted lists are diffed by row id, so a row whose label or check state changes is reported as
 * changed rather than removed and reinserted. Each bind replaces the view's click, focus and key
 * listeners so they act on the row now shown.
 */
package ca.pelrafen.atvlauncher.components.themed.columns

import android.view.KeyEvent
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import ca.pelrafen.atvlauncher.components.themed.columns.ColumnPickerView.Row

/**
 * One [ColumnRowView] per holder, rows diffed by [Row.id]. Click, focus and left/right key
 * events are wired per bind and reported to [host] with this adapter's column index.
 */
class ColumnRowAdapter(
    private val columnIndex: Int,
    private val host: ColumnHost,
) : ListAdapter<Row, ColumnRowAdapter.RowHolder>(DIFF) {

    private companion object {
        val DIFF = object : DiffUtil.ItemCallback<Row>() {
            override fun areItemsTheSame(a: Row, b: Row) = a.id == b.id
            // Data class equality compares all four fields, so a change to label, check or
            // hasChildren counts as changed content.
            override fun areContentsTheSame(a: Row, b: Row) = a == b
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RowHolder =
        RowHolder(ColumnRowView(parent.context).apply {
            // Rows fill the list's width.
            layoutParams = RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
            )
        })

    override fun onBindViewHolder(holder: RowHolder, position: Int) {
        holder.bind(getItem(position))
    }

    inner class RowHolder(private val view: ColumnRowView) : RecyclerView.ViewHolder(view) {
        /** Row.id of whatever this holder is currently bound to. */
        var boundRowId: String? = null
            private set

        /**
         * Holders are recycled across positions, so the listeners are set again on every bind;
         * otherwise their closures would report an earlier row's id.
         */
        fun bind(row: Row) {
            boundRowId = row.id
            view.bind(row, host.tokens())

            view.setOnClickListener {
                host.rowToggled(columnIndex, row.id)
            }
            view.setOnFocusChangeListener { _, hasFocus ->
                if (hasFocus) {
                    host.rowFocused(columnIndex, row.id)
                }
            }
            view.setOnKeyListener { _, keyCode, event ->
                if (event.action != KeyEvent.ACTION_DOWN) return@setOnKeyListener false
                when (keyCode) {
                    // The host's result decides consumption: false lets the default focus search
                    // handle the key.
                    KeyEvent.KEYCODE_DPAD_LEFT -> host.exitLeftFrom(columnIndex)
                    KeyEvent.KEYCODE_DPAD_RIGHT -> host.exitRightFrom(columnIndex, row)
                    else -> false
                }
            }
        }
    }
}
