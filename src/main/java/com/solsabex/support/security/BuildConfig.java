package com.solsabex.support.security;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
}
