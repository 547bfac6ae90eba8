/*
 * Binds the ARC_HOURS face and ArcHoursConfigureActivity to ClockWidgetService, which loads, draws
 * and pushes every widget of this service.
 */
package ca.pelrafen.atvlauncher.clockwidgets.widget

import android.app.Activity

import ca.pelrafen.atvlauncher.clockwidgets.config.ArcHoursConfigureActivity
import ca.pelrafen.atvlauncher.clockwidgets.render.ClockFace

class ArcHoursClockService : ClockWidgetService() {
    override val face: ClockFace = ClockFace.ARC_HOURS
    override val configureActivity: Class<out Activity> = ArcHoursConfigureActivity::class.java
}
