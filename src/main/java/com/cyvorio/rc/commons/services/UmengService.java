package com.cyvorio.rc.commons.services;

import android.content.Context;

import com.solsabex.framework.service.BaseService;

import java.util.HashMap;

/**
 * umeng统计SDK
 */
public interface UmengService extends BaseService {
    /**
     * 记录某个事件发生一次
     */
    public void countEvent(String eventId);

    /**
     * 记录某个事件的以及时间
     */
    public void onEvent(String eventId, HashMap<String, String> map);

    /**
     * 获取设备信息
     */
    public String getUmid(Context context);

}
