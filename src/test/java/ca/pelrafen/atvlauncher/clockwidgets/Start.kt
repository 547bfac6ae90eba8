package ca.pelrafen.atvlauncher.clockwidgets

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import ca.pelrafen.atvlauncher.launcher.StandInLauncher
import ca.pelrafen.atvlauncher.widget.api.CustomWidgetContract
import ca.pelrafen.atvlauncher.widget.api.WidgetEnvironment
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start command (README): runs the app under Robolectric as a user meets it and writes what
 * the screen shows to target/start/. Not a test: surefire runs it only when named with -Dtest=Start.
 * 1. The showcase, as opening the app shows it.
 * 2. The stand-in launcher hosts every face's widget at -Dsize=WxH (default 640x360).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = TV)
class Start {

    private val out = File("target/start").apply { mkdirs() }

    @Test
    fun start() {
        val showcase = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        println("showcase: " + save(showcase, File(out, "showcase.png")))

        val (w, h) = System.getProperty("size", "640x360").split("x").map { it.trim().toInt() }
        val launcher = StandInLauncher(RuntimeEnvironment.getApplication())
        for (info in launcher.discover()) {
            val slot = launcher.slot(info, "start-${info.label}", WidgetEnvironment(w, h, 2f, 100))
            slot.attach()
            slot.update(CustomWidgetContract.REASON_BIND)
            val push = slot.nextPush() ?: error("${info.label} pushed nothing")
            val shown = slot.show(push)
            val png = StandInLauncher.savePng(shown, File(out, "widget-${info.label.replace(' ', '_')}.png"))
            val opens = slot.click(shown)
            println("widget: ${info.label} ${w}x$h next update in ${push.nextUpdateMs} ms; click opens " +
                "${opens?.component?.shortClassName} for ${opens?.getStringExtra(CustomWidgetContract.EXTRA_CONFIGURE_WIDGET_ID)}: $png")
        }
    }
}

/** A 1080p TV screen. */
const val TV = "w960dp-h540dp-land-television-xhdpi"

/** Lets posted work run, then draws the activity's whole window into [file]. */
fun save(activity: Activity, file: File): String {
    shadowOf(Looper.getMainLooper()).idle()
    val root = activity.window.decorView
    val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
    root.draw(Canvas(bitmap))
    file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    return file.path
}
