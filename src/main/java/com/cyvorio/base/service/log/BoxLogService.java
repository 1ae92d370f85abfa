package com.cyvorio.base.service.log;

import com.solsabex.framework.service.BaseService;

/**
 * 事件日志（"srv_log"）：name 为事件名，content 为 JSON 参数；immediately 的立即写出，
 * 其余先存入 LogTable。
 */
public interface BoxLogService extends BaseService {

    void logImmediately(String name, String content, String page, String extra);

    void logDelayed(String name, String content, String page, String extra);
}
