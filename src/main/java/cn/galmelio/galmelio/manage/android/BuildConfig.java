package cn.galmelio.galmelio.manage.android;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "cn.galmelio.galmelio.manage.android";
  public static final String BUILD_TYPE = "release";
  public static final String OAK = "YOUR_OAK";
  public static final int VERSION_CODE = 3202;
  public static final String VERSION_NAME = "3.2.02";
}
