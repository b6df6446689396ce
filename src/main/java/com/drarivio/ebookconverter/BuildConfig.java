package com.drarivio.ebookconverter;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.drarivio.doctopdfconverter";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "doc2pdf";
  public static final int VERSION_CODE = 57;
  public static final String VERSION_NAME = "1.7";
}
