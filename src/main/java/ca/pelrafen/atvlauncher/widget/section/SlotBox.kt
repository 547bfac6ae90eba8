/*
 * A slot's float rectangle; its width and height derive from its edges.
 */
package ca.pelrafen.atvlauncher.widget.section

data class SlotBox(val left: Float, val top: Float, val right: Float, val bottom: Float) {
    val width get() = right - left
    val height get() = bottom - top
}
