/*
 * Shows the result of a school match: the name and address come from the arguments, and a circle
 * background scales up once when the view is created. The rematch button asks for confirmation in
 * a message dialog. Only an operType of 0 then opens the match-school fragment and closes this
 * one.
 */
package com.cyvorio.rc.teacher.modules.profile.national;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.modules.utils.DialogUtils;
import com.cyvorio.rc.teacher.widgets.dialog.FrameDialog;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

public class NationalPlatformMatchResultFragment
        extends BaseUIFragment<UIFragmentHelper> {

    private String schoolName;
    private String schoolAddress;

    private TextView schoolNameView;
    private TextView locationView;
    private TextView rematchButton;
    private ImageView circleBgView;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.layout_national_platform_match_result, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        getUIFragmentHelper().getBoxTitleBar().setTitle("");
        getUIFragmentHelper().getBoxTitleBar().setBackBtnVisible(true);
        // The arguments must be non-null. Both keys are the ones NationalPlatformAddSchoolFragment
        // puts in its bundle in onGet.
        schoolName = getArguments().getString("MATCH_SCHOOL_NAME");
        schoolAddress = getArguments().getString("MATCH_SCHOOL_ADDRESS");

        circleBgView = (ImageView) view.findViewById(R.id.iv_top_circle_bg);
        AnimatorSet animatorSet = new AnimatorSet();
        // Both axes grow together from 80% to full size over 1000 ms at a constant rate.
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(circleBgView, "scaleX", 0.8f, 1f),
                ObjectAnimator.ofFloat(circleBgView, "scaleY", 0.8f, 1f));
        animatorSet.setDuration(1000);
        animatorSet.setInterpolator(new LinearInterpolator());
        animatorSet.start();

        schoolNameView = (TextView) view.findViewById(R.id.tv_school_name);
        if (!TextUtils.isEmpty(schoolName)) {
            schoolNameView.setText(schoolName);
        } else {
            schoolNameView.setText("");
        }

        locationView = (TextView) view.findViewById(R.id.tv_school_location);
        if (!TextUtils.isEmpty(schoolAddress)) {
            // A non-empty address is wrapped in parentheses, so "P/C" is shown as "(P/C)". A null
            // or empty address shows nothing.
            locationView.setText("(" + schoolAddress + ")");
        } else {
            locationView.setText("");
        }
        rematchButton = (TextView) view.findViewById(R.id.tv_rematch_school);
        rematchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // The dialog is dismissed for every result before operType is checked, so any
                // value other than 0 just closes it.
                DialogUtils.showMessageDialog(getActivity(), "您确定重新匹配学校名称吗?", "确定", "取消", "",
                        new DialogUtils.OnDialogListener() {
                            @Override
                            public void onDialogResult(FrameDialog frameDialog, int operType) {
                                frameDialog.dismiss();
                                if (operType == 0) {
                                    navigateToMatchSchool();
                                }
                            }
                        }).show(NationalPlatformMatchResultFragment.this);
            }
        });
    }

    /**
     * The match-school fragment is shown first, and then this result screen is finished.
     */
    private void navigateToMatchSchool() {
        NationalPlatformMatchSchoolFragment schoolFragment = newFragment(
                getActivity(), NationalPlatformMatchSchoolFragment.class);
        showFragment(schoolFragment);
        finish();
    }
}
