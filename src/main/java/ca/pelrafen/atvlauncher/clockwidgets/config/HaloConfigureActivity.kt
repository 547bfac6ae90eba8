/*
 * Subclasses ClockConfigureActivity, overriding its face property with ClockFace.HALO.
 */
package ca.pelrafen.atvlauncher.clockwidgets.config

import ca.pelrafen.atvlauncher.clockwidgets.render.ClockFace

class HaloConfigureActivity : ClockConfigureActivity() {
    override val face = ClockFace.HALO
}
