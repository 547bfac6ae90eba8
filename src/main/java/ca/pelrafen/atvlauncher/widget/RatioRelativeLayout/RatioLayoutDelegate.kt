package ca.pelrafen.atvlauncher.widget.RatioRelativeLayout

import android.view.View
import android.view.View.MeasureSpec
import kotlin.math.roundToInt

/**
 * Measures [view] at a fixed ratio: the datum side keeps the size it is offered and the other side
 * follows, e.g. a 16:9 ratio on a 320 px wide datum gives 180 px. The host then measures itself
 * and its children with [getWidthMeasureSpec] and [getHeightMeasureSpec].
 */
class RatioLayoutDelegate<T : View>(private val view: T) {

    private var datumWidth = 0f
    private var datumHeight = 0f
    private var datumMode = RatioDatumMode.DATUM_WIDTH
    private var widthMeasureSpec = 0
    private var heightMeasureSpec = 0

    fun setRatio(datumWidth: Float, datumHeight: Float) {
        this.datumWidth = datumWidth
        this.datumHeight = datumHeight
        view.requestLayout()
    }

    fun setRatioDatumMode(ratioDatumMode: RatioDatumMode) {
        datumMode = ratioDatumMode
        view.requestLayout()
    }

    fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        this.widthMeasureSpec = widthMeasureSpec
        this.heightMeasureSpec = heightMeasureSpec
        // Without a usable ratio the offered specs pass through unchanged.
        if (datumWidth <= 0f || datumHeight <= 0f) return
        if (datumMode == RatioDatumMode.DATUM_WIDTH) {
            val width = MeasureSpec.getSize(widthMeasureSpec)
            this.widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY)
            this.heightMeasureSpec = MeasureSpec.makeMeasureSpec(
                (width * datumHeight / datumWidth).roundToInt(), MeasureSpec.EXACTLY)
        } else {
            val height = MeasureSpec.getSize(heightMeasureSpec)
            this.heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY)
            this.widthMeasureSpec = MeasureSpec.makeMeasureSpec(
                (height * datumWidth / datumHeight).roundToInt(), MeasureSpec.EXACTLY)
        }
    }

    fun getWidthMeasureSpec(): Int = widthMeasureSpec

    fun getHeightMeasureSpec(): Int = heightMeasureSpec
}
