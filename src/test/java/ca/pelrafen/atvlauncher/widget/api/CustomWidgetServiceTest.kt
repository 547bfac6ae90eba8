/*
 * Tests both sides of the widget binder API within one process. Recording is a CustomWidgetService
 * whose callbacks log a line and check that they run on the main looper. The test calls through
 * the IWidgetService interface from onBind, which queues each call, so idle() must run before any
 * effect shows. Launcher implements IWidgetHost to record what a WidgetHost sends it, and can
 * throw RemoteException on every call. A separate test covers the calling-uid permission check.
 */
package ca.pelrafen.atvlauncher.widget.api

import android.app.PendingIntent
import android.content.Intent
import android.os.Looper
import android.os.Process
import android.os.RemoteException
import android.view.KeyEvent
import android.widget.RemoteViews
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBinder
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class CustomWidgetServiceTest {

    /** Records each callback, the thread it ran on and what host(id) gave inside it. */
    class Recording : CustomWidgetService() {
        val calls = ArrayList<String>()
        /**
         * Records whether host(widgetId) inside onAttach is the host passed in, so the host must
         * be registered before the callback runs.
         */
        override fun onAttach(widgetId: String, env: WidgetEnvironment, host: WidgetHost) = note("attach ${env.widthPx} ${host(widgetId) === host}")
        override fun onUpdate(widgetId: String, reason: Int) = note("update $reason")
        override fun onEnvironmentChanged(widgetId: String, env: WidgetEnvironment) = note("environment ${env.widthPx}")
        override fun onVisibilityChanged(widgetId: String, visible: Boolean) = note("visible $visible")
        override fun onFocusChanged(widgetId: String, focused: Boolean) = note("focused $focused")
        override fun onInteractionStarted(widgetId: String) = note("started")
        override fun onInteractionEnded(widgetId: String) = note("ended")
        override fun onKeyEvent(widgetId: String, event: KeyEvent) = note("key ${event.keyCode}")
        /**
         * Expected to log "null": the host is dropped before onDetach and onRemoved run.
         */
        override fun onDetach(widgetId: String) = note("detach ${host(widgetId)}")
        override fun onRemoved(widgetId: String) = note("removed ${host(widgetId)}")
        fun hostOf(widgetId: String) = host(widgetId)
        private fun note(call: String) {
            // check throws if a callback ever runs off the main thread, failing the test.
            check(Looper.myLooper() == Looper.getMainLooper())
            calls += call
        }
    }

    /** The launcher's side, recording what reaches it; [fail] makes every call throw. */
    class Launcher(private val fail: Boolean = false) : IWidgetHost.Stub() {
        val received = ArrayList<String>()
        override fun updateViews(widgetId: String, update: WidgetUpdate) = record("views ${update.nextUpdateMs}")
        override fun endInteraction(widgetId: String) = record("end")
        override fun startActivity(widgetId: String, intent: PendingIntent) = record("start")
        private fun record(call: String) {
            if (fail) throw RemoteException("gone")
            received += call
        }
    }

    private val service = Robolectric.buildService(Recording::class.java).create().get()
    /**
     * asInterface on an in-process binder gives back the local Stub, so calls skip parceling but
     * still pass the service's queueing.
     */
    private val binder = IWidgetService.Stub.asInterface(service.onBind(Intent()))
    /**
     * The 320 width is what shows up as "attach 320".
     */
    private val env = WidgetEnvironment(320, 180, 1f, 100)

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun binderForwardsEveryCallToItsCallbackOnTheMainThread() {
        binder.attach("a", env, Launcher())
        // Nothing runs until the main thread gets to it.
        assertTrue(service.calls.isEmpty())
        idle()
        assertNotNull(service.hostOf("a"))
        binder.update("a", CustomWidgetContract.REASON_TIMER)
        binder.environmentChanged("a", env.copy(widthPx = 640))
        binder.visibilityChanged("a", false)
        binder.focusChanged("a", true)
        binder.interactionStarted("a")
        binder.interactionEnded("a")
        // DPAD_CENTER has keycode 23, hence "key 23".
        binder.dispatchKeyEvent("a", KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER))
        binder.detach("a")
        idle()
        assertNull(service.hostOf("a"))
        // Attach and removed go into one idle; removed must also drop the host.
        binder.attach("b", env, Launcher())
        binder.removed("b")
        idle()
        assertNull(service.hostOf("b"))
        assertEquals(listOf("attach 320 true", "update 1", "environment 640", "visible false", "focused true",
            "started", "ended", "key 23", "detach null", "attach 320 true", "removed null"), service.calls)
    }

    @Test
    fun callerOfAnotherUidNeedsTheBindPermission() {
        // A uid other than this process's, so the bind permission check applies.
        val otherUid = Process.myUid() + 1
        ShadowBinder.setCallingUid(otherUid)
        binder.attach("a", env, Launcher())
        binder.update("a", 0)
        idle()
        assertTrue(service.calls.isEmpty())
        assertNull(service.hostOf("a"))
        // Both denied calls are dropped rather than queued: no callback ran, no host exists, and a
        // message containing "without" was logged.
        assertTrue(ShadowLog.getLogsForTag("CustomWidgetService").any { "without" in it.msg })

        // After the grant, the next attach goes through; the earlier denied update is not
        // replayed.
        shadowOf(RuntimeEnvironment.getApplication())
            .grantPermissions(Process.myPid(), otherUid, CustomWidgetContract.PERMISSION_BIND_WIDGET)
        binder.attach("a", env, Launcher())
        idle()
        assertEquals(listOf("attach 320 true"), service.calls)
    }

    @Test
    fun hostReachesTheLauncherAndLogsAGoneOne() {
        val launcher = Launcher()
        val views = RemoteViews(RuntimeEnvironment.getApplication().packageName, android.R.layout.simple_list_item_1)
        val intent = PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0, Intent(), PendingIntent.FLAG_IMMUTABLE)
        // WidgetHost calls the launcher directly, so no idle is needed; 900 arrives as
        // nextUpdateMs.
        WidgetHost("a", launcher).run { push(views, 900); endInteraction(); startActivity(intent) }
        assertEquals(listOf("views 900", "end", "start"), launcher.received)

        // Each of the three calls catches the RemoteException and logs it, giving three "gone"
        // lines and no crash.
        WidgetHost("a", Launcher(fail = true)).run { push(views); endInteraction(); startActivity(intent) }
        assertEquals(3, ShadowLog.getLogsForTag("WidgetHost").count { "gone" in it.msg })
    }
}
