/*
 * Specializes the preview-type selection screen for English. It counts selected questions by
 * matching each selected course against the sections held in HomeworkService, shows a one-time
 * preview dialog for each user, sends course section ids to the service as query text, and clears
 * the service's selection when the screen is destroyed.
 */
package com.cyvorio.rc.teacher.modules.homework.preview;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.solsabex.framework.utils.AppPreferences;
import com.cyvorio.rc.teacher.modules.homework.dialog.EnPreviewDialog;
import com.cyvorio.rc.teacher.modules.homework.preview.bean.PreviewCourseTree;
import com.cyvorio.rc.teacher.modules.homework.preview.bean.PreviewHomeworkQuestionInfo;
import com.cyvorio.rc.teacher.modules.utils.Utils;
import com.cyvorio.rc.teacher.widgets.dialog.FrameDialog;

/**
 * <p>
 * 作业预览选择页（英语）
 */
public class EnSelectPreviewTypeFragment extends SelectPreviewTypeFragment{
    // 统计已选题目数，并移除已没有题目的课程
    @Override
    protected void refreshSelectedCount() {
        // Each course falls into one case: with no matching section (-1) it counts its own
        // questionNumber and stays selected, and with 0 questions it is removed and i steps back
        // so the next course is not skipped. For example, A (-1, questionNumber 5), B (0) and C
        // (3) give 8.
        selectedQuestionNum = 0;
        int questionCount;
        for (int i = 0; i < selectedCourses.size(); i++) {
            PreviewCourseTree.PreviewCourse course = selectedCourses.get(i);
            if ((questionCount = getCourseQuestionCount(course)) == -1) {
                course.selected = true;
                questionCount = course.questionNumber;
            } else if (questionCount == 0) {
                course.selected = false;
                selectedCourses.remove(course);
                i--;
                onCourseSelectChanged(false, course);
                adapter.notifyDataSetChanged();
            }
            selectedQuestionNum += questionCount;
        }
        // Preview is enabled only when at least one question is selected.
        previewQuestionView.setEnabled(selectedQuestionNum > 0);
        selectedCountView.setText(selectedQuestionNum == 0 ? "请选择习题" : "已选择" + selectedQuestionNum + "道练习");
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        showPreviewDialog();
    }

    /**
     * 弹出预览遮罩
     */
    private void showPreviewDialog() {
        if (!Utils.isActivityValid(getActivity())){
            return;
        }
        // The flag is stored per user and set right after the first show, so the dialog appears
        // once for each user.
        boolean flag = AppPreferences.getBoolean("preview_dialog"+ Utils.getCurrentUserId(),false);
        if (!flag){
            EnPreviewDialog dialog = FrameDialog.createCenterDialog(getActivity(),EnPreviewDialog.class,0,null);
            dialog.show(this);
            AppPreferences.setValue("preview_dialog"+ Utils.getCurrentUserId(),true);
        }
    }

    /**
     * Returns the question count of the last section in the service whose id matches, or -1 when
     * none matches.
     */
    private int getCourseQuestionCount(PreviewCourseTree.PreviewCourse course) {
        int count = -1;
        for (PreviewHomeworkQuestionInfo.PreviewSectionInfo sectionInfo : homeworkService.getPreviewHomeworkSections()) {
            if (TextUtils.equals(course.courseSectionId, sectionInfo.courseSectionId)) {
                count = sectionInfo.questions.size();
            }
        }
        return count;
    }

    @Override
    protected void onCourseSelectChanged(boolean isAllSearch, PreviewCourseTree.PreviewCourse course) {
        // The query text is sent only for a single-course change, not for an all-search.
        if (!isAllSearch) {
            homeworkService.setQueryText(course.courseSectionId);
        }
    }

    @Override
    public void onDestroyImpl() {
        super.onDestroyImpl();
        // Leaving this screen drops every selection held in the shared service.
        homeworkService.clearSelectionAll();
    }
}
