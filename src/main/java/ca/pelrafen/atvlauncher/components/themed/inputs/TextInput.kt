package ca.pelrafen.atvlauncher.components.themed.inputs

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.text.InputType
import android.util.AttributeSet
import android.util.TypedValue
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatEditText
import androidx.core.content.res.use
import ca.pelrafen.atvlauncher.components.R
import ca.pelrafen.atvlauncher.components.theme.InputTokens
import ca.pelrafen.atvlauncher.components.theme.ShapeConfig
import ca.pelrafen.atvlauncher.components.theme.ShapeType
import ca.pelrafen.atvlauncher.components.theme.ThemeManager
import ca.pelrafen.atvlauncher.components.themed.internal.applyShapeBackground
import ca.pelrafen.atvlauncher.components.themed.internal.hairlineToPx
import ca.pelrafen.atvlauncher.components.themed.internal.observeStateFlow
import ca.pelrafen.atvlauncher.components.themed.internal.sdpToPx
import ca.pelrafen.atvlauncher.components.themed.internal.sspToPx

/**
 * Text input with theme-aware focus state and a controllable IME action.
 *
 * Applies to all input tokens:
 *  - Unfocused border  → theme.inputs.borderColor / borderWidthPx
 *  - Focused border    → theme.inputs.focusedBorderColor / focusedBorderWidthPx
 *  - Fill color        → theme.inputs.fillColor
 *  - Text/hint colors  → theme.inputs.textColor / hintColor
 *  - Corner radius     → theme.inputs.cornerRadiusSdp
 *  - Padding           → theme.inputs.paddingHorizontalSdp / paddingVerticalSdp
 *  - Text size         → theme.inputs.textSizeSsp (overridable)
 *
 * XML attributes (TextInput styleable):
 *  - app:atv_components_input_text             String  — initial text
 *  - app:atv_components_input_hint             String  — hint text
 *  - app:atv_components_input_text_size        Dim     — text size override
 *  - app:atv_components_input_text_color       Color   — text color override
 *  - app:atv_components_input_ime_action       Enum    — done (default) / next
 */
class TextInput @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : FrameLayout(context, attrs, defStyleAttr) {

    /** The inner EditText, for advanced usage (adding TextWatcher, custom input type, etc.) */
    val editText: AppCompatEditText

    /** IME action triggered when the user presses the action key or Enter. */
    var imeAction: ImeAction = ImeAction.DONE
        set(value) { field = value; applyImeAction() }

    enum class ImeAction {
        /** Collapse keyboard on done (actionDone). */
        DONE,
        /** Forward focus to the next field (actionNext). */
        NEXT,
    }

    /**
     * Kept so updateBorder can change the stroke in place. It stays null if applyShapeBackground
     * returns anything other than a GradientDrawable, and then focus changes leave the border
     * unchanged.
     */
    private var backgroundDrawable: GradientDrawable? = null

    // ---- XML attrs ------------------------------------------------------------

    private var attrText: String? = null
    private var attrHint: String? = null
    /**
     * Already in pixels, because getDimension converts the dimension. Null means the theme's
     * textSizeSsp is used.
     */
    private var attrOverrideTextSize: Float? = null
    private var attrOverrideTextColor: Int? = null
    private var attrImeAction = ImeAction.DONE

    init {
        clipChildren = false
        clipToPadding = false

        // Read XML attrs early so they are available in applyTheme().
        if (attrs != null) {
            context.obtainStyledAttributes(attrs, R.styleable.TextInput).use { a ->
                attrText = a.getString(R.styleable.TextInput_atv_components_input_text)
                attrHint = a.getString(R.styleable.TextInput_atv_components_input_hint)
                if (a.hasValue(R.styleable.TextInput_atv_components_input_text_size)) {
                    // The -1 default is only a marker. Negative sizes are dropped so the theme
                    // size applies.
                    a.getDimension(R.styleable.TextInput_atv_components_input_text_size, -1f)
                        .takeIf { it >= 0 }
                        ?.let { attrOverrideTextSize = it }
                }
                if (a.hasValue(R.styleable.TextInput_atv_components_input_text_color)) {
                    attrOverrideTextColor = a.getColor(R.styleable.TextInput_atv_components_input_text_color, 0)
                }
                // Enum value 1 maps to NEXT. 0, a missing attribute and any unknown value all map
                // to DONE.
                attrImeAction = when (a.getInt(R.styleable.TextInput_atv_components_input_ime_action, 0)) {
                    1 -> ImeAction.NEXT
                    else -> ImeAction.DONE
                }
            }
        }

        // Must be assigned before the imeAction setter runs, because applyImeAction reads
        // editText. The property initializer above sets the field without calling the setter.
        editText = AppCompatEditText(context).apply {
            setSingleLine()
            inputType = InputType.TYPE_CLASS_TEXT
            // The EditText draws no background of its own, so only the parent's themed shape
            // shows.
            background = null  // Background drawn on the FrameLayout parent
            // Padding starts at zero. applyTheme replaces it with the theme padding.
            setPadding(0, 0, 0, 0)
        }

        addView(editText, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))

