package ca.pelrafen.atvlauncher.components

import android.app.Activity
import android.graphics.drawable.GradientDrawable
import android.os.Looper
import ca.pelrafen.atvlauncher.components.theme.ButtonTokens
import ca.pelrafen.atvlauncher.components.theme.JsonThemeLoader
import ca.pelrafen.atvlauncher.components.theme.ThemeData
import ca.pelrafen.atvlauncher.components.theme.ThemeManager
import ca.pelrafen.atvlauncher.components.themed.buttons.Button
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ThemeTest {

    @After
    fun defaultTheme() = ThemeManager.applyTheme(ThemeData())

    @Test
    fun defaultThemeDecodesAndThemesRoundTrip() {
        assertEquals(ThemeData(), JsonThemeLoader.loadFromRaw(RuntimeEnvironment.getApplication(), R.raw.atv_components_default_theme))
        val custom = ThemeData(name = "Night", buttons = ButtonTokens(unfocusedFillColor = "#FF102030"))
        assertEquals(custom, JsonThemeLoader.decode(JsonThemeLoader.encode(custom)))
        // Lenient: unquoted strings, unknown keys and missing sections.
        assertEquals(ThemeData(name = "Plain"), JsonThemeLoader.decode("{ name: Plain, future: 1 }"))
    }

    @Test
    fun applyingAThemeRestylesAnAttachedButton() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val button = Button(activity).apply { setText("Play") }
        activity.setContentView(button)
        shadowOf(Looper.getMainLooper()).idle()
        val before = (button.background as GradientDrawable).color!!.defaultColor

        ThemeManager.loadFromJson("""{ "buttons": { "unfocusedFillColor": "#FFFF0000" } }""")
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(0xFFFF0000.toInt(), (button.background as GradientDrawable).color!!.defaultColor)
        assertEquals(0x2B3184E3, before)
        assertEquals("#FFFF0000", ThemeManager.current().buttons.unfocusedFillColor)
    }
}
