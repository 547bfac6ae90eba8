/*
 * Subclasses ClockConfigureActivity, overriding its face property with ClockFace.KIOSK.
 */
package ca.pelrafen.atvlauncher.clockwidgets.config

import ca.pelrafen.atvlauncher.clockwidgets.render.ClockFace

class KioskConfigureActivity : ClockConfigureActivity() {
    override val face = ClockFace.KIOSK
}
