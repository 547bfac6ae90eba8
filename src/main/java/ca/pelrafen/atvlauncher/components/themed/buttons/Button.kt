/*
 * A focusable, clickable FrameLayout whose single child, a LinearLayout, holds an optional icon
 * and an optional single-line label, all styled from the ButtonTokens returned by
 * getEffectiveTokens. The constructor reads XML overrides once, builds the child views, and passes
 * observeStateFlow a callback that re-runs applyTheme, where each non-null override wins over its
 * matching token. Focus changes drive three things together: a scale animation, an ARGB fill
 * animation between unfocusedColor and focusedColor, and an immediate stroke swap through
 * updateFocusBorder. setText and setIcon rebuild the child order and then restyle, while
 * setIconPosition only rebuilds; subclasses can swap the background, resting stroke and token
 * source through the open methods.
 */
package ca.pelrafen.atvlauncher.components.themed.buttons

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import ca.pelrafen.atvlauncher.components.R
import ca.pelrafen.atvlauncher.components.theme.ButtonTokens
import ca.pelrafen.atvlauncher.components.theme.IconPosition
import ca.pelrafen.atvlauncher.components.theme.ShapeConfig
import ca.pelrafen.atvlauncher.components.theme.ShapeType
import ca.pelrafen.atvlauncher.components.theme.ThemeManager
import ca.pelrafen.atvlauncher.components.themed.internal.applyShapeBackground
import ca.pelrafen.atvlauncher.components.themed.internal.hairlineToPx
import ca.pelrafen.atvlauncher.components.themed.internal.observeStateFlow
import ca.pelrafen.atvlauncher.components.themed.internal.sdpToPx
import ca.pelrafen.atvlauncher.components.themed.internal.sspToPx

/**
 * Theme-aware Button with focus state animation.
 * 
 * Visual states:
 * - Resting: unfocused fill color and border from theme
 * - Focused: focused fill color and focused border from theme
 * 
 * XML attributes:
 * ```xml
 * <Button
 *     app:atv_components_button_text="Cancel"
 *     app:atv_components_button_icon="@drawable/ic_warning"
 *     app:atv_components_button_icon_position="left"
 *     app:atv_components_button_width="200dp"
 *     app:atv_components_button_height="50dp"
 *     app:atv_components_button_text_size="16sp"
 *     app:atv_components_button_text_color="#FFFFFF"
 *     app:atv_components_button_icon_size="32dp"
 *     app:atv_components_button_icon_tint="#FFFFFF"
 *     app:atv_components_button_focus_color="#14919B"
 *     app:atv_components_button_min_width="88dp"
 *     app:atv_components_button_min_height="32dp" />
 * ```
 * 
 * Programmatic usage:
 * ```kotlin
 * button.setOnActionListener { 
 *     // handle click 
 * }
 * 
 * button.setText("Cancel")
 * button.setIcon(R.drawable.ic_warning)
 * button.setIconPosition(IconPosition.LEFT)
 * ```
 */
