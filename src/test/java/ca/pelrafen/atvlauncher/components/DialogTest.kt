/*
 * Exercises the themed dialogs under Robolectric: each test builds a Dialog or MenuDialog on a
 * plain Activity, drains the main looper so posted layout and focus work runs, and then reads the
 * result back. The shared helpers do the reading and driving: texts walks the window's view tree
 * for text, and press sends D-pad key events to a button. press always idles after the key pair,
 * so any check that follows already sees the click's effects.
 */
package ca.pelrafen.atvlauncher.components

import android.app.Activity
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import ca.pelrafen.atvlauncher.clockwidgets.tv
import ca.pelrafen.atvlauncher.components.themed.dialogs.Dialog
import ca.pelrafen.atvlauncher.components.themed.dialogs.DialogButtonType
import ca.pelrafen.atvlauncher.components.themed.dialogs.MenuDialog
import ca.pelrafen.atvlauncher.components.themed.panels.MenuPanelView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DialogTest {

    /**
     * tv() is called first and its result discarded, so whatever it sets up is in place before the
     * activity is created.
     */
    private val activity: Activity = tv().let { Robolectric.buildActivity(Activity::class.java).setup().get() }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Collects text depth-first in child order; a hint such as "Press [BACK] to cancel" comes back
     * as separate pieces, which is why the tests look for "BACK" or "Press", "OK", "to switch" on
     * their own.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * Sends both the down and the up of DPAD_CENTER, the way a remote's OK key reaches a focused
     * button.
     */
    private fun press(view: View) {
        view.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER))
        view.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER))
        idle()
    }

    @Test
    fun builtDialogShowsItsPartsAndItsButtonsAct() {
        val calls = ArrayList<String>()
        val dialog = Dialog.show(activity) {
            title = "Delete profile?"
            subtitle = "This cannot be undone"
            contentView = TextView(activity).apply { text = "Profile: Kids"; isFocusable = true }
            hint = "Press [BACK] to cancel"
            positiveButton("Delete") { calls += "delete" }
            negativeButton("Keep", dismissOnClick = false) { calls += "keep" }
            neutralButton("Later")
            initialFocusButton = DialogButtonType.NEGATIVE
        }
        idle()
        val shown = texts(dialog.window!!.decorView)
        // containsAll ignores order and extra texts; the message prints the collected list when
        // the check fails.
        assertTrue(shown.toString(), shown.containsAll(listOf("Delete profile?", "This cannot be undone", "Profile: Kids", "BACK", "Delete", "Keep", "Later")))
        assertTrue(dialog.getButton(DialogButtonType.NEGATIVE)!!.hasFocus())

        // Keep was built with dismissOnClick = false, so its listener runs and the dialog stays
        // open.
        press(dialog.getButton(DialogButtonType.NEGATIVE)!!)
        assertTrue("Keep does not dismiss", dialog.isShowing)
        // Disabling the focused button must move focus along the bar, here to Delete.
        dialog.setButtonEnabled(DialogButtonType.NEGATIVE, false)
        assertTrue("focus goes to the next button of the bar", dialog.getButton(DialogButtonType.POSITIVE)!!.hasFocus())
        // A press on the now disabled Keep must not run its listener, so calls holds one "keep";
        // Delete keeps the default dismissal and closes the dialog.
        press(dialog.getButton(DialogButtonType.NEGATIVE)!!)
        press(dialog.getButton(DialogButtonType.POSITIVE)!!)
        assertEquals(listOf("keep", "delete"), calls)
        assertFalse(dialog.isShowing)
    }

    @Test
    fun backAsksTheListenerFirst() {
        val dialog = Dialog(activity).setTitle("Exit?").setPositiveButton("Yes")
        dialog.show()
        idle()
        // A listener returning true consumes back; once it is cleared, back falls through to the
        // default dismissal.
        dialog.onBackPressedListener = { true }
        dialog.onBackPressed()
        assertTrue(dialog.isShowing)
        dialog.onBackPressedListener = null
        dialog.onBackPressed()
        assertFalse(dialog.isShowing)
    }

    @Test
    fun menuDialogShowsTitleContentAndHint() {
        val first = TextView(activity).apply { text = "HDMI 1" }
        val second = TextView(activity).apply { text = "HDMI 2" }
        val menu = MenuDialog(activity).setTitle("Inputs").setTitleIcon(R.drawable.atv_components_ic_phosphor_info)
            .setContent(first).setContent(second).setHint("Press [OK] to switch")
        menu.show()
        idle()
        // Each setContent replaces the last: first is detached (parent null) and second sits in
        // the panel's content slot, two levels below the MenuPanelView.
        val panel = second.parent.parent as MenuPanelView
        assertSame(panel.contentSlot, second.parent)
        assertEquals(null, first.parent)
        assertEquals(listOf("Inputs", "HDMI 2", "Press", "OK", "to switch"), texts(panel))
        assertEquals(View.VISIBLE, panel.footerBand.visibility)
        // A null hint hides the whole footer band with GONE rather than leaving it empty.
        menu.setHint(null)
        assertEquals(View.GONE, panel.footerBand.visibility)
    }
}
