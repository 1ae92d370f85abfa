/*
 * Shows a tabbed preview of the English questions fetched for the subject and course passed in the
 * arguments, then lets the teacher go on to choose classes or try the questions. onViewCreatedImpl
 * takes the shared HomeworkService from the activity and starts the load; onProcess posts the
 * request, and onGet registers every returned section with the service and builds one page per
 * section that has questions. The selected-count text starts from the argument count and is then
 * refreshed from the service through countListener until onDestroyImpl unregisters it. The
 * select-class button hands the loaded questionInfo to EnSelectClassFragment, and the trial button
 * opens another module with every section and question id.
 */
package com.cyvorio.rc.teacher.modules.homework.preview;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.app.adapter.SimplePagerAdapter;
import com.solsabex.framework.app.fragment.AnimType;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.cyvorio.rc.commons.services.module.ModuleManager;
import com.cyvorio.rc.commons.xutils.ConstUtils;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.OnlineServices;
import com.cyvorio.rc.teacher.modules.homework.assign.BaseAssignHomeworkFragment;
import com.cyvorio.rc.teacher.modules.homework.assign.EnSelectClassFragment;
import com.cyvorio.rc.teacher.modules.homework.assignew.common.HomeworkService;
import com.cyvorio.rc.teacher.modules.homework.preview.bean.PreviewHomeworkQuestionInfo;
import com.cyvorio.rc.teacher.modules.homework.preview.utils.PlayAudioManager;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.modules.utils.BoxLogUtils;
import com.cyvorio.rc.teacher.modules.utils.UmengUtils;
import com.cyvorio.rc.teacher.modules.utils.Utils;
import com.cyvorio.rc.teacher.widgets.slidingtab.SlidingTabLayout;
import com.cyvorio.rc.teacher.widgets.verticalviewpager.HorizontalViewPager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;

/**
 * <p>
 * 习题预览
 */
public class EnPreviewQuestionFragment extends BaseUIFragment<UIFragmentHelper> {
    private SlidingTabLayout tabLayout;
    private HorizontalViewPager viewPager;
    private TextView selectClassText;
    private TextView selectedCountText;
    /**
     * Null until onGet stores the response; buildQuestionIds and the select-class bundle read it
     * as it stands.
     */
    public PreviewHomeworkQuestionInfo questionInfo;
    protected HomeworkService homeworkService;
    private int assignType;
    private String course;
    private String subjectType;
    /**
     * Seeded from the arguments, then replaced by the service's preview count on each count
     * change.
     */
    private int selectedCount;
    private TextView trialButtonText;//题目试做按钮

