/*
 * Requires each model to expose an integer type value.
 */
package ca.pelrafen.atvlauncher.widget.RecyclerView

interface ItemModel {
    val type: Int
}
