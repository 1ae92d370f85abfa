/*
 * Checked exception whose message is the scene name after a fixed prefix, e.g. scene not found:
 * home.
 */
package com.solsabex.framework.service.navigate.exception;

/**
 * 场景名没有对应的页面
 */
public class SceneNotFoundException extends Exception {
    public SceneNotFoundException(String sceneName) {
        super("scene not found: " + sceneName);
    }
}
