/*
 * Draws a horizontal banner whose fill, text colour, icon tint, padding, corner radius and sizes
 * all come from the current theme's alert tokens, picked by severity. Changing the severity or the
 * icon re-runs applyTheme against ThemeManager.current(). A subscription to the theme flow also
 * re-runs applyTheme whenever the theme changes, so every styling rule lives in that one method.
 * Text and icon visibility are set directly, without restyling.
 */
package ca.pelrafen.atvlauncher.components.themed.alerts

import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.DrawableRes
import ca.pelrafen.atvlauncher.components.R
import ca.pelrafen.atvlauncher.components.theme.AlertTokens
import ca.pelrafen.atvlauncher.components.theme.ThemeManager
import ca.pelrafen.atvlauncher.components.themed.internal.observeStateFlow
import ca.pelrafen.atvlauncher.components.themed.internal.sdpToPx
import ca.pelrafen.atvlauncher.components.themed.internal.sspToPx

/**
 * A passive inline informational banner with a severity-colored icon and text.
 */
open class Alert @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : LinearLayout(context, attrs, defStyleAttr) {

    /**
     * Each severity selects one fill and text token pair in applyTheme, and one default drawable
     * in defaultIconFor.
     */
    enum class Severity { INFO, SUCCESS, WARNING, ERROR }

    protected val iconView: ImageView = ImageView(context).apply {
        scaleType = ImageView.ScaleType.FIT_CENTER
    }
    protected val textView: TextView = TextView(context)

    private var severity: Severity = Severity.INFO
    /**
     * Zero means no override, so applyTheme shows the severity's default icon instead.
     */
    private var iconOverride: Int = 0
    /**
     * Stored so that reapplying the theme keeps an icon hidden by setShowIcon hidden.
     */
    private var showIcon: Boolean = true

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        addView(iconView)
        // Zero width with weight 1 lets the text take all the width left after the icon and its
        // margin.
        addView(textView, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        // Styles the view at once, so it is correct before the flow's first emission reaches the
        // observer.
        applyTheme(ThemeManager.current().alerts)

        observeStateFlow(ThemeManager.theme) { applyTheme(it.alerts) }
    }

    fun setSeverity(severity: Severity) {
        this.severity = severity
        applyTheme(ThemeManager.current().alerts)
    }

    fun setText(text: String) {
        textView.text = text
    }

    fun setIcon(@DrawableRes resId: Int) {
        iconOverride = resId
        applyTheme(ThemeManager.current().alerts)
    }

    fun setShowIcon(show: Boolean) {
        showIcon = show
        // Also recorded in showIcon, because applyTheme resets the visibility from that field.
        iconView.visibility = if (show) VISIBLE else GONE
    }

    private fun applyTheme(t: AlertTokens) {
        val fillHex = when (severity) {
            Severity.INFO -> t.infoFill
            Severity.SUCCESS -> t.successFill
            Severity.WARNING -> t.warningFill
            Severity.ERROR -> t.errorFill
        }
        val textHex = when (severity) {
            Severity.INFO -> t.infoText
            Severity.SUCCESS -> t.successText
            Severity.WARNING -> t.warningText
            Severity.ERROR -> t.errorText
        }
        // Color.parseColor throws IllegalArgumentException if a token string is not a colour it
        // recognizes.
        val textColor = Color.parseColor(textHex)

        // Severity fill on the alert background.
        background = GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
            cornerRadius = sdpToPx(t.cornerRadiusSdp, context).toFloat()
            setColor(Color.parseColor(fillHex))
        }
        setPadding(
            sdpToPx(t.paddingHorizontalSdp, context),
            sdpToPx(t.paddingVerticalSdp, context),
            sdpToPx(t.paddingHorizontalSdp, context),
            sdpToPx(t.paddingVerticalSdp, context),
        )

        // Icon
        val iconSize = sdpToPx(t.iconSizeSdp, context)
        // Reuses the params that addView assigned, and only creates new ones if they are not
        // LinearLayout params.
        val lp = iconView.layoutParams as? LayoutParams
            ?: LayoutParams(iconSize, iconSize)
        lp.width = iconSize
        lp.height = iconSize
        lp.rightMargin = sdpToPx(t.iconSpacingSdp, context)
        iconView.layoutParams = lp
        // An override of 0 falls back to the default, so WARNING with no override shows the
        // warning drawable.
        iconView.setImageResource(iconOverride.takeIf { it != 0 } ?: defaultIconFor(severity))
        // SRC_IN paints the icon's opaque pixels in the text colour, so the icon always matches
        // the text.
        iconView.setColorFilter(textColor, PorterDuff.Mode.SRC_IN)
        iconView.visibility = if (showIcon) VISIBLE else GONE

        // Text
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
            sspToPx(t.textSizeSsp, context))
        textView.setTextColor(textColor)
    }

    @DrawableRes
    private fun defaultIconFor(s: Severity): Int = when (s) {
        Severity.INFO -> R.drawable.atv_components_ic_phosphor_info
        Severity.SUCCESS -> R.drawable.atv_components_ic_phosphor_check_circle
        Severity.WARNING -> R.drawable.atv_components_ic_phosphor_warning
        Severity.ERROR -> R.drawable.atv_components_ic_phosphor_warning_octagon
    }
}
