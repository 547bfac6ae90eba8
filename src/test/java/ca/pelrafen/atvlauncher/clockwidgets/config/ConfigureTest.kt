/*
 * Drives the clock configure screens with remote keys under Robolectric. Each key press is checked
 * twice: once in the stored ClockConfig for a widget id, and once in the screen's redrawn rows.
 * Three paths are covered: a screen opened from a hosted widget's click intent, screens opened
 * directly with a widget id, and a screen opened with no id at all. Focus starts on the first row,
 * so each run of DOWN presses below counts the index of the row reached. Settings are read back
 * through ClockConfig.load with the face's defaults, so a key that was never written reads as its
 * default.
 */
package ca.pelrafen.atvlauncher.clockwidgets.config

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.GradientDrawable
import android.view.KeyEvent
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import ca.pelrafen.atvlauncher.clockwidgets.R
import ca.pelrafen.atvlauncher.clockwidgets.TV
import ca.pelrafen.atvlauncher.clockwidgets.press
import ca.pelrafen.atvlauncher.clockwidgets.render.Backdrop
import ca.pelrafen.atvlauncher.clockwidgets.render.ClockFace
import ca.pelrafen.atvlauncher.clockwidgets.render.ClockZone
import ca.pelrafen.atvlauncher.clockwidgets.render.TimeFormat
import ca.pelrafen.atvlauncher.clockwidgets.tv
import ca.pelrafen.atvlauncher.launcher.StandInLauncher
import ca.pelrafen.atvlauncher.widget.api.CustomWidgetContract
import ca.pelrafen.atvlauncher.widget.api.WidgetEnvironment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = TV)
class ConfigureTest {

    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun noTouch() = tv()

