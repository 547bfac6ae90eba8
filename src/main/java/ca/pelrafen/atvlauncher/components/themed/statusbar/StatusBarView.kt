package ca.pelrafen.atvlauncher.components.themed.statusbar

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Space

import ca.pelrafen.atvlauncher.components.theme.StatusBarTokens
import ca.pelrafen.atvlauncher.components.theme.ThemeManager
import ca.pelrafen.atvlauncher.components.themed.icons.FocusableIconItem
import ca.pelrafen.atvlauncher.components.themed.internal.observeStateFlow
import ca.pelrafen.atvlauncher.components.themed.internal.sdpToPx

/**
 * Theme-aware status-bar primitive.
 *
 * A [RelativeLayout] root that holds a [logoView] on the start edge and a horizontal
 * [rightGroup] [LinearLayout] aligned to the end edge that holds the slot list (icons,
 * spacers, dividers, raw views). Slots are appended via [addIconSlot] / [addSpacer] /
 * [addDivider] / [addRawSlot].
 *
 * Re-applies its tokens when [ThemeManager.theme] emits.
 */
open class StatusBarView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr) {

    private val logoView: ImageView
    private val rightGroup: LinearLayout

    private val iconSlots = mutableListOf<FocusableIconItem>()
    private val dividers = mutableListOf<View>()
    private val themedSpacers = mutableListOf<Space>()

    /**
     * Tint set through [setOverlayColor], or null when none is set. Stored so
     * [addIconSlot] / [addDivider] can apply the tint to newly-added slots.
     */
    private var overlayColor: Int? = null

    /** Layout height the last theme set, so a later theme replaces it; null until one does. */
    private var themedHeightPx: Int? = null

    /**
     * Token resolution seam. Base implementation returns
     * [ThemeManager.current().statusBar]; subclasses may override it.
     */
    protected open fun getEffectiveTokens(): StatusBarTokens =
        ThemeManager.current().statusBar

    init {
        gravity = Gravity.CENTER_VERTICAL
        clipChildren = false
        clipToPadding = false

        logoView = ImageView(context).apply {
            adjustViewBounds = true
            visibility = View.GONE
            layoutParams = LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT
            ).apply {
                addRule(ALIGN_PARENT_START)
                addRule(CENTER_VERTICAL)
            }
        }
        addView(logoView)

