package ca.pelrafen.atvlauncher.widget.RecyclerView

/** Diffs [ItemModel]s by equality: an equal item is the same item with the same contents. */
class DefaultDiffCallback : DiffCallback<ItemModel>() {

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean =
        oldItems[oldItemPosition] == newItems[newItemPosition]

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean =
        oldItems[oldItemPosition] == newItems[newItemPosition]
}
