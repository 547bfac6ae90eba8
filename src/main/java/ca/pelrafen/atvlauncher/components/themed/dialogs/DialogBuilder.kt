package ca.pelrafen.atvlauncher.components.themed.dialogs

import android.content.Context
import android.view.View

/**
 * Builder for [Dialog] instances. All fields have defaults.
 *
 * Usage:
 * ```kotlin
 * DialogBuilder(context).apply {
 *     title = "Confirm"
 *     subtitle = "Are you sure?"
 *     positiveButton("Yes") { dialog -> /* ... */ }
 *     negativeButton("Cancel")
 *     initialFocusButton = DialogButtonType.POSITIVE
 * }.show()
 * ```
 *
 * The [show] method constructs the [Dialog], applies all settings, and calls
 * [Dialog.show].
 */
class DialogBuilder(private val context: Context) {

    /**
     * Optional dialog title.
     */
    var title: String? = null

    /**
     * Optional subtitle.
     */
    var subtitle: String? = null

    /**
     * Optional content view. Used instead of [contentLayoutRes] when set.
     */
    var contentView: View? = null

    /**
     * Optional content layout resource to inflate when no [contentView] is set.
     */
    var contentLayoutRes: Int = 0

    /**
     * Width of the dialog in SDP units. Defaults to 540.
     */
    var widthSdp: Float = 540f

    /**
     * Optional fraction of screen width to use as the dialog width. When set,
     * it is applied after [widthSdp].
     */
    var widthFraction: Float? = null

    /**
     * Optional hint text.
     */
    var hint: String? = null

    /**
     * Whether the dialog is cancelable.
     * Defaults to `true`.
     */
    var cancelable: Boolean = true

    /**
     * Optional resource id of an icon drawn in the title row.
     */
    var titleIcon: Int = 0

    /**
     * Optional color for [titleIcon].
     */
    var titleIconTint: Int? = null

    /**
     * Whether to draw the close affordance of the dialog.
     * Defaults to `false`.
     */
    var showCloseButton: Boolean = false

    /**
     * Optional button to focus on show, e.g. [DialogButtonType.POSITIVE].
     */
    var initialFocusButton: DialogButtonType? = null

    /**
     * Kept in insertion order. Adding a type twice keeps both entries, and both are passed to the
     * dialog.
     */
    private val buttons: MutableList<ButtonDef> = ArrayList()

    /**
     * Add a positive button.
     *
     * @param text the button label
     * @param dismissOnClick whether clicking dismisses the dialog
     * @param action called when the button is clicked
     */
    fun positiveButton(
        text: String,
        dismissOnClick: Boolean = true,
        action: ((Dialog) -> Unit)? = null
    ) {
        buttons.add(ButtonDef(DialogButtonType.POSITIVE, text, dismissOnClick, action))
    }

    /**
     * Add a negative button.
     *
     * @param text the button label
     * @param dismissOnClick whether clicking dismisses the dialog
     * @param action called when the button is clicked
     */
    fun negativeButton(
        text: String,
        dismissOnClick: Boolean = true,
        action: ((Dialog) -> Unit)? = null
    ) {
        buttons.add(ButtonDef(DialogButtonType.NEGATIVE, text, dismissOnClick, action))
    }

    /**
     * Add a neutral button.
     *
     * @param text the button label
     * @param dismissOnClick whether clicking dismisses the dialog
     * @param action called when the button is clicked
     */
    fun neutralButton(
        text: String,
        dismissOnClick: Boolean = true,
        action: ((Dialog) -> Unit)? = null
    ) {
        buttons.add(ButtonDef(DialogButtonType.NEUTRAL, text, dismissOnClick, action))
    }

    /**
     * Build and show the dialog.
     *
     * Applies all configured settings, buttons (in the order they were added),
     * and focus configuration, then calls [Dialog.show].
     *
     * @return the created [Dialog] instance
     */
    fun show(): Dialog {
        // Each call builds a new Dialog from the current fields and the same button list. Calling
        // it twice shows two dialogs.
        val dialog = Dialog(context).apply {
            title?.let { setTitle(it) }
            subtitle?.let { setSubtitle(it) }
            // Zero means no icon. In that case the tint is never applied.
            if (titleIcon != 0) setTitleIcon(titleIcon, titleIconTint)
            val view = contentView
            // A set contentView takes precedence. The layout resource is inflated only when no
            // view is set and the resource is non-zero.
            if (view != null) {
                setContent(view)
            } else if (contentLayoutRes != 0) {
                setContentLayout(contentLayoutRes)
            }
            // The sdp width is always applied. A fraction, when set, comes after it.
            setWidthSdp(widthSdp)
            widthFraction?.let { setWidthFraction(it) }
            setCancelable(cancelable)
            setShowCloseButton(showCloseButton)
            hint?.let { setHint(it) }
        }

        // Buttons are added only after all other settings, in the order the builder methods were
        // called.
        for (def in buttons) {
            when (def.type) {
                DialogButtonType.POSITIVE ->
                    dialog.setPositiveButton(def.text, def.dismissOnClick, def.action)
                DialogButtonType.NEGATIVE ->
                    dialog.setNegativeButton(def.text, def.dismissOnClick, def.action)
                DialogButtonType.NEUTRAL ->
                    dialog.setNeutralButton(def.text, def.dismissOnClick, def.action)
            }
        }

        // This is passed even when null, so the dialog's own default focus decides.
        dialog.setInitialFocusButton(initialFocusButton)
        // The dialog is shown only after content, buttons and focus are configured.
        dialog.show()
        return dialog
    }

    private data class ButtonDef(
        val type: DialogButtonType,
        val text: String,
        val dismissOnClick: Boolean,
        val action: ((Dialog) -> Unit)?
    )
}
