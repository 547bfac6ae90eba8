package ca.pelrafen.atvlauncher.components.theme

import kotlinx.serialization.Serializable

/**
 * Generic dialog shell — backgrounds, divider geometry, padding, typography.
 *
 * Includes a soft shadow (elevation + offset) and a subtle border stroke,
 * both enabled by default.
 */
@Serializable
data class DialogTokens(
    // ── Surface ────────────────────────────────────────────────────
    val backgroundColor: String = "#F00F131B",
    val headerBackground: String = "#00000000",
    val footerBackground: String = "#30000000",
    val cornerRadiusSdp: Float = 12f,

    // ── Border (subtle stroke for crisp edges) ───────────────────
    val borderWidthPx: Float = 1f,
    val borderColor: String = "#1AFFFFFF",

    // ── Shadow (depth illusion) ───────────────────────────────────
    val shadowElevationSdp: Float = 8f,
    val shadowColor: String = "#99000000",
    val shadowOffsetXSdp: Float = 0f,
    val shadowOffsetYSdp: Float = 4f,

    // ── Typography ────────────────────────────────────────────────
    val titleTextSizeSsp: Float = 12f,
    val subtitleTextSizeSsp: Float = 8f,
    val titleTextColor: String = "#F5F5F5",
    val subtitleTextColor: String = "#888888",

    // ── Dividers ──────────────────────────────────────────────────
    // Header divider sits between the title block and the body; the
    // footer divider separates the body from the action row.
    val dividerColor: String = "#15FFFFFF",
    val headerDividerHeightPx: Float = 0f,   // off by default
    val footerDividerHeightPx: Float = 1f,
    val dividerTopMarginSdp: Float = 10f,
    val subtitleTopMarginSdp: Float = 3f,

    // ── Padding (per-section so you can tune the rhythm) ──────────────
    // Header.
    val headerPaddingTopSdp: Float = 16f,
    val headerPaddingBottomSdp: Float = 10f,
    val headerPaddingLeftSdp: Float = 20f,
    val headerPaddingRightSdp: Float = 20f,
    // Content inset.
    val contentPaddingTopSdp: Float = 0f,
    val contentPaddingBottomSdp: Float = 0f,
    val contentPaddingLeftSdp: Float = 0f,
    val contentPaddingRightSdp: Float = 0f,
    // Footer action row.
    val footerPaddingTopSdp: Float = 5f,
    val footerPaddingBottomSdp: Float = 5f,
    val footerPaddingLeftSdp: Float = 5f,
    val footerPaddingRightSdp: Float = 15f,

    // ── Title icon ───────────────────────────────────────────────────
    val titleIconSizeSdp: Float = 32f,
    val titleIconSpacingSdp: Float = 8f,
    val titleIconBackgroundColor: String? = null,
    val titleIconCornerRadiusSdp: Float = 99f,
    val titleIconPaddingSdp: Float = 0f,

    // ── Header action buttons (close button) ─────────────────────────
    val closeButtonSizeSdp: Float = 18f,
    val closeButtonIconSizeSdp: Float = 9f,
    val closeButtonBackgroundColor: String = "#1AFFFFFF",
    val closeButtonIconTint: String = "#CCFFFFFF",
    val headerActionSpacingSdp: Float = 8f,

    // ── Footer button row ────────────────────────────────────────────
    val buttonDividerWidthSdp: Float = 2f,
    val buttonMarginSdp: Float = 5f,

    // ── Action hints ─────────────────────────────────────────────────
    val hintTextSizeSsp: Float = 6f,

    // ── Default dialog width ─────────────────────────────────────────
    val widthSdp: Float = 540f,
)
