package ca.pelrafen.atvlauncher.widget.section

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Path
import android.graphics.RectF
import android.graphics.Region
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.util.TypedValue
import android.view.View
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import ca.pelrafen.atvlauncher.components.R
import ca.pelrafen.atvlauncher.components.themed.internal.sspToPx

import kotlin.math.abs

/**
 * One rendered section: a title above a content frame that holds the row's
 * [RecyclerView], with an optional container background and border.
 *
 * The border is drawn above the content in [dispatchDraw] while the section
 * is not focused. [clipToContainer] lets callers clip tiles to the
 * container's inner edge, cutting out the rounded corners where a tile can
 * reach them.
 */
class SectionView(context: Context) : LinearLayout(context) {

    val titleView: TextView =
        TextView(context).apply {
            setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                resources.getDimension(R.dimen.atv_components_section_title_text_size),
            )
            // The title is skipped by D-pad focus, so focus goes straight to the row.
            isFocusable = false
            isClickable = false
            isFocusableInTouchMode = false
        }

    val contentFrame: FrameLayout = FrameLayout(context)

    // Resolved once from resources.
    private val titlePaddingStart = resources.getDimensionPixelSize(R.dimen.atv_components_section_title_padding_start)
    private val titlePaddingTop = resources.getDimensionPixelSize(R.dimen.atv_components_section_title_padding_top)
    private val titlePaddingBottom = resources.getDimensionPixelSize(R.dimen.atv_components_section_title_padding_bottom)

    /** The last applied title style, to skip redundant updates. */
    private var appliedTitleColor: Int? = null
    private var appliedTitleSizeSsp: Int? = null

    private var appliedStyle: ContainerStyle? = null

    /** Built from the applied style; drawn around the content in [dispatchDraw]. */
    private var borderDrawable: GradientDrawable? = null

    /** The currently applied IMAGE background, kept to skip redundant loads. */
    private var imageDrawable: Drawable? = null

    init {
        orientation = VERTICAL
        // Tiles may draw outside their bounds when focused.
        clipChildren = false
        clipToPadding = false
        contentFrame.clipChildren = false
        contentFrame.clipToPadding = false
        titleView.setPaddingRelative(
            titlePaddingStart,
            titlePaddingTop,
            0,
            titlePaddingBottom,
        )
        addView(titleView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        addView(contentFrame, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
    }

    fun setTitle(title: String?, showTitle: Boolean) {
        // Hidden unless asked for and non-empty. The text is set either way.
        val visible = showTitle && !title.isNullOrEmpty()
        titleView.text = title
        titleView.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * Applies the title color and size, skipping values that are already
     * applied.
     */
    fun setTitleStyle(colorInt: Int, sizeSsp: Int) {
        if (appliedTitleColor != colorInt) {
            appliedTitleColor = colorInt
            titleView.setTextColor(colorInt)
        }
        if (appliedTitleSizeSsp != sizeSsp) {
            appliedTitleSizeSsp = sizeSsp
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, sspToPx(sizeSsp.toFloat(), context))
        }
    }

    /** Clears the title styling memory; call when the holder is recycled. */
    fun resetTitleStyle() {
        appliedTitleColor = null
        appliedTitleSizeSsp = null
    }

    fun setContentView(rv: RecyclerView) {
        // A rebound holder must not stack a row under another row.
        if (contentFrame.getChildAt(0) !== rv) {
            contentFrame.removeAllViews()
            // Full width; the height wraps the row.
            contentFrame.addView(
                rv,
                FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                ),
            )
        }
    }

    /**
     * Applies the container's style, converting dp values to px. A style the
     * view is already showing is a no-op.
     */
    fun applyContainerStyle(
        showBorder: Boolean,
        borderWidthDp: Int,
        containerBorderRadiusDp: Int,
        borderColor: Int,
        backgroundType: String,
        backgroundColor: Int,
        backgroundImage: String?,
        paddingHorizontalDp: Int,
        paddingVerticalDp: Int,
        clipTiles: String = CLIP_TILES_AUTO,
    ) {
        val density = context.resources.displayMetrics.density
        val style = ContainerStyle(
            showBorder = showBorder,
            borderWidthPx = borderWidthDp.dpToPx(density),
            radiusPx = containerBorderRadiusDp.dpToPx(density),
            borderColor = borderColor,
            backgroundType = backgroundType,
            backgroundColor = backgroundColor,
            backgroundImage = backgroundImage,
            paddingHorizontalPx = paddingHorizontalDp.dpToPx(density),
            paddingVerticalPx = paddingVerticalDp.dpToPx(density),
            clipTiles = clipTiles,
        )
        // The data-class equality covers the px values too, so a change in density also counts as
        // a new style.
        if (style == appliedStyle) return
        val previous = appliedStyle
        appliedStyle = style

        // The container's horizontal padding already insets the title, so its own start padding is
        // dropped.
        titleView.setPaddingRelative(
            if (style.paddingHorizontalPx > 0) 0 else titlePaddingStart,
            titlePaddingTop,
            0,
            titlePaddingBottom,
        )
        // Inset the content on all four sides.
        setPadding(
            style.paddingHorizontalPx,
            style.paddingVerticalPx,
            style.paddingHorizontalPx,
            style.paddingVerticalPx,
        )

        // An IMAGE type with an empty path falls through to the else branch. With imageDrawable
        // null, refreshBackground then sets no background.
        if (style.backgroundType == BACKGROUND_TYPE_IMAGE && !style.backgroundImage.isNullOrEmpty()) {
            val radius = imageCornerRadiusPx(style)
            val loadedDrawable = imageDrawable
            // The loaded drawable is reused only when the path is unchanged and something has
            // already arrived.
            if (
                previous != null &&
                previous.backgroundImage == style.backgroundImage &&
                loadedDrawable != null
            ) {
                // Same picture: only patch the corner radius if it changed.
                if (imageCornerRadiusPx(previous) != radius) {
                    backgroundImageLoader?.updateCornerRadius(loadedDrawable, radius)
                    invalidate()
                }
            } else {
                // New picture, or nothing loaded yet: load it.
                backgroundImageLoader?.load(this, style.backgroundImage, radius)
            }
        } else {
            // Only a previous image path can have a pending load to cancel.
            if (previous?.backgroundImage != null) {
                // Leaving the image background: cancel any pending load.
                backgroundImageLoader?.clear(this)
            }
            imageDrawable = null
        }
        // On a new load, the previous image stays as the background until
        // setBackgroundImageDrawable replaces it.
        refreshBackground()
    }

    /** Receives a decoded image background; null clears. */
    fun setBackgroundImageDrawable(drawable: Drawable?) {
        // With no applied style, refreshBackground returns early, so the drawable is stored but
        // not shown until a style is applied.
        imageDrawable = drawable
        refreshBackground()
    }

    /**
     * The section left the screen: cancels any pending image load and drops
     * the image, the applied style and the border.
     */
    fun releaseBackgroundImage() {
        backgroundImageLoader?.clear(this)
        imageDrawable = null
        // Clearing the style makes the next applyContainerStyle rebuild everything instead of
        // short-circuiting.
        appliedStyle = null
        borderDrawable = null
    }

    /**
     * Rounds to the nearest pixel: 3dp at density 1.5 is 4.5 + 0.5, which gives 5px.
     */
    private fun Int.dpToPx(density: Float): Int = (this * density + 0.5f).toInt()

    // The image uses the full radius; the border stroke is centered on its
    // path, so its radius is inset by half the stroke width.
    private fun imageCornerRadiusPx(style: ContainerStyle): Float =
        style.radiusPx.toFloat()

    /**
     * Radius 12px with a 4px stroke gives 10px. The result is never below 0.
     */
    private fun borderCornerRadiusPx(style: ContainerStyle): Float =
        (style.radiusPx - style.borderWidthPx / 2f).coerceAtLeast(0f)

    /** Rebuilds the background and border drawables from the applied style. */
    private fun refreshBackground() {
        val style = appliedStyle ?: return
        // For IMAGE this stays null until the load lands.
        background = if (style.backgroundType == BACKGROUND_TYPE_IMAGE) {
            // Null until the load lands.
            imageDrawable
        } else {
            GradientDrawable().apply {
                cornerRadius = style.radiusPx.toFloat()
                setColor(style.backgroundColor)
            }
        }
        borderDrawable = if (style.showBorder && style.borderWidthPx > 0) {
            GradientDrawable().apply {
                cornerRadius = borderCornerRadiusPx(style)
                setStroke(style.borderWidthPx, style.borderColor)
                setColor(Color.TRANSPARENT)
            }
        } else null
        invalidate()
        // The row's clip and border depend on the style, so the row is redrawn as well.
        contentFrame.getChildAt(0)?.invalidate()
    }

    // Measure without the background's intrinsic size.
    override fun getSuggestedMinimumHeight(): Int = minimumHeight

    override fun getSuggestedMinimumWidth(): Int = minimumWidth

    private var nubPath: Path? = null
    private var nubKeyLeft = 0f
    private var nubKeyTop = 0f
    private var nubKeyRight = 0f
    private var nubKeyBottom = 0f
    /**
     * -1 never matches a radius passed in, since cornerNubs is only called with a radius above 0.
     */
    private var nubKeyRadius = -1f

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // The clip bounds changed, so redraw the row.
        if (w != oldw || h != oldh) {
            contentFrame.getChildAt(0)?.invalidate()
        }
        // Reload the image when the view's size drifted from the loaded
        // image's size by more than the tolerance.
        if (w > 0 && h > 0) {
            val style = appliedStyle
            if (style != null && style.backgroundType == BACKGROUND_TYPE_IMAGE) {
                val path = style.backgroundImage
                val drawable = imageDrawable
                // The tolerance is 2px. A 1920px-wide image in a 1921px view is kept, but a 1923px
                // view triggers a reload.
                if (
                    path != null && drawable != null &&
                    (abs(drawable.intrinsicWidth - w) > IMAGE_SIZE_TOLERANCE_PX ||
                        abs(drawable.intrinsicHeight - h) > IMAGE_SIZE_TOLERANCE_PX)
                ) {
                    // Reload outside the layout pass.
                    post {
                        // Only if the style has not changed in the meantime.
                        if (appliedStyle === style) {
                            backgroundImageLoader?.load(this, path, imageCornerRadiusPx(style))
                        }
                    }
                }
            }
        }
    }

    /**
     * Whether tiles should be clipped to the container: never for OFF,
     * always for ALWAYS, otherwise only when the container is visible.
     */
    val wantsContainerClip: Boolean
        get() {
            // No applied style means no clip.
            val style = appliedStyle ?: return false
            return when (style.clipTiles) {
                CLIP_TILES_OFF -> false
                CLIP_TILES_ALWAYS -> true
                else -> hasVisibleContainer(style)
            }
        }

    private fun hasVisibleContainer(style: ContainerStyle): Boolean =
        if (style.showBorder && style.borderWidthPx > 0) {
            true
        } else if (style.backgroundType == BACKGROUND_TYPE_IMAGE) {
            !style.backgroundImage.isNullOrEmpty()
        } else {
            // A solid background that is fully transparent and has no border counts as no
            // container, so AUTO does not clip.
            Color.alpha(style.backgroundColor) > 0
        }

    override fun dispatchDraw(canvas: Canvas) {
        super.dispatchDraw(canvas)
        // Draw the border above the content while the section is unfocused.
        if (!hasFocus()) drawContainerFrame(canvas, this)
    }

    /**
     * Draws the container border in the coordinate space of [origin];
     * returns false if nothing was drawn.
     */
    fun drawContainerFrame(canvas: Canvas, origin: View): Boolean {
        val frame = borderDrawable ?: return false
        if (width <= 0 || height <= 0) return false
        if (!resolveOffsetFrom(origin, offsetScratch)) return false
        val saved = canvas.save()
        // Moves the canvas from the origin's space back to this view's top-left.
        canvas.translate(-offsetScratch[0].toFloat(), -offsetScratch[1].toFloat())
        // The frame is sized to this view and drawn after the children, so it overlays the tiles.
        frame.setBounds(0, 0, width, height)
        frame.draw(canvas)
        canvas.restoreToCount(saved)
        return true
    }

    /**
     * Clips [canvas], in the coordinate space of [origin], to the inside of
     * the container. If [child] is given, the rounded corners are cut out
     * only when the child can reach them.
     */
    @JvmOverloads
    fun clipToContainer(canvas: Canvas, origin: View, child: View? = null): Boolean {
        if (!wantsContainerClip) return false
        if (width <= 0 || height <= 0) return false
        if (!resolveOffsetFrom(origin, offsetScratch)) return false
        val style = appliedStyle
        // Clip inside the border horizontally; vertically unbounded.
        val borderPx = if (style != null && style.showBorder) style.borderWidthPx else 0
        // Subtracting the origin's offset turns this view's inner edges into the origin's
        // coordinates.
        val clipLeft = (borderPx - offsetScratch[0]).toFloat()
        val clipRight = (width - borderPx - offsetScratch[0]).toFloat()
        // A border as wide as the view leaves nothing to clip to.
        if (clipRight <= clipLeft) return false
        // Vertically unbounded, so tiles that grow above or below the row are not cut at the top
        // and bottom.
        canvas.clipRect(clipLeft, -UNBOUNDED, clipRight, UNBOUNDED)
        // Cut out the area outside the rounded corners.
        val radius = clipCornerRadius(borderPx)
        if (radius > 0f) {
            val clipTop = (borderPx - offsetScratch[1]).toFloat()
            val clipBottom = (height - borderPx - offsetScratch[1]).toFloat()
            if (clipBottom > clipTop) {
                // The horizontal clip is already applied, so true is returned even when the
                // corners are left uncut.
                if (child != null &&
                    !touchesCorner(child, clipLeft, clipTop, clipRight, clipBottom, radius)
                ) return true
                val nubs = cornerNubs(clipLeft, clipTop, clipRight, clipBottom, radius)
                // clipOutPath exists from API 26. Older versions use the DIFFERENCE op.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    canvas.clipOutPath(nubs)
                } else {
                    @Suppress("DEPRECATION")
                    canvas.clipPath(nubs, Region.Op.DIFFERENCE)
                }
            }
        }
        return true
    }

    /**
     * The corner radius of the clip inside [inset], at most half the
     * smaller inner side; 0 when there are no visible rounded corners.
     */
    private fun clipCornerRadius(inset: Int): Float {
        val style = appliedStyle ?: return 0f
        if (style.radiusPx <= 0 || !hasVisibleContainer(style)) return 0f
        val availW = width - 2 * inset
        val availH = height - 2 * inset
        if (availW <= 0 || availH <= 0) return 0f
        // The radius is reduced by the inset and capped at half the smaller inner side. With
        // radius 16, inset 4, 100 wide and 20 high, the inner height is 12, so the radius becomes
        // min(12, 6) = 6.
        return (style.radiusPx - inset).toFloat()
            .coerceAtLeast(0f)
            .coerceAtMost(minOf(availW, availH) / 2f)
    }

    /** Whether [child], widened by the focus overflow, can reach a rounded corner. */
    private fun touchesCorner(
        child: View,
        left: Float,
        top: Float,
        right: Float,
        bottom: Float,
        radius: Float,
    ): Boolean {
        // The focus overflow in px, e.g. 40dp at density 2 is 80px on each side.
        val slack = resources.displayMetrics.density * FOCUS_OVERFLOW_DP
        val tileLeft = child.left - slack
        val tileRight = child.right + slack
        val tileTop = child.top - slack
        val tileBottom = child.bottom + slack
        // A tile reaches a corner only if it is within one radius of a side edge and also within
        // one radius of the top or bottom. For example, with a 16px radius, a tile whose widened
        // left is 10px from the left edge and whose widened top is above top + 16 qualifies.
        return (
            (tileLeft < left + radius && tileRight > left) ||
                (tileRight > right - radius && tileLeft < right)
            ) &&
            (tileTop < top + radius || tileBottom > bottom - radius)
    }

    /**
     * The path covering the area outside each rounded corner, extended past
     * the top and bottom edges; cached for the same bounds and radius.
     */
    private fun cornerNubs(
        left: Float,
        top: Float,
        right: Float,
        bottom: Float,
        radius: Float,
    ): Path {
        // Floats are compared exactly, so any change in the bounds rebuilds the path.
        nubPath?.let {
            if (nubKeyLeft == left && nubKeyTop == top && nubKeyRight == right &&
                nubKeyBottom == bottom && nubKeyRadius == radius
            ) {
                return it
            }
        }
        val path = nubPath ?: Path()
        // The corner oval's size is twice the radius.
        val reveal = 2f * radius
        // The nubs run one view height plus the focus overflow past the top and bottom edges, so a
        // tile that grows beyond the section is still cut in the corner columns, where the
        // vertical clip is unbounded.
        val slack = height + resources.displayMetrics.density * FOCUS_OVERFLOW_DP
        val farTop = top - slack
        val farBottom = slack + bottom
        path.reset()
        // Top-left corner.
        nubOval.set(left, top, left + reveal, top + reveal)
        // Each nub is a column one radius wide that ends at the edge and then follows the arc back
        // out to the side. It covers only what lies outside the rounded corner.
        path.moveTo(left, farTop)
        path.lineTo(left + radius, farTop)
        path.lineTo(left + radius, top)
        // Oval angle 270 is the top-middle point (left + radius, top), the current point, so the
        // arc joins with no stray segment. Sweeping -90 ends at (left, top + radius).
        path.arcTo(nubOval, 270f, -90f)
        path.close()
        // Top-right corner.
        nubOval.set(right - reveal, top, right, top + reveal)
        path.moveTo(right, farTop)
        path.lineTo(right - radius, farTop)
        path.lineTo(right - radius, top)
        path.arcTo(nubOval, 270f, 90f)
        path.close()
        // Bottom-right corner.
        nubOval.set(right - reveal, bottom - reveal, right, bottom)
        path.moveTo(right, farBottom)
        path.lineTo(right - radius, farBottom)
        path.lineTo(right - radius, bottom)
        // Angle 90 is the bottom-middle point (right - radius, bottom). Sweeping -90 ends at
        // (right, bottom - radius).
        path.arcTo(nubOval, 90f, -90f)
        path.close()
        // Bottom-left corner.
        nubOval.set(left, bottom - reveal, left + reveal, bottom)
        path.moveTo(left, farBottom)
        path.lineTo(left + radius, farBottom)
        path.lineTo(left + radius, bottom)
        path.arcTo(nubOval, 90f, 90f)
        path.close()
        nubPath = path
        nubKeyLeft = left; nubKeyTop = top; nubKeyRight = right
        nubKeyBottom = bottom; nubKeyRadius = radius
        return path
    }

    /**
     * Offset of [origin]'s coordinate space relative to this view's, walking
     * up the parents and subtracting their scroll. [out] receives {x, y};
     * false if [origin] isn't a descendant of this view.
     */
    private fun resolveOffsetFrom(origin: View, out: IntArray): Boolean {
        out[0] = 0
        out[1] = 0
        if (origin === this) return true
        var child: View = origin
        while (true) {
            out[0] += child.left
            out[1] += child.top
            // Reaching a parent that is not a View means [origin] is not inside this section.
            val parent = child.parent as? View ?: return false
            // A child's left and top are in its parent's scrolled content space, so the parent's
            // scroll is removed.
            out[0] -= parent.scrollX
            out[1] -= parent.scrollY
            child = parent
            if (child === this) return true
        }
    }

    interface BackgroundImageLoader {
        /** Loads the background image at [path] for [view], with corners
         *  rounded to [cornerRadiusPx]. */
        fun load(view: SectionView, path: String, cornerRadiusPx: Float)

        /** Changes the corner radius of an already loaded drawable. */
        fun updateCornerRadius(drawable: Drawable, cornerRadiusPx: Float)

        /** Cancels and clears the background image of [view]. */
        fun clear(view: SectionView)
    }

    private var lastHasFocus = false
    /**
     * Reused by each draw call to avoid allocation. Every caller overwrites it before reading.
     */
    private val offsetScratch = IntArray(2)
    private val nubOval = RectF()

    // The border is only drawn while unfocused, so redraw when focus enters
    // or leaves this section.
    private val focusChangeListener = ViewTreeObserver.OnGlobalFocusChangeListener { _, _ ->
        val hasFocus = hasFocus()
        // The listener fires for every focus change in the window. Only this section's gain or
        // loss of focus matters.
        if (hasFocus == lastHasFocus) return@OnGlobalFocusChangeListener
        lastHasFocus = hasFocus

        invalidate()
        contentFrame.getChildAt(0)?.invalidate()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Syncs the flag on attach so the first change compares against the real state.
        lastHasFocus = hasFocus()
        viewTreeObserver.addOnGlobalFocusChangeListener(focusChangeListener)
    }

    override fun onDetachedFromWindow() {
        viewTreeObserver.removeOnGlobalFocusChangeListener(focusChangeListener)
        super.onDetachedFromWindow()
    }

    // The applied container style, in px.
    private data class ContainerStyle(
        val showBorder: Boolean,
        val borderWidthPx: Int,
        val radiusPx: Int,
        val borderColor: Int,
        val backgroundType: String,
        val backgroundColor: Int,
        val backgroundImage: String?,
        val paddingHorizontalPx: Int,
        val paddingVerticalPx: Int,
        val clipTiles: String,
    )

    companion object {
        const val BACKGROUND_TYPE_IMAGE = "IMAGE"
        const val BACKGROUND_TYPE_SOLID_COLOR = "SOLID_COLOR"

        const val CLIP_TILES_ALWAYS = "ALWAYS"
        const val CLIP_TILES_AUTO = "AUTO"
        const val CLIP_TILES_OFF = "OFF"

        /**
         * This is used both for the corner test and for how far the nubs extend.
         */
        private const val FOCUS_OVERFLOW_DP = 40f
        private const val IMAGE_SIZE_TOLERANCE_PX = 2
        private const val UNBOUNDED = 1_000_000f

        /** The background image loader, shared by all sections. */
        @JvmStatic
        var backgroundImageLoader: BackgroundImageLoader? = null
    }
}
