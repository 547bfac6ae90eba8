package ca.pelrafen.atvlauncher.components.theme

import kotlinx.serialization.Serializable

/**
 * Tokens for the column picker.
 */
@Serializable
data class ColumnPickerTokens(
    val columnSpacingSdp: Float = 6f,
    val headerTextColor: String = "#888888",
    val headerTextSizeSsp: Float = 7f,
    val headerPaddingStartSdp: Float = 6f,
    val headerPaddingBottomSdp: Float = 3f,
    val rowCornerRadiusSdp: Float = 4f,
    val rowFillColor: String = "#00000000",
    val rowFocusedFillColor: String = "#3184E3",
    val rowPaddingHorizontalSdp: Float = 6f,
    val rowPaddingVerticalSdp: Float = 4f,
    val rowLabelTextColor: String = "#DDF5F5F5",
    val rowFocusedLabelTextColor: String = "#FFFFFFFF",
    val rowLabelTextSizeSsp: Float = 8f,
    val rowLabelMaxLines: Int = 2,
    val checkSizeSdp: Float = 11f,
    val checkCornerRadiusSdp: Float = 2f,
    val checkFillColor: String = "#F5F5F5",
    val checkBorderColor: String = "#F5F5F5",
    val checkBorderWidthPx: Float = 3f,
    val checkGlyphTint: String = "#303030",
    val checkGlyphInsetSdp: Float = 2f,
    val checkSpacingSdp: Float = 5f,
    val chevronSizeSdp: Float = 9f,
    val chevronTint: String = "#99F5F5F5",
    val chevronFocusedTint: String = "#FFFFFFFF",
    val chevronSpacingSdp: Float = 3f,
    val placeholderTextColor: String = "#77F5F5F5",
    val placeholderTextSizeSsp: Float = 7f,
)
