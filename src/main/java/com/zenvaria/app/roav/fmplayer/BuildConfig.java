package com.zenvaria.app.roav.fmplayer;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.zenvaria.app.fmplayer.simpleversion";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "simpleversion";
  public static final int VERSION_CODE = 7;
  public static final String VERSION_NAME = "1.0.6-simpleversion";
  public static final boolean LOG_DEBUG = false;
}
