/*
 * Enumerates the serializable interpolation curve names a theme can select.
 */
package ca.pelrafen.atvlauncher.components.theme

import kotlinx.serialization.Serializable

@Serializable
enum class InterpolatorType {
    ACCELERATE, DECELERATE, LINEAR, OVERSHOOT, ACCELERATE_DECELERATE
}
