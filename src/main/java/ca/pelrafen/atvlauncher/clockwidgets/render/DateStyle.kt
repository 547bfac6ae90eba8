package ca.pelrafen.atvlauncher.clockwidgets.render

/**
 * The date "line" of a clock face / detail rows.
 *
 * [skeleton] is a CLDR skeleton handed to `DateFormat.getBestDateTimePattern`,
 * which returns the device locale's pattern for it, so day-vs-month order is
 * resolved by locale (`MMMd` in en-US vs `dMMM` in en-GB).
 *
 * [leadSkeleton] / [tailSkeleton] (non-null only for two-line styles) split
 * the same data into a stacked pair, each formatted separately and joined
 * with `\n` — `SHORT` stacks weekday over month+day, `LONG` stacks spelled
 * month over plain day numeral. When single-line, [skeleton] alone is used.
 */
enum class DateStyle(val skeleton: String, val leadSkeleton: String? = null, val tailSkeleton: String? = null) {
    /**
     * The lead and tail together carry the same fields as the skeleton ("EEE" + "MMMd"), so both
     * layouts show the same data.
     */
    SHORT("EEEMMMd", leadSkeleton = "EEE", tailSkeleton = "MMMd"),
    LONG("MMMMd", leadSkeleton = "MMMM", tailSkeleton = "d"),
    /**
     * No split defined, so these stay on one line even when two lines are requested.
     */
    WEEKDAY("EEEE"),
    NUMERIC("yMd"),
}
