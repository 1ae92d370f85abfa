/*
 * Declares a service that preloads a URL and reports the local file path stored for it.
 */
package com.cyvorio.rc.teacher.modules.services.preLoad;

import com.solsabex.framework.service.BaseService;

public interface PreLoadService extends BaseService {

    void preload(String url);

    String getCachedPath(String url);

    // 调用方使用的其他名称
}
