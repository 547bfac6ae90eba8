/*
 * Checks theme JSON decoding and live restyling of views that are already attached. One test
 * round-trips ThemeData through JsonThemeLoader. The other attaches a Button and a StatusBarView,
 * loads new JSON through ThemeManager, and idles so the change reaches both views.
 */
package ca.pelrafen.atvlauncher.components

import android.app.Activity
import android.graphics.drawable.GradientDrawable
import android.os.Looper
import ca.pelrafen.atvlauncher.components.theme.ButtonTokens
import ca.pelrafen.atvlauncher.components.theme.JsonThemeLoader
import ca.pelrafen.atvlauncher.components.theme.ThemeData
import ca.pelrafen.atvlauncher.components.theme.ThemeManager
import ca.pelrafen.atvlauncher.components.themed.buttons.Button
import ca.pelrafen.atvlauncher.components.themed.statusbar.StatusBarView
import android.widget.LinearLayout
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

    /**
     * ThemeManager's current theme outlives a test, so it is reset to defaults after each one;
     * otherwise a later test would start with red buttons and a 50-high status bar.
     */
    @After
    fun defaultTheme() = ThemeManager.applyTheme(ThemeData())

    @Test
    fun defaultThemeDecodesAndThemesRoundTrip() {
        // The bundled default theme resource must decode to exactly the ThemeData() defaults, so
        // the two cannot drift apart.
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
        val bar = StatusBarView(activity)
        activity.setContentView(LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            addView(button)
            addView(bar, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT))
        })
        shadowOf(Looper.getMainLooper()).idle()
        // Read before the reload and checked at the end, so the new colour is shown to replace a
        // known default.
        val before = (button.background as GradientDrawable).color!!.defaultColor
        val density = activity.resources.displayMetrics.density
        // The status bar height is heightSdp scaled by density and truncated, e.g. 30 at density 2
        // gives 60 px.
        assertEquals((30 * density).toInt(), bar.layoutParams.height)

        // Only two fields are given; the lenient decode shown above lets every other section keep
        // its default.
        ThemeManager.loadFromJson("""{ "buttons": { "unfocusedFillColor": "#FFFF0000" }, "statusBar": { "heightSdp": 50 } }""")
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(0xFFFF0000.toInt(), (button.background as GradientDrawable).color!!.defaultColor)
        // The first theme's height gives way to the new theme's.
        assertEquals((50 * density).toInt(), bar.layoutParams.height)
        // The first fill matched the default theme, so the red one cannot be a default that
        // happens to coincide.
        assertEquals(0x2B3184E3, before)
        assertEquals("#FFFF0000", ThemeManager.current().buttons.unfocusedFillColor)
    }
}
