package ca.pelrafen.atvlauncher.clockwidgets.render

import android.content.Context
import android.graphics.Typeface
import android.os.Build
import java.util.concurrent.ConcurrentHashMap

/**
 * Process-wide font registry.
 *
 * Variable fonts are built once per (path + weight) with `Typeface.Builder`
 * and cached; when the asset can't be loaded (no context, API < 26, or a
 * build failure) a system fallback is cached under the same key instead.
 */
object ClockFonts {

    /**
     * Variable asset paths double as the first half of each cache key in variable().
     */
    private const val JOST = "fonts/jost_variable.ttf"
    private const val ARCHIVO = "fonts/archivo_variable.ttf"
    private const val ANTON = "fonts/anton_regular.ttf"
    private const val FRAUNCES = "fonts/fraunces_variable.ttf"
    private const val FRAUNCES_ITALIC = "fonts/fraunces_italic_variable.ttf"
    private const val JETBRAINS_MONO = "fonts/jetbrains_mono_variable.ttf"
    private const val BIG_SHOULDERS = "fonts/big_shoulders_display_variable.ttf"

    /**
     * Volatile so a context attached on one thread is visible to font lookups on another.
     */
    @Volatile private var appContext: Context? = null
    private val cache = ConcurrentHashMap<String, Typeface>()

    /** Supplies the context whose assets the fonts are loaded from. */
    fun attach(context: Context) {
        // Keeps the application context rather than the passed one, so the process-wide object
        // holds no Activity.
        appContext = context.applicationContext
    }

    // ---- Variable-font accessors ---------------------------------------

    fun jost(weight: Int): Typeface = variable(JOST, weight) {
        // Weights up to 200 map to the thin system family and anything heavier to light.
        Typeface.create(if (weight <= 200) "sans-serif-thin" else "sans-serif-light", Typeface.NORMAL)
    }

    fun archivo(weight: Int): Typeface = variable(ARCHIVO, weight) {
        // Tries the same file as a plain static typeface before the system sans; this also returns
        // null when no context is attached.
        staticTypeface(ARCHIVO)
            ?: Typeface.create(Typeface.SANS_SERIF, if (weight >= 600) Typeface.BOLD else Typeface.NORMAL)
    }

    /** Anton is a static single-weight display font. */
    fun anton(): Typeface {
        return staticTypeface(ANTON)
            ?: Typeface.create("sans-serif-condensed", Typeface.BOLD)
    }

    /**
     * Fraunces is built with `'opsz' 144` added to the weight axis; without
     * the asset it falls back to the system serif.
     */
    fun fraunces(weight: Int, italic: Boolean = false): Typeface {
        val path = if (italic) FRAUNCES_ITALIC else FRAUNCES
        return variable(path, weight, extraAxes = ", 'opsz' 144") {
            Typeface.create(Typeface.SERIF, if (italic) Typeface.ITALIC else Typeface.NORMAL)
        }
    }

    fun jetbrainsMono(weight: Int): Typeface = variable(JETBRAINS_MONO, weight) {
        Typeface.create(Typeface.MONOSPACE, if (weight >= 600) Typeface.BOLD else Typeface.NORMAL)
    }

    fun bigShoulders(weight: Int): Typeface = variable(BIG_SHOULDERS, weight) {
        staticTypeface(BIG_SHOULDERS)
            ?: Typeface.create("sans-serif-condensed", if (weight >= 600) Typeface.BOLD else Typeface.NORMAL)
    }

    // ---- Internals -----------------------------------------------------

    private fun variable(
        path: String,
        weight: Int,
        extraAxes: String = "",
        fallback: () -> Typeface,
    ): Typeface {
        // Key is path plus weight, e.g. "fonts/jost_variable.ttf#300"; extraAxes is not part of
        // it, so one path must always be built with the same extra axes.
        val key = "$path#$weight"
        cache[key]?.let { return it }
        val ctx = appContext ?: return fallback().also { cache[key] = it }
        // Typeface.Builder and font variation settings need API 26 (O).
        val built = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Any exception while building from the asset yields the fallback instead of
            // propagating.
            runCatching {
                // Variation string reads e.g. "'wght' 300", or "'wght' 400, 'opsz' 144" for
                // Fraunces.
                Typeface.Builder(ctx.assets, path)
                    .setFontVariationSettings("'wght' $weight$extraAxes")
                    .setWeight(weight)
                    .build()
            }.getOrNull() ?: fallback()
        } else {
            fallback()
        }
        cache[key] = built
        return built
    }

    private fun staticTypeface(path: String): Typeface? {
        // Cached under the bare path, which can't collide with variable keys since those always
        // end in "#weight".
        cache[path]?.let { return it }
        // Nothing is cached here before attach, so a later call can still load the asset.
        val ctx = appContext ?: return null
        val tf = runCatching { Typeface.createFromAsset(ctx.assets, path) }.getOrNull() ?: return null
        cache[path] = tf
        return tf
    }
}
