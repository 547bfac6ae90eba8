package ca.pelrafen.atvlauncher.widget.RecyclerView

import androidx.recyclerview.widget.DiffUtil

/**
 * A [DiffUtil.Callback] over two lists of [T], handed in by [setItems] before each diff.
 */
abstract class DiffCallback<T> : DiffUtil.Callback() {

    protected var oldItems: List<T> = emptyList()
    protected var newItems: List<T> = emptyList()

    fun setItems(oldItems: List<T>, newItems: List<T>) {
        this.oldItems = oldItems
        this.newItems = newItems
    }

    override fun getOldListSize(): Int = oldItems.size

    override fun getNewListSize(): Int = newItems.size
}
