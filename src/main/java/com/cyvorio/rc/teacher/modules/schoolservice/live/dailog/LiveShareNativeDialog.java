/*
 * A share picker: each of four share buttons closes the dialog and passes a channel number from 1
 * to 4, together with this dialog's own ShareListener, to the host through OnShareToListener. The
 * lesson id comes from the flag_live_id argument in onCreateImpl and the channel is kept in a
 * field. When the listener's onComplete is called, it logs an analytics event carrying both
 * values. Tapping the background or the cancel text only closes the dialog.
 */
package com.cyvorio.rc.teacher.modules.schoolservice.live.dailog;

import android.os.Bundle;
import android.view.View;

import cn.sharesdk.framework.Platform;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.cyvorio.base.service.share.ShareListener;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.utils.BoxLogUtils;
import com.cyvorio.rc.teacher.widgets.dialog.FrameDialog;

import java.util.HashMap;

/**
 * 分享对话框
 */
public class LiveShareNativeDialog extends FrameDialog implements View.OnClickListener {
    /**
     * Stays null if the dialog was created without arguments.
     */
    private String lessonId;
    /**
     * Holds the channel of the most recent click, so onComplete logs whichever channel was last
     * tapped.
     */
    private int shareChannel;

    private OnShareToListener shareToListener;

    /**
     * Only completion is logged; the error and cancel callbacks do nothing.
     */
    public ShareListener shareListener = new ShareListener() {
        @Override
        public void onComplete(Platform platform, int action, HashMap<String, Object> hashMap) {
            HashMap<String, String> mTestContent = new HashMap<>();
            mTestContent.put("lesson_id", lessonId);
            mTestContent.put("share_qd", shareChannel + "");
            BoxLogUtils.logEventWithParams("zbjfxw", mTestContent, false);
        }

        @Override
        public void onError(Platform platform, int i, Throwable throwable) {

        }

        @Override
        public void onCancel(Platform platform, int i) {

        }
    };

    @Override
    public View onCreateView(Bundle bundle) {
        return View.inflate(getActivityIn(), R.layout.dialog_share_live, null);
    }

    @Override
    public void onCreateImpl(Bundle bundle) {
        super.onCreateImpl(bundle);
        if (getArguments() != null) {
            lessonId = getArguments().getString("flag_live_id");
        }
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        view.findViewById(R.id.rl_parent_view).setOnClickListener(this);
        view.findViewById(R.id.share_weixin_btn).setOnClickListener(this);
        view.findViewById(R.id.share_friends_circle_btn).setOnClickListener(this);
        view.findViewById(R.id.share_qq_btn).setOnClickListener(this);
        view.findViewById(R.id.share_qq_zone_btn).setOnClickListener(this);
        view.findViewById(R.id.tv_cancel).setOnClickListener(this);
    }

    @Override
    @Instrumented
    public void onClick(View view) {
        VdsAgent.onClick(this, view);
        shareChannel = 1;
        if (view.getId() == R.id.rl_parent_view
                || view.getId() == R.id.tv_cancel) {
            dismiss();
            return;
        }
        if (view.getId() == R.id.share_weixin_btn) {
            shareChannel = 1;
        } else if (view.getId() == R.id.share_friends_circle_btn) {
            shareChannel = 2;
        } else if (view.getId() == R.id.share_qq_btn) {
            shareChannel = 3;
        } else if (view.getId() == R.id.share_qq_zone_btn) {
            shareChannel = 4;
        }
        // The dialog closes before the host is called, so the host starts the share with the
        // dialog already dismissed.
        dismiss();
        if (shareToListener != null) {
            // Each branch keeps the same number, so onShare receives exactly the value 1 to 4
            // stored in shareChannel.
            int channel = 1;
            if (shareChannel == 1) {
                channel = 1;
            } else if (shareChannel == 2) {
                channel = 2;
            } else if (shareChannel == 3) {
                channel = 3;
            } else if (shareChannel == 4) {
                channel = shareChannel;
            }
            shareToListener.onShare(channel, shareListener);
        }
    }

    public void setOnShareToListener(OnShareToListener listener) {
        shareToListener = listener;
    }

    /**
     * Implemented by the host; the listener it receives is the one whose onComplete logs the share
     * event.
     */
    public interface OnShareToListener {
        void onShare(int shareType, ShareListener listener);
    }
}
