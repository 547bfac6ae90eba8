/*
 * Subclasses ClockConfigureActivity, overriding its face property with ClockFace.MASTHEAD.
 */
package ca.pelrafen.atvlauncher.clockwidgets.config

import ca.pelrafen.atvlauncher.clockwidgets.render.ClockFace

class MastheadConfigureActivity : ClockConfigureActivity() {
    override val face = ClockFace.MASTHEAD
}
