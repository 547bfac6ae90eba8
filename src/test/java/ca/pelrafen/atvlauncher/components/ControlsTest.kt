/*
 * Checks the themed components one by one under Robolectric: buttons, cards, chips, alerts, text
 * inputs, icon items in a status bar, focus animation timing and hint bars. Each view is added to
 * a shared FrameLayout set as the content of a fresh activity. The main looper is idled after
 * adding a view and after every key, so posted layout and animation work has run. Assertions read
 * back the listeners fired, child structure, drawable colours, exact pixel counts and the text
 * gathered from a view tree.
 */
package ca.pelrafen.atvlauncher.components

import android.app.Activity
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Space
import android.widget.TextView
import android.graphics.drawable.GradientDrawable
import android.os.Looper
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import ca.pelrafen.atvlauncher.clockwidgets.pixels
import ca.pelrafen.atvlauncher.clockwidgets.tv
import ca.pelrafen.atvlauncher.components.theme.AnimationData
import ca.pelrafen.atvlauncher.components.theme.ButtonTokens
import ca.pelrafen.atvlauncher.components.theme.FocusItemTokens
import ca.pelrafen.atvlauncher.components.theme.ThemeManager
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import java.time.Duration
import org.robolectric.annotation.GraphicsMode
import ca.pelrafen.atvlauncher.components.themed.alerts.Alert
import ca.pelrafen.atvlauncher.components.themed.buttons.Button
import ca.pelrafen.atvlauncher.components.themed.buttons.PrimaryButton
import ca.pelrafen.atvlauncher.components.themed.cards.Card
import ca.pelrafen.atvlauncher.components.themed.chips.Chip
import ca.pelrafen.atvlauncher.components.themed.icons.FocusableIconItem
import ca.pelrafen.atvlauncher.components.themed.inputs.TextInput
import ca.pelrafen.atvlauncher.components.themed.statusbar.StatusBarView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ControlsTest {

    /**
     * tv() is called before the activity is built, inside the property initializer, so it runs
     * once for each test instance.
     */
    private val activity: Activity = tv().let { Robolectric.buildActivity(Activity::class.java).setup().get() }
    private val root = FrameLayout(activity).also { activity.setContentView(it) }

    /**
     * Returns the view itself, so building, attaching and assigning fit in one expression.
     */
    private fun <T : View> attach(view: T): T = view.also { root.addView(it); shadowOf(Looper.getMainLooper()).idle() }

    /**
     * Sends a key down and a key up to the same view, then idles the looper so any posted reaction
     * has run.
     */
    private fun press(view: View, keyCode: Int) {
        view.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, keyCode))
        view.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, keyCode))
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Lists the text of every TextView under a view, depth-first in child order. Any other leaf
     * view contributes nothing.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun buttonFiresOnCenterAndReadsItsXmlAttributes() {
        var fired = 0
        // CENTER fires the action listener once. Clearing the listener with null stops the later
        // press from firing.
        val button = attach(Button(activity).apply { setText("Play"); setOnActionListener { fired++ } })
        button.requestFocus()
        press(button, KeyEvent.KEYCODE_DPAD_CENTER)
        assertEquals(1, fired)
        button.setOnActionListener(null)
        press(button, KeyEvent.KEYCODE_DPAD_CENTER)
        assertEquals(1, fired)

        // The attributes are given as strings, as they would be in XML. above puts the icon before
        // the label in a vertical content layout, and the fill colour becomes the background's
        // solid colour.
        val attrs = Robolectric.buildAttributeSet()
            .addAttribute(R.attr.atv_components_button_text, "Open")
            .addAttribute(R.attr.atv_components_button_icon, "@drawable/atv_components_ic_phosphor_info")
            .addAttribute(R.attr.atv_components_button_icon_position, "above")
            .addAttribute(R.attr.atv_components_button_fill_color, "#FF00AA00")
            .build()
        val primary = attach(PrimaryButton(activity, attrs))
        assertEquals(listOf("Open"), texts(primary))
        val content = (primary.getChildAt(0) as LinearLayout)
        assertEquals(LinearLayout.VERTICAL, content.orientation)
        assertTrue("the icon comes first when above", content.getChildAt(0) is ImageView)
        assertEquals(0xFF00AA00.toInt(), (primary.background as GradientDrawable).color!!.defaultColor)
    }

    @Test
    fun cardChipAlertAndInputBehave() {
        var clicked = 0
        val card = attach(Card(activity).apply { setLabel("Movies"); setDescription("12 titles"); setOnActionListener { clicked++ } })
        assertTrue(texts(card).containsAll(listOf("Movies", "12 titles")))
        card.performClick()
        assertEquals(1, clicked)
        // A checked card shows its check badge in the badge colour.
        val badge = Color.parseColor(ThemeManager.current().cards.checkBadgeFillColor)
        fun badgePixels() = pixels(Bitmap.createBitmap(card.width, card.height, Bitmap.Config.ARGB_8888)
            .also { card.draw(Canvas(it)) }).count { it == badge }
        assertEquals(0, badgePixels())
        card.setChecked(true)
        assertTrue(badgePixels() > 20)

        var chipClicks = 0
        val chip = attach(Chip(activity).apply { text = "4K"; setOnChipClickListener { chipClicks++ } })
        // Selecting the chip changes its fill and makes the label bold, and deselecting removes
        // the bold again. A click then reaches the chip listener and leaves the text as set.
        val resting = (chip.background as GradientDrawable).color!!.defaultColor
        chip.isSelected = true
        assertTrue("a selected chip takes the active fill", resting != (chip.background as GradientDrawable).color!!.defaultColor)
        val label = chip.getChildAt(0) as TextView
        assertTrue("a selected chip is bold", label.typeface.isBold)
        chip.isSelected = false
        assertFalse("and plain again once it is not", label.typeface.isBold)
        chip.performClick()
        assertEquals(1 to "4K", chipClicks to chip.text)

        val alert = attach(Alert(activity).apply { setText("Saved") })
        // Icons are collected in Severity.entries order and compared by the resource each drawable
        // was created from.
        val icons = Alert.Severity.entries.map { severity ->
            alert.setSeverity(severity)
            shadowOf((alert.getChildAt(0) as ImageView).drawable).createdFromResId
        }
        assertEquals(listOf(R.drawable.atv_components_ic_phosphor_info, R.drawable.atv_components_ic_phosphor_check_circle,
            R.drawable.atv_components_ic_phosphor_warning, R.drawable.atv_components_ic_phosphor_warning_octagon), icons)

        val input = attach(TextInput(activity).apply { setText("kitchen"); setHint("Room") })
        assertEquals("Room", input.editText.hint)
        // Masking with IME_MASK_ACTION keeps only the action bits, so other IME flags in
        // imeOptions cannot affect the comparison. The default is DONE, and setting imeAction
        // switches it to NEXT.
        assertEquals(EditorInfo.IME_ACTION_DONE, input.editText.imeOptions and EditorInfo.IME_MASK_ACTION)
        input.imeAction = TextInput.ImeAction.NEXT
        assertEquals(EditorInfo.IME_ACTION_NEXT, input.editText.imeOptions and EditorInfo.IME_MASK_ACTION)
    }

    @Test
    fun iconItemsRunTheirActionsAndSitInTheStatusBar() {
        val calls = ArrayList<String>()
        val item = FocusableIconItem(activity).apply {
            setLabel("Settings")
            setOnActionListener { calls += "action" }
            setOnLongActionListener { calls += "long" }
            addKeyAction(KeyEvent.KEYCODE_MENU) { calls += "menu" }
            addFocusListener { calls += "focus $it" }
        }
        val bar = attach(StatusBarView(activity))
        bar.addIconSlot(item)
        bar.addSpacer(8)
        bar.addDivider()
        val search = FocusableIconButton(activity).apply {
            setIcon(R.drawable.atv_components_ic_phosphor_info)
            setOnActionListener { calls += "search" }
        }
        bar.addRawSlot(search)
        bar.setLogo(R.drawable.atv_components_ic_phosphor_info)
        shadowOf(Looper.getMainLooper()).idle()
        // The item's parent row holds four children, the second being the Space that addSpacer
        // added.
        val slots = item.parent as LinearLayout
        assertEquals(4, slots.childCount)
        assertTrue(slots.getChildAt(1) is Space)

        // Taking focus fires the focus listener, CENTER fires the action, MENU fires the added key
        // action and the long click fires the long action. Once the MENU action is removed,
        // pressing MENU adds nothing.
        item.frame.requestFocus()
        press(item.frame, KeyEvent.KEYCODE_DPAD_CENTER)
        press(item.frame, KeyEvent.KEYCODE_MENU)
        item.frame.performLongClick()
        item.removeKeyAction(KeyEvent.KEYCODE_MENU)
        press(item.frame, KeyEvent.KEYCODE_MENU)
        search.requestFocus()
        // 300 ms of looper time lets the pill's fade finish before its alpha and fill are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        // The focused button's pill is faded in fully and opaque, behind the dark icon.
        val pill = search.getChildAt(0)
        assertEquals(1f, pill.alpha)
        // The top byte of the fill colour is its alpha, so 0xFF means fully opaque.
        assertEquals(0xFF, (pill.background.current as GradientDrawable).color!!.defaultColor ushr 24)
        press(search, KeyEvent.KEYCODE_DPAD_CENTER)
        // focus false is recorded when the search button takes focus, which is why it falls
        // between long and search.
        assertEquals(listOf("focus true", "action", "menu", "long", "focus false", "search"), calls)
        assertTrue(texts(item).contains("Settings"))
    }

    @Test
    fun ownTokensHoldAndAQuickFocusInAndOutEndsUnfocused() {
        // A slow enter and a quick exit: the enter animation would finish last.
        val timing = AnimationData(focusEnterDuration = 400, focusExitDuration = 50)
        // The anonymous subclass replaces getEffectiveTokens, so the red label and the timing come
        // from these tokens rather than the theme's.
        val item = attach(object : FocusableIconItem(activity, wide = true) {
            override fun getEffectiveTokens() = FocusItemTokens(labelTextColor = "#FFFF0000", animation = timing)
        })
        assertEquals("the theme's emission keeps the item's own tokens", Color.RED, (item.getChildAt(1) as TextView).currentTextColor)
        item.setIconTint(Color.GREEN)
        val icon = ImageView(activity)
        item.setContent(icon)
        // A tint set before setContent is applied to the content given afterwards, as an SRC_IN
        // colour filter.
        assertEquals(PorterDuffColorFilter(Color.GREEN, PorterDuff.Mode.SRC_IN), icon.colorFilter)
        // Focus goes in and straight out again. With a 400 ms enter and a 50 ms exit, the enter
        // would end after the exit if both ran to completion, yet the frame must end at alpha 0.
        item.animateFocus(true)
        item.animateFocus(false)

        val button = attach(object : Button(activity) {
            override fun getEffectiveTokens() = ButtonTokens(animation = timing)
        }.apply { setText("Play") })
        val other = attach(Button(activity).apply { setText("Stop") })
        button.requestFocus()
        other.requestFocus()
        // 600 ms covers the 400 ms enter both for the item and for the button, which lost focus to
        // other right after gaining it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        assertEquals(0, item.frame.background.alpha)
        // The button, with only its animation tokens replaced, must settle on this unfocused fill.
        assertEquals(0x2B3184E3, (button.background as GradientDrawable).color!!.defaultColor)
    }

    @Test
    fun hintsTurnBracketedKeysIntoChips() {
        val bar = attach(HintChipBar(activity))
        // Text around a bracketed key becomes TextViews with the surrounding spaces trimmed. The
        // key name, without brackets, becomes a KeyChipView between them.
        bar.setHint("Press [OK] to open")
        assertEquals(listOf("TextView:Press", "KeyChipView:OK", "TextView:to open"),
            (0 until bar.childCount).map { bar.getChildAt(it).let { v -> "${v.javaClass.simpleName}:${(v as TextView).text}" } })
        // A second setHint replaces the earlier children, and two bracketed keys give exactly two
        // chips.
        bar.setHint("[BACK] [MENU]")
        assertEquals(2, (0 until bar.childCount).count { bar.getChildAt(it) is KeyChipView })

        val overlay = attach(HintBarView(activity))
        // The overlay splits its hint the same way, and after hide it is in any state other than
        // VISIBLE.
        overlay.setHint("Hold [OK] to move")
        assertTrue(texts(overlay).containsAll(listOf("Hold", "OK", "to move")))
        overlay.hide()
        assertFalse(overlay.visibility == View.VISIBLE)
    }
}
