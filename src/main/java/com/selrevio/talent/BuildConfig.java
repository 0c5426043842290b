package com.selrevio.talent;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.selrevio.talent";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "yyb";
  public static final int VERSION_CODE = 6;
  public static final String VERSION_NAME = "1.0.5";
  public static final String BASEURL = "http://api.jobsite.example/api/";
  public static final String CHANNEL = "18";
  public static final String IM_URL = "ws://203.0.113.10:9900";
  public static final String WEB_HOST = "https://www.jobsite.example/";
}