    /**
     * Taken from the activity in onViewCreatedImpl and used only by the trial button.
     */
    private ModuleManager moduleManager;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        // Kept so the select-class click can stop any audio still playing when the user leaves
        // this screen.
        audioManager = PlayAudioManager.getInstance(getContext());
        Bundle args = getArguments();
        // With no arguments the fields stay null or 0, so the count text falls back to its prompt.
        if (getArguments() != null) {
            subjectType = args.getString("subject_type");
            course = args.getString("bundle_args_selected_course");
            selectedCount = args.getInt("bundle_args_selected_question_num");
            assignType = args.getInt("homework_assign_type");
        }
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getContext(), R.layout.layout_preview_question, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        // The service must be in place before loadData, because onGet calls addSections on it; the
        // listener added here is removed in onDestroyImpl.
        homeworkService = (HomeworkService) getActivity().getSystemService("com.knownbox.wb.teacher_assign_task_service");
        homeworkService.addOnCountChangedListener(countListener);
        moduleManager = (ModuleManager) getActivity().getSystemService("com.cyvorio.module_manager");
        getTitleBar().setTitle("浏览习题");
        getUIFragmentHelper().getTitleBar().setRightText("题目试做", trialClickListener);
        getUIFragmentHelper().getTitleBar().getRightTextView().setTextColor(ContextCompat.getColor(getActivity(), R.color.blue_default));
        // The right-hand text view is kept so the trial click can check its label before acting.
        trialButtonText = getUIFragmentHelper().getTitleBar().getRightTextView();
        tabLayout = (SlidingTabLayout) view.findViewById(R.id.stl_preview_question);
        tabLayout.setCurrentTab(0, false);
        tabLayout.setBackgroundColor(Color.WHITE);
        viewPager = (HorizontalViewPager) view.findViewById(R.id.hvp_preview_question);
        selectClassText = (TextView) view.findViewById(R.id.tv_preview_question);
        selectedCountText = (TextView) view.findViewById(R.id.tv_select_preview_has_selected);
        selectClassText.setOnClickListener(selectClickListener);
        // Starts the request that onProcess performs and whose result is handed to onGet.
        loadData(0, 1);
    }

    @Override
    public BaseObject onProcess(int requestId, int pageNo, Object... objects) {
        String url = OnlineServices.GET_PREVIEW_QUESTIONS();
        DataAcquirer<PreviewHomeworkQuestionInfo> acquirer = new DataAcquirer<>();
        // subjectType and course from the arguments are the only request parameters; the parsed
        // object is returned without checks.
        PreviewHomeworkQuestionInfo info = acquirer.post(url, OnlineServices.getPreviewQuestionParams(subjectType, course), new PreviewHomeworkQuestionInfo());
        return info;
    }

    /**
     * Builds a JSON array of "sectionId|questionId" strings in section order; for example, section
     * s1 with questions q1 and q2 gives ["s1|q1","s1|q2"], and with no data loaded the result is
     * "[]".
     */
    private String buildQuestionIds() {
        JSONArray jsonArray = new JSONArray();
        if (questionInfo != null && questionInfo.sections != null) {
            for (PreviewHomeworkQuestionInfo.PreviewSectionInfo section : questionInfo.sections) {
                // This loop variable shadows the questionInfo field, so inside the loop it names
                // one question.
                for (PreviewHomeworkQuestionInfo.PreviewQuestionInfo questionInfo : section.questions) {
                    jsonArray.put(section.courseSectionId + "|" + questionInfo.questionId);
                }
            }
        }
        return jsonArray.toString();
    }

    // 仅在初始化第一次调用一次
    @Override
    public void onGet(int requestId, int pageNo, BaseObject baseObject, Object... objects) {
        super.onGet(requestId, pageNo, baseObject, objects);
        // Assumes the object is the PreviewHomeworkQuestionInfo built in onProcess.
        questionInfo = (PreviewHomeworkQuestionInfo) baseObject;
        refreshSelectionText();
        myPageAdapter myPageAdapter = new myPageAdapter(getChildFragmentManager());
        List<BaseUIFragment> list = new ArrayList<>();
        // Every section is registered, empty ones included, so the service starts with all
        // questions selected.
        addSections(questionInfo.sections); // 默认是全选
        for (PreviewHomeworkQuestionInfo.PreviewSectionInfo sectionInfo : questionInfo.sections) {
            // Sections without questions get no tab, and getPageTitle skips them the same way.
            if (sectionInfo.questions.size() == 0) {
                continue;
            }
            Bundle bundle = new Bundle();
            // Each page gets only its own section and the subject through its arguments.
            bundle.putSerializable("bundle_args_preview_section_info", sectionInfo);
            bundle.putString("bundle_args_subject", subjectType);
            // The name must match exactly; only that section uses the listen-text page, and all
            // others use the generic question page.
            if (sectionInfo.sectionName.equals("听课文")) {
                ListenTextPreviewFragment listenTextPreviewFragment = newFragment(getContext(), ListenTextPreviewFragment.class);
                listenTextPreviewFragment.setArguments(bundle);
                listenTextPreviewFragment.setAnimationType(AnimType.ANIM_NONE);
                list.add(listenTextPreviewFragment);
            } else {
                EnPreviewBaseQuestionFragment previewBaseQuestionFragment = newFragment(getContext(), EnPreviewBaseQuestionFragment.class);
                previewBaseQuestionFragment.setArguments(bundle);
                previewBaseQuestionFragment.setAnimationType(AnimType.ANIM_NONE);
                list.add(previewBaseQuestionFragment);
            }
        }
        // The adapter is set on the pager before the tab layout binds, so tab titles come from
        // getPageTitle.
        myPageAdapter.setFragments(list);
        viewPager.setAdapter(myPageAdapter);
        tabLayout.setViewPager(viewPager);
    }

    public void refreshSelectionText() {
        selectClassText.setText("选择班级");
        // For example, a count of 0 shows the prompt text and 5 shows "已选择5道练习".
        selectedCountText.setText(selectedCount == 0 ? "请选择习题" : "已选择" + selectedCount + "道练习");
    }

    /**
     * Protected so subclasses can change how sections are registered.
     */
    protected void addSections(List<PreviewHomeworkQuestionInfo.PreviewSectionInfo> list) {
        for (PreviewHomeworkQuestionInfo.PreviewSectionInfo section : list) {
            homeworkService.addPreviewHomeworkSection(section);
        }
    }

    // 选择班级
    private View.OnClickListener selectClickListener = new View.OnClickListener() {
        @Override
        @Instrumented
        public void onClick(View v) {
            VdsAgent.onClick(this, v);
            HashMap<String, String> map = new HashMap<>();
            map.put("token", Utils.getCurrentUserId());
            UmengUtils.onEvent("preview_homework_select_class_english");
            BoxLogUtils.logEventWithParams("718", map, false);
            if (audioManager != null && audioManager.isPlaying()) {
                audioManager.stopPlayback();
            }
            Bundle args = null;
            // When arguments exist, that same bundle is reused and the keys written below are
            // added to it.
            if (getArguments() != null) {
                args = getArguments();
            } else {
                args = new Bundle();
            }
            args.putString("from", "homework_type_preview");
            args.putString("subject_type", subjectType);
            // The assign type is passed both as a string and as an int, under different keys.
            args.putString("homework_type", "" + assignType);
            args.putInt("homework_assign_type", assignType);
            // The whole loaded question set is passed on; it is null if the load has not finished.
            args.putSerializable("question_infos", questionInfo);
            BaseAssignHomeworkFragment fragment = (BaseAssignHomeworkFragment) newFragment(getActivity(), EnSelectClassFragment.class);
            fragment.setArguments(args);
            showFragment(fragment);
        }
    };

    /**
     * Page titles have to follow the same section filter as the page list built in onGet.
     */
    class myPageAdapter extends SimplePagerAdapter {
        public myPageAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles skip sections without questions the same way onGet does.
            for (PreviewHomeworkQuestionInfo.PreviewSectionInfo sectionInfo : questionInfo.sections) {
                // position is counted down only for non-empty sections; for sections A (2
                // questions), B (0), C (3) and position 1, A moves position to 0, B is skipped by
                // the size check, and C is returned.
                if (sectionInfo.questions.size() != 0 && position-- == 0) {
                    return sectionInfo.sectionName;
                }
            }
            // Reached only when position is past the last non-empty section.
            return null;
        }
    }

    // 题目试做按钮
    private View.OnClickListener trialClickListener = new View.OnClickListener() {
        @Override
        @Instrumented
        public void onClick(View v) {
            VdsAgent.onClick(this, v);
            // Acts only while the label still reads "题目试做", the text set in onViewCreatedImpl.
            if (trialButtonText.getText().toString().equals("题目试做")){
                Bundle args = new Bundle();
                args.putString("bundle_args_client", "teacher");
                // These values are fixed and are not taken from this fragment's subjectType or
                // assignType.
                args.putInt(ConstUtils.subjectTypeKey, 2);
                args.putString("bundle_args_questionIds", buildQuestionIds());
                args.putString("bundle_args_question_type", "2");
                args.putInt("bundle_args_scene", 1);
                // Opens MainPlayFragment from the "enmodule" module, with this fragment as the
                // host.
                moduleManager.showModuleWithArg(EnPreviewQuestionFragment.this, "enmodule", "MainPlayFragment", args);
            }
        }
    };
    /**
     * A shared instance from PlayAudioManager.getInstance, set in onCreateImpl.
     */
    private PlayAudioManager audioManager;
    private HomeworkService.OnCountChangedListener countListener = new HomeworkService.OnCountChangedListener() {
        @Override
        public void onCountChanged(int count) {
            // The count argument is ignored; the total is read back from the service.
            selectedCount = homeworkService.getPreviewHomeworkQuestionCount();
            refreshSelectionText();
        }
    };

    @Override
    public void onDestroyImpl() {
        super.onDestroyImpl();
        // Without this the service would keep calling into a destroyed fragment's views.
        homeworkService.removeOnCountChangedListener(countListener);
    }
}
