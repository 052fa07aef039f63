package co.briberix.jego3s;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "co.briberix.jego3s";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 415;
  public static final String VERSION_NAME = "23.07.12";
}
