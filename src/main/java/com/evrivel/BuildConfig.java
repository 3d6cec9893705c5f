package com.evrivel;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "cn.modocommunity.android";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "huawei";
  public static final int VERSION_CODE = 55;
  public static final String VERSION_NAME = "2.2.3";
  public static final boolean IS_NEW_ARCHITECTURE_ENABLED = true;
  public static final boolean IS_HERMES_ENABLED = true;
  public static final String CUR_RN_BUNDLE_ZIP = "gn-2.1.306-android(zh).zip";
  public static final String CHANNEL_PACKAGE_NAME = "cn.modocommunity.android.huawei";
  public static final String CLID = "1";
  public static final boolean RN_HOT_UPDATE = true;
}
