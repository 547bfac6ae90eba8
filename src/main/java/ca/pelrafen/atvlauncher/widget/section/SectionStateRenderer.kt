package ca.pelrafen.atvlauncher.widget.section

/** Renders one or more section states; registered with [SectionRenderer.addStateRenderer]. */
interface SectionStateRenderer {
    fun isStateSupported(stateId: String): Boolean

    fun enterState(holder: SectionViewHolder)

    fun exitState(holder: SectionViewHolder)
}
