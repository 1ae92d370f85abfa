/*
 * Shows a hint with a single continue area that closes it via finish(). The back key is consumed
 * unless setCanKeyBack(true) has been called, so by default back does not close the hint.
 */
package com.cyvorio.enmodule.playnative.dialog;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.annotation.Scene;
import com.cyvorio.enmodule.R;
import com.cyvorio.rc.commons.xutils.FrameDialog;

@Scene("PlayHWHolidayHintDialog")
public class PlayHWHolidayHintDialog extends FrameDialog {

    /**
     * Defaults to false, so back stays blocked until setCanKeyBack(true) is called.
     */
    private boolean mCanKeyBack;

    private View mRlGoon;


    @Override
    public View onCreateView() {
        return View.inflate(getActivityIn(), R.layout.en_dialog_play_hw_holiday_hint, null);
    }

    public void setCanKeyBack(boolean canKeyBack) {
        mCanKeyBack = canKeyBack;
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        mRlGoon = view.findViewById(R.id.rl_play_hw_holiday_hint_goon);
        mRlGoon.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                finish();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key; other keys, and back when it is allowed, go to
        // FrameDialog.
        if (keyCode == KeyEvent.KEYCODE_BACK && !mCanKeyBack) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
