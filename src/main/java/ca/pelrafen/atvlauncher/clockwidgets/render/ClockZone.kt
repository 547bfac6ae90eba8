package ca.pelrafen.atvlauncher.clockwidgets.render

/**
 * Curated world-clock zones, ordered west → east by standard-time UTC offset.
 *
 * Looked up by [name] (the enum constant) through [Companion.byName].
 */
enum class ClockZone(
    /** IANA zone id, or null for "no zone" ([OFF]). */
    val zoneId: String?,
    /** Compact label for the zone. */
    val label: String,
) {
    /**
     * OFF is the only constant whose isSet is false; LOCAL counts as set.
     */
    OFF(null, "Off"),
    // Empty zone id stands for the device's own zone.
    LOCAL("", "Local"),
    // North America
    HONOLULU("Pacific/Honolulu", "Honolulu"),
    /**
     * Keep new constants in west-to-east offset order so the list stays sorted.
     */
    ANCHORAGE("America/Anchorage", "Anchorage"),
    LOS_ANGELES("America/Los_Angeles", "Los Angeles"),
    VANCOUVER("America/Vancouver", "Vancouver"),
    DENVER("America/Denver", "Denver"),
    MEXICO_CITY("America/Mexico_City", "Mexico City"),
    CHICAGO("America/Chicago", "Chicago"),
    TORONTO("America/Toronto", "Toronto"),
    NEW_YORK("America/New_York", "New York"),
    SAO_PAULO("America/Sao_Paulo", "Sao Paulo"),
    // Europe / Africa
    LONDON("Europe/London", "London"),
    LISBON("Europe/Lisbon", "Lisbon"),
    PARIS("Europe/Paris", "Paris"),
    BERLIN("Europe/Berlin", "Berlin"),
    JOHANNESBURG("Africa/Johannesburg", "Johannesburg"),
    MOSCOW("Europe/Moscow", "Moscow"),
    // Asia / Oceania
    DUBAI("Asia/Dubai", "Dubai"),
    /**
     * Label and id differ: Mumbai is shown but Asia/Kolkata is the zone id.
     */
    MUMBAI("Asia/Kolkata", "Mumbai"),
    BANGKOK("Asia/Bangkok", "Bangkok"),
    SINGAPORE("Asia/Singapore", "Singapore"),
    HONG_KONG("Asia/Hong_Kong", "Hong Kong"),
    SHANGHAI("Asia/Shanghai", "Shanghai"),
    TOKYO("Asia/Tokyo", "Tokyo"),
    SEOUL("Asia/Seoul", "Seoul"),
    SYDNEY("Australia/Sydney", "Sydney"),
    AUCKLAND("Pacific/Auckland", "Auckland");

    val isSet: Boolean get() = this != OFF

    /**
     * Matches the constant name exactly, so renaming a constant sends values stored under the old
     * name to the fallback.
     */
    companion object {
        /** Lookup by enum name; [fallback] for missing/unknown values. */
        fun byName(name: String?, fallback: ClockZone): ClockZone =
            entries.firstOrNull { it.name == name } ?: fallback
    }
}
