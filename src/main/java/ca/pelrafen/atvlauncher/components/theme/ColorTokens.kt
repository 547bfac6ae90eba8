package ca.pelrafen.atvlauncher.components.theme

import kotlinx.serialization.Serializable

/**
 * Flat color token set.
 * All theme colors in one place.
 */
@Serializable
data class ColorTokens(
    val background: String = "#1A1A2E",
    val surface: String = "#16213E",
    val primary: String = "#3184E3",
    val onPrimary: String = "#F5F5F5",
    val textPrimary: String = "#F5F5F5",
    val textSecondary: String = "#CCCCCCCC",
    val textOnDark: String = "#FF222222",
)
