package ca.pelrafen.atvlauncher.clockwidgets.render

/**
 * Variable-font `wght` axis value for the clock face.
 */
enum class FaceWeight(val wght: Int) {
    /**
     * Values sit on the 100–900 wght scale; THIN at 100 takes Jost's thin system fallback.
     */
    THIN(100), LIGHT(300), REGULAR(400), MEDIUM(500),
}
