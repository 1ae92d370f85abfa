/*
 * Shows the class and grade for a reading evaluation and lets the teacher continue or change the
 * grade. onCreateImpl takes the class info, homework type and grade list from the arguments and
 * picks the grade entry that matches the class's grade. Next opens the evaluation intro when that
 * entry is available. Otherwise it starts a background assign request, built in onProcess and
 * handled in onGet, which stores the returned exam data in the class info, opens the next page by
 * homework type and closes this one. A bottom dialog can replace the chosen grade.
 */
package com.cyvorio.rc.teacher.modules.homework.assignew.chinese;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.bean.KeyValuePair;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.OnlineServices;
import com.cyvorio.rc.teacher.modules.beans.OnlineReadExamAssignWork;
import com.cyvorio.rc.teacher.modules.dialog.ReadGradeSelectDialog;
import com.cyvorio.rc.teacher.modules.homework.satifiedread.StratifyReadExamIntroduceFragment;
import com.cyvorio.rc.teacher.modules.homework.satifiedread.StratifyReadSelectArticleFragment;
import com.cyvorio.rc.teacher.modules.homework.satifiedread.StratifyReadSelectClassFragment;
import com.cyvorio.rc.teacher.modules.homework.satifiedread.bean.GradeInfo;
import com.cyvorio.rc.teacher.modules.homework.satifiedread.bean.StratifyReadClassInfo;
import com.cyvorio.rc.teacher.modules.homework.satifiedread.bean.StratifyReadPeriodL;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.modules.utils.ClassNameUtils;
import com.cyvorio.rc.teacher.modules.utils.ToastUtil;
import com.cyvorio.rc.teacher.widgets.dialog.FrameDialog;

import java.util.ArrayList;

/**
 * 评测 -- 年级选择页
 */
public class EvaluatingReadGradeFragment extends BaseUIFragment<UIFragmentHelper> implements View.OnClickListener {
    private TextView classNameView;
    private TextView gradeView;
    private TextView nextButton;
    private TextView updateButton;
    private StratifyReadClassInfo classInfo;
    private GradeInfo gradeInfo;
    /**
     * Grade id sent in the assign request. It starts as the class's grade and changes when a grade
     * is picked in the dialog.
     */
    private String gradeId;

    /**
     * Picks the page opened after a successful assign: 27 opens article selection and 26 opens
     * PersonalityReadFragment.
     */
    private int homeworkType;

    @Override
    public void onCreateImpl(Bundle bundle) {
        super.onCreateImpl(bundle);
        setSlideable(true);
        if (getArguments() != null) {
            classInfo = (StratifyReadClassInfo) getArguments().getSerializable("StratifyReadClassInfo");
            homeworkType = getArguments().getInt("homework_type");
        }

        classInfo = (StratifyReadClassInfo) getArguments().getSerializable("StratifyReadClassInfo");
        gradeId = classInfo.grade;
        // gradeInfo stays null when the list is missing or has no matching grade, which sends Next
        // down the assign-request path.
        gradeInfo = findGradeInfo();
    }

