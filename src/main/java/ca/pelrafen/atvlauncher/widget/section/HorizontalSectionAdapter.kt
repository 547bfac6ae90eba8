/*
 * Serves a horizontal section by handing item storage, rendering, listeners and state to a nested
 * InnerRecyclerViewAdapter. The outer adapter keeps only edit mode, row count and scroll behavior,
 * and pushes each to the attached view when it is an EditableHorizontalGridView. List-replacing
 * calls go through setItems, which diffs when the grid is ready and otherwise rebinds everything.
 * The Direct methods change the backing list in place and send exact notifications, and the outer
 * adapter posts inserts and removals to the grid while it is not ready.
 */
package ca.pelrafen.atvlauncher.widget.section

import android.util.Log
import android.view.MotionEvent
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import ca.pelrafen.atvlauncher.widget.GridView.EditableHorizontalGridView
import ca.pelrafen.atvlauncher.widget.GridView.ScrollBehavior
import ca.pelrafen.atvlauncher.widget.RecyclerView.DiffCallback
import ca.pelrafen.atvlauncher.widget.RecyclerView.ItemListenerRecyclerViewAdapter
import ca.pelrafen.atvlauncher.widget.RecyclerView.ItemModel
import ca.pelrafen.atvlauncher.widget.RecyclerView.ViewHolder
import ca.pelrafen.atvlauncher.widget.RecyclerView.ViewRenderer
import ca.pelrafen.atvlauncher.widget.RecyclerView.ViewWrapper

import java.util.Collections
import kotlin.math.abs

open class HorizontalSectionAdapter : SectionAdapter() {

    // region Inner adapter that does the actual work

    class InnerRecyclerViewAdapter : ItemListenerRecyclerViewAdapter() {

        private companion object {
            const val TAG = "HorizontalSectionAdapter"
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            // Only holders whose itemView is a ViewWrapper get the height mode; any other holder
            // is returned unchanged.
            val holder = super.onCreateViewHolder(parent, viewType)
            // Use the height as the ratio datum for every cell.
            (holder.itemView as? ViewWrapper)?.setRatioDatumMode(ViewWrapper.RatioDatumMode.HEIGHT)
            return holder
        }

        init {
            // Item changes go through DiffUtil by default.
            enableDiffUtil()
        }

        /**
         * True unless the recycler view is an [EditableHorizontalGridView]
         * whose grid isn't ready yet.
         */
        private val isGridReady: Boolean
            get() = recyclerView.let {
                if (it is EditableHorizontalGridView) it.isGridReady else true
            }

        fun addItem(item: ItemModel) {
            // Builds a new list rather than mutating, so the diff can compare the old contents
            // against the new ones.
            setItems(items + item)
        }

        override fun setItems(items: List<ItemModel>) {
            // When the grid is not ready, diffing is turned off for this one call, and the list is
            // then rebound in full with notifyDataSetChanged.
            if (isGridReady) {
                super.setItems(items)
            } else {
                Log.w(TAG, "setItems: mGrid nulled, using notifyDataSetChanged (no diff)")
                disableDiffUtil()
                try {
                    super.setItems(items)
                } finally {
                    enableDiffUtil()
                }
                notifyDataSetChanged()
            }
        }

        fun addItem(index: Int, item: ItemModel) {
            // Copies first; add throws IndexOutOfBoundsException for an index outside 0..size,
            // since nothing clamps it here.
            setItems(items.toMutableList().apply { add(index, item) })
        }

        fun removeItem(item: ItemModel) {
            setItems(items - item)
        }

        fun removeItemAt(index: Int) {
            setItems(items.toMutableList().apply { removeAt(index) })
        }

        fun insertItemDirect(index: Int, item: ItemModel) {
            // Clamps instead of throwing: with 5 items, index 7 becomes 5 (append) and -2 becomes
            // 0, and the insert notification uses the clamped slot.
            val safeIndex = index.coerceIn(0, items.size)
            items.add(safeIndex, item)
            notifyItemInserted(safeIndex)
        }

        fun removeItemDirect(index: Int) {
            // An index out of range is ignored without any notification.
            if (index < 0 || index >= items.size) return
            items.removeAt(index)
            notifyItemRemoved(index)
        }

        fun replaceItemDirect(index: Int, item: ItemModel) {
            if (index < 0 || index >= items.size) return
            items[index] = item
            notifyItemChanged(index)
        }

        fun swapItems(from: Int, to: Int) {
            if (from == to || from < 0 || to < 0 || from >= items.size || to >= items.size) return
            // The model is swapped before any notification, so both the full-rebind path and the
            // move path reflect the new order.
            Collections.swap(items, from, to)

            if (!isGridReady) {
                // Grid not ready: the model is already swapped, so just
                // rebind everything.
                Log.w(TAG, "swapItems: mGrid nulled, using notifyDataSetChanged (no move animation)")
                notifyDataSetChanged()
                return
            }
            try {
                notifyItemMoved(from, to)
                // notifyItemMoved only covers the two ends, so refresh the
                // cells in between as well.
                if (abs(to - from) > 1) {
                    // Moving from 2 to 5 gives start 2 and count 4, so positions 2 through 5 are
                    // rebound.
                    val start = minOf(from, to)
                    val count = maxOf(from, to) - start + 1
                    notifyItemRangeChanged(start, count)
                }
            } catch (e: Exception) {
                // If any notify call throws, a full rebind still shows the already-swapped model.
                notifyDataSetChanged()
            }
        }
    }

