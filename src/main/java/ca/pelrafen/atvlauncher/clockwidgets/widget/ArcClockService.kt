/*
 * Binds the ARC face and ArcConfigureActivity to ClockWidgetService, which loads, draws and pushes
 * every widget of this service.
 */
package ca.pelrafen.atvlauncher.clockwidgets.widget

import android.app.Activity

import ca.pelrafen.atvlauncher.clockwidgets.config.ArcConfigureActivity
import ca.pelrafen.atvlauncher.clockwidgets.render.ClockFace

class ArcClockService : ClockWidgetService() {
    override val face: ClockFace = ClockFace.ARC
    override val configureActivity: Class<out Activity> = ArcConfigureActivity::class.java
}
