/*
 * Wraps the base video control's play in a network check. With no connection it shows a toast and
 * playback does not start. On mobile data it asks for confirmation first and plays only when the
 * dialog returns index 0. On any other network it plays at once. updateProgress only forwards to
 * the base play, which gives the dialog listener a way to reach it.
 */
package com.cyvorio.rc.teacher.modules.homework.englishdubbing;

import android.content.Context;
import android.util.AttributeSet;

import com.solsabex.framework.utils.ToastUtils;
import com.cyvorio.rc.teacher.modules.homework.daily.video.VideoViewControlViewImpl;
import com.cyvorio.rc.teacher.modules.utils.DialogUtils;
import com.cyvorio.rc.teacher.modules.utils.NetworkHelpers;
import com.cyvorio.rc.teacher.widgets.dialog.FrameDialog;

public class DubbingVideoViewControlViewImpl extends VideoViewControlViewImpl {


    public DubbingVideoViewControlViewImpl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void play() {
        if (!NetworkHelpers.isNetworkAvailable(getContext())) {
            ToastUtils.showShortToast(getContext(), "网络不好，请检查网络");
            return;
        }

        if (NetworkHelpers.isMobileNetwork(getContext())) {
            DialogUtils.showMessageDialog(getContext(), "提示", "确定", "取消", "当前网络为 " +
                    "2/3/4G，播放视频会耗费流量，是否继续?", new DialogUtils.OnDialogListener() {
                @Override
                public void onDialogResult(FrameDialog dialog, int index) {
                    // Only index 0 starts playback; any other choice just closes the dialog.
                    if (index == 0) {
                        updateProgress();
                    }
                    dialog.dismiss();
                }
            }).show(null);
        } else {
            updateProgress();
        }
    }

    private void updateProgress() {
        super.play();
    }
}
