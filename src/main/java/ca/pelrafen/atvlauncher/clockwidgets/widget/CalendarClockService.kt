/*
 * Binds the CALENDAR face and CalendarConfigureActivity to ClockWidgetService, which loads, draws
 * and pushes every widget of this service.
 */
package ca.pelrafen.atvlauncher.clockwidgets.widget

import android.app.Activity

import ca.pelrafen.atvlauncher.clockwidgets.config.CalendarConfigureActivity
import ca.pelrafen.atvlauncher.clockwidgets.render.ClockFace

class CalendarClockService : ClockWidgetService() {
    override val face: ClockFace = ClockFace.CALENDAR
    override val configureActivity: Class<out Activity> = CalendarConfigureActivity::class.java
}
