package ca.pelrafen.atvlauncher.widget.api;

import android.view.KeyEvent;
import ca.pelrafen.atvlauncher.widget.api.IWidgetHost;
import ca.pelrafen.atvlauncher.widget.api.WidgetEnvironment;

/** The widget service's side, bound by the launcher (see CustomWidgetService). */
interface IWidgetService {
    void attach(String widgetId, in WidgetEnvironment env, IWidgetHost host);
    void detach(String widgetId);
    void update(String widgetId, int reason);
    void environmentChanged(String widgetId, in WidgetEnvironment env);
    void visibilityChanged(String widgetId, boolean visible);
    void focusChanged(String widgetId, boolean focused);
    void interactionStarted(String widgetId);
    void interactionEnded(String widgetId);
    void dispatchKeyEvent(String widgetId, in KeyEvent event);
    void removed(String widgetId);
}
