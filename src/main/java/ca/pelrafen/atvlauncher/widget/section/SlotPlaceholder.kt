package ca.pelrafen.atvlauncher.widget.section

import ca.pelrafen.atvlauncher.widget.RecyclerView.ItemModel

/**
 * Empty-cell placeholder for a slot position with no item assigned.
 */
interface SlotPlaceholder : ItemModel {
    /**
     * An Int index, not a [Slot] geometry, and mutable after creation.
     */
    var slot: Int
}
