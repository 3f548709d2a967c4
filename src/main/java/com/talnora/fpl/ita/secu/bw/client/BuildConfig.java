package com.talnora.fpl.ita.secu.bw.client;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.talnora.fpl.ita.secu.bw.client";
  /**
   * @deprecated
   * @see #LIBRARY_PACKAGE_NAME
   */
  @Deprecated
  public static final String APPLICATION_ID = "com.talnora.fpl.ita.secu.bw.client";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "standard";
  public static final int VERSION_CODE = -1;
  public static final String VERSION_NAME = "3.5.1-black-and-white-android-bw-api-black-and-white-android-bw-api";
}
