/*
 * Fetches dialog details by key and reports dialog events to the server, each call running
 * asynchronously.
 */
package com.cyvorio.rc.teacher.modules.services.dialog;

import com.solsabex.framework.service.BaseService;

public interface DialogService extends BaseService {

    public void fetchDialog(String key, DialogDetailsCallback callback);

    /**
     * 上报弹窗事件statuscode
     */
    public void postDialogEvent(String statuscode);

    // 调用方使用的其他名称
}
