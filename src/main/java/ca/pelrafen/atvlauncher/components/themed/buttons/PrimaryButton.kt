/*
 * Draws a filled rounded-rectangle button whose fill is partly transparent at rest and fully
 * opaque on focus, with an animated fade between the two. Fill colour and corner radius from XML
 * attributes are read once in init and take precedence over the theme tokens.
 * applyButtonBackground builds the GradientDrawable, keeps it in fillDrawable and also hands it
 * over as focusStrokeDrawable. onFocusChanged then animates that same drawable's alpha, so no fade
 * runs until a background has been applied at least once.
 */
package ca.pelrafen.atvlauncher.components.themed.buttons

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import ca.pelrafen.atvlauncher.components.R
import ca.pelrafen.atvlauncher.components.theme.ButtonTokens
import ca.pelrafen.atvlauncher.components.theme.ShapeConfig
import ca.pelrafen.atvlauncher.components.theme.ShapeType
import ca.pelrafen.atvlauncher.components.themed.internal.applyShapeBackground
import ca.pelrafen.atvlauncher.components.themed.internal.sdpToPx

/**
 * Filled primary button.
 *
 * Background is a solid rectangle with semi-transparent alpha at rest and full-opacity
 * on focus — implemented via a [GradientDrawable]'s alpha property and an
 * `ofInt` [ValueAnimator] on focus transitions (alpha animation, not scale).
 */
class PrimaryButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : Button(context, attrs, defStyleAttr) {

    /**
     * Null means the attribute was absent, so the token value is used instead.
     */
    private var attrFillColor: Int? = null
    private var attrCornerRadius: Float? = null

    private var fillDrawable: GradientDrawable? = null
    private var alphaAnimator: ValueAnimator? = null

    init {
        if (attrs != null) {
            val a = context.obtainStyledAttributes(attrs, R.styleable.PrimaryButton)
            try {
                if (a.hasValue(R.styleable.PrimaryButton_atv_components_button_fill_color)) {
                    attrFillColor = a.getColor(R.styleable.PrimaryButton_atv_components_button_fill_color, 0)
                }
                if (a.hasValue(R.styleable.PrimaryButton_atv_components_button_corner_radius)) {
                    val dimen = a.getDimension(R.styleable.PrimaryButton_atv_components_button_corner_radius, -1f)
                    // A negative dimension counts as unset and falls back to the token corner
                    // radius rather than producing a negative radius.
                    attrCornerRadius = if (dimen >= 0) dimen else null
                }
            } finally {
                a.recycle()
            }
        }
    }

    override fun applyButtonBackground(tokens: ButtonTokens) {
        // Tokens hold colours as strings while the attribute is an int. Both paths end as an int
        // here, which colorIntToHex turns back into a string for ShapeConfig.
        val fillColor = attrFillColor ?: Color.parseColor(tokens.fillColor)
        val cornerRadiusPx = attrCornerRadius ?: sdpToPx(tokens.cornerRadiusSdp, context).toFloat()
        val drawable = applyShapeBackground(
            this,
            ShapeConfig(
                type = ShapeType.RECTANGLE,
                cornerRadius = cornerRadiusPx,
                color = colorIntToHex(fillColor)
            )
        )
        // If the shape helper returns some other drawable type, fillDrawable becomes null and the
        // focus fades are skipped.
        fillDrawable = drawable as? GradientDrawable
        focusStrokeDrawable = fillDrawable
        // A new fill starts at the alpha of the current focus state.
        fillDrawable?.alpha = fillAlpha(isFocused)
    }

    /**
     * The filled style has no resting outline: the stroke is transparent with a width of 0.
     */
    override fun restingStrokeColor(tokens: ButtonTokens): Int = Color.TRANSPARENT
    override fun restingStrokeWidthPx(tokens: ButtonTokens): Int = 0

    override fun onFocusChanged(hasFocus: Boolean) {
        super.onFocusChanged(hasFocus)
        val animation = getEffectiveTokens().animation
        val duration = if (hasFocus) animation.focusEnterDuration else animation.focusExitDuration
        val interpolator = if (hasFocus) animation.enterInterpolator() else animation.exitInterpolator()
        // Duration and interpolator are resolved before this return, but nothing is animated when
        // no GradientDrawable exists yet.
        val drawable = fillDrawable ?: return
        // Starting from the drawable's live alpha lets an interrupted fade reverse from its
        // midpoint. For example, losing focus at alpha 240 fades from 240 to 217 instead of
        // jumping.
        val fromAlpha = drawable.alpha
        val toAlpha = fillAlpha(hasFocus)

        // Cancelling first stops two animators from writing the same drawable's alpha in turns.
        alphaAnimator?.cancel()
        alphaAnimator = ValueAnimator.ofInt(fromAlpha, toAlpha).apply {
            this.duration = duration
            this.interpolator = interpolator
            addUpdateListener { animator ->
                drawable.alpha = animator.animatedValue as Int
            }
            start()
        }
    }

    companion object {
        /**
         * 217 of 255 is about 85% opacity at rest; focus uses 255, fully opaque.
         */
        private fun fillAlpha(focused: Boolean): Int = if (focused) 255 else 217

        private fun colorIntToHex(color: Int): String {
            // Formats the ARGB int as eight uppercase hex digits, for example 0xFF1A2B3C becomes
            // "#FF1A2B3C", so the alpha byte is kept.
            return String.format("#%08X", color)
        }
    }
}
