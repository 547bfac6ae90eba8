/*
 * Shows a themed panel with a title header, a swappable content slot and a hint footer, sized and
 * anchored near a screen edge each time it starts. Construction puts the title and hint into the
 * panel's bands, applies the current theme tokens, and registers an observer on the theme flow
 * that calls applyTheme again. applyTheme feeds a shadow drawable that draws under the panel
 * inside a padding of shadowMarginPx. onStart then widens the window by twice that margin so the
 * shadow has room. The size and gravity setters only store values, which take effect at the next
 * onStart. Every setContentView overload is routed into the content slot, while onCreate installs
 * the shadow container as the real window content.
 */
package ca.pelrafen.atvlauncher.components.themed.dialogs

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.LayoutRes

import ca.pelrafen.atvlauncher.components.HintChipBar
import ca.pelrafen.atvlauncher.components.theme.MenuDialogTokens
import ca.pelrafen.atvlauncher.components.theme.ThemeManager
import ca.pelrafen.atvlauncher.components.themed.internal.observeStateFlow
import ca.pelrafen.atvlauncher.components.themed.internal.sdpToPx
import ca.pelrafen.atvlauncher.components.themed.internal.sspToPx
import ca.pelrafen.atvlauncher.components.themed.panels.MenuPanelView

import kotlin.math.abs
import kotlin.math.ceil

/**
 * Base themed dialog with optional title header, content slot, and hint footer.
 */
