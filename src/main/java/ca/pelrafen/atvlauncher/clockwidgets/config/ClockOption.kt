package ca.pelrafen.atvlauncher.clockwidgets.config

/**
 * The options a clock face can offer for configuration.
 */
enum class ClockOption {
    TIME_FORMAT,
    SHOW_DATE,
    DATE_STYLE,
    DATE_CAPS,
    ACCENT,
    INK,
    GHOST,
    RULE,
    WEIGHT,
    BACKDROP,
    /**
     * One option per zone slot, matching the four default zones.
     */
    ZONE_1,
    ZONE_2,
    ZONE_3,
    ZONE_4,
}
