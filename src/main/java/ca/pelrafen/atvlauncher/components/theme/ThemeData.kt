/*
 * Holds a whole theme as one serializable value: a version, a name, and one token group per kind
 * of UI element, each defaulting to its own no-argument instance.
 */
package ca.pelrafen.atvlauncher.components.theme

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so kotlinx.serialization treats each key as optional when
 * decoding, and a missing key takes its default.
 */
@Serializable
data class ThemeData(
    val version: Int = 1,
    val name: String = "Default Dark",
    val colors: ColorTokens = ColorTokens(),
    val dimensions: DimensionTokens = DimensionTokens(),
    val buttons: ButtonTokens = ButtonTokens(),
    val dialogs: DialogTokens = DialogTokens(),
    val menuDialogs: MenuDialogTokens = MenuDialogTokens(),
    val inputs: InputTokens = InputTokens(),
    val chips: ChipTokens = ChipTokens(),
    val tooltips: TooltipTokens = TooltipTokens(),
    val cards: CardTokens = CardTokens(),
    val alerts: AlertTokens = AlertTokens(),
    val statusBar: StatusBarTokens = StatusBarTokens(),
    val focusItem: FocusItemTokens = FocusItemTokens(),
    val columnPicker: ColumnPickerTokens = ColumnPickerTokens(),
)
