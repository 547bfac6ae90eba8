package ca.pelrafen.atvlauncher.clockwidgets

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start command (README): runs the app under Robolectric as a user opens it and writes what
 * the screen shows to target/start/. Not a test: surefire runs it only when named with -Dtest=Start.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = TV)
class Start {

    @Test
    fun start() {
        val out = File("target/start").apply { mkdirs() }
        val showcase = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        println("showcase: " + save(showcase, File(out, "showcase.png")))
    }
}

/** A 1080p TV screen. */
const val TV = "w960dp-h540dp-land-television-xhdpi"

/** Lets posted work run, then draws the activity's whole window into [file]. */
fun save(activity: Activity, file: File): String {
    val looper = shadowOf(Looper.getMainLooper())
    looper.idle()
    val root = activity.window.decorView
    val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
    root.draw(Canvas(bitmap))
    file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    return file.path
}
