/*
 * Holds the styling values for a menu dialog as one serializable data class, so a theme can be
 * read from serialized data and any property missing from that data keeps its default. The values
 * are plain data: colors are hex strings and sizes are Float values whose suffix names their unit.
 */
package ca.pelrafen.atvlauncher.components.theme

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so the generated serializer treats each one as optional. The two
 * title-icon color fields are nullable, and the icon background defaults to null. Color strings
 * appear with both eight and six hex digits.
 */
@Serializable
data class MenuDialogTokens(
    val backgroundColor: String = "#F00F131B",
    val cornerRadiusSdp: Float = 4f,
    val borderWidthPx: Float = 1f,
    val borderColor: String = "#1AFFFFFF",
    val shadowElevationSdp: Float = 5f,
    val shadowColor: String = "#99000000",
    val shadowOffsetXSdp: Float = 0f,
    val shadowOffsetYSdp: Float = 2f,
    val widthSdp: Float = 140f,
    val heightSdp: Float = 145f,
    val marginHorizontalSdp: Float = 16f,
    val marginVerticalSdp: Float = 16f,
    val headerBackground: String = "#30000000",
    val headerPaddingHorizontalSdp: Float = 8f,
    val headerPaddingVerticalSdp: Float = 5f,
    val titleTextSizeSsp: Float = 7f,
    val titleTextColor: String = "#F5F5F5",
    val titleIconSizeSdp: Float = 16f,
    val titleIconSpacingSdp: Float = 5f,
    val titleIconTint: String? = "#F5F5F5",
    val titleIconBackgroundColor: String? = null,
    val titleIconCornerRadiusSdp: Float = 99f,
    val titleIconPaddingSdp: Float = 0f,
    val dividerColor: String = "#15FFFFFF",
    val headerDividerHeightPx: Float = 0f,
    val contentPaddingHorizontalSdp: Float = 0f,
    val contentPaddingVerticalSdp: Float = 0f,
    val footerBackground: String = "#00000000",
    val footerPaddingHorizontalSdp: Float = 6f,
    val footerPaddingVerticalSdp: Float = 5f,
    val footerDividerHeightPx: Float = 1f,
    val hintTextSizeSsp: Float = 6f,
    val footerTextSizeSsp: Float = 6f,
)
