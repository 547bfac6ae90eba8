package ca.pelrafen.atvlauncher.clockwidgets.config

import ca.pelrafen.atvlauncher.clockwidgets.render.Backdrop
import ca.pelrafen.atvlauncher.clockwidgets.render.ClockZone
import ca.pelrafen.atvlauncher.clockwidgets.render.DateStyle
import ca.pelrafen.atvlauncher.clockwidgets.render.FaceWeight

/**
 * The values a clock's options take when none has been set.
 */
data class ClockDefaults(
    val showDate: Boolean = true,
    val dateStyle: DateStyle = DateStyle.SHORT,
    val dateCaps: Boolean = false,
    val accent: Int = 0xFFFFFFFF.toInt(),
    val ink: Int = 0xCCFFFFFF.toInt(),
    val ghost: Int = 0x04,
    val rule: Boolean = true,
    val weight: FaceWeight = FaceWeight.LIGHT,
    val backdrop: Backdrop = Backdrop.OFF,
    val zones: List<ClockZone> = listOf(ClockZone.LOCAL, ClockZone.NEW_YORK, ClockZone.LONDON, ClockZone.TOKYO),
)
