package ca.pelrafen.atvlauncher.components.theme

import kotlinx.serialization.Serializable

/**
 * Dimension tokens (SDP and SSP values).
 */

@Serializable
data class DimensionTokens(
    val buttonDefaultSizeSdp: Float = 28f,
    val buttonMinWidthSdp: Float = 48f,
    val buttonMinHeightSdp: Float = 22f,
    val buttonIconSizeSdp: Float = 20f,
    val buttonTextSizeSsp: Float = 10f,
    val buttonPaddingHorizontalSdp: Float = 8f,
    val buttonPaddingVerticalSdp: Float = 4f,
)
