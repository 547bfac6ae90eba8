/*
 * Binds the ORBIT face and OrbitConfigureActivity to ClockWidgetService, which loads, draws and
 * pushes every widget of this service.
 */
package ca.pelrafen.atvlauncher.clockwidgets.widget

import android.app.Activity

import ca.pelrafen.atvlauncher.clockwidgets.config.OrbitConfigureActivity
import ca.pelrafen.atvlauncher.clockwidgets.render.ClockFace

class OrbitClockService : ClockWidgetService() {
    override val face: ClockFace = ClockFace.ORBIT
    override val configureActivity: Class<out Activity> = OrbitConfigureActivity::class.java
}
