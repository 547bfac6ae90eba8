/*
 * Subclasses ClockConfigureActivity, overriding its face property with ClockFace.STACK.
 */
package ca.pelrafen.atvlauncher.clockwidgets.config

import ca.pelrafen.atvlauncher.clockwidgets.render.ClockFace

class StackConfigureActivity : ClockConfigureActivity() {
    override val face = ClockFace.STACK
}