    // endregion

    // region State

    val innerAdapter = InnerRecyclerViewAdapter()

    override var recyclerView: RecyclerView? = null
        get() = innerAdapter.recyclerView

    override var itemClickListener: ((ViewHolder, Int) -> Unit)? = null
        set(value) { innerAdapter.itemClickListener = value; field = value }

    override var itemFocusChangeListener: ((ViewHolder, Int, Boolean) -> Unit)? = null
        set(value) { innerAdapter.itemFocusChangeListener = value; field = value }

    override var itemLongClickListener: ((ViewHolder, Int) -> Boolean)? = null
        set(value) { innerAdapter.itemLongClickListener = value; field = value }

    override var itemTouchListener: ((ViewHolder, Int, MotionEvent) -> Boolean)? = null
        set(value) { innerAdapter.itemTouchListener = value; field = value }

    private var localState: String? = null
    /**
     * The base class, then the inner adapter, then the local copy are updated, so state
     * reflects the new id only after both have been told.
     */
    override var state: String?
        get() = localState
        set(newStateId) {
            super.state = newStateId
            innerAdapter.state = newStateId
            localState = newStateId
        }

    override fun setItems(items: List<ItemModel>) {
        innerAdapter.setItems(items)
    }

    override fun getItems(): ArrayList<ItemModel> {
        return innerAdapter.getItems()
    }

    override fun addItem(item: ItemModel) {
        innerAdapter.addItem(item)
    }

    override fun addItem(index: Int, item: ItemModel) {
        innerAdapter.addItem(index, item)
    }

    override fun removeItem(item: ItemModel) {
        innerAdapter.removeItem(item)
    }

    override fun removeItemAt(index: Int) {
        innerAdapter.removeItemAt(index)
    }

    override fun swapItems(from: Int, to: Int) {
        innerAdapter.swapItems(from, to)
    }

    override fun insertItemDirect(index: Int, item: ItemModel) {
        // Defer to the grid's next frame when it isn't ready yet.
        withReadyGrid { innerAdapter.insertItemDirect(index, item) }
    }

    override fun removeItemDirect(index: Int) {
        // If the grid is not ready, the removal is posted like an insert; its range check runs
        // against the list as it stands when the post executes.
        withReadyGrid { innerAdapter.removeItemDirect(index) }
    }

    override fun replaceItemDirect(index: Int, item: ItemModel) {
        // Unlike insert and remove, the replace is never deferred and runs at once whatever the
        // grid state.
        innerAdapter.replaceItemDirect(index, item)
    }

    /** Runs [block] now, or posts it to the grid when the grid isn't ready. */
    private inline fun withReadyGrid(crossinline block: () -> Unit) {
        // A null or non-editable view runs the block at once.
        val view = recyclerView as? EditableHorizontalGridView
        if (view != null && !view.isGridReady) {
            // The posted block keeps the index from call time, so changes made before the next
            // frame can shift what it points at.
            view.post { block() }
            return
        }
        block()
    }

    override fun registerRenderer(renderer: ViewRenderer<*>) {
        innerAdapter.registerRenderer(renderer)
    }

    override fun getRenderers(): Collection<ViewRenderer<*>> {
        return innerAdapter.getRenderers()
    }

    override fun setDiffCallback(diffCallback: DiffCallback<ItemModel>) {
        innerAdapter.setDiffCallback(diffCallback)
    }

    override var editMode: Boolean = false
        set(value) {
            // Only a grid attached at this moment receives the value; this code does not reapply
            // it to a grid that attaches later.
            field = value
            (recyclerView as? EditableHorizontalGridView)?.setEditMode(value)
        }

    // endregion

    var numRows: Int = 1
        set(value) {
            field = value
            (recyclerView as? EditableHorizontalGridView)?.let {
                // Goes through safeSetNumRows, so setting the value the grid already has is
                // skipped.
                safeSetNumRows(it, value)
            }
        }

    var scrollBehavior: ScrollBehavior = ScrollBehavior.NORMAL
        set(value) {
            field = value
            (recyclerView as? EditableHorizontalGridView)?.setScrollBehavior(value)
        }

    companion object {
        /**
         * Apply numRows to [rv] only when the value actually
         * differs from the GridView's current.
         */
        internal fun safeSetNumRows(rv: EditableHorizontalGridView, value: Int) {
            // If the grid already has 2 rows, setting 2 makes no setNumRows call.
            if (rv.getNumRows() != value) {
                rv.setNumRows(value)
            }
        }
    }
}
