/*
 * Shows a share panel with a title and subtitle, offering four share targets, and reports every
 * step to analytics under one set of parameters. onCreateView reads the texts, subject and
 * homework type from the fragment arguments, and onViewCreatedImpl binds them and the buttons. A
 * tap in onClick records the chosen target in shareType and hands the share to the outside
 * listener together with shareCallback. That callback reads the same fields later to log the
 * outcome. A completed share, or the close button, broadcasts a prize-state change and removes the
 * fragments.
 */
package com.cyvorio.rc.teacher.modules.dialog;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.cyvorio.base.service.share.ShareListener;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.utils.ActionUtils;
import com.cyvorio.rc.teacher.modules.utils.BoxLogUtils;
import com.cyvorio.rc.teacher.widgets.dialog.FrameDialog;

import java.util.HashMap;

public class CyvoRioShareDialog extends FrameDialog implements View.OnClickListener {

    private TextView titleView, subtitleView;
    private String shareTitle, shareSubtitle;
    private ImageView closeButton;
    /**
     * Set from outside through setOnShareToListener; while it is null, tapping a share button does
     * nothing beyond the click report.
     */
    private OnShareToListener shareListener;
    private String subjectType;
    /**
     * getInt returns 0 when the argument is absent, so a missing homework type is logged as "0".
     */
    private int homeworkType;
    /**
     * Shared between onClick and shareCallback: 1 WeChat, 2 Moments, 3 QQ, 4 QQ Zone, chosen by
     * the last tapped button.
     */
    private int shareType;

    @Override
    public View onCreateView(Bundle savedInstanceState) {
        // Title, subtitle, subject and homework type are read from the fragment arguments here;
        // shareType is not saved and is reset on each click.
        Bundle arguments = getArguments();
        if (arguments != null) {
            shareTitle = arguments.getString("dialog_title");
            shareSubtitle = arguments.getString("dialog_subtitle");
            subjectType = arguments.getString("subject_type");
            homeworkType = arguments.getInt("homework_type");
        }
        // The fields read above must be filled before onViewCreatedImpl, because it copies them
        // into the text views.
        return View.inflate(getActivityIn(), R.layout.dialog_cyvorio_share, null);
    }

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        titleView = view.findViewById(R.id.cyvorio_share_dialog_title);
        titleView.setText(shareTitle);
        subtitleView = view.findViewById(R.id.cyvorio_share_dialog_subtitle);
        subtitleView.setText(shareSubtitle);
        closeButton = view.findViewById(R.id.cyvorio_share_close);
        // Closing does the same prize-state broadcast and fragment removal as a completed share,
        // but logs no share event.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                ActionUtils.sendPrizeStateChange();
                ActionUtils.sendPrizeStateChange();
                removeAllFragment();
            }
        });
        view.findViewById(R.id.cyvorio_share_weixin).setOnClickListener(CyvoRioShareDialog.this);
        view.findViewById(R.id.cyvorio_share_friends_circle).setOnClickListener(CyvoRioShareDialog.this);
        view.findViewById(R.id.cyvorio_share_qq).setOnClickListener(CyvoRioShareDialog.this);
        view.findViewById(R.id.cyvorio_share_qq_zone).setOnClickListener(CyvoRioShareDialog.this);
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        // An id that matches none of the four cases keeps this value of 1 and is logged as WeChat.
        shareType = 1;
        switch (v.getId()) {
            case R.id.cyvorio_share_weixin:
                shareType = 1;
                break;
            case R.id.cyvorio_share_friends_circle:
                shareType = 2;
                break;
            case R.id.cyvorio_share_qq:
                shareType = 3;
                break;
            case R.id.cyvorio_share_qq_zone:
                shareType = 4;
                break;
        }
        // The open event is logged only when a listener exists, so analytics never records a share
        // that could not start.
        if (shareListener != null) {
            HashMap<String, String> map = new HashMap<>();
            map.put("subject", subjectType);
            // Concatenation turns the int into its decimal text, for example 3 becomes "3".
            map.put("homeworkType", "" + homeworkType);
            if (shareType == 1) {
                map.put("shareType", "微信");
            } else if (shareType == 2) {
                map.put("shareType", "朋友圈");
            } else if (shareType == 3) {
                map.put("shareType", "QQ");
            } else if (shareType == 4) {
                map.put("shareType", "QQ空间");
            }
            BoxLogUtils.logEventWithParams("600222", map, false);
            // The listener performs the actual share and must report back through shareCallback
            // for the outcome events to be logged.
            shareListener.onShare(shareType, shareCallback);
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //是否阻止自定义的Dialog在back事件触发时,消失
        boolean isBlockAutoDismissKeyEvent = true;
        // The flag is always true, so Back is always consumed here and never reaches the default
        // dismissal; the dialog closes only through the close button or a completed share.
        if (keyCode == KeyEvent.KEYCODE_BACK && isBlockAutoDismissKeyEvent) {
            //阻止自定义的Dialog点击back事件的默认行为
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }



    public void setOnShareToListener(OnShareToListener listener) {
        shareListener = listener;
    }

    public interface OnShareToListener {

        void onShare(int shareType, ShareListener callBack);
    }

    /**
     * Each callback rebuilds the same parameter map from the current fields, so the target label
     * is whatever shareType held when the result arrived.
     */
    public ShareListener shareCallback = new ShareListener() {
        @Override
        public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
            HashMap<String, String> map = new HashMap<>();
            map.put("subject", subjectType);
            map.put("homeworkType", "" + homeworkType);
            if (shareType == 1) {
                map.put("shareType", "微信");
            } else if (shareType == 2) {
                map.put("shareType", "朋友圈");
            } else if (shareType == 3) {
                map.put("shareType", "QQ");
            } else if (shareType == 4) {
                map.put("shareType", "QQ空间");
            }
            // Only completion closes the dialog; the error and cancel handlers below log their
            // events and leave it open for another try.
            BoxLogUtils.logEventWithParams("600223", map, false);
            ActionUtils.sendPrizeStateChange();
            ActionUtils.sendPrizeStateChange();
            removeAllFragment();
        }

        @Override
        public void onError(Platform platform, int i, Throwable throwable) {
            HashMap<String, String> map = new HashMap<>();
            map.put("subject", subjectType);
            map.put("homeworkType", "" + homeworkType);
            if (shareType == 1) {
                map.put("shareType", "微信");
            } else if (shareType == 2) {
                map.put("shareType", "朋友圈");
            } else if (shareType == 3) {
                map.put("shareType", "QQ");
            } else if (shareType == 4) {
                map.put("shareType", "QQ空间");
            }
            BoxLogUtils.logEventWithParams("600224", map, false);
        }

        @Override
        public void onCancel(Platform platform, int i) {
            HashMap<String, String> map = new HashMap<>();
            map.put("subject", subjectType);
            map.put("homeworkType", "" + homeworkType);
            if (shareType == 1) {
                map.put("shareType", "微信");
            } else if (shareType == 2) {
                map.put("shareType", "朋友圈");
            } else if (shareType == 3) {
                map.put("shareType", "QQ");
            } else if (shareType == 4) {
                map.put("shareType", "QQ空间");
            }
            BoxLogUtils.logEventWithParams("600225", map, false);
        }
    };
}
