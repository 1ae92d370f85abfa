/*
 * Declares a service type and the four voice states that VoiceKeyBoard.getState returns.
 */
package com.cyvorio.rc.teacher.widgets.keyboard;

import com.solsabex.framework.service.BaseService;

public interface ChivoxService extends BaseService {

    enum VoiceState {
        START ,// 开始
        RECORDING , // 录音中
        REPEAT ,//回放
        RESULT//是否有结果
    }
}
