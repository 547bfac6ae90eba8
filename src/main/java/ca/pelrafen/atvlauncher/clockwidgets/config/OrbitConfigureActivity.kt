/*
 * Subclasses ClockConfigureActivity, overriding its face property with ClockFace.ORBIT.
 */
package ca.pelrafen.atvlauncher.clockwidgets.config

import ca.pelrafen.atvlauncher.clockwidgets.render.ClockFace

class OrbitConfigureActivity : ClockConfigureActivity() {
    override val face = ClockFace.ORBIT
}
