/*
 * EXAMPLE of the two libraries, for app makers to copy: ExampleActivity applies the default theme
 * (components), fills a SectionalGridView (widget) with two sections of Cards, and opens a Dialog
 * from a card's action. `Example` runs it under Robolectric and writes grid.png and dialog.png to target/example
 * (README: `mvn -B -q test -Dtest=Example`). It is not a test and adds no feature.
 */
package ca.pelrafen.atvlauncher.example

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Bundle
import android.view.ViewGroup
import ca.pelrafen.atvlauncher.clockwidgets.TV
import ca.pelrafen.atvlauncher.clockwidgets.tv
import ca.pelrafen.atvlauncher.components.R
import ca.pelrafen.atvlauncher.components.theme.JsonThemeLoader
import ca.pelrafen.atvlauncher.components.theme.ThemeManager
import ca.pelrafen.atvlauncher.components.themed.cards.Card
import ca.pelrafen.atvlauncher.components.themed.dialogs.Dialog
import ca.pelrafen.atvlauncher.widget.RecyclerView.ItemModel
import ca.pelrafen.atvlauncher.widget.RecyclerView.ViewHolder
import ca.pelrafen.atvlauncher.widget.RecyclerView.ViewRenderer
import ca.pelrafen.atvlauncher.widget.section.HorizontalSectionAdapter
import ca.pelrafen.atvlauncher.widget.section.SectionItemModel
import ca.pelrafen.atvlauncher.widget.section.SectionalGridView
import ca.pelrafen.atvlauncher.widget.section.idle
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File

/** One card of the grid. */
data class CardItem(val label: String, val description: String) : ItemModel {
    override val type = 0
}

/** Makes a themed Card for each CardItem. */
class CardRenderer(context: Context) : ViewRenderer<ViewHolder>(0, context) {
    override fun createViewHolder(parent: ViewGroup) = ViewHolder(Card(context))
    override fun onBindViewHolder(holder: ViewHolder) {
        val item = holder.model as CardItem
        (holder.itemView as Card).apply { setLabel(item.label); setDescription(item.description) }
    }
    override fun onUnbindViewHolder(holder: ViewHolder) {}
    override fun onViewAttachedToWindow(holder: ViewHolder) {}
}

class ExampleActivity : Activity() {
    lateinit var grid: SectionalGridView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ThemeManager.applyTheme(JsonThemeLoader.loadFromRaw(this, R.raw.atv_components_default_theme))

        fun section(uuid: String, title: String, position: Int, vararg cards: CardItem) = SectionItemModel(
            uuid, title, showTitle = true, position = position, tileSpacingDp = 12,
            adapter = HorizontalSectionAdapter().apply { registerRenderer(CardRenderer(this@ExampleActivity)); setItems(cards.toList()) },
        )
        grid = SectionalGridView(this)
        // A card's action: open a dialog about it.
        grid.itemClickListener = { holder, _ ->
            val card = holder.model as CardItem
            Dialog.show(this) {
                title = card.label
                subtitle = card.description
                positiveButton("Open")
                negativeButton("Cancel")
            }
        }
        grid.setSections(listOf(
            section("recent", "Recent", 0, CardItem("Movies", "12 new"), CardItem("Music", "3 albums"), CardItem("Photos", "Today")),
            section("apps", "Apps", 1, CardItem("Settings", "System"), CardItem("Files", "Storage"), CardItem("Store", "Updates")),
        ))
        setContentView(grid)
    }
}

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = TV)
class Example {
    @Test
    fun run() {
        tv()
        val out = File("target/example").apply { mkdirs() }
        val activity = Robolectric.buildActivity(ExampleActivity::class.java).setup().get()
        repeat(50) { idle(); Thread.sleep(10) }
        val screen = draw(activity.window.decorView)
        println("grid: " + save(screen, File(out, "grid.png")))

        activity.grid.findViewHolderForSectionAdapterPosition("recent", 0)!!.itemView.performClick()
        idle()
        val dialog = ShadowDialog.getLatestDialog().window!!.decorView
        // The dialog's window, centred over the screen as the window manager places it.
        Canvas(screen).apply {
            drawColor(0x99000000.toInt())
            translate((screen.width - dialog.width) / 2f, (screen.height - dialog.height) / 2f)
            dialog.draw(this)
        }
        println("dialog: " + save(screen, File(out, "dialog.png")))
    }

    private fun draw(view: android.view.View): Bitmap =
        Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888).also { view.draw(Canvas(it)) }

    private fun save(bitmap: Bitmap, file: File): String {
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return file.path
    }
}
