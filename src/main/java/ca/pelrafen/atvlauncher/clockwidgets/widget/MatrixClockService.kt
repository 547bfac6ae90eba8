/*
 * Binds the MATRIX face and MatrixConfigureActivity to ClockWidgetService, which loads, draws and
 * pushes every widget of this service.
 */
package ca.pelrafen.atvlauncher.clockwidgets.widget

import android.app.Activity

import ca.pelrafen.atvlauncher.clockwidgets.config.MatrixConfigureActivity
import ca.pelrafen.atvlauncher.clockwidgets.render.ClockFace

class MatrixClockService : ClockWidgetService() {
    override val face: ClockFace = ClockFace.MATRIX
    override val configureActivity: Class<out Activity> = MatrixConfigureActivity::class.java
}
