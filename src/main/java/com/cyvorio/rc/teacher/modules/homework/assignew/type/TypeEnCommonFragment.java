/*
 * Lists the sub-courses of one English course for type selection, after first syncing their
 * selection flags from the shared homework service. The caller sets enCourse, selectionType and
 * typeName before creation. onCreateImpl fetches the service and runs refreshCheckedState, so the
 * flags are already current when onViewCreatedImpl hands the sub-courses and this fragment to
 * EnTypeSelectionAdapter.
 */
package com.cyvorio.rc.teacher.modules.homework.assignew.type;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.utils.BaseApp;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.beans.OnlineCourseTree;
import com.cyvorio.rc.teacher.modules.beans.OnlineEnCourseTree;
import com.cyvorio.rc.teacher.modules.homework.adapter.EnTypeSelectionAdapter;
import com.cyvorio.rc.teacher.modules.homework.assignew.common.HomeworkService;

/**
 * 作业类型中选选项
 */
public class TypeEnCommonFragment extends BaseUIFragment{

    private ListView typeList;
    private EnTypeSelectionAdapter typeAdapter;
    private HomeworkService homeworkService;

    public OnlineEnCourseTree.EnCourse enCourse;
    public int selectionType;
    public String typeName;


    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        homeworkService = (HomeworkService) getActivity().getSystemService("com.knownbox.wb.teacher_assign_task_service");
        // Runs before any view exists, so the flags are set before the adapter first reads them.
        refreshCheckedState();
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.layout_english_type, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        typeList = (ListView) view.findViewById(R.id.type_list);
        typeAdapter = new EnTypeSelectionAdapter(getActivity());
        // With no sub-courses the adapter gets no items, but it is still configured and attached.
        if (enCourse != null && enCourse.subCourses != null && enCourse.subCourses.size() > 0) {
            typeAdapter.setItems(enCourse.subCourses);
        }
        // The adapter receives this fragment, presumably so it can call back into it.
        typeAdapter.setParams(this, selectionType,typeName);
        typeList.setAdapter(typeAdapter);
    }
    /**
     * Public so it can be called again to resync the flags; it returns without changes when
     * enCourse or its sub-courses are null.
     */
    public void refreshCheckedState(){
        // Looked up through the application context rather than the activity, so this method does
        // not call getActivity.
        HomeworkService homeworkService = (HomeworkService) BaseApp.getAppContext().getSystemService("com.knownbox.wb.teacher_assign_task_service");
        if(enCourse == null || enCourse.subCourses == null)return;
        for (OnlineEnCourseTree.EnCourse item : enCourse.subCourses) {
            //统计单词时，刷新每个单词对应的课程选中状态
            if (item.words != null) {
                for (OnlineCourseTree.Word word : item.words) {
                    word.enabled = homeworkService.isWordSelected(item, word);
                }
            }
            if(item.typeGroups != null && !item.typeGroups.isEmpty()){
                for(OnlineCourseTree.TypeGroup group : item.typeGroups){
                    // group.types is null-checked here, as englishSay.group.types is below.
                    if (group.types == null) continue;
                    for(OnlineCourseTree.Type type : group.types){
                        // Each type's selected flag mirrors whether the service already holds that
                        // type for this sub-course.
                        type.selected = homeworkService.containsType(item, type);
                    }
                }
            }
            if (item.englishSays != null) {
                for (OnlineCourseTree.EnglishSay englishSay : item.englishSays) {
                    if (englishSay.group != null&&englishSay.group.types != null) {
                        // The word pass repeats once per type in the group, setting the same
                        // values each time, so a group with an empty type list refreshes none of
                        // these words.
                        for (OnlineCourseTree.Type type : englishSay.group.types) {
                            if (englishSay.words != null) {
                                for (OnlineCourseTree.Word word : englishSay.words) {
                                    word.enabled = homeworkService.isWordSelected(item, word);
                                }
                            }
                        }
                    }
                }
            }

        }
    }
}
