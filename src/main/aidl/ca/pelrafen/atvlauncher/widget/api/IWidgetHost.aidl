package ca.pelrafen.atvlauncher.widget.api;

import android.app.PendingIntent;
import ca.pelrafen.atvlauncher.widget.api.WidgetUpdate;

/** The launcher's side: what a widget service may ask of the host that attached it. */
interface IWidgetHost {
    void updateViews(String widgetId, in WidgetUpdate update);
    void endInteraction(String widgetId);
    void startActivity(String widgetId, in PendingIntent intent);
}
