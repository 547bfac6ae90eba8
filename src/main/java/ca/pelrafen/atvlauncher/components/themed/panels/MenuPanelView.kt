package ca.pelrafen.atvlauncher.components.themed.panels

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.annotation.DrawableRes

import ca.pelrafen.atvlauncher.components.theme.MenuDialogTokens
import ca.pelrafen.atvlauncher.components.theme.ThemeManager
import ca.pelrafen.atvlauncher.components.themed.internal.hairlineToPx
import ca.pelrafen.atvlauncher.components.themed.internal.observeStateFlow
import ca.pelrafen.atvlauncher.components.themed.internal.sdpToPx

/**
 * The panel of a [ca.pelrafen.atvlauncher.components.themed.dialogs.MenuDialog]: a header band
 * (title icon, then whatever the dialog adds), the content slot and a footer band, split by
 * dividers. It applies the panel's own [MenuDialogTokens]: background, border, bands, paddings,
 * dividers and the title icon.
 */
class MenuPanelView(context: Context) : LinearLayout(context) {

    val headerBand = LinearLayout(context).apply { gravity = Gravity.CENTER_VERTICAL }
    val contentSlot = FrameLayout(context)
    val footerBand = LinearLayout(context).apply { gravity = Gravity.CENTER_VERTICAL }

    private val titleIcon = ImageView(context).apply { visibility = View.GONE }
    private val headerDivider = View(context)
    private val footerDivider = View(context)
    private var iconTint: Int? = null
    private var tokens = ThemeManager.current().menuDialogs

    init {
        orientation = VERTICAL
        clipToOutline = true
        headerBand.addView(titleIcon)
        addView(headerBand, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        addView(headerDivider, LayoutParams(LayoutParams.MATCH_PARENT, 0))
        addView(contentSlot, LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f))
        addView(footerDivider, LayoutParams(LayoutParams.MATCH_PARENT, 0))
        addView(footerBand, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        applyTheme(tokens)
        observeStateFlow(ThemeManager.theme) { applyTheme(it.menuDialogs) }
    }

    fun setHeaderVisible(visible: Boolean) {
        headerBand.visibility = if (visible) View.VISIBLE else View.GONE
        headerDivider.visibility = headerBand.visibility
    }

    fun setFooterVisible(visible: Boolean) {
        footerBand.visibility = if (visible) View.VISIBLE else View.GONE
        footerDivider.visibility = footerBand.visibility
    }

    /** Shows [res] before the title; [tint] overrides the theme's icon tint. */
    fun setTitleIcon(@DrawableRes res: Int, tint: Int?) {
        iconTint = tint
        titleIcon.setImageResource(res)
        titleIcon.visibility = View.VISIBLE
        applyTheme(tokens)
    }

    fun clearTitleIcon() {
        titleIcon.setImageDrawable(null)
        titleIcon.visibility = View.GONE
    }

    private fun applyTheme(t: MenuDialogTokens) {
        tokens = t
        background = GradientDrawable().apply {
            cornerRadius = sdpToPx(t.cornerRadiusSdp, context).toFloat()
            setColor(Color.parseColor(t.backgroundColor))
            setStroke(hairlineToPx(t.borderWidthPx), Color.parseColor(t.borderColor))
        }
        headerBand.setBackgroundColor(Color.parseColor(t.headerBackground))
        val headerH = sdpToPx(t.headerPaddingHorizontalSdp, context)
        val headerV = sdpToPx(t.headerPaddingVerticalSdp, context)
        headerBand.setPadding(headerH, headerV, headerH, headerV)
        footerBand.setBackgroundColor(Color.parseColor(t.footerBackground))
        val footerH = sdpToPx(t.footerPaddingHorizontalSdp, context)
        val footerV = sdpToPx(t.footerPaddingVerticalSdp, context)
        footerBand.setPadding(footerH, footerV, footerH, footerV)
        val contentH = sdpToPx(t.contentPaddingHorizontalSdp, context)
        val contentV = sdpToPx(t.contentPaddingVerticalSdp, context)
        contentSlot.setPadding(contentH, contentV, contentH, contentV)

        val divider = Color.parseColor(t.dividerColor)
        headerDivider.setBackgroundColor(divider)
        headerDivider.layoutParams.height = hairlineToPx(t.headerDividerHeightPx)
        footerDivider.setBackgroundColor(divider)
        footerDivider.layoutParams.height = hairlineToPx(t.footerDividerHeightPx)

        val iconSize = sdpToPx(t.titleIconSizeSdp, context)
        titleIcon.layoutParams = LayoutParams(iconSize, iconSize).apply {
            marginEnd = sdpToPx(t.titleIconSpacingSdp, context)
        }
        val iconPad = sdpToPx(t.titleIconPaddingSdp, context)
        titleIcon.setPadding(iconPad, iconPad, iconPad, iconPad)
        titleIcon.background = t.titleIconBackgroundColor?.let {
            GradientDrawable().apply {
                cornerRadius = sdpToPx(t.titleIconCornerRadiusSdp, context).toFloat()
                setColor(Color.parseColor(it))
            }
        }
        val tint = iconTint ?: t.titleIconTint?.let { Color.parseColor(it) }
        if (tint != null) titleIcon.setColorFilter(tint) else titleIcon.clearColorFilter()
        requestLayout()
    }
}
