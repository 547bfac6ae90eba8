/*
 * Builds a themed dialog out of its own view tree. A vertical root holds a header (title row and
 * divider), a content container and a footer (hint chip bar and button bar). That root sits inside
 * a host layout that draws a rounded shadow beneath it. Theme tokens from ThemeManager are applied
 * at construction, on each theme emission and again in show(); they set colors, paddings, divider
 * heights and the shadow margin that later width and height math depends on. Setters return the
 * dialog for chaining, and most of them end in updateChrome(), which toggles the footer and
 * divider bands and re-runs the content height clamp. show() applies the theme, sizes the window
 * to the body width plus shadow margins, then places initial focus in a posted callback.
 */
package ca.pelrafen.atvlauncher.components.themed.dialogs

import android.content.Context
import android.graphics.Color
import android.graphics.Outline
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewOutlineProvider
import android.view.WindowInsets
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.core.graphics.drawable.toDrawable
import androidx.core.graphics.toColorInt
import kotlin.math.abs
import kotlin.math.ceil

import ca.pelrafen.atvlauncher.components.FocusableIconButton
import ca.pelrafen.atvlauncher.components.HintChipBar
import ca.pelrafen.atvlauncher.components.R
import ca.pelrafen.atvlauncher.components.theme.DialogTokens
import ca.pelrafen.atvlauncher.components.theme.ThemeManager
import ca.pelrafen.atvlauncher.components.themed.buttons.Button
import ca.pelrafen.atvlauncher.components.themed.buttons.PrimaryButton
import ca.pelrafen.atvlauncher.components.themed.internal.hairlineToPx
import ca.pelrafen.atvlauncher.components.themed.internal.observeStateFlow
import ca.pelrafen.atvlauncher.components.themed.internal.sdpToPx
import ca.pelrafen.atvlauncher.components.themed.internal.sspToPx

class Dialog @JvmOverloads constructor(context: Context, themeResId: Int = 0) : android.app.Dialog(context, themeResId) {

    companion object {
        /**
         * Preset fractions that callers can pass to setWidthFraction and setHeightFraction; inside
         * this class only MAX_WIDTH_FRACTION is read.
         */
        const val WIDTH_FRACTION_COMPACT = 0.62f
        const val WIDTH_FRACTION_WIDE = 0.85f
        /**
         * Caps the body width whichever way it was requested. For example, setWidthFraction(0.95f)
         * on a 1920 px display asks for 1824 px but gets min(1824, 1632) = 1632.
         */
        const val MAX_WIDTH_FRACTION = 0.85f
        const val HEIGHT_FRACTION_STANDARD = 0.62f
        const val HEIGHT_FRACTION_TALL = 0.68f
        /**
         * Subtracted in applyContentHeightClamp so that content, chrome and shadow margins add up
         * to slightly less than the usable window height.
         */
        private const val CONTENT_HEIGHT_SAFETY_PX = 2
        /**
         * Alpha given to a button that setButtonEnabled disables; enabling it restores 1f.
         */
        private const val DISABLED_BUTTON_ALPHA = 0.4f

        /**
         * Runs block against a fresh DialogBuilder and returns the Dialog that the builder's
         * show() yields.
         */
        fun show(
            context: Context,
            block: DialogBuilder.() -> Unit,
        ): Dialog = DialogBuilder(context).apply(block).show()
    }

    /**
     * Keyed by type, so getButton, setButtonEnabled and initial focus all reach the most recently
     * added button of each type.
     */
    private val buttons = mutableMapOf<DialogButtonType, Button>()
    /**
     * Kept so that applyTheme can resize the separators already in the button bar when the theme
     * changes.
     */
    private val buttonDividers = mutableListOf<View>()
    /**
     * The first button added since construction or clearButtons(); show() focuses it only when
     * neither the initial-focus button nor the content area takes focus.
     */
    private var firstButton: View? = null
    private var initialFocusButton: DialogButtonType? = null
    /**
     * Padding on every side of the shadow host, computed in applyTheme. It is added twice to the
     * window width and subtracted twice in the height clamp.
     */
    private var shadowMarginPx = 0
    /**
     * Caller-supplied panel fill, already wrapped in CropDrawable; null means applySurface builds
     * a rounded fill from themeSurfaceColor.
     */
    private var surface: Drawable? = null
    /**
     * Set by setTitle and setSubtitle and never reset; the header divider can show only while this
     * is true.
     */
    private var hasHeaderContent = false
    private var hasHint = false
    /**
     * Cached token values, so that applySurface can rebuild the fill and band backgrounds when
     * only the surface changes.
     */
    private var themeSurfaceColor = Color.TRANSPARENT
    private var surfaceRadiusPx = 0f
    private var headerBandColor = Color.TRANSPARENT
    private var footerBandColor = Color.TRANSPARENT
    /**
     * A height of 0 keeps the matching divider hidden in updateChrome, whatever content the dialog
     * has.
     */
    private var headerDividerHeightPx = 0
    private var footerDividerHeightPx = 0

