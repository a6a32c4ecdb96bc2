package com.rennotra;

/**
 * The app's build values, read by name through TaReflection.
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.rennotra";
  public static final String BUILD_TYPE = "release";
  public static final String PSETUP = "RENNOTRA";
  public static final String SERVER = "rennotra.example.com";
  public static final String LOCALE = "en";
  public static final String APP_VERSION_NAME = "1.0.0";
  public static final String APP_VERSION_CODE = "1";
  public static final String ANDROID_APP_ID = "com.rennotra";
  public static final String APP_NAME = "RennoTra";
  public static final String SPLASH_BGCOLOR = "#FFFFFF";
  public static final String LOADING_COLOR = "#000000";
  public static final String ANDROID_UNIVERSAL_SCHEMA = "rennotra";
  public static final String UNIVERSAL_LINKS = "rennotra.example.com";
  public static final String ANDROID_VERSION_NAME = "1.0.0";
  public static final String IOS_IAP_SHARED_SECRET = "";
  public static final String PUSH_SERVICE = "firebase";
  public static final String PUSH_CHANNEL = "rennotra";
  public static final String PUSH_CHANNEL_SILENT = "rennotra_silent";
  public static final String HUAWEI_APP_ID = "";
  public static final String ONE_SIGNAL_APP_ID = "";
  public static final String MAS_APP_ID = "";
  public static final String FACEBOOK_APP_ID = "";
  public static final String API_KEY = "";
  public static final String DEBUG_MODE = "0";
}
