/*
 * Lists several courses in a vertical RecyclerView and handles the two clicks UniversalAdapter
 * reports. A type click removes the course's commonSection from the homework service. A course
 * click opens EditQuestionRangeFragment on the course's words, and a non-null result replaces the
 * words and re-adds the course by its types. courses and commonSection must be set before the view
 * is created, and the service is looked up at that point.
 */
package com.cyvorio.rc.teacher.modules.homework.assignew.type;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.beans.OnlineCourseTree;
import com.cyvorio.rc.teacher.modules.homework.assignew.common.CommonSection;
import com.cyvorio.rc.teacher.modules.homework.assignew.common.HomeworkService;
import com.cyvorio.rc.teacher.modules.homework.multicourse.EditQuestionRangeFragment;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.modules.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class TypeUniversalFragment extends BaseUIFragment<UIFragmentHelper> {

    public List<OnlineCourseTree.Course> courses;

    public CommonSection commonSection;
    public HomeworkService homeworkService;

    private RecyclerView recyclerView;
    private UniversalAdapter adapter;

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.fragment_type_universal, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        recyclerView = (RecyclerView) view.findViewById(R.id.rv_content);
        homeworkService = (HomeworkService) getActivity().getSystemService("com.knownbox.wb.teacher_assign_task_service");
        // itemClickListener is a field initialised with the instance, so it already exists when
        // the adapter is built here.
        adapter = new UniversalAdapter(courses, itemClickListener);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);
    }


    /**
     * Both callbacks go through homeworkService, so they depend on onViewCreatedImpl having run.
     */
    private UniversalAdapter.OnItemClickListener itemClickListener = new UniversalAdapter.OnItemClickListener() {
        @Override
        public void onTypeClick(OnlineCourseTree.Type t, OnlineCourseTree.Course mCourse) {
            homeworkService.removeCommonSection(mCourse, commonSection);
        }

        @Override
        public void onCourseClick(final OnlineCourseTree.Course course) {
            // When the course has null or empty words, a toast is shown and no editor opens.
            if (course.words == null || course.words.isEmpty()) {
                ToastUtil.showToast(getActivity(), "选题范围为空");
                return;
            }
            EditQuestionRangeFragment editQuestionRangeFragment = newFragment(getActivity(), EditQuestionRangeFragment.class);
            editQuestionRangeFragment.sectionName = course.tabName;
            editQuestionRangeFragment.originalWords = course.words;
            // Only the "词汇" tab sets fromHistory on the editor.
            if (editQuestionRangeFragment.sectionName.equals("词汇")) {
                editQuestionRangeFragment.fromHistory = true;
            }
            editQuestionRangeFragment.setOnEditFinishListener(new EditQuestionRangeFragment.OnEditFinishListener() {
                @Override
                public void onFinish(ArrayList<OnlineCourseTree.Word> newRange) {
                    // The returned range always replaces course.words, even when it is null. Only
                    // a non-null range is sent to addCourseByTypes, and the list is redrawn in
                    // both cases.
                    course.words = newRange;
                    if (newRange != null) {
                        homeworkService.addCourseByTypes(course, commonSection);
                    }
                    adapter.notifyDataSetChanged();
                }
            });
            showFragment(editQuestionRangeFragment);
        }
    };
}
