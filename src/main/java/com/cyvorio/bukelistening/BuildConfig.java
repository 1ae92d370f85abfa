package com.cyvorio.bukelistening;

public final class BuildConfig {
}
