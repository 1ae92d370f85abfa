/*
 * Base for Hyphenate callbacks that only need onSuccess: errors go to the debug log with their
 * code and message, and progress updates are ignored.
 */
package com.cyvorio.rc.teacher.modules.schoolservice.live.liveroom.service;

import com.hyphenate.EMCallBack;
import com.solsabex.framework.clientlog.LogUtil;

/**
 * 只关心结果的发送回调: 进度不处理, 失败时记日志
 */
public abstract class SimpleEMCallback implements EMCallBack {

    @Override
    public void onError(int code, String error) {
        LogUtil.d("SimpleEMCallback", "send failed code=" + code + " error=" + error);
    }

    @Override
    public void onProgress(int progress, String status) {
    }
}
