/*
 * Binds the DEPARTURE face and DepartureConfigureActivity to ClockWidgetService, which loads,
 * draws and pushes every widget of this service.
 */
package ca.pelrafen.atvlauncher.clockwidgets.widget

import android.app.Activity

import ca.pelrafen.atvlauncher.clockwidgets.config.DepartureConfigureActivity
import ca.pelrafen.atvlauncher.clockwidgets.render.ClockFace

class DepartureClockService : ClockWidgetService() {
    override val face: ClockFace = ClockFace.DEPARTURE
    override val configureActivity: Class<out Activity> = DepartureConfigureActivity::class.java
}
