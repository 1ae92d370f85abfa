/*
 * Teacher-side answer keyboard that keeps the shared keyboard view's behaviour and gives each
 * recording and replay stage callback an empty body. A subclass overrides only the stages it
 * reacts to; the rest are no-ops.
 */
package com.cyvorio.rc.teacher.widgets.keyboard;

import android.content.Context;
import android.util.AttributeSet;

import com.cyvorio.rc.commons.services.voxeval.VoxResult;

/**
 * 教师端答题键盘：沿用通用的 KeyBoardView；录音和回放各阶段的回调默认不做事，由子类覆盖
 */
public abstract class KeyBoardView extends com.cyvorio.rc.commons.player.keyboard.KeyBoardView implements IKeyBoardView {

    protected KeyBoardView(Context context) {
        super(context);
    }

    public KeyBoardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void onRecordStart() {
    }

    public void onRecordStop() {
    }

    public void onRecordResult(VoxResult result) {
    }

    public void onRecordError() {
    }

    public void onRecordEnd() {
    }

    public void onReplayStart() {
    }

    public void onReplayEnd() {
    }
}
