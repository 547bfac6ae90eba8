/*
 * Hosts a HintChipBar inside a non-focusable FrameLayout, giving the bar a rounded translucent
 * dark background, inner padding and a bottom-end position with equal end and bottom margins. The
 * view starts GONE and is toggled only by show and hide, while setHint and setHintTextSize pass
 * straight through to the inner bar. Optional styled attributes set the text size and horizontal
 * alignment after the bar has been added, since setHintGravity edits the bar's existing layout
 * params.
 */
package ca.pelrafen.atvlauncher.components

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.widget.FrameLayout

/**
 * A pill-wrapped hint bar for Android TV.
 *
 * Renders a standalone semi-transparent rounded-rectangle pill pinned to the
 * bottom-right of its host FrameLayout, containing a single line of
 * styled key-chip text. Callers just call [setHint] / [show] / [hide].
 */
class HintBarView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    // ── internal children ────────────────────────────────────────────────
    private val chipBar: HintChipBar

    init {
        // Entire FrameLayout is non-focusable — pure overlay, no D-pad traps.
        isFocusable = false
        // Not clickable either, so this view does not consume touches meant for the views beneath
        // the overlay.
        isClickable = false

        // ── create and style the inner chip bar ─────────────────────────
        chipBar = HintChipBar(context).apply {
            // A new drawable is built per instance, so its colour and corner settings are not
            // shared with other bars.
            background = GradientDrawable().apply {
                shape = GradientDrawable.RECTANGLE
                cornerRadius = resources.getDimensionPixelSize(
                    R.dimen.atv_components_hint_pill_corner
                ).toFloat()
                setColor(PILL_COLOR)
            }
            val hp = resources.getDimensionPixelSize(
                R.dimen.atv_components_hint_pill_h_padding
            )
            val vp = resources.getDimensionPixelSize(
                R.dimen.atv_components_hint_pill_v_padding
            )
            // Padding sits inside the pill, so the chips keep a gap from its rounded edge.
            setPadding(hp, vp, hp, vp)
        }

        // ── position bottom-right inside this FrameLayout ────────────────
        val margin = resources.getDimensionPixelSize(
            R.dimen.atv_components_hint_screen_margin
        )
        // Equal end and bottom margins keep the pill the same distance from both edges;
        // setHintGravity can later change only the horizontal part.
        val fp = LayoutParams(
            LayoutParams.WRAP_CONTENT,
            LayoutParams.WRAP_CONTENT,
            Gravity.BOTTOM or Gravity.END
        ).apply {
            marginEnd = margin
            bottomMargin = margin
        }
        addView(chipBar, fp)

        // Start hidden
        visibility = GONE

        // ── apply custom attrs if declared ───────────────────────────────
        if (attrs != null) {
            val ta = context.obtainStyledAttributes(attrs, R.styleable.HintBarView)
            try {
                if (ta.hasValue(R.styleable.HintBarView_atv_components_hint_text_size)) {
                    // The size goes to the chip bar in pixels, which also rescales chips already
                    // built.
                    chipBar.setTextSize(
                        TypedValue.COMPLEX_UNIT_PX,
                        ta.getDimension(
                            R.styleable.HintBarView_atv_components_hint_text_size,
                            resources.getDimension(R.dimen.atv_components_hint_text_size)
                        )
                    )
                }
                if (ta.hasValue(R.styleable.HintBarView_atv_components_hint_gravity)) {
                    // Example: an attribute value of 1 maps to CENTER_HORIZONTAL, and any value
                    // other than 0 or 1, including the default 2, ends up as END.
                    setHintGravity(
                        gravityFromAttr(
                            ta.getInt(
                                R.styleable.HintBarView_atv_components_hint_gravity, 2
                            )
                        )
                    )
                }
            } finally {
                ta.recycle()
            }
        }
    }

    // ── public API ────────────────────────────────────────────────────────

    fun setHint(hint: String) {
        chipBar.setHint(hint)
    }

    fun setHintTextSize(unit: Int, size: Float) {
        chipBar.setTextSize(unit, size)
    }

    fun setHintGravity(horizontalGravity: Int) {
        val lp = chipBar.layoutParams as LayoutParams
        // Only the horizontal bits of the argument are kept and the pill stays bottom-aligned;
        // passing CENTER, for example, keeps CENTER_HORIZONTAL and drops its vertical part.
        lp.gravity = Gravity.BOTTOM or (horizontalGravity and Gravity.HORIZONTAL_GRAVITY_MASK)
        // Reassigning the params makes the new gravity take effect on the next layout pass.
        chipBar.layoutParams = lp
    }

    fun show() {
        // Visibility is set on this host rather than the chip bar, so hide also removes the whole
        // overlay from layout.
        visibility = VISIBLE
    }

    fun hide() {
        visibility = GONE
    }

    // ── helpers ──────────────────────────────────────────────────────────

    private fun gravityFromAttr(attrValue: Int): Int =
        when (attrValue) {
            0 -> Gravity.START
            1 -> Gravity.CENTER_HORIZONTAL
            else -> Gravity.END
        }

    companion object {
        /** 0xE1161616 — ~88 % opaque near-black. */
        private const val PILL_COLOR = 0xE1161616.toInt()
    }
}
