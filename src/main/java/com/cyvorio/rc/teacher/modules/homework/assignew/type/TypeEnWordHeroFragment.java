/*
 * Shows the sub-courses of one English course in the word-hero type adapter, after syncing their
 * word and type selection flags from the shared homework service. The caller sets enCourse,
 * selectionType and typeName before creation. onCreateImpl fetches the service and runs
 * refreshCheckedState, and onViewCreatedImpl then hands the sub-courses and this fragment to
 * EnWordHeroTypeSelectionAdapter through initData.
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
import com.cyvorio.rc.teacher.modules.homework.adapter.EnWordHeroTypeSelectionAdapter;
import com.cyvorio.rc.teacher.modules.homework.assignew.common.HomeworkService;

public class TypeEnWordHeroFragment extends BaseUIFragment{

    private ListView typeList;
    private EnWordHeroTypeSelectionAdapter typeAdapter;
    private HomeworkService homeworkService;

    public OnlineEnCourseTree.EnCourse enCourse;
    public int selectionType;
    public String typeName;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        homeworkService = (HomeworkService) getActivity().getSystemService("com.knownbox.wb.teacher_assign_task_service");
        // Runs before the view is built, so the adapter first sees already refreshed flags.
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
        typeAdapter = new EnWordHeroTypeSelectionAdapter(getActivity());
        // enCourse is read here without a null check, so it must be set before the view is
        // created.
        typeAdapter.setItems(enCourse.subCourses);
        // The adapter is handed this fragment together with the selection type and type name.
        typeAdapter.initData(this, selectionType,typeName);
        typeList.setAdapter(typeAdapter);
    }
    /**
     * Only a null enCourse is checked; its subCourses list is iterated directly, so the caller
     * must supply it. Each word's enabled flag and each type's selected flag are recomputed from
     * the service for the sub-course that owns them.
     */
    public void refreshCheckedState(){
        // Fetched through the application context, so this method does not call getActivity.
        HomeworkService homeworkService = (HomeworkService) BaseApp.getAppContext().getSystemService("com.knownbox.wb.teacher_assign_task_service");
        if(enCourse == null)return;
        for (OnlineEnCourseTree.EnCourse item : enCourse.subCourses) {
            //统计单词时，刷新每个单词对应的课程选中状态
            if (item.words != null) {
                for (OnlineCourseTree.Word word : item.words) {
                    word.enabled = homeworkService.isWordSelected(item, word);
                }
            }
            if(item.typeGroups != null && !item.typeGroups.isEmpty()){
                for(OnlineCourseTree.TypeGroup group : item.typeGroups){
                    // A group without types is skipped.
                    if (group.types == null) continue;
                    for(OnlineCourseTree.Type type : group.types){
                        type.selected = homeworkService.containsType(item, type);
                    }
                }
            }
            if (item.englishSays != null) {
                for (OnlineCourseTree.EnglishSay englishSay : item.englishSays) {
                    if (englishSay.group != null&&englishSay.group.types != null) {
                        // The inner word pass repeats once per type in the group with identical
                        // results, so a group whose type list is empty leaves these words
                        // unrefreshed.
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
