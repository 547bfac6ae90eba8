/*
 * Draws one picker row as a horizontal strip: a check box, a label that takes the remaining width,
 * and an optional chevron. Sizes, padding and text size are set from the tokens only when `bind`
 * receives tokens that differ from the last ones. Colors are set on every bind and on every focus
 * change, because they depend on the stored tokens, the stored check state and the current focus.
 * The two background drawables are created once and changed in place, so every restyle reuses the
 * same objects.
 */
package ca.pelrafen.atvlauncher.components.themed.columns

import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.Rect
import android.graphics.drawable.GradientDrawable
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import ca.pelrafen.atvlauncher.components.R
import ca.pelrafen.atvlauncher.components.theme.ColumnPickerTokens
import ca.pelrafen.atvlauncher.components.themed.columns.ColumnPickerView.CheckState
import ca.pelrafen.atvlauncher.components.themed.columns.ColumnPickerView.Row
import ca.pelrafen.atvlauncher.components.themed.internal.hairlineToPx
import ca.pelrafen.atvlauncher.components.themed.internal.sdpToPx
import ca.pelrafen.atvlauncher.components.themed.internal.sspToPx

/**
 * The view for one picker row. Owns three children (check box, label,
 * optional chevron) and a [GradientDrawable] applied as its background so
 * the tokens' row fill and the focused-state fill can be swapped without
 * rebuilding the drawable.
 *
 * Every visual decision reads from
 * `if (isFocused) <focused-token> else <default-token>`.
 */
class ColumnRowView(context: Context) : LinearLayout(context) {
    private val checkView = ImageView(context).apply {
        scaleType = ImageView.ScaleType.FIT_CENTER
    }
    private val labelView = TextView(context).apply {
        ellipsize = TextUtils.TruncateAt.END
    }
    private val chevronView = ImageView(context).apply {
        setImageResource(R.drawable.atv_components_ic_phosphor_caret_right)
        visibility = GONE
    }
    /**
     * Set as the row's background in init and recolored in place by applyStateColors, so a focus
     * change only changes its fill.
     */
    private val rowBackground = GradientDrawable()
    private val checkBackground = GradientDrawable()

    /**
     * Stays null until the first bind, and applyStateColors does nothing while it is null.
     */
    private var tokens: ColumnPickerTokens? = null
    /**
     * Kept as a field so a focus change can redraw the check box without the Row being passed in
     * again.
     */
    private var checkState: CheckState = CheckState.NONE

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        isFocusable = true
        isFocusableInTouchMode = true
        isClickable = true
        background = rowBackground
        checkView.background = checkBackground
        // The check box and chevron start at 0x0 and take no space until applyTokens sizes them,
        // while the label's weight of 1 gives it all the width left over.
        addView(checkView, LayoutParams(0, 0))
        addView(labelView, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        addView(chevronView, LayoutParams(0, 0))
    }

