package ca.pelrafen.atvlauncher.widget.section

import android.util.Log
import ca.pelrafen.atvlauncher.widget.RecyclerView.ItemListenerRecyclerViewAdapter
import ca.pelrafen.atvlauncher.widget.RecyclerView.ItemModel
import ca.pelrafen.atvlauncher.widget.RecyclerView.PreloadableAdapter

abstract class SectionAdapter : ItemListenerRecyclerViewAdapter(), PreloadableAdapter {
  var uuid: String? = null
  var order: Int = 0
  open var editMode: Boolean = false

  init {
    enableDiffUtil()
  }

  override fun equals(other: Any?): Boolean {
    // Identity is the uuid alone, so two adapters whose uuid is null compare equal.
    if (other !is SectionAdapter) return false
    return other.uuid == uuid
  }

  abstract fun removeItem(item: ItemModel)
  abstract fun removeItemAt(index: Int)
  abstract fun addItem(item: ItemModel)
  abstract fun addItem(index: Int, item: ItemModel)
  abstract fun swapItems(from: Int, to: Int)
  abstract override fun setItems(items: List<ItemModel>)

  /**
   * Calls [ItemListenerRecyclerViewAdapter.setItems] on the parent directly, bypassing
   * this class's [setItems] override.
   */
  fun setItemsSuper(items: List<ItemModel>) {
    super.setItems(items)
  }

  /**
   * Restores the items from [snapshot] with a single direct insert, remove or replace
   * where possible, falling back to [setItems] otherwise. Returns true only when an item was removed.
   */
  open fun restoreItemsDirect(snapshot: List<ItemModel>): Boolean {
    val current = ArrayList(getItems())
    
    // No-op: lists are identical
    if (current == snapshot) return false
    
    val shared = minOf(current.size, snapshot.size)
    // This is the first mismatch index, or shared when one list is a prefix of the other. For
    // example, current [a, b] and snapshot [a, b, c] give 2, so case 1 inserts c at 2.
    val firstDiff = (0 until shared).firstOrNull { current[it] != snapshot[it] } ?: shared

    // Case 1: snapshot has one extra item; insert it
    if (snapshot.size == current.size + 1 && current == minusAt(snapshot, firstDiff)) {
      insertItemDirect(firstDiff, snapshot[firstDiff])
      return false
    }
    
    // Case 2: current has one extra item; remove it
    if (snapshot.size == current.size - 1 && minusAt(current, firstDiff) == snapshot) {
      removeItemDirect(firstDiff)
      return true
    }
    
    // Case 3: a single item differs; replace it
    if (snapshot.size == current.size && 
        minusAt(current, firstDiff) == minusAt(snapshot, firstDiff)) {
      replaceItemDirect(firstDiff, snapshot[firstDiff])
      return false
    }
    
    // Fallback for any other difference
    Log.w("SectionAdapter", "restoreItemsDirect: snapshot differs structurally; falling back to setItems")
    setItems(snapshot)
    return false
  }

  private fun <T> minusAt(list: List<T>, idx: Int) : List<T> {
    // An out-of-range index returns the list unchanged instead of throwing.
    if (idx < 0 || idx >= list.size) return list
    return list.subList(0, idx) + list.subList(idx + 1, list.size)
  }

  abstract fun removeItemDirect(index: Int)
  abstract fun insertItemDirect(index: Int, item: ItemModel)
  abstract fun replaceItemDirect(index: Int, item: ItemModel)

  override fun getItemForPreload(position: Int): ItemModel? {
    // Any exception from the lookup becomes null, so a preload lookup never throws.
    return try {
      if (position >= 0 && position < getItems().size) getItems()[position] else null
    } catch (e: Exception) {
      null
    }
  }
}
