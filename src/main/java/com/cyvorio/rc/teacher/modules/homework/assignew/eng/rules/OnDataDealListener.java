/*
 * Callbacks for one helper operation: onStart, then onSuccess or onFailure.
 */
package com.cyvorio.rc.teacher.modules.homework.assignew.eng.rules;

/**
 * Functions: 分发事件
 */
public interface OnDataDealListener<T> {
    void onStart();
    void onSuccess(T result);
    void onFailure(String message);
}
