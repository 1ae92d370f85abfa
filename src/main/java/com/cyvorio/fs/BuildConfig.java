package com.cyvorio.fs;

public final class BuildConfig {
    public static final boolean debug = Boolean.parseBoolean("true");
}
