/*
 * Shows a hint dialog that closes through its continue button, or through back when enabled. The
 * continue view is wired after the view is created, and onKeyDown reads the flag set by
 * setBlockBackKey.
 */
package com.cyvorio.chmodule.playnative.dialog;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.cyvorio.chmodule.R;
import com.cyvorio.rc.commons.xutils.FrameDialog;

public class PlayHWHolidayHintDialog extends FrameDialog {

    private View goonView;

    /**
     * Defaults to false, which means the back key is consumed.
     */
    private boolean blockBackKey;

    @Override
    public View onCreateView() {
        return View.inflate(getActivityIn(), R.layout.dialog_play_hw_holiday_hint, null);
    }

    /**
     * 为 true 时返回键可正常关闭弹窗，为 false 时返回键被拦截
     */
    public void setBlockBackKey(boolean blockBackKey) {
        this.blockBackKey = blockBackKey;
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);

        goonView = view.findViewById(R.id.rl_play_hw_holiday_hint_goon);
        goonView.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                PlayHWHolidayHintDialog.this.finish();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Note the inverted sense: back is swallowed when blockBackKey is false and passed to the
        // base class when it is true.
        if (keyCode == KeyEvent.KEYCODE_BACK && !blockBackKey) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
