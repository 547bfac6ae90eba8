package ca.pelrafen.atvlauncher.widget.api;

parcelable WidgetEnvironment;
