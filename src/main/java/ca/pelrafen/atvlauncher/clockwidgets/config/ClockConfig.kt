package ca.pelrafen.atvlauncher.clockwidgets.config

import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import androidx.core.content.edit
import ca.pelrafen.atvlauncher.clockwidgets.render.Backdrop
import ca.pelrafen.atvlauncher.clockwidgets.render.ClockZone
import ca.pelrafen.atvlauncher.clockwidgets.render.DateStyle
import ca.pelrafen.atvlauncher.clockwidgets.render.FaceWeight
import ca.pelrafen.atvlauncher.clockwidgets.render.TimeFormat

/**
 * Everything a widget instance has been told to draw, resolved: the stored value where there is
 * one, the face's default where there is not.
 *
 * ### The date caps switch
 *
 * [dateCaps] is deliberately nullable: `null` means the switch was never set.
 */
data class ClockConfig(
    val timeFormat: TimeFormat,
    val showDate: Boolean,
    val dateStyle: DateStyle,
    val dateCaps: Boolean?,
    val accent: Int,
    val ink: Int,
    val ghost: Int,
    val rule: Boolean,
    val weight: FaceWeight,
    val backdrop: Backdrop,
    /** One source per entry of [KEY_ZONES], in the same order. */
    val zones: List<ClockZone>,
) {

    /** Persist this config as the widget's preferences. */
    fun write(context: Context, widgetId: String) {
        // edit {} applies asynchronously by default. Reads in this process see the new values at
        // once, but the disk write happens later.
        prefs(context, widgetId).edit {
            putString(KEY_TIME_FORMAT, timeFormat.name)
            putBoolean(KEY_SHOW_DATE, showDate)
            putString(KEY_DATE_STYLE, dateStyle.name)

            // Null removes the key; load() reads its absence as null.
            if (dateCaps != null) putBoolean(KEY_DATE_CAPS, dateCaps) else remove(KEY_DATE_CAPS)

            putInt(KEY_ACCENT, accent)
            putInt(KEY_INK, ink)
            putInt(KEY_GHOST, ghost)
            putBoolean(KEY_RULE, rule)

            putString(KEY_WEIGHT, weight.name)
            putString(KEY_BACKDROP, backdrop.name)

            // Indexes zones by key position, so zones needs at least four entries or this throws
            // IndexOutOfBoundsException.
            KEY_ZONES.forEachIndexed { index, key -> putString(key, zones[index].name) }
        }
    }

    companion object {
        const val KEY_TIME_FORMAT = "time-format"
        const val KEY_SHOW_DATE = "show-date"
        const val KEY_DATE_STYLE = "date-style"
        const val KEY_DATE_CAPS = "date-caps"
        const val KEY_ACCENT = "accent"
        const val KEY_INK = "ink"
        const val KEY_GHOST = "ghost"
        const val KEY_RULE = "rule"
        const val KEY_WEIGHT = "weight"
        const val KEY_BACKDROP = "backdrop"

        /** The keys of the four zones. */
        val KEY_ZONES = listOf("zone-1", "zone-2", "zone-3", "zone-4")

        /** Name a widget's preferences. */
        fun prefsName(widgetId: String): String = "clock-$widgetId"

        /**
         * Each widget has its own file. For example, widget id "42" uses the file "clock-42".
         */
        fun prefs(context: Context, widgetId: String): SharedPreferences =
            context.getSharedPreferences(prefsName(widgetId), Context.MODE_PRIVATE)

        /**
         * Read a widget's config, falling back to [defaults] for anything that was never set
         * (the time format falls back to [TimeFormat.AUTO]).
         */
        fun load(context: Context, widgetId: String, defaults: ClockDefaults): ClockConfig {
            val p = prefs(context, widgetId)

            return ClockConfig(
                timeFormat = p.enumPref(KEY_TIME_FORMAT, TimeFormat.AUTO),
                showDate = p.getBoolean(KEY_SHOW_DATE, defaults.showDate),
                dateStyle = p.enumPref(KEY_DATE_STYLE, defaults.dateStyle),
                dateCaps = if (p.contains(KEY_DATE_CAPS)) p.getBoolean(KEY_DATE_CAPS, false) else null,
                accent = p.getInt(KEY_ACCENT, defaults.accent),
                ink = p.getInt(KEY_INK, defaults.ink),
                ghost = p.getInt(KEY_GHOST, defaults.ghost),
                rule = p.getBoolean(KEY_RULE, defaults.rule),
                weight = p.enumPref(KEY_WEIGHT, defaults.weight),
                backdrop = p.enumPref(KEY_BACKDROP, defaults.backdrop),
                zones = KEY_ZONES.mapIndexed { index, key ->
                    ClockZone.byName(p.getString(key, null), defaults.zones[index])
                },
            )
        }

        /** Forget a widget's stored settings. */
        fun clear(context: Context, widgetId: String) {
            // deleteSharedPreferences exists from API 24 on. Older versions can only empty the
            // file, which stays on disk.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                context.deleteSharedPreferences(prefsName(widgetId))
            } else {
                prefs(context, widgetId).edit { clear() }
            }
        }

        /** A stored enum that is missing or unrecognised falls back to its default rather than
         *  throwing. */
        private inline fun <reified T : Enum<T>> SharedPreferences.enumPref(key: String, def: T): T {
            val name = getString(key, null) ?: return def
            // valueOf throws IllegalArgumentException for an unknown name, such as a stored
            // constant that no longer exists, and this turns it into def.
            return runCatching { enumValueOf<T>(name) }.getOrDefault(def)
        }
    }
}
