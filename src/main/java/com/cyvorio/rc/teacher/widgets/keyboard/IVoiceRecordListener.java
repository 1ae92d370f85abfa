/*
 * Callbacks through which VoiceKeyBoard reports recording start, results, and replay start and end
 * to its owner.
 */
package com.cyvorio.rc.teacher.widgets.keyboard;

import com.cyvorio.rc.commons.services.voxeval.VoxResult;

public interface IVoiceRecordListener {
    //录音开始，回放结束
    void onRecordStart();
    //录音结果
    void onRecordResult(VoxResult result);
    //回放开始，录音结束
    void onRecordStop();
    //回放出错，跳转题目
    void onRecordError();
    //回放结束
    void onRecordEnd();
}
