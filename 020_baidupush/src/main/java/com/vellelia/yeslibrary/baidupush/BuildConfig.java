package com.vellelia.yeslibrary.baidupush;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.vellelia.yeslibrary.baidupush";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 202011040;
  public static final String VERSION_NAME = "3.1.0sp1";
}
