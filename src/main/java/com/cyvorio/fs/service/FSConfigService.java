/*
 * Service contract reporting whether the client runs in the student or teacher style.
 */
package com.cyvorio.fs.service;

import com.solsabex.framework.service.BaseService;

public interface FSConfigService extends BaseService {

    enum Style{
        client_student,
        client_teacher,
    }

    /**
     * 获取客户端类型
     */
    Style getStyle();


}
