/*
 * Keeps a section's items in a private list and shows them through a grid RecyclerView adapter.
 * The bulk mutators edit sectionItems, then call applyChanges, which pushes the whole list again
 * and syncs the span count. The Direct methods edit sectionItems and the inherited items list in
 * step and send one specific notification, so both lists must keep matching indices.
 */
package ca.pelrafen.atvlauncher.widget.section

import android.view.ViewGroup

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import ca.pelrafen.atvlauncher.widget.GridView.InnerVerticalGridView
import ca.pelrafen.atvlauncher.widget.RecyclerView.ItemModel
import ca.pelrafen.atvlauncher.widget.RecyclerView.ViewHolder
import ca.pelrafen.atvlauncher.widget.RecyclerView.ViewWrapper

import java.util.Collections

open class VerticalSectionAdapter : SectionAdapter() {

    private val sectionItems = ArrayList<ItemModel>()

    /**
     * A new value reaches the layout only if a RecyclerView with a GridLayoutManager is attached,
     * e.g. setting 4 while spanCount is 1 updates it and requests layout.
     */
    var numColumns: Int = 1
        set(value) {
            field = value
            applyChanges()
        }

    override var editMode: Boolean = false
        set(value) {
            field = value
            (recyclerView as? InnerVerticalGridView)?.setEditMode(value)
        }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // ViewWrapper views are put into WIDTH ratio-datum mode.
        return super.onCreateViewHolder(parent, viewType).also { holder ->
            (holder.itemView as? ViewWrapper)?.setRatioDatumMode(ViewWrapper.RatioDatumMode.WIDTH)
        }
    }

    override fun addItem(item: ItemModel) {
        sectionItems.add(item)
        applyChanges()
    }

    override fun addItem(index: Int, item: ItemModel) {
        sectionItems.add(index, item)
        applyChanges()
    }

    override fun removeItem(item: ItemModel) {
        sectionItems.remove(item)
        applyChanges()
    }

    override fun removeItemAt(index: Int) {
        sectionItems.removeAt(index)
        applyChanges()
    }

    override fun swapItems(from: Int, to: Int) {
        Collections.swap(sectionItems, from, to)
        applyChanges()
    }

    fun moveItem(from: Int, to: Int) {
        val item = sectionItems[from]
        // Removes by index, so with duplicate items the entry at from is the one that moves.
        sectionItems.removeAt(from)
        sectionItems.add(to, item)
        applyChanges()
    }

    fun moveItemDirect(from: Int, to: Int) {
        // Skips a no-op move and its notifyItemMoved.
        if (from == to) return
        val item = sectionItems.removeAt(from)
        sectionItems.add(to, item)

        // items must move exactly like sectionItems so notifyItemMoved matches the list shown,
        // e.g. moving 0 to 2 turns [A,B,C] into [B,C,A] in both.
        items.removeAt(from)
        items.add(to, item)
        notifyItemMoved(from, to)
    }

    override fun insertItemDirect(index: Int, item: ItemModel) {
        // Out-of-range indices are clamped: 10 on a 3-item list inserts at 3, and -1 inserts at 0.
        val safe = index.coerceIn(0, sectionItems.size)
        sectionItems.add(safe, item)
        items.add(safe, item)
        notifyItemInserted(safe)
    }

    override fun removeItemDirect(index: Int) {
        // Invalid indices are ignored with no notification.
        if (index in 0 until sectionItems.size) {
            sectionItems.removeAt(index)
            items.removeAt(index)
            notifyItemRemoved(index)
        }
    }

    override fun replaceItemDirect(index: Int, item: ItemModel) {
        if (index in 0 until sectionItems.size && index in 0 until items.size) {
            sectionItems[index] = item
            items[index] = item
            notifyItemChanged(index)
        }
    }

    override fun setItems(items: List<ItemModel>) {
        // Copies first, so passing the list from getItems, which is sectionItems itself, is not
        // emptied by clear before addAll.
        val copy = ArrayList(items)
        sectionItems.clear()
        sectionItems.addAll(copy)
        applyChanges()
    }

    override fun getItems(): ArrayList<ItemModel> {
        // Returns the live list, so outside edits skip applyChanges until the next mutator runs.
        return sectionItems
    }

    // Pushes the section's items to the adapter and keeps the grid's span count in line with numColumns.
    private fun applyChanges() {
        super.setItemsSuper(sectionItems)

        recyclerView?.let {
            val layoutManager = it.layoutManager
            if (layoutManager is GridLayoutManager && layoutManager.spanCount != numColumns){
                layoutManager.spanCount = numColumns
                it.requestLayout()
            }
        }
    }
}
