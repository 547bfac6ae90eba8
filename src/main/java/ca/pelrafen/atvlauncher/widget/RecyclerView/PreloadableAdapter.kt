/*
 * Lets an adapter return the item at a position for preloading, or null.
 */
package ca.pelrafen.atvlauncher.widget.RecyclerView

interface PreloadableAdapter {
    fun getItemForPreload(position: Int) : ItemModel?
}
