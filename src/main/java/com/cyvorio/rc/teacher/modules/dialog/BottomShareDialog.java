/*
 * Shows a bottom sheet with four share buttons and an optional title, and reports which share
 * target was picked. The title comes in the creation bundle under "title": onCreateView stores it,
 * then onViewCreatedImpl wires the clicks and puts it on the header. Each share button maps to a
 * numeric type that is passed, with the dialog itself, to the OnShareDialogListener, and tapping
 * ll_root dismisses.
 */
package com.cyvorio.rc.teacher.modules.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.widgets.dialog.FrameDialog;

/**
 * Summary: a bottom share dialog
 */
public class BottomShareDialog extends FrameDialog implements View.OnClickListener {

    private TextView titleView;

    /**
     * Read in onCreateView, which runs before onViewCreatedImpl, so it is already set when
     * bindTitle reads it.
     */
    private String title;

    @Override
    public View onCreateView(Bundle bundle) {
        if (bundle != null) {
            title = bundle.getString("title");
        }
        View view = View.inflate(getActivityIn(), R.layout.dialog_bottom_share, null);
        return view;
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle bundle) {
        super.onViewCreatedImpl(view, bundle);
        initViews(view);
        bindTitle(bundle);
    }

    private void initViews(View view) {
        // mRootView is the root held by FrameDialog; its colour is the backdrop behind the sheet.
        mRootView.setBackgroundColor(getResources().getColor(R.color.color_black_80));
        setCanceledOnTouchOutside(true);
        view.findViewById(R.id.share_qq_btn).setOnClickListener(this);
        view.findViewById(R.id.share_qq_zone_btn).setOnClickListener(this);
        // share_weixin_btn
        view.findViewById(R.id.share_weixin_btn).setOnClickListener(this);
        view.findViewById(R.id.share_friends_circle_btn).setOnClickListener(this);
        view.findViewById(R.id.ll_root).setOnClickListener(this);
        titleView = (TextView) view.findViewById(R.id.tv_title);
    }

    /**
     * The bundle argument is not read; the title comes from the field filled in onCreateView.
     */
    private void bindTitle(Bundle bundle) {
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
            // A non-empty custom title also clears the header's compound drawables; with no title
            // the layout's own text and drawables stay.
            titleView.setCompoundDrawablesRelative(null, null, null, null);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        // share_weixin_btn gives 1, share_friends_circle_btn 2, share_qq_btn 3 and
        // share_qq_zone_btn 4, as in the listener docs. A share tap does not dismiss; the listener
        // gets the dialog so it can.
        switch (id) {
            case R.id.share_qq_btn:
                share(3);
                break;
            case R.id.share_qq_zone_btn:
                share(4);
                break;
            case R.id.share_weixin_btn:
                share(1);
                break;
            case R.id.share_friends_circle_btn:
                share(2);
                break;
            case R.id.ll_root:
                dismiss();
                break;
        }
    }

    private void share(int shareType) {
        // With no listener set, a share tap is dropped and nothing happens.
        if (listener != null) {
            listener.onShareSelected(this, shareType);
        }
    }

    private OnShareDialogListener listener;

    public void setOnShareDialogListener(OnShareDialogListener l) {
        listener = l;

    }

    public interface OnShareDialogListener {
        /**
         * 1：微信2：微信朋友圈3：QQ 4：QQ空间
         *
         * @param type
         */
        public void onShareSelected(FrameDialog share, int type);
    }

}
