/*
 * Exercises clock widgets through the launcher's discovery and slot API: listing provider info,
 * binding a slot, pushing rendered frames, opening the configure screen from a click, and tearing
 * down. A slot moves through attach, update, detach and remove. Each test checks which of these
 * steps produce a push and what becomes of the widget's stored ClockConfig. nextPush hands back
 * the next frame sent to the slot, and a null from it is read as no frame having been sent.
 */
package ca.pelrafen.atvlauncher.clockwidgets.widget

import android.graphics.drawable.BitmapDrawable
import android.os.Parcel
import android.widget.ImageView
import ca.pelrafen.atvlauncher.clockwidgets.R
import ca.pelrafen.atvlauncher.clockwidgets.config.ClockConfig
import ca.pelrafen.atvlauncher.clockwidgets.config.ClockConfigureActivity
import ca.pelrafen.atvlauncher.clockwidgets.render.ClockFace
import ca.pelrafen.atvlauncher.launcher.StandInLauncher
import ca.pelrafen.atvlauncher.widget.api.CustomWidgetContract
import ca.pelrafen.atvlauncher.widget.api.CustomWidgetProviderInfo
import ca.pelrafen.atvlauncher.widget.api.WidgetEnvironment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ClockWidgetTest {

    private val app = RuntimeEnvironment.getApplication()
    private val launcher = StandInLauncher(app)

    /**
     * Faces are matched to provider info by their localized label, so single only succeeds while
     * each label is unique.
     */
    private fun info(face: ClockFace) = launcher.discover().single { it.label == app.getString(face.labelRes) }

    @Test
    fun launcherDiscoversEveryFaceWithItsInfo() {
        val infos = launcher.discover()
        assertEquals(ClockFace.entries.size, infos.size)
        for (face in ClockFace.entries) {
            val info = infos.single { it.label == app.getString(face.labelRes) }
            assertEquals(app.getString(face.descriptionRes), info.description)
            // The service and its configure screen name the same face.
            val configure = Class.forName(info.configureActivityClassName!!)
            assertTrue(ClockConfigureActivity::class.java.isAssignableFrom(configure))
            assertEquals(info.serviceClassName.substringAfterLast('.').removeSuffix("ClockService"),
                configure.simpleName.removeSuffix("ConfigureActivity"))
            assertTrue(info.previewResId != 0)
            // Writes the info to a parcel, rewinds to position 0 and reads it back through
            // CREATOR. The copy must compare equal to the original.
            val parcel = Parcel.obtain()
            info.writeToParcel(parcel, 0)
            parcel.setDataPosition(0)
            assertEquals(info, CustomWidgetProviderInfo.CREATOR.createFromParcel(parcel))
            parcel.recycle()
        }
    }

    @Test
    fun boundWidgetPushesItsFaceAtItsSizeAndClickOpensItsConfigureScreen() {
        val slot = launcher.slot(info(ClockFace.HALO), "w-7", WidgetEnvironment(400, 225, 2f, 100))
        slot.attach()
        // Attaching alone draws nothing: the first push waits for an update.
        assertNull(slot.nextPush(300))
        // before and after bracket the update, which bounds the render time and with it the due
        // time of the next update.
        val before = System.currentTimeMillis()
        slot.update(CustomWidgetContract.REASON_BIND)
        val push = slot.nextPush()!!
        val after = System.currentTimeMillis()
        assertNull(slot.nextPush(300))
        // The next update is asked for 250 ms after the minute turns, counted from the render.
        val latest = after + push.nextUpdateMs
        assertTrue(latest - (latest - 250) % 60_000 >= before + push.nextUpdateMs)

        val shown = slot.show(push)
        val canvas = shown.findViewById<ImageView>(R.id.clock_canvas)
        val bitmap = (canvas.drawable as BitmapDrawable).bitmap
        // The pushed bitmap takes its width and height from the environment the slot was bound
        // with.
        assertEquals(400 to 225, bitmap.width to bitmap.height)

        val opened = slot.click(shown)!!
        // The click intent names the face's own configure activity and carries the slot's widget
        // id.
        assertEquals("ca.pelrafen.atvlauncher.clockwidgets.config.HaloConfigureActivity", opened.component!!.className)
        assertEquals("w-7", opened.getStringExtra(CustomWidgetContract.EXTRA_CONFIGURE_WIDGET_ID))

        // A new environment re-renders at once, at the new size.
        slot.env = WidgetEnvironment(300, 300, 2f, 150)
        // environmentChanged is called directly on the service with the new environment, and the
        // push it causes is shown at 300 by 300.
        slot.service.environmentChanged("w-7", slot.env)
        val resized = (slot.show(slot.nextPush()!!).findViewById<ImageView>(R.id.clock_canvas).drawable as BitmapDrawable).bitmap
        assertEquals(300 to 300, resized.width to resized.height)
    }

    @Test
    fun detachKeepsSettingsAndRemovalDeletesThem() {
        val face = ClockFace.ORBIT
        val slot = launcher.slot(info(face), "w-9", WidgetEnvironment(200, 200, 1f, 100))
        slot.attach()
        ClockConfig.load(app, "w-9", face.defaults).copy(accent = 0xFF5B9DFF.toInt()).write(app, "w-9")

        // After detach, an update produces no push, yet the accent stored above is still there.
        slot.detach()
        slot.update()
        assertNull("a detached widget has no host to push to", slot.nextPush(300))
        assertEquals(0xFF5B9DFF.toInt(), ClockConfig.load(app, "w-9", face.defaults).accent)

        slot.attach()
        slot.update()
        assertNotNull(slot.nextPush())
        // remove clears the widget's preferences, so a later load falls back to the face's default
        // accent.
        slot.remove()
        slot.update()
        assertNull(slot.nextPush(300))
        assertTrue(ClockConfig.prefs(app, "w-9").all.isEmpty())
        assertEquals(face.defaults.accent, ClockConfig.load(app, "w-9", face.defaults).accent)
    }
}
