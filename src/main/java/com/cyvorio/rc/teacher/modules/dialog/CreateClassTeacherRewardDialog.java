/*
 * A reward notice built from a CreateClassTeacherRewardInfo restored under "dialog_info". It fills
 * in the description and wires a "look more" button that opens a WebFragment with the info's title
 * and url before closing. Every time the view is built it writes a per-user preference flag
 * recording that the dialog was shown.
 */
package com.cyvorio.rc.teacher.modules.dialog;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.beans.OnlineDialogInfo;
import com.cyvorio.rc.teacher.modules.main.WebFragment;
import com.cyvorio.rc.teacher.modules.utils.PreferencesController;
import com.cyvorio.rc.teacher.modules.utils.Utils;
import com.cyvorio.rc.teacher.widgets.dialog.FrameDialog;

public class CreateClassTeacherRewardDialog extends FrameDialog {
    private OnlineDialogInfo.CreateClassTeacherRewardInfo rewardInfo;

    @Override
    public View onCreateView(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            rewardInfo = (OnlineDialogInfo.CreateClassTeacherRewardInfo) savedInstanceState.getSerializable("dialog_info");
        }
        return View.inflate(getActivityIn(), R.layout.dialog_create_class_teacher_reward, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        mRootView.setBackgroundColor(getResources().getColor(R.color.color_black_80));
        setCanceledOnTouchOutside(false);

        TextView descText = (TextView) view.findViewById(R.id.dialog_des);
        // If the info is null or its description is empty, the layout's default text stays in
        // place.
        if (rewardInfo != null) {
            if (!TextUtils.isEmpty(rewardInfo.description)) {
                descText.setText(rewardInfo.description);
            }
        }
        TextView tv = (TextView) view.findViewById(R.id.dialog_look_more);
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // Without info the click only closes the dialog and opens no page.
                if (rewardInfo != null) {
                    bundle.putString("title", rewardInfo.title);
                    bundle.putString("weburl", rewardInfo.url);
                    WebFragment webFragment = (WebFragment) Fragment.instantiate(getActivity(),
                            WebFragment.class.getName(), bundle);
                    showFragment(webFragment);
                }

                finish();
            }
        });

        view.findViewById(R.id.close_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // remember per user that this dialog has been shown
        PreferencesController.putInt("hasShowTeacherRewardDialog" + Utils.getCurrentUserId(), 1);
    }

    /**
     * Only delegates to the superclass; this dialog does no extra cleanup.
     */
    @Override
    public void onDestroyImpl() {
        super.onDestroyImpl();
    }
}
