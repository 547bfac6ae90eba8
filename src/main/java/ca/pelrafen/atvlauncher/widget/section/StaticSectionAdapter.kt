package ca.pelrafen.atvlauncher.widget.section

import android.util.Log
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import ca.pelrafen.atvlauncher.widget.GridView.StaticSlotGridView
import ca.pelrafen.atvlauncher.widget.RecyclerView.ItemModel
import ca.pelrafen.atvlauncher.widget.RecyclerView.ViewHolder
import ca.pelrafen.atvlauncher.widget.RecyclerView.ViewWrapper
import java.util.ArrayList
import java.util.Collections

/**
 * Backing adapter for a [StaticSlotGridView]. Behaves like [SectionAdapter]
 * but with a few static-layout extensions:
 *
 *  * The strip's size is determined by a [SlotTemplate]; the adapter
 *    pads or trims `items` to exactly `slotCount` entries as soon as
 *    a template is set.
 *  * Cells carry a placeholder factory so blank slots are real cells
 *    in the grid and accept drops.
 *  * Mutations sync [SlotPlaceholder.slot] on insert and mark any
 *    bound cells whose measured box dimensions drifted for a
 *    per-cell rebind.
 */
class StaticSectionAdapter : SectionAdapter() {
    companion object {
        private const val TAG = "StaticSectionAdapter"
        const val DEFAULT_CELL_ASPECT = 16f / 9f
    }

    var template: SlotTemplate? = null
        set(t) {
            // The grid gets the new template before reconcileSize, so the boxPxFor reads in
            // afterMutation use the new template.
            if (field == t) return
            field = t
            (recyclerView as? StaticSlotGridView)?.setTemplate(t)
            reconcileSize()
        }

    var cellAspect: Float? = DEFAULT_CELL_ASPECT
        set(value) {
            if (field == value) return
            field = value
            (recyclerView as? StaticSlotGridView)?.setCellAspect(value)
        }

    /** Custom item-tile box height in dp, forwarded to the bound
     *  [StaticSlotGridView] (or remembered for the next [pushGeometryTo]
     *  on attach); null clears it. */
    var customBoxHeightDp: Int? = null
        set(dp) {
            if (field == dp) return
            field = dp
            (recyclerView as? StaticSlotGridView)?.setCustomBoxHeightDp(dp)
        }

    var placeholderFactory: ((slot: Int) -> ItemModel)? = null