    /** Fraction of the usable window height given to the content; see [setHeightFraction]. */
    private var contentHeightFraction: Float? = null

    private val root: LinearLayout
    private val header: LinearLayout
    private val titleRow: LinearLayout
    private val titleIconView: ImageView
    private val textColumn: LinearLayout
    private val titleView: TextView
    private val closeButton: FocusableIconButton
    private val headerActionButton: FocusableIconButton
    private val subtitleView: TextView
    private val headerDivider: View
    private val contentContainer: FrameLayout
    private val footerDivider: View
    private val footer: LinearLayout
    private val buttonBar: LinearLayout
    private val hintBar: HintChipBar
    /**
     * Mutated in place by applyTheme; it is the background of shadowView.
     */
    private val shadowDrawable = DialogShadowDrawable()
    private val container: ShadowHostLayout
    private val shadowView: View
    /**
     * Starts from a default DialogTokens instance, not from the current theme; setWidthSdp
     * replaces it.
     */
    private var widthSdp: Float = DialogTokens().widthSdp
    /**
     * When non-null, resolveBodyWidthPx uses this fraction of the display width instead of
     * widthSdp.
     */
    private var widthFraction: Float? = null

    /** Fires for system Back before the dialog is dismissed; consume by returning `true`. */
    var onBackPressedListener: (() -> Boolean)? = null

