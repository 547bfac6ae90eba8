/*
 * Renders every clock face into bitmaps and checks the pixels, along with the ClockRenderModel
 * values the faces are drawn from. draw is the shared path: a config becomes a render model for a
 * fixed instant, which is handed to the face with fixed metrics. Tests that depend on the wall
 * clock change the JVM's default time zone, and restoreZone puts the original back after every
 * test so the change cannot reach the others. Prose wording and single seven-segment digits are
 * tested directly on their helpers.
 */
package ca.pelrafen.atvlauncher.clockwidgets.render

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import ca.pelrafen.atvlauncher.clockwidgets.render.faces.ProseFace
import org.robolectric.RuntimeEnvironment
import ca.pelrafen.atvlauncher.clockwidgets.config.ClockConfig
import ca.pelrafen.atvlauncher.clockwidgets.distinctColours
import ca.pelrafen.atvlauncher.clockwidgets.pixels
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.util.TimeZone

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class FacesTest {

    private val context = RuntimeEnvironment.getApplication()
    /**
     * Captured when the test instance is created, before any test changes the default zone.
     */
    private val defaultZone = TimeZone.getDefault()

    @After
    fun restoreZone() = TimeZone.setDefault(defaultZone)

    /**
     * Each face reads from its own test id, so one face's stored values never feed another's.
     */
    private fun config(face: ClockFace) = ClockConfig.load(context, "test-${face.key}", face.defaults)

    private fun draw(face: ClockFace, config: ClockConfig, w: Int, h: Int, now: Long = NOW): Bitmap {
        val bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        // The ClockMetrics arguments are held fixed here, so only the config, the bitmap size and
        // the instant vary between calls.
        face.draw(Canvas(bitmap), w, h, ClockRenderModel.of(context, config, now), ClockMetrics.of(1f, 100, 1f))
        return bitmap
    }

    @Test
    fun everyFaceDrawsAtAWideAndASquareSize() {
        for (face in ClockFace.entries) {
            for ((w, h) in listOf(480 to 270, 200 to 200)) {
                // The backdrop is off so only the face's own drawing counts. A pixel is inked when
                // its alpha byte is non-zero, and more than one pixel in 200 must be inked: 648 at
                // 480x270 and 200 at 200x200.
                val bitmap = draw(face, config(face).copy(backdrop = Backdrop.OFF), w, h)
                val inked = pixels(bitmap).count { it ushr 24 != 0 }
                assertTrue("${face.key} at ${w}x$h drew $inked pixels", inked > w * h / 200)
            }
        }
    }

    @Test
    fun timeFormatSetsHourTextAndAmPm() {
        // Fixing UTC makes NOW read 15:07. The 12-hour format then gives hour 3 with PM, and
        // 24-hour gives 15 with no AM/PM and a zero-padded minute 07.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"))
        val base = config(ClockFace.HALO)
        val twelve = ClockRenderModel.of(context, base.copy(timeFormat = TimeFormat.HOUR_12), NOW)
        val twentyFour = ClockRenderModel.of(context, base.copy(timeFormat = TimeFormat.HOUR_24), NOW)
        assertEquals("3", twelve.hour)
        assertEquals("PM", twelve.amPm)
        assertEquals("15", twentyFour.hour)
        assertNull(twentyFour.amPm)
        assertEquals("07", twentyFour.minute)
        // The drawn faces differ too.
        for (face in listOf(ClockFace.HALO, ClockFace.SEGMENT, ClockFace.KIOSK)) {
            val c = config(face)
            assertNotEquals(face.key,
                pixels(draw(face, c.copy(timeFormat = TimeFormat.HOUR_12), 400, 225)).toList(),
                pixels(draw(face, c.copy(timeFormat = TimeFormat.HOUR_24), 400, 225)).toList())
        }
    }

    @Test
    fun hiddenDateDrawsNoDate() {
        // Halo draws its time in the accent and its date in the ink: a clear accent leaves the date alone.
        val clearTime = config(ClockFace.HALO).copy(accent = 0x00FFFFFF, ink = 0xFFFFFFFF.toInt(), backdrop = Backdrop.OFF)
        // With the date on, the white date adds a second colour. With it off, the bitmap has a
        // single colour and the model carries no date text. dateFor(false) returns the capitalised
        // form when dateCaps is set.
        assertTrue(distinctColours(draw(ClockFace.HALO, clearTime.copy(showDate = true), 400, 225)) > 1)
        assertEquals(1, distinctColours(draw(ClockFace.HALO, clearTime.copy(showDate = false), 400, 225)))
        assertNull(ClockRenderModel.of(context, clearTime.copy(showDate = false), NOW).dateText)
        assertEquals("THU, DEC 17", ClockRenderModel.of(context, clearTime.copy(dateCaps = true), NOW).dateFor(false))
    }

    @Test
    fun meridianZonesReadDayNightAndTheDayAcross() {
        val zones = listOf(ClockZone.LOCAL, ClockZone.TOKYO, ClockZone.LONDON, ClockZone.NEW_YORK)
        // The default zone decides which city LOCAL stands for and which day every offset is
        // counted against.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"))
        // 31 Dec 2026, 23:30 UTC: Tokyo is already in 1 January, 08:30.
        val newYearsEve = ClockRenderModel.of(context, config(ClockFace.MERIDIAN).copy(zones = zones), 1_798_759_800_000L).zones
        // Values are listed in the order LOCAL, Tokyo, London, New York. Only Tokyo has crossed
        // midnight, and Tokyo and New York are the two read as day.
        assertEquals(listOf(0, 1, 0, 0), newYearsEve.map { it.dayOffset })
        assertEquals(listOf(false, true, false, true), newYearsEve.map { it.isDay })
        // The hour is padded before comparing, so the check holds whether or not the model pads
        // it.
        assertEquals("08", newYearsEve[1].hour.padStart(2, '0'))

        // Seen from Tokyo at 00:30 on 1 January, New York is still in 31 December.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"))
        // This instant is 28,800,000 ms (eight hours) earlier than the one above, which makes it
        // 00:30 in Tokyo. London and New York are still on the previous day, offset -1.
        val fromTokyo = ClockRenderModel.of(context, config(ClockFace.MERIDIAN).copy(zones = zones), 1_798_731_000_000L).zones
        assertEquals(listOf(0, 0, -1, -1), fromTokyo.map { it.dayOffset })
        // An unset slot is skipped.
        val fewer = zones.take(2) + ClockZone.OFF + ClockZone.OFF
        // The two OFF slots are dropped, leaving only the two set zones in the model.
        assertEquals(2, ClockRenderModel.of(context, config(ClockFace.MERIDIAN).copy(zones = fewer), NOW).zones.size)
    }

    @Test
    fun matrixKeepsItsAmPmLineOnAShortWidgetWithTheDateOff() {
        val c = config(ClockFace.MATRIX).copy(timeFormat = TimeFormat.HOUR_12, showDate = false, ghost = 0, backdrop = Backdrop.OFF)
        val bitmap = draw(ClockFace.MATRIX, c, 400, 100)
        // Collects every row index that holds at least one pixel with non-zero alpha.
        val inkedRows = (0 until 100).filter { y -> (0 until 400).any { x -> bitmap.getPixel(x, y) ushr 24 != 0 } }
        // Two blocks, AM/PM over the time, and neither cut by the top edge.
        assertTrue(inkedRows.zipWithNext().any { (a, b) -> b - a > 1 })
        assertTrue("top row ${inkedRows.first()}", inkedRows.first() > 0)
    }

    @Test
    fun proseRoundsToTheNearestFiveAndNamesTheHourItMeans() {
        // 9:16 rounds to quarter past nine. 14:33 rounds to 14:35, which is told against the
        // coming hour, named on a 12-hour scale as three.
        assertEquals("quarter past" to "nine", ProseFace.words(9, 16))
        assertEquals("twenty-five to" to "three", ProseFace.words(14, 33))
        // 23:58 rounds into midnight's o'clock.
        assertEquals("o'clock" to "twelve", ProseFace.words(23, 58))
    }

    @Test
    fun sevenSegmentLightsEachDigitsOwnSegments() {
        fun lit(ch: Char): List<Boolean> {
            val bitmap = Bitmap.createBitmap(100, 180, Bitmap.Config.ARGB_8888)
            // The sample points lie in a 100 by 180 bitmap. Unlit segments are drawn transparent,
            // so only a lit segment reads back as RED.
            SevenSegment.drawDigit(Canvas(bitmap), Paint(), 0f, ch, Color.RED, Color.TRANSPARENT)
            // The middle of segments a (top) to g (middle).
            return listOf(50 to 8, 92 to 45, 92 to 135, 50 to 172, 8 to 135, 8 to 45, 50 to 90)
                .map { (x, y) -> bitmap.getPixel(x, y) == Color.RED }
        }
        // 1 lights only b and c, 2 lights a, b, d, e and g, and a colon lights none of the seven.
        assertEquals(listOf(false, true, true, false, false, false, false), lit('1'))
        assertEquals(listOf(true, true, false, true, true, false, true), lit('2'))
        assertEquals(List(7) { false }, lit(':'))
    }

    private companion object {
        /** Thursday 17 December 2026, 15:07 UTC. */
        const val NOW = 1_797_520_020_000L
    }
}
