package ca.pelrafen.atvlauncher.widget.api

import android.app.Service
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Binder
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.Process
import android.util.Log
import android.view.KeyEvent

/**
 * Base class for a custom widget service bound by the launcher.
 *
 * Lifecycle
 * - [onAttach] runs when the launcher attaches the widget to a slot.
 * - [onVisibilityChanged] runs when the slot is shown or hidden.
 * - [onFocusChanged] runs when focus lands on or leaves the slot.
 * - [onInteractionStarted] / [onInteractionEnded] mark the start and end of an interaction.
 * - [onEnvironmentChanged] runs when the widget environment changes.
 * - [onDetach] runs when the slot is detached.
 * - [onUpdate] is the only required method.
 *
 * Permissions and threading
 * - Binder calls from other uids require `ca.pelrafen.atvlauncher.permission.BIND_WIDGET`.
 * - All lifecycle methods run on the main thread of the service process; never block.
 */
abstract class CustomWidgetService : Service() {

    private val main = Handler(Looper.getMainLooper())
    internal val hosts = HashMap<String, WidgetHost>()

    private val stub: IBinder = object : IWidgetService.Stub() {
        override fun attach(widgetId: String, env: WidgetEnvironment, host: IWidgetHost) {
            guarded {
                // The wrapper is stored before onAttach so that host(widgetId) already works
                // inside it. Attaching an id again replaces the earlier wrapper.
                val wrapped = WidgetHost(widgetId, host)
                hosts[widgetId] = wrapped
                onAttach(widgetId, env, wrapped)
            }
        }
        override fun detach(widgetId: String) = guarded {
            // The entry is removed first, so host(widgetId) returns null inside onDetach. Removing
            // an id that is not present does nothing.
            hosts.remove(widgetId)
            onDetach(widgetId)
        }
        override fun update(widgetId: String, reason: Int) = guarded { onUpdate(widgetId, reason) }
        override fun environmentChanged(widgetId: String, env: WidgetEnvironment) = guarded {
            onEnvironmentChanged(widgetId, env)
        }
        override fun visibilityChanged(widgetId: String, visible: Boolean) = guarded {
            onVisibilityChanged(widgetId, visible)
        }
        override fun focusChanged(widgetId: String, focused: Boolean) = guarded {
            onFocusChanged(widgetId, focused)
        }
        override fun interactionStarted(widgetId: String) = guarded {
            onInteractionStarted(widgetId)
        }
        override fun interactionEnded(widgetId: String) = guarded {
            onInteractionEnded(widgetId)
        }
        override fun dispatchKeyEvent(widgetId: String, event: KeyEvent) = guarded {
            onKeyEvent(widgetId, event)
        }
        override fun removed(widgetId: String) = guarded {
            // As with detach, host(widgetId) is already null when onRemoved runs.
            hosts.remove(widgetId)
            onRemoved(widgetId)
        }
    }

    /**
     * This is final so a subclass cannot return a binder that skips guarded.
     */
    final override fun onBind(intent: Intent?): IBinder = stub

    /** Drops calls from other uids lacking the bind permission; otherwise runs [block] on the main thread. */
    private fun guarded(block: () -> Unit) {
        // The caller's uid and pid are read here, on the binder thread, because after the post
        // below they would report this process instead of the remote caller.
        val uid = Binder.getCallingUid()
        val pid = Binder.getCallingPid()
        // Calls from this service's own uid skip the permission check.
        if (uid != Process.myUid() &&
            checkPermission(WIDGET_BIND_PERMISSION, pid, uid) != PackageManager.PERMISSION_GRANTED
        ) {
            Log.w(TAG, "dropping call from uid $uid without $WIDGET_BIND_PERMISSION")
            return
        }
        // The binder call returns before block runs, so the caller never sees its result or any
        // exception. All map changes and callbacks therefore run on the main thread.
        main.post { block() }
    }

    /** Called when the widget is attached to a slot. */
    open fun onAttach(widgetId: String, env: WidgetEnvironment, host: WidgetHost) {}

    /** Called when the launcher requests an update. */
    abstract fun onUpdate(widgetId: String, reason: Int)

    /** Called when the widget environment changes. */
    open fun onEnvironmentChanged(widgetId: String, env: WidgetEnvironment) {}

    /** Called when the slot is shown or hidden. */
    open fun onVisibilityChanged(widgetId: String, visible: Boolean) {}

    /** Called when focus enters or leaves the slot. */
    open fun onFocusChanged(widgetId: String, focused: Boolean) {}

    /** Called when an interaction starts. */
    open fun onInteractionStarted(widgetId: String) {}

    /** Called when an interaction ends. */
    open fun onInteractionEnded(widgetId: String) {}

    /** Optional raw key stream. */
    open fun onKeyEvent(widgetId: String, event: KeyEvent) {}

    /** Called when the slot is detached. */
    open fun onDetach(widgetId: String) {}

    /** Called when the slot has been removed. */
    open fun onRemoved(widgetId: String) {}

    /**
     * This returns null before attach and after detach or removed.
     */
    protected fun host(widgetId: String): WidgetHost? = hosts[widgetId]

    private companion object {
        const val TAG = "CustomWidgetService"
        const val WIDGET_BIND_PERMISSION = CustomWidgetContract.PERMISSION_BIND_WIDGET
    }
}
