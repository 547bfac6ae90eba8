/*
 * Holds status bar sizing, padding, logo tint and divider settings as serializable values, each
 * with a default used when a field is omitted.
 */
package ca.pelrafen.atvlauncher.components.theme

import kotlinx.serialization.Serializable

@Serializable
data class StatusBarTokens(
    val heightSdp: Float = 30f,
    val paddingHorizontalSdp: Float = 20f,
    val paddingVerticalSdp: Float = 5f,
    val itemSpacingSdp: Float = 3f,
    val logoTint: String? = null,
    val dividerColor: String = "#33FFFFFF",
    val dividerWidthSdp: Float = 1f,
    val dividerVerticalMarginSdp: Float = 5f,
    val dividerOverlayAlpha: Int = 50,
)
