package com.lanvetor.RealGuitar;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.lanvetor.RealGuitar";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "sdk";
  public static final int VERSION_CODE = 6;
  public static final String VERSION_NAME = "2.0.0";
}
