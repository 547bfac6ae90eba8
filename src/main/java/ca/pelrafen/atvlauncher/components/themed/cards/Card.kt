package ca.pelrafen.atvlauncher.components.themed.cards

import android.content.Context
import android.graphics.BlurMaskFilter
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.RectF
import android.graphics.Region
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.InsetDrawable
import android.os.Build
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import ca.pelrafen.atvlauncher.components.R
import ca.pelrafen.atvlauncher.components.theme.CardTokens
import ca.pelrafen.atvlauncher.components.theme.ThemeManager
import ca.pelrafen.atvlauncher.components.themed.internal.hairlineToPx
import ca.pelrafen.atvlauncher.components.themed.internal.observeStateFlow
import ca.pelrafen.atvlauncher.components.themed.internal.sdpToPx
import ca.pelrafen.atvlauncher.components.themed.internal.sspToPx

import kotlin.math.ceil

/**
 * The base card. Renders icon + label + optional description inside a focusable container;
 * paints itself with the active theme's [CardTokens] and animates focus state.
 *
 * Theming
 * - Every visual property reads from [getEffectiveTokens], which defaults to
 *   [ThemeManager.current].cards and is re-applied whenever the theme changes.
 * - [getEffectiveTokens] is a virtual hook subclasses override to substitute per-instance
 *   tokens.
 *
 * Rendering
 * - The default `Card` view tree is: icon (FIT_CENTER ImageView) → label (TextView)
 *   → description (optional TextView). The icon size comes from `tokens.iconSizeSdp`
 *   unless overridden with [setIconBox].
 *
 * Focus tree note
 * - On Android TV, focus order is the view tree's order. Adding/removing children at runtime
 *   re-arranges focus. Inflate the full chrome up front, then toggle visibility.
 */
open class Card @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : LinearLayout(context, attrs, defStyleAttr) {

    sealed class IconTint {
        /** Use the active theme's `iconTint` / `focusedIconTint` token (default). */
        data object Theme : IconTint()

        /** Don't tint — draw the icon's own pixel colors as-is. Best for full-color PNGs. */
        data object None : IconTint()

        /** Tint with a fixed ARGB color regardless of theme or focus state. */
        data class Fixed(val color: Int) : IconTint()
    }

    protected val iconView: ImageView
    protected val labelView: TextView
    protected val descriptionView: TextView

    /** Cached drawable for the card bg — mutated in place on theme/focus changes. */
    private var backgroundDrawable: GradientDrawable? = null

    // Declared before init: applyTheme runs there and reads these.
    private var iconTint: IconTint = IconTint.Theme

    /** Per-instance glow on/off (false → tokens.focusGlowRadiusDp is ignored). */
    private var glowEnabled: Boolean = true

    /** Number of lines the label reserves height for (see [setLabelMaxLines]). */
    private var labelLines: Int = 1