    /** Forwarded to the bound [StaticSlotGridView]. */
    override var editMode: Boolean = false
        set(value) {
            field = value
            (recyclerView as? StaticSlotGridView)?.setEditMode(value)
        }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        super.onCreateViewHolder(parent, viewType).also {
            (it.itemView as? ViewWrapper)?.setRatioDatumMode(ViewWrapper.RatioDatumMode.NONE)
        }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        (holder.itemView as? ViewWrapper)?.setRatioDatumMode(ViewWrapper.RatioDatumMode.NONE)
        (recyclerView as? StaticSlotGridView)?.let { grid ->
            grid.boxPxFor(position)?.let { (w, h) ->
                val lp = holder.itemView.layoutParams as? RecyclerView.LayoutParams
                // Layout params are reassigned only when the size differs, because setting them
                // requests a new layout.
                if (lp == null) {
                    holder.itemView.layoutParams = RecyclerView.LayoutParams(w, h)
                } else if (lp.width != w || lp.height != h) {
                    lp.width = w
                    lp.height = h
                    holder.itemView.layoutParams = lp
                }
            }
        }
        // The box size is applied before the base bind runs, so the base bind sees the grid's
        // size.
        super.onBindViewHolder(holder, position)
    }

    /**
     * Syncs placeholder slots in the affected range and pushes a
     * per-cell rebind for any bound VH whose measured box dimensions
     * no longer match the grid's box for that slot.
     */
    private fun afterMutation(affected: IntRange = items.indices) {
        val grid = recyclerView as? StaticSlotGridView
        for (i in affected) {
            val item = items.getOrNull(i) ?: continue
            // Placeholders take their slot from their index and skip the size check.
            if (item is SlotPlaceholder) {
                item.slot = i
                continue
            }
            // With no grid attached, only placeholder slots are synced.
            if (grid == null) continue
            val (w, h) = grid.boxPxFor(i) ?: continue
            val vh = grid.findViewHolderForAdapterPosition(i) ?: continue
            val lp = vh.itemView.layoutParams ?: continue
            // A bound cell whose size no longer matches its box is rebound, which reaches
            // onBindViewHolder and resizes it.
            if (lp.width != w || lp.height != h) {
                notifyItemChanged(i)
            }
        }

        // Sanity: every index with a [SlotPlaceholder] must equal its
        // resident slot.
        items.forEachIndexed { idx, item ->
            if (item is SlotPlaceholder && item.slot != idx) {
                Log.e(TAG, "placeholder at index $idx carries slot ${item.slot}")
            }
        }
    }

    /** Re-syncs the whole array after the grid's cell geometry changed. */
    internal fun onGeometryChanged() {
        afterMutation()
    }

    /** Push the current template / aspect / custom box height into a
     *  grid view. Called from [onAttachedToRecyclerView]. */
    fun pushGeometryTo(rv: StaticSlotGridView) {
        // Any values set before attach are pushed to the grid here.
        rv.setTemplate(template)
        rv.setCellAspect(cellAspect)
        rv.setCustomBoxHeightDp(customBoxHeightDp)
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        (recyclerView as? StaticSlotGridView)?.let { pushGeometryTo(it) }
    }

    override fun setItems(items: List<ItemModel>) {
        setItemsSuper(fitted(items))
        afterMutation()
    }

    /**
     * Pad or trim `items` to exactly the template's `slotCount`. With
     * no template set, returns the list untouched.
     */
    private fun fitted(items: List<ItemModel>): List<ItemModel> {
        val t = template ?: return items
        val target = t.slotCount
        // Items past slotCount are dropped and missing ones become placeholders. With slotCount 6
        // and 4 items, slots 4 and 5 are padded. Padding throws if placeholderFactory is unset.
        return ArrayList<ItemModel>(target).also { result ->
            for (i in 0 until target) {
                result.add(items.getOrNull(i) ?: placeholder(i))
            }
        }
    }

    /**
     * This throws instead of leaving a slot unfilled, because items must always hold exactly
     * slotCount entries.
     */
    private fun placeholder(slot: Int): ItemModel = placeholderFactory?.invoke(slot)
        ?: throw IllegalArgumentException("placeholderFactory not set")

    /** Resize items to template.slotCount when the template changes. */
    private fun reconcileSize() {
        val t = template ?: return
        val target = t.slotCount
        if (items.size != target) {
            // setItems() pads or trims the list to the new slot count.
            setItems(ArrayList(items))
        }
    }

    /** True iff slot is empty (cell holds a placeholder). */
    fun isPlaceholder(slot: Int): Boolean = items.getOrNull(slot) is SlotPlaceholder

    /**
     * Empty items, when no template is set, count as full.
     */
    fun isFull(): Boolean = items.isEmpty() || items.all { it !is SlotPlaceholder }
    fun freeSlots(): List<Int> = items.indices.filter { items[it] is SlotPlaceholder }

    // -- Slot-aware mutations ---------------------------------------------

    /**
     * Swap two slots in place. Works regardless of whichever is empty
     * (placeholder ↔ app, app ↔ app, placeholder ↔ placeholder).
     */
    fun swapSlots(a: Int, b: Int) {
        if (a == b) return
        if (a !in items.indices || b !in items.indices) return
        val lo = minOf(a, b)
        val hi = maxOf(a, b)
        // Both moves are needed to describe a swap. notifyItemMoved(lo, hi) shifts lo+1..hi down
        // by one, so the old hi item sits at hi-1 and is moved to lo. For 2 and 5: move 2→5, then
        // 4→2. Adjacent slots need only the first move.
        Collections.swap(items, lo, hi)
        notifyItemMoved(lo, hi)
        if (hi - 1 != lo) notifyItemMoved(hi - 1, lo)
        afterMutation(lo..hi)
    }

    /** Replace whatever is at slot with `item`. */
    fun occupySlot(slot: Int, item: ItemModel) {
        replaceAt(slot, item)
    }

    /** Reset slot to a fresh placeholder — but only if there's
     *  actually something there to clear. */
    fun clearSlot(slot: Int) {
        if (slot !in items.indices) return
        // An already empty slot is left alone, which avoids a needless rebind.
        if (items[slot] is SlotPlaceholder) return
        replaceAt(slot, placeholder(slot))
    }

    /**
     * Insert `item` at `slot` by shifting a single placeholder along
     * the path. Takes the first placeholder after `slot`, or failing
     * that the nearest one before it, `removeAt`s it, then
     * `add(slot, item)` so the inserted app ends up at `slot` and slots
     * between `slot` and the placeholder's old position shift by one.
     *
     * If `slot` itself is already a placeholder, just replaces it
     * (no shift). If no placeholder exists anywhere, returns false.
     */
    fun insertWithShift(slot: Int, item: ItemModel): Boolean {
        if (slot !in items.indices) return false
        if (isPlaceholder(slot)) {
            occupySlot(slot, item)
            return true
        }
        // Forward search always wins over the backward one.
        val forward = (slot + 1 until items.size).firstOrNull { items[it] is SlotPlaceholder }
        val backward = (slot - 1 downTo 0).firstOrNull { items[it] is SlotPlaceholder }
        val from = forward ?: backward ?: return false
        // Removing before adding keeps the size at slotCount. Forward, [A,B,P] with slot 0: remove
        // 2, add at 0, giving [X,A,B]. Backward, [A,P,B,C] with slot 2: remove 1, add at 2, giving
        // [A,B,X,C], so B shifts to slot 1.
        items.removeAt(from)
        notifyItemRemoved(from)
        items.add(slot, item)
        notifyItemInserted(slot)
        // Every index between slot and the removed placeholder shifted, so all of them need
        // placeholder slot sync and a size check.
        afterMutation(minOf(slot, from)..maxOf(slot, from))
        return true
    }

    /** Replace whatever's at the slot with `item` and return the prior
     *  occupant (or null if the slot is out of range). */
    fun swapIn(slot: Int, item: ItemModel): ItemModel? {
        if (slot !in items.indices) return null
        val prior = items[slot]
        replaceAt(slot, item)
        return prior
    }

    override fun restoreItemsDirect(snapshot: List<ItemModel>): Boolean {
        // setItems pads or trims a snapshot of the wrong size to slotCount.
        if (snapshot.size != items.size) {
            setItems(snapshot)
            return false
        }
        // A slot differs only if it is neither the same instance nor equal.
        val differing = items.indices.filter { items[it] !== snapshot[it] && items[it] != snapshot[it] }
        if (differing.isEmpty()) return false
        val range = differing.first()..differing.last()
        // Fast path: a single item moved within the range. notifyItemRemoved/
        // notifyItemInserted let the RecyclerView animate the shift.
        if (range.last > range.first) {
            // This matches when the item at range.first moved to range.last and the items between
            // shifted down by one. The next test covers the reverse move. Only these fast paths
            // return true.
            if (items.subList(range.first + 1, range.last + 1) == snapshot.subList(range.first, range.last)) {
                items.removeAt(range.first)
                notifyItemRemoved(range.first)
                items.add(range.last, snapshot[range.last])
                notifyItemInserted(range.last)
                afterMutation(range)
                return true
            }
            if (items.subList(range.first, range.last) == snapshot.subList(range.first + 1, range.last + 1)) {
                items.removeAt(range.last)
                notifyItemRemoved(range.last)
                items.add(range.first, snapshot[range.first])
                notifyItemInserted(range.first)
                afterMutation(range)
                return true
            }
        }
        // General path: per-cell replace.
        for (i in differing) {
            replaceAt(i, snapshot[i])
        }
        return false
    }

    /**
     * Writes `item` at `i`, syncing the slot of a placeholder, and
     * notifies the change.
     */
    private fun replaceAt(i: Int, item: ItemModel) {
        // Out-of-range indices are ignored silently.
        if (i !in items.indices) return
        items[i] = item
        (item as? SlotPlaceholder)?.slot = i
        notifyItemChanged(i)
    }



    // -- Legacy SectionAdapter mutation ops (delegating to slot-aware ones) --

    override fun replaceItemDirect(index: Int, item: ItemModel) {
        if (index !in items.indices) return
        replaceAt(index, item)
    }

    /** Legacy: append at the first empty slot. */
    override fun addItem(item: ItemModel) {
        freeSlots().firstOrNull()?.let { occupySlot(it, item) }
    }

    /** Legacy: insert via shift. */
    override fun addItem(index: Int, item: ItemModel) {
        insertItemDirect(index, item)
    }

    /** Legacy: clear the slot occupied by `item`. */
    override fun removeItem(item: ItemModel) {
        // indexOf compares with equals and clears only the first match.
        val idx = items.indexOf(item)
        if (idx >= 0) clearSlot(idx)
    }

    override fun removeItemAt(index: Int) { clearSlot(index) }

    /** Legacy: same as swapSlots. */
    override fun swapItems(from: Int, to: Int) {
        swapSlots(from, to)
    }

    /**
     * Legacy [SectionAdapter.insertItemDirect]. Static sections route
     * through [insertWithShift]; if there's no free slot in the
     * section, the request is ignored — the display count must stay
     * at `slotCount`. Empty `items` means the template was never set
     * before the insert; warn + drop.
     */
    override fun insertItemDirect(index: Int, item: ItemModel) {
        if (items.isEmpty()) {
            Log.w(TAG, "insertItemDirect before the template is set")
            return
        }
        // The empty check above is required because coerceIn(0, -1) throws. Out-of-range indices
        // clamp, so 10 on six slots becomes 5.
        if (!insertWithShift(index.coerceIn(0, items.lastIndex), item)) {
            Log.w(TAG, "insertItemDirect on a full static section ignored")
        }
    }

    override fun removeItemDirect(index: Int) { clearSlot(index) }
}
