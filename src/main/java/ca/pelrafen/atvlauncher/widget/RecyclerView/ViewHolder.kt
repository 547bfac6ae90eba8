/*
 * Carries the item model and renderer the adapter assigns on bind, so later callbacks reach the
 * same renderer.
 */
package ca.pelrafen.atvlauncher.widget.RecyclerView

import android.view.View

import androidx.recyclerview.widget.RecyclerView

/**
 * Generic implementation of {@link RecyclerView.ViewHolder}.
 */
open class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    var model : ItemModel? = null
    var renderer : ViewRenderer<ViewHolder>? = null

}
