/*
 * Adapts a list of ItemModel to RecyclerView by routing each item's type to a registered
 * ViewRenderer, which creates, binds and unbinds the holders. Holders are tracked from bind until
 * recycling or detachment. A change of the state string therefore reaches each tracked holder
 * through onStateTransition, and newly bound holders enter the current state. setItems replaces
 * the list, optionally diffing it with DiffUtil and forwarding each update to mUpdateCallback
 * before notifying. A renderer must be registered for every type before its items are shown, or
 * creation and binding throw.
 */
package ca.pelrafen.atvlauncher.widget.RecyclerView

import android.view.ViewGroup

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListUpdateCallback
import androidx.recyclerview.widget.RecyclerView

open class RecyclerViewAdapter : RecyclerView.Adapter<ViewHolder>() {

    var afterBind: ((ViewHolder) -> Unit)? = null

    /**
     * Setting the same id is ignored; otherwise each bound holder is given the new and old ids
     * before the field changes.
     */
    open var state: String? = null
        set(stateId) {
            if (field == stateId) return
            boundViewHolders.forEach { holder ->
                holder.renderer?.onStateTransition(stateId, field, holder)
            }
            field = stateId
        }

    open var recyclerView: RecyclerView? = null
    internal val items = arrayListOf<ItemModel>()

    /**
     * Keeps builders to be associated with model types.
     */
    private val renderersByType = HashMap<Int, ViewRenderer<*>>()
    protected val boundViewHolders = arrayListOf<ViewHolder>()
    private var mDiffUtilEnabled = false
    private var mDiffCallback: DiffCallback<ItemModel> = DefaultDiffCallback()
    protected var mUpdateCallback: ListUpdateCallback? = null

    open fun getRenderers(): Collection<ViewRenderer<*>> {
        return renderersByType.values
    }

    open fun registerRenderer(renderer: ViewRenderer<*>) {
        // One renderer per type; registering another with the same type replaces it.
        renderersByType[renderer.type] = renderer
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val renderer = renderersByType[viewType]
        return renderer?.createViewHolder(parent) ?: throw RuntimeException("Could not find renderer of type: " + viewType)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val model = getItem(position)
        val renderer = renderersByType[model.type] ?: throw RuntimeException("Not supported View Holder: " + holder)
        holder.model = model
        // The order is renderer bind, then afterBind, then entry into the current state with no
        // old state.
        holder.renderer = renderer as ViewRenderer<ViewHolder>
        holder.renderer!!.onBindViewHolder(holder)
        afterBind?.invoke(holder)
        holder.renderer!!.onStateTransition(state, null, holder)
        // A rebound holder is already listed, so it is not added twice.
        if (!boundViewHolders.contains(holder)) {
            boundViewHolders.add(holder)
        }
    }

    /**
     * The holder is removed before unbinding, so later state changes no longer reach it.
     */
    override fun onViewRecycled(holder: ViewHolder) {
        boundViewHolders.remove(holder)
        holder.renderer?.onUnbindViewHolder(holder)
    }

    override fun onViewAttachedToWindow(holder: ViewHolder) {
        holder.renderer?.onViewAttachedToWindow(holder)
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        this.recyclerView = recyclerView
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        // Only detachment from the view stored here clears the tracked holders.
        if (this.recyclerView === recyclerView) {
            this.boundViewHolders.clear()
            this.recyclerView = null
        }
        super.onDetachedFromRecyclerView(recyclerView)
    }

    override fun getItemViewType(position: Int): Int {
        return getItem(position).type
    }

    fun getItem(position: Int): ItemModel {
        return items[position]
    }

    open fun getItems(): ArrayList<ItemModel> {
        return items
    }

    fun forEachBoundViewHolder(action: (ViewHolder) -> Unit) {
        boundViewHolders.forEach { holder -> action(holder) }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    open fun setItems(items: List<ItemModel>) {
        var items = items
        // When given its own list, the adapter copies it first, since clearing this.items would
        // otherwise empty the source too.
        val self = this.items === items
        if (self) {
            items = ArrayList(items)
        }
        if (mDiffUtilEnabled) {
            // The diff is computed from the old contents before they are replaced. The new
            // contents are in place before updates are dispatched, so notifications see the new
            // size.
            mDiffCallback.setItems(this.items, items)
            val result = DiffUtil.calculateDiff(mDiffCallback)
            this.items.clear()
            this.items.addAll(items)
            result.dispatchUpdatesTo(object : ListUpdateCallback {

                override fun onInserted(position: Int, count: Int) {
                    mUpdateCallback?.onInserted(position, count)
                    notifyItemRangeInserted(position, count)
                }

                override fun onRemoved(position: Int, count: Int) {
                    mUpdateCallback?.onRemoved(position, count)
                    notifyItemRangeRemoved(position, count)
                }

                override fun onMoved(fromPosition: Int, toPosition: Int) {
                    mUpdateCallback?.onMoved(fromPosition, toPosition)
                    notifyItemMoved(fromPosition, toPosition)
                }

                override fun onChanged(position: Int, count: Int, payload: Any?) {
                    mUpdateCallback?.onChanged(position, count, payload)
                    notifyItemRangeChanged(position, count, payload)
                }

            })
        } else {
            // This branch issues no notify call.
            this.items.clear()
            this.items.addAll(items)
        }
    }

    fun enableDiffUtil() {
        mDiffUtilEnabled = true
    }

    fun disableDiffUtil() {
        mDiffUtilEnabled = false

    }

    open fun setDiffCallback(diffCallback: DiffCallback<ItemModel>) {
        // Setting a callback also turns diffing on.
        mDiffCallback = diffCallback
        enableDiffUtil()
    }


    fun setUpdateCallback(updateCallback: ListUpdateCallback) {
        mUpdateCallback = updateCallback
    }

}
