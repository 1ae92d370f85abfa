package cn.cyvorio.scanthing;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
}
