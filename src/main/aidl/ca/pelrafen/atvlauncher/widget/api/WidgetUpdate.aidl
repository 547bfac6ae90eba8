package ca.pelrafen.atvlauncher.widget.api;

parcelable WidgetUpdate;
