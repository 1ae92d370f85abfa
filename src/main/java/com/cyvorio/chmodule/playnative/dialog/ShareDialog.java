/*
 * Offers four share targets and reports the tapped one to a listener as an integer code.
 * onCreateView inflates the layout and routes every button's clicks to the dialog's own onClick,
 * which maps the view id to a code. The dialog itself performs no sharing and does not close after
 * a tap.
 */
package com.cyvorio.chmodule.playnative.dialog;

import android.os.Bundle;
import android.view.View;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.cyvorio.chmodule.R;
import com.cyvorio.rc.commons.xutils.FrameDialog;

public class ShareDialog extends FrameDialog implements View.OnClickListener {

    private View qqButton;
    private View qqZoneButton;
    private View weixinButton;
    private View friendsCircleButton;

    /**
     * Optional; while it is null, taps on the share buttons are ignored.
     */
    private OnShareDialogListener shareListener;

    @Override
    public View onCreateView() {
        View contentView = View.inflate(getActivityIn(), R.layout.dialog_share, null);
        qqButton = contentView.findViewById(R.id.share_qq_btn);
        qqZoneButton = contentView.findViewById(R.id.share_qq_zone_btn);
        weixinButton = contentView.findViewById(R.id.share_weixin_btn);
        friendsCircleButton = contentView.findViewById(R.id.share_friends_circle_btn);

        qqButton.setOnClickListener(this);
        qqZoneButton.setOnClickListener(this);
        weixinButton.setOnClickListener(this);
        friendsCircleButton.setOnClickListener(this);

        return contentView;
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        // Codes are 1 for the weixin button, 2 for friends circle, 3 for qq and 4 for qq zone.
        // Clicks from any other id send nothing.
        int id = v.getId();
        if (id == R.id.share_weixin_btn) {
            if (shareListener != null) {
                shareListener.onShare(1);
            }
        } else if (id == R.id.share_friends_circle_btn) {
            if (shareListener != null) {
                shareListener.onShare(2);
            }
        } else if (id == R.id.share_qq_btn) {
            if (shareListener != null) {
                shareListener.onShare(3);
            }
        } else if (id == R.id.share_qq_zone_btn) {
            if (shareListener != null) {
                shareListener.onShare(4);
            }
        }
    }

    public void setShareListener(OnShareDialogListener listener) {
        this.shareListener = listener;
    }


    /**
     * Receives the action code chosen in onClick; the codes are fixed ints from 1 to 4.
     */
    public interface OnShareDialogListener {
        void onShare(int action);
    }



}
