/*
 * Failure callback with no arguments, so it carries no detail about the cause.
 */
package com.cyvorio.shortvideo.listener;

/**
 * 相机打不开或录制失败
 */
public interface ErrorListener {
    void onError();
}
