/*
 * Registers as a BaseService with nothing to release, so releaseAll is empty.
 */
package com.cyvorio.base.service.login;

import com.solsabex.framework.service.BaseService;

/**
 * 第三方登录服务（"com.jens.base.thirdPartyService"）：登录 SDK 不在，只占位
 */
public class ThirdPartyServiceImpl implements BaseService {
    @Override
    public void releaseAll() {
    }
}
