/*
 * Binds the STACK face and StackConfigureActivity to ClockWidgetService, which loads, draws and
 * pushes every widget of this service.
 */
package ca.pelrafen.atvlauncher.clockwidgets.widget

import android.app.Activity

import ca.pelrafen.atvlauncher.clockwidgets.config.StackConfigureActivity
import ca.pelrafen.atvlauncher.clockwidgets.render.ClockFace

class StackClockService : ClockWidgetService() {
    override val face: ClockFace = ClockFace.STACK
    override val configureActivity: Class<out Activity> = StackConfigureActivity::class.java
}
