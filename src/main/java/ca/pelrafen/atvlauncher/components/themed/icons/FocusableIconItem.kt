package ca.pelrafen.atvlauncher.components.themed.icons

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import ca.pelrafen.atvlauncher.components.R
import ca.pelrafen.atvlauncher.components.theme.FocusItemTokens
import ca.pelrafen.atvlauncher.components.theme.ShapeConfig
import ca.pelrafen.atvlauncher.components.theme.ShapeType
import ca.pelrafen.atvlauncher.components.theme.ThemeManager
import ca.pelrafen.atvlauncher.components.themed.internal.observeStateFlow
import ca.pelrafen.atvlauncher.components.themed.internal.sdpToPx
import ca.pelrafen.atvlauncher.components.themed.internal.sspToPx

/**
 * Reusable focusable icon tile: a focusable container holding an arbitrary content [View]
 * inside a rounded pill, with a label beneath. Supports key actions and focus-driven
 * icon tinting.
 *
 * Two layout modes:
 *  - **Circle** (default): pill + label stack vertically. Pill has square dimensions and
 *    fades and scales in on focus.
 *    Constructor: `FocusableIconItem(context, attrs, defStyleAttr)`
 *  - **Wide pill**: the frame wraps its content width and the pill is the frame background.
 *    Pill is invisible when unfocused and fades in on focus via background alpha animation.
 *    Constructor: `FocusableIconItem(context, attrs, defStyleAttr, wide = true)`
 *
 * Content view is added via [setContent].
 *
 * Visual state is defined by [FocusItemTokens] from [ThemeManager]. The pill's shape and color,
 * label position, text metrics, and animation timing are all driven by design tokens
 * and re-applied when the theme changes.
 */