open class Button @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * The GradientDrawable from applyShapeBackground; null when that result is not a
     * GradientDrawable, in which case fill color updates do nothing.
     */
    private var backgroundDrawable: GradientDrawable? = null
    /**
     * The drawable that updateFocusBorder strokes; the base class points it at backgroundDrawable,
     * and being protected lets a subclass point it elsewhere.
     */
    protected var focusStrokeDrawable: GradientDrawable? = null
    /**
     * Packed ARGB endpoints of the fill animation, refreshed by applyButtonBackground on every
     * theme application; both are 0 (transparent) until the first one.
     */
    private var focusedColor: Int = 0
    private var unfocusedColor: Int = 0
    // The running fill animation, cancelled when focus changes again.
    private var fillAnimator: ValueAnimator? = null

    // XML attributes
    private var attrText: String? = null
    /**
     * 0 means no icon was given in XML, and hasIcon is derived from it.
     */
    private var attrIconRes: Int = 0
    /**
     * Null means rebuildContentLayout falls back to the token's iconPosition.
     */
    private var attrIconPosition: IconPosition? = null
    /**
     * Each override stays null when its attribute is absent; a non-null value replaces the
     * matching token in applyTheme, or the measure spec in onMeasure.
     */
    private var attrOverrideWidth: Int? = null
    private var attrOverrideHeight: Int? = null
    private var attrOverrideMinWidth: Int? = null
    private var attrOverrideMinHeight: Int? = null
    private var attrOverrideTextSize: Float? = null
    private var attrOverrideTextColor: Int? = null
    private var attrOverrideIconSize: Int? = null
    private var attrOverrideIconTint: Int? = null
    private var attrOverrideFocusColor: Int? = null

    // Layout
    protected val contentLayout: LinearLayout
    protected val textView: TextView
    protected val iconView: ImageView
    /**
     * These flags decide which children rebuildContentLayout adds; setText can only set hasText to
     * true, never back to false.
     */
    private var hasText = false
    private var hasIcon = false

    init {
        isFocusable = true
        isClickable = true
        clipChildren = false
        clipToPadding = false

        // Parse XML attributes
        if (attrs != null) {
            // The TypedArray must be recycled, which the finally block does even if a read throws.
            val ta = context.obtainStyledAttributes(attrs, R.styleable.Button)
            try {
                // Content
                attrText = ta.getString(R.styleable.Button_atv_components_button_text)
                attrIconRes = ta.getResourceId(R.styleable.Button_atv_components_button_icon, 0)
                
                // -1 marks the attribute as absent. A present value is used as an index into
                // IconPosition.entries, so 0 selects the first declared entry, and an index past
                // the end throws.
                val iconPosIndex = ta.getInt(R.styleable.Button_atv_components_button_icon_position, -1)
                if (iconPosIndex >= 0) {
                    attrIconPosition = IconPosition.entries[iconPosIndex]
                }
                
                // Dimensions
                if (ta.hasValue(R.styleable.Button_atv_components_button_width)) {
                    // The hasValue guard keeps the field null when the attribute is absent; a
                    // stored value of 0 or less is ignored later by onMeasure.
                    attrOverrideWidth = ta.getDimensionPixelSize(R.styleable.Button_atv_components_button_width, -1)
                }
                if (ta.hasValue(R.styleable.Button_atv_components_button_height)) {
                    attrOverrideHeight = ta.getDimensionPixelSize(R.styleable.Button_atv_components_button_height, -1)
                }
                if (ta.hasValue(R.styleable.Button_atv_components_button_min_width)) {
                    attrOverrideMinWidth = ta.getDimensionPixelSize(R.styleable.Button_atv_components_button_min_width, -1)
                }
                if (ta.hasValue(R.styleable.Button_atv_components_button_min_height)) {
                    attrOverrideMinHeight = ta.getDimensionPixelSize(R.styleable.Button_atv_components_button_min_height, -1)
                }
                
                // Style overrides
                if (ta.hasValue(R.styleable.Button_atv_components_button_text_size)) {
                    // getDimension yields float pixels; a negative result is discarded, leaving
                    // the token text size in effect.
                    val size = ta.getDimension(R.styleable.Button_atv_components_button_text_size, -1f)
                    if (size >= 0) attrOverrideTextSize = size
                }
                if (ta.hasValue(R.styleable.Button_atv_components_button_text_color)) {
                    attrOverrideTextColor = ta.getColor(R.styleable.Button_atv_components_button_text_color, 0)
                }
                if (ta.hasValue(R.styleable.Button_atv_components_button_icon_size)) {
                    attrOverrideIconSize = ta.getDimensionPixelSize(R.styleable.Button_atv_components_button_icon_size, -1)
                }
                if (ta.hasValue(R.styleable.Button_atv_components_button_icon_tint)) {
                    attrOverrideIconTint = ta.getColor(R.styleable.Button_atv_components_button_icon_tint, 0)
                }
                if (ta.hasValue(R.styleable.Button_atv_components_button_focus_color)) {
                    attrOverrideFocusColor = ta.getColor(R.styleable.Button_atv_components_button_focus_color, 0)
                }
            } finally {
                ta.recycle()
            }
        }

        // Create content layout - horizontal by default
        contentLayout = LinearLayout(context).apply {
            orientation = LinearLayout.HORIZONTAL
            gravity = Gravity.CENTER
            layoutParams = LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT,
                Gravity.CENTER,
            )
        }
        // contentLayout is this FrameLayout's only direct child and is centered inside it.
        addView(contentLayout)

        // Create views
        textView = TextView(context).apply {
            gravity = Gravity.CENTER
            maxLines = 1
            isSingleLine = true
        }

        iconView = ImageView(context).apply {
            scaleType = ImageView.ScaleType.FIT_CENTER
        }

        // Track content presence - must be set before rebuildContentLayout()
        hasText = attrText != null
        // With neither text nor icon from XML, contentLayout stays empty, and only padding and the
        // minimum size give the button its extent.
        hasIcon = attrIconRes != 0

        // Build initial layout
        rebuildContentLayout()

        // Apply initial content from XML
        if (hasIcon) {
            iconView.setImageResource(attrIconRes)
        }
        if (hasText) {
            textView.text = attrText
        }

        // Calling setOnFocusChangeListener from outside would replace this listener and stop the
        // focus animations.
        onFocusChangeListener = OnFocusChangeListener { _, hasFocus -> onFocusChanged(hasFocus) }

        // The callback restyles from getEffectiveTokens rather than from the emitted value, so a
        // subclass overriding that method keeps its own tokens.
        observeStateFlow(ThemeManager.theme) {
            applyTheme(getEffectiveTokens())
        }
    }

    /**
     * The background is rebuilt first so focusStrokeDrawable points at the new drawable before
     * updateFocusBorder strokes it; passing isFocused keeps a focused button's border right after
     * a theme change.
     */
    private fun applyTheme(tokens: ButtonTokens) {
        applyButtonBackground(tokens)
        updateFocusBorder(tokens, isFocused)

        // Calculate sizes - use override or theme
        val iconSize = attrOverrideIconSize 
            ?: sdpToPx(tokens.iconSizeSdp, context)
        // Override values are already in pixels, while token values are converted from sdp or ssp.
        val textSize = attrOverrideTextSize 
            ?: sspToPx(tokens.textSizeSsp, context)
        val labelColor = attrOverrideTextColor 
            ?: Color.parseColor(tokens.textColor)
        val paddingH = sdpToPx(tokens.paddingHorizontalSdp, context)
        val paddingV = sdpToPx(tokens.paddingVerticalSdp, context)

        // Apply icon size
        val iconParams = iconView.layoutParams ?: LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        iconParams.width = iconSize
        iconParams.height = iconSize
        iconView.layoutParams = iconParams

        // Apply text styling
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)
        textView.setTextColor(labelColor)

        // Apply padding
        contentLayout.setPadding(paddingH, paddingV, paddingH, paddingV)

        // Apply icon tint
        if (hasIcon) {
            val tintColor = attrOverrideIconTint 
                ?: Color.parseColor(tokens.iconTint)
            // SRC_IN keeps the icon's alpha shape and replaces its color; the tint is skipped
            // entirely while there is no icon.
            iconView.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN)
        }

        // Apply min size
        minimumWidth = attrOverrideMinWidth 
            ?: sdpToPx(tokens.minWidthSdp, context)
        minimumHeight = attrOverrideMinHeight 
            ?: sdpToPx(tokens.minHeightSdp, context)
    }

    /**
     * Creates and applies the button background drawable based on theme tokens.
     * Can be overridden by subclasses to customize background styling.
     */
    protected open fun applyButtonBackground(tokens: ButtonTokens) {
        val cornerRadiusPx = sdpToPx(tokens.cornerRadiusSdp, context).toFloat()
        val borderWidthPx = sdpToPx(tokens.borderWidthSdp, context)

        // The focused fill resolves in this order: the XML override, then focusedFillColor, then
        // fillColor.
        unfocusedColor = Color.parseColor(tokens.unfocusedFillColor)
        focusedColor = attrOverrideFocusColor 
            ?: Color.parseColor(tokens.focusedFillColor ?: tokens.fillColor)

        // A new drawable is built on every theme application, starting with the resting fill and
        // border.
        backgroundDrawable = applyShapeBackground(
            this,
            ShapeConfig(
                type = ShapeType.RECTANGLE,
                cornerRadius = cornerRadiusPx,
                color = tokens.unfocusedFillColor,
                strokeWidth = borderWidthPx.toFloat(),
                strokeColor = tokens.borderColor,
            ),
        ) as? GradientDrawable
        // By default the focus stroke is drawn on the same drawable as the fill.
        focusStrokeDrawable = backgroundDrawable

        // A fresh drawable starts unfocused, so a button that is already focused is set straight
        // to the focused fill without animating.
        if (isFocused) {
            backgroundDrawable?.setColor(focusedColor)
        }
    }

    /**
     * Resting (unfocused) stroke width in px.
     */
    protected open fun restingStrokeWidthPx(tokens: ButtonTokens): Int =
        sdpToPx(tokens.borderWidthSdp, context)

    /**
     * Resting (unfocused) stroke color in packed ARGB.
     */
    protected open fun restingStrokeColor(tokens: ButtonTokens): Int =
        Color.parseColor(tokens.borderColor)

    /**
     * Updates the focus border based on focus state.
     * Focused state uses the theme's focused border width and color.
     */
    protected fun updateFocusBorder(tokens: ButtonTokens, hasFocus: Boolean) {
        // The focused width comes from a hairline-based token, while the resting width comes from
        // restingStrokeWidthPx, which subclasses may override.
        val strokeWidth = if (hasFocus) {
            hairlineToPx(tokens.focusedBorderWidthPx)
        } else {
            restingStrokeWidthPx(tokens)
        }
        val strokeColor = if (hasFocus) {
            Color.parseColor(tokens.focusedBorderColor)
        } else {
            restingStrokeColor(tokens)
        }
        // Does nothing while focusStrokeDrawable is null.
        focusStrokeDrawable?.setStroke(strokeWidth, strokeColor)
    }

    /**
     * All styling reads go through this method, so overriding it restyles the whole button.
     */
    protected open fun getEffectiveTokens(): ButtonTokens =
        ThemeManager.current().buttons

    protected open fun onFocusChanged(hasFocus: Boolean) {
        // Tokens are read fresh on each focus change, so a theme switch affects the next
        // animation.
        val tokens = getEffectiveTokens()
        val anim = tokens.animation
        val duration = if (hasFocus) anim.focusEnterDuration else anim.focusExitDuration
        val interpolator = if (hasFocus) anim.enterInterpolator() else anim.exitInterpolator()
        val scale = if (hasFocus) anim.focusedScale else anim.unfocusedScale

        // Scale animation
        animate()
            .scaleX(scale)
            .scaleY(scale)
            .setDuration(duration)
            .setInterpolator(interpolator)
            .withLayer()
            .start()

        // Fill color animation; one still running from the last focus change stops first.
        fillAnimator?.cancel()
        // The animation always starts from the opposite state's endpoint, not from the current
        // animated value. For example, regaining focus in the middle of an exit animation restarts
        // from unfocusedColor.
        fillAnimator = ValueAnimator.ofArgb(
            if (hasFocus) unfocusedColor else focusedColor,
            if (hasFocus) focusedColor else unfocusedColor,
        ).apply {
            this.duration = duration
            this.interpolator = interpolator
            // Only the fill is animated here; the stroke is left to updateFocusBorder.
            addUpdateListener { backgroundDrawable?.setColor(it.animatedValue as Int) }
            start()
        }

        // Border change for the new focus state
        updateFocusBorder(tokens, hasFocus)
    }

    /**
     * An override size is applied only when the parent did not impose EXACTLY. For example, a
     * 200px width override under an AT_MOST 150 spec becomes EXACTLY 200, which is wider than the
     * parent allows.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val widthMode = MeasureSpec.getMode(widthMeasureSpec)
        val heightMode = MeasureSpec.getMode(heightMeasureSpec)
        
        var adjustedWidth = widthMeasureSpec
        var adjustedHeight = heightMeasureSpec
        
        // Apply explicit width if set
        if (widthMode != MeasureSpec.EXACTLY) {
            attrOverrideWidth?.let { width ->
                if (width > 0) {
                    adjustedWidth = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY)
                }
            }
        }
        
        // Apply explicit height if set
        if (heightMode != MeasureSpec.EXACTLY) {
            attrOverrideHeight?.let { height ->
                if (height > 0) {
                    adjustedHeight = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY)
                }
            }
        }
        
        super.onMeasure(adjustedWidth, adjustedHeight)
    }

    private fun rebuildContentLayout() {
        // Clearing the children first means a view is never added twice, which would throw because
        // it already has a parent.
        contentLayout.removeAllViews()

        // Determine layout based on icon position
        val position = attrIconPosition ?: getEffectiveTokens().iconPosition

        when (position) {
            IconPosition.LEFT -> {
                contentLayout.orientation = LinearLayout.HORIZONTAL
                if (hasIcon) contentLayout.addView(iconView)
                if (hasText) contentLayout.addView(textView)
            }
            IconPosition.RIGHT -> {
                contentLayout.orientation = LinearLayout.HORIZONTAL
                if (hasText) contentLayout.addView(textView)
                if (hasIcon) contentLayout.addView(iconView)
            }
            IconPosition.ABOVE -> {
                contentLayout.orientation = LinearLayout.VERTICAL
                if (hasIcon) contentLayout.addView(iconView)
                if (hasText) contentLayout.addView(textView)
            }
        }

        // Update visibility
        iconView.visibility = if (hasIcon) VISIBLE else GONE
        // Views that were not added are also marked GONE, so a later rebuild starts them from the
        // correct state.
        textView.visibility = if (hasText) VISIBLE else GONE
    }

    /**
     * Sets the click listener for this button.
     * 
     * @param action The action to perform when the button is clicked.
     */
    fun setOnActionListener(action: (() -> Unit)?) {
        // Passing null clears the click listener; otherwise the lambda is wrapped in an
        // OnClickListener.
        setOnClickListener(action?.let { a -> View.OnClickListener { a() } })
    }

    /**
     * Sets the button text programmatically.
     * 
     * @param text The text to display on the button.
     */
    fun setText(text: String) {
        // Any string, even an empty one, counts as text, so the label keeps its slot in the
        // layout.
        hasText = true
        textView.text = text
        rebuildContentLayout()
        applyTheme(getEffectiveTokens())
    }

    /**
     * Sets the button icon programmatically.
     * Pass 0 to remove the icon.
     * 
     * @param resId The drawable resource ID for the icon, or 0 to remove.
     */
    fun setIcon(resId: Int) {
        // setImageResource(0) clears the image, and hasIcon set to false removes the icon from the
        // layout.
        hasIcon = resId != 0
        iconView.setImageResource(resId)
        rebuildContentLayout()
        applyTheme(getEffectiveTokens())
    }

    /**
     * Sets where the icon should appear relative to the text.
     * 
     * @param position The position for the icon.
     */
    fun setIconPosition(position: IconPosition) {
        // Only the child order and orientation change here; styling is unaffected, so the theme is
        // not reapplied.
        attrIconPosition = position
        rebuildContentLayout()
    }
}
