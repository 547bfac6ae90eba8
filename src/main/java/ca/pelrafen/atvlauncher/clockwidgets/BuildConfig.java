package ca.pelrafen.atvlauncher.clockwidgets;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "ca.pelrafen.atvlauncher.clockwidgets";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 30000001;
  public static final String VERSION_NAME = "0.0.2";
}
