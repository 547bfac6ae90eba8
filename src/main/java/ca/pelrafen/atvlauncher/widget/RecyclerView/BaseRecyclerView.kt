/*
 * A RecyclerView that draws children into its padding, never shows overscroll effects, and offers
 * a drawing-order hook for subclasses.
 */
package ca.pelrafen.atvlauncher.widget.RecyclerView

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * 可调整绘制顺序的RecyclerView
 */
open class BaseRecyclerView : RecyclerView {

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        clipToPadding = false
        overScrollMode = View.OVER_SCROLL_NEVER
    }

    /**
     * This is only consulted when child drawing order is enabled, and here it keeps the default
     * order.
     */
    protected override fun getChildDrawingOrder(childCount: Int, i: Int): Int {
        return super.getChildDrawingOrder(childCount, i)
    }

}
