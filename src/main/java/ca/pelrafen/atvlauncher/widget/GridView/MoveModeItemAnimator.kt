/*
 * A DefaultItemAnimator whose move mode shortens move animations from 250 ms to 180 ms and makes
 * added items appear at once instead of fading in.
 */
package ca.pelrafen.atvlauncher.widget.GridView

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.RecyclerView

class MoveModeItemAnimator : DefaultItemAnimator() {

    private var instantAdds: Boolean = false
    private companion object {
        const val MOVE_MODE_MOVE_DURATION_MS = 180L
        const val DEFAULT_MOVE_DURATION_MS = 250L
    }


    init {
        supportsChangeAnimations = false
    }

    fun setMoveMode(enabled: Boolean) {
        instantAdds = enabled
        moveDuration = if (enabled) MOVE_MODE_MOVE_DURATION_MS else DEFAULT_MOVE_DURATION_MS
    }

    /**
     * In move mode, it ends any running animation on the holder, sets full opacity and reports the
     * add as finished; returning false means no animation is left pending.
     */
    override fun animateAdd(holder: RecyclerView.ViewHolder): Boolean {
        if (!instantAdds) return super.animateAdd(holder)

        endAnimation(holder)
        holder.itemView.alpha = 1f
        dispatchAddFinished(holder)
        return false
    }
}
