/*
 * Builds a three-column picker in a plain activity, walks it with remote keys, and records the
 * callbacks it fires in order. The middle column is empty, which lets the test check that
 * horizontal moves skip it. Moving past either end calls the exit callbacks instead of moving
 * focus. The main looper is idled after each step, so posted focus and layout work has run before
 * the next key.
 */
package ca.pelrafen.atvlauncher.components

import android.app.Activity
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import ca.pelrafen.atvlauncher.clockwidgets.tv
import ca.pelrafen.atvlauncher.components.themed.columns.ColumnPickerView
import ca.pelrafen.atvlauncher.components.themed.columns.ColumnPickerView.Column
import ca.pelrafen.atvlauncher.components.themed.columns.ColumnPickerView.Row
import ca.pelrafen.atvlauncher.components.themed.columns.ColumnRowView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ColumnPickerTest {

    @Test
    fun dpadMovesBetweenColumnsAndTogglesRows() {
        tv()
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val picker = ColumnPickerView(activity)
        activity.setContentView(picker)
        val events = ArrayList<String>()
        picker.onRowToggled = { c, id -> events += "toggle $c $id" }
        picker.onRowFocused = { c, id -> events += "focus $c $id" }
        picker.onExitLeft = { events += "exit left" }
        picker.onExitRight = { events += "exit right" }
        // The middle column has no rows, and the Years column starts with 1990 checked.
        picker.setColumns(listOf(
            Column("Genres", listOf(Row("drama", "Drama", hasChildren = true), Row("comedy", "Comedy"))),
            Column("Empty"),
            Column("Years", listOf(Row("1990", "1990s", ColumnPickerView.CheckState.CHECKED), Row("2000", "2000s"))),
        ))
        picker.focusFirstRow()
        shadowOf(Looper.getMainLooper()).idle()

        // Looks up the focused view anywhere in the window, fresh for each press.
        fun focused(): View = activity.window.decorView.findFocus()
        fun press(key: Int) {
            val view = focused()
            // When the focused view does not consume the key down, focus moves by a search:
            // downward for DPAD_DOWN and upward for any other key. The key up still goes to the
            // view that received the key down.
            if (!view.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, key))) {
                view.focusSearch(if (key == KeyEvent.KEYCODE_DPAD_DOWN) View.FOCUS_DOWN else View.FOCUS_UP)?.requestFocus()
            }
            view.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, key))
            shadowOf(Looper.getMainLooper()).idle()
        }
        press(KeyEvent.KEYCODE_DPAD_DOWN)
        press(KeyEvent.KEYCODE_DPAD_CENTER)
        // Right skips the empty column; right again leaves the picker.
        press(KeyEvent.KEYCODE_DPAD_RIGHT)
        press(KeyEvent.KEYCODE_DPAD_RIGHT)
        // Left returns to the row last focused in the first column, and left again leaves.
        press(KeyEvent.KEYCODE_DPAD_LEFT)
        press(KeyEvent.KEYCODE_DPAD_LEFT)
        // focusFirstRow focuses drama, DOWN reaches comedy, and CENTER toggles it. RIGHT skips the
        // empty column to 1990 in column 2, and the next RIGHT exits. LEFT then returns to comedy
        // rather than drama, and the last LEFT exits.
        assertEquals(listOf("focus 0 drama", "focus 0 comedy", "toggle 0 comedy", "focus 2 1990", "exit right",
            "focus 0 comedy", "exit left"), events)
        assertEquals(true, focused() is ColumnRowView)
        // The empty column still has its own child view, and the Years column's list holds exactly
        // its two rows.
        assertEquals(3, picker.childCount)
        assertEquals(2, ((picker.getChildAt(2) as ViewGroup).let { col -> (0 until col.childCount).map { col.getChildAt(it) } }
            .filterIsInstance<RecyclerView>().single().adapter!!.itemCount))
    }
}
