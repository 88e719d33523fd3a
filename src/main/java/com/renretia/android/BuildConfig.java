package com.renretia.android;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.renretia.android";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "production";
  public static final int VERSION_CODE = 26;
  public static final String VERSION_NAME = "1.0.22";
  // Fields from build type: release
  public static final boolean isCrashlyticsEnabled = true;
  public static final boolean isDebug = false;
  public static final String BASE_URL = "https://www.shop-app.example/api/v2/";
  public static final String SOCKET_URL = "wss://www.shop-app.example/websocket";
  public static final String SOPIFY_BASE_URL = "https://api.shopstyle.com/api/v2/";
}