    init {
        // Back cancels the dialog, but touches outside the panel do not.
        setCancelable(true)
        setCanceledOnTouchOutside(false)

        root = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
        }
        header = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            clipChildren = false
            clipToPadding = false
        }
        titleRow = LinearLayout(context).apply {
            orientation = LinearLayout.HORIZONTAL
            gravity = Gravity.CENTER_VERTICAL
            clipChildren = false
            clipToPadding = false
        }
        titleIconView = ImageView(context).apply {
            visibility = View.GONE
            scaleType = ImageView.ScaleType.FIT_CENTER
            titleRow.addView(this)
        }
        // Zero width with weight 1 lets the text column take all the row space left between the
        // icon and the trailing buttons.
        textColumn = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            layoutParams = LinearLayout.LayoutParams(
                0,
                LinearLayout.LayoutParams.WRAP_CONTENT,
                1f,
            )
        }
        titleView = TextView(context).apply {
            maxLines = 1
            textColumn.addView(this)
        }
        titleRow.addView(textColumn)
        closeButton = FocusableIconButton(context).apply {
            visibility = View.GONE
            setIcon(R.drawable.atv_components_ic_phosphor_x)
            // Uses cancel() rather than dismiss(), so any cancel listener runs as it does for
            // Back.
            setOnActionListener { cancel() }
        }
        titleRow.addView(
            closeButton,
            LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT,
            ).apply {
                gravity = Gravity.TOP
            },
        )
        headerActionButton = FocusableIconButton(context).apply {
            visibility = View.GONE
        }
        // Inserted at the close button's index, so the header action always sits just before the
        // close button.
        titleRow.addView(
            headerActionButton,
            titleRow.indexOfChild(closeButton),
            LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT,
            ).apply {
                gravity = Gravity.TOP
            },
        )
        subtitleView = TextView(context).apply {
            visibility = View.GONE
            textColumn.addView(this)
        }
        headerDivider = View(context).apply { visibility = View.GONE }
        header.addView(titleRow)
        header.addView(headerDivider)
        contentContainer = FrameLayout(context).apply {
            // A generated id gives the header buttons' nextFocusDownId a target.
            id = View.generateViewId()
        }
        // D-pad down from either header button moves into the content area instead of following
        // the default focus search.
        closeButton.nextFocusDownId = contentContainer.id
        headerActionButton.nextFocusDownId = contentContainer.id
        footerDivider = View(context).apply { visibility = View.GONE }
        footer = LinearLayout(context).apply {
            orientation = LinearLayout.HORIZONTAL
            // End so the intrinsic-width button group hugs the end; the
            // weighted hint chip takes the remainder.
            gravity = Gravity.CENTER_VERTICAL or Gravity.END
            clipChildren = false
            clipToPadding = false
        }
        buttonBar = LinearLayout(context).apply {
            orientation = LinearLayout.HORIZONTAL
            gravity = Gravity.CENTER
            clipChildren = false
            clipToPadding = false
        }
        // Left-start region: shown only while the dialog declares a hint;
        // buttons hug the right edge via footer `gravity=end`.
        hintBar = HintChipBar(context).apply { visibility = View.GONE }
        // Zero width with weight 1 lets the hint fill the footer space the buttons leave; while
        // the hint is GONE the footer's END gravity pushes the buttons right.
        footer.addView(
            hintBar,
            LinearLayout.LayoutParams(
                0,
                LinearLayout.LayoutParams.WRAP_CONTENT,
                1f,
            ).apply {
                gravity = Gravity.START or Gravity.CENTER_VERTICAL
            },
        )
        footer.addView(buttonBar)
        root.addView(header)
        // Weight 1 lets the content take whatever height the root has left after the header and
        // footer.
        root.addView(
            contentContainer,
            LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT,
                1f,
            ),
        )
        root.addView(footerDivider)
        root.addView(footer)
        // Shadow host (rounded shadow) drawn beneath the panel by a separate
        // view that fills the host.
        shadowView = View(context).apply {
            background = shadowDrawable
        }
        container = ShadowHostLayout(context).apply {
            clipChildren = false
            clipToPadding = false
            // The shadow view is added first, so it draws beneath root. Its 0x0 params are
            // irrelevant because ShadowHostLayout re-measures it to the host's full size.
            addView(
                shadowView,
                FrameLayout.LayoutParams(0, 0),
            )
            shadowChild = shadowView
            addView(
                root,
                FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                ),
            )
        }
        // Calls super directly because this class overrides setContentView to place views inside
        // contentContainer instead.
        super.setContentView(container)
        // Applies the current tokens once so the first frame is themed, then re-applies them for
        // every value observeStateFlow delivers from ThemeManager.theme.
        applyTheme(ThemeManager.current().dialogs)
        root.observeStateFlow(ThemeManager.theme) { applyTheme(it.dialogs) }
    }

    /**
     * Returns the dialog for chaining, unlike the platform overloads below, which route here and
     * return Unit.
     */
    fun setTitle(text: String): Dialog {
        titleView.text = text
        titleView.visibility = View.VISIBLE
        hasHeaderContent = true
        updateChrome()
        return this
    }

    override fun setTitle(titleId: Int) {
        setTitle(context.getString(titleId))
    }

    /**
     * A null title becomes an empty string; the title view is still made visible and
     * hasHeaderContent is still set.
     */
    override fun setTitle(title: CharSequence?) {
        setTitle(title?.toString() ?: "")
    }

    fun setSubtitle(text: String): Dialog {
        subtitleView.text = text
        subtitleView.visibility = View.VISIBLE
        hasHeaderContent = true
        updateChrome()
        return this
    }

    fun setSubtitle(@StringRes resId: Int): Dialog = setSubtitle(context.getString(resId))

    /**
     * Only toggles visibility and calls neither updateChrome nor the height clamp, so the clamp
     * may reflect a stale header height until something else re-runs it.
     */
    fun setShowCloseButton(show: Boolean): Dialog {
        closeButton.visibility = if (show) View.VISIBLE else View.GONE
        return this
    }

    fun setHeaderAction(
        @DrawableRes icon: Int,
        onAction: () -> Unit,
    ): Dialog {
        headerActionButton.setIcon(icon)
        headerActionButton.setOnActionListener { onAction() }
        headerActionButton.visibility = View.VISIBLE
        return this
    }

    fun clearHeaderAction(): Dialog {
        headerActionButton.visibility = View.GONE
        headerActionButton.setOnActionListener(null)
        return this
    }

    /** Replaces the panel's opaque surface fill with [drawable]; see [setSurfaceColor]. */
    fun setSurface(drawable: Drawable?): Dialog {
        // Non-null drawables are wrapped in CropDrawable; null falls back to the theme fill.
        surface = drawable?.let { CropDrawable(it) }
        applySurface()
        return this
    }

    /** Replaces the panel's opaque surface fill with a flat [color]; see [setSurface]. */
    fun setSurfaceColor(@ColorInt color: Int?): Dialog = setSurface(color?.toDrawable())

    /**
     * Rebuilds the panel fill and both band backgrounds from the cached token values. It runs on
     * every theme change and every surface change.
     */
    private fun applySurface() {
        val fill = surface ?: GradientDrawable().apply {
            setColor(themeSurfaceColor)
            cornerRadius = surfaceRadiusPx
        }
        root.background = fill
        val radius = surfaceRadiusPx
        header.background = GradientDrawable().apply {
            setColor(headerBandColor)
            // cornerRadii are x/y pairs for top-left, top-right, bottom-right and bottom-left, so
            // the header rounds only its top corners and the footer only its bottom ones.
            cornerRadii = floatArrayOf(radius, radius, radius, radius, 0f, 0f, 0f, 0f)
        }
        footer.background = GradientDrawable().apply {
            setColor(footerBandColor)
            cornerRadii = floatArrayOf(0f, 0f, 0f, 0f, radius, radius, radius, radius)
        }
        // The default fill already rounds itself, so clipping is enabled only for a custom
        // surface. Its outline is a round rect using surfaceRadiusPx as read at outline time.
        root.clipToOutline = surface != null
        root.outlineProvider = if (surface == null) {
            ViewOutlineProvider.BACKGROUND
        } else {
            object : ViewOutlineProvider() {
                override fun getOutline(
                    view: View,
                    outline: Outline,
                ) {
                    outline.setRoundRect(0, 0, view.width, view.height, surfaceRadiusPx)
                }
            }
        }
    }

    /**
     * Short-circuits: a hidden button is never asked for focus, and the result is false.
     */
    fun requestHeaderActionFocus(): Boolean =
        headerActionButton.visibility == View.VISIBLE &&
            headerActionButton.requestFocus()

    fun requestCloseButtonFocus(): Boolean =
        closeButton.visibility == View.VISIBLE &&
            closeButton.requestFocus()

    /**
     * Shows a [HintChipBar] in the footer's left-start region; pass null or a
     * blank string to hide it (the default). Buttons hug the right edge
     * either way, so this costs the footer nothing when unused.
     */
    fun setHint(text: String?): Dialog {
        // A null or blank hint hides the bar, but the previous text is left in hintBar.
        hasHint = !text.isNullOrBlank()
        if (!text.isNullOrBlank()) hintBar.setHint(text)
        updateChrome()
        return this
    }

    override fun setContentView(view: View) {
        setContent(view)
    }

    override fun setContentView(
        view: View,
        params: ViewGroup.LayoutParams?,
    ) {
        // Null params leave the view's own layout params in place; setContent then uses whatever
        // the view carries.
        if (params != null) {
            view.layoutParams = params
        }
        setContent(view)
    }

    override fun setContentView(layoutResID: Int) {
        setContentLayout(layoutResID)
    }

    override fun onBackPressed() {
        // A listener that returns true swallows Back. A false or null result falls through to the
        // platform behavior, which cancels the dialog because it is cancelable.
        if (onBackPressedListener?.invoke() == true) return
        super.onBackPressed()
    }

    /** Shows or hides the footer, hint and divider bands to match the current content and tokens. */
    private fun updateChrome() {
        // A non-empty button bar always holds at least one button, because addButton adds a
        // separator only after one already exists.
        val hasFooter = buttonBar.childCount > 0 || hasHint
        footer.visibility = if (hasFooter) View.VISIBLE else View.GONE
        hintBar.visibility = if (hasHint) View.VISIBLE else View.GONE
        // The header divider needs both a title or subtitle and a non-zero token height.
        headerDivider.visibility = if (hasHeaderContent && headerDividerHeightPx > 0) View.VISIBLE else View.GONE
        footerDivider.visibility = if (hasFooter && footerDividerHeightPx > 0) View.VISIBLE else View.GONE
        // The divider/footer visibility toggles above change the chrome height
        // this clamp subtracts.
        applyContentHeightClamp()
    }

    /** Shows a leading icon in the title row, optionally tinted with [tint]. */
    fun setTitleIcon(
        @DrawableRes res: Int,
        @ColorInt tint: Int? = null,
    ): Dialog {
        // The tint is applied only when it is non-null; otherwise any color filter set by an
        // earlier call stays on the ImageView.
        titleIconView.setImageResource(res)
        if (tint != null) {
            titleIconView.setColorFilter(tint, PorterDuff.Mode.SRC_IN)
        }
        titleIconView.visibility = View.VISIBLE
        return this
    }

    fun setContent(view: View): Dialog {
        // The container holds exactly one child, and the clamp reads it as child 0.
        contentContainer.removeAllViews()
        // Views without params get full width and wrap-content height; the clamp may replace that
        // height.
        contentContainer.addView(
            view,
            view.layoutParams ?: FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT,
            ),
        )
        // Re-clamp the new content's height.
        applyContentHeightClamp()
        return this
    }

    /** Width of the dialog body, excluding the shadow margins, capped at [MAX_WIDTH_FRACTION] of the display. */
    private fun resolveBodyWidthPx(): Int {
        // For example, on a 1920 px display with widthFraction 0.62, requested = 1190 and max =
        // 1632, so the result is 1190. With no fraction, widthSdp converted to px is used instead.
        val displayWidth = context.resources.displayMetrics.widthPixels
        val maxWidth = (displayWidth * MAX_WIDTH_FRACTION).toInt()
        val requestedWidth =
            widthFraction?.let { (displayWidth * it).toInt() }
                ?: widthSdp.sdpToPx(context)
        return minOf(requestedWidth, maxWidth)
    }

    /** The window's full vertical space minus system-bar insets — the base the height fractions scale. */
    private fun usableWindowHeightPx(): Int {
        // On API 30 and above the window bounds are reduced by the system-bar insets, ignoring
        // visibility, so bars hidden in immersive mode are still subtracted. Otherwise the display
        // metrics height is used as is.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val windowManager = context.getSystemService(WindowManager::class.java)
            val metrics = windowManager?.currentWindowMetrics
            if (metrics != null) {
                val insets =
                    metrics.windowInsets.getInsetsIgnoringVisibility(
                        WindowInsets.Type.systemBars(),
                    )
                return metrics.bounds.height() - insets.top - insets.bottom
            }
        }
        return context.resources.displayMetrics.heightPixels
    }

    /**
     * Measured height of the dialog's non-content chrome (header, footer and
     * the divider bands that [updateChrome] may have shown) at [bodyWidthPx].
     */
    private fun chromeHeightPx(bodyWidthPx: Int): Int {
        // The header and footer are measured at the exact body width so that wrapped text yields
        // its real height; their height is left unconstrained.
        val widthSpec = View.MeasureSpec.makeMeasureSpec(bodyWidthPx, View.MeasureSpec.EXACTLY)
        val unspecifiedSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        var height = 0
        if (header.visibility != View.GONE) {
            header.measure(widthSpec, unspecifiedSpec)
            height += header.measuredHeight
        }
        if (headerDivider.visibility != View.GONE) {
            // The divider height comes from the layout params applyTheme set, not from a measure
            // pass, and its top and bottom margins are added.
            val lp = headerDivider.layoutParams
            height += lp.height.coerceAtLeast(0)
            (lp as? ViewGroup.MarginLayoutParams)?.let { height += it.topMargin + it.bottomMargin }
        }
        if (footerDivider.visibility != View.GONE) {
            height += footerDivider.layoutParams.height.coerceAtLeast(0)
        }
        if (footer.visibility != View.GONE) {
            footer.measure(widthSpec, unspecifiedSpec)
            height += footer.measuredHeight
        }
        return height
    }

    /**
     * Turns [contentHeightFraction] into a concrete height for the current
     * content child. The height is capped by the space actually available
     * (usable window height minus the shadow margins, the measured chrome
     * and a small safety margin).
     */
    private fun applyContentHeightClamp() {
        // Without a requested fraction the content keeps whatever height its params give; without
        // a child there is nothing to clamp until setContent runs the clamp again.
        val fraction = contentHeightFraction ?: return
        val child = contentContainer.getChildAt(0) ?: return
        val windowHeight = usableWindowHeightPx()
        // Example: window 1080, fraction 0.62 gives requested 669. With margin 20 and chrome 200,
        // available = 1080 − 2 − 40 − 200 = 838, so 669 is used. With chrome 500, available is 538
        // and wins. A negative result becomes 0.
        val requestedPx = (windowHeight * fraction).toInt()
        val availablePx =
            windowHeight - CONTENT_HEIGHT_SAFETY_PX -
                2 * shadowMarginPx - chromeHeightPx(resolveBodyWidthPx())
        val contentHeight = minOf(requestedPx, availablePx).coerceAtLeast(0)
        val lp = child.layoutParams
        if (lp == null) {
            // A child without params gets full width and the clamped height.
            child.layoutParams =
                FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    contentHeight,
                )
        } else if (lp.height != contentHeight) {
            lp.height = contentHeight
            child.layoutParams = lp
        }
    }

    /**
     * Inflating against contentContainer without attaching gives the root FrameLayout params;
     * setContent then attaches it.
     */
    fun setContentLayout(layoutRes: Int): Dialog = setContent(LayoutInflater.from(context).inflate(layoutRes, contentContainer, false))

    /** Sets an absolute dialog-body width in sdp; clears any previously-set proportional override. */
    fun setWidthSdp(width: Float): Dialog {
        // Clearing widthFraction makes this absolute width the one resolveBodyWidthPx uses.
        widthSdp = width
        widthFraction = null
        return this
    }

    /** Sizes the dialog body at [fraction] of screen width; takes precedence over any [setWidthSdp] value. */
    fun setWidthFraction(fraction: Float): Dialog {
        // Leaves widthSdp untouched, so a later setWidthSdp call takes sizing back.
        widthFraction = fraction
        return this
    }

    /**
     * Sizes the dialog's content area to [fraction] of the window's usable
     * height (window height minus system-bar insets), clamped to the space
     * left after the shadow margins and the dialog's measured header/footer
     * chrome.
     */
    fun setHeightFraction(fraction: Float): Dialog {
        // Stored and clamped right away; show() clamps again after the theme and window size are
        // known.
        contentHeightFraction = fraction
        applyContentHeightClamp()
        return this
    }

    /**
     * Gives initial focus on [show] to the button registered under [type],
     * if it is focusable.
     */
    fun setInitialFocusButton(type: DialogButtonType?): Dialog {
        // Null clears the choice, so show() falls back to the content area and then the first
        // button.
        initialFocusButton = type
        return this
    }

    /** Adds a positive button backed by [PrimaryButton]. */
    fun setPositiveButton(
        text: String,
        dismissOnClick: Boolean = true,
        action: (Dialog.() -> Unit)? = null,
    ): Dialog = addButton(DialogButtonType.POSITIVE, text, dismissOnClick, action)

    /** Adds a negative button backed by plain [Button]. */
    fun setNegativeButton(
        text: String,
        dismissOnClick: Boolean = true,
        action: (Dialog.() -> Unit)? = null,
    ): Dialog = addButton(DialogButtonType.NEGATIVE, text, dismissOnClick, action)

    /** Adds a neutral button backed by plain [Button]. */
    fun setNeutralButton(
        text: String,
        dismissOnClick: Boolean = true,
        action: (Dialog.() -> Unit)? = null,
    ): Dialog = addButton(DialogButtonType.NEUTRAL, text, dismissOnClick, action)

    private fun addButton(
        type: DialogButtonType,
        text: String,
        dismissOnClick: Boolean,
        action: (Dialog.() -> Unit)?,
    ): Dialog {
        // Every button after the first is preceded by a separator sized from the current theme's
        // divider width.
        if (buttonBar.childCount > 0) {
            val d =
                View(context).apply {
                    val w = ThemeManager.current().dialogs.buttonDividerWidthSdp.sdpToPx(context)
                    layoutParams = LinearLayout.LayoutParams(w, LinearLayout.LayoutParams.MATCH_PARENT)
                }
            buttonDividers += d
            buttonBar.addView(d)
        }
        val btn: Button =
            when (type) {
                DialogButtonType.POSITIVE -> PrimaryButton(context)
                DialogButtonType.NEGATIVE,
                DialogButtonType.NEUTRAL,
                -> Button(context)
            }
        btn.setText(text)
        btn.layoutParams =
            LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT,
            ).apply {
                // The margins are read from the theme at add time; applyTheme later resizes the
                // separators but does not revisit these margins.
                marginStart = ThemeManager.current().dialogs.buttonMarginSdp.sdpToPx(context)
                marginEnd = ThemeManager.current().dialogs.buttonMarginSdp.sdpToPx(context)
            }
        // The action runs with this dialog as receiver and before any dismissal, so it can still
        // change the dialog; dismissOnClick = false keeps the dialog open.
        btn.setOnActionListener {
            if (action != null) action.invoke(this)
            if (dismissOnClick) dismiss()
        }
        if (firstButton == null) firstButton = btn
        buttons[type] = btn
        buttonBar.addView(btn)
        updateChrome()
        return this
    }

    fun clearButtons(): Dialog {
        // removeAllViews drops the separators as well as the buttons, so both bookkeeping
        // collections are emptied to match.
        buttonBar.removeAllViews()
        buttonDividers.clear()
        buttons.clear()
        firstButton = null
        initialFocusButton = null
        updateChrome()
        return this
    }

    /** Returns the button registered under [type], or null. */
    fun getButton(type: DialogButtonType): View? = buttons[type]

    /**
     * Enables/disables the button registered under [type]. Works for both
     * positive (PrimaryButton) and secondary (Button) buttons.
     *
     * When the currently-focused button becomes disabled, focus moves to the
     * first other focusable button in the bar, or to the content area.
     */
    fun setButtonEnabled(
        type: DialogButtonType,
        enabled: Boolean,
    ): Dialog {
        val btn = buttons[type] ?: return this
        // Returns early for an unregistered type or when the state already matches, leaving focus
        // and alpha as they are.
        if (btn.isEnabled == enabled) return this
        // Focus is read before disabling, because making the button non-focusable can move focus
        // away first.
        val hadFocus = btn.hasFocus()
        btn.isEnabled = enabled
        btn.alpha = if (enabled) 1f else DISABLED_BUTTON_ALPHA
        btn.isFocusable = enabled
        btn.isClickable = enabled
        if (!enabled && hadFocus) {
            // Skips the button itself and any child whose isFocusable is false.
            val next = buttonBar.children().firstOrNull { it !== btn && it.isFocusable }
            if (next != null) {
                next.requestFocus()
            } else {
                contentContainer.requestFocus()
            }
        }
        return this
    }

    /**
     * Builds a snapshot list of the current children in index order.
     */
    private fun ViewGroup.children(): List<View> = (0 until childCount).map { getChildAt(it) }

    override fun show() {
        // Re-apply the current theme tokens each time the dialog is shown.
        applyTheme(ThemeManager.current().dialogs)
        hideSystemUi()

        val bodyWidthPx = resolveBodyWidthPx()
        applyContentHeightClamp()

        // The window is shown without focus and made focusable again right after.
        window?.apply {
            setFlags(
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
            )
            // The window is the body plus a shadow margin on each side; for example, 1190 + 2 × 20
            // = 1230 px, with wrap-content height.
            setLayout(
                bodyWidthPx + 2 * shadowMarginPx,
                ViewGroup.LayoutParams.WRAP_CONTENT,
            )
            setGravity(Gravity.CENTER)
            // A transparent window background lets only the rounded panel and its shadow show.
            setBackgroundDrawable(Color.TRANSPARENT.toDrawable())
        }
        super.show()
        window?.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)

        // Posted so that focus is requested after the window's views are attached. The order is:
        // the chosen initial button if it is focusable, then the content area, then the first
        // button added.
        contentContainer.post {
            val requestedFocus =
                initialFocusButton?.let { type ->
                    buttons[type]?.takeIf { it.isFocusable }?.requestFocus() == true
                }
            if (requestedFocus == true) return@post
            if (!contentContainer.requestFocus()) {
                firstButton?.requestFocus()
            }
        }
    }

    /**
     * Hides the status and navigation bars while the dialog is shown;
     * immersive-sticky mode is only used on API 26 and above.
     */
    @Suppress("DEPRECATION")
    private fun hideSystemUi() {
        // Does nothing if the dialog has no window.
        val decor = window?.decorView ?: return
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            decor.setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION,
            )
        } else {
            decor.systemUiVisibility =
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                    View.SYSTEM_UI_FLAG_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        }
    }

    private fun applyTheme(tokens: DialogTokens) {
        // Raw density converts the shadow sdp tokens without going through sdpToPx.
        val density = context.resources.displayMetrics.density
        val radiusPx = tokens.cornerRadiusSdp.sdpToPx(context).toFloat()

        // Surface: the default opaque root fill follows the resolved theme.
        // Explicitly supplied drawables own the panel surface.
        themeSurfaceColor = tokens.backgroundColor.toColorInt()
        surfaceRadiusPx = radiusPx
        headerBandColor = tokens.headerBackground.toColorInt()
        footerBandColor = tokens.footerBackground.toColorInt()
        applySurface()

        // Hairline border drawn as the root's foreground, above the content
        // and the header/footer bands.
        root.foreground =
            GradientDrawable().apply {
                setColor(Color.TRANSPARENT)
                cornerRadius = radiusPx
                // A transparent fill with a stroke draws only the border ring, rounded to match
                // the surface.
                setStroke(tokens.borderWidthPx.hairlineToPx(), tokens.borderColor.toColorInt())
            }

        shadowDrawable.apply {
            cornerRadius = radiusPx
            shadowColor = tokens.shadowColor.toColorInt()
            blurPx = tokens.shadowElevationSdp * density
            dxPx = tokens.shadowOffsetXSdp * density
            dyPx = tokens.shadowOffsetYSdp * density
            // Padding for the 2.5x-blur spread plus both offsets keeps the
            // blur from clipping at the window edge.
            shadowMarginPx =
                if (tokens.shadowElevationSdp > 0f) {
                    val blur = tokens.shadowElevationSdp * density
                    val dx = abs(tokens.shadowOffsetXSdp * density)
                    val dy = abs(tokens.shadowOffsetYSdp * density)
                    ceil(2.5f * blur + dx + dy).toInt()
                } else {
                    0
                }
            marginPx = shadowMarginPx
            invalidateSelf()
        }
        // Insets root by the margin on every side, while shadowView still covers the whole host,
        // padding included.
        container.setPadding(shadowMarginPx, shadowMarginPx, shadowMarginPx, shadowMarginPx)
        // The software layer is used only when there is a shadow to draw; with no elevation, no
        // layer is set.
        shadowView.setLayerType(
            if (tokens.shadowElevationSdp > 0f) {
                View.LAYER_TYPE_SOFTWARE
            } else {
                View.LAYER_TYPE_NONE
            },
            null,
        )

        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, tokens.titleTextSizeSsp.sspToPx(context))
        titleView.setTextColor(tokens.titleTextColor.toColorInt())

        subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, tokens.subtitleTextSizeSsp.sspToPx(context))
        subtitleView.setTextColor(tokens.subtitleTextColor.toColorInt())

        // Indent the hint by the difference between the header and footer
        // start paddings so it lines up with the header content.
        hintBar.setTextSize(TypedValue.COMPLEX_UNIT_PX, tokens.hintTextSizeSsp.sspToPx(context))
        (hintBar.layoutParams as? LinearLayout.LayoutParams)?.let { lp ->
            lp.marginStart = (tokens.headerPaddingLeftSdp - tokens.footerPaddingLeftSdp).coerceAtLeast(0f).sdpToPx(context)
            hintBar.layoutParams = lp
        }

        // Cached for updateChrome, which shows a divider only when its height is greater than 0.
        headerDividerHeightPx = tokens.headerDividerHeightPx.hairlineToPx()
        footerDividerHeightPx = tokens.footerDividerHeightPx.hairlineToPx()
        val dividerColor = tokens.dividerColor.toColorInt()

        (
            headerDivider.layoutParams as? LinearLayout.LayoutParams
                ?: LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    headerDividerHeightPx,
                )
        ).apply {
            height = headerDividerHeightPx
            topMargin = tokens.dividerTopMarginSdp.sdpToPx(context)
        }.also { headerDivider.layoutParams = it }
        headerDivider.setBackgroundColor(dividerColor)
        (
            footerDivider.layoutParams as? LinearLayout.LayoutParams
                ?: LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    footerDividerHeightPx,
                )
        ).apply {
            height = footerDividerHeightPx
        }.also { footerDivider.layoutParams = it }
        footerDivider.setBackgroundColor(dividerColor)
        // Re-establish each band's correct visibility — covers the case where a
        // fresh theme is applied after content was added while a token was 0.
        updateChrome()

        // The close button is sized before its background is built, and the background radius of
        // half the size makes it a circle.
        closeButton.setSize(tokens.closeButtonSizeSdp.sdpToPx(context))
        closeButton.setIconSize(tokens.closeButtonIconSizeSdp.sdpToPx(context))
        closeButton.setIconTint(tokens.closeButtonIconTint.toColorInt())
        closeButton.background =
            GradientDrawable().apply {
                shape = GradientDrawable.RECTANGLE
                cornerRadius = tokens.closeButtonSizeSdp.sdpToPx(context) / 2f
                setColor(tokens.closeButtonBackgroundColor.toColorInt())
            }
        (headerActionButton.layoutParams as? LinearLayout.LayoutParams)?.let { lp ->
            lp.marginEnd = tokens.headerActionSpacingSdp.sdpToPx(context)
            headerActionButton.layoutParams = lp
        }
        // The header action uses the close button's size, icon size, tint and background tokens,
        // so both buttons match.
        headerActionButton.setSize(tokens.closeButtonSizeSdp.sdpToPx(context))
        headerActionButton.setIconSize(tokens.closeButtonIconSizeSdp.sdpToPx(context))
        headerActionButton.setIconTint(tokens.closeButtonIconTint.toColorInt())
        headerActionButton.background =
            GradientDrawable().apply {
                shape = GradientDrawable.RECTANGLE
                cornerRadius = tokens.closeButtonSizeSdp.sdpToPx(context) / 2f
                setColor(tokens.closeButtonBackgroundColor.toColorInt())
            }
        (subtitleView.layoutParams as? LinearLayout.LayoutParams
            ?: LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT,
            )).apply {
            topMargin = tokens.subtitleTopMarginSdp.sdpToPx(context)
        }.also { subtitleView.layoutParams = it }

        header.setPadding(
            tokens.headerPaddingLeftSdp.sdpToPx(context),
            tokens.headerPaddingTopSdp.sdpToPx(context),
            tokens.headerPaddingRightSdp.sdpToPx(context),
            tokens.headerPaddingBottomSdp.sdpToPx(context),
        )
        footer.setPadding(
            tokens.footerPaddingLeftSdp.sdpToPx(context),
            tokens.footerPaddingTopSdp.sdpToPx(context),
            tokens.footerPaddingRightSdp.sdpToPx(context),
            tokens.footerPaddingBottomSdp.sdpToPx(context),
        )
        contentContainer.setPadding(
            tokens.contentPaddingLeftSdp.sdpToPx(context),
            tokens.contentPaddingTopSdp.sdpToPx(context),
            tokens.contentPaddingRightSdp.sdpToPx(context),
            tokens.contentPaddingBottomSdp.sdpToPx(context),
        )
        // The title icon is square, with its gap to the text set as a right margin.
        val iconSize = tokens.titleIconSizeSdp.sdpToPx(context)
        (
            titleIconView.layoutParams as? LinearLayout.LayoutParams
                ?: LinearLayout.LayoutParams(iconSize, iconSize)
        ).apply {
            width = iconSize
            height = iconSize
            rightMargin = tokens.titleIconSpacingSdp.sdpToPx(context)
        }.also { titleIconView.layoutParams = it }
        // Optional rounded backdrop behind the title icon.
        titleIconView.background =
            tokens.titleIconBackgroundColor?.let {
                GradientDrawable().apply {
                    shape = GradientDrawable.RECTANGLE
                    cornerRadius = tokens.titleIconCornerRadiusSdp.sdpToPx(context).toFloat()
                    setColor(it.toColorInt())
                }
            }
        val titleIconPadding = tokens.titleIconPaddingSdp.sdpToPx(context)
        titleIconView.setPadding(
            titleIconPadding,
            titleIconPadding,
            titleIconPadding,
            titleIconPadding,
        )

        val dividerWidth = tokens.buttonDividerWidthSdp.sdpToPx(context)
        // Only the separators already present are resized here; new ones read the width when
        // addButton creates them.
        buttonDividers.forEach { d ->
            val lp =
                d.layoutParams as? LinearLayout.LayoutParams
                    ?: LinearLayout.LayoutParams(dividerWidth, 1)
            lp.width = dividerWidth
            d.layoutParams = lp
        }
    }

    /**
     * A FrameLayout that lays out its children normally, then forces shadowChild to fill the
     * host's full bounds, padding included.
     */
    private class ShadowHostLayout(
        context: Context,
    ) : FrameLayout(context) {
        var shadowChild: View? = null

        override fun onMeasure(
            widthMeasureSpec: Int,
            heightMeasureSpec: Int,
        ) {
            // The normal measure fixes the host size from root plus padding; the shadow child is
            // then re-measured to exactly that size.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
            shadowChild?.measure(
                MeasureSpec.makeMeasureSpec(measuredWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(measuredHeight, MeasureSpec.EXACTLY),
            )
        }

        override fun onLayout(
            changed: Boolean,
            left: Int,
            top: Int,
            right: Int,
            bottom: Int,
        ) {
            super.onLayout(changed, left, top, right, bottom)
            // Unlike root, which FrameLayout places inside the padding, the shadow child spans
            // from 0,0 to the host's full size so that the blur can reach into the margin.
            shadowChild?.layout(0, 0, right - left, bottom - top)
        }
    }
}
