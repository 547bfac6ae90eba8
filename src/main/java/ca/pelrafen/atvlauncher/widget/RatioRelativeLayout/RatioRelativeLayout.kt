/*
 * Measures as a RelativeLayout, but when a ratio delegate exists it first passes the incoming
 * specs to the delegate's onMeasure and then measures itself and its children with the width and
 * height specs the delegate returns. Setting a ratio or a datum mode creates the delegate on first
 * use and forwards the value to it; disableRatioMode drops the delegate so later passes use the
 * parent's specs unchanged.
 */
package ca.pelrafen.atvlauncher.widget.RatioRelativeLayout

import android.content.Context
import android.util.AttributeSet
import android.widget.RelativeLayout

/**
 * 这是个以宽和高中的一个为准，按一定比例测量另一个的相对布局容器。
 */
open class RatioRelativeLayout : RelativeLayout, RatioMeasureDelegate {
    
    /**
     * Null means plain RelativeLayout measuring; it is set by whichever ratio setter runs first.
     */
    private var mRatioLayoutDelegate: RatioLayoutDelegate<*>? = null

    constructor(context: Context) : this(context, null)
    
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes)
    
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Copied to a local so the null check and the calls below use one instance.
        val delegate = mRatioLayoutDelegate
        val finalWidthMeasureSpec: Int
        val finalHeightMeasureSpec: Int

        if (delegate != null) {
            // Let the delegate calculate the measurement based on its logic
            delegate.onMeasure(widthMeasureSpec, heightMeasureSpec)

            // Get the final MeasureSpecs determined by the delegate
            finalWidthMeasureSpec = delegate.getWidthMeasureSpec()
            finalHeightMeasureSpec = delegate.getHeightMeasureSpec()
        } else {
            finalWidthMeasureSpec = widthMeasureSpec
            finalHeightMeasureSpec = heightMeasureSpec
        }
        
        // 对自身和子View进行measure
        super.onMeasure(finalWidthMeasureSpec, finalHeightMeasureSpec)
    }

    /* ---------------- RatioMeasureDelegate Implementation ----------------------*/
    
    override fun setDelegateMeasuredDimension(measuredWidth: Int, measuredHeight: Int) {
        // Exposes the protected setMeasuredDimension to callers that only hold the
        // RatioMeasureDelegate type.
        setMeasuredDimension(measuredWidth, measuredHeight)
    }
    
    override fun setRatio(datumWidth: Float, datumHeight: Float) {
        // Create delegate if it doesn't exist
        if (mRatioLayoutDelegate == null) {
            mRatioLayoutDelegate = RatioLayoutDelegate<RatioRelativeLayout>(this)
        }
        // Set ratio on the delegate
        mRatioLayoutDelegate!!.setRatio(datumWidth, datumHeight)
    }
    
    override fun setRatioDatumMode(ratioDatumMode: RatioDatumMode) {
        // Create delegate if it doesn't exist
        if (mRatioLayoutDelegate == null) {
            mRatioLayoutDelegate = RatioLayoutDelegate<RatioRelativeLayout>(this)
        }
        // Set mode on the delegate
        mRatioLayoutDelegate!!.setRatioDatumMode(ratioDatumMode)
    }
    
    override fun disableRatioMode() {
        // Dropping the delegate discards its ratio and mode; requestLayout makes the next pass use
        // the original specs.
        mRatioLayoutDelegate = null
        requestLayout()
    }
}
