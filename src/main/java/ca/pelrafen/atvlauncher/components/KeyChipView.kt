package ca.pelrafen.atvlauncher.components

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.util.TypedValue
import androidx.appcompat.widget.AppCompatTextView

/**
 * A single rounded-rectangle "key chip" used inside hint text.
 * Typically created from a `[KEY]` token parsed by the hint parser.
 */
class KeyChipView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatTextView(context, attrs, defStyleAttr) {

    init {
        // Default chip appearance; callers can override via regular TextView API.
        setTextColor(0xFFFFFFFF.toInt())
        // Caps affect display only, and the label is kept as given.
        setAllCaps(true)
        isFocusable = false
        isClickable = false
        // The default is the full base size, unscaled. HintChipBar overrides it with
        // setChipTextSizeFromBase.
        setTextSize(TypedValue.COMPLEX_UNIT_PX,
            resources.getDimension(R.dimen.atv_components_hint_text_size))
        // Padding is set after the background, since setting a background can replace the view's
        // padding.
        applyChipBackground()

        // Key-cap style padding around the label.
        val hPad = resources.getDimensionPixelSize(R.dimen.atv_components_hint_chip_h_padding)
        val vPad = resources.getDimensionPixelSize(R.dimen.atv_components_hint_chip_v_padding)
        setPadding(hPad, vPad, hPad, vPad)

        if (attrs != null) {
            val ta = context.obtainStyledAttributes(attrs, R.styleable.KeyChipView)
            try {
                if (ta.hasValue(R.styleable.KeyChipView_atv_components_chip_text_size)) {
                    // Falls back to the size set just above.
                    setTextSize(
                        TypedValue.COMPLEX_UNIT_PX,
                        ta.getDimension(
                            R.styleable.KeyChipView_atv_components_chip_text_size,
                            textSize
                        )
                    )
                }
            } finally {
                ta.recycle()
            }
        }
    }

    /**
     * Set the chip text size directly in pixels, without scaling.
     */
    fun setChipTextSize(sizePx: Float) {
        setTextSize(TypedValue.COMPLEX_UNIT_PX, sizePx)
    }

    /**
     * Convenience: derive our own chip text size from the surrounding
     * [HintChipBar]'s base size, scaled by [HintChipBar.CHIP_SIZE_RATIO].
     */
    fun setChipTextSizeFromBase(baseSizePx: Float) {
        // For example, a base of 32px gives 22.4px chip text.
        setTextSize(TypedValue.COMPLEX_UNIT_PX,
            baseSizePx * HintChipBar.CHIP_SIZE_RATIO)
    }

    private fun applyChipBackground() {
        val chipCornerRadius =
            resources.getDimensionPixelSize(R.dimen.atv_components_hint_chip_corner).toFloat()
        val strokeWidth =
            resources.getDimensionPixelSize(R.dimen.atv_components_hint_chip_stroke_width)

        background = GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
            cornerRadius = chipCornerRadius
            // Faint translucent white fill over the pill background.
            setColor(0x2DFFFFFF)
            // Thin translucent white border to separate the chip
            // from the pill behind it.
            setStroke(strokeWidth, 0x47FFFFFF)
        }
    }
}
