package ca.pelrafen.atvlauncher.components.theme

import kotlinx.serialization.Serializable

/** Corner, colour, text size and padding tokens for chips. */
@Serializable
data class ChipTokens(
    val cornerRadiusSdp: Float = 14f,
    val fillColor: String = "#20FFFFFF",
    val focusedFillColor: String = "#3184E3",
    val textColor: String = "#99FFFFFF",
    val activeTextColor: String = "#FFFFFFFF",
    val textSizeSsp: Float = 6f,
    val paddingHorizontalSdp: Float = 7f,
    val paddingVerticalSdp: Float = 3f,
)
