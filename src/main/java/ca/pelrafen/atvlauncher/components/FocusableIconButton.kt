/*
 * Builds a square TV icon button from two stacked children: a pill background that stays invisible
 * at 0.8 scale until focus, and a centered ImageView tinted with SRC_IN. Styled attributes are
 * read in init before the children exist, so the starting tint, size and icon size shape the
 * children's layout params and first colour filter. A focus-change listener drives both the pill
 * animation and the tint swap. unfocusedTint is the shared state that setIconTint updates and
 * animateTint restores on blur, and onMeasure forces the frame to buttonSize in any dimension the
 * parent does not fix exactly.
 */
package ca.pelrafen.atvlauncher.components

import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.view.animation.OvershootInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat

/**
 * A custom icon button designed for Android TV.
 * Features a focus pill that scales and fades in, and a tint that flips to dark on focus.
 */
class FocusableIconButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Restored on every focus loss; the tint attribute and setIconTint overwrite it, while the
     * focused colour never touches it.
     */
    private var unfocusedTint: Int = Color.parseColor("#CCFFFFFF")

    /**
     * Used by onMeasure for any dimension the parent leaves unfixed; setSize changes it and
     * requests a re-measure.
     */
    private var buttonSize: Int = resources.getDimensionPixelSize(R.dimen.atv_components_icon_button_default_size)
    private var iconSize: Int = -1 // -1 means wrap_content

    private val pill: View
    private val iconView: ImageView

    init {
        isFocusable = true
        isClickable = true
        // Children are not clipped, so the pill can draw past the frame bounds while the overshoot
        // briefly scales it above 1.
        clipChildren = false
        clipToPadding = false

        if (attrs != null) {
            val ta = context.obtainStyledAttributes(attrs, R.styleable.FocusableIconButton)
            try {
                unfocusedTint = ta.getColor(R.styleable.FocusableIconButton_atv_components_tint, unfocusedTint)
                
                if (ta.hasValue(R.styleable.FocusableIconButton_atv_components_size)) {
                    buttonSize = ta.getDimensionPixelSize(R.styleable.FocusableIconButton_atv_components_size, buttonSize)
                }
                if (ta.hasValue(R.styleable.FocusableIconButton_atv_components_icon_size)) {
                    // Only set when declared, so iconSize otherwise stays -1 and the icon wraps
                    // its drawable.
                    iconSize = ta.getDimensionPixelSize(R.styleable.FocusableIconButton_atv_components_icon_size, -1)
                }
            } finally {
                ta.recycle()
            }
        }

        pill = View(context).apply {
            layoutParams = LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            background = ContextCompat.getDrawable(context, R.drawable.atv_components_focus_pill)
            // The pill starts invisible at 0.8 scale, the same end state animatePill uses on blur,
            // so the first focus animates from that point.
            alpha = 0f
            scaleX = 0.8f
            scaleY = 0.8f
        }
        addView(pill)

        iconView = ImageView(context).apply {
            // Zero or negative sizes fall back to wrap_content; for example iconSize 48 gives a
            // centered 48x48 box, while -1 wraps the drawable.
            val sizeToUse = if (iconSize > 0) iconSize else ViewGroup.LayoutParams.WRAP_CONTENT
            layoutParams = LayoutParams(sizeToUse, sizeToUse, Gravity.CENTER)
            scaleType = ImageView.ScaleType.FIT_CENTER
            setColorFilter(unfocusedTint, PorterDuff.Mode.SRC_IN)
        }
        addView(iconView)

        // Support for app:atv_components_src
        if (attrs != null) {
            // The source drawable is read in a second pass because iconView only exists after the
            // first attribute block has run.
            val ta = context.obtainStyledAttributes(attrs, R.styleable.FocusableIconButton)
            try {
                val resId = ta.getResourceId(R.styleable.FocusableIconButton_atv_components_src, 0)
                if (resId != 0) {
                    iconView.setImageResource(resId)
                }
            } finally {
                ta.recycle()
            }
        }

        setOnFocusChangeListener { _, hasFocus ->
            animateFocus(hasFocus)
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val widthMode = MeasureSpec.getMode(widthMeasureSpec)
        val heightMode = MeasureSpec.getMode(heightMeasureSpec)

        // Example: a wrap_content spec (AT_MOST) yields buttonSize, while an EXACTLY spec of 120
        // keeps 120; either result is passed to FrameLayout as EXACTLY, so the match_parent pill
        // fills that box.
        val width = if (widthMode == MeasureSpec.EXACTLY) MeasureSpec.getSize(widthMeasureSpec) else buttonSize
        val height = if (heightMode == MeasureSpec.EXACTLY) MeasureSpec.getSize(heightMeasureSpec) else buttonSize

        super.onMeasure(
            MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
            MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY)
        )
    }

    /**
     * Set a lambda to be called when the button is clicked (or enter pressed).
     */
    fun setOnActionListener(action: (() -> Unit)?) {
        // A null action clears the click listener; otherwise the lambda is wrapped in an
        // OnClickListener that runs it on each click.
        setOnClickListener(action?.let { listener -> View.OnClickListener { listener() } })
    }

    /** Set the drawable resource for the inner icon. */
    fun setIcon(@DrawableRes res: Int) {
        iconView.setImageResource(res)
    }

    /** Set the diameter of the button in raw pixels. */
    fun setSize(px: Int) {
        buttonSize = px
        requestLayout()
    }

    /** Set the size of the inner icon in raw pixels. */
    fun setIconSize(px: Int) {
        iconSize = px
        // Replacing the layout params re-lays out the icon centered at px by px; buttonSize is not
        // changed.
        iconView.layoutParams = LayoutParams(px, px, Gravity.CENTER)
    }

    /** Set the base (unfocused) tint colour of the inner icon. */
    fun setIconTint(@ColorInt color: Int) {
        unfocusedTint = color
        // While focused the dark focus tint stays on screen; the stored colour is applied by
        // animateTint once focus leaves.
        if (!isFocused) {
            iconView.setColorFilter(color, PorterDuff.Mode.SRC_IN)
        }
    }

    private fun animateFocus(hasFocus: Boolean) {
        animatePill(hasFocus)
        animateTint(hasFocus)
    }

    private fun animatePill(focused: Boolean) {
        // Focus in runs 200 ms with an overshoot, so the pill briefly grows past full size; focus
        // out fades and shrinks back to 0.8 over 150 ms with acceleration. withLayer renders the
        // pill in a hardware layer for the animation's duration, and a new animate() call replaces
        // the running animation of the same properties, so quick focus changes continue from the
        // current values.
        pill.animate()
            .alpha(if (focused) 1f else 0f)
            .scaleX(if (focused) 1f else 0.8f)
            .scaleY(if (focused) 1f else 0.8f)
            .setDuration(if (focused) 200L else 150L)
            .setInterpolator(if (focused) OvershootInterpolator(1.8f) else AccelerateInterpolator())
            .withLayer()
            .start()
    }

    private fun animateTint(focused: Boolean) {
        // Flip to a dark tint on focus for contrast
        val targetColor = if (focused) Color.parseColor(FOCUS_DARK_COLOR) else unfocusedTint
        // The tint switches instantly rather than animating, and SRC_IN colours only the icon's
        // non-transparent pixels.
        iconView.setColorFilter(targetColor, PorterDuff.Mode.SRC_IN)
    }

    private companion object {
        const val FOCUS_DARK_COLOR = "#222222"
    }
}
