/*
 * Lets a teacher choose which courses of one section go into a preview, then opens the preview
 * screen for that choice. The arguments give the subject type, the assign type and the section.
 * When a section is given, its course list is fetched and every course starts out selected.
 * selectedCourses and selectedQuestionNum hold the shared state: the adapter changes it through
 * setCourseSelected, and both a row toggle and a count change from the homework service trigger a
 * recount. The preview button writes that selection into the argument Bundle and opens a preview
 * fragment chosen by subject.
 */
package com.cyvorio.rc.teacher.modules.homework.preview;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.OnlineServices;
import com.cyvorio.rc.teacher.modules.beans.OnlineSectionInfo;
import com.cyvorio.rc.teacher.modules.homework.assignew.common.HomeworkService;
import com.cyvorio.rc.teacher.modules.homework.preview.adapter.SelectPreviewTypeAdapter;
import com.cyvorio.rc.teacher.modules.homework.preview.bean.PreviewCourseTree;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.modules.utils.BoxLogUtils;
import com.cyvorio.rc.teacher.modules.utils.UmengUtils;
import com.cyvorio.rc.teacher.modules.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectPreviewTypeFragment extends BaseUIFragment<UIFragmentHelper> {
    private ListView typeListView;
    public TextView selectedCountView;
    /**
     * Acts as the preview button; after a recount it is enabled only while the selected question
     * total is above zero.
     */
    public TextView previewQuestionView;
    protected SelectPreviewTypeAdapter adapter;

    public HomeworkService homeworkService;
    private String subjectType;
    private OnlineSectionInfo.SectionInfo sectionInfo;

    /**
     * Courses currently checked. addCourses fills it with every loaded course, and
     * setCourseSelected then adds or removes entries; its order becomes the order of the JSON sent
     * on to the preview.
     */
    List<PreviewCourseTree.PreviewCourse> selectedCourses = new ArrayList<>();
    /**
     * Sum of questionNumber over selectedCourses; refreshSelectedCount rebuilds it from scratch.
     */
    int selectedQuestionNum;
    /**
     * Read from the arguments and passed on unchanged to the next fragment.
     */
    protected int assignType;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        // Without arguments subjectType stays null, so neither subject branch below runs and a
        // preview click opens nothing.
        if (getArguments() != null) {
            subjectType = getArguments().getString("subject_type");
            assignType = getArguments().getInt("homework_assign_type");
        }
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getContext(), R.layout.layout_select_preview_type_fragment, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);

        HashMap<String, String> appendInfo = new HashMap<>();
        appendInfo.put("token", Utils.getCurrentUserId());

        previewQuestionView = (TextView) view.findViewById(R.id.tv_preview_question);
        // Subjects "1" and "2" each log their own events, and for "2" the button label is
        // replaced; any other value logs nothing.
        if ("1".equals(subjectType)) {
            UmengUtils.onEvent("preview_homework_select_section_chinese");
            BoxLogUtils.logEventWithParams("711", appendInfo, false);
        } else if ("2".equals(subjectType)) {
            UmengUtils.onEvent("preview_homework_select_section_english");
            BoxLogUtils.logEventWithParams("716", appendInfo, false);
            previewQuestionView.setText("习题预览");
        }
        // The service is looked up by name from the hosting activity; the listener added here is
        // removed again in onDestroyImpl.
        homeworkService = (HomeworkService) getActivity().getSystemService("com.knownbox.wb.teacher_assign_task_service");
        homeworkService.addOnCountChangedListener(countChangedListener);
        typeListView = (ListView) view.findViewById(R.id.lv_select_preview_type);
        // This is the fragment's own argument Bundle, or a new one when there is none, captured for
        // the click listener. The click writes the selection keys into it and hands the same object
        // to the next fragment.
        final Bundle args = getArguments() != null ? getArguments() : new Bundle();
        // The course list is requested only when a section is passed, and loadData is called in
        // this file only after sectionInfo is set, which onProcess depends on.
        if (args.containsKey("bundle_args_section_info")) {
            sectionInfo = (OnlineSectionInfo.SectionInfo) args.getSerializable("bundle_args_section_info");
            if (sectionInfo.sectionName != null)
                getUIFragmentHelper().getTitleBar().setTitleWithIcon(sectionInfo.sectionName, 0, null);
            loadData(1, 1);
        }
        previewQuestionView.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                HashMap<String, String> appendInfo = new HashMap<>();
                appendInfo.put("token", Utils.getCurrentUserId());
                JSONArray jsonArray = new JSONArray();
                // Each selected course becomes an object with courseSectionId and questionNum; two
                // selected courses with 5 and 3 questions give a two-element array with
                // questionNum 5 and 3, in selectedCourses order.
                for (int i = 0; i < selectedCourses.size(); i++) {
                    JSONObject object = new JSONObject();
                    try {
                        object.put("courseSectionId", selectedCourses.get(i).courseSectionId);
                        object.put("questionNum", selectedCourses.get(i).questionNumber);
                        jsonArray.put(object);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Each click writes these keys into the same captured Bundle, so a later click
                // overwrites the values of an earlier one.
                args.putString("bundle_args_selected_course", jsonArray.toString());
                args.putInt("bundle_args_selected_question_num", selectedQuestionNum);
                args.putInt("homework_assign_type", assignType);
                if (sectionInfo != null)
                    args.putSerializable("bundle_args_section_info", sectionInfo);
                if ("1".equals(subjectType)) {
                    UmengUtils.onEvent("preview_homework_preview_questions_chinese");
                    BoxLogUtils.logEventWithParams("712", appendInfo, false);
                    PreviewQuestionFragment previewQuestionFragment = newFragment(getContext(), PreviewQuestionFragment.class);
                    previewQuestionFragment.setArguments(args);
                    showFragment(previewQuestionFragment);
                } else if ("2".equals(subjectType)) {
                    UmengUtils.onEvent("preview_homework_preview_questions_english");
                    BoxLogUtils.logEventWithParams("hzxx002", appendInfo, false);
                    BaseUIFragment fragment;
                    // English opens one of two preview fragments depending on
                    // Utils.isNewPreviewEnabled; both receive the same arguments.
                    if (Utils.isNewPreviewEnabled(getActivity())) {
                        fragment = newFragment(getContext(), EnQuestionPreviewFragment.class);
                    } else {
                        fragment = newFragment(getContext(), EnPreviewQuestionFragment.class);
                    }
                    fragment.setArguments(args);
                    showFragment(fragment);
                }
            }
        });

        // The count label starts disabled with the prompt text; addCourses replaces the text once
        // courses arrive.
        selectedCountView = (TextView) view.findViewById(R.id.tv_select_preview_has_selected);
        selectedCountView.setText("请选择习题");
        selectedCountView.setEnabled(false);
    }

    @Override
    public BaseObject onProcess(int type, int page, Object... parameters) {
        // sectionInfo is set before the only loadData call in this file, so its id can be read
        // here.
        String url = OnlineServices.getPreviewCourseTreeUrl("" + sectionInfo.sectionId, subjectType);
        return new DataAcquirer<PreviewCourseTree>().get(url, new PreviewCourseTree());
    }

    @Override
    public void onGet(int type, int page, BaseObject result, Object... parameters) {
        super.onGet(type, page, result, parameters);
        List<PreviewCourseTree.PreviewCourse> courses = ((PreviewCourseTree) result).courses;
        // With no courses the empty view is shown and the method returns before any adapter is
        // set, so the selection stays empty.
        if (courses.isEmpty()) {
            getUIFragmentHelper().getBoxEmptyView().showEmpty(R.drawable.icon_empty_default, "题库建设中，敬请期待");
            return;
        }
        // The adapter receives this fragment so that its row clicks can call setCourseSelected.
        adapter = new SelectPreviewTypeAdapter(this);
        adapter.setItems(courses);
        typeListView.setAdapter(adapter);
        addCourses(courses);
    }

    // Every loaded course starts out selected
    private void addCourses(List<PreviewCourseTree.PreviewCourse> courses) {
        // Adds to the current total without resetting it; starting from zero, courses with 5 and 3
        // questions give 8 and the label "已选择8道练习".
        for (int i = 0; i < courses.size(); i++) {
            selectedQuestionNum += courses.get(i).questionNumber;
            selectedCourses.add(courses.get(i));
        }
        selectedCountView.setText("已选择" + selectedQuestionNum + "道练习");
    }

    /**
     * The count passed in is ignored; any change leads to a recount from selectedCourses.
     */
    private HomeworkService.OnCountChangedListener countChangedListener = new HomeworkService.OnCountChangedListener() {
        @Override
        public void onCountChanged(int count) {
            refreshSelectedCount();
        }
    };

    /**
     * Recounts from the list so the total matches it after every add or remove; with 5 and 3
     * selected, unchecking the 3 leaves 5, and at 0 the button is disabled and the prompt text
     * returns.
     */
    protected void refreshSelectedCount() {
        selectedQuestionNum = 0;
        for (int i = 0; i < selectedCourses.size(); i++) {
            selectedQuestionNum += selectedCourses.get(i).questionNumber;
        }
        previewQuestionView.setEnabled(selectedQuestionNum > 0 ? true : false);
        selectedCountView.setText(selectedQuestionNum == 0 ? "请选择习题" : "已选择" + selectedQuestionNum + "道练习");
    }

    /**
     * Called by the adapter after a row toggle; the list change is followed by a recount so the
     * label and button follow it.
     */
    public void setCourseSelected(boolean isSelected, PreviewCourseTree.PreviewCourse selectedCourse) {
        if (isSelected) {
            selectedCourses.add(selectedCourse);
        } else {
            selectedCourses.remove(selectedCourse);
        }
        refreshSelectedCount();
    }

    protected void onCourseSelectChanged(boolean isSelected, PreviewCourseTree.PreviewCourse selectedCourse) {

    }

    @Override
    public void onDestroyImpl() {
        super.onDestroyImpl();
        // Unregisters the listener added in onViewCreatedImpl, so the service no longer calls into
        // this fragment after it is destroyed.
        homeworkService.removeOnCountChangedListener(countChangedListener);
    }
}
