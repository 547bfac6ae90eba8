package ca.pelrafen.atvlauncher.widget.section

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import ca.pelrafen.atvlauncher.widget.RecyclerView.ViewHolder as ItemViewHolder
import kotlin.math.max

class SectionalGridView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0,
) : RecyclerView(context, attrs, defStyle) {
    var itemFocusChangeListener: ((holder: ItemViewHolder?, position: Int, hasFocus: Boolean) -> Unit)? =
        null
        set(value) {
            field = value
            sectionListAdapter.itemFocusChangeListener = value
        }
    var itemClickListener: ((view: ItemViewHolder, position: Int) -> Unit)? = null
        set(value) {
            field = value
            sectionListAdapter.itemClickListener = value
        }
    var itemLongClickListener: ((view: ItemViewHolder?, position: Int) -> Boolean)? = null
        set(value) {
            field = value
            sectionListAdapter.itemLongClickListener = value
        }
    var itemTouchListener: ((
        holder: ItemViewHolder?,
        position: Int,
        motionEvent: MotionEvent?,
    ) -> Boolean)? = null
        set(value) {
            field = value
            sectionListAdapter.itemTouchListener = value
        }
    var state: String? = null
        set(value) {
            field = value
            sectionListAdapter.state = value
        }

    /**
     * When true, the screen viewport ignores the bottom padding and a focus
     * reveal whose rect already fits the visible area does not scroll.
     */
    var focusRevealIgnoresBottomPadding = false

    /**
     * Optional callback supplying the extra px of vertical overflow the
     * focused view draws beyond its bounds. The reveal logic budgets it
     * against the bottom edge. Returns 0 when no overflow applies.
     */
    var focusRevealOverflowPx: ((View) -> Int)? = null

    /** The focused view while [requestChildFocus] is in progress; read by the reveal logic. */
    private var revealFocusTarget: View? = null

    /**
     * The `uuid` of the [SectionItemModel] whose subtree last received
     * focus. Set from [requestChildFocus] and read by [screenJumpFor].
     */
    private var focusedSectionUuid: String? = null

    /**
     * Transition to apply when focus crosses into a screen, keyed by the uuid
     * of the first section of each non-first screen.
     *
     * The key set defines the screen splits. An empty map means a single
     * screen and detaches the slack decoration; the first non-empty
     * assignment attaches it.
     */
    var screenStarts: Map<String, ScreenTransition> = emptyMap()
        set(value) {
            // Reassigning an equal map keeps the measured heights and does not touch the
            // decoration.
            if (field == value) return
            field = value
            if (value.isEmpty()) {
                focusedSectionUuid = null
                // Heights measured for the old screens would outlive them into the next split.
                screenHeights.clear()
                if (slackDecorationAttached) {
                    removeItemDecoration(screenSlackDecoration)
                    slackDecorationAttached = false
                }
            } else if (!slackDecorationAttached) {
                addItemDecoration(screenSlackDecoration)
                slackDecorationAttached = true
            } else if (screenHeights.isNotEmpty()) {
                // Screens were re-partitioned: measured heights no longer apply.
                screenHeights.clear()
                // Heights were just cleared, so offsets must be recomputed; posting keeps this out
                // of any layout pass in progress.
                post { invalidateItemDecorations() }
            }
        }

    /** Measured height per screen, keyed by the uuid of its first section, in px. */
    private val screenHeights = HashMap<String, Int>()

    /** Last list committed through [setSections]. */
    private var lastCommittedModels: List<SectionItemModel> = emptyList()

    /**
     * Screen keys whose measured height may also shrink (once) on the next
     * measurement, after a spacing, margin or style change.
     */
    private val provisionalScreens = HashSet<String>()

    /** Viewport height the slack decoration was computed for (-1 = unknown). */
    private var lastViewportKey = -1

    /** Adds bottom slack after the last section of each screen. */
    private val screenSlackDecoration = ScreenSlackDecoration()

    private var slackDecorationAttached = false

    private val sectionListAdapter = SectionListAdapter()

    init {
        layoutManager = RevealLayoutManager(context)
        setHasFixedSize(false)
        setItemViewCacheSize(10)
        setClipToPadding(false)
        setClipChildren(false) // clipping views

        overScrollMode = OVER_SCROLL_NEVER

        // Disable change animations.
        (itemAnimator as? SimpleItemAnimator)?.supportsChangeAnimations = false
        sectionListAdapter.sharedViewPool = recycledViewPool
        adapter = sectionListAdapter

        // Draw the focused child last so it stays on top of its siblings.
        isChildrenDrawingOrderEnabled = true
    }

    /**
     * Moves the focused child to the last drawing slot and shifts every later child back by one.
     * With 4 children and the focused one at index 1, drawing positions 0,1,2,3 map to children
     * 0,2,3,1.
     */
    override fun getChildDrawingOrder(childCount: Int, drawingPosition: Int): Int {
        val focused = focusedChild ?: return drawingPosition
        val focusedIndex = indexOfChild(focused)
        if (focusedIndex < 0) return drawingPosition
        if (drawingPosition == childCount - 1) return focusedIndex
        return if (drawingPosition >= focusedIndex) drawingPosition + 1 else drawingPosition
    }

    /**
     * True while at least one section is in edit mode; screen jumps and
     * margin expansion are skipped then.
     */
    val isEditModeActive get() = editModeUuids.isNotEmpty()

    /** Uuids of the sections currently in edit mode. */
    private val editModeUuids = mutableSetOf<String>()

    override fun requestChildFocus(
        child: View,
        focused: View,
    ) {
        // The reveal call fires inside super.requestChildFocus and reads
        // the focused view from here.
        revealFocusTarget = focused
        // Reveal code only sees the focused view during the super call; the finally block clears
        // it even when the call throws.
        try {
            super.requestChildFocus(child, focused)
        } finally {
            revealFocusTarget = null
        }
        // Track which section now holds focus; read by screenJumpFor.
        focusedSectionUuid = sectionUuidOf(child)
        invalidate()
    }

    /** `uuid` of the [SectionItemModel] containing [child], or null. */
    private fun sectionUuidOf(child: View): String? = (findContainingViewHolder(child) as? SectionViewHolder)?.boundUuid

    /** Index of the first section of the screen containing `sectionIndex`. */
    private fun screenStartIndexOf(
        models: List<SectionItemModel>,
        sectionIndex: Int,
    ): Int {
        var i = sectionIndex
        // Stops at index 0 even when its uuid is not a key, since the first screen needs no key.
        while (i > 0 && !screenStarts.containsKey(models[i].uuid)) i--
        return i
    }

    /** Index of the last section of the screen starting at `sectionIndex` (inclusive). */
    private fun screenEndIndexOf(
        models: List<SectionItemModel>,
        sectionIndex: Int,
    ): Int {
        var i = sectionIndex
        while (i + 1 < models.size && !screenStarts.containsKey(models[i + 1].uuid)) i++
        return i
    }

    /** Number of screen starts up to and including `sectionIndex`. */
    private fun screenIndexOf(
        models: List<SectionItemModel>,
        sectionIndex: Int,
    ): Int {
        var screen = 0
        // Example: with keys at sections 2 and 5, sections 0-1 are screen 0, 2-4 screen 1, and 5
        // onward screen 2. Section 0 counts as screen 0 even when it is not a key.
        for (i in 0..sectionIndex) {
            if (screenStarts.containsKey(models[i].uuid)) screen++
        }
        return screen
    }

    /** Decorated top of [child] minus its top margin. */
    private fun outerTop(
        lm: LinearLayoutManager,
        child: View,
    ): Int {
        return lm.getDecoratedTop(child) - ((child.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0)
    }

    /** Scrollable height available to one screen. */
    private fun screenViewportHeight() = height - paddingTop - (if (focusRevealIgnoresBottomPadding) 0 else paddingBottom)

    /** Space left below the last screen's [measured] height. */
    private fun lastScreenReserve(measured: Int) = (height - paddingTop - paddingBottom - measured).coerceAtLeast(0)

    /** Extra slack added below each non-last screen. */
    private fun screenClearance() = paddingTop

    /**
     * Measure every laid-out screen's span (see [outerTop]) and store it when
     * it is new, grew, or changed after being marked provisional; then
     * refresh the decorations on the next frame.
     */
    private fun measureScreens() {
        if (screenStarts.isEmpty()) return
        val lm = layoutManager as? LinearLayoutManager ?: return
        val models = sectionListAdapter.currentList
        if (models.isEmpty()) return
        var grew = false
        var screenStart = 0
        while (screenStart < models.size) {
            val last = screenEndIndexOf(models, screenStart)
            val firstChild = lm.findViewByPosition(screenStart)
            val lastChild = lm.findViewByPosition(last)
            if (firstChild != null && lastChild != null) {
                // Span runs from the first section's outer top to the last section's outer bottom,
                // margins included. Slack offsets are not part of it.
                val span = outerBottom(lastChild) - outerTop(lm, firstChild)
                val key = models[screenStart].uuid
                val banked = screenHeights[key]
                val corrected = provisionalScreens.remove(key)
                // Stored heights only ever grow. A provisional screen may also shrink, but only
                // once: its flag is consumed here, and only when both its first and last sections
                // are laid out.
                if (banked == null || span > banked || (corrected && span != banked)) {
                    screenHeights[key] = span.coerceAtLeast(0)
                    grew = true
                }
            }
            screenStart = last + 1
        }
        // Deferred to the next frame because RecyclerView rejects decoration invalidation during
        // layout or scroll, and both call sites run inside one.
        if (grew && slackDecorationAttached) post { invalidateItemDecorations() }
    }

    /** Bottom of [child] plus its bottom margin. */
    private fun outerBottom(child: View): Int {
        return child.bottom + ((child.layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin ?: 0)
    }

    /**
     * Runs after every grid layout pass: refreshes the decorations when the
     * viewport height changed, then measures the screens.
     */
    private fun onGridLayoutCompleted() {
        if (screenStarts.isEmpty()) return
        // Includes both paddings, unlike screenViewportHeight, so toggling
        // focusRevealIgnoresBottomPadding alone does not change this key.
        val viewport = height - paddingTop - paddingBottom
        if (viewport != lastViewportKey) {
            // The first viewport seen (key -1) only records the height and does not trigger a
            // decoration refresh.
            val changed = lastViewportKey >= 0
            lastViewportKey = viewport
            if (changed && slackDecorationAttached) {
                // The slack is derived from the viewport height.
                post { invalidateItemDecorations() }
            }
        }
        measureScreens()
    }

    /** A focus move that crosses a screen boundary. */
    private class ScreenJump(
        val instant: Boolean,
        val startIndex: Int,
        val destIndex: Int,
    )

    /**
     * Non-null when moving focus from the last focused section to the section
     * containing [forwarded] crosses a screen boundary.
     */
    private fun screenJumpFor(
        forwarded: View,
        visible: Boolean,
    ): ScreenJump? {
        /**
         * A child that is already visible never triggers a screen jump.
         */
        if (screenStarts.isEmpty() || isEditModeActive || visible) return null
        // The prior focus comes from [focusedSectionUuid], set in requestChildFocus.
        val priorUuid = focusedSectionUuid ?: return null
        val targetUuid = sectionUuidOf(forwarded) ?: return null
        if (priorUuid == targetUuid) return null
        val models = sectionListAdapter.currentList
        val priorIndex = models.indexOfFirst { it.uuid == priorUuid }
        if (priorIndex < 0) return null
        val targetIndex = models.indexOfFirst { it.uuid == targetUuid }
        if (targetIndex < 0) return null
        /**
         * Screens are compared by index, so sections of the same screen never jump.
         */
        if (screenIndexOf(models, priorIndex) == screenIndexOf(models, targetIndex)) return null
        // The transition comes from the start of the screen holding the
        // higher of the two indices.
        val reachedStart = screenStartIndexOf(models, max(priorIndex, targetIndex))
        val transition = screenStarts[models[reachedStart].uuid] ?: ScreenTransition.SMOOTH
        return ScreenJump(transition == ScreenTransition.INSTANT, screenStartIndexOf(models, targetIndex), targetIndex)
    }

    /** Whether [rect] of [child], plus the focused view's overflow, already fits the visible area. */
    private fun fitsVisibleViewport(
        child: View,
        rect: Rect,
    ): Boolean {
        val top = child.top + rect.top - child.scrollY
        val overflowPx = revealFocusTarget?.let { focusRevealOverflowPx?.invoke(it) } ?: 0
        // Measured against the full height, not height minus bottom padding, matching
        // focusRevealIgnoresBottomPadding.
        return top >= paddingTop && top + rect.height() + overflowPx <= height
    }

    private inner class RevealLayoutManager(
        context: Context,
    ) : LinearLayoutManager(context, VERTICAL, false) {
        override fun requestChildRectangleOnScreen(
            parent: RecyclerView,
            child: View,
            rect: Rect,
            immediate: Boolean,
            focusedChildVisible: Boolean,
        ): Boolean {
            expandRectToSectionMargins(child, rect)
            // A move across a screen boundary lands the target section fully
            // on screen; INSTANT transitions scroll immediately.
            screenJumpFor(child, focusedChildVisible)?.let {
                shapeRectForScreenJump(child, rect, it)
                return super.requestChildRectangleOnScreen(
                    parent,
                    child,
                    rect,
                    immediate || it.instant,
                    focusedChildVisible,
                )
            }
            // Returning false here means no scroll happens for a rect that already fits.
            if (focusRevealIgnoresBottomPadding && !isEditModeActive && fitsVisibleViewport(child, rect)) return false
            return super.requestChildRectangleOnScreen(parent, child, rect, immediate, focusedChildVisible)
        }

        /**
         * Rebuild the reveal rect as a viewport-sized window so the target
         * section lands fully on screen, placed no lower than the start of
         * the screen it belongs to.
         */
        private fun shapeRectForScreenJump(
            child: View,
            rect: Rect,
            jump: ScreenJump,
        ) {
            val viewportHeight = screenViewportHeight()
            if (viewportHeight <= 0) return
            val margins = child.layoutParams as? ViewGroup.MarginLayoutParams
            val topMargin = margins?.topMargin ?: 0
            val bottomMargin = margins?.bottomMargin ?: 0
            val overflowPx =
                revealFocusTarget?.let { focusRevealOverflowPx?.invoke(it) } ?: 0
            // A section taller than the viewport cannot fit whole, so the original row rect is
            // kept instead of the whole section.
            val oversized = child.height + topMargin + bottomMargin > viewportHeight
            val targetTop = if (oversized) rect.top else -topMargin
            // Worked example: child 400 px with margins 20/30 and 10 px overflow gives targetTop
            // -20 and targetBottom 440.
            val targetBottom = (if (oversized) rect.bottom else child.height + bottomMargin) + overflowPx
            val models = sectionListAdapter.currentList
            val sourceView = findViewByPosition(jump.startIndex)
            var startTop =
                if (sourceView != null) {
                    // Screen start relative to the child's top. When the target is itself the
                    // screen start, this is -topMargin, e.g. -20, and with a 1000 px viewport the
                    // window becomes -20..980.
                    outerTop(this, sourceView) - child.top
                } else {
                    // Screen start not laid out: derive its top from the measured
                    // screen height when the target is the screen's last section.
                    val banked = screenHeights[models[jump.startIndex].uuid]
                    val reachesPageEnd = jump.destIndex == screenEndIndexOf(models, jump.startIndex)
                    if (banked != null && reachesPageEnd) {
                        // Child-relative top of the screen, counted back from the target's bottom.
                        // A 1200 px screen ending in a 400 px child with a 30 px bottom margin
                        // gives 430 - 1200 = -770.
                        child.height + bottomMargin - banked
                    } else {
                        // Fallback puts the target's bottom at the window's bottom, e.g. 440 -
                        // 1000 = -560.
                        targetBottom - viewportHeight
                    }
                }
            // Keep the target's bottom (with overflow) inside the window.
            if (startTop + viewportHeight < targetBottom) startTop = targetBottom - viewportHeight
            // The window never starts below the target's top, so the section's top edge is always
            // inside it.
            val newTop = if (startTop <= targetTop) startTop else targetTop
            rect.set(rect.left, newTop, rect.right, newTop + viewportHeight)
        }

        override fun onLayoutCompleted(state: RecyclerView.State?) {
            super.onLayoutCompleted(state)
            this@SectionalGridView.onGridLayoutCompleted()
        }

        /** Measures screens as they come into view while scrolling. */
        override fun scrollVerticallyBy(
            dy: Int,
            recycler: RecyclerView.Recycler,
            state: RecyclerView.State,
        ): Int {
            val travel = super.scrollVerticallyBy(dy, recycler, state)
            // Screens scrolled into view get measured even when no layout pass runs.
            if (!screenStarts.isEmpty()) measureScreens()
            return travel
        }
    }

    /**
     * Top and bottom of the rows laid out in [sublist], in [section]
     * coordinates, or null when none are laid out.
     */
    private fun rowBandInSectionCoords(
        section: SectionView,
        sublist: RecyclerView?,
    ): Pair<Int, Int>? {
        sublist ?: return null
        var top = Int.MAX_VALUE
        var bottom = Int.MIN_VALUE
        for (i in 0 until sublist.childCount) {
            val row = sublist.getChildAt(i) ?: continue
            top = minOf(top, row.top)
            bottom = maxOf(bottom, row.bottom)
        }
        // No rows laid out leaves top at its sentinel, so no band is reported.
        if (top == Int.MAX_VALUE) return null
        // Converts row coordinates from the inner list to the section view by adding the list's
        // and content frame's offsets.
        val innerOffset = sublist.top + section.contentFrame.top
        return top + innerOffset to bottom + innerOffset
    }

    /**
     * Expand [rect] (in [child]'s coordinates) up to the section's top margin
     * and down to its bottom margin when the requested row is near the
     * section's edge, capped so the enlarged focused rect still fits the
     * viewport. Skipped in edit mode and for children that aren't sections.
     */
    private fun expandRectToSectionMargins(
        child: View,
        rect: Rect,
    ) {
        if (isEditModeActive) return
        val section = child as? SectionView ?: return
        val margins = section.layoutParams as? ViewGroup.MarginLayoutParams ?: return
        val band =
            rowBandInSectionCoords(section, section.contentFrame.getChildAt(0) as? RecyclerView)
                ?: return
        val bandTop = band.first
        val bandBottom = band.second
        // The focused tile is assumed to grow by 12%.
        val inflatePx = (rect.height() * FOCUS_OVERFLOW_FRACTION).toInt()
        val inflatedHeight = rect.height() + inflatePx
        // Room left in the viewport for the inflated rect.
        val spaceForInflated = (height - paddingTop - paddingBottom - inflatedHeight).coerceAtLeast(0)
        // A row counts as near an edge within half the rect's height.
        val nearEdgePx = rect.height() / 2
        // Top: pull the rect up to the section top
        if (rect.top <= bandTop + nearEdgePx && (
            margins.topMargin > 0 ||
                section.titleView.visibility == VISIBLE
        )
        ) {
            // Moves rect.top to the section's top margin edge. With rect.top 50 and topMargin 16,
            // the shift is 66 and rect.top becomes -16, unless capped by spaceForInflated.
            val topShift = (rect.top + margins.topMargin).coerceAtMost(spaceForInflated)
            if (topShift > 0) rect.top -= topShift
        }
        // Bottom: push the rect down to the section's bottom margin
        if (margins.bottomMargin > 0 && rect.bottom >= bandBottom - nearEdgePx) {
            // Moves rect.bottom to section.height + bottomMargin, capped the same way.
            val bottomShift = (section.height - rect.bottom + margins.bottomMargin).coerceAtMost(spaceForInflated)
            if (bottomShift > 0) rect.bottom += bottomShift
        }
    }

    private fun List<SectionItemModel>.sameLayoutAs(other: List<SectionItemModel>): Boolean {
        if (size != other.size) return false
        for (i in indices) {
            // Adapters are also compared by identity, so an equal model holding a different
            // adapter counts as a layout change.
            if (this[i] != other[i] || this[i].adapter !== other[i].adapter) return false
        }
        return true
    }

    fun setSections(
        sections: List<SectionItemModel>,
        onCommitted: (() -> Unit)? = null,
    ) {
        // Runs in the commit callback, so currentList already holds sections when heights are
        // checked.
        sectionListAdapter.submitList(sections) {
            // Measured screen heights stay valid only while the layout is unchanged.
            if (!sections.sameLayoutAs(lastCommittedModels)) {
                lastCommittedModels = sections
                if (screenHeights.isNotEmpty()) {
                    screenHeights.clear()
                    if (slackDecorationAttached) post { invalidateItemDecorations() }
                }
            }
            onCommitted?.invoke()
        }
    }

    /**
     * Bottom slack after the last section of each screen, so every screen
     * can be scrolled to the top of the viewport.
     */
    private inner class ScreenSlackDecoration : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State,
        ) {
            // outRect is reused across calls and must be reset before any early return.
            outRect.set(0, 0, 0, 0)
            if (screenStarts.isEmpty()) return
            val models = sectionListAdapter.currentList
            val sectionIndex = parent.getChildAdapterPosition(view)
            if (sectionIndex < 0 || sectionIndex >= models.size) return
            // Only the last section of a screen carries the slack.
            val last = sectionIndex == models.size - 1
            // Only the last section of a screen, the one followed by a screen start or by the
            // list's end, gets slack.
            if (!last && !screenStarts.contains(models[sectionIndex + 1].uuid)) return
            val viewport = screenViewportHeight()
            if (viewport <= 0) return
            val screenStart = screenStartIndexOf(models, sectionIndex)
            val banked = screenHeights[models[screenStart].uuid]
            val bottom =
                when {
                    last -> {
                        // Last screen: the space its measured height leaves in the viewport. If
                        // unmeasured, a later screen reserves a full viewport and a lone first
                        // screen reserves nothing.
                        banked?.let(::lastScreenReserve)
                            ?: if (screenStart > 0) height - paddingTop - paddingBottom else 0
                    }
                    else -> {
                        // Non-last screen: paddingTop plus whatever the screen lacks of a
                        // viewport. With viewport 1000, height 700 and paddingTop 40, that is 340.
                        val cap = screenClearance()
                        cap +
                            if (banked != null) {
                                (viewport - banked).coerceAtLeast(0)
                            } else {
                                0
                            }
                    }
                }
            outRect.bottom = bottom
        }
    }

    /**
     * Find the [SectionAdapter] embedded in the [SectionListAdapter] given a [uuid] which is the `uuid` of a
     * [SectionItemModel]
     *
     * @param uuid
     * @return [SectionAdapter]
     */
    fun getSectionAdapter(uuid: String?) = uuid?.let { sectionListAdapter.getSectionAdapter(uuid) }

    /**
     * Get a copy of all of the section adapters as an [ArrayList]
     * @return ArrayList<SectionAdapter>
     */
    val sectionAdapters: ArrayList<SectionAdapter> get() = ArrayList(sectionListAdapter.getAllSectionAdapters())

    /**
     * Given a section uuid, find the SectionViewHolder
     * @param uuid
     * @return SectionViewHolder|null
     */
    fun findSectionViewHolder(uuid: String): SectionViewHolder? = sectionListAdapter.findHolderForSection(uuid, this)

    /**
     * Given a section uuid, set the focus on the item view within
     * the internal RecyclerView at `position`
     *
     * @param uuid
     * @param position
     */
    fun requestItemFocus(
        uuid: String,
        position: Int,
    ) {
        val sectionAdapter = getSectionAdapter(uuid) ?: return
        val totalItems = sectionAdapter.getItems().size
        if (totalItems == 0) return

        // Out-of-range positions go to the nearest valid item: -3 becomes 0, and 99 in a 10-item
        // section becomes 9.
        val selectedItemPosition = position.coerceIn(0, totalItems - 1)
        val holder = sectionListAdapter.findHolderForSection(uuid, this) ?: return
        holder.getInnerRecyclerView()?.findViewHolderForAdapterPosition(selectedItemPosition)?.itemView?.apply {
            requestFocus()
            // Also covers the case where the view is in touch mode.
            requestFocusFromTouch()
        }
    }

    /**
     * Set edit mode on a section and its [SectionAdapter].
     */
    fun setEditMode(
        sectionUuid: String,
        editMode: Boolean,
    ) {
        if (editMode) {
            editModeUuids.add(sectionUuid)
            // Forgets the prior section, so after edit mode ends no jump is computed until a child
            // takes focus again.
            focusedSectionUuid = null
        } else {
            // Removal is deferred to the next frame.
            post { editModeUuids.remove(sectionUuid) }
        }
        getSectionAdapter(sectionUuid)?.editMode = editMode
    }

    /**
     * For a given section uuid, get the sectionAdapter. Then, with the position value as an index inside that
     * sectionAdapter, return that index if it's valid or -1 otherwise. Null `sectionAdapter`
     * returns -1.
     */
    fun getSectionAdapterPosition(
        sectionUuid: String,
        absolutePosition: Int,
    ) = getSectionAdapter(sectionUuid)?.let { it.getItems().size.let { size -> if (absolutePosition in 0 until size) absolutePosition else -1 } } ?: -1

    /**
     * From a section uuid and the initial and desired position of a SectionAdapter, swap those two positions in
     * the sectionAdapter's items list.
     * @param sectionUuid
     * @param initPosition
     * @param desiredPosition
     */
    fun swapItemOrder(
        sectionUuid: String,
        initPosition: Int,
        desiredPosition: Int,
    ) {
        getSectionAdapter(sectionUuid)?.swapItems(initPosition, desiredPosition)
    }

    /**
     * From a section uuid and the position to search for within the sectionAdapter
     *
     * @param uuid
     * @param position
     */
    fun findViewHolderForSectionAdapterPosition(
        uuid: String,
        position: Int,
    ): ViewHolder? {
        val holder = sectionListAdapter.findHolderForSection(uuid, this) ?: return null
        return holder.getInnerRecyclerView()?.findViewHolderForAdapterPosition(position)
    }

    /**
     * Scroll to a section adapter given its sectionUuid.
     * With [topOffsetFraction], the section's top is placed at that fraction
     * of the list's height. Retries for a few frames while the section is
     * not in the list yet.
     *
     * @param uuid
     * @param topOffsetFraction
     */
    fun scrollToSectionAdapter(
        uuid: String?,
        topOffsetFraction: Float? = null,
    ) = scrollToSectionAdapter(uuid, topOffsetFraction, retriesLeft = RETRY_FRAMES)

    private fun scrollToSectionAdapter(
        uuid: String?,
        topOffsetFraction: Float?,
        retriesLeft: Int,
    ) {
        uuid ?: return
        val position = sectionListAdapter.currentList.indexOfFirst { it.uuid == uuid }
        if (position < 0) {
            // Retries for up to RETRY_FRAMES more frames, about 6 attempts in all, then gives up
            // silently.
            if (retriesLeft > 0) post { scrollToSectionAdapter(uuid, topOffsetFraction, retriesLeft - 1) }
            return
        }
        if (topOffsetFraction != null) {
            val scroller =
                object : LinearSmoothScroller(context) {
                    override fun calculateDtToFit(
                        viewStart: Int,
                        viewEnd: Int,
                        boxStart: Int,
                        boxEnd: Int,
                        snapPreference: Int,
                    ): Int = boxStart + ((boxEnd - boxStart) * topOffsetFraction).toInt() - viewStart
                }
            scroller.targetPosition = position
            layoutManager?.startSmoothScroll(scroller)
            return
        }
        smoothScrollToPosition(position)
    }

    /**
     * @param sectionUuid
     * @param spacingDp
     */
    fun updateSectionTileSpacing(
        sectionUuid: String,
        spacingDp: Int,
    ) {
        markScreenProvisional(sectionUuid)
        sectionListAdapter.findHolderForSection(sectionUuid, this)?.updateTileSpacing(spacingDp)
    }

    /**
     * @param sectionUuid
     * @param topDp
     * @param bottomDp
     * @param fullWidth
     */
    fun updateSectionMargins(
        sectionUuid: String,
        topDp: Int,
        bottomDp: Int,
        fullWidth: Boolean,
    ) {
        markScreenProvisional(sectionUuid)
        sectionListAdapter.findHolderForSection(sectionUuid, this)?.updateMargins(topDp, bottomDp, fullWidth)
    }

    fun updateSectionStyle(
        sectionUuid: String,
        model: SectionItemModel,
    ) {
        markScreenProvisional(sectionUuid)
        sectionListAdapter.findHolderForSection(sectionUuid, this)?.updateContainerStyle(model)
    }

    /**
     * Lets the next measurement of the section's screen also shrink its
     * stored height (see [provisionalScreens]).
     */
    fun markSectionProvisional(sectionUuid: String) = markScreenProvisional(sectionUuid)

    private fun markScreenProvisional(sectionUuid: String) {
        if (screenStarts.isEmpty()) return
        val models = sectionListAdapter.currentList
        val i = models.indexOfFirst { it.uuid == sectionUuid }
        if (i < 0) return
        // The mark is keyed by the screen's first section, matching screenHeights keys.
        provisionalScreens.add(models[screenStartIndexOf(models, i)].uuid)
    }

    /**
     * Adds a [SectionAdapter] to the list
     * @param sectionAdapter
     */
    fun addSectionAdapter(sectionAdapter: SectionAdapter) {
        val uuid = sectionAdapter.uuid ?: return

        val models = sectionListAdapter.currentList

        val sections =
            models.toMutableList().apply {
                // Returns from addSectionAdapter itself, so a duplicate uuid submits nothing and
                // leaves its listeners untouched.
                if (any { it.uuid == uuid }) return

                // Copies the listeners current at add time; later setter changes reach it only
                // through sectionListAdapter.
                sectionAdapter.apply {
                    itemClickListener = this@SectionalGridView.itemClickListener
                    itemFocusChangeListener = this@SectionalGridView.itemFocusChangeListener
                    itemLongClickListener = this@SectionalGridView.itemLongClickListener
                    itemTouchListener = this@SectionalGridView.itemTouchListener
                    state = this@SectionalGridView.state
                }

                add(SectionItemModel(uuid, null, false, position = sectionAdapter.order, adapter = sectionAdapter))
            }

        // sortedBy is stable, so sections with equal order keep their insertion order.
        sectionListAdapter.submitList(sections.sortedBy { it.position })
    }

    private companion object {
        const val FOCUS_OVERFLOW_FRACTION = 0.12f
        const val RETRY_FRAMES = 5
    }
}
