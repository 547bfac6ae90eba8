package ca.pelrafen.atvlauncher.components

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView

class HintChipBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    /**
     * Holds the last hint built, so setting the same string again skips the rebuild.
     */
    private var currentHint: String? = null
    private var textSizePx: Float = resources.getDimension(R.dimen.atv_components_hint_text_size)
    /**
     * Matches [TEXT] tokens, with group 1 holding the inner text. Empty brackets "[]" don't match
     * and stay literal.
     */
    private val chipTokenRegex = Regex("\\[([^\\]]+)\\]")
    private val chipSpacingPx: Int
    private val chipMarginPx: Int

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        isFocusable = false
        isClickable = false
        // These must be read before setHint runs from the attribute below, or the chip margins
        // would still be 0.
        chipSpacingPx = resources.getDimensionPixelSize(R.dimen.atv_components_hint_chip_spacing)
        chipMarginPx = resources.getDimensionPixelSize(R.dimen.atv_components_hint_chip_margin)

        if (attrs != null) {
            val ta = context.obtainStyledAttributes(attrs, R.styleable.HintChipBar)
            try {
                if (ta.hasValue(R.styleable.HintChipBar_atv_components_hint_text_size)) {
                    textSizePx = ta.getDimension(
                        R.styleable.HintChipBar_atv_components_hint_text_size,
                        textSizePx
                    )
                }
                // Runs after textSizePx is read, so the first children already use the attribute
                // size.
                ta.getString(R.styleable.HintChipBar_atv_components_hint_text)?.let { setHint(it) }
            } finally {
                ta.recycle()
            }
        }
    }

    fun setHint(hint: String) {
        if (hint == currentHint) return
        currentHint = hint

        removeAllViews()

        // split always yields one more part than there are matches, so part i is followed by chip
        // i. For example, "Press [OK] to open [MENU]" gives text, chip, text, chip, and the
        // trailing empty part is dropped. An empty hint adds no children.
        val matches = chipTokenRegex.findAll(hint).map { it.groupValues[1] }.toList()
        val parts = hint.split(chipTokenRegex)

        parts.forEachIndexed { index, text ->
            text.trim().takeIf { it.isNotEmpty() }?.let { addView(makeTextView(it)) }
            matches.getOrNull(index)?.let { addView(makeChip(it)) }
        }

        // Margins are set on chips only: chipMargin where a chip meets
        // regular text, chipSpacing between adjacent chips, and none at the
        // bar edges.
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child !is KeyChipView) continue
            val lp = child.layoutParams as LayoutParams

            // For text, chip, chip, text: the first chip gets start chipMargin and end 0, and the
            // second gets start chipSpacing and end chipMargin.
            val leftIsChip = i > 0 && getChildAt(i - 1) is KeyChipView
            val rightIsChip = i < childCount - 1 && getChildAt(i + 1) is KeyChipView

            // Leading edge: none for the first child, chipSpacing after an
            // adjacent chip, chipMargin after regular text.
            lp.marginStart = when {
                i == 0 -> 0
                leftIsChip -> chipSpacingPx
                else -> chipMarginPx
            }
            // Trailing edge: none for the last child or before an adjacent
            // chip, chipMargin before regular text.
            lp.marginEnd = when {
                i == childCount - 1 -> 0
                rightIsChip -> 0
                else -> chipMarginPx
            }
            child.layoutParams = lp
        }
    }

    /**
     * Sets the text size of all chips and regular text views from a base
     * text size. Each chip's visual size is automatically scaled by
     * [CHIP_SIZE_RATIO] internally so the caller doesn't need to pass an
     * already-scaled value.
     */
    fun setTextSize(unit: Int, size: Float) {
        // The value is converted to px once. COMPLEX_UNIT_PX passes it through unchanged.
        textSizePx = TypedValue.applyDimension(unit, size, resources.displayMetrics)
        // Clearing currentHint lets the next setHint rebuild even with an identical string.
        // Existing children are resized in place below.
        currentHint = null
        rebuildWithCurrentSize()
    }

    /** Convenience: show/hide the bar without touching child views. */
    fun show() { visibility = VISIBLE }
    fun hide() { visibility = GONE }

    private fun makeTextView(text: String): TextView = TextView(context).apply {
        this.text = text
        setTextColor(0xFFFFFFFF.toInt())
        // Regular text gets the full base size.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizePx)
        isFocusable = false
        isClickable = false
    }

    private fun makeChip(label: String): KeyChipView = KeyChipView(context).apply {
        this.text = label
        // Scale the chip down to match the pill proportions.
        setChipTextSizeFromBase(textSizePx)
    }

    /** Rebuilds all children with the current textSizePx. */
    private fun rebuildWithCurrentSize() {
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            // KeyChipView is itself a TextView, so it must be tested before the plain TextView
            // branch.
            if (child is KeyChipView) {
                child.setChipTextSizeFromBase(textSizePx)
            } else if (child is TextView) {
                child.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizePx)
            }
        }
    }

    companion object {
        /**
         * Scale factor applied to chip text relative to main text.
         * 0.70 gives noticeably smaller chips (e.g. base 16sp → chips 11.2sp).
         */
        const val CHIP_SIZE_RATIO = 0.7f
    }
}
