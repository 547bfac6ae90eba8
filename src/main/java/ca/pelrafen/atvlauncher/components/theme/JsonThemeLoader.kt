/*
 * Converts theme JSON to ThemeData and back through one shared Json setup, and reads a whole asset
 * or raw resource as UTF-8 text before passing it to decode.
 */
package ca.pelrafen.atvlauncher.components.theme

import android.content.Context
import kotlinx.serialization.json.Json

object JsonThemeLoader {
    private val json = Json {
        // Unknown keys are skipped and relaxed syntax is accepted, so extra fields in a theme file
        // do not make decoding fail.
        ignoreUnknownKeys = true
        isLenient = true
        encodeDefaults = true
        prettyPrint = true
    }

    fun decode(jsonString: String): ThemeData {
        return json.decodeFromString<ThemeData>(jsonString)
    }

    fun encode(themeData: ThemeData): String {
        return json.encodeToString<ThemeData>(themeData)
    }

    fun loadFromAssets(context: Context, path: String): ThemeData {
        val jsonString = context.assets.open(path)
            .bufferedReader(Charsets.UTF_8)
            .use { it.readText() }
        return decode(jsonString)
    }

    fun loadFromRaw(context: Context, resId: Int): ThemeData {
        val jsonString = context.resources.openRawResource(resId)
            .bufferedReader(Charsets.UTF_8)
            .use { it.readText() }
        return decode(jsonString)
    }
}
