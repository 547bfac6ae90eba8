/*
 * Lists the clock faces, each binding a stored string key to a renderer, the defaults for a new
 * config, the options offered for editing, label and description string resources, and a sizeAware
 * flag. Callers resolve a saved key with byKey, then call draw, which paints the config's backdrop
 * and then the face renderer onto the same canvas. Keys must stay unique and unchanged, since a
 * saved key that no longer matches falls back to HALO.
 */
package ca.pelrafen.atvlauncher.clockwidgets.render

import android.graphics.Canvas

import ca.pelrafen.atvlauncher.clockwidgets.R
import ca.pelrafen.atvlauncher.clockwidgets.config.ClockDefaults
import ca.pelrafen.atvlauncher.clockwidgets.config.ClockOption
import ca.pelrafen.atvlauncher.clockwidgets.render.faces.ArcFace
import ca.pelrafen.atvlauncher.clockwidgets.render.faces.ArcHoursFace
import ca.pelrafen.atvlauncher.clockwidgets.render.faces.CalendarFace
import ca.pelrafen.atvlauncher.clockwidgets.render.faces.DepartureFace
import ca.pelrafen.atvlauncher.clockwidgets.render.faces.HaloFace
import ca.pelrafen.atvlauncher.clockwidgets.render.faces.KioskFace
import ca.pelrafen.atvlauncher.clockwidgets.render.faces.MastheadFace
import ca.pelrafen.atvlauncher.clockwidgets.render.faces.MatrixFace
import ca.pelrafen.atvlauncher.clockwidgets.render.faces.MeridianFace
import ca.pelrafen.atvlauncher.clockwidgets.render.faces.OrbitFace
import ca.pelrafen.atvlauncher.clockwidgets.render.faces.ProseFace
import ca.pelrafen.atvlauncher.clockwidgets.render.faces.SegmentFace
import ca.pelrafen.atvlauncher.clockwidgets.render.faces.StackFace
import ca.pelrafen.atvlauncher.clockwidgets.render.faces.TerminalFace
import ca.pelrafen.atvlauncher.clockwidgets.render.faces.TowerFace

