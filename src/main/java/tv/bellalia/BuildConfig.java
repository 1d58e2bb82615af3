package tv.bellalia;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean(null);
  public static final String APPLICATION_ID = "tv.bellalia.cn";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "cn";
  public static final int VERSION_CODE = 67;
  public static final String VERSION_NAME = "1.50";
}
