/*
 * Binds the TOWER face and TowerConfigureActivity to ClockWidgetService, which loads, draws and
 * pushes every widget of this service.
 */
package ca.pelrafen.atvlauncher.clockwidgets.widget

import android.app.Activity

import ca.pelrafen.atvlauncher.clockwidgets.config.TowerConfigureActivity
import ca.pelrafen.atvlauncher.clockwidgets.render.ClockFace

class TowerClockService : ClockWidgetService() {
    override val face: ClockFace = ClockFace.TOWER
    override val configureActivity: Class<out Activity> = TowerConfigureActivity::class.java
}
