/*
 * Groups styling values for a focusable item (sizes, hex color strings, label text, scale
 * animation) as one serializable bundle where every field has a default.
 */
package ca.pelrafen.atvlauncher.components.theme

import kotlinx.serialization.Serializable

/**
 * Because every field has a default, decoding may omit any of them; iconTintUnfocused is the only
 * nullable field and defaults to null.
 */
@Serializable
data class FocusItemTokens(
    val frameSizeSdp: Float = 20f,
    val pillColor: String = "#FFFFFFFF",
    val pillCornerRadiusSdp: Float = 99f,
    val iconTintFocused: String = "#FF222222",
    val iconTintUnfocused: String? = null,
    val labelTextColor: String = "#FFFFFFFF",
    val labelTextSizeSsp: Float = 5f,
    val labelPaddingTopSdp: Float = 1f,
    val labelSlideOffsetSdp: Float = 6f,
    val animation: AnimationData = AnimationData(
        unfocusedScale = 0.8f,
        focusedScale = 1.0f
    )
)