    @Override
    public View onCreateViewImpl(Bundle bundle) {
        return View.inflate(getActivity(), R.layout.layout_evaluating_read_grade, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle bundle) {
        super.onViewCreatedImpl(view, bundle);
        getUIFragmentHelper().getBoxTitleBar().setTitle("");
        classNameView = (TextView) view.findViewById(R.id.class_name);
        gradeView = (TextView) view.findViewById(R.id.grade);
        nextButton = (TextView) view.findViewById(R.id.next);
        updateButton = (TextView) view.findViewById(R.id.update);
        updateButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        bindClassInfo();
    }

    /**
     * Matches by string, so gradeId "3" matches an entry whose grade is 3; the first match wins.
     */
    private GradeInfo findGradeInfo() {
        ArrayList<GradeInfo> gradeInfos = (ArrayList<GradeInfo>) getArguments().getSerializable("grade_list");
        if (gradeInfos != null) {
            for(int i = 0; i < gradeInfos.size(); i++) {
                if (gradeId.equals(String.valueOf(gradeInfos.get(i).grade))) {
                    return gradeInfos.get(i);
                }
            }
        }
        return null;
    }

    private void bindClassInfo() {
        classNameView.setText(classInfo.className);
        // Shows the class's own grade through ClassNameUtils, not the name of the matched
        // GradeInfo, which appears only after a dialog pick.
        gradeView.setText(ClassNameUtils.getGradeName(classInfo.grade));
    }

    private void setGradeText(String text) {
        gradeView.setText(text);
    }

    @Override
    public BaseObject onProcess(int i, int i1, Object... objects) {
        String url = OnlineServices.getAssignExamUrl();
        ArrayList<KeyValuePair> requestParams = OnlineServices.buildAssignExamParams(classInfo.classId, gradeId, (Integer) objects[0]);
        DataAcquirer dataAcquirer = new DataAcquirer<OnlineReadExamAssignWork>();
        OnlineReadExamAssignWork assignWork = (OnlineReadExamAssignWork) dataAcquirer.post(url, requestParams, new OnlineReadExamAssignWork());
        return assignWork;
    }

    @Override
    public void onGet(int i, int i1, BaseObject baseObject, Object... objects) {
        super.onGet(i, i1, baseObject, objects);
        OnlineReadExamAssignWork assignWork = (OnlineReadExamAssignWork) baseObject;

        // Status 2 is treated as failure: only a toast appears, and the page stays open.
        if (assignWork.status == 2) {
            ToastUtil.showToast(getContext(), "布置评测失败");
        } else {
            classInfo.examId = assignWork.examId;
            classInfo.status = assignWork.status;
            // Throws if scoreLevel is not a number.
            classInfo.examCount = Integer.parseInt(assignWork.scoreLevel);
            classInfo.periodL = new StratifyReadPeriodL(assignWork.periodMin, assignWork.periodMax);

            // This page's own arguments are reused when present, so entries such as grade_list and
            // homework_type carry on to the next page along with the updated class info and grade.
            Bundle bundle;
            if (getArguments() != null) {
                bundle = getArguments();
            } else {
                bundle = new Bundle();
            }
            bundle.putSerializable("StratifyReadClassInfo", classInfo);
            bundle.putSerializable("grade_info", gradeInfo);

            if (homeworkType == 27) {
                BaseUIFragment<?> readSelectArticleFragment = newFragment(getActivity(), StratifyReadSelectArticleFragment.class);
                readSelectArticleFragment.setArguments(bundle);
                showFragment(readSelectArticleFragment);
            } else if (homeworkType == 26) {
                BaseUIFragment<?> readSelectArticleFragment = newFragment(getActivity(), PersonalityReadFragment.class);
                readSelectArticleFragment.setArguments(bundle);
                showFragment(readSelectArticleFragment);
            }

            // Other homework types open no page, but they still notify linked pages and close this
            // one.
            notifyFriendsDataChange();
            finish();
        }
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.next:
                // An unset or unavailable grade takes the assign-request path instead of the intro
                // page.
                if (gradeInfo != null && gradeInfo.available) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("StratifyReadClassInfo", classInfo);
                    bundle.putInt("homework_type", homeworkType);
                    bundle.putSerializable("grade_info", gradeInfo);

                    StratifyReadExamIntroduceFragment fragment = newFragment
                            (getContext(), StratifyReadExamIntroduceFragment.class);
                    fragment.setArguments(bundle);

                    showFragment
                            (fragment);
                } else {
                    loadDefaultData(2, 2);
                }
                break;
            case R.id.update:
                // The dialog gets this page's arguments, which include the grade list.
                ReadGradeSelectDialog readGradeSelectDialog =
                        FrameDialog.createBottomDialog(getActivity(), ReadGradeSelectDialog.class,
                                0, getArguments());
                readGradeSelectDialog.setOnGradeSelectListener(new ReadGradeSelectDialog.OnGradeSelectListener() {
                    @Override
                    public void onGradeSelect(GradeInfo gradeInfo) {
                        EvaluatingReadGradeFragment.this.gradeInfo = gradeInfo;
                        setGradeText(gradeInfo.gradeName);
                        gradeId = String.valueOf(gradeInfo.grade);
                    }
                });
                readGradeSelectDialog.show(this);
                break;
        }
    }


    @Override
    public void onFriendsDataChange(Intent data) {
        super.onFriendsDataChange(data);
        finish();
    }

    @Override
    public Class<? extends BaseUIFragment<?>>[] getFriendsTags(Bundle bundle) {
        return new Class[]{StratifyReadSelectClassFragment.class};
    }
}
