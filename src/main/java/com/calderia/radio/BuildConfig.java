package com.calderia.radio;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "net.calderia.tdiradio";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "tdiRadio";
  public static final int VERSION_CODE = 14;
  public static final String VERSION_NAME = "2.14";
}
