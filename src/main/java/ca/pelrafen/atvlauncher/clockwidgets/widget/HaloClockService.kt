/*
 * Binds the HALO face and HaloConfigureActivity to ClockWidgetService, which loads, draws and
 * pushes every widget of this service.
 */
package ca.pelrafen.atvlauncher.clockwidgets.widget

import android.app.Activity

import ca.pelrafen.atvlauncher.clockwidgets.config.HaloConfigureActivity
import ca.pelrafen.atvlauncher.clockwidgets.render.ClockFace

class HaloClockService : ClockWidgetService() {
    override val face: ClockFace = ClockFace.HALO
    override val configureActivity: Class<out Activity> = HaloConfigureActivity::class.java
}
