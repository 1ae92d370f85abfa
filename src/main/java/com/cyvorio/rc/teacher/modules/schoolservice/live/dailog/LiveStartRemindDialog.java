/*
 * Announces a live course. onCreateView takes a LiveCourseStartRemindInfo from the dialog_info
 * bundle entry. After the views are found, bindData fills in the title, the description and an
 * image sized from the screen and drawn with rounded corners. The confirm button routes by the
 * info's jumpType to a web page or a live room and then closes the dialog; the cancel icon only
 * closes it. Outside taps are ignored.
 */
package com.cyvorio.rc.teacher.modules.schoolservice.live.dailog;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.utils.ImageFetcher;
import com.solsabex.framework.utils.UIUtils;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.beans.OnlineDialogInfo;
import com.cyvorio.rc.teacher.modules.utils.RoundedBitmapDisplayer;
import com.cyvorio.rc.teacher.modules.utils.ViewUtil;
import com.cyvorio.rc.teacher.widgets.dialog.FrameDialog;

public class LiveStartRemindDialog extends FrameDialog implements View.OnClickListener{

    /**
     * bindData and the confirm branch read this without a null check, so it must be supplied; it
     * is set only when onCreateView receives a bundle.
     */
    private OnlineDialogInfo.LiveCourseStartRemindInfo remindInfo;
    private ImageView imageView;
    private TextView titleView;
    private TextView descView;

    @Override
    public View onCreateView(Bundle bundle) {
        if (bundle != null) {
            remindInfo = (OnlineDialogInfo.LiveCourseStartRemindInfo) bundle
                    .getSerializable("dialog_info");
        }
        return View.inflate(getActivityIn(), R.layout.dialog_live_start_remind, null);

    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        mRootView.setBackgroundColor(getResources().getColor(R.color.color_black_80));
        setCanceledOnTouchOutside(false);
        // initViews must run first, because bindData writes into the views that initViews looks
        // up.
        initViews(view);
        bindData();
    }

    private void initViews(View view) {
        imageView = (ImageView) view.findViewById(R.id.iv_image);
        titleView = (TextView) view.findViewById(R.id.tv_title);
        descView = (TextView) view.findViewById(R.id.tv_desc);
        view.findViewById(R.id.iv_cancel).setOnClickListener(this);
        view.findViewById(R.id.btn_ok).setOnClickListener(this);
    }

    private void bindData() {
        titleView.setText(remindInfo.title);
        descView.setText(remindInfo.desc);
        ViewUtil.setWidthByScreenRatio(imageView, 0.856f, 0.5794392f);
        // Loads imageUrl into imageView through the rounded displayer, with
        // teacher_recommend_item_def_icon as the default image.
        ImageFetcher.getInstance().loadImage(remindInfo.imageUrl, new RoundedBitmapDisplayer(imageView, UIUtils.dip2px(12.0F), 0, 0), 
                R.drawable.teacher_recommend_item_def_icon);
    }

    @Override
    public void onDestroyImpl() {
        super.onDestroyImpl();

    }

    @Override
    @Instrumented
    public void onClick(View view) {
        VdsAgent.onClick(this, view);
        switch (view.getId()) {
            case R.id.iv_cancel:
                finish();
                break;
            case R.id.btn_ok:
                // jumpType 1 and 3 both open remindInfo.url titled with remindInfo.title, and 2
                // opens the live room for liveId. Any other value skips navigation and only closes
                // the dialog.
                switch (remindInfo.jumpType) {
                    case 1:
                        getUIFragmentHelper().openWebPage(remindInfo.url, remindInfo.title);
                        break;
                    case 2:
                        getUIFragmentHelper().openLiveRoom(remindInfo.liveId);
                        break;
                    case 3:
                        getUIFragmentHelper().openWebPage(remindInfo.url, remindInfo.title);
                        break;
                }
                finish();
                break;
        }
    }
}
