package ca.pelrafen.atvlauncher.clockwidgets.render

/** How the hour is shown: following the system setting, or forced to 12 or 24 hours. */
enum class TimeFormat {
    AUTO,
    HOUR_12,
    HOUR_24,
}
