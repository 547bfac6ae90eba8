/*
 * Binds the MERIDIAN face and MeridianConfigureActivity to ClockWidgetService, which loads, draws
 * and pushes every widget of this service.
 */
package ca.pelrafen.atvlauncher.clockwidgets.widget

import android.app.Activity

import ca.pelrafen.atvlauncher.clockwidgets.config.MeridianConfigureActivity
import ca.pelrafen.atvlauncher.clockwidgets.render.ClockFace

class MeridianClockService : ClockWidgetService() {
    override val face: ClockFace = ClockFace.MERIDIAN
    override val configureActivity: Class<out Activity> = MeridianConfigureActivity::class.java
}