    override fun onFocusChanged(
        gainFocus: Boolean,
        direction: Int,
        previouslyFocusedRect: Rect?,
    ) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect)
        // Colors depend on isFocused, so they are recomputed here after the base class has updated
        // the focus state.
        applyStateColors()
    }

    fun bind(row: Row, tokens: ColumnPickerTokens) {
        // Sizes and padding are redone only when the tokens are not equal to the last ones, so
        // rebinding a recycled row with the same tokens only changes its text, check state and
        // colors.
        if (this.tokens != tokens) {
            this.tokens = tokens
            applyTokens(tokens)
        }
        labelView.text = row.label
        checkState = row.check
        chevronView.visibility = if (row.hasChildren) VISIBLE else GONE
        // Runs after checkState and the chevron visibility are updated, so the colors match the
        // new row.
        applyStateColors()
    }

    private fun applyTokens(tokens: ColumnPickerTokens) {
        rowBackground.shape = GradientDrawable.RECTANGLE
        rowBackground.cornerRadius = sdpToPx(tokens.rowCornerRadiusSdp, context).toFloat()
        setPadding(
            sdpToPx(tokens.rowPaddingHorizontalSdp, context),
            sdpToPx(tokens.rowPaddingVerticalSdp, context),
            sdpToPx(tokens.rowPaddingHorizontalSdp, context),
            sdpToPx(tokens.rowPaddingVerticalSdp, context),
        )

        val checkSizePx = sdpToPx(tokens.checkSizeSdp, context)
        // This cast works because init added the view with LinearLayout.LayoutParams, and
        // assigning the params back makes the new size take effect.
        val checkLp = checkView.layoutParams as LinearLayout.LayoutParams
        checkLp.width = checkSizePx
        checkLp.height = checkSizePx
        checkLp.marginEnd = sdpToPx(tokens.checkSpacingSdp, context)
        checkView.layoutParams = checkLp
        // The inset shrinks the glyph inside its box: a 20px box with a 4px inset leaves 12px,
        // which FIT_CENTER fills.
        val insetPx = sdpToPx(tokens.checkGlyphInsetSdp, context)
        checkView.setPadding(insetPx, insetPx, insetPx, insetPx)
        checkBackground.shape = GradientDrawable.RECTANGLE
        checkBackground.cornerRadius = sdpToPx(tokens.checkCornerRadiusSdp, context).toFloat()

        // The size is already in pixels, so the PX unit stops TextView from scaling it a second
        // time.
        labelView.setTextSize(TypedValue.COMPLEX_UNIT_PX, sspToPx(tokens.rowLabelTextSizeSsp, context))
        labelView.maxLines = tokens.rowLabelMaxLines

        val chevronSizePx = sdpToPx(tokens.chevronSizeSdp, context)
        val chevronLp = chevronView.layoutParams as LinearLayout.LayoutParams
        chevronLp.width = chevronSizePx
        chevronLp.height = chevronSizePx
        chevronLp.marginStart = sdpToPx(tokens.chevronSpacingSdp, context)
        chevronView.layoutParams = chevronLp
    }

    private fun applyStateColors() {
        val t = tokens ?: return
        val focused = isFocused

        // Color.parseColor throws IllegalArgumentException if a token string cannot be parsed as a
        // color.
        rowBackground.setColor(Color.parseColor(if (focused) t.rowFocusedFillColor else t.rowFillColor))
        labelView.setTextColor(Color.parseColor(if (focused) t.rowFocusedLabelTextColor else t.rowLabelTextColor))
        // SRC_IN keeps the caret's shape and replaces its color with the tint.
        chevronView.setColorFilter(
            Color.parseColor(if (focused) t.chevronFocusedTint else t.chevronTint),
            PorterDuff.Mode.SRC_IN,
        )

        // The check box colors ignore focus. CHECKED and PARTIAL draw the same filled box and
        // differ only in the glyph, while NONE draws an empty box with only a border.
        when (checkState) {
            CheckState.CHECKED -> {
                checkBackground.setColor(Color.parseColor(t.checkFillColor))
                // The drawable is reused, so a zero-width stroke removes any border left from an
                // earlier NONE state.
                checkBackground.setStroke(0, 0)
                checkView.setImageResource(R.drawable.atv_components_ic_phosphor_check_bold)
                checkView.setColorFilter(Color.parseColor(t.checkGlyphTint), PorterDuff.Mode.SRC_IN)
            }
            CheckState.PARTIAL -> {
                checkBackground.setColor(Color.parseColor(t.checkFillColor))
                checkBackground.setStroke(0, 0)
                checkView.setImageResource(R.drawable.atv_components_ic_phosphor_minus_bold)
                checkView.setColorFilter(Color.parseColor(t.checkGlyphTint), PorterDuff.Mode.SRC_IN)
            }
            CheckState.NONE -> {
                checkBackground.setColor(Color.TRANSPARENT)
                checkBackground.setStroke(
                    hairlineToPx(t.checkBorderWidthPx),
                    Color.parseColor(t.checkBorderColor),
                )
                // Clearing the drawable leaves only the bordered box, and the glyph's color filter
                // has nothing to tint.
                checkView.setImageDrawable(null)
            }
        }
    }
}
