package com.cyvorio.rc.teacher.modules.callcenter.utils;

/**
 * Receives events by name, with data that may be null.
 */
public interface IListener {
    /**
     * @param event 事件
     * @param data 激活事件时可能带进来的数据
     *  */
    public void onEvent(String event, Object data);
}
