package com.nornezo.wasuvideoplayer;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.nornezo.wasuvideoplayer";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "10002";
  public static final int VERSION_CODE = 120;
  public static final String VERSION_NAME = "1.0.12";
  // Fields from build type: release
  public static final boolean LOG_DEBUG = false;
}
