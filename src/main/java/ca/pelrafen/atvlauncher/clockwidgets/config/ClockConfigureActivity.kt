/*
 * Builds a D-pad settings screen for one clock face's widget instance. onCreate loads the stored
 * config for the widget id from the intent and inflates one row for each option the face declares.
 * For size-aware faces it also adds a strip of fixed-aspect previews. Every key press on a row
 * goes through step, which swaps the in-memory config for an updated copy, writes it back,
 * notifies ClockConfigBus, relabels every row and redraws every preview from that config. Previews
 * are rasterised at each ImageView's measured size, so they draw once after the first layout and
 * again whenever a view's size changes.
 */
package ca.pelrafen.atvlauncher.clockwidgets.config

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import ca.pelrafen.atvlauncher.clockwidgets.R
import ca.pelrafen.atvlauncher.clockwidgets.render.Backdrop
import ca.pelrafen.atvlauncher.clockwidgets.render.ClockFace
import ca.pelrafen.atvlauncher.clockwidgets.render.ClockFonts
import ca.pelrafen.atvlauncher.clockwidgets.render.ClockMetrics
import ca.pelrafen.atvlauncher.clockwidgets.render.ClockRenderModel
import ca.pelrafen.atvlauncher.clockwidgets.render.ClockZone
import ca.pelrafen.atvlauncher.clockwidgets.render.DateStyle
import ca.pelrafen.atvlauncher.clockwidgets.render.FaceWeight
import ca.pelrafen.atvlauncher.clockwidgets.render.TimeFormat
import ca.pelrafen.atvlauncher.clockwidgets.ui.AspectImageView
import ca.pelrafen.atvlauncher.widget.api.CustomWidgetContract

/** The label of the accent colour option, in the face's own terms. */
internal val ClockFace.accentLabel: Int
    get() = when (this) {
        // Each face names its accent option after the part it colours; faces not listed fall
        // through to the generic time colour label.
        ClockFace.SEGMENT -> R.string.option_led_colour
        ClockFace.MATRIX -> R.string.option_dot_colour
        ClockFace.KIOSK, ClockFace.CALENDAR -> R.string.option_highlight_colour
        ClockFace.DEPARTURE -> R.string.option_digit_colour
        ClockFace.ORBIT -> R.string.option_minute_hand_colour
        ClockFace.MERIDIAN -> R.string.option_marker_colour
        ClockFace.ARC, ClockFace.ARC_HOURS -> R.string.option_ring_colour
        ClockFace.PROSE, ClockFace.STACK, ClockFace.TOWER -> R.string.option_minute_colour
        ClockFace.TERMINAL -> R.string.option_prompt_colour
        else -> R.string.option_time_colour
    }

/** The label of the ink colour option, in the face's own terms. */
internal val ClockFace.inkLabel: Int
    get() = when (this) {
        // Faces not listed fall through to the date colour label, so the ink option is named after
        // the date on those faces.
        ClockFace.KIOSK -> R.string.option_digit_colour
        ClockFace.CALENDAR -> R.string.option_text_colour
        ClockFace.DEPARTURE -> R.string.option_card_colour
        ClockFace.ORBIT -> R.string.option_dial_colour
        ClockFace.MERIDIAN, ClockFace.ARC, ClockFace.ARC_HOURS, ClockFace.TERMINAL -> R.string.option_time_colour
        ClockFace.PROSE, ClockFace.STACK, ClockFace.TOWER -> R.string.option_hour_colour
        else -> R.string.option_date_colour
    }

/**
 * Base class of the per-face configure screens, driven by the D-pad.
 *
 * Applies live: every change rewrites the stored config and pings [ClockConfigBus] immediately.
 *
 * Subclasses only supply [face]; which options to show comes from the face itself.
 */
abstract class ClockConfigureActivity : Activity() {

    /** The face being configured — the subclass's whole identity. */
    protected abstract val face: ClockFace

    /**
     * Read from the configure intent extra; when the extra is missing this is empty, and step then
     * skips the bus notification.
     */
    private lateinit var widgetId: String
    /**
     * The single working copy of the settings. step replaces it and nothing else mutates it, so
     * rows and previews always render from it.
     */
    private lateinit var config: ClockConfig
    private lateinit var previewImage: ImageView
    /**
     * Filled only by buildShapeStrip, so it stays empty for faces that are not size-aware, and
     * renderPreview then draws just the main preview.
     */
    private val shapePreviews = ArrayList<ImageView>()
    private lateinit var rowContainer: LinearLayout
    /**
     * Kept in option order; refreshRows walks it to relabel every row after each change.
     */
    private val rows = ArrayList<Row>()


