/*
 * Shows a vertical list of sections, each row holding its own nested SectionAdapter. Rows are
 * diffed by uuid and by their visual fields. When only properties change but the nested adapter
 * stays the same, the row gets a lighter payload rebind. The state string and four item listeners
 * are pushed into every nested adapter when they are set, when the list changes and on bind, so
 * adapters that arrive later still pick them up. After each bind the SectionRenderer runs a
 * transition into the current state, passing null as the old state.
 */
package ca.pelrafen.atvlauncher.widget.section

import android.view.MotionEvent
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import ca.pelrafen.atvlauncher.widget.RecyclerView.ViewHolder

class SectionListAdapter : ListAdapter<SectionItemModel, SectionViewHolder>(DIFF_CALLBACK) {

    companion object {
        private const val STATE_CHANGE_PAYLOAD = "state_change"
        private const val SECTION_PROPS_PAYLOAD = "section_props"

        val DIFF_CALLBACK: DiffUtil.ItemCallback<SectionItemModel> = object : DiffUtil.ItemCallback<SectionItemModel>() {
            override fun areItemsTheSame(old: SectionItemModel, new: SectionItemModel): Boolean {
                // Identity rests on uuid alone, so any other field that changes is handled by
                // areContentsTheSame and getChangePayload rather than as a remove-and-insert.
                return old.uuid == new.uuid
            }

            override fun areContentsTheSame(old: SectionItemModel, new: SectionItemModel): Boolean {
                return old.title == new.title &&
                        old.showTitle == new.showTitle &&
                        old.titleColor == new.titleColor &&
                        old.titleSizeSsp == new.titleSizeSsp &&
                        old.position == new.position &&
                        old.adapter === new.adapter &&
                        old.tileSpacingDp == new.tileSpacingDp &&
                        old.marginTopDp == new.marginTopDp &&
                        old.marginBottomDp == new.marginBottomDp &&
                        old.showBorder == new.showBorder &&
                        old.borderWidthDp == new.borderWidthDp &&
                        old.containerBorderRadiusDp == new.containerBorderRadiusDp &&
                        old.borderColor == new.borderColor &&
                        old.backgroundType == new.backgroundType &&
                        old.backgroundColor == new.backgroundColor &&
                        old.backgroundImage == new.backgroundImage &&
                        old.paddingHorizontalDp == new.paddingHorizontalDp &&
                        old.paddingVerticalDp == new.paddingVerticalDp &&
                        old.clipTiles == new.clipTiles &&
                        old.fullWidth == new.fullWidth &&
                        old.visible == new.visible
            }

            override fun getChangePayload(old: SectionItemModel, new: SectionItemModel): Any? {
                // When the adapter instance is kept, the props payload lets the holder rebind only
                // its properties. A null payload, when the adapter was swapped, falls through to a
                // full bind.
                return if (old.adapter === new.adapter) SECTION_PROPS_PAYLOAD else null
            }
        }
    }

    /**
     * A copy of state, read by both bind paths and by the list-change sync.
     */
    private var currentState: String? = null
    val sectionRenderer = SectionRenderer()

    var itemClickListener: ((ViewHolder, Int) -> Unit)? = null
        set(value) {
            field = value
            // Only adapters already in currentList are updated here; adapters submitted later get
            // the listener in onCurrentListChanged.
            currentList.forEach { applyListenersTo(it.adapter) }
        }

    var itemFocusChangeListener: ((ViewHolder, Int, Boolean) -> Unit)? = null
        set(value) {
            field = value
            currentList.forEach { applyListenersTo(it.adapter) }
        }

    var itemLongClickListener: ((ViewHolder, Int) -> Boolean)? = null
        set(value) {
            field = value
            currentList.forEach { applyListenersTo(it.adapter) }
        }

    var itemTouchListener: ((ViewHolder, Int, MotionEvent) -> Boolean)? = null
        set(value) {
            field = value
            currentList.forEach { applyListenersTo(it.adapter) }
        }

    var sharedViewPool: RecyclerView.RecycledViewPool? = null

