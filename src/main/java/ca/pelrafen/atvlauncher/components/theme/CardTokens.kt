/*
 * Holds the default look of a card as one serializable set of values: colors as strings, sizes and
 * widths named by their unit suffix, and separate values for the focused and checked states, with
 * some focused values nullable.
 */
package ca.pelrafen.atvlauncher.components.theme

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so kotlinx.serialization fills in any field missing from decoded
 * input. The animation default sets only focusedScale, to 1.05.
 */
@Serializable
data class CardTokens(
    val cornerRadiusSdp: Float = 10f,
    val fillColor: String = "#0DFFFFFF",
    val focusedFillColor: String? = null,
    val borderColor: String = "#15FFFFFF",
    val borderWidthPx: Float = 1f,
    val focusedBorderColor: String = "#3184E3",
    val focusedBorderWidthPx: Float = 2f,
    val focusGlowRadiusDp: Float = 6f,
    val focusGlowColor: String? = null,
    val iconSizeSdp: Float = 24f,
    val iconTint: String = "#F5F5F5",
    val focusedIconTint: String? = null,
    val labelTextColor: String = "#F5F5F5",
    val labelTextSizeSsp: Float = 8f,
    val descriptionTextColor: String = "#99F5F5F5",
    val descriptionTextSizeSsp: Float = 6f,
    val labelDescriptionSpacingSdp: Float = 2f,
    val paddingSdp: Float = 8f,
    val iconLabelSpacingSdp: Float = 6f,
    val minWidthSdp: Float = 60f,
    val minHeightSdp: Float = 60f,
    val checkedFillColor: String = "#2B3184E3",
    val checkedBorderColor: String = "#3184E3",
    val checkedBorderWidthPx: Float = 2f,
    val checkBadgeSizeSdp: Float = 12f,
    val checkBadgeFillColor: String = "#3184E3",
    val checkBadgeIconTint: String = "#FFFFFFFF",
    val checkBadgeMarginSdp: Float = 3f,
    val animation: AnimationData = AnimationData(focusedScale = 1.05f)
)
