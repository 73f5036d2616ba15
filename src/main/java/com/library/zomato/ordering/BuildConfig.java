package com.library.zomato.ordering;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean(null);
  public static final String APPLICATION_ID = "com.library.zomato.ordering";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 100;
  public static final String VERSION_NAME = "1.0";
  // Fields from the variant
  public static final String APSALAR_SECRET = "YOUR_APSALAR_SECRET";
  public static final String KAK = "YOUR_KAK";
  public static final String APSALAR_API_KEY = "YOUR_APSALAR_API_KEY";
  public static final String KAI = "YOUR_KAI";
}
