/*
 * Binds the TERMINAL face and TerminalConfigureActivity to ClockWidgetService, which loads, draws
 * and pushes every widget of this service.
 */
package ca.pelrafen.atvlauncher.clockwidgets.widget

import android.app.Activity

import ca.pelrafen.atvlauncher.clockwidgets.config.TerminalConfigureActivity
import ca.pelrafen.atvlauncher.clockwidgets.render.ClockFace

class TerminalClockService : ClockWidgetService() {
    override val face: ClockFace = ClockFace.TERMINAL
    override val configureActivity: Class<out Activity> = TerminalConfigureActivity::class.java
}
