package com.cyvorio.enmodule;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
}
