package ca.pelrafen.atvlauncher.clockwidgets.render

import android.content.Context
import android.os.Build
import android.text.format.DateFormat
import java.util.Locale

/**
 * Resolves the locale date/time patterns the clock face and detail rows show.
 *
 * `DateFormat.getBestDateTimePattern` maps a CLDR skeleton to the locale's
 * pattern, so the order of fields (day-before-month vs month-before-day) is
 * locale-resolved.
 */
object ClockPatterns {

    /**
     * Stacked / caption date pattern. Two-line styles with a defined split
     * render it as `line1\nline2`; otherwise the full skeleton is used.
     */
    fun datePattern(context: Context, style: DateStyle, twoLine: Boolean = false): String {
        val lead = style.leadSkeleton
        val tail = style.tailSkeleton
        // Two lines need both halves; styles without a split use the single skeleton even when
        // twoLine is true.
        if (twoLine && lead != null && tail != null) {
            // Each half is resolved on its own, so each line follows the locale's field order
            // independently.
            return bestPattern(context, lead) + "\n" + bestPattern(context, tail)
        }
        return bestPattern(context, style.skeleton)
    }

    /**
     * One CLDR [skeleton] → the locale's date-time pattern. Locale is taken
     * from the context's configuration, falling back to `Locale.getDefault()`.
     */
    fun bestPattern(context: Context, skeleton: String): String =
        DateFormat.getBestDateTimePattern(localeOf(context), skeleton)

    fun localeOf(context: Context): Locale {
        val config = context.resources.configuration
        // API 24 added the LocaleList; earlier releases expose only the single deprecated locale
        // field.
        val topLocale = if (Build.VERSION.SDK_INT >= 24) {
            // Avoid indexing an empty list.
            val list = config.locales
            if (list.isEmpty) null else list[0]
        } else {
            @Suppress("DEPRECATION")
            config.locale
        }
        // Reached when the locale list is empty or the legacy field is null.
        return topLocale ?: Locale.getDefault()
    }
}
