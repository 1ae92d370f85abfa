/*
 * Declares a service that returns preloaded question info for a given token.
 */
package com.cyvorio.rc.commons.services;

import com.solsabex.framework.service.BaseService;
import com.cyvorio.rc.commons.bean.OnlinePreloadQuestionInfo;

public interface PreloadService extends BaseService {

    public OnlinePreloadQuestionInfo.PreloadQuestionInfo getPreloadQuestion(String token);
}
