/*
 * Configure screen for the arc face; the base class supplies all behaviour.
 */
package ca.pelrafen.atvlauncher.clockwidgets.config

import ca.pelrafen.atvlauncher.clockwidgets.render.ClockFace

class ArcConfigureActivity : ClockConfigureActivity() {
    override val face = ClockFace.ARC
}
