package com.fenbenia.hundredthousandplus;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.fenbenia.hundredthousandplus";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "pp";
  public static final int VERSION_CODE = 19;
  public static final String VERSION_NAME = "0.9.8.19";
}
