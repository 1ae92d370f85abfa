package com.cyvorio.rc.commons.services;

/**
 * 语音评测服务：与 teacher.widgets.keyboard.ChivoxService 是同一个服务，录音状态 VoiceState 也取自那里。
 */
public interface ChivoxService extends com.cyvorio.rc.teacher.widgets.keyboard.ChivoxService {
}