        // Apply initial XML values (theme-dependent values like shape/size are applied in applyTheme)
        attrText?.let { editText.setText(it) }
        attrHint?.let { editText.hint = it }
        // Goes through the setter so imeOptions is written to the EditText.
        imeAction = attrImeAction

        // Swap the border between its focused and unfocused look.
        editText.setOnFocusChangeListener { _, hasFocus -> updateBorder(hasFocus) }
        // "Next" actions are left to the system to move focus; any other action hides the keyboard.
        editText.setOnEditorActionListener { _, actionId, _ ->
            val forwardsFocus = actionId == EditorInfo.IME_ACTION_NEXT ||
                    (actionId == EditorInfo.IME_ACTION_UNSPECIFIED && imeAction == ImeAction.NEXT)

            // Returning true consumes the action after hiding the keyboard. Returning false lets
            // the system move focus to the next field.
            if (!forwardsFocus) {
                inputMethodManager()?.hideSoftInputFromWindow(editText.windowToken, 0)
                true
            } else {
                false
            }
        }

        // Applied once now so the view is styled before it is attached. The flow then delivers the
        // current theme again on every attach.
        applyTheme(ThemeManager.current().inputs)
        observeStateFlow(ThemeManager.theme) { applyTheme(it.inputs) }
    }

    // ---- Private methods ------------------------------------------------------

    private fun applyTheme(tokens: InputTokens) {
        val radiusPx = tokens.cornerRadiusSdp.sdpToPx(context).toFloat()
        // Each call builds a new drawable with the unfocused stroke. The call to updateBorder at
        // the end corrects the stroke if the field has focus.
        backgroundDrawable = applyShapeBackground(
            ShapeConfig(
                ShapeType.RECTANGLE,
                radiusPx,
                tokens.fillColor,
                tokens.borderWidthPx.hairlineToPx().toFloat(),
                tokens.borderColor,
            ),
        ) as? GradientDrawable

        val padH = tokens.paddingHorizontalSdp.sdpToPx(context)
        val padV = tokens.paddingVerticalSdp.sdpToPx(context)
        editText.setPadding(padH, padV, padH, padV)

        // The XML override is already in pixels, so only the theme value is converted.
        val textSizePx = attrOverrideTextSize ?: tokens.textSizeSsp.sspToPx(context)
        editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizePx)
        // Color.parseColor throws IllegalArgumentException for a color string it cannot parse.
        editText.setTextColor(attrOverrideTextColor ?: Color.parseColor(tokens.textColor))
        editText.setHintTextColor(Color.parseColor(tokens.hintColor))

        updateBorder(editText.isFocused)
    }

    private fun applyImeAction() {
        editText.imeOptions = when (imeAction) {
            ImeAction.DONE -> EditorInfo.IME_ACTION_DONE
            ImeAction.NEXT -> EditorInfo.IME_ACTION_NEXT
        }
    }

    private fun inputMethodManager(): InputMethodManager? {
        return context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
    }

    /** Swaps border color and width between unfocused and focused state. */
    private fun updateBorder(focused: Boolean) {
        // Reads the current theme directly, not the tokens passed to applyTheme.
        val t = ThemeManager.current().inputs
        val borderPx = (if (focused) t.focusedBorderWidthPx else t.borderWidthPx).hairlineToPx()
        val borderColor = Color.parseColor(if (focused) t.focusedBorderColor else t.borderColor)
        backgroundDrawable?.setStroke(borderPx, borderColor)
    }

    // ---- Public API ----------------------------------------------------------

    fun setText(text: String) { editText.setText(text) }
    /**
     * Returns an empty string when the EditText has no text.
     */
    fun getText(): String = editText.text?.toString() ?: ""
    fun setHint(hint: String) { editText.hint = hint }
}