/** The face set: each face pairs a key with its renderer, defaults and options. */
enum class ClockFace(
    val key: String,
    val renderer: ClockFaceRenderer,
    val defaults: ClockDefaults,
    val options: List<ClockOption>,
    val labelRes: Int,
    val descriptionRes: Int,
    val sizeAware: Boolean = false
) {
    /**
     * The fallback face for byKey. It is the only face whose defaults set weight and the only one
     * offering WEIGHT, and with MASTHEAD it is one of two offering DATE_STYLE and DATE_CAPS.
     */
    HALO(
        "halo", HaloFace,
        ClockDefaults(
            dateStyle = DateStyle.SHORT, showDate = true,
            accent = 0xFFFFFFFF.toInt(), ink = 0x80FFFFFF.toInt(), weight = FaceWeight.LIGHT
        ),
        listOf(
            ClockOption.TIME_FORMAT, ClockOption.SHOW_DATE, ClockOption.DATE_STYLE,
            ClockOption.DATE_CAPS, ClockOption.WEIGHT, ClockOption.ACCENT,
            ClockOption.INK, ClockOption.BACKDROP
        ),
        R.string.face_halo_label, R.string.face_halo_description
    ),
    /**
     * The only face with the RULE option, and the only one that defaults rule on.
     */
    MASTHEAD(
        "masthead", MastheadFace,
        ClockDefaults(
            dateStyle = DateStyle.LONG, showDate = true,
            accent = 0xFFF6F1E4.toInt(), ink = 0x9EF6F1E4.toInt(), rule = true
        ),
        listOf(
            ClockOption.TIME_FORMAT, ClockOption.SHOW_DATE, ClockOption.DATE_STYLE,
            ClockOption.DATE_CAPS, ClockOption.ACCENT, ClockOption.INK,
            ClockOption.RULE, ClockOption.BACKDROP
        ),
        R.string.face_masthead_label, R.string.face_masthead_description
    ),
    /**
     * Its defaults set dateStyle and showDate, but DATE_STYLE is not among its options.
     */
    ARC(
        "arc", ArcFace,
        ClockDefaults(
            dateStyle = DateStyle.SHORT, showDate = true,
            accent = 0xFFE8623C.toInt(), ink = 0xFFFFFFFF.toInt()
        ),
        listOf(
            ClockOption.TIME_FORMAT, ClockOption.SHOW_DATE, ClockOption.ACCENT,
            ClockOption.INK, ClockOption.BACKDROP
        ),
        R.string.face_arc_label, R.string.face_arc_description
    ),
    /**
     * Same option list and default colours as ARC with a different renderer; dateStyle and
     * showDate are left to the ClockDefaults defaults.
     */
    ARC_HOURS(
        "arc_hours", ArcHoursFace,
        ClockDefaults(accent = 0xFFE8623C.toInt(), ink = 0xFFFFFFFF.toInt()),
        listOf(
            ClockOption.TIME_FORMAT, ClockOption.SHOW_DATE, ClockOption.ACCENT,
            ClockOption.INK, ClockOption.BACKDROP
        ),
        R.string.face_arc_hours_label, R.string.face_arc_hours_description
    ),
    /**
     * Offers GHOST in place of INK, and its defaults give ink the same value as accent.
     */
    SEGMENT(
        "segment", SegmentFace,
        ClockDefaults(accent = 0xFFFFB84D.toInt(), ink = 0xFFFFB84D.toInt()),
        listOf(
            ClockOption.TIME_FORMAT, ClockOption.SHOW_DATE, ClockOption.ACCENT,
            ClockOption.GHOST, ClockOption.BACKDROP
        ),
        R.string.face_segment_label, R.string.face_segment_description
    ),
    /**
     * Same options as SEGMENT, and accent and ink again default to the same value.
     */
    MATRIX(
        "matrix", MatrixFace,
        ClockDefaults(accent = 0xFFFFFFFF.toInt(), ink = 0xFFFFFFFF.toInt()),
        listOf(
            ClockOption.TIME_FORMAT, ClockOption.SHOW_DATE, ClockOption.ACCENT,
            ClockOption.GHOST, ClockOption.BACKDROP
        ),
        R.string.face_matrix_label, R.string.face_matrix_description
    ),
    /**
     * Same option list as ARC.
     */
    DEPARTURE(
        "departure", DepartureFace,
        ClockDefaults(accent = 0xFFF2EFE6.toInt(), ink = 0xFF26262E.toInt()),
        listOf(
            ClockOption.TIME_FORMAT, ClockOption.SHOW_DATE, ClockOption.ACCENT,
            ClockOption.INK, ClockOption.BACKDROP
        ),
        R.string.face_departure_label, R.string.face_departure_description
    ),
    /**
     * One of two faces, with PROSE, that do not offer TIME_FORMAT.
     */
    ORBIT(
        "orbit", OrbitFace,
        ClockDefaults(accent = 0xFFFFB84D.toInt(), ink = 0xFFFFFFFF.toInt()),
        listOf(
            ClockOption.SHOW_DATE, ClockOption.ACCENT, ClockOption.INK, ClockOption.BACKDROP
        ),
        R.string.face_orbit_label, R.string.face_orbit_description
    ),
    /**
     * The only face offering the four ZONE options, and it does not offer SHOW_DATE.
     */
    MERIDIAN(
        "meridian", MeridianFace,
        ClockDefaults(accent = 0xFF5B9DFF.toInt(), ink = 0xFFFFFFFF.toInt()),
        listOf(
            ClockOption.TIME_FORMAT, ClockOption.ACCENT, ClockOption.INK,
            ClockOption.ZONE_1, ClockOption.ZONE_2, ClockOption.ZONE_3, ClockOption.ZONE_4,
            ClockOption.BACKDROP
        ),
        R.string.face_meridian_label, R.string.face_meridian_description
    ),
    /**
     * The only face offering both INK and GHOST.
     */
    KIOSK(
        "kiosk", KioskFace,
        ClockDefaults(accent = 0xFFE8623C.toInt(), ink = 0xFFFFFFFF.toInt()),
        listOf(
            ClockOption.TIME_FORMAT, ClockOption.SHOW_DATE, ClockOption.ACCENT,
            ClockOption.INK, ClockOption.GHOST, ClockOption.BACKDROP
        ),
        R.string.face_kiosk_label, R.string.face_kiosk_description
    ),
    /**
     * Same option list as ORBIT.
     */
    PROSE(
        "prose", ProseFace,
        ClockDefaults(accent = 0xFFE8623C.toInt(), ink = 0xFFF6F1E4.toInt()),
        listOf(
            ClockOption.SHOW_DATE, ClockOption.ACCENT, ClockOption.INK, ClockOption.BACKDROP
        ),
        R.string.face_prose_label, R.string.face_prose_description
    ),
    /**
     * Same option list as ARC.
     */
    TERMINAL(
        "terminal", TerminalFace,
        ClockDefaults(accent = 0xFF7CE38B.toInt(), ink = 0xFFFFFFFF.toInt()),
        listOf(
            ClockOption.TIME_FORMAT, ClockOption.SHOW_DATE, ClockOption.ACCENT,
            ClockOption.INK, ClockOption.BACKDROP
        ),
        R.string.face_terminal_label, R.string.face_terminal_description
    ),
    /**
     * One of three faces with sizeAware true, alongside TOWER and CALENDAR; this enum only stores
     * the flag.
     */
    STACK(
        "stack", StackFace,
        ClockDefaults(accent = 0xFFFFB84D.toInt(), ink = 0xFFFFFFFF.toInt()),
        listOf(
            ClockOption.TIME_FORMAT, ClockOption.SHOW_DATE, ClockOption.ACCENT,
            ClockOption.INK, ClockOption.BACKDROP
        ),
        R.string.face_stack_label,
        R.string.face_stack_description,
        sizeAware = true
    ),
    /**
     * Size-aware, and the only face besides MERIDIAN that does not offer SHOW_DATE.
     */
    TOWER(
        "tower", TowerFace,
        ClockDefaults(accent = 0xFFF2A0C8.toInt(), ink = 0xFFE6E8F2.toInt()),
        listOf(ClockOption.TIME_FORMAT, ClockOption.ACCENT, ClockOption.INK, ClockOption.BACKDROP),
        R.string.face_tower_label,
        R.string.face_tower_description,
        sizeAware = true
    ),
    /**
     * The only face whose defaults name a backdrop, FROST, so a new config for it starts with the
     * frosted plate that draw paints first.
     */
    CALENDAR(
        "calendar", CalendarFace,
        ClockDefaults(accent = 0xFFE8623C.toInt(), ink = 0xFFFFFFFF.toInt(), backdrop = Backdrop.FROST),
        listOf(
            ClockOption.TIME_FORMAT, ClockOption.SHOW_DATE, ClockOption.ACCENT,
            ClockOption.INK, ClockOption.BACKDROP
        ),
        R.string.face_calendar_label,
        R.string.face_calendar_description,
        sizeAware = true
    );

    /**
     * The backdrop kind comes from the config but its tint comes from model.accent. It must be
     * painted before the renderer, because swapping the two calls would lay the translucent plate
     * over the face. Every face lists BACKDROP, so this step applies to all of them.
     */
    fun draw(canvas: Canvas, w: Int, h: Int, model: ClockRenderModel, metrics: ClockMetrics) {
        model.config.backdrop.draw(canvas, w, h, model.accent, metrics)
        renderer.draw(canvas, w, h, model, metrics)
    }

    companion object {
        /**
         * Linear scan with case-sensitive equality where the first match wins, so a duplicate key
         * would hide later faces. Null or unknown keys give HALO: byKey("tower") is TOWER, but
         * byKey("Tower") is HALO.
         */
        fun byKey(key: String?): ClockFace = entries.firstOrNull { it.key == key } ?: HALO
    }
}
