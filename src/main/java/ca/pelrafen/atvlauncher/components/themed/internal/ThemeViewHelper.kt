package ca.pelrafen.atvlauncher.components.themed.internal

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import ca.pelrafen.atvlauncher.components.theme.ShapeConfig
import java.util.concurrent.ConcurrentHashMap
import kotlin.math.max
import kotlin.math.roundToInt
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

// ---------------------------------------------------------------------------
// ThemeViewHelper — shared internal helpers used by all themed Views
//
// These are top-level functions so they can be called
// from any themed view without creating a new base class.
//
// sdpToPx:     sdp value → physical pixels via a "_<n>sdp" dimen resource lookup.
//              Falls back to standard dp→px if the resource isn't found.
// sspToPx:     ssp value (text in scale-independent pixels) → physical pixels.
//              Same lookup strategy as sdpToPx, using complex unit SP.
// ---------------------------------------------------------------------------

private val sdpResIdCache = ConcurrentHashMap<String, Int>()

/**
 * The value is rounded only to build the resource name, so 12.4f looks up "_12sdp". The fallback
 * uses the unrounded value: 12.4dp at density 2 gives 24.8, which toInt truncates to 24.
 */
internal fun Float.sdpToPx(context: Context): Int {
    val resources = context.resources
    val name = "_${roundToInt()}sdp"
    val resId = resourceId(context, name)

    return if (resId != 0) resources.getDimensionPixelSize(resId)
    else TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP, this, resources.displayMetrics,
    ).toInt()
}

internal fun Float.sspToPx(context: Context): Float {
    val resources = context.resources
    val name = "_${roundToInt()}ssp"
    val resId = resourceId(context, name)

    return if (resId != 0) resources.getDimensionPixelSize(resId).toFloat()
    else TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_SP, this, resources.displayMetrics,
    )
}

/** Call forms of the extensions in this file, as most themed views write them. */
@JvmName("sdpToPxOf")
internal fun sdpToPx(value: Float, context: Context): Int = value.sdpToPx(context)

@JvmName("sspToPxOf")
internal fun sspToPx(value: Float, context: Context): Float = value.sspToPx(context)

@JvmName("hairlineToPxOf")
internal fun hairlineToPx(value: Float): Int = value.hairlineToPx()

@JvmName("applyShapeBackgroundOf")
internal fun applyShapeBackground(view: View, shape: ShapeConfig): Drawable = view.applyShapeBackground(shape)

/**
 * Any positive width yields at least 1px, so 0.3 gives 1 and 1.6 gives 2. Zero or a negative width
 * gives 0.
 */
internal fun Float.hairlineToPx(): Int {
    if (this > 0f) return max(1, roundToInt())
    return 0
}

/**
 * Misses are cached as 0, so a missing name is looked up only once. Two threads racing here only
 * repeat the same lookup.
 */
private fun resourceId(context: Context, name: String): Int {
    sdpResIdCache[name]?.let { return it }
    val identifier = context.resources.getIdentifier(name, "dimen", context.packageName)
    sdpResIdCache[name] = identifier
    return identifier
}

/**
 * Sets this view's [ViewGroup.LayoutParams] size from sdp values, keeping
 * the current width/height when a dimension is null.
 */
internal fun View.setSizeSdp(
    widthSdp: Float?,
    heightSdp: Float?,
) {
    // WRAP_CONTENT params are created when none exist. A null dimension keeps the current width or
    // height.
    val lp = layoutParams ?: ViewGroup.LayoutParams(
        ViewGroup.LayoutParams.WRAP_CONTENT,
        ViewGroup.LayoutParams.WRAP_CONTENT,
    )
    widthSdp?.let { lp.width = it.sdpToPx(context) }
    heightSdp?.let { lp.height = it.sdpToPx(context) }
    // Reassigning the params makes the view apply the new size.
    layoutParams = lp
}

/**
 * Applies a [ShapeConfig] as this view's background, returning the drawable so
 * callers can mutate it later.
 */
internal fun View.applyShapeBackground(shape: ShapeConfig): Drawable {
    val drawable = shape.toDrawable()
    background = drawable
    return drawable
}

/**
 * Collects [flow] on the Main dispatcher while this view is attached to a
 * window, calling [block] for each value. Collection starts right away if the
 * view is already attached and stops when it is detached.
 */
internal fun <T> View.observeStateFlow(
    flow: StateFlow<T>,
    block: (T) -> Unit,
) {
    var scope: CoroutineScope? = null
    fun start() {
        // Guards against a second collector if start runs while a scope is already active.
        if (scope != null) return
        // Each attach gets a fresh scope, because a cancelled scope cannot launch again.
        val newScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
        scope = newScope
        newScope.launch { flow.collect { block(it) } }
    }
    fun stop() {
        scope?.cancel()
        scope = null
    }
    addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
        override fun onViewAttachedToWindow(v: View) = start()
        override fun onViewDetachedFromWindow(v: View) = stop()
    })
    // The attach callback does not fire for a view that is already attached. The listener stays
    // registered, so detaching and re-attaching restarts collection.
    if (isAttachedToWindow) start()
}
