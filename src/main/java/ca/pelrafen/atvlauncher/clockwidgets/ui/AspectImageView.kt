package ca.pelrafen.atvlauncher.clockwidgets.ui

import android.content.Context
import android.widget.ImageView

/** An ImageView whose width follows its height: width = height × aspect. */
class AspectImageView(context: Context) : ImageView(context) {

    private var aspect = 1f

    fun setAspect(aspect: Float) {
        this.aspect = aspect
        requestLayout()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val height = measuredHeight
        setMeasuredDimension((height * aspect).toInt(), height)
    }
}
