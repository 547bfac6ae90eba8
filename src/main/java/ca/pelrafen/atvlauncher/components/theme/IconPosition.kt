/*
 * Lists the three icon placements, serializable by kotlinx.serialization.
 */
package ca.pelrafen.atvlauncher.components.theme

import kotlinx.serialization.Serializable

@Serializable
enum class IconPosition { LEFT, RIGHT, ABOVE }
