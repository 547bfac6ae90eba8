package ca.pelrafen.atvlauncher.widget.api

import android.app.PendingIntent
import android.net.Uri
import android.os.RemoteException
import android.util.Log
import android.widget.RemoteViews

/**
 * Wraps [IWidgetHost] with this instance's id so the plugin never has
 * to remember it.
 *
 * Every push runs in a try/catch and logs on RemoteException instead of
 * rethrowing, so a gone launcher does not crash the plugin.
 */
class WidgetHost internal constructor(
    val widgetId: String,
    private val remote: IWidgetHost,
) {

    /** Push a new tree of views. */
    fun push(
        views: RemoteViews,
        nextUpdateMs: Long = CustomWidgetContract.NEXT_UPDATE_UNCHANGED,
        images: Map<Int, Uri>? = null,
    ) = safely { remote.updateViews(widgetId, WidgetUpdate(views, nextUpdateMs, images)) }

    /** Tell the launcher the current user interaction finished. */
    fun endInteraction() = safely { remote.endInteraction(widgetId) }

    /**
     * Ask the launcher to fire [pi] on our behalf.
     */
    fun startActivity(pi: PendingIntent) = safely {
        remote.startActivity(widgetId, pi)
    }

    /**
     * Only RemoteException is swallowed, so any other exception from the remote call still reaches
     * the caller. The result is typed Any because the catch branch yields the Int returned by
     * Log.w.
     */
    private inline fun safely(block: () -> Unit): Any = try {
        block()
    } catch (e: RemoteException) {
        Log.w(TAG, "launcher gone while talking about $widgetId: ${e.message}")
    }

    private companion object {
        const val TAG = "WidgetHost"
    }
}
