package ca.pelrafen.atvlauncher.clockwidgets

import android.app.Application
import ca.pelrafen.atvlauncher.clockwidgets.render.ClockFonts

/**
 * The package's [Application]. Attaches the clock fonts as soon as the process starts, so the
 * renderer has them before anything draws.
 */
class ClockWidgetsApp : Application() {
    /**
     * Application.onCreate runs before any activity or receiver of this process is created.
     */
    override fun onCreate() {
        super.onCreate()
        ClockFonts.attach(this)
    }
}