    /**
     * Builds the activity through its whole lifecycle with setup(). A null widgetId leaves the
     * extra off the intent entirely, which is the case the last test relies on.
     */
    private fun open(type: Class<out Activity>, widgetId: String?): Activity {
        val intent = Intent(app, type)
        if (widgetId != null) intent.putExtra(CustomWidgetContract.EXTRA_CONFIGURE_WIDGET_ID, widgetId)
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    /**
     * Row i is the i-th child of config_rows, so the indexes follow the order in which the face
     * lists its options.
     */
    private fun Activity.row(i: Int): View = findViewById<LinearLayout>(R.id.config_rows).getChildAt(i)

    /**
     * Sends each code in turn through press, so a list of codes plays out as a sequence of remote
     * presses.
     */
    private fun Activity.keys(vararg codes: Int) = codes.forEach { press(this, it) }

    @Test
    fun keysOpenedFromTheWidgetChangeItsConfigAndItsPush() {
        // Binds the widget, renders it once, then shows and clicks its first push. The resulting
        // intent starts the configure screen unchanged, so the widget id travels in the click
        // intent rather than being added by the test.
        val launcher = StandInLauncher(app)
        val info = launcher.discover().single { it.label == app.getString(ClockFace.HALO.labelRes) }
        val slot = launcher.slot(info, "w-c", WidgetEnvironment(320, 180, 1f, 100))
        slot.attach()
        slot.update()
        val opened = slot.click(slot.show(slot.nextPush()!!))!!
        @Suppress("UNCHECKED_CAST")
        val screen = Robolectric.buildActivity(Class.forName(opened.component!!.className) as Class<Activity>, opened).setup().get()

        assertEquals(app.getString(ClockFace.HALO.labelRes), screen.findViewById<TextView>(R.id.config_title).text)
        // There is one row per face option, and the shapes strip stays hidden for Halo, unlike the
        // size-aware Stack face further down.
        assertEquals(ClockFace.HALO.options.size, screen.findViewById<LinearLayout>(R.id.config_rows).childCount)
        assertEquals(View.GONE, screen.findViewById<View>(R.id.config_shapes).visibility)

        // RIGHT on the first row, the time format, steps it to 12-hour. The change is then visible
        // in storage and in the row's value text, and the hosted slot gets a fresh push without an
        // explicit update.
        screen.keys(KeyEvent.KEYCODE_DPAD_RIGHT)
        assertEquals(TimeFormat.HOUR_12, ClockConfig.load(app, "w-c", ClockFace.HALO.defaults).timeFormat)
        assertEquals(app.getString(R.string.time_format_12), screen.row(0).findViewById<TextView>(R.id.row_value).text)
        assertNotNull("the hosted widget re-renders at once", slot.nextPush())

        // Hiding the date dims the date rows, showing it again lifts them.
        screen.keys(KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_CENTER)
        assertEquals(false, ClockConfig.load(app, "w-c", ClockFace.HALO.defaults).showDate)
        // Rows 2 and 3 drop to 0.42 alpha while the other three stay at 1.
        assertEquals(listOf(1f, 1f, 0.42f, 0.42f, 1f), (0..4).map { screen.row(it).alpha })
        screen.keys(KeyEvent.KEYCODE_DPAD_CENTER)
        assertEquals(1f, screen.row(2).alpha)

        // The accent row (the sixth) steps to the next swatch; each colour row shows its own swatch.
        screen.keys(*IntArray(4) { KeyEvent.KEYCODE_DPAD_DOWN }, KeyEvent.KEYCODE_DPAD_RIGHT)
        // Focus was left on row 1, so the four DOWN presses reach row 5, the sixth row, where
        // RIGHT moves the accent on by one swatch.
        assertEquals(0xFFF6F1E4.toInt(), ClockConfig.load(app, "w-c", ClockFace.HALO.defaults).accent)
        // Reads the solid colour of a row's swatch background. Row 6, the next colour row, keeps
        // its own colour rather than echoing the accent.
        fun swatch(i: Int) = (screen.row(i).findViewById<View>(R.id.row_swatch).background as GradientDrawable).color!!.defaultColor
        assertEquals(0xFFF6F1E4.toInt(), swatch(5))
        assertEquals(0xFFFFFFFF.toInt(), swatch(6))
        assertNotNull(slot.nextPush())
    }

    @Test
    fun ghostClampsAndZonesCycle() {
        val segment = open(SegmentConfigureActivity::class.java, "w-g")
        // Ghost is the fourth row of Segment; it starts at 4 and moves in steps of 2 within 0..40.
        segment.keys(*IntArray(3) { KeyEvent.KEYCODE_DPAD_DOWN }, *IntArray(3) { KeyEvent.KEYCODE_DPAD_LEFT })
        // From 4, the three LEFT presses give 2, then 0, then 0 again. The 25 RIGHT presses would
        // add 50 but stop at 40, and the row shows the result as a percentage.
        assertEquals(0, ClockConfig.load(app, "w-g", ClockFace.SEGMENT.defaults).ghost)
        segment.keys(*IntArray(25) { KeyEvent.KEYCODE_DPAD_RIGHT })
        assertEquals(40, ClockConfig.load(app, "w-g", ClockFace.SEGMENT.defaults).ghost)
        assertEquals("40%", segment.row(3).findViewById<TextView>(R.id.row_value).text)

        // City 1 cycles through set cities only; city 2 may also be turned off.
        val meridian = open(MeridianConfigureActivity::class.java, "w-m")
        // Three DOWN presses reach row 3, city 1, where LEFT lands on Auckland. One more DOWN
        // reaches city 2, where RIGHT lands on São Paulo. Only the first two zones are compared.
        meridian.keys(*IntArray(3) { KeyEvent.KEYCODE_DPAD_DOWN }, KeyEvent.KEYCODE_DPAD_LEFT)
        meridian.keys(KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT)
        val zones = ClockConfig.load(app, "w-m", ClockFace.MERIDIAN.defaults).zones
        assertEquals(listOf(ClockZone.AUCKLAND, ClockZone.SAO_PAULO), zones.take(2))
        assertEquals("Auckland", meridian.row(3).findViewById<TextView>(R.id.row_value).text)
    }

    @Test
    fun withoutAWidgetIdTheScreenStillWorksAndPingsNobody() {
        // Collects every id the config bus announces. The listener is removed in finally, so a
        // failing assertion cannot leave it subscribed.
        val pinged = ArrayList<String>()
        val listener: (String) -> Unit = { pinged += it }
        ClockConfigBus.subscribe(listener)
        try {
            val stack = open(StackConfigureActivity::class.java, null)
            assertEquals(app.getString(ClockFace.STACK.descriptionRes), stack.findViewById<TextView>(R.id.config_subtitle).text)
            // LEFT on the backdrop row (the fifth) wraps from Off to Tint, kept under the empty id.
            stack.keys(*IntArray(4) { KeyEvent.KEYCODE_DPAD_DOWN }, KeyEvent.KEYCODE_DPAD_LEFT)
            // With no id, the config is stored under the empty string as its key, and the empty
            // ping list shows the bus was not called for that write.
            assertEquals(Backdrop.TINT, ClockConfig.load(app, "", ClockFace.STACK.defaults).backdrop)
            assertTrue(pinged.isEmpty())
            // Stack is size-aware: a 1:1, 2:1 and 3:1 strip of previews.
            val shapes = stack.findViewById<LinearLayout>(R.id.config_shapes)
            assertEquals(View.VISIBLE, shapes.visibility)
            // Takes the first preview's height as the unit; the three widths must be that unit
            // times 1, 2 and 3.
            val h = shapes.getChildAt(0).height
            assertEquals(listOf(h, 2 * h, 3 * h), (0..2).map { shapes.getChildAt(it).width })
        } finally {
            ClockConfigBus.unsubscribe(listener)
        }
    }
}
