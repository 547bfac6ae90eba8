/*
 * Holds serializable styling values for an input field, with separate border values for the
 * focused state.
 */
package ca.pelrafen.atvlauncher.components.theme

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so decoding fills any absent keys with these values.
 */
@Serializable
data class InputTokens(
    val cornerRadiusSdp: Float = 10f,
    val fillColor: String = "#0DFFFFFF",
    val borderColor: String = "#15FFFFFF",
    val borderWidthPx: Float = 1f,
    val focusedBorderColor: String = "#3184E3",
    val focusedBorderWidthPx: Float = 2f,
    val textColor: String = "#FFFFFFFF",
    val hintColor: String = "#80FFFFFF",
    val textSizeSsp: Float = 9f,
    val paddingHorizontalSdp: Float = 10f,
    val paddingVerticalSdp: Float = 4f,
)
