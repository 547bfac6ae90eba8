/*
 * Keeps one process-wide LRU cache of bitmaps keyed by string, sized in kilobytes up to an eighth
 * of the maximum heap. getShadow builds a key from every drawing parameter, returns the cached
 * bitmap on a hit, and on a miss draws a filled rounded rectangle with a shadow layer and stores
 * it. Drawing failures from OutOfMemoryError come back as null and nothing is cached.
 */
package ca.pelrafen.atvlauncher.graphics

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.Log

import androidx.collection.LruCache

import kotlin.math.abs

object ShadowBitmapCache {

    private const val TAG = "ShadowBitmapCache"
    private lateinit var lruCache: LruCache<String, Bitmap>

    init {
        // Counted in KB to match sizeOf; a 512 MB heap gives 524288 KB and a 65536 KB cap.
        val maxMemory = (Runtime.getRuntime().maxMemory() / 1024).toInt()
        val cacheSize = maxMemory / 8 // an eighth of the max heap, in KB
        Log.d(TAG, "Initialize cache, size = $cacheSize")
        lruCache = object : LruCache<String, Bitmap>(cacheSize) {
            override fun sizeOf(key: String, value: Bitmap): Int {
                // A 256x256 ARGB_8888 bitmap has 1024 row bytes, so 1024 * 256 / 1024 = 256 KB.
                return value.rowBytes * value.height / 1024
            }
        }
    }

    fun put(key: String, value: Bitmap) {
        // The first bitmap stored under a key is kept; a later put with the same key leaves it in
        // place.
        val existing = lruCache.get(key)
        if (existing == null) {
            lruCache.put(key, value)
        }
    }

    operator fun get(key: String?): Bitmap? {
        return if (key != null) lruCache.get(key) else null
    }

    fun remove(key: String) {
        lruCache.remove(key)
    }

    fun clear() {
        lruCache.evictAll()
    }

    fun getShadow(
        shadowWidth: Int,
        shadowHeight: Int,
        cornerRadius: Float,
        shadowRadius: Float,
        dx: Float,
        dy: Float,
        shadowColor: Int,
        fillColor: Int
    ): Bitmap? {
        // Any parameter that differs, colors included, yields a separate cache entry.
        val key = "shadow_${shadowWidth}_${shadowHeight}_${cornerRadius}_${shadowRadius}_${dx}_${dy}_${shadowColor}_${fillColor}"
        var bitmap = get(key)
        if (bitmap == null) {
            bitmap = createShadowBitmap(shadowWidth, shadowHeight, cornerRadius, shadowRadius, dx, dy, shadowColor, fillColor)
                ?: return null // OOM — return null so caller skips shadow gracefully
            put(key, bitmap)
        }
        return bitmap
    }

    private fun createShadowBitmap(
        shadowWidth: Int,
        shadowHeight: Int,
        cornerRadius: Float,
        shadowRadius: Float,
        dx: Float,
        dy: Float,
        shadowColor: Int,
        fillColor: Int
    ): Bitmap? {
        return try {
            val bitmap = Bitmap.createBitmap(shadowWidth, shadowHeight, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            // Insetting by shadowRadius leaves room inside the bitmap for the blurred edge.
            val rect = RectF(
                shadowRadius,
                shadowRadius,
                shadowWidth - shadowRadius,
                shadowHeight - shadowRadius
            )

            // Both signs shrink the rectangle on both sides by the absolute offset, keeping it
            // centered; height 100, radius 10, dy -6 gives top 16 and bottom 84.
            if (dy > 0) {
                rect.top += dy
                rect.bottom -= dy
            } else if (dy < 0) {
                rect.top += abs(dy)
                rect.bottom -= abs(dy)
            }
            if (dx > 0) {
                rect.left += dx
                rect.right -= dx
            } else if (dx < 0) {
                rect.left += abs(dx)
                rect.right -= abs(dx)
            }

            val paint = Paint()
            paint.isAntiAlias = true
            paint.color = fillColor
            paint.style = Paint.Style.FILL
            paint.setShadowLayer(shadowRadius, dx, dy, shadowColor)
            canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint)

            bitmap
        } catch (e: OutOfMemoryError) {
            Log.w(TAG, "OOM creating shadow bitmap (${shadowWidth}x$shadowHeight), skipping shadow")
            null
        }
    }
}
