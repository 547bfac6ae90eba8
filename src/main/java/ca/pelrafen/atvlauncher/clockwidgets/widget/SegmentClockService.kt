/*
 * Binds the SEGMENT face and SegmentConfigureActivity to ClockWidgetService, which loads, draws
 * and pushes every widget of this service.
 */
package ca.pelrafen.atvlauncher.clockwidgets.widget

import android.app.Activity

import ca.pelrafen.atvlauncher.clockwidgets.config.SegmentConfigureActivity
import ca.pelrafen.atvlauncher.clockwidgets.render.ClockFace

class SegmentClockService : ClockWidgetService() {
    override val face: ClockFace = ClockFace.SEGMENT
    override val configureActivity: Class<out Activity> = SegmentConfigureActivity::class.java
}
