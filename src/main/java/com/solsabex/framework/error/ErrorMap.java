/*
 * App-supplied translation from an error code and description to a user-facing hint.
 */
package com.solsabex.framework.error;

/**
 * 错误码与提示语的映射
 */
public interface ErrorMap {

    String getErrorHint(String errorCode, String errorDescription);
}
