/*
 * Contract for ratio measuring: set a ratio and datum side, report a measured size, or switch
 * ratio measuring off.
 */
package ca.pelrafen.atvlauncher.widget.RatioRelativeLayout

// Delegate 模式
interface RatioMeasureDelegate {
    //设置测量结果
    fun setDelegateMeasuredDimension(measuredWidth: Int, measuredHeight: Int)
    fun setRatio(datumWidth: Float, datumHeight: Float)
    fun setRatioDatumMode(ratioDatumMode: RatioDatumMode)
    //关闭比例测量，恢复原始测量
    fun disableRatioMode()
}
