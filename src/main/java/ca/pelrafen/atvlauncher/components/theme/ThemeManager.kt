/*
 * Keeps the app-wide current theme in one state flow that collectors observe; applying or loading
 * a theme replaces that value.
 */
package ca.pelrafen.atvlauncher.components.theme

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

object ThemeManager {
    private val _theme = MutableStateFlow(ThemeData())
    val theme: StateFlow<ThemeData> = _theme.asStateFlow()

    fun applyTheme(themeData: ThemeData) {
        _theme.value = themeData
    }

    fun loadFromJson(jsonString: String): ThemeData {
        // If decoding throws, the current theme stays unchanged.
        return JsonThemeLoader.decode(jsonString).also { applyTheme(it) }
    }

    fun current(): ThemeData = _theme.value
}
