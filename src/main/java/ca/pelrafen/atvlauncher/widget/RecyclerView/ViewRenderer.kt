/*
 * Creates and binds holders for one view type and switches them between named states through
 * attached StateRenderers.
 */
package ca.pelrafen.atvlauncher.widget.RecyclerView

import android.content.Context
import android.view.ViewGroup

abstract class ViewRenderer<VH : ViewHolder>(val type: Int, val context: Context) {
    private val stateRenderers = arrayListOf<StateRenderer<in VH>>()

    abstract fun createViewHolder(parent: ViewGroup): VH

    abstract fun onBindViewHolder(holder: VH)
    abstract fun onUnbindViewHolder(holder: VH)
    abstract fun onViewAttachedToWindow(holder: VH)

    /**
     * StateRenderers are kept in call order and never removed.
     */
    fun addStateViewRenderer(stateRenderer: StateRenderer<in VH>) {
        stateRenderers.add(stateRenderer)
    }

    /**
     * Exits the old state before entering the new one; a null id, or an id no StateRenderer
     * supports, skips that half.
     */
    fun onStateTransition(newStateId: String?, oldStateId: String?, holder: VH) {
        val oldReference = getStateViewRendererByStateId(oldStateId)
        oldReference?.exitState(holder)
        val newReference = getStateViewRendererByStateId(newStateId)
        newReference?.enterState(holder)
    }

    private fun getStateViewRendererByStateId(stateId: String?): StateRenderer<in VH>? {
        stateId ?: return null
        // The first StateRenderer in registration order that supports the id wins.
        return stateRenderers.firstOrNull { reference -> reference.isStateSupported(stateId) }
    }

    abstract class StateRenderer<VH>(val context: Context) {
        abstract fun isStateSupported(stateId: String): Boolean

        abstract fun exitState(holder: VH)

        abstract fun enterState(holder: VH)

    }
}
