/*
 * Binds the MASTHEAD face and MastheadConfigureActivity to ClockWidgetService, which loads, draws
 * and pushes every widget of this service.
 */
package ca.pelrafen.atvlauncher.clockwidgets.widget

import android.app.Activity

import ca.pelrafen.atvlauncher.clockwidgets.config.MastheadConfigureActivity
import ca.pelrafen.atvlauncher.clockwidgets.render.ClockFace

class MastheadClockService : ClockWidgetService() {
    override val face: ClockFace = ClockFace.MASTHEAD
    override val configureActivity: Class<out Activity> = MastheadConfigureActivity::class.java
}
