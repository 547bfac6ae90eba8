package ca.pelrafen.atvlauncher.clockwidgets.render

import android.content.Context
import android.text.format.DateFormat
import ca.pelrafen.atvlauncher.clockwidgets.config.ClockConfig
import java.text.DateFormatSymbols
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * A snapshot of what to draw at one instant: every time and date field the renderers need,
 * formatted in the device's primary locale with the chosen time format, plus the zone readings
 * and the configured accent / ink colours.
 */
data class ClockRenderModel(
    val hour: String,
    /** The text between hour and minute in the best pattern, or `":"` when there is none. */
    val separator: String,
    val minute: String,
    /** The AM/PM marker, or null in 24-hour mode. */
    val amPm: String?,
    /** The locale's own AM/PM strings (`amPmStrings[0]`, `amPmStrings[1]`). */
    val amPmPair: Pair<String, String>,
    /** The resolved date line, or null when the date is hidden. */
    val dateText: String?,
    /** 0..1 through the local day. */
    val dayFraction: Float,
    val hour24: Int,
    val minuteOfHour: Int,
    /** World/home zones that are set, in configured order (empty when none are set). */
    val zones: List<ZoneReading>,

    // ── Independent date fields so each can be styled on its own ──────

    /** Day of month, e.g. `"1".."31"`. */
    val dayOfMonth: String,
    /** Abbreviated weekday, e.g. `Fri`. */
    val weekdayShort: String,
    /** Full weekday, e.g. `Friday`. */
    val weekdayLong: String,
    /** Abbreviated month, e.g. `May`. */
    val monthShort: String,
    /** Full standalone month name, e.g. `May`. */
    val monthLong: String,
    /** 4-digit year string. */
    val year: String,
    /** Month number `"01".."12"` (zero-padded). */
    val monthNumber: String,
    /** The calendar grid of the current month. */
    val month: MonthGrid,

    /** Accent colour from the config. */
    val accent: Int,
    /** Ink colour from the config. */
    val ink: Int,

    /** The config this was built from, so renderers can read layout/switches without re-threading it. */
    val config: ClockConfig,
    /** The device's primary locale, used for all the formatting above. */
    val locale: Locale,
) {
    /** [hour] zero-padded to 2 digits (`"08"` rather than `"8"`). */
    val hour2: String
        get() = if (hour.length == 1) "0$hour" else hour

    /** [dateText] in caps when the config says so (or [defaultCaps] when unset), else as formatted. null when hidden. */
    fun dateFor(defaultCaps: Boolean): String? {
        val raw = dateText ?: return null
        // An explicit config value wins; the caller's default is used only when it is unset.
        val caps = config.dateCaps ?: defaultCaps
        // Uppercasing uses the model's locale, so locale-specific case rules apply.
        return if (caps) raw.uppercase(locale) else raw
    }

    companion object {
        private const val DAY_START = 6
        private const val DAY_END = 19

        /**
         * The model for [config] at [nowMillis]. All presentation runs in the device's primary locale.
         * [twoLineDate] is passed on to [ClockPatterns.datePattern].
         */
        fun of(
            context: Context,
            config: ClockConfig,
            nowMillis: Long,
            twoLineDate: Boolean = false,
        ): ClockRenderModel {
            val locale = ClockPatterns.localeOf(context)
            val date = Date(nowMillis)

            // AUTO follows the system 12/24-hour setting; the other values override it.
            val use24 = when (config.timeFormat) {
                TimeFormat.AUTO -> DateFormat.is24HourFormat(context)
                TimeFormat.HOUR_12 -> false
                TimeFormat.HOUR_24 -> true
            }
            val pattern = ClockPatterns.bestPattern(context, if (use24) "Hm" else "hm")

            val hourField = hourFieldOf(pattern)
            // This calendar and every sdf call use the device's default zone. Only the world zones
            // below apply their own zone.
            val cal = Calendar.getInstance(locale).apply { timeInMillis = nowMillis }
            val hour24 = cal.get(Calendar.HOUR_OF_DAY)
            val minuteOfHour = cal.get(Calendar.MINUTE)
            val minuteOfDay = hour24 * 60 + minuteOfHour

            fun sdf(pat: String): String = SimpleDateFormat(pat, locale).format(date)

            val dateText = if (config.showDate) {
                sdf(ClockPatterns.datePattern(context, config.dateStyle, twoLineDate))
            } else {
                null
            }

            // In amPmStrings, index 0 is the AM string and 1 is PM.
            val amPmSymbols = DateFormatSymbols.getInstance(locale).amPmStrings
            val amPmPair = amPmSymbols[0] to amPmSymbols[1]

            // Ranges from 0 up to just under 1. For example, 18:00 is 1080 / 1440 = 0.75, and
            // 23:59 is about 0.9993.
            val dayFraction = minuteOfDay / (24f * 60f)

            val zones = readZones(
                config = config,
                locale = locale,
                now = date,
                hourPattern = hourField,
                timePattern = pattern,
                hour24Mode = use24,
                localCalendar = cal,
            )

            // Every field formats the same Date, so hour, minute and the date fields describe one
            // instant.
            return ClockRenderModel(
                hour = sdf(hourField),
                separator = separatorOf(pattern),
                minute = sdf("mm"),
                amPm = if (use24) null else SimpleDateFormat("a", locale).format(date),
                amPmPair = amPmPair,
                dateText = dateText,
                dayFraction = dayFraction,
                hour24 = hour24,
                minuteOfHour = minuteOfHour,
                zones = zones,
                dayOfMonth = sdf("d"),
                weekdayShort = sdf("EEE"),
                weekdayLong = sdf("EEEE"),
                monthShort = sdf("MMM"),
                monthLong = sdf("LLLL"),
                year = sdf("yyyy"),
                monthNumber = sdf("MM"),
                month = MonthGrid.of(cal, locale),
                accent = config.accent,
                ink = config.ink,
                config = config,
                locale = locale,
            )
        }

        /** Read the user's configured world / home zones at [now], skipping unset slots. */
        private fun readZones(
            config: ClockConfig,
            locale: Locale,
            now: Date,
            hourPattern: String,
            timePattern: String,
            hour24Mode: Boolean,
            localCalendar: Calendar,
        ): List<ZoneReading> {
            val set = config.zones.filter { it.isSet }
            // Nothing to format, so the separator and local-day lookups are skipped.
            if (set.isEmpty()) {
                return emptyList()
            }
            val separator = separatorOf(timePattern)
            val localDay = localCalendar.get(Calendar.DAY_OF_YEAR)
            return set.map { zone ->
                val tz = if (zone.zoneId.isNullOrEmpty()) {
                    // An empty or null zone id reads as the device's own zone.
                    TimeZone.getDefault()
                } else {
                    // An unrecognised id makes TimeZone.getTimeZone return GMT rather than fail.
                    TimeZone.getTimeZone(zone.zoneId)
                }
                val tzCal = Calendar.getInstance(tz, locale).apply { time = now }
                val hour = tzCal.get(Calendar.HOUR_OF_DAY)
                val minute = tzCal.get(Calendar.MINUTE)
                // DAY_OF_YEAR restarts each year. On local 31 Dec (365), a zone already on 1 Jan
                // gives 1 - 365 = -364, which maps to +1 below. This assumes zones differ by less
                // than two days.
                val rawDelta = tzCal.get(Calendar.DAY_OF_YEAR) - localDay
                // A difference of more than one day means the zone is across a year boundary.
                val dayDelta = when {
                    rawDelta > 1 -> -1
                    rawDelta < -1 -> 1
                    else -> rawDelta
                }
                ZoneReading(
                    label = zone.label,
                    hour = formatInZone(locale, now, tz, hourPattern),
                    separator = separator,
                    minute = formatInZone(locale, now, tz, "mm"),
                    amPm = if (hour24Mode) null else formatInZone(locale, now, tz, "a"),
                    isDay = hour in DAY_START until DAY_END,
                    dayOffset = dayDelta,
                    minuteOfDay = hour * 60 + minute,
                )
            }
        }

        /**
         * Each call builds its own formatter, so no SimpleDateFormat is shared between zones or
         * calls.
         */
        private fun formatInZone(locale: Locale, date: Date, zone: TimeZone, pattern: String): String {
            val sdf = SimpleDateFormat(pattern, locale)
            sdf.timeZone = zone
            return sdf.format(date)
        }

        /** The separator between hour and minute in [pattern] — see [ClockRenderModel.separator]. */
        internal fun separatorOf(pattern: String): String {
            val masked = maskLiterals(pattern)
            // The hour is taken as the last h/H/k/K field in the pattern.
            val hourEnd = masked.indices.lastOrNull { isHourField(masked[it]) }
                ?: return DEFAULT_SEPARATOR
            val minuteStart = masked.indexOf('m', startIndex = hourEnd + 1)
            // indexOf returns -1 when no minute field follows the hour, and that case also falls
            // back to the default.
            if (minuteStart <= hourEnd) {
                return DEFAULT_SEPARATOR
            }
            // The text is cut from the unmasked pattern, so quoted separators survive. For
            // example, "H 'h' mm" gives " 'h' ", which becomes "h" once quotes are dropped and the
            // result is trimmed.
            return pattern.substring(hourEnd + 1, minuteStart)
                .replace("'", "")
                .trim()
                .ifEmpty { DEFAULT_SEPARATOR }
        }

        /** The hour token of [pattern] (`"h"`, `"HH"`, …), or `"HH"` when it has none. */
        internal fun hourFieldOf(pattern: String): String {
            val masked = maskLiterals(pattern)
            val start = masked.indexOfFirst { isHourField(it) }
            if (start < 0) {
                return "HH"
            }
            var end = start
            // The token is the run of one repeated letter. "HH:mm" gives "HH" and "h:mm a" gives
            // "h".
            while (end < masked.length && masked[end] == masked[start]) {
                end++
            }
            return pattern.substring(start, end)
        }

        /**
         * [pattern] with `'literal'` runs blanked out at the same indices, so a quoted `'H'` is
         * treated as text rather than the hour field.
         */
        private fun maskLiterals(pattern: String): String {
            val sb = StringBuilder(pattern)
            var quoted = false
            pattern.indices.forEach { index ->
                if (pattern.startsWith("'", index)) {
                    sb.setCharAt(index, ' ')
                    quoted = !quoted
                } else if (quoted) {
                    sb.setCharAt(index, ' ')
                }
            }
            return sb.toString()
        }

        private fun isHourField(c: Char): Boolean = c == 'h' || c == 'H' || c == 'k' || c == 'K'

        private const val DEFAULT_SEPARATOR = ":"
    }
}
