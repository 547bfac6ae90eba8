/*
 * Subclasses ClockConfigureActivity, overriding its face property with ClockFace.TERMINAL.
 */
package ca.pelrafen.atvlauncher.clockwidgets.config

import ca.pelrafen.atvlauncher.clockwidgets.render.ClockFace

class TerminalConfigureActivity : ClockConfigureActivity() {
    override val face = ClockFace.TERMINAL
}
