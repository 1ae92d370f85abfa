package com.cyvorio.rc.commons.services.config;

/**
 * 随变化通知一起交给监听者的在线参数（OnlineConfigInfo 实现它）
 */
public interface ConfigInfo {
}
