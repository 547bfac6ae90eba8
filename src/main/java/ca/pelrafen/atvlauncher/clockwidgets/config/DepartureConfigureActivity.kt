/*
 * Subclasses ClockConfigureActivity, overriding its face property with ClockFace.DEPARTURE.
 */
package ca.pelrafen.atvlauncher.clockwidgets.config

import ca.pelrafen.atvlauncher.clockwidgets.render.ClockFace

class DepartureConfigureActivity : ClockConfigureActivity() {
    override val face = ClockFace.DEPARTURE
}
