package ca.pelrafen.atvlauncher.clockwidgets.render

/** One world zone read at the model's instant, formatted like the local time. */
data class ZoneReading(
    val label: String,
    val hour: String,
    val separator: String,
    val minute: String,
    /** The AM/PM marker, or null in 24-hour mode. */
    val amPm: String?,
    /** True between the day hours of [ClockRenderModel]. */
    val isDay: Boolean,
    /** The zone's calendar day against the local one: -1, 0 or +1. */
    val dayOffset: Int,
    val minuteOfDay: Int,
)
