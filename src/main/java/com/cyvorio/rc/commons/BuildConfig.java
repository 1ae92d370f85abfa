package com.cyvorio.rc.commons;

public final class BuildConfig {
}
