package com.pelvinor.matchuilibrary;

public final class BuildConfig {
}
