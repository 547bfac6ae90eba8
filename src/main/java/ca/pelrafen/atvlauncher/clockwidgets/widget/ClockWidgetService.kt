/*
 * Draws clock widgets for a launcher host: each subclass supplies a face and a configure Activity,
 * and this class does the rest. Lifecycle callbacks record each widget's environment by id, while
 * onEnvironmentChanged, onUpdate and config-bus events call render. render drops ids with no
 * stored environment or no size, then queues work on one background thread shared by all
 * subclasses. That work loads the widget's config, builds a model for the current time, draws the
 * face into a bitmap, wraps it in RemoteViews whose click opens configuration, and pushes it with
 * the delay to just past the next minute.
 */
package ca.pelrafen.atvlauncher.clockwidgets.widget

import android.app.Activity
import android.app.PendingIntent
import android.content.ComponentName
import android.content.Intent
import android.graphics.Canvas
import android.util.Log
import android.widget.RemoteViews

import ca.pelrafen.atvlauncher.clockwidgets.R
import ca.pelrafen.atvlauncher.clockwidgets.config.ClockConfig
import ca.pelrafen.atvlauncher.clockwidgets.config.ClockConfigBus
import ca.pelrafen.atvlauncher.clockwidgets.render.ClockBitmaps
import ca.pelrafen.atvlauncher.clockwidgets.render.ClockFace
import ca.pelrafen.atvlauncher.clockwidgets.render.ClockFonts
import ca.pelrafen.atvlauncher.clockwidgets.render.ClockMetrics
import ca.pelrafen.atvlauncher.clockwidgets.render.ClockRenderModel
import ca.pelrafen.atvlauncher.widget.api.CustomWidgetContract
import ca.pelrafen.atvlauncher.widget.api.CustomWidgetService
import ca.pelrafen.atvlauncher.widget.api.WidgetEnvironment
import ca.pelrafen.atvlauncher.widget.api.WidgetHost

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * Shared home-screen widget renderer.
 *
 * Launcher owns the lifecycle callbacks; this service owns Canvas drawing,
 * [ClockBitmaps], config loading, and RemoteViews pushes. Adding a variant =
 * one tiny subclass returning a [ClockFace] and configure Activity class.
 */
abstract class ClockWidgetService : CustomWidgetService() {

    protected abstract val face: ClockFace
    protected abstract val configureActivity: Class<out Activity>

    /**
     * Latest environment per widget id; a concurrent map so callbacks can write it while render
     * reads it without extra locking.
     */
    private val environments = ConcurrentHashMap<String, WidgetEnvironment>()
    /**
     * Kept in a field so subscribe and unsubscribe get the same function instance; a new lambda
     * would not match the subscribed one.
     */
    private val configListener: (String) -> Unit = { render(it) }

    override fun onCreate() {
        super.onCreate()
        ClockFonts.attach(this)
        ClockConfigBus.subscribe(configListener)
    }

    override fun onDestroy() {
        ClockConfigBus.unsubscribe(configListener)
        super.onDestroy()
    }

    override fun onAttach(widgetId: String, env: WidgetEnvironment, host: WidgetHost) {
        // Only records the environment; the first drawing waits for onUpdate, an environment
        // change or a config event.
        environments[widgetId] = env
    }

    override fun onEnvironmentChanged(widgetId: String, env: WidgetEnvironment) {
        environments[widgetId] = env
        render(widgetId)
    }

    override fun onUpdate(widgetId: String, reason: Int) {
        render(widgetId)
    }

    override fun onDetach(widgetId: String) {
        // Forgets only the environment; bitmaps and stored config stay until onRemoved clears
        // them.
        environments.remove(widgetId)
    }

    override fun onRemoved(widgetId: String) {
        ClockBitmaps.release(widgetId)
        ClockConfig.clear(this, widgetId)
    }

    private fun render(widgetId: String) {
        val env = environments[widgetId] ?: return
        // With no width or height there is nothing to draw into, so the widget is skipped until a
        // later environment gives it a size.
        if (env.widthPx <= 0 || env.heightPx <= 0) return
        // The env captured now is what gets drawn; tasks run one at a time in queue order, so a
        // later render of the same id pushes after this one.
        renderExecutor.execute {
            try {
                renderAndPush(widgetId, env)
            } catch (t: Throwable) {
                // Errors are logged with the widget id rather than escaping the task.
                Log.e(TAG, "render failed for $widgetId", t)
            }
        }
    }

    private fun renderAndPush(widgetId: String, env: WidgetEnvironment) {
        val config = ClockConfig.load(this, widgetId, face.defaults)
        val model = ClockRenderModel.of(this, config, System.currentTimeMillis())
        val metrics = ClockMetrics.of(env.density, env.contentScalePercent, resources.displayMetrics.density)
        val bitmap = ClockBitmaps.next(widgetId, env.widthPx, env.heightPx)
        val canvas = Canvas(bitmap)
        face.draw(canvas, env.widthPx, env.heightPx, model, metrics)

        val views = RemoteViews(packageName, R.layout.widget_clock).apply {
            setImageViewBitmap(R.id.clock_canvas, bitmap)
            setOnClickPendingIntent(R.id.clock_root, configureIntent(widgetId))
        }
        // Nothing is pushed if the host lookup gives null.
        host(widgetId)?.push(views, millisToNextMinute())
    }

    private fun configureIntent(widgetId: String): PendingIntent {
        val intent = Intent(this, configureActivity).apply {
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            putExtra(
                CustomWidgetContract.EXTRA_CONFIGURE_WIDGET_ID,
                widgetId,
            )
            putExtra(
                CustomWidgetContract.EXTRA_CONFIGURE_COMPONENT_NAME,
                ComponentName(packageName, this@ClockWidgetService.javaClass.name).flattenToString(),
            )
        }
        return PendingIntent.getActivity(
            this,
            widgetId.hashCode(),
            intent,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
        )
    }

    companion object {
        private const val TAG = "ClockWidget"
        private const val OVERSHOOT_MS = 250L

        /**
         * At 45,300 ms into a minute this gives 60,000 + 250 - 45,300 = 14,950, landing 250 ms
         * after the minute turns; the range is 250 to 60,249.
         */
        private fun millisToNextMinute(): Long =
            60_000L + OVERSHOOT_MS - System.currentTimeMillis() % 60_000L

        /**
         * One daemon thread for the whole process orders every render from every subclass and does
         * not keep the process alive.
         */
        private val renderExecutor: ExecutorService =
            Executors.newSingleThreadExecutor { runnable ->
                Thread(runnable, "clock-render").apply { isDaemon = true }
            }
    }
}
