package ca.pelrafen.atvlauncher.components.themed.dialogs

/**
 * Identifies the type of a dialog button.
 *
 * Used for setting the initial focused button via [Dialog.setInitialFocusButton]
 * or [DialogBuilder.initialFocusButton].
 */
enum class DialogButtonType {
    /** The positive action button. */
    POSITIVE,

    /** The negative / dismissive action button. */
    NEGATIVE,

    /** The neutral button. */
    NEUTRAL
}
