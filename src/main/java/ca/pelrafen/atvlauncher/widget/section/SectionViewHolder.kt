/*
 * Shows one section row and switches its content among three inner grid kinds, chosen by the type
 * of the model's adapter. bind first applies the title, margins, container style and alpha through
 * bindProperties. It then puts the four listeners on the adapter and runs bindHorizontal,
 * bindVertical or bindStatic. Each of those drops the other two grids and reuses or creates its
 * own. The applied* fields cache the last margins, padding, spacing and span count so that
 * repeated binds skip layout work. Int.MIN_VALUE and null mean nothing has been applied yet, and
 * resetAppliedState restores those sentinels.
 */
package ca.pelrafen.atvlauncher.widget.section

import android.content.Context
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import ca.pelrafen.atvlauncher.widget.GridView.EditableHorizontalGridView
import ca.pelrafen.atvlauncher.widget.GridView.InnerVerticalGridView
import ca.pelrafen.atvlauncher.widget.GridView.StaticSlotGridView
import ca.pelrafen.atvlauncher.widget.RecyclerView.InternalSpacesItemDecoration
import ca.pelrafen.atvlauncher.widget.RecyclerView.ViewHolder

class SectionViewHolder(
    val sectionView: SectionView,
    private val sharedViewPool: RecyclerView.RecycledViewPool?,
    private val host: ViewGroup? = null,
) : RecyclerView.ViewHolder(sectionView) {

    private var horizontalRv: EditableHorizontalGridView? = null
    var verticalRv: InnerVerticalGridView? = null
        private set
    private var staticRv: StaticSlotGridView? = null
    private var spacingRv: RecyclerView? = null
    /**
     * Together with spacingRv starting as null, these form the cache key for applyTileSpacing, so
     * the first call always applies spacing.
     */
    private var appliedSpacingDp = Int.MIN_VALUE
    private var appliedSpanCount = -1
    var boundUuid: String? = null
        private set
    /**
     * A null appliedFullWidth marks that margins were never applied, which also keeps the first
     * apply from counting as a fullWidth toggle.
     */
    private var appliedMarginTopDp = Int.MIN_VALUE
    private var appliedMarginBottomDp = Int.MIN_VALUE
    private var appliedFullWidth: Boolean? = null
    /**
     * The MIN_VALUE sentinel keeps the first applyContainerStyle call from counting as a padding
     * change.
     */
    private var appliedPaddingHorizontalDp = Int.MIN_VALUE
    private var appliedPaddingVerticalDp = Int.MIN_VALUE

    fun bind(
        model: SectionItemModel,
        itemClickListener: ((ViewHolder, Int) -> Unit)?,
        itemFocusChangeListener: ((ViewHolder, Int, Boolean) -> Unit)?,
        itemLongClickListener: ((ViewHolder, Int) -> Boolean)?,
        itemTouchListener: ((ViewHolder, Int, MotionEvent) -> Boolean)?,
    ) {
        // This runs before the grid switch, so its spacing call acts on whatever grid the content
        // frame already held. The chosen branch then applies spacing again to its own grid.
        bindProperties(model)

        // Listeners are assigned on every bind, so passing null clears a listener left from an
        // earlier bind.
        model.adapter.itemClickListener = itemClickListener
        model.adapter.itemFocusChangeListener = itemFocusChangeListener
        model.adapter.itemLongClickListener = itemLongClickListener
        model.adapter.itemTouchListener = itemTouchListener

        // This is a statement with no else branch, so an adapter of any other type leaves the
        // current grid untouched.
        when (val adapter = model.adapter) {
            is HorizontalSectionAdapter -> bindHorizontal(adapter, model.tileSpacingDp)
            is VerticalSectionAdapter -> bindVertical(adapter, model.tileSpacingDp)
            is StaticSectionAdapter -> bindStatic(adapter, model.tileSpacingDp)
        }
    }

    fun bindProperties(model: SectionItemModel) {
        boundUuid = model.uuid

        sectionView.setTitle(model.title, model.showTitle)
        sectionView.setTitleStyle(model.titleColor, model.titleSizeSsp)
        applyMargins(model.marginTopDp, model.marginBottomDp, model.fullWidth)
        applyContainerStyle(model)

        // A hidden section stays in the list and is only dimmed to 0.4 alpha.
        sectionView.setAlpha(if (model.visible) 1.0f else 0.4f)
        getInnerRecyclerView()?.let { applyTileSpacing(it, model.tileSpacingDp) }
    }

    private fun bindHorizontal(adapter: HorizontalSectionAdapter, spacingDp: Int = 0) {
        // Detaching the adapter before dropping the reference lets the old grid let go of its
        // items. Switching back later builds a new grid.
        verticalRv?.adapter = null
        verticalRv = null
        staticRv?.adapter = null
        staticRv = null

        // Reuses the grid from the previous horizontal bind and creates one only the first time.
        val rv = horizontalRv ?: createHorizontalRv().also { horizontalRv = it }
        // Rows are set before applyTileSpacing, which reads getNumRows as the span count.
        HorizontalSectionAdapter.safeSetNumRows(rv, adapter.numRows)
        rv.setScrollBehavior(adapter.scrollBehavior)
        rv.setRowHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
        // The identity check avoids resetting the same adapter, which would discard and rebind
        // every item view.
        if (rv.adapter !== adapter.innerAdapter) {
            rv.adapter = adapter.innerAdapter
        }
        rv.setEditMode(adapter.editMode)
        applyTileSpacing(rv, spacingDp)
        sectionView.setContentView(rv)
    }

    private fun bindVertical(adapter: VerticalSectionAdapter, spacingDp: Int = 0) {
        horizontalRv?.adapter = null
        horizontalRv = null
        staticRv?.adapter = null
        staticRv = null

        val rv = verticalRv ?: createVerticalRv().also { verticalRv = it }
        // Set before applyTileSpacing, which reads numColumns as the span count.
        rv.numColumns = adapter.numColumns
        if (rv.adapter !== adapter) {
            rv.adapter = adapter
        }
        rv.setEditMode(adapter.editMode)
        applyTileSpacing(rv, spacingDp)
        sectionView.setContentView(rv)
    }

    private fun bindStatic(adapter: StaticSectionAdapter, spacingDp: Int = 0) {
        horizontalRv?.adapter = null
        horizontalRv = null
        verticalRv?.adapter = null
        verticalRv = null

        val rv = staticRv ?: createStaticRv().also { staticRv = it }
        if (rv.adapter !== adapter) {
            rv.adapter = adapter
        }
        // Push the section's grid geometry on every bind.
        adapter.pushGeometryTo(rv)
        rv.setEditMode(adapter.editMode)
        applyTileSpacing(rv, spacingDp)
        sectionView.setContentView(rv)
    }

    private fun createStaticRv(): StaticSlotGridView =
        StaticSlotGridView(sectionView.context).apply {
            layoutParams = RecyclerView.LayoutParams(
                RecyclerView.LayoutParams.MATCH_PARENT,
                RecyclerView.LayoutParams.WRAP_CONTENT,
            )
        }

    private fun createHorizontalRv(): EditableHorizontalGridView {
        return EditableHorizontalGridView(sectionView.context).apply {
            layoutParams = RecyclerView.LayoutParams(
                RecyclerView.LayoutParams.MATCH_PARENT,
                RecyclerView.LayoutParams.WRAP_CONTENT,
            )
            setHasFixedSize(false)
            // Keep off-screen view holders alive instead of rebinding them.
            setItemViewCacheSize(40)
            // Lets items draw into the padding area and past their own bounds.
            clipToPadding = false
            clipChildren = false
            // Disable change animations.
            (itemAnimator as? SimpleItemAnimator)
                ?.supportsChangeAnimations = false
        }
    }

    private fun createVerticalRv(): InnerVerticalGridView {
        return InnerVerticalGridView(sectionView.context).apply {
            layoutParams = RecyclerView.LayoutParams(
                RecyclerView.LayoutParams.MATCH_PARENT,
                RecyclerView.LayoutParams.WRAP_CONTENT,
            )
            // Only the vertical grid joins the shared pool; the horizontal and static grids keep
            // their own.
            sharedViewPool?.let { setRecycledViewPool(it) }
        }
    }

    /**
     * Returns null when the content frame is empty or its first child is not a RecyclerView.
     */
    fun getInnerRecyclerView(): RecyclerView? =
        (sectionView.contentFrame.getChildAt(0) as? RecyclerView)

    fun updateTileSpacing(spacingDp: Int) {
        getInnerRecyclerView()?.let { applyTileSpacing(it, spacingDp) }
    }

    /**
     * Refreshes the title and container only; margins, alpha and spacing are left as they are.
     */
    fun updateContainerStyle(model: SectionItemModel) {
        sectionView.setTitle(model.title, model.showTitle)
        sectionView.setTitleStyle(model.titleColor, model.titleSizeSsp)
        applyContainerStyle(model)
    }

    /** Release the bound background image. */
    fun releaseBackgroundImage() {
        sectionView.releaseBackgroundImage()
    }

    private fun applyContainerStyle(model: SectionItemModel) {
        // A change counts only after a first apply. For example, a first call with 16/8 just
        // stores those values, while a later 24/8 triggers a re-measure.
        val paddingChanged = appliedPaddingHorizontalDp != Int.MIN_VALUE &&
            (model.paddingHorizontalDp != appliedPaddingHorizontalDp ||
                model.paddingVerticalDp != appliedPaddingVerticalDp)
        appliedPaddingHorizontalDp = model.paddingHorizontalDp
        appliedPaddingVerticalDp = model.paddingVerticalDp

        sectionView.applyContainerStyle(
            showBorder = model.showBorder,
            borderWidthDp = model.borderWidthDp,
            containerBorderRadiusDp = model.containerBorderRadiusDp,
            borderColor = model.borderColor,
            backgroundType = model.backgroundType,
            backgroundColor = model.backgroundColor,
            backgroundImage = model.backgroundImage,
            paddingHorizontalDp = model.paddingHorizontalDp,
            paddingVerticalDp = model.paddingVerticalDp,
            clipTiles = model.clipTiles,
        )

        // When section padding changes, force the inner children to re-measure.
        if (paddingChanged) {
            remeasureInnerChildren()
        }
    }

    /**
     * forceLayout marks each attached child so it is measured again on the next layout pass.
     */
    private fun remeasureInnerChildren() {
        val inner = getInnerRecyclerView() ?: return
        for (i in 0 until inner.childCount) {
            inner.getChildAt(i)?.forceLayout()
        }
    }

    fun updateMargins(topDp: Int, bottomDp: Int, fullWidth: Boolean) {
        applyMargins(topDp, bottomDp, fullWidth)
    }

    private fun applyMargins(topDp: Int, bottomDp: Int, fullWidth: Boolean) {
        // Skips all work when nothing changed. The cache is written only after the layout-params
        // cast succeeds, so a section without margin params retries on every call.
        if (topDp == appliedMarginTopDp && bottomDp == appliedMarginBottomDp &&
            fullWidth == appliedFullWidth
        ) return

        // Detect a fullWidth toggle so the inner children can be re-measured.
        val fullWidthChanged = appliedFullWidth != null && fullWidth != appliedFullWidth

        val density = sectionView.context.resources.displayMetrics.density
        val lp = sectionView.layoutParams as? ViewGroup.MarginLayoutParams ?: return
        // Converts dp to pixels with rounding. For example, 7 dp at density 1.5 gives 10.5 + 0.5 =
        // 11 px.
        lp.topMargin = (topDp * density + 0.5f).toInt()
        lp.bottomMargin = (bottomDp * density + 0.5f).toInt()
        if (fullWidth) {
            // Negative margins equal to the host's horizontal padding stretch the section across
            // that padding. Without a host, the margins stay 0.
            lp.leftMargin = -(host?.paddingLeft ?: 0)
            lp.rightMargin = -(host?.paddingRight ?: 0)
        } else {
            lp.leftMargin = 0
            lp.rightMargin = 0
        }
        // Reassigning the params makes the view request a new layout.
        sectionView.layoutParams = lp

        appliedMarginTopDp = topDp
        appliedMarginBottomDp = bottomDp
        appliedFullWidth = fullWidth

        val inner = getInnerRecyclerView()
        // On a fullWidth toggle, only the vertical and static grids get their children
        // re-measured; the horizontal grid is left alone.
        if (fullWidthChanged &&
            (inner is InnerVerticalGridView || inner is StaticSlotGridView)
        ) {
            remeasureInnerChildren()
        }
    }

    /**
     * Clears the margin and padding caches so the next bindProperties applies them again. The
     * spacing cache is kept.
     */
    fun resetAppliedState() {
        appliedMarginTopDp = Int.MIN_VALUE
        appliedMarginBottomDp = Int.MIN_VALUE
        appliedFullWidth = null
        appliedPaddingHorizontalDp = Int.MIN_VALUE
        appliedPaddingVerticalDp = Int.MIN_VALUE
        sectionView.resetTitleStyle()
    }

    private fun applyTileSpacing(rv: RecyclerView, spacingDp: Int) {
        val isHorizontal = rv is EditableHorizontalGridView
        // The span count is rows for the horizontal grid, columns for the vertical grid, and 1 for
        // anything else.
        val spanCount = when {
            isHorizontal -> (rv as EditableHorizontalGridView).getNumRows()
            rv is InnerVerticalGridView -> rv.numColumns
            else -> 1
        }
        // With no spacing, the span count is stored as 0. For example, columns going from 3 to 4
        // at 0 dp both store 0, so the next check returns early.
        val newSpanCount = if (spacingDp > 0) spanCount else 0

        // Returns early only when the grid, the spacing and the span count all match the last
        // call.
        if (rv === spacingRv && spacingDp == appliedSpacingDp && newSpanCount == appliedSpanCount) {
            return
        }
        spacingRv = rv
        appliedSpacingDp = spacingDp
        appliedSpanCount = newSpanCount

        // The static slot grid places its own cells and takes a pixel gap
        // instead of an item decoration.
        if (rv is StaticSlotGridView) {
            val density = rv.context.resources.displayMetrics.density
            // The static grid gets its gap in pixels and returns before any item decoration is
            // touched.
            rv.setGapPx((spacingDp * density + 0.5f).toInt())
            return
        }

        // Removes every decoration on the grid, not only the ones added here.
        while (rv.itemDecorationCount > 0) {
            rv.removeItemDecorationAt(0)
        }
        if (spacingDp > 0) {
            val spacingPx = (spacingDp * rv.context.resources.displayMetrics.density + 0.5f).toInt()
            val decoration = if (isHorizontal) {
                InternalSpacesItemDecoration(spacingPx, spanCount, true)
            } else {
                InternalSpacesItemDecoration(spacingPx, spanCount)
            }
            rv.addItemDecoration(decoration)
        }

        // The horizontal grid relays itself out, while the other grids mark their attached
        // children so the new spacing takes effect on the next layout pass.
        if (isHorizontal) {
            (rv as EditableHorizontalGridView).forceRelayout()
        } else {
            for (i in 0 until rv.childCount) {
                rv.getChildAt(i)?.forceLayout()
            }
        }
    }
}
