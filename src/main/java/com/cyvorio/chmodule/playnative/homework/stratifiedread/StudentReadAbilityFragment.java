/*
 * Shows one student's graded-reading ability result for an exam: it reads the exam id from the
 * fragment arguments, adds a top header with name, score and range, and requests the student's
 * result from a URL built from that id. onProcess performs the fetch into
 * ChStudentReadAbilityInfo, and onGet writes the student fields into the header and the dimension
 * list into the inherited radar view. The header's info icon opens a web page with the
 * graded-reading help URL.
 */
package com.cyvorio.chmodule.playnative.homework.stratifiedread;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.annotation.Scene;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.cyvorio.chmodule.R;
import com.cyvorio.chmodule.base.WebFragment;
import com.cyvorio.chmodule.base.bean.ChAbilityStudentInfo;
import com.cyvorio.chmodule.base.bean.ChStudentReadAbilityInfo;
import com.cyvorio.chmodule.utils.ChOnlineServices;

/**
 * 类描述：分级阅读我的阅读能力
 */

@Scene("StudentReadAbilityFragment")
public class StudentReadAbilityFragment extends BaseReadAbilityFragment {

    private String mExamId;
    private TextView tvName;
    private TextView tvScoreL;
    private TextView tvPeriod;
    private View ivIntroduce;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        // The id is stored under the homework-id key; without arguments mExamId stays null and is
        // still used to build the result URL.
        if (getArguments() != null) {
            mExamId = getArguments().getString("bundle_args_homeworkId");
        }
    }

    @Override
    public View loadTopView() {
        // The TextView fields are captured here because onGet writes into them later; the base
        // class calls this during super.onViewCreatedImpl, before loadDefaultData runs.
        View topView = View.inflate(getContext(), R.layout.layout_student_read_ability_top, null);
        tvName = (TextView) topView.findViewById(R.id.tv_name);
        tvScoreL = (TextView) topView.findViewById(R.id.tv_scoreL);
        tvPeriod = (TextView) topView.findViewById(R.id.tv_score_period);
        ivIntroduce = topView.findViewById(R.id.iv_introduce);
        ivIntroduce.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                showTipFragment(ChOnlineServices.getGradedReadingHelpUrl());
            }
        });
        return topView;
    }

    private void showTipFragment(String weburl) {
        WebFragment fragment = newFragment(getContext(), WebFragment.class);
        Bundle bundle = new Bundle();
        bundle.putString("weburl", weburl);
        bundle.putString("title", "什么是分级阅读？");
        fragment.setArguments(bundle);
        showFragment(fragment);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        // 设置标题
        getUIFragmentHelper().getTitleBar().setTitle("阅读能力");
        // Requested after the super call so that the top view and its TextViews already exist when
        // the result is shown.
        loadDefaultData(1);
    }

    @Override
    public BaseObject onProcess(int type, int flag, Object... objects) {
        String url = ChOnlineServices.getExamStudentResultUrl(mExamId);
        DataAcquirer dataAcquirer = new DataAcquirer();
        return (BaseObject) dataAcquirer.get(url, new ChStudentReadAbilityInfo());
    }

    @Override
    public void onGet(int type, int flag, BaseObject baseObject, Object... objects) {
        super.onGet(type, flag, baseObject, objects);
        ChStudentReadAbilityInfo info = (ChStudentReadAbilityInfo) baseObject;
        ChAbilityStudentInfo studentInfo = info.studentInfo;
        tvName.setText(studentInfo.studentName);
        // Score gets an L suffix, e.g. 520 becomes 520L; the period is shown as min-max, e.g. 400
        // and 600 give 400-600.
        tvScoreL.setText(studentInfo.score + "L");
        tvPeriod.setText(studentInfo.periodMin + "-" + studentInfo.periodMax);
        showRadarResult(info.dimensions);
    }

    @Override
    public void finish() {
        super.finish();
        doExit();
    }

    @Override
    public boolean hasTopView() {
        return true;
    }
}
