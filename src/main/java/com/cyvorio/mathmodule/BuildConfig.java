package com.cyvorio.mathmodule;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
}
