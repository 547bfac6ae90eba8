/*
 * Holds shared constant values for the widget API: an integer version number, string keys for
 * actions, metadata, permissions and extras, two long timing values, and four integer reason
 * codes.
 */
package ca.pelrafen.atvlauncher.widget.api

object CustomWidgetContract {

    /**
     * Used as the default apiVersion of CustomWidgetProviderInfo.
     */
    const val API_VERSION = 2

    const val ACTION_WIDGET_SERVICE = "ca.pelrafen.atvlauncher.widget.SERVICE"

    const val META_WIDGET_INFO = "ca.pelrafen.atvlauncher.widget.INFO"

    const val PERMISSION_BIND_WIDGET = "ca.pelrafen.atvlauncher.permission.BIND_WIDGET"

    const val NEXT_UPDATE_UNCHANGED = -1L

    const val MIN_UPDATE_INTERVAL_MS = 500L

    const val EXTRA_CONFIGURE_WIDGET_ID =
        "ca.pelrafen.atvlauncher.widget.extra.CONFIGURE_WIDGET_ID"

    const val EXTRA_CONFIGURE_COMPONENT_NAME =
        "ca.pelrafen.atvlauncher.widget.extra.CONFIGURE_COMPONENT_NAME"

    /**
     * The reason codes are distinct consecutive integers from 0 to 3.
     */
    const val REASON_BIND = 0
    const val REASON_TIMER = 1
    const val REASON_CONFIGURED = 2
    const val REASON_MANUAL = 3
}
