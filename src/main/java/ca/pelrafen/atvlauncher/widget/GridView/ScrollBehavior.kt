/*
 * Two scrolling modes: normal and wrap-around.
 */
package ca.pelrafen.atvlauncher.widget.GridView

enum class ScrollBehavior { NORMAL, WRAP_AROUND }
