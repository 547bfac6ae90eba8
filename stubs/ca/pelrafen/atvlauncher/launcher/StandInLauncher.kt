/*
 * STAND-IN LAUNCHER. The program that really binds these widgets is a TV launcher, which these
 * machines lack. This does the host's part and no more, under Robolectric, through the project's
 * own classes: it discovers the widget services through the PackageManager, binds one, implements
 * IWidgetHost, attaches a widget, asks for updates, applies the pushed RemoteViews, and clicks them.
 */
package ca.pelrafen.atvlauncher.launcher

import android.app.Application
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.IBinder
import android.os.Looper
import android.view.View
import android.view.View.MeasureSpec
import android.widget.FrameLayout
import ca.pelrafen.atvlauncher.widget.api.CustomWidgetContract
import ca.pelrafen.atvlauncher.widget.api.CustomWidgetProviderInfo
import ca.pelrafen.atvlauncher.widget.api.IWidgetHost
import ca.pelrafen.atvlauncher.widget.api.IWidgetService
import ca.pelrafen.atvlauncher.widget.api.WidgetEnvironment
import ca.pelrafen.atvlauncher.widget.api.WidgetUpdate
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

class StandInLauncher(private val context: Application) {

    /** Every widget service that declares the launcher's action, with its INFO metadata read. */
    fun discover(): List<CustomWidgetProviderInfo> {
        val pm = context.packageManager
        val services = pm.queryIntentServices(
            Intent(CustomWidgetContract.ACTION_WIDGET_SERVICE), PackageManager.GET_META_DATA)
        return services.map { resolved ->
            val service = resolved.serviceInfo
            val res = pm.getResourcesForApplication(service.applicationInfo)
            val xml = service.loadXmlMetaData(pm, CustomWidgetContract.META_WIDGET_INFO)
                ?: error("${service.name} has no ${CustomWidgetContract.META_WIDGET_INFO}")
            while (xml.next() != org.xmlpull.v1.XmlPullParser.START_TAG) Unit
            fun text(name: String): String? {
                val id = xml.getAttributeResourceValue(ANDROID, name, 0)
                return if (id != 0) res.getString(id) else xml.getAttributeValue(ANDROID, name)
            }
            CustomWidgetProviderInfo(
                packageName = service.packageName,
                serviceClassName = service.name,
                label = text("label") ?: service.name,
                description = text("description").orEmpty(),
                configureActivityClassName = text("configure"),
                previewResId = xml.getAttributeResourceValue(ANDROID, "previewImage", 0),
                refreshIntervalMs = xml.getAttributeIntValue(ANDROID, "updatePeriodMillis", 0).toLong(),
            )
        }
    }

    /** Binds [info]'s service as the system would: the service is created and its binder handed over. */
    fun bind(info: CustomWidgetProviderInfo): IWidgetService {
        val component = ComponentName(info.packageName, info.serviceClassName)
        val intent = Intent(CustomWidgetContract.ACTION_WIDGET_SERVICE).setComponent(component)
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(info.serviceClassName) as Class<android.app.Service>
        val binder = Robolectric.buildService(type, intent).create().get().onBind(intent)
        shadowOf(context).setComponentNameAndServiceForBindService(component, binder)
        var bound: IBinder? = null
        context.bindService(intent, object : ServiceConnection {
            override fun onServiceConnected(name: ComponentName, service: IBinder) { bound = service }
            override fun onServiceDisconnected(name: ComponentName) {}
        }, Context.BIND_AUTO_CREATE)
        idle()
        return IWidgetService.Stub.asInterface(bound ?: error("could not bind $component"))
    }

    /** One widget slot of this launcher: the host side of the AIDL contract. */
    inner class Slot(val widgetId: String, val service: IWidgetService, var env: WidgetEnvironment) : IWidgetHost.Stub() {
        val updates = LinkedBlockingQueue<WidgetUpdate>()
        var endedInteractions = 0

        override fun updateViews(widgetId: String, update: WidgetUpdate) { updates.add(update) }
        override fun endInteraction(widgetId: String) { endedInteractions++ }
        override fun startActivity(widgetId: String, intent: android.app.PendingIntent) { intent.send() }

        fun attach() = service.attach(widgetId, env, this).also { idle() }
        fun update(reason: Int = CustomWidgetContract.REASON_MANUAL) = service.update(widgetId, reason).also { idle() }
        fun detach() = service.detach(widgetId).also { idle() }
        fun remove() = service.removed(widgetId).also { idle() }

        /** The next push, waiting for the service's render thread; null if none comes. */
        fun nextPush(timeoutMs: Long = 10_000): WidgetUpdate? {
            val end = System.currentTimeMillis() + timeoutMs
            while (System.currentTimeMillis() < end) {
                idle()
                updates.poll(50, TimeUnit.MILLISECONDS)?.let { return it }
            }
            return null
        }

        /** Applies [update]'s views in a slot of the widget's size, as the launcher shows them. */
        fun show(update: WidgetUpdate): View {
            val frame = FrameLayout(context)
            frame.addView(update.views.apply(context, frame))
            frame.measure(MeasureSpec.makeMeasureSpec(env.widthPx, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(env.heightPx, MeasureSpec.EXACTLY))
            frame.layout(0, 0, env.widthPx, env.heightPx)
            return frame
        }

        /** Clicks the shown widget and returns the activity intent that its click started. */
        fun click(shown: View): Intent? {
            (shown as FrameLayout).getChildAt(0).performClick()
            idle()
            return shadowOf(context).nextStartedActivity
        }
    }

    fun slot(info: CustomWidgetProviderInfo, widgetId: String, env: WidgetEnvironment) = Slot(widgetId, bind(info), env)

    companion object {
        private const val ANDROID = "http://schemas.android.com/apk/res/android"

        fun idle() = shadowOf(Looper.getMainLooper()).idle()

        fun savePng(view: View, file: File): String {
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            // Over a plain dark wallpaper, as a launcher's home screen shows widgets.
            val canvas = Canvas(bitmap).apply { drawColor(0xFF1B1F27.toInt()) }
            view.draw(canvas)
            file.parentFile?.mkdirs()
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            return file.path
        }
    }
}
