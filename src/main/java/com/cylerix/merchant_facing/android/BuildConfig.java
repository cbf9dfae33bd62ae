package com.cylerix.merchant_facing.android;

public final class BuildConfig {
  public static final String BUILD_TYPE = "debug";
}
