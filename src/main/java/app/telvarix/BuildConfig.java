package app.telvarix;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "in.root.trace";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "root_trace";
  public static final int VERSION_CODE = 55;
  public static final String VERSION_NAME = "5.5";
}