open class FocusableIconItem @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    wide: Boolean = false,
) : LinearLayout(context, attrs, defStyleAttr) {

    /**
     * Returns the [FocusItemTokens] to use for visual state. Subclasses can override this
     * to supply their own tokens.
     */
    protected open fun getEffectiveTokens(): FocusItemTokens =
        ThemeManager.current().focusItem

    /** The focusable container. Gains TV focus and receives D-pad / click events. */
    val frame: FrameLayout
    // Circle mode only: full-size child of frame that draws the pill.
    private val pillView: View?
    // Wide pill mode: the pill is the frame background and the frame wraps its content width.
    private val wideMode: Boolean
    // Optional explicit frame size from XML; overrides tokens.frameSizeSdp when non-null.
    private val explicitFrameSize: Int?
    private val label: TextView

    // Icon tint applied while unfocused, if any.
    private var currentIconTint: Int? = null

    // Optional default icon tint applied when no explicit tint is set and not focused.
    private var defaultIconTint: Int? = null

    // Cached label slide offset in pixels.
    private var labelSlideOffsetPx: Float = 0f

    // The running wide-pill alpha animation, cancelled when focus changes again.
    private var widePillAnimator: ValueAnimator? = null

    private val extraFocusListeners = mutableListOf<(Boolean) -> Unit>()
    private val keyActions = mutableMapOf<Int, () -> Unit>()

    init {
        orientation = VERTICAL
        // Both are off so the scaled pill and the label, which slides and overhangs below the
        // measured height, are drawn outside this view's bounds.
        clipChildren = false
        clipToPadding = false

        var parsedWide = wide
        var parsedLabel: String? = null
        var frameSizeVal: Int? = null

        if (attrs != null) {
            val ta = context.obtainStyledAttributes(attrs, R.styleable.FocusableIconItem)
            try {
                parsedLabel = ta.getString(R.styleable.FocusableIconItem_atv_components_label)
                parsedWide = ta.getBoolean(R.styleable.FocusableIconItem_atv_components_wide, parsedWide)
                if (ta.hasValue(R.styleable.FocusableIconItem_atv_components_frame_size)) {
                    // The value is read only when present, so a missing attribute leaves null and
                    // the token size applies, rather than 0.
                    frameSizeVal = ta.getDimensionPixelSize(R.styleable.FocusableIconItem_atv_components_frame_size, 0)
                }
            } finally {
                // The TypedArray is recycled even if reading an attribute throws.
                ta.recycle()
            }
        }

        wideMode = parsedWide
        explicitFrameSize = frameSizeVal

        frame = FrameLayout(context).apply {
            isFocusable = true
            isClickable = true
        }

        if (!parsedWide) {
            // Circle mode: pill is a full-size background View inside frame.
            // scaleX/scaleY animate to zoom it around its center.
            pillView = View(context).apply {
                layoutParams = FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT,
                )
                alpha = 0f  // invisible until focused
            }
            frame.addView(pillView)
        } else {
            // Wide pill: the pill is drawn as the frame background in applyTheme.
            pillView = null
        }

        @Suppress("LeakingThis")
        addView(frame)

        label = TextView(context).apply {
            layoutParams = LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT,
            ).apply { gravity = Gravity.CENTER_HORIZONTAL }
            gravity = Gravity.CENTER
            alpha = 0f  // invisible until focused
            maxLines = 1
            isSingleLine = true
            setTypeface(typeface, Typeface.BOLD)
            if (parsedLabel != null) text = parsedLabel
        }
        @Suppress("LeakingThis")
        addView(label)

        // The built-in animation runs before extra listeners, in registration order.
        frame.setOnFocusChangeListener { _, hasFocus ->
            animateFocus(hasFocus)
            extraFocusListeners.forEach { it(hasFocus) }
        }

        // Apply initial tokens then follow theme changes.
        applyTheme(getEffectiveTokens())
        observeStateFlow(ThemeManager.theme) { applyTheme(getEffectiveTokens()) }
    }

    // ── Theme ────────────────────────────────────────────────────────────────────

    private fun applyTheme(tokens: FocusItemTokens) {
        // An XML frame size wins over the token and stays fixed across theme changes.
        val frameSizePx = explicitFrameSize ?: tokens.frameSizeSdp.sdpToPx(context)
        frame.layoutParams = if (wideMode) {
            // Width wraps the content; the height comes from the frame size.
            LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, frameSizePx)
        } else {
            LayoutParams(frameSizePx, frameSizePx).apply { gravity = Gravity.CENTER_HORIZONTAL }
        }

        val bg = buildPillDrawable(tokens)
        if (wideMode) {
            // A fresh drawable starts fully shown if focused and hidden otherwise, so a theme
            // change doesn't reset a focused pill to invisible.
            bg.alpha = if (frame.isFocused) 255 else 0
            frame.background = bg
        } else {
            pillView?.background = bg
            // Restore correct scale for current focus
            pillView?.apply {
                // The scale is set directly because a theme change doesn't rerun the focus
                // animation, and the new tokens may use different scales.
                val scale = if (frame.isFocused) tokens.animation.focusedScale else tokens.animation.unfocusedScale
                scaleX = scale; scaleY = scale
            }
        }

        labelSlideOffsetPx = tokens.labelSlideOffsetSdp.sdpToPx(context).toFloat()

        label.setTextColor(Color.parseColor(tokens.labelTextColor))
        label.setTextSize(TypedValue.COMPLEX_UNIT_PX, tokens.labelTextSizeSsp.sspToPx(context))
        label.setPaddingRelative(0, tokens.labelPaddingTopSdp.sdpToPx(context), 0, 0)
        // A focused label stays at its slid-in position. Only unfocused labels take the new
        // offset.
        if (!frame.isFocused) label.translationY = labelSlideOffsetPx

        // Reapply icon tint respecting current focus state and overrides
        applyIconTint(if (frame.isFocused) Color.parseColor(tokens.iconTintFocused) else currentIconTint)
    }

    private fun buildPillDrawable(tokens: FocusItemTokens): Drawable {
        return ShapeConfig(
            ShapeType.RECTANGLE,
            tokens.pillCornerRadiusSdp.sdpToPx(context).toFloat(),
            tokens.pillColor,
        ).toDrawable()
    }

    // ── Measurement ──────────────────────────────────────────────────────────────

    override fun onMeasure(widthSpec: Int, heightSpec: Int) {
        // Height is measured UNSPECIFIED so the label is never squeezed by the parent. The
        // reported height is then the frame's alone, so the label hangs below the tile's bounds.
        super.onMeasure(
            widthSpec,
            MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
        )
        // In circle mode only the frame's width counts, so a label wider than the pill neither
        // widens nor shifts the tile. In wide mode the frame wraps its content, so the full
        // measured width is used.
        setMeasuredDimension(
            if (wideMode) measuredWidth else frame.measuredWidth,
            frame.measuredHeight,
        )
    }

    // ── Public API ───────────────────────────────────────────────────────────────

    /** Adds [view] as the content (icon) of the pill. Any previous content is removed. */
    fun setContent(view: View) {
        // In circle mode child 0 is the pill, so removal starts at 1 to keep it. Only content
        // views are replaced.
        val start = if (pillView != null) 1 else 0
        while (frame.childCount > start) frame.removeViewAt(start)
        // Content wraps its width and fills the frame's height, centered. In wide mode this width
        // sets the frame's width.
        frame.addView(
            view,
            FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.MATCH_PARENT,
                Gravity.CENTER,
            ),
        )
        // The new content takes the tint of the current focus state.
        animateContentColor(frame.isFocused, getEffectiveTokens())
    }

    fun setLabel(text: String) { label.text = text }

    /** Called for any D-pad center/enter key event on the frame and for clicks. */
    fun setOnActionListener(action: () -> Unit) {
        frame.setOnClickListener { action() }
    }

    /** Called for any D-pad center/enter long-press and for long clicks. */
    fun setOnLongActionListener(action: (() -> Unit)?) {
        if (action != null) {
            // Returning true consumes the long press, so no click follows it.
            frame.setOnLongClickListener { action(); true }
        } else {
            frame.setOnLongClickListener(null)
        }
    }

    /** Maps a specific [KeyEvent] key code (e.g. [KeyEvent.KEYCODE_MENU]) to an action. */
    fun addKeyAction(keyCode: Int, action: () -> Unit) {
        keyActions[keyCode] = action
        updateKeyListener()
    }

    fun removeKeyAction(keyCode: Int) {
        keyActions.remove(keyCode)
        updateKeyListener()
    }

    private fun updateKeyListener() {
        if (keyActions.isEmpty()) {
            frame.setOnKeyListener(null)
        } else {
            frame.setOnKeyListener { _, keyCode, event ->
                if (event.action == KeyEvent.ACTION_DOWN && event.repeatCount == 0) {
                    // Only the first ACTION_DOWN fires, so holding a key triggers the action once.
                    // Unmapped keys return false and fall through to normal click handling.
                    keyActions[keyCode]?.let { it(); true } ?: false
                } else false
            }
        }
    }

    /** Registers an extra focus listener invoked after the built-in animation. */
    fun addFocusListener(listener: (Boolean) -> Unit) {
        extraFocusListeners += listener
    }

    /** Sets the icon tint to [color] when unfocused. Pass null to clear it. */
    fun setIconTint(color: Int?) {
        currentIconTint = color
        // While focused, the focused tint stays. The stored value is applied on blur by
        // animateContentColor.
        if (!frame.isFocused) {
            applyIconTint(color)
        }
    }

    /** Sets a default icon tint applied when no explicit [setIconTint] is used. */
    fun setDefaultIconTint(color: Int?) {
        defaultIconTint = color
        // Apply to ImageViews if current tint is not set and not focused
        if (currentIconTint == null && !frame.isFocused) {
            // Passing null makes applyIconTint fall through to the new default tint.
            applyIconTint(null)
        }
    }

    /**
     * Animates the focus visual independently of actual View focus state.
     * Used by containers to drive pill animations for items that only have virtual
     * (logical) focus, while keeping actual TV focus on the parent container.
     */
    fun animateFocus(hasFocus: Boolean) {
        val tokens = getEffectiveTokens()
        if (wideMode) animateWidePill(hasFocus, tokens) else animateCirclePill(hasFocus, tokens)
        animateLabel(hasFocus, tokens)
        animateContentColor(hasFocus, tokens)
    }

    // ── Animation ────────────────────────────────────────────────────────────────

    private fun animateCirclePill(hasFocus: Boolean, tokens: FocusItemTokens) {
        // Wide mode has no pill view, so there is nothing to animate here.
        val pill = pillView ?: return
        val a = tokens.animation
        pill.animate()
            .alpha(if (hasFocus) a.focusedAlpha else a.unfocusedAlpha)
            .scaleX(if (hasFocus) a.focusedScale else a.unfocusedScale)
            .scaleY(if (hasFocus) a.focusedScale else a.unfocusedScale)
            .setDuration(if (hasFocus) a.focusEnterDuration else a.focusExitDuration)
            .setInterpolator(if (hasFocus) a.enterInterpolator() else a.exitInterpolator())
            .withLayer()
            .start()
    }

    private fun animateWidePill(hasFocus: Boolean, tokens: FocusItemTokens) {
        val drawable = frame.background ?: return
        val a = tokens.animation
        // Alpha fractions map to 0..255 and are clamped. For example, 0.5 gives 127, and 1.2 gives
        // 255.
        val targetAlpha = if (hasFocus) (a.focusedAlpha * 255f).toInt().coerceIn(0, 255) else (a.unfocusedAlpha * 255f).toInt().coerceIn(0, 255)
        // The animation starts from the opposite state's alpha, not the drawable's current alpha.
        // A reversal mid-animation therefore jumps to that value first.
        val startAlpha = if (hasFocus) (a.unfocusedAlpha * 255f).toInt().coerceIn(0, 255) else (a.focusedAlpha * 255f).toInt().coerceIn(0, 255)
        widePillAnimator?.cancel()
        widePillAnimator = ValueAnimator.ofInt(startAlpha, targetAlpha).apply {
            duration = if (hasFocus) a.focusEnterDuration else a.focusExitDuration
            interpolator = if (hasFocus) a.enterInterpolator() else a.exitInterpolator()
            addUpdateListener { drawable.alpha = it.animatedValue as Int }
            start()
        }
    }

    private fun animateLabel(hasFocus: Boolean, tokens: FocusItemTokens) {
        val a = tokens.animation
        label.animate()
            .alpha(if (hasFocus) a.focusedAlpha else a.unfocusedAlpha)
            .translationY(if (hasFocus) 0f else labelSlideOffsetPx)
            .setDuration(if (hasFocus) a.focusEnterDuration else a.focusExitDuration)
            .setInterpolator(if (hasFocus) a.enterInterpolator() else a.exitInterpolator())
            .withLayer()
            .start()
    }

    private fun animateContentColor(hasFocus: Boolean, tokens: FocusItemTokens) {
        if (hasFocus) {
            // The focused tint overrides any explicit or default tint while focus lasts.
            applyIconTint(Color.parseColor(tokens.iconTintFocused))
        } else {
            // On blur the explicit tint is restored. If it is null, the default or token fallback
            // applies.
            applyIconTint(currentIconTint)
        }
    }

    // Apply icon tint to ImageViews in content.
    private fun applyIconTint(color: Int?) {
        val tokens = getEffectiveTokens()
        // The token may be null, and then no unfocused fallback exists.
        val unfocusedFallback = tokens.iconTintUnfocused?.let { Color.parseColor(it) }
        // Precedence is explicit tint, then default tint, then the token's unfocused tint. If all
        // are null, the filter is cleared.
        val effective = color ?: (defaultIconTint ?: unfocusedFallback)

        forEachImageViewInFrame { img ->
            if (effective != null) img.setColorFilter(effective, PorterDuff.Mode.SRC_IN)
            else img.clearColorFilter()
        }
    }

    // Iterate ImageViews inside frame's content children.
    private fun forEachImageViewInFrame(action: (ImageView) -> Unit) {
        // Only direct children of frame are visited, so an ImageView nested inside a content
        // ViewGroup is never tinted.
        for (i in 0 until frame.childCount) {
            val child = frame.getChildAt(i)
            if (child is ImageView) action(child)
        }
    }
}
