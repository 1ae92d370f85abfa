package com.cyvorio.rc.teacher.widgets.keyboard;

/**
 * 语音辅助键盘识别状态，语音识别结果反馈
 */
public interface VoiceRecordStateListener {

}
