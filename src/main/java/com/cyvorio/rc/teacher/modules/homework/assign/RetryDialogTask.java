/*
 * Shows a dialog asking whether to end the trial. Button index 0 finishes the fragment, and any
 * choice dismisses the dialog. The fragment must be set before run.
 */
package com.cyvorio.rc.teacher.modules.homework.assign;

import com.cyvorio.rc.teacher.modules.utils.DialogUtils;
import com.cyvorio.rc.teacher.widgets.dialog.FrameDialog;

class RetryDialogTask implements Runnable {
    ReadingExerciseSampleFragment fragment;

    @Override
    public void run() {
        fragment.dialog = DialogUtils.showMessageDialog(fragment.getContext(), "", "确认", "再试一次", "\n结束试答题？", new DialogUtils.OnDialogListener() {
            @Override
            public void onDialogResult(FrameDialog frameDialog, int i) {
                if (i == 0) {
                    fragment.finish();
                }
                frameDialog.dismiss();
            }
        });
        // Touches outside the dialog do not cancel it.
        fragment.dialog.setCanceledOnTouchOutside(false);
        fragment.dialog.show(null);
    }
}
