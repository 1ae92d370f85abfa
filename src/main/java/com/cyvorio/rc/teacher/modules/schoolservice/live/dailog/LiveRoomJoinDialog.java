/*
 * Shows a modal dialog with a title, a subtitle and two buttons whose texts come from the
 * arguments bundle, plus a close icon. Each of the three controls first notifies the registered
 * OnJoinListener, if there is one, and then finishes the dialog. The caller therefore learns the
 * user's choice only if a listener was set before the tap. Touches outside the dialog do not
 * cancel it.
 */
package com.cyvorio.rc.teacher.modules.schoolservice.live.dailog;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.widgets.dialog.FrameDialog;

public class LiveRoomJoinDialog extends FrameDialog implements View.OnClickListener {

    private TextView subTitleView;
    private TextView titleView;
    private String title;
    private String subTitle;
    private String subTitleTop;
    private String subTitleBottom;
    private OnJoinListener joinListener;

    /**
     * One of these callbacks fires for the tapped control, just before the dialog finishes.
     */
    public interface OnJoinListener {
        public void onOnceClick();

        public void onJoinClick();

        public void onCloseClick();
    }

    @Override
    public View onCreateView(Bundle bundle) {
        // The four texts are read with getSerializable and cast to String, so the caller must
        // store them as String values under these keys. A missing bundle leaves all four null.
        if (bundle != null) {
            title = (String) bundle.getSerializable("title");
            subTitle = (String) bundle.getSerializable("subTitle");
            subTitleTop = (String) bundle.getSerializable("subTitleTop");
            subTitleBottom = (String) bundle.getSerializable("subTitleBottom");
        }

        View view = View.inflate(getActivityIn(), R.layout.dialog_live_room_join, null);
        return view;
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        // Paints the root view with the color_black_80 resource behind the dialog content.
        mRootView.setBackgroundColor(getResources().getColor(R.color.color_black_80));
        // Outside touches do not close the dialog; the three controls each call finish.
        setCanceledOnTouchOutside(false);
        initViews(view);
    }

    private void initViews(View view) {
        titleView = (TextView) view.findViewById(R.id.tv_title);
        titleView.setText("" + title);
        subTitleView = (TextView) view.findViewById(R.id.tv_subtitle);
        subTitleView.setText("" + subTitle);
        TextView btn_once = (TextView) view.findViewById(R.id.btn_once);
        btn_once.setText("" + subTitleTop);
        btn_once.setOnClickListener(this);
        TextView btn_join = (TextView) view.findViewById(R.id.btn_join);
        btn_join.setText("" + subTitleBottom);
        btn_join.setOnClickListener(this);
        view.findViewById(R.id.iv_close).setOnClickListener(this);
    }

    @Override
    public void onDestroyImpl() {
        super.onDestroyImpl();
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        // Reports the click to the GrowingIO agent before it is handled.
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.btn_once:
                if (joinListener != null) {
                    joinListener.onOnceClick();
                }
                // finish runs whether or not a listener is set, so each control closes the dialog.
                finish();
                break;
            case R.id.btn_join:
                if (joinListener != null) {
                    joinListener.onJoinClick();
                }
                finish();
                break;
            case R.id.iv_close:
                if (joinListener != null) {
                    joinListener.onCloseClick();
                }
                finish();
                break;
        }
    }

    /**
     * Set this before the user can tap; until it is set, the controls only close the dialog.
     */
    public void setOnJoinListener(OnJoinListener joinListener) {
        this.joinListener = joinListener;
    }

}
