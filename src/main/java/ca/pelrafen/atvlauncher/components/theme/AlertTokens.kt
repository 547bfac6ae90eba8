/*
 * Holds serializable alert styling: corner, padding, icon and text sizes, plus fill and text color
 * strings for the info, success, warning and error levels.
 */
package ca.pelrafen.atvlauncher.components.theme

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so decoding accepts input that omits any of them.
 */
@Serializable
data class AlertTokens(
    val cornerRadiusSdp: Float = 6f,
    val paddingHorizontalSdp: Float = 8f,
    val paddingVerticalSdp: Float = 3f,
    val iconSizeSdp: Float = 12f,
    val iconSpacingSdp: Float = 6f,
    val textSizeSsp: Float = 7f,
    val infoFill: String = "#0D3184E3",
    val infoText: String = "#BF7FB2EC",
    val successFill: String = "#0D4CAF50",
    val successText: String = "#BF8FD694",
    val warningFill: String = "#0DFFA500",
    val warningText: String = "#BFFFAA00",
    val errorFill: String = "#0DE53935",
    val errorText: String = "#BFEF7F7C"
)
