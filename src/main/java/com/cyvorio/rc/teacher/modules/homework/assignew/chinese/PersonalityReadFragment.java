/*
 * Shows one class's personal-reading screen: its reading-level range, class name and evaluation
 * status from the StratifyReadClassInfo in the arguments, plus a counter for how many articles to
 * assign. The view setup relies on onCreateImpl having loaded classInfo and gradeInfo before
 * onViewCreatedImpl calls refreshInfo. From here the user can open the reading introduction web
 * page or enter the evaluation flow, where classInfo.status picks the exam introduction or the
 * class ability page. The user can also continue to class selection, with the chosen article count
 * packed into a JSON setting. Opening the screen and the title-bar, next and go actions each log
 * an event through BoxLogUtils.
 */
package com.cyvorio.rc.teacher.modules.homework.assignew.chinese;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.utils.UIUtils;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.OnlineServices;
import com.cyvorio.rc.teacher.modules.homework.assign.SelectClassFragment;
import com.cyvorio.rc.teacher.modules.homework.satifiedread.ClassReadAbilityFragment;
import com.cyvorio.rc.teacher.modules.homework.satifiedread.StratifyReadExamIntroduceFragment;
import com.cyvorio.rc.teacher.modules.homework.satifiedread.bean.GradeInfo;
import com.cyvorio.rc.teacher.modules.homework.satifiedread.bean.StratifyReadClassInfo;
import com.cyvorio.rc.teacher.modules.main.WebFragment;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.modules.utils.BoxLogUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonalityReadFragment extends BaseUIFragment<UIFragmentHelper> implements View.OnClickListener {


    private TextView periodView;
    private TextView classNameView;
    private TextView periodDescView;
    private ImageView addView;
    private ImageView reduceView;
    private TextView countView;
    private TextView nextView;
    private TextView goView;
    private ImageView tipView;


    private StratifyReadClassInfo classInfo;


    private GradeInfo gradeInfo;

    /**
     * Upper bound for articleNum; refreshCount disables the add button once articleNum reaches it.
     */
    private final int maxCount = 3;


    /**
     * Starts at 1, the lower bound at which refreshCount disables the reduce button; since
     * disabled buttons get no clicks, the value stays within 1 to maxCount.
     */
    private int articleNum = 1;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
        // Arguments must be set and must hold a non-null class info under this key, because
        // refreshInfo and the click paths dereference classInfo without a check; grade_info may be
        // absent, which refreshInfo tolerates.
        classInfo = (StratifyReadClassInfo) getArguments().getSerializable("StratifyReadClassInfo");
        gradeInfo = (GradeInfo) getArguments().getSerializable("grade_info");

    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.layout_assign_personality_read, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        getUIFragmentHelper().getTitleBar().setTitle("个性阅读");
        periodView = (TextView) view.findViewById(R.id.periodl);
        classNameView = (TextView) view.findViewById(R.id.class_name);
        periodDescView = (TextView) view.findViewById(R.id.periodl_desc);
        addView = (ImageView) view.findViewById(R.id.add);
        reduceView = (ImageView) view.findViewById(R.id.reduce);
        countView = (TextView) view.findViewById(R.id.count);
        nextView = (TextView) view.findViewById(R.id.next);
        goView = (TextView) view.findViewById(R.id.go);
        tipView = (ImageView) view.findViewById(R.id.tip_view);
        nextView.setOnClickListener(this);
        goView.setOnClickListener(this);
        addView.setOnClickListener(this);
        reduceView.setOnClickListener(this);
        // Runs before any click so the buttons start in the right state: with articleNum 1, add is
        // enabled and reduce disabled.
        refreshCount();
        refreshInfo();
        getUIFragmentHelper().getTitleBar().setRightText("阅读介绍", new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                HashMap<String, String> params = new HashMap<>();
                params.put("type", "1");
                BoxLogUtils.logEventWithParams("10012", params, false);
                showIntroduce();
            }
        });
        getUIFragmentHelper().getTitleBar().setRightTextColor(getResources().getColor(R.color.color_01affe));
        // Logs the screen-open event once per view creation.
        HashMap<String, String> params = new HashMap<>();
        params.put("type", "1");
        BoxLogUtils.logEventWithParams("10010", params, false);
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        // The add and reduce cases change articleNum by one without clamping; they rely on
        // refreshCount having disabled the button at each bound.
        switch (v.getId()) {
            case R.id.add:
                articleNum = articleNum + 1;
                refreshCount();
                break;
            case R.id.reduce:
                articleNum = articleNum - 1;
                refreshCount();
                break;
            case R.id.next:
                HashMap<String, String> params = new HashMap<>();
                params.put("type", "1");
                BoxLogUtils.logEventWithParams("10014", params, false);
                BoxLogUtils.logEventWithParams("hzxx075", BoxLogUtils.ChineseSubjectLog.buildParams("个性阅读"), false);
                openSelectClass();
                break;
            case R.id.iv_introduce:
                showIntroduce();
                break;
            case R.id.go:
                HashMap<String, String> params1 = new HashMap<>();
                params1.put("type", "1");
                BoxLogUtils.logEventWithParams("10013", params1, false);
                enterReadAbility();
                break;
            default:
                break;

        }
    }

    private void showIntroduce() {
        WebFragment webFragment = newFragment(getActivity(), WebFragment.class);
        Bundle bundle = new Bundle();
        // The page address comes from OnlineServices rather than from classInfo, so it is the same
        // for every class.
        bundle.putString(WebFragment.WEBURL, OnlineServices.getGradedReadingUrl());
        webFragment.setArguments(bundle);
        showFragment(webFragment);
    }

    private void enterReadAbility() {
        // Status 0 or 3 is the same test refreshInfo uses to label the button "立即评测", so that
        // label leads to the exam introduction; every other status opens the class ability page.
        if (classInfo.status == 0 || classInfo.status == 3) {
            enterExamIntroduce();
        } else {
            // Clearing showDetailTip on the shared classInfo, not only hiding the view, means a
            // later refreshInfo call with status 1 keeps the tip hidden; the same object is then
            // passed on.
            tipView.setVisibility(View.GONE);
            classInfo.showDetailTip = false;
            Bundle bundle = new Bundle();
            bundle.putSerializable("StratifyReadClassInfo", classInfo);
            ClassReadAbilityFragment examFragment = newFragment(getContext(), ClassReadAbilityFragment.class);
            examFragment.setArguments(bundle);
            showFragment(examFragment);
        }
    }


    private void enterExamIntroduce() {
        Bundle bundle = new Bundle();
        bundle.putSerializable("StratifyReadClassInfo", classInfo);
        // Forwards homework_type and grade_info straight from this fragment's own arguments; a
        // missing homework_type arrives as 0, the Bundle default.
        bundle.putInt("homework_type", getArguments().getInt("homework_type"));
        bundle.putSerializable("grade_info", getArguments().getSerializable("grade_info"));
        StratifyReadExamIntroduceFragment introduceFragment = newFragment(getContext(), StratifyReadExamIntroduceFragment.class);
        introduceFragment.setArguments(bundle);
        showFragment(introduceFragment);
    }

    private void refreshInfo() {
        periodView.setText(classInfo.periodL.getRange());
        // Here the button offers to start an evaluation; it is hidden only when gradeInfo is
        // present and marked unavailable, so a null gradeInfo leaves it visible.
        if ((classInfo.status == 0 || classInfo.status == 3)) {
            goView.setText("立即评测");
            goView.setBackgroundResource(R.drawable.bg_corner_white_stroke_3_01affe);
            goView.setPadding(UIUtils.dip2px(12.0F), UIUtils.dip2px(6.0F), UIUtils.dip2px(12.0F), UIUtils.dip2px(6.0F));
            if (gradeInfo != null && !gradeInfo.available) {
                goView.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(goView, View.GONE);
            }
        } else {
            // A value of 1 shows a detail link and toggles tipView from classInfo.showDetailTip. Any value
            // other than 0, 1 or 3 shows a disabled "评测中" label.
            if (classInfo.status == 1) {
                goView.setText("详情 >");
                if (classInfo.showDetailTip) {
                    tipView.setVisibility(View.VISIBLE);
                } else {
                    tipView.setVisibility(View.GONE);
                }
            } else {
                goView.setText("评测中");
                goView.setBackgroundResource(R.drawable.bg_corner_2_stroke_01affd);
                goView.setEnabled(false);
            }
        }
        // Values of scoreLType other than 1 or 2 leave the layout's default text unchanged.
        if (classInfo.scoreLType == 2) {
            periodDescView.setText("(该年级平均值)");
        } else if (classInfo.scoreLType == 1) {
            periodDescView.setText("(当前值)");
        }
        classNameView.setText(classInfo.className);
    }

    private void refreshCount() {
        // Concatenating with an empty string turns the int into its decimal text.
        countView.setText("" + articleNum);
        // For example, going from 2 to 3 lands in the first branch and disables add, going from 2
        // to 1 disables reduce, and a value of 2 enables both.
        if (articleNum == maxCount) {
            addView.setEnabled(false);
            reduceView.setEnabled(true);
        } else if (articleNum == 1) {
            addView.setEnabled(true);
            reduceView.setEnabled(false);
        } else {
            addView.setEnabled(true);
            reduceView.setEnabled(true);
        }
    }


    private void openSelectClass() {
        SelectClassFragment wokbookAssignFragment = newFragment(getActivity(), SelectClassFragment.class);
        Bundle bundle = new Bundle();
        // Hands SelectClassFragment the assign type, the JSON from buildAssignSetting, the whole
        // class info and its id, with subject "1" and the screen title as homework name.
        bundle.putInt("homework_assign_type", 26);
        bundle.putString("assign_dictation_setting", buildAssignSetting());
        bundle.putSerializable("class_info", classInfo);
        bundle.putString("bundle_args_class_id", classInfo.classId);
        bundle.putString("subject_type", "1");
        bundle.putString("homework_name", "个性阅读");
        wokbookAssignFragment.setArguments(bundle);
        showFragment(wokbookAssignFragment);
    }


    /**
     * For example, articleNum 2 gives {"articleNum":2,"examId":<classInfo.examId>}. If put throws, the
     * object filled so far is still returned.
     */
    private String buildAssignSetting() {
        JSONObject out = new JSONObject();
        try {
            out.put("articleNum", articleNum);
            out.put("examId", classInfo.examId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return out.toString();
    }

    @Override
    public void onFriendsDataChange(Intent intent) {
        // When the base class reports this data change, the screen closes after the base handling.
        super.onFriendsDataChange(intent);
        finish();
    }
}
