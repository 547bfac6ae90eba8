/*
 * Configure screen for the arc-hours face; the base class supplies all behaviour.
 */
package ca.pelrafen.atvlauncher.clockwidgets.config

import ca.pelrafen.atvlauncher.clockwidgets.render.ClockFace

class ArcHoursConfigureActivity : ClockConfigureActivity() {
    override val face = ClockFace.ARC_HOURS
}