        rightGroup = LinearLayout(context).apply {
            orientation = LinearLayout.HORIZONTAL
            gravity = Gravity.CENTER_VERTICAL
            clipChildren = false
            clipToPadding = false
            layoutParams = LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT
            ).apply {
                addRule(ALIGN_PARENT_END)
                addRule(CENTER_VERTICAL)
            }
        }
        addView(rightGroup)

        applyTheme(getEffectiveTokens())
        observeStateFlow(ThemeManager.theme) { applyTheme(getEffectiveTokens()) }
    }

    /**
     * A layout height is only set here when one already exists with WRAP_CONTENT or came from an
     * earlier theme, so explicit heights stay as they are. In the constructor `layoutParams` is
     * usually still null, so the theme height is taken on a later theme emission.
     */
    private fun applyTheme(s: StatusBarTokens) {
        layoutParams?.let { lp ->
            if (lp.height == LayoutParams.WRAP_CONTENT || lp.height == themedHeightPx) {
                lp.height = sdpToPx(s.heightSdp, context)
                themedHeightPx = lp.height
                layoutParams = lp
            }
        }

        val padH = sdpToPx(s.paddingHorizontalSdp, context)
        val padV = sdpToPx(s.paddingVerticalSdp, context)
        setPadding(padH, padV, padH, padV)

        val iconMargin = sdpToPx(s.itemSpacingSdp, context)
        // Only default-width spacers follow the theme; spacers given an explicit dp width keep
        // their size.
        for (spacer in themedSpacers) {
            spacer.layoutParams = LinearLayout.LayoutParams(
                iconMargin,
                LinearLayout.LayoutParams.MATCH_PARENT
            )
        }

        val dividerVerticalMargin = sdpToPx(s.dividerVerticalMarginSdp, context)
        for (divider in dividers) {
            val width = sdpToPx(s.dividerWidthSdp, context)
            divider.layoutParams = LinearLayout.LayoutParams(
                width,
                LinearLayout.LayoutParams.MATCH_PARENT
            ).apply {
                topMargin = dividerVerticalMargin
                bottomMargin = dividerVerticalMargin
            }
        }

        // Runs last, so an overlay color set through setOverlayColor still wins over the new
        // theme's logo and divider colors.
        applyOverlay(s)
    }

    // ── Slot mutators ──────────────────────────────────────────────────────────

    /** Adds a focusable icon slot, tinted with the current overlay color if one is set. */
    fun addIconSlot(item: FocusableIconItem) {
        iconSlots.add(item)
        rightGroup.addView(item)
        // With no overlay set, the item keeps whatever tint it already has.
        overlayColor?.let { item.setIconTint(it) }
    }

    /** Appends an arbitrary already-styled view without theme regeneration. */
    fun addRawSlot(view: View) {
        // Not tracked, so theme changes and overlay tinting never touch raw slots.
        rightGroup.addView(view)
    }

    /** Appends a horizontal gap of [widthDp] dp, theme itemSpacingSdp by default. */
    fun addSpacer(widthDp: Int? = null) {
        // Converts dp to px and truncates, e.g. 8 dp at density 2.0 gives 16 px, and 5 dp at 1.5
        // gives 7 px.
        val width = widthDp?.let { (it * resources.displayMetrics.density).toInt() }
            ?: sdpToPx(getEffectiveTokens().itemSpacingSdp, context)
        val spacer = Space(context).apply {
            layoutParams = LinearLayout.LayoutParams(
                width,
                LinearLayout.LayoutParams.MATCH_PARENT
            )
        }
        // Only theme-sized spacers are registered, so applyTheme can resize them later.
        if (widthDp == null) themedSpacers.add(spacer)
        rightGroup.addView(spacer)
    }

    /** Appends a vertical divider view sized and colored from the theme tokens. */
    fun addDivider() {
        val s = getEffectiveTokens()
        val verticalMargin = sdpToPx(s.dividerVerticalMarginSdp, context)
        val divider = View(context).apply {
            layoutParams = LinearLayout.LayoutParams(
                sdpToPx(s.dividerWidthSdp, context),
                LinearLayout.LayoutParams.MATCH_PARENT
            ).apply {
                topMargin = verticalMargin
                bottomMargin = verticalMargin
            }
        }
        dividers.add(divider)
        rightGroup.addView(divider)
        applyDividerColor(divider, s)
    }

    // ── Logo control ──────────────────────────────────────────────────────────

    fun setLogoVisible(visible: Boolean) {
        logoView.visibility = if (visible) View.VISIBLE else View.GONE
    }

    fun setLogo(resId: Int) {
        logoView.setImageResource(resId)
        // A new image is re-tinted, so the overlay or theme logo tint carries over to it.
        applyLogoTint(getEffectiveTokens())
    }

    /** Visibility toggle for the whole bar. */
    fun setBarVisible(visible: Boolean) {
        visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * Tints the bar's logo, icon slots and dividers with [color]. Pass `null` to clear
     * and fall back to the theme tokens' configured logoTint / divider color.
     */
    open fun setOverlayColor(color: Int?) {
        overlayColor = color
        applyOverlay(getEffectiveTokens())
    }

    // ── Overlay tinting ───────────────────────────────────────────────────────

    private fun applyOverlay(s: StatusBarTokens) {
        applyLogoTint(s)
        for (icon in iconSlots) icon.setIconTint(overlayColor)
        for (divider in dividers) applyDividerColor(divider, s)
    }

    private fun applyLogoTint(s: StatusBarTokens) {
        // The overlay wins over the theme's logoTint. Color.parseColor throws
        // IllegalArgumentException on a malformed string.
        val tint = overlayColor ?: s.logoTint?.let { Color.parseColor(it) }
        if (tint != null) logoView.setColorFilter(tint) else logoView.clearColorFilter()
    }

    private fun applyDividerColor(divider: View, s: StatusBarTokens) {
        val overlay = overlayColor
        if (overlay != null) {
            divider.setBackgroundColor(overlay)
            // The alpha is set after setBackgroundColor because it acts on the background drawable
            // that call installs. Drawable alpha runs from 0 to 255.
            divider.background?.alpha = s.dividerOverlayAlpha
        } else {
            divider.setBackgroundColor(Color.parseColor(s.dividerColor))
        }
    }
}
