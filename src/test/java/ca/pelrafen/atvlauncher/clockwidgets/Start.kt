package ca.pelrafen.atvlauncher.clockwidgets

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.content.Intent
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import androidx.test.platform.app.InstrumentationRegistry
import ca.pelrafen.atvlauncher.clockwidgets.render.ClockFace
import ca.pelrafen.atvlauncher.launcher.StandInLauncher
import ca.pelrafen.atvlauncher.widget.api.CustomWidgetContract
import ca.pelrafen.atvlauncher.widget.api.WidgetEnvironment
import ca.pelrafen.atvlauncher.widget.api.WidgetUpdate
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
 * 3. A click on the -Dface widget (default halo) opens its configure screen, which gets the D-pad
 *    keys of -Dkeys (UP, DOWN, LEFT, RIGHT, CENTER; default DOWN,RIGHT); the screen and the widget's last push are saved.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = TV)
class Start {

    private val out = File("target/start").apply { mkdirs() }

    @Test
    fun start() {
        tv()
        val showcase = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        println("showcase: " + save(showcase, File(out, "showcase.png")))

        val (w, h) = System.getProperty("size", "640x360").split("x").map { it.trim().toInt() }
        val launcher = StandInLauncher(RuntimeEnvironment.getApplication())
        val face = ClockFace.byKey(System.getProperty("face", "halo"))
        var configure: Pair<StandInLauncher.Slot, Intent>? = null
        for (info in launcher.discover()) {
            val slot = launcher.slot(info, "start-${info.label}", WidgetEnvironment(w, h, 2f, 100))
            slot.attach()
            slot.update(CustomWidgetContract.REASON_BIND)
            val push = slot.nextPush() ?: error("${info.label} pushed nothing")
            val shown = slot.show(push)
            val png = StandInLauncher.savePng(shown, File(out, "widget-${info.label.replace(' ', '_')}.png"))
            val opens = slot.click(shown)
            if (info.label == RuntimeEnvironment.getApplication().getString(face.labelRes)) configure = slot to opens!!
            println("widget: ${info.label} ${w}x$h next update in ${push.nextUpdateMs} ms; click opens " +
                "${opens?.component?.shortClassName} for ${opens?.getStringExtra(CustomWidgetContract.EXTRA_CONFIGURE_WIDGET_ID)}: $png")
        }

        val (slot, intent) = configure!!
        @Suppress("UNCHECKED_CAST")
        val screen = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent)
            .setup().get()
        val keys = System.getProperty("keys", "DOWN,RIGHT").split(",").filter { it.isNotBlank() }
        for (key in keys) press(screen, KeyEvent.keyCodeFromString("KEYCODE_DPAD_" + key.trim().uppercase()))
        println("configure ${face.key} after $keys: " + save(screen, File(out, "configure-${face.key}.png")))
        // The screen pushes each change on its own; the last push is the widget as the keys left it.
        var pushes = 0
        var push: WidgetUpdate? = null
        while (true) push = slot.nextPush(if (pushes == 0) 10_000 else 2_000)?.also { pushes++ } ?: break
        println("widget ${face.key} after the keys ($pushes pushes, the last shown): " +
            (push?.let { StandInLauncher.savePng(slot.show(it), File(out, "widget-${face.key}-configured.png")) } ?: "no push"))
    }
}

/** A 1080p TV screen. */
const val TV = "w960dp-h540dp-land-television-xhdpi"

/** A TV has no touch screen, so its windows are never in touch mode and D-pad focus always lands. */
fun tv() = InstrumentationRegistry.getInstrumentation().setInTouchMode(false)

/**
 * One D-pad press as the window delivers it: the focused view gets the key first; an arrow that
 * nothing handles moves focus, as the view root does.
 */
fun press(activity: Activity, keyCode: Int) {
    val handled = activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, keyCode))
    activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, keyCode))
    val direction = when (keyCode) {
        KeyEvent.KEYCODE_DPAD_UP -> View.FOCUS_UP
        KeyEvent.KEYCODE_DPAD_DOWN -> View.FOCUS_DOWN
        KeyEvent.KEYCODE_DPAD_LEFT -> View.FOCUS_LEFT
        KeyEvent.KEYCODE_DPAD_RIGHT -> View.FOCUS_RIGHT
        else -> null
    }
    if (!handled && direction != null) activity.window.decorView.findFocus()?.focusSearch(direction)?.requestFocus(direction)
    shadowOf(Looper.getMainLooper()).idle()
}

/** Lets posted work run, then draws the activity's whole window into [file]. */
fun save(activity: Activity, file: File): String {
    shadowOf(Looper.getMainLooper()).idle()
    val root = activity.window.decorView
    val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
    root.draw(Canvas(bitmap))
    file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    return file.path
}
