package ca.pelrafen.atvlauncher.clockwidgets.render

import java.text.DateFormatSymbols
import java.util.Calendar
import java.util.Locale

/**
 * Geometry + word-forms for a month-calendar clock face, resolved once per
 * render pass from a representative "now" instant.
 *
 * Weekday names come from `java.text.DateFormatSymbols` for the given locale.
 */
data class MonthGrid(
    /** 0-based column offset of day 1, per the locale's first-day-of-week. */
    val firstColumn: Int,
    val daysInMonth: Int,
    val today: Int,
    /** Weekday initials, ordered from the locale's first-day-of-week. */
    val weekdayInitials: List<String>,
    /** Aligned with [weekdayInitials]: true for Saturday and Sunday. */
    val weekend: List<Boolean>,
) {
    /** Week rows actually needed for this month. */
    val rows: Int get() = (firstColumn + daysInMonth + 6) / 7

    companion object {
        /**
         * Resolves layout + word-forms for the month containing [now].
         * [weekdayInitials]/[weekend] are ordered from the locale's
         * first-day-of-week.
         */
        fun of(now: Calendar, locale: Locale): MonthGrid {
            // Cloned so moving to day 1 leaves the caller's calendar untouched.
            val month = now.clone() as Calendar
            month.set(Calendar.DAY_OF_MONTH, 1)
            // First day of week comes from a fresh calendar for the locale, not from the setting
            // on now.
            val firstDayOfWeek = Calendar.getInstance(locale).firstDayOfWeek
            // shortWeekdays is indexed by the Calendar constants 1..7; index 0 is never read here.
            val symbols = DateFormatSymbols.getInstance(locale).shortWeekdays
            // Rotates 1 (Sunday)..7 to start at the locale's first day; Monday start (2) gives
            // 2,3,4,5,6,7,1.
            val dowOrder = (0 until 7).map { ((firstDayOfWeek - 1) + it) % 7 + 1 }
            // Adding 7 keeps the value non-negative before the modulo; day 1 on a Sunday with
            // Monday start gives (1-2+7)%7 = 6, and a 31-day month then needs (6+31+6)/7 = 6 rows.
            val firstColumn = (month.get(Calendar.DAY_OF_WEEK) - firstDayOfWeek + 7) % 7
            return MonthGrid(
                firstColumn = firstColumn,
                daysInMonth = now.getActualMaximum(Calendar.DAY_OF_MONTH),
                today = now.get(Calendar.DAY_OF_MONTH),
                // First letter of the short weekday name, upper-cased (`Sun` -> `S`).
                weekdayInitials = dowOrder.map { symbols[it].take(1).uppercase(locale) },
                weekend = dowOrder.map { it == Calendar.SATURDAY || it == Calendar.SUNDAY },
            )
        }
    }
}