    private val checkBadgePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.FILL }

    /** Glow paint and clip geometry (the path is rebuilt per frame from the inset rect). */
    private val glowPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.FILL }
    private val glowRect = RectF()
    private val glowPath = Path()
    private var cachedGlowBlur = -1f
    private var appliedInsetPx = -1

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER
        isFocusable = true
        isClickable = true
        clipChildren = false
        clipToPadding = false

        iconView = ImageView(context).apply {
            scaleType = ImageView.ScaleType.FIT_CENTER
            visibility = GONE
        }
        addView(iconView)

        labelView = TextView(context).apply {
            gravity = Gravity.CENTER
            maxLines = 1
            isSingleLine = true
            ellipsize = TextUtils.TruncateAt.END
        }
        addView(labelView)

        descriptionView = TextView(context).apply {
            gravity = Gravity.CENTER
            maxLines = 2
            ellipsize = TextUtils.TruncateAt.END
            visibility = GONE
        }
        addView(descriptionView)

        setOnFocusChangeListener { _, hasFocus -> onFocusChanged(hasFocus) }

        applyTheme(getEffectiveTokens())
        observeStateFlow(ThemeManager.theme) { applyTheme(getEffectiveTokens()) }
    }

    // ---------------------------------------------------------------- public API

    /**
     * Bind an icon drawable. [tint] decides how the icon gets colored:
     *  - [IconTint.None] (default): no tint — the icon's own pixel colors render as-is (use this
     *    for full-color PNGs or icons whose flat coloring shouldn't be flattened by the theme).
     *  - [IconTint.Theme]: tints with the theme's `iconTint` (or `focusedIconTint`
     *    on focus).
     *  - [IconTint.Fixed]: tints with a single color regardless of theme/focus.
     *  - null: hides the icon entirely.
     */
    fun setIcon(drawable: Drawable?, tint: IconTint = IconTint.None) {
        iconTint = tint
        iconView.setImageDrawable(drawable)
        iconView.visibility = if (drawable != null) VISIBLE else GONE
        applyIconTint(getEffectiveTokens(), isFocused)
    }

    /** Convenience overload: theme-tinted icon (default tint matches the theme's iconTint). */
    fun setIcon(resId: Int, tint: IconTint = IconTint.Theme) {
        iconTint = tint
        iconView.setImageResource(resId)
        iconView.visibility = VISIBLE
        applyIconTint(getEffectiveTokens(), isFocused)
    }

    /**
     * Convenience overload: icon bound to a [resId] but tinted with a single fixed color,
     * regardless of theme/focus. Useful for icons that must look the same across themes
     * (system tiles, logos, etc.).
     */
    fun setIcon(resId: Int, tint: Int) {
        setIcon(resId, IconTint.Fixed(tint))
    }

    fun setLabel(text: String) {
        labelView.text = text
    }

    /**
     * Allow the label to wrap onto multiple lines. 1 (default) keeps the single-line
     * ellipsized behavior; >1 switches the TextView to multi-line mode and grows the label's
     * height to fit exactly that many lines.
     */
    fun setLabelMaxLines(maxLines: Int) {
        val lines = maxLines.coerceAtLeast(1)
        labelLines = lines
        val multi = lines > 1
        labelView.isSingleLine = !multi
        labelView.maxLines = lines
        labelView.ellipsize = TextUtils.TruncateAt.END
        applyLabelHeight()
    }

    private fun applyLabelHeight() {
        val lp = labelView.layoutParams as? LayoutParams
            ?: LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        lp.height = if (labelLines > 1) {
            val fm = labelView.paint.fontMetricsInt
            labelView.lineHeight * labelLines +
                (fm.ascent - fm.top) + (fm.bottom - fm.descent)
        } else {
            LayoutParams.WRAP_CONTENT
        }
        labelView.layoutParams = lp
    }

    fun setDescription(text: String) {
        descriptionView.text = text
        descriptionView.visibility = VISIBLE
    }

    /** True when this card is the "selected" inhabitant of its set (focus can leave). */
    var isChecked: Boolean = false
        private set

    /**
     * Mark this card as the persistent selection — i.e. the active item in a logical set.
     * When true, the card draws in its `checked*` colors and shows the check badge; while
     * focused, the focused stroke still takes precedence.
     */
    fun setChecked(checked: Boolean) {
        if (isChecked == checked) return
        isChecked = checked
        val tokens = getEffectiveTokens()
        applyCardBackground(tokens, isFocused)
        applyIconTint(tokens, isFocused)
        invalidate()
    }

    /** Override the card's minimum size for this instance, in SDP. Two nullable axes. */
    fun setMinSizeSdp(widthSdp: Float?, heightSdp: Float?) {
        minWidthOverrideSdp = widthSdp
        minHeightOverrideSdp = heightSdp
        applyTheme(getEffectiveTokens())
    }

    private var minWidthOverrideSdp: Float? = null
    private var minHeightOverrideSdp: Float? = null

    // ---------------------------------------------------------------- icon box

    /** Per-instance icon size override (null → theme `iconSizeSdp`). */
    private var iconHeightOverrideSdp: Float? = null

    /** When true the icon fills the card's content width. */
    private var iconFillsWidth: Boolean = false

    /**
     * Override the icon box for this instance: [heightSdp] is the icon height in SDP
     * (null → theme `iconSizeSdp`); [fillWidth] makes the icon span the card's full
     * content width instead of a square box.
     */
    fun setIconBox(heightSdp: Float?, fillWidth: Boolean = false) {
        if (iconHeightOverrideSdp == heightSdp && iconFillsWidth == fillWidth) return
        iconHeightOverrideSdp = heightSdp
        iconFillsWidth = fillWidth
        applyTheme(getEffectiveTokens())
    }

    // ---------------------------------------------------------------- focus glow

    /**
     * Enable/disable the blurred focus glow for this instance. When disabled, focus is
     * communicated only by the scale animation and the solid border ring — no expensive
     * offscreen blur.
     */
    fun setGlowEnabled(enabled: Boolean) {
        if (glowEnabled == enabled) return
        glowEnabled = enabled
        applyTheme(getEffectiveTokens())
    }

    // ---------------------------------------------------------------- reset

    /**
     * Clear the card's content and per-instance state (icon, label, description, checked
     * state, icon box, scale) back to defaults. Pair with [setIcon]/[setLabel]/etc. to
     * "rebind" the card.
     */
    fun reset() {
        animate().cancel()
        scaleX = 1f
        scaleY = 1f
        isChecked = false
        iconTint = IconTint.Theme
        iconView.setImageDrawable(null)
        iconView.visibility = GONE
        labelView.text = null
        setLabelMaxLines(1)
        descriptionView.text = null
        descriptionView.visibility = GONE
        iconHeightOverrideSdp = null
        iconFillsWidth = false
        applyTheme(getEffectiveTokens())
    }

    /** Run [action] when the card is clicked; null removes the listener. */
    fun setOnActionListener(action: (() -> Unit)?) {
        setOnClickListener(if (action != null) View.OnClickListener { action() } else null)
    }

    // ---------------------------------------------------------------- theming hooks

    /**
     * Returns the tokens to paint this card with. Default returns the active theme's
     * `cards` block. Subclasses override to substitute per-instance overrides.
     *
     * Override semantics: this should be a pure function of subclass fields and the
     * shared `ThemeManager.current().cards` — no side effects.
     */
    protected open fun getEffectiveTokens(): CardTokens = ThemeManager.current().cards

    // ---------------------------------------------------------------- theme + focus paint

    private var checkBadgeIcon: Drawable? = null
    private var checkBadgeSizePx = 0
    private var checkBadgeMarginPx = 0
    private var checkBadgeFillColor = 0

    /**
     * Draws the persistent-selection check mark in the top-right corner. The icon is the
     * `atv_components_ic_phosphor_check` drawable tinted with the theme's `checkBadgeIconTint`;
     * the fill circle behind it is the theme's `checkBadgeFillColor`.
     */
    override fun dispatchDraw(canvas: Canvas) {
        super.dispatchDraw(canvas)
        if (!isChecked || checkBadgeSizePx <= 0) return
        val icon = checkBadgeIcon ?: return
        val right = width - glowPadPx - checkBadgeMarginPx
        val top = checkBadgeMarginPx + glowPadPx
        val left = right - checkBadgeSizePx
        val bottom = top + checkBadgeSizePx
        if (left < glowPadPx) return
        checkBadgePaint.color = checkBadgeFillColor
        val cx = left + checkBadgeSizePx / 2f
        val cy = top + checkBadgeSizePx / 2f
        canvas.drawCircle(cx, cy, checkBadgeSizePx / 2f, checkBadgePaint)

        // Fit the icon into the badge with a small inset so it doesn't kiss the rim.
        val inset = (checkBadgeSizePx * 0.22f).toInt()
        icon.setBounds(left + inset, top + inset, right - inset, bottom - inset)
        icon.draw(canvas)
    }

    private fun applyTheme(tokens: CardTokens) {
        // Glow inset = blur radius. CSS-style, the focus shadow "grows" outward by ~blur px,
        // so we reserve a padding ring of the same width to paint into. The card's resolved
        // minimum size grows by +(2×glowPadPx).
        val density = resources.displayMetrics.density
        glowBlurPx = if (glowEnabled) tokens.focusGlowRadiusDp * density else 0f
        glowPadPx = if (glowBlurPx > 0f) ceil(glowBlurPx).toInt() else 0
        glowColor = Color.parseColor(tokens.focusGlowColor ?: tokens.focusedBorderColor)
        // BlurMaskFilter can't be applied through a hardware-accelerated canvas — drop to
        // software rendering only when a glow is actually painted.
        setLayerType(if (glowBlurPx > 0f) LAYER_TYPE_SOFTWARE else LAYER_TYPE_NONE, null)

        checkBadgeSizePx = sdpToPx(tokens.checkBadgeSizeSdp, context)
        checkBadgeMarginPx = sdpToPx(tokens.checkBadgeMarginSdp, context)
        checkBadgeFillColor = Color.parseColor(tokens.checkBadgeFillColor)
        if (checkBadgeIcon == null) {
            checkBadgeIcon = ContextCompat.getDrawable(context, R.drawable.atv_components_ic_phosphor_check)
        }
        checkBadgeIcon?.setColorFilter(
            Color.parseColor(tokens.checkBadgeIconTint),
            PorterDuff.Mode.SRC_IN
        )

        applyCardBackground(tokens, isFocused)

        val effectiveIconHeightSdp = iconHeightOverrideSdp ?: tokens.iconSizeSdp
        val iconPx = sdpToPx(effectiveIconHeightSdp, context)
        val iconWidthPx = if (iconFillsWidth) {
            LayoutParams.MATCH_PARENT
        } else {
            iconPx
        }
        (iconView.layoutParams ?: LayoutParams(
            LayoutParams.WRAP_CONTENT,
            LayoutParams.WRAP_CONTENT
        )).apply {
            width = iconWidthPx
            height = iconPx
            iconView.layoutParams = this
        }

        applyIconTint(tokens, isFocused)

        (labelView.layoutParams as? LayoutParams
            ?: LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)).apply {
            topMargin = if (iconView.visibility == GONE) 0 else sdpToPx(tokens.iconLabelSpacingSdp, context)
            labelView.layoutParams = this
        }
        labelView.setTextSize(TypedValue.COMPLEX_UNIT_PX, sspToPx(tokens.labelTextSizeSsp, context))
        labelView.setTextColor(Color.parseColor(tokens.labelTextColor))
        applyLabelHeight()

        (descriptionView.layoutParams as? LayoutParams
            ?: LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)).apply {
            topMargin = sdpToPx(tokens.labelDescriptionSpacingSdp, context)
            descriptionView.layoutParams = this
        }
        descriptionView.setTextSize(TypedValue.COMPLEX_UNIT_PX, sspToPx(tokens.descriptionTextSizeSsp, context))
        descriptionView.setTextColor(Color.parseColor(tokens.descriptionTextColor))

        // Reserve the glow ring on every side — setPadding includes it.
        val paddingPx = sdpToPx(tokens.paddingSdp, context) + glowPadPx
        setPadding(paddingPx, paddingPx, paddingPx, paddingPx)

        // Grow the box by 2× the glow reserve so the content area stays at the configured size.
        minimumWidth = sdpToPx(minWidthOverrideSdp ?: tokens.minWidthSdp, context) + glowPadPx * 2
        minimumHeight = sdpToPx(minHeightOverrideSdp ?: tokens.minHeightSdp, context) + glowPadPx * 2
    }

    private fun applyIconTint(tokens: CardTokens, focused: Boolean) {
        when (val t = iconTint) {
            is IconTint.None -> iconView.clearColorFilter()
            is IconTint.Fixed -> iconView.setColorFilter(t.color, PorterDuff.Mode.SRC_IN)
            is IconTint.Theme -> {
                // Checked cards always read as "selected" — same tint as focused, even when
                // focus has moved away.
                val isActive = focused || isChecked
                val color = when {
                    isActive && tokens.focusedIconTint != null -> Color.parseColor(tokens.focusedIconTint)
                    isActive -> Color.parseColor(tokens.focusedBorderColor)
                    else -> Color.parseColor(tokens.iconTint)
                }
                iconView.setColorFilter(color, PorterDuff.Mode.SRC_IN)
            }
        }
    }

    private fun applyCardBackground(tokens: CardTokens, focused: Boolean) {
        val cornerPx = sdpToPx(tokens.cornerRadiusSdp, context).toFloat()
        // Focus stroke wins over checked stroke wins over rest stroke. So when a card is
        // both checked (selected) and focused (cursor on it), the focused dimensions apply —
        // the cursor must always be obvious.
        val borderWidthPx = when {
            focused -> hairlineToPx(tokens.focusedBorderWidthPx)
            isChecked -> hairlineToPx(tokens.checkedBorderWidthPx)
            else -> hairlineToPx(tokens.borderWidthPx)
        }
        val borderColor = Color.parseColor(when {
            focused -> tokens.focusedBorderColor
            isChecked -> tokens.checkedBorderColor
            else -> tokens.borderColor
        })
        // Fill priority: explicit focusedFillColor > checkedFillColor > fillColor.
        val fillColor = Color.parseColor(when {
            focused && tokens.focusedFillColor != null -> tokens.focusedFillColor
            isChecked -> tokens.checkedFillColor
            else -> tokens.fillColor
        })

        val drawable = backgroundDrawable ?: GradientDrawable().also {
            backgroundDrawable = it
        }
        drawable.shape = GradientDrawable.RECTANGLE
        drawable.cornerRadius = cornerPx
        drawable.setColor(fillColor)
        drawable.setStroke(borderWidthPx, borderColor)
        cornerRadiusCached = cornerPx

        if (appliedInsetPx != glowPadPx) {
            appliedInsetPx = glowPadPx
            background = if (glowPadPx > 0) {
                InsetDrawable(drawable, glowPadPx)
            } else {
                drawable
            }
        }
    }

    /** Focus glow config — resolved from tokens in [applyTheme]; 0 radius disables the glow. */
    private var glowBlurPx: Float = 0f
    /**
     * Reserve ring around the card shape where the glow can paint, in px. Equals the blur
     * radius (rounded up); the background shape is inset by this amount.
     */
    private var glowPadPx: Int = 0
    private var glowColor: Int = Color.TRANSPARENT

    private var cornerRadiusCached = 0f

    override fun draw(canvas: Canvas) {
        if (isFocused && glowBlurPx > 0f && glowPadPx > 0) {
            // Glow technique:
            //
            //   1) Paint the shape (rounded inner rect) with a BlurMaskFilter — the blur
            //      radiates outward, into the reserved ring around the content box.
            //   2) CLIP OUT the inner (content-box) region with Canvas.clipOutPath so the
            //      interior of the shape never receives glow paint. Without this step, a
            //      translucent glow color (e.g. 0xCC A=80%) lands on the card's opaque fill
            //      and brightens it — the inner face would look lighter than the border ring.
            val cr = cornerRadiusCached
            glowPaint.maskFilter = if (cachedGlowBlur != glowBlurPx) {
                BlurMaskFilter(glowBlurPx, BlurMaskFilter.Blur.NORMAL).also {
                    cachedGlowBlur = glowBlurPx
                }
            } else {
                glowPaint.maskFilter
            }
            glowPaint.color = glowColor
            glowRect.set(
                glowPadPx.toFloat(),
                glowPadPx.toFloat(),
                (width - glowPadPx).toFloat(),
                (height - glowPadPx).toFloat()
            )
            if (!glowRect.isEmpty) {
                glowPath.reset()
                glowPath.addRoundRect(glowRect, cr, cr, Path.Direction.CW)
                val save = canvas.save()
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    canvas.clipOutPath(glowPath)
                } else {
                    @Suppress("DEPRECATION")
                    canvas.clipPath(glowPath, Region.Op.DIFFERENCE)
                }
                canvas.drawRoundRect(glowRect, cr, cr, glowPaint)
                canvas.restoreToCount(save)
            }
        }
        super.draw(canvas)
    }

    private fun onFocusChanged(hasFocus: Boolean) {
        val tokens = getEffectiveTokens()
        applyCardBackground(tokens, hasFocus)
        applyIconTint(tokens, hasFocus)

        val anim = tokens.animation
        val duration = if (hasFocus) anim.focusEnterDuration else anim.focusExitDuration
        val interpolator = if (hasFocus) anim.enterInterpolator() else anim.exitInterpolator()
        val targetScale = if (hasFocus) anim.focusedScale else anim.unfocusedScale

        val builder = animate().scaleX(targetScale).scaleY(targetScale)
            .setDuration(duration).setInterpolator(interpolator)
        // Only animate through a hardware layer when no blur glow is active on this card;
        // the glow is drawn with a software layer.
        if (glowBlurPx <= 0f) builder.withLayer()
        builder.start()
        invalidate()
    }
}
