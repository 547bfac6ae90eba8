/*
 * Subclasses ClockConfigureActivity, overriding its face property with ClockFace.TOWER.
 */
package ca.pelrafen.atvlauncher.clockwidgets.config

import ca.pelrafen.atvlauncher.clockwidgets.render.ClockFace

class TowerConfigureActivity : ClockConfigureActivity() {
    override val face = ClockFace.TOWER
}
