/*
 * Adds optional click, long-click, focus and touch callbacks to the base adapter by attaching view
 * listeners to each item view whenever it is bound. Each callback gets the holder and its current
 * adapter position.
 */
package ca.pelrafen.atvlauncher.widget.RecyclerView

import android.view.MotionEvent
import androidx.recyclerview.widget.RecyclerView

/**
 * 可以注册Item事件监听器的RecyclerView Adapter
 */
open class ItemListenerRecyclerViewAdapter : RecyclerViewAdapter() {

    open var itemClickListener: ((ViewHolder, Int) -> Unit)? = null
    open var itemLongClickListener: ((ViewHolder, Int) -> Boolean)? = null
    open var itemFocusChangeListener: ((ViewHolder, Int, Boolean) -> Unit)? = null
    open var itemTouchListener: ((ViewHolder, Int, MotionEvent) -> Boolean)? = null

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        bindItemEvents(holder)
    }

    private fun bindItemEvents(holder: ViewHolder) {
        // 如果ItemView是一个RecyclerView，一般内部进行了重新编写事件
        if (holder.itemView is RecyclerView) {
            return
        }

        holder.itemView.setOnClickListener {
            // The listener properties and the position are read when the event fires, so callbacks
            // set after binding and items that have moved still see current values.
            itemClickListener?.invoke(holder, holder.bindingAdapterPosition)
        }

        holder.itemView.setOnLongClickListener {
            // Without a callback the long click returns false, leaving the event unconsumed.
            itemLongClickListener?.invoke(holder, holder.bindingAdapterPosition) ?: false
        }

        holder.itemView.setOnFocusChangeListener { _, hasFocus ->
            itemFocusChangeListener?.invoke(holder, holder.bindingAdapterPosition, hasFocus)
        }

        holder.itemView.setOnTouchListener { _, event ->
            itemTouchListener?.invoke(holder, holder.bindingAdapterPosition, event) ?: false
        }
    }

}
