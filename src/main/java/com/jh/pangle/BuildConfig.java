package com.jh.pangle;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "conquer.the.tower.castle.battle";
  public static final String BUILD_TYPE = "release";
}
