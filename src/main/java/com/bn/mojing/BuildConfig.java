package com.bn.mojing;

public final class BuildConfig {
  public final static boolean DEBUG = true;
}