    /** One option row and the views inside it we'll redraw when config changes. */
    private class Row(val option: ClockOption, val view: View, val value: TextView, val swatch: View)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The fonts must be attached before any preview measures or draws text.
        ClockFonts.attach(this)

        widgetId = intent.getStringExtra(CustomWidgetContract.EXTRA_CONFIGURE_WIDGET_ID) ?: ""
        config = ClockConfig.load(this, widgetId, face.defaults)

        setContentView(R.layout.activity_configure)
        findViewById<TextView>(R.id.config_title).setText(face.labelRes)
        findViewById<TextView>(R.id.config_subtitle).setText(face.descriptionRes)
        previewImage = findViewById(R.id.config_preview)
        rowContainer = findViewById(R.id.config_rows)

        buildRows()
        // Only faces that declare themselves size-aware get the extra shape strip.
        if (face.sizeAware) buildShapeStrip()

        // The preview renders at the preview ImageView's size, which changes once the layout is
        // measured — redraw when it does.
        previewImage.addOnLayoutChangeListener { _, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom ->
            if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) renderPreview()
        }
        // Also draw once up front, so a layout pass that resolves the same size (and so fires no
        // OnLayoutChangeListener) can't leave the preview blank.
        previewImage.post { renderPreview() }
    }

    /** A strip of small, correctly-proportioned previews, one per reference shape. */
    private fun buildShapeStrip() {
        val strip = findViewById<LinearLayout>(R.id.config_shapes)
        strip.visibility = View.VISIBLE
        // Every strip cell has the same fixed pixel height and a WRAP_CONTENT width, with the
        // aspect value passed to setAspect.
        val height = resources.getDimensionPixelSize(R.dimen.config_shape_height)
        val gap = resources.getDimensionPixelSize(R.dimen.config_shape_gap)
        SHAPES.forEachIndexed { i, aspect ->
            val cell = AspectImageView(this).apply {
                setAspect(aspect)
                setBackgroundResource(R.drawable.preview_backdrop)
                scaleType = ImageView.ScaleType.FIT_XY
                layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, height).apply {
                    // The gap goes only before the second and later cells, so the strip has no
                    // leading margin.
                    if (i > 0) marginStart = gap
                }
                // Strip cells get no post of their own: they draw when their size first resolves,
                // and they also draw in every renderPreview call.
                addOnLayoutChangeListener { view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom ->
                    if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) {
                        renderInto(view as ImageView)
                    }
                }
            }
            shapePreviews += cell
            strip.addView(cell)
        }
    }

    private fun buildRows() {
        val inflater = LayoutInflater.from(this)
        // One row for each option in face.options, in that order, so the face alone decides which
        // settings appear.
        for (option in face.options) {
            val view = inflater.inflate(R.layout.view_config_row, rowContainer, false)
            view.findViewById<TextView>(R.id.row_label).setText(labelFor(option))
            val row = Row(
                option,
                view,
                view.findViewById(R.id.row_value),
                view.findViewById(R.id.row_swatch)
            )
            // Left/right cycle the value without leaving the row.
            view.setOnKeyListener { _, keyCode, event ->
                if (event.action != KeyEvent.ACTION_DOWN) return@setOnKeyListener false
                // Only DOWN events are handled. Other keys, such as up and down, return false so
                // the default focus handling can move between rows.
                when (keyCode) {
                    // Left steps the option back by one. For on/off options the delta is ignored
                    // and the value simply flips.
                    KeyEvent.KEYCODE_DPAD_LEFT -> { step(option, -1); true }
                    KeyEvent.KEYCODE_DPAD_RIGHT -> { step(option, 1); true }
                    // Centre/enter advances too.
                    KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_ENTER -> { step(option, 1); true }
                    else -> false
                }
            }
            rows += row
            rowContainer.addView(view)
        }
        // The first row takes focus so D-pad input has a target at once. It stays a no-op if the
        // face declares no options.
        rows.firstOrNull()?.view?.requestFocus()
        // Fills in every value label and swatch before any key is pressed.
        refreshRows()
    }

    /** Advance one option by [delta], persist it, and apply it to the host widget. */
    private fun step(option: ClockOption, delta: Int) {
        // Each branch builds a copy, so the data-class config is never mutated in place. The when
        // has no else, so any new ClockOption must get a case here.
        config = when (option) {
            ClockOption.TIME_FORMAT -> config.copy(timeFormat = cycle(TimeFormat.entries, config.timeFormat, delta))
            ClockOption.SHOW_DATE -> config.copy(showDate = !config.showDate)
            ClockOption.DATE_STYLE -> config.copy(dateStyle = cycle(DateStyle.entries, config.dateStyle, delta))
            // An unset switch (null) is first resolved against the face default and then inverted.
            // The first press therefore shows the opposite of what was displayed, and from then on
            // a non-null value is stored.
            ClockOption.DATE_CAPS -> config.copy(dateCaps = !(config.dateCaps ?: face.defaults.dateCaps))
            // The colour's current palette index plus delta is handed to ClockPalette.at, with the
            // current colour as the second argument.
            ClockOption.ACCENT -> config.copy(accent = ClockPalette.at(ClockPalette.indexOf(config.accent) + delta, config.accent))
            ClockOption.INK -> config.copy(ink = ClockPalette.at(ClockPalette.indexOf(config.ink) + delta, config.ink))
            ClockOption.RULE -> config.copy(rule = !config.rule)
            ClockOption.WEIGHT -> config.copy(weight = cycle(FaceWeight.entries, config.weight, delta))
            ClockOption.BACKDROP -> config.copy(backdrop = cycle(Backdrop.entries, config.backdrop, delta))
            // Moves in steps of GHOST_STEP and is clamped to 0..GHOST_MAX. For example, 39 + 2 =
            // 41 clamps to 40, and 1 - 2 = -1 clamps to 0.
            ClockOption.GHOST -> config.copy(ghost = (config.ghost + delta * GHOST_STEP).coerceIn(0, GHOST_MAX))
            ClockOption.ZONE_1, ClockOption.ZONE_2, ClockOption.ZONE_3, ClockOption.ZONE_4 -> {
                // Maps the option to its index in config.zones, in line with the zone keys
                // ClockConfig stores.
                val slot = zoneSlot(option)
                // Zone 1 only cycles through set cities; the other slots may also be left unset.
                val cities = if (slot == 0) ClockZone.entries.filter { it.isSet } else ClockZone.entries
                config.copy(zones = config.zones.toMutableList().also {
                    it[slot] = cycle(cities, it[slot], delta)
                })
            }
        }
        // The write comes before the bus ping, so a listener that reloads the config from
        // preferences sees the new value.
        config.write(this, widgetId)
        if (widgetId.isNotEmpty()) ClockConfigBus.changed(widgetId)
        refreshRows()
        renderPreview()
    }

    private fun refreshRows() {
        for (row in rows) {
            // A date option does nothing while the date is hidden, so say so by dimming it rather
            // than silently ignoring presses.
            val inert = (row.option == ClockOption.DATE_STYLE || row.option == ClockOption.DATE_CAPS) &&
                !config.showDate
            // Dimmed rows still respond to presses and store the change; only their appearance
            // marks them as having no visible effect.
            row.view.alpha = if (inert) 0.42f else 1f

            // Only the accent and ink rows show a colour swatch.
            val colour = row.option == ClockOption.ACCENT || row.option == ClockOption.INK
            row.swatch.visibility = if (colour) View.VISIBLE else View.GONE
            if (colour) {
                // The colour is ORed with an opaque alpha before it tints the mutated swatch
                // background, so a colour stored without alpha still paints solid.
                val swatch = if (row.option == ClockOption.ACCENT) config.accent else config.ink
                (row.swatch.background?.mutate() as? GradientDrawable)?.setColor(0xFF000000.toInt() or swatch)
            }
            row.value.text = valueFor(row.option)
        }
    }

    /**
     * Every when here lists all enum entries with no else, so adding an entry to any of these
     * enums needs a matching label here.
     */
    private fun valueFor(option: ClockOption): CharSequence = when (option) {
        ClockOption.TIME_FORMAT -> getString(
            when (config.timeFormat) {
                TimeFormat.AUTO -> R.string.time_format_auto
                TimeFormat.HOUR_12 -> R.string.time_format_12
                TimeFormat.HOUR_24 -> R.string.time_format_24
            }
        )
        ClockOption.SHOW_DATE -> onOff(config.showDate)
        ClockOption.DATE_STYLE -> getString(
            when (config.dateStyle) {
                DateStyle.SHORT -> R.string.date_style_short
                DateStyle.LONG -> R.string.date_style_long
                DateStyle.WEEKDAY -> R.string.date_style_weekday
                DateStyle.NUMERIC -> R.string.date_style_numeric
            }
        )
        // Uses the same null fallback to the face default as step, so the label matches what the
        // next press will invert.
        ClockOption.DATE_CAPS -> getString(
            if (config.dateCaps ?: face.defaults.dateCaps) R.string.date_case_upper else R.string.date_case_normal
        )
        ClockOption.ACCENT -> getString(ClockPalette.NAMES[ClockPalette.indexOf(config.accent)])
        ClockOption.INK -> getString(ClockPalette.NAMES[ClockPalette.indexOf(config.ink)])
        ClockOption.RULE -> onOff(config.rule)
        ClockOption.WEIGHT -> getString(
            when (config.weight) {
                FaceWeight.THIN -> R.string.weight_thin
                FaceWeight.LIGHT -> R.string.weight_light
                FaceWeight.REGULAR -> R.string.weight_regular
                FaceWeight.MEDIUM -> R.string.weight_medium
            }
        )
        ClockOption.BACKDROP -> getString(
            when (config.backdrop) {
                Backdrop.OFF -> R.string.backdrop_off
                Backdrop.SMOKE -> R.string.backdrop_smoke
                Backdrop.FROST -> R.string.backdrop_frost
                Backdrop.TINT -> R.string.backdrop_tint
            }
        )
        // Shown as a percentage through the value_percent format. With GHOST_STEP 2 and GHOST_MAX
        // 40, it reads 0, 2, up to 40.
        ClockOption.GHOST -> getString(R.string.value_percent, config.ghost)
        ClockOption.ZONE_1, ClockOption.ZONE_2, ClockOption.ZONE_3, ClockOption.ZONE_4 ->
            config.zones[zoneSlot(option)].label
    }

    /**
     * Called only for the four zone options. The else branch stands for ZONE_4.
     */
    private fun zoneSlot(option: ClockOption): Int = when (option) {
        ClockOption.ZONE_1 -> 0
        ClockOption.ZONE_2 -> 1
        ClockOption.ZONE_3 -> 2
        else -> 3
    }

    private fun onOff(value: Boolean): String =
        getString(if (value) R.string.value_on else R.string.value_off)

    private fun labelFor(option: ClockOption): Int = when (option) {
        ClockOption.TIME_FORMAT -> R.string.option_time_format
        ClockOption.SHOW_DATE -> R.string.option_show_date
        ClockOption.DATE_STYLE -> R.string.option_date_style
        ClockOption.DATE_CAPS -> R.string.option_date_case
        ClockOption.ACCENT -> face.accentLabel
        ClockOption.INK -> face.inkLabel
        ClockOption.RULE -> R.string.option_rule
        ClockOption.WEIGHT -> R.string.option_weight
        ClockOption.BACKDROP -> R.string.option_backdrop
        // Only the matrix face gets a dots-specific wording for the ghost option.
        ClockOption.GHOST -> if (face == ClockFace.MATRIX) R.string.option_ghost_dots else R.string.option_ghost
        ClockOption.ZONE_1 -> R.string.option_city_1
        ClockOption.ZONE_2 -> R.string.option_city_2
        ClockOption.ZONE_3 -> R.string.option_city_3
        ClockOption.ZONE_4 -> R.string.option_city_4
    }

    /**
     * Called after each step and once after the first layout, so the main preview and every strip
     * cell always show the current config.
     */
    private fun renderPreview() {
        renderInto(previewImage)
        shapePreviews.forEach { renderInto(it) }
    }

    /** Rasterise the face into [target] at its own measured size. */
    private fun renderInto(target: ImageView) {
        val width = target.width
        val height = target.height
        // Views not yet laid out report zero size. Rendering is skipped until a layout change or a
        // later call catches them.
        if (width <= 0 || height <= 0) return
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        // Takes the clock time at the moment of rendering, so a preview shows the time of its last
        // redraw, not a running clock.
        val model = ClockRenderModel.of(this, config, System.currentTimeMillis())
        val metrics = ClockMetrics.of(resources.displayMetrics.density, 100, resources.displayMetrics.density)
        face.draw(Canvas(bitmap), width, height, model, metrics)
        target.setImageBitmap(bitmap)
    }

    private fun <T> cycle(values: List<T>, current: T, delta: Int): T {
        // An unknown current value counts as index 0, so a press moves relative to the first
        // entry.
        val i = values.indexOf(current).takeIf { it >= 0 } ?: 0
        // Adding size before the second modulo keeps negative deltas in range. For example, with
        // three values, index 0 and delta -1 give ((-1 % 3) + 3) % 3 = 2, the last entry.
        return values[((i + delta) % values.size + values.size) % values.size]
    }

    private companion object {
        /** Ghost advances in steps of this much. */
        const val GHOST_STEP = 2
        /**
         * The upper bound for the ghost option, which valueFor shows as a percentage.
         */
        const val GHOST_MAX = 40

        /** Aspect ratios of the cells in the preview strip. */
        val SHAPES = listOf(1f, 2f, 3f)
    }
}