    var state: String? = null
        set(value) {
            field = value
            // Every nested adapter gets the new state, then every row is notified with the state
            // payload, so the partial bind only reruns the renderer transition. With an empty list
            // the range has zero items.
            currentState = value
            currentList.forEach {
                it.adapter.state = value
                applyListenersTo(it.adapter)
            }
            notifyItemRangeChanged(0, itemCount, STATE_CHANGE_PAYLOAD)
        }

    override fun onCurrentListChanged(previousList: List<SectionItemModel>, currentList: List<SectionItemModel>) {
        super.onCurrentListChanged(previousList, currentList)
        // Sync state into newly arrived adapters and apply listeners
        val syncState = currentState
        currentList.forEach { item ->
            if (item.adapter.state != syncState) {
                item.adapter.state = syncState
            }
            applyListenersTo(item.adapter)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SectionViewHolder {
        val sectionView = SectionView(parent.context)
        sectionView.layoutParams = RecyclerView.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        // sharedViewPool is read only here, so it must be set before holders are created to reach
        // them.
        return SectionViewHolder(sectionView, sharedViewPool, parent)
    }

    override fun onBindViewHolder(holder: SectionViewHolder, position: Int) {
        val item = getItem(position)
        // Recycled or newly arrived adapters may carry a stale state, so it is synced before
        // binding.
        if (item.adapter.state != currentState) {
            item.adapter.state = currentState
        }
        holder.bind(
            item,
            itemClickListener,
            itemFocusChangeListener,
            itemLongClickListener,
            itemTouchListener
        )
        sectionRenderer.onStateTransition(currentState, null, holder)
    }

    override fun onBindViewHolder(holder: SectionViewHolder, position: Int, payloads: MutableList<Any>) {
        // With no payload or any unknown payload, a full bind is done. For example,
        // [STATE_CHANGE_PAYLOAD] takes the partial path, but [STATE_CHANGE_PAYLOAD, "x"] does a
        // full bind.
        if (payloads.isEmpty() || payloads.any { it != STATE_CHANGE_PAYLOAD && it != SECTION_PROPS_PAYLOAD }) {
            onBindViewHolder(holder, position)
            return
        }

        // A props change resyncs state, rebinds properties and reapplies listeners. A state-only
        // payload skips this and goes straight to the renderer.
        if (payloads.contains(SECTION_PROPS_PAYLOAD)) {
            val item = getItem(position)
            if (item.adapter.state != currentState) {
                item.adapter.state = currentState
            }
            holder.bindProperties(item)
            applyListenersTo(item.adapter)
        }

        // We still have a payload (either state change or props change),
        // re-evaluate the full state for correct renderer behavior.
        sectionRenderer.onStateTransition(currentState, null, holder)
    }

    override fun onViewRecycled(holder: SectionViewHolder) {
        // The background image and applied state are cleared before the holder returns to the
        // pool, so a later bind starts clean.
        holder.releaseBackgroundImage()
        holder.resetAppliedState()
        super.onViewRecycled(holder)
    }

    private fun applyListenersTo(adapter: SectionAdapter) {
        adapter.itemClickListener = itemClickListener
        adapter.itemFocusChangeListener = itemFocusChangeListener
        adapter.itemLongClickListener = itemLongClickListener
        adapter.itemTouchListener = itemTouchListener
    }

    fun getSectionAdapter(uuid: String): SectionAdapter? {
        // This is a linear search of currentList; it returns null when no section has that uuid.
        return currentList.find { it.uuid == uuid }?.adapter
    }

    fun getAllSectionAdapters(): List<SectionAdapter> {
        return currentList.map { it.adapter }
    }

    fun findHolderForSection(uuid: String, recyclerView: RecyclerView): SectionViewHolder? {
        // Only children currently attached to the RecyclerView are scanned, so a section that is
        // in the list but off screen yields null.
        for (i in 0 until recyclerView.childCount) {
            // A null child is skipped rather than ending the scan.
            val holder = recyclerView.getChildViewHolder(recyclerView.getChildAt(i) ?: continue)
            if (holder is SectionViewHolder && holder.boundUuid == uuid) {
                return holder
            }
        }
        return null
    }
}
