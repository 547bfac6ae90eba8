/*
 * Shows a focusable, clickable frame that holds a single-line, end-ellipsized label. Chip tokens
 * are turned into a rounded background, text padding, text size, colour and weight. Being selected
 * or focused both count as active, which switches to the focused fill, the active text colour and
 * bold type. Every restyle goes through applyTheme with effectiveTokens, whether it comes from
 * selection, focus or a theme emission. A subclass that overrides effectiveTokens therefore sees
 * its tokens used in every case.
 */
package ca.pelrafen.atvlauncher.components.themed.chips

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.TextView
import ca.pelrafen.atvlauncher.components.R
import ca.pelrafen.atvlauncher.components.theme.ChipTokens
import ca.pelrafen.atvlauncher.components.theme.ShapeConfig
import ca.pelrafen.atvlauncher.components.theme.ShapeType
import ca.pelrafen.atvlauncher.components.theme.ThemeManager
import ca.pelrafen.atvlauncher.components.themed.internal.applyShapeBackground
import ca.pelrafen.atvlauncher.components.themed.internal.observeStateFlow
import ca.pelrafen.atvlauncher.components.themed.internal.sdpToPx
import ca.pelrafen.atvlauncher.components.themed.internal.sspToPx

/**
 * ATV UI components Chip.
 *
 * Supports selection state and reactive theme updates via [ThemeManager.theme].
 */
open class Chip @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    // Created before the attributes are read, since setting the selected state restyles the text.
    protected val textView: TextView = TextView(context).apply {
        gravity = Gravity.CENTER
        maxLines = 1
        isSingleLine = true
        ellipsize = TextUtils.TruncateAt.END
    }
    /**
     * Only read once, after the label view is attached, to set its starting text.
     */
    private var attrText: String? = null

    init {
        // Child and padding clipping are turned off so content can draw beyond the chip's bounds.
        clipChildren = false
        clipToPadding = false
        isClickable = true
        isFocusable = true

        if (attrs != null) {
            val typedArray = context.obtainStyledAttributes(attrs, R.styleable.Chip)

            try {
                attrText = typedArray.getString(R.styleable.Chip_atv_components_chip_text)

                isFocusable = typedArray.getBoolean(R.styleable.Chip_atv_components_chip_focusable, true)
                // This calls the overridden setSelected during construction, so the chip is styled
                // here before the theme observer is registered.
                isSelected = typedArray.getBoolean(R.styleable.Chip_atv_components_chip_selected, false)
            } finally {
                typedArray.recycle()
            }
        }

        addView(
            textView,
            LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER)
        )

        attrText?.let { textView.text = it }

        // Both gaining and losing focus restyle the chip, because focus alone changes whether it
        // counts as active.
        setOnFocusChangeListener { _, _ ->
            applyTheme(effectiveTokens)
        }

        // Theme emissions restyle through effectiveTokens too, so an override keeps its tokens.
        observeStateFlow(ThemeManager.theme) {
            applyTheme(effectiveTokens)
        }
    }

    /**
     * Override to provide custom token resolution. Defaults to the current theme's chip tokens.
     */
    protected open val effectiveTokens: ChipTokens
        get() = ThemeManager.current().chips

    private fun applyTheme(tokens: ChipTokens) {
        // Selected and focused share one look, so a selected chip keeps its active styling after
        // focus moves away.
        val isActive = isSelected || isFocused
        // Token sizes are scaled to pixels on every restyle, so a theme emission can change them.
        val cornerRadiusPx = sdpToPx(tokens.cornerRadiusSdp, context).toFloat()
        applyShapeBackground(
            this,
            ShapeConfig(
                type = ShapeType.RECTANGLE,
                cornerRadius = cornerRadiusPx,
                color = if (isActive) tokens.focusedFillColor else tokens.fillColor,
            )
        )

        val paddingHorizontalPx = sdpToPx(tokens.paddingHorizontalSdp, context)
        val paddingVerticalPx = sdpToPx(tokens.paddingVerticalSdp, context)
        textView.setPadding(paddingHorizontalPx, paddingVerticalPx, paddingHorizontalPx, paddingVerticalPx)

        val textSizePx = sspToPx(tokens.textSizeSsp, context)
        // sspToPx already returns pixels, so the unit is given as pixels to avoid scaling the size
        // a second time.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizePx)
        textView.setTextColor(Color.parseColor(if (isActive) tokens.activeTextColor else tokens.textColor))
        // The existing typeface is used as the base so only the weight changes between bold and
        // normal.
        textView.setTypeface(Typeface.create(textView.typeface, if (isActive) Typeface.BOLD else Typeface.NORMAL))
    }

    override fun setSelected(selected: Boolean) {
        super.setSelected(selected)
        applyTheme(effectiveTokens)
    }

    /**
     * Setting text does not restyle the chip; it only replaces the label's content.
     */
    var text: String
        get() = textView.text?.toString() ?: ""
        set(value) {
            textView.text = value
        }

    fun setOnChipClickListener(action: (() -> Unit)?) {
        // A null action clears the click listener; otherwise the lambda is wrapped in an
        // OnClickListener that ignores the view argument.
        setOnClickListener(action?.let { fn -> OnClickListener { fn() } })
    }
}
