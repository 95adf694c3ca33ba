package com.ns31.commons;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  @Deprecated
  public static final String APPLICATION_ID = "com.ns31.commons";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "defaultFlavour";
  public static final int VERSION_CODE = 9;
  public static final String VERSION_NAME = "1.08";
  public static final String LIBRARY_PACKAGE_NAME = "com.ns31.commons";
}
