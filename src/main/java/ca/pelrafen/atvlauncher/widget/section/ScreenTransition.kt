package ca.pelrafen.atvlauncher.widget.section

/**
 * How a screen swap is played.
 */
enum class ScreenTransition {
    /**
     * Only two modes exist, so an exhaustive when needs no else branch.
     */
    SMOOTH,

    INSTANT,
}
