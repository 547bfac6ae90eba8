package ca.pelrafen.atvlauncher.components.theme

import kotlinx.serialization.Serializable

/**
 * Design tokens for tooltips.
 *
 * Every property has a default, so a partial theme only needs to override
 * the values it changes.
 */
@Serializable
data class TooltipTokens(
    // ── Background / shape ──
    val backgroundColor: String = "#F52A2A2A",
    val cornerRadiusSdp: Float = 8f,
    val arrowSizeSdp: Float = 4f,

    // ── Layout / spacing ──
    val contentPaddingSdp: Float = 0f,
    val maxWidthSdp: Float = 0f,
    val closeButtonSizeSdp: Float = 18f,
    val edgePaddingSdp: Float = 8f,
    val anchorMarginSdp: Float = 4f,

    // ── Border ──
    val borderWidthPx: Float = 1f,
    val borderColor: String = "#1AFFFFFF",

    // ── Shadow ──
    val shadowElevationSdp: Float = 8f,
    val shadowColor: String = "#99000000",
    val shadowOffsetXSdp: Float = 0f,
    val shadowOffsetYSdp: Float = 4f,

    // ── Title ──
    val titleTextColor: String = "#FFFFFFFF",
    val titleTextSizeSsp: Float = 8f,
    val titlePaddingHorizontalSdp: Float = 6f,
    val titlePaddingTopSdp: Float = 5f,
    val titlePaddingBottomSdp: Float = 2f,

    // ── Title icon ──
    val titleIconSizeSdp: Float = 16f,
    val titleIconSpacingSdp: Float = 5f,
    val titleIconTint: String? = "#FFFFFFFF",
    val titleIconBackgroundColor: String? = null,
    val titleIconCornerRadiusSdp: Float = 99f,
    val titleIconPaddingSdp: Float = 0f,

    // ── Hint text ──
    val hintTextSizeSsp: Float = 6f,
    val hintPaddingHorizontalSdp: Float = 6f,
    val hintPaddingVerticalSdp: Float = 5f,

    // ── Hint divider ──
    val hintDividerHeightPx: Float = 1f,
    val hintDividerColor: String = "#15FFFFFF",
)
