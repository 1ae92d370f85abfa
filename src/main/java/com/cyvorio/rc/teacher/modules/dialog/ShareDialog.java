/*
 * Shows a class card built from the "class_info" argument together with four share targets, and
 * reports the chosen target as a number to OnShareToListener. onCreateView reads the ClassItem.
 * onViewCreatedImpl fills in the photo, name, student count and class code, and routes the four
 * buttons to onClick. onClick maps the button to a code, dismisses, and then calls the listener.
 */
package com.cyvorio.rc.teacher.modules.dialog;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.database.bean.ClassItem;
import com.cyvorio.rc.teacher.modules.utils.ImageUtil;
import com.cyvorio.rc.teacher.widgets.dialog.FrameDialog;

/**
 * 分享弹出框
 */
public class ShareDialog extends FrameDialog implements View.OnClickListener {
    private OnShareToListener shareListener;

    public void setOnShareToListener(OnShareToListener listener) {
        this.shareListener = listener;
    }
    /**
     * Set in onCreateView and read without a check in onViewCreatedImpl, so the arguments must
     * carry "class_info".
     */
    private ClassItem classInfo;

    @Override
    public View onCreateView(Bundle arguments) {
        if (arguments != null) {
            classInfo = (ClassItem) arguments.getSerializable("class_info");
        }
        return View.inflate(getActivityIn(), R.layout.dialog_share_new, null);
    }

    @Override
    public void onCreateImpl(Bundle arguments) {
        super.onCreateImpl(arguments);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        ImageView ivClassIcon = (ImageView) view.findViewById(R.id.iv_class_icon);
        TextView tvClassName = (TextView) view.findViewById(R.id.tv_class_name);
        TextView tvClassNum = (TextView) view.findViewById(R.id.tv_class_num);
        TextView tvClassCode = (TextView) view.findViewById(R.id.tv_class_code);
        ImageUtil.displayImage(classInfo.classPhoto, ivClassIcon, R.drawable.hd_default_image);
        tvClassName.setText("班级名:" + classInfo.className);
        // Labels are built by string concatenation, so a studentCount of 30 shows as 班级人数:30人 and
        // a null className shows as "null".
        tvClassNum.setText("班级人数:" + classInfo.studentCount + "人");
        tvClassCode.setText("班级号:" + classInfo.classCode);

        view.findViewById(R.id.share_weixin_btn).setOnClickListener(this);
        view.findViewById(R.id.share_friends_circle_btn).setOnClickListener(this);
        view.findViewById(R.id.share_qq_btn).setOnClickListener(this);
        view.findViewById(R.id.share_qq_zone_btn).setOnClickListener(this);
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        int id=v.getId();
        // The codes are 1 for weixin, 2 for friends circle, 3 for qq and 4 for qq zone, so tapping
        // the qq button yields 3. The starting value of 1 would be reported for an unlisted id,
        // but only these four views are wired to this handler.
        int shareTo = 1;
        switch (id) {
            case R.id.share_weixin_btn:
                shareTo = 1;
                break;
            case R.id.share_friends_circle_btn:
                shareTo = 2;
                break;
            case R.id.share_qq_btn:
                shareTo = 3;
                break;
            case R.id.share_qq_zone_btn:
                shareTo = 4;
                break;
        }
        // Dismissal comes before the callback, so the listener runs after dismiss() has been
        // called.
        dismiss();
        if (shareListener != null) {
            shareListener.onShareTo(shareTo);
        }
    }

    /**
     * 分享监听事件接口
     */
    public interface OnShareToListener {
        void onShareTo(int shareTo);
    }
}
