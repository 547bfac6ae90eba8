/*
 * Binds the PROSE face and ProseConfigureActivity to ClockWidgetService, which loads, draws and
 * pushes every widget of this service.
 */
package ca.pelrafen.atvlauncher.clockwidgets.widget

import android.app.Activity

import ca.pelrafen.atvlauncher.clockwidgets.config.ProseConfigureActivity
import ca.pelrafen.atvlauncher.clockwidgets.render.ClockFace

class ProseClockService : ClockWidgetService() {
    override val face: ClockFace = ClockFace.PROSE
    override val configureActivity: Class<out Activity> = ProseConfigureActivity::class.java
}
