package ca.pelrafen.atvlauncher.clockwidgets

import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.widget.GridLayout
import android.widget.ImageView
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import ca.pelrafen.atvlauncher.clockwidgets.config.ClockConfig
import ca.pelrafen.atvlauncher.clockwidgets.render.Backdrop
import ca.pelrafen.atvlauncher.clockwidgets.render.ClockFace
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = TV)
class ShowcaseTest {

    @Test
    fun showsEveryFaceWithLabelDescriptionAndLivePreviewFromItsShowcaseConfig() {
        // A stored showcase config wins over the face's defaults: Halo's time turns pure red.
        val context = RuntimeEnvironment.getApplication()
        ClockConfig.load(context, "showcase-halo", ClockFace.HALO.defaults)
            .copy(accent = 0xFFFF0000.toInt(), backdrop = Backdrop.OFF).write(context, "showcase-halo")

        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()

        val grid = activity.findViewById<GridLayout>(R.id.face_grid)
        assertEquals(ClockFace.entries.size, grid.childCount)
        ClockFace.entries.forEachIndexed { i, face ->
            val cell = grid.getChildAt(i)
            assertEquals(activity.getString(face.labelRes), cell.findViewById<TextView>(R.id.cell_label).text)
            assertEquals(activity.getString(face.descriptionRes), cell.findViewById<TextView>(R.id.cell_description).text)
            val preview = cell.findViewById<ImageView>(R.id.cell_preview)
            val bitmap = (preview.drawable as BitmapDrawable).bitmap
            assertEquals(preview.width, bitmap.width)
            assertTrue("${face.key} preview is blank", distinctColours(bitmap) > 2)
            if (face == ClockFace.HALO) assertTrue(hasPixel(bitmap) { it == 0xFFFF0000.toInt() })
        }
    }
}

fun distinctColours(bitmap: Bitmap): Int = pixels(bitmap).toSet().size

fun hasPixel(bitmap: Bitmap, test: (Int) -> Boolean): Boolean = pixels(bitmap).any(test)

fun pixels(bitmap: Bitmap): IntArray =
    IntArray(bitmap.width * bitmap.height).also { bitmap.getPixels(it, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height) }