open class MenuDialog @JvmOverloads constructor(
    context: Context,
    themeResId: Int = 0,
) : Dialog(context, themeResId) {

    private val root = MenuPanelView(context)
    private val titleView = TextView(context).apply { maxLines = 1 }
    private val hintBar = HintChipBar(context)

    /**
     * Intercepts the system Back key before the default Dialog dismissal.
     * Return `true` to consume the event (skipping the default `dismiss()`),
     * `false` to let the base implementation run.
     */
    var onBackPressedListener: (() -> Boolean)? = null

    private val shadowDrawable = MenuDialogShadowDrawable()
    private val shadowView = View(context).apply {
        background = shadowDrawable
    }
    /**
     * Padding reserved around the panel for the shadow on every side; applyShadow sets it, and
     * onStart reads it to enlarge the window, with 0 when elevation is off.
     */
    private var shadowMarginPx = 0

    /**
     * Hosts the shadow layer behind the panel; the shadow child always fills
     * the whole layout, ignoring the padding of [shadowMarginPx].
     */
    private class ShadowHostLayout(context: Context) : FrameLayout(context) {

        /**
         * The view stretched over the full layout bounds, padding included; only the container
         * setup below assigns it.
         */
        var shadowChild: View? = null

        init {
            clipToPadding = false
            clipChildren = false
        }

        /**
         * The normal measure pass fits every child inside the padding, so the shadow child is
         * measured again at the exact full size of this layout.
         */
        override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
            shadowChild?.measure(
                MeasureSpec.makeMeasureSpec(measuredWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(measuredHeight, MeasureSpec.EXACTLY),
            )
        }

        override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
            super.onLayout(changed, left, top, right, bottom)
            // Coordinates are relative to this layout, so the shadow covers the padding too, and
            // its drawable subtracts the same margin again to find the panel rectangle.
            shadowChild?.layout(0, 0, right - left, bottom - top)
        }
    }

    /**
     * The shadow view is added first so it draws behind root, which fills the padded area.
     */
    private val container = ShadowHostLayout(context).apply {
        // The 0x0 params are overridden by ShadowHostLayout's measure and layout.
        addView(shadowView, FrameLayout.LayoutParams(0, 0))
        shadowChild = shadowView
        addView(root, FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT,
        ))
    }

    private var hasHint = false
    /**
     * Defaults come from a fresh MenuDialogTokens rather than the current theme; a heightSdp of
     * zero or less makes onStart use WRAP_CONTENT.
     */
    private var widthSdp = MenuDialogTokens().widthSdp
    private var heightSdp = MenuDialogTokens().heightSdp
    /**
     * By default the window is anchored to the bottom-right corner (END or BOTTOM).
     */
    private var windowGravity = Gravity.END or Gravity.BOTTOM

    init {
        setCancelable(true)
        // Back still cancels, but a touch outside the panel does not dismiss it.
        setCanceledOnTouchOutside(false)

        // Zero width with weight 1 lets the title take whatever width the header band leaves.
        titleView.layoutParams = LinearLayout.LayoutParams(
            0,
            LinearLayout.LayoutParams.WRAP_CONTENT,
            1f,
        )
        root.headerBand.addView(titleView)
        root.footerBand.addView(
            hintBar,
            LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT,
            ),
        )
        root.setFooterVisible(false)

        applyTheme(ThemeManager.current().menuDialogs)
        root.observeStateFlow(ThemeManager.theme) { theme ->
            applyTheme(theme.menuDialogs)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Calls super directly because this class's setContentView overrides would put the
        // container into its own content slot.
        super.setContentView(container, ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT,
        ))
    }

    fun setTitle(text: String): MenuDialog {
        titleView.text = text
        return this
    }

    fun setTitleIcon(
        @DrawableRes res: Int,
        tint: Int? = null,
    ): MenuDialog {
        root.setTitleIcon(res, tint)
        return this
    }

    fun clearTitleIcon(): MenuDialog {
        root.clearTitleIcon()
        return this
    }

    fun setHeaderVisible(visible: Boolean): MenuDialog {
        root.setHeaderVisible(visible)
        return this
    }

    fun setHint(text: String?): MenuDialog {
        // Null, empty or whitespace-only text hides the footer; the bar keeps its previous text,
        // which is just not shown.
        hasHint = !text.isNullOrBlank()
        if (hasHint) {
            hintBar.setHint(text!!)
        }
        updateChrome()
        return this
    }

    fun setContent(view: View): MenuDialog {
        // Only one content view is kept; a new one replaces the old.
        root.contentSlot.removeAllViews()
        root.contentSlot.addView(view)
        return this
    }

    fun setContent(@LayoutRes layoutRes: Int): MenuDialog {
        // Inflating against contentSlot without attaching gives the view layout params of the
        // slot's type before setContent adds it.
        val view = LayoutInflater.from(context)
            .inflate(layoutRes, root.contentSlot, false)
        return setContent(view)
    }

    /**
     * Stored only; a change made while showing applies the next time onStart runs.
     */
    fun setWidthSdp(width: Float): MenuDialog {
        widthSdp = width
        return this
    }

    fun setHeightSdp(height: Float): MenuDialog {
        heightSdp = height
        return this
    }

    fun setWindowGravity(gravity: Int): MenuDialog {
        windowGravity = gravity
        return this
    }

    override fun onBackPressed() {
        // A listener that returns true consumes Back; null or false falls through to the default
        // dismissal.
        if (onBackPressedListener?.invoke() == true) return
        super.onBackPressed()
    }

    override fun setContentView(view: View) {
        setContent(view)
    }

    /**
     * The given params are ignored; the view goes into the content slot as is.
     */
    override fun setContentView(view: View, params: ViewGroup.LayoutParams?) {
        setContent(view)
    }

    override fun setContentView(layoutResID: Int) {
        setContent(layoutResID)
    }

    private fun updateChrome() {
        root.setFooterVisible(hasHint)
    }

    override fun onStart() {
        super.onStart()
        val tokens = ThemeManager.current().menuDialogs
        val screenWidth = context.resources.displayMetrics.widthPixels
        // Width is capped at 85% of the screen, e.g. a 1920 px wide screen gives at most 1632 px.
        val widthMaxPx = (screenWidth * 0.85).toInt()
        val widthPx = widthSdp.sdpToPx(context).coerceAtMost(widthMaxPx)

        // A fixed height is capped at 85% of the screen and gets the shadow margin added on both
        // sides, e.g. 600 px on a 1080 px screen with margin 20 gives 640.
        val heightPx = if (heightSdp > 0f) {
            val screenHeight = context.resources.displayMetrics.heightPixels
            val heightMaxPx = (screenHeight * 0.85).toInt()
            heightSdp.sdpToPx(context).coerceAtMost(heightMaxPx) + shadowMarginPx * 2
        } else {
            ViewGroup.LayoutParams.WRAP_CONTENT
        }

        window?.apply {
            // The window is kept non-focusable while starting; show() clears the flag only after
            // hideSystemUi has set the immersive flags.
            setFlags(
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
            )
            clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            // The width gains the shadow margin on both sides here, while a fixed height already
            // includes it.
            this.setLayout(widthPx + shadowMarginPx * 2, heightPx)
            this.setGravity(windowGravity)
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            val params = attributes
            // These offsets move the window in from the gravity edges, so with END or BOTTOM x
            // shifts it left from the right edge.
            params.x = tokens.marginHorizontalSdp.sdpToPx(this.context)
            params.y = tokens.marginVerticalSdp.sdpToPx(this.context)
            attributes = params
        }
    }

    override fun show() {
        // Reapplying first makes shadowMarginPx current before super.show() reaches onStart and
        // sizes the window.
        applyTheme(ThemeManager.current().menuDialogs)
        super.show()
        hideSystemUi()
        window?.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
        // Posted so focus is requested after the content has been laid out.
        root.contentSlot.post {
            root.contentSlot.requestFocus()
        }
    }

    private fun hideSystemUi() {
        // API 26 and later get the full immersive-sticky set; older versions get a smaller set of
        // flags.
        window?.decorView?.systemUiVisibility = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_FULLSCREEN or
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        } else {
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_FULLSCREEN
        }
    }

    private fun applyTheme(tokens: MenuDialogTokens) {
        // This corner radius is used for the shadow shape drawn by applyShadow.
        val cornerPx = tokens.cornerRadiusSdp.sdpToPx(context).toFloat()
        applyShadow(tokens, cornerPx)
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, tokens.titleTextSizeSsp.sspToPx(context))
        titleView.setTextColor(Color.parseColor(tokens.titleTextColor))
        hintBar.setTextSize(TypedValue.COMPLEX_UNIT_PX, tokens.hintTextSizeSsp.sspToPx(context))
        updateChrome()
    }

    private fun applyShadow(tokens: MenuDialogTokens, cornerPx: Float) {
        val density = context.resources.displayMetrics.density
        val blurPx = tokens.shadowElevationSdp * density
        val dxPx = tokens.shadowOffsetXSdp * density
        val dyPx = tokens.shadowOffsetYSdp * density
        // The margin is ceil(2 × blur + the larger offset), e.g. elevation 4 and offset Y 2 at
        // density 2 give blur 8, dy 4 and a margin of 20 px.
        shadowMarginPx = if (tokens.shadowElevationSdp <= 0f) {
            0
        } else {
            ceil(blurPx * 2 + maxOf(abs(dxPx), abs(dyPx))).toInt()
        }
        shadowDrawable.cornerRadius = cornerPx
        shadowDrawable.shadowColor = Color.parseColor(tokens.shadowColor)
        shadowDrawable.blurPx = blurPx
        shadowDrawable.dxPx = dxPx
        shadowDrawable.dyPx = dyPx
        shadowDrawable.marginPx = shadowMarginPx
        shadowDrawable.invalidateSelf()
        // Padding insets root by the margin, while the shadow child ignores padding and spans the
        // full container.
        container.setPadding(shadowMarginPx, shadowMarginPx, shadowMarginPx, shadowMarginPx)
        // A software layer is used only while a blurred shadow is drawn; otherwise the view has no
        // layer.
        shadowView.setLayerType(
            if (tokens.shadowElevationSdp > 0f) View.LAYER_TYPE_SOFTWARE else View.LAYER_TYPE_NONE,
            null,
        )
    }
}
