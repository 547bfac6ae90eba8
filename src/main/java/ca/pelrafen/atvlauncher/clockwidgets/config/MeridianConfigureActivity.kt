/*
 * Subclasses ClockConfigureActivity, overriding its face property with ClockFace.MERIDIAN.
 */
package ca.pelrafen.atvlauncher.clockwidgets.config

import ca.pelrafen.atvlauncher.clockwidgets.render.ClockFace

class MeridianConfigureActivity : ClockConfigureActivity() {
    override val face = ClockFace.MERIDIAN
}
