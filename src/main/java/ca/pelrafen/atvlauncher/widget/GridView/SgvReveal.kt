/*
 * Scrolls the nearest SectionalGridView ancestor of origin just far enough to bring target fully
 * into view. It also reserves room for the section title when the target lies in its section's
 * first row.
 */
package ca.pelrafen.atvlauncher.widget.GridView

import android.graphics.Rect
import android.view.View

import ca.pelrafen.atvlauncher.widget.section.SectionView
import ca.pelrafen.atvlauncher.widget.section.SectionalGridView

object SgvReveal {
    fun scrollSgvToShowView(origin: View, target: View) {
        val sgv = generateSequence(origin.parent) { (it as? View)?.parent }
            .filterIsInstance<SectionalGridView>()
            .firstOrNull() ?: return
        // A detached view cannot be mapped into the outer view's coordinates.
        if (!target.isAttachedToWindow) return

        val targetRect = Rect(0, 0, target.width, target.height)
        try {
            // Throws when target is not a descendant of sgv; in that case no scroll happens.
            sgv.offsetDescendantRectToMyCoords(target, targetRect)
        } catch (_: IllegalArgumentException) {
            return
        }

        val sectionView = generateSequence(target.parent) { (it as? View)?.parent }
            .filterIsInstance<SectionView>()
            .firstOrNull()
        // Leave room for the section title when the target sits in the section's first row.
        val headerOffset = sectionView
            ?.takeIf { it.titleView.visibility == View.VISIBLE }
            ?.let {
                val rowRect = Rect(0, 0, target.width, target.height)
                it.offsetDescendantRectToMyCoords(target, rowRect)
                // Example: with contentFrame.top 40 and target height 100, a rowRect.top of 60 is
                // below 140, so the title's height is reserved.
                if (rowRect.top < it.contentFrame.top + target.height) it.titleView.measuredHeight else 0
            } ?: 0

        val viewTopInSgv = targetRect.top
        val viewBottomInSgv = targetRect.bottom
        val minVisibleY = sgv.paddingTop + headerOffset
        val maxVisibleY = sgv.height - sgv.paddingBottom
        // A target that is already fully visible needs no scroll.
        if (viewTopInSgv >= minVisibleY && viewBottomInSgv <= maxVisibleY) return

        // Example: if minVisibleY is 50 and the view's top is 20, deltaY is -30 and the view
        // scrolls up 30; otherwise the bottom overflow gives a positive delta.
        val deltaY = if (viewTopInSgv < minVisibleY) viewTopInSgv - minVisibleY
            else viewBottomInSgv - maxVisibleY
        // Stops any ongoing scroll so the smooth scroll starts from the current position.
        sgv.stopScroll()
        sgv.smoothScrollBy(0, deltaY)
    }
}
