/*
 * Holds a shape description that can be serialized and builds a GradientDrawable from it when
 * toDrawable runs. Colors stay strings until then, and Color.parseColor throws on a malformed
 * value at that point rather than during decoding.
 */
package ca.pelrafen.atvlauncher.components.theme

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import kotlinx.serialization.Serializable

@Serializable
data class ShapeConfig(
    val type: ShapeType = ShapeType.RECTANGLE,
    val cornerRadius: Float = 99f,
    val color: String = "#FFFFFFFF",
    val strokeWidth: Float = 0f,
    val strokeColor: String? = null
) {
    fun toDrawable(): GradientDrawable {
        return GradientDrawable().apply {
            when (type) {
                ShapeType.RECTANGLE -> {
                    shape = GradientDrawable.RECTANGLE
                    // Only rectangles get a corner radius; the OVAL and RING branches leave it
                    // unset.
                    cornerRadius = this@ShapeConfig.cornerRadius
                    setColor(Color.parseColor(this@ShapeConfig.color))
                    // A border is drawn only when strokeColor is set, whatever strokeWidth is.
                    // toInt truncates the width, so 2.9 becomes 2 pixels.
                    if (strokeColor != null) {
                        setStroke(
                            strokeWidth.toInt(), Color.parseColor(strokeColor)
                        )
                    }
                }

                ShapeType.OVAL -> {
                    shape = GradientDrawable.OVAL
                    setColor(Color.parseColor(this@ShapeConfig.color))
                    if (strokeColor != null) {
                        setStroke(strokeWidth.toInt(), Color.parseColor(strokeColor))
                    }
                }

                ShapeType.RING -> {
                    shape = GradientDrawable.RING
                    // A ring gets no fill; its outline uses strokeColor, or color when strokeColor
                    // is null.
                    setStroke(strokeWidth.toInt(), Color.parseColor(strokeColor ?: this@ShapeConfig.color))
                }
            }
        }
    }
}
