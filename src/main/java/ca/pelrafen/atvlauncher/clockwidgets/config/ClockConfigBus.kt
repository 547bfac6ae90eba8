package ca.pelrafen.atvlauncher.clockwidgets.config

import java.util.concurrent.CopyOnWriteArrayList

/**
 * Tells every subscribed listener that the config of a widget has changed.
 */
object ClockConfigBus {

    /**
     * Copy-on-write lets a listener subscribe or unsubscribe during changed() without breaking the
     * iteration.
     */
    private val listeners = CopyOnWriteArrayList<(String) -> Unit>()

    fun subscribe(listener: (String) -> Unit) { listeners.add(listener) }
    /**
     * Removal matches by equals, so pass the same lambda instance that was subscribed.
     */
    fun unsubscribe(listener: (String) -> Unit) { listeners.remove(listener) }

    fun changed(widgetId: String) {
        listeners.forEach { it(widgetId) }
    }
}
