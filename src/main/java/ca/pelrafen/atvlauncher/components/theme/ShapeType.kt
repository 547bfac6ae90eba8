/*
 * Lists the shape kinds that ShapeConfig.toDrawable can build.
 */
package ca.pelrafen.atvlauncher.components.theme

import kotlinx.serialization.Serializable

@Serializable
enum class ShapeType { RECTANGLE, OVAL, RING }
