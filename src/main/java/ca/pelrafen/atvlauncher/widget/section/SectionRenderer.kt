package ca.pelrafen.atvlauncher.widget.section

/**
 * SectionRenderer delegates visual state transitions to registered [SectionStateRenderer]s.
 *
 * On a transition the first renderer supporting the old state exits it, then the
 * first renderer supporting the new state enters it.
 */
class SectionRenderer {

    /**
     * Renderers are tried in registration order, and the first one that supports an id handles it.
     */
    private val stateRenderers = mutableListOf<SectionStateRenderer>()

    fun addStateRenderer(renderer: SectionStateRenderer) {
        stateRenderers += renderer
    }

    fun onStateTransition(newStateId: String?, oldStateId: String?, holder: SectionViewHolder) {
        // Null ids are tested as empty strings. If no renderer supports an id, that step is
        // skipped.
        stateRenderers.firstOrNull { it.isStateSupported(oldStateId.orEmpty()) }?.exitState(holder)
        stateRenderers.firstOrNull { it.isStateSupported(newStateId.orEmpty()) }?.enterState(holder)
    }
}
