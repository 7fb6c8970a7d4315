package com.rallavel.fizh;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.rallavel.fizh";
  public static final String BUILD_TYPE = "Prod";
  public static final String FLAVOR = "google";
  public static final int VERSION_CODE = 134;
  public static final String VERSION_NAME = "1.3.6";
}
