/*
 * Holds one button's styling as serializable data: sizes, colors as strings, icon position and
 * animation settings. Every field has a default, so a decoded object missing some fields falls
 * back to those defaults.
 */
package ca.pelrafen.atvlauncher.components.theme

import kotlinx.serialization.Serializable

/**
 * focusedFillColor is the only field that may be null, and it defaults to null.
 */
@Serializable
data class ButtonTokens(
    val cornerRadiusSdp: Float = 1f,
    val borderWidthSdp: Float = 1f,
    val fillColor: String = "#3184E3",
    val borderColor: String = "#3184E3",
    val unfocusedFillColor: String = "#2B3184E3",
    val focusedFillColor: String? = null,
    val focusedBorderColor: String = "#FFFFFFFF",
    val focusedBorderWidthPx: Float = 3f,
    val textColor: String = "#F5F5F5",
    val iconTint: String = "#F5F5F5",
    val textSizeSsp: Float = 10f,
    val iconSizeSdp: Float = 20f,
    val paddingHorizontalSdp: Float = 1f,
    val paddingVerticalSdp: Float = 1f,
    val minWidthSdp: Float = 12f,
    val minHeightSdp: Float = 5f,
    val iconPosition: IconPosition = IconPosition.LEFT,
    val animation: AnimationData = AnimationData()
)
