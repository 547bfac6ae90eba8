/*
 * Binds the KIOSK face and KioskConfigureActivity to ClockWidgetService, which loads, draws and
 * pushes every widget of this service.
 */
package ca.pelrafen.atvlauncher.clockwidgets.widget

import android.app.Activity

import ca.pelrafen.atvlauncher.clockwidgets.config.KioskConfigureActivity
import ca.pelrafen.atvlauncher.clockwidgets.render.ClockFace

class KioskClockService : ClockWidgetService() {
    override val face: ClockFace = ClockFace.KIOSK
    override val configureActivity: Class<out Activity> = KioskConfigureActivity::class.java
}
