package pl.norletro.mobile;

import pl.norletro.mobile.data.statics.Server;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "pl.norletro.mobile";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "Prod";
  public static final int VERSION_CODE = 1710002;
  public static final String VERSION_NAME = "1.71.2";

  //Server settings
  public static final Server DEFAULT_ENVIRONMENT = Server.PRODUCTION;

}
