/*
 * A GridLayoutManager whose span count is the product of the distinct per-row item counts
 * registered per view type. Each mapped type gets an equal share of a row, and unmapped types fill
 * a whole row.
 */
package ca.pelrafen.atvlauncher.widget.RecyclerView

import android.content.Context
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

class BaseGridLayoutManager(private val context: Context, adapter: RecyclerView.Adapter<*>) : GridLayoutManager(context, 1) {
    private var focusedPosition = -1
    private var columnNumber = 1
    private var viewCountMapping = HashMap<Int, Int>()

    init {
        spanSizeLookup = object : SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                val viewType = adapter.getItemViewType(position)
                if (viewCountMapping[viewType] == null) {
                    return columnNumber
                }

                return columnNumber / viewCountMapping[viewType]!!
            }
        }
    }

    fun setViewCount(viewType: Int, count: Int) {
        viewCountMapping[viewType] = count
        // For example, counts 2, 3 and 3 give the distinct values 2 and 3, so there are 6 spans,
        // and a type with 3 per row gets span 2. An empty map folds to 1.
        columnNumber = viewCountMapping.map { it.value }.distinct().fold(1) { acc, i -> acc * i }
        spanCount = columnNumber
    }

    fun setViewCountMapping(viewCountMapping: HashMap<Int, Int>) {
        this.viewCountMapping = viewCountMapping
        columnNumber = this.viewCountMapping.map { it.value }.distinct().fold(1) { acc, i -> acc * i }
        spanCount = columnNumber
    }

}
