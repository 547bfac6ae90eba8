/*
 * Declares setters for a ratio datum mode (width, height or none) and a float level.
 */
package ca.pelrafen.atvlauncher.widget.RecyclerView

interface ViewWrapper {
    enum class RatioDatumMode {
        WIDTH,
        HEIGHT,
        NONE
    }

    fun setRatioDatumMode(ratioDatumMode: RatioDatumMode)

    fun setLevel(level: Float)
}
