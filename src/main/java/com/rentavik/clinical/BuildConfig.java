package com.rentavik.clinical;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.rentavik.medicinerounds";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "apicon";
  public static final int VERSION_CODE = 7;
  public static final String VERSION_NAME = "2.5.2";
}
