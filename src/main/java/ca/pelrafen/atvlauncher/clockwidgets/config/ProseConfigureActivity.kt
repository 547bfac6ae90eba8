/*
 * Subclasses ClockConfigureActivity, overriding its face property with ClockFace.PROSE.
 */
package ca.pelrafen.atvlauncher.clockwidgets.config

import ca.pelrafen.atvlauncher.clockwidgets.render.ClockFace

class ProseConfigureActivity : ClockConfigureActivity() {
    override val face = ClockFace.PROSE
}
