/*
 * Loads the question set for a homework screen and hands it to the shared loading flow of
 * CommonLoadingFragment. onProcess reads the fragment arguments and picks one of several
 * question-list endpoints, or, for action 3, posts a duplicate confirmation; the result arrives in
 * onGet or onFail. onGet stores the loaded OnlineQuestionInfo in questionInfo, which action 3 and
 * displayQuestions later reuse, so a list must have been loaded before a duplicate confirmation is
 * sent. Revise-mode group questions are normalized in place before notifyLoaded, and exam-mode
 * server errors show a retry dialog instead of the default failure handling.
 */
package com.cyvorio.mathmodule.playnative.homework;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.solsabex.framework.utils.ToastUtils;
import com.cyvorio.mathmodule.R;
import com.cyvorio.mathmodule.playnative.base.loading.CommonLoadingFragment;
import com.cyvorio.mathmodule.playnative.utils.OnlineServices;
import com.cyvorio.rc.commons.bean.DuplicateNameItem;
import com.cyvorio.rc.commons.bean.OnlineQuestionInfo;
import com.cyvorio.rc.commons.bean.QuestionInfo;
import com.cyvorio.rc.commons.dialog.ShareSuccessDialog;
import com.cyvorio.rc.commons.xutils.FrameDialog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;

public class PlayHWLoadingFragment extends CommonLoadingFragment {
    protected boolean enabled = false;
    /**
     * Retry dialog for exam failures. It is kept so that a second failure dismisses the old dialog
     * before showing a new one, and it is cleared when its button is pressed.
     */
    private ShareSuccessDialog shareDialog;
    /**
     * Last question list received in onGet. Action 3 reads its duplicateNameItems, and
     * displayQuestions passes it on.
     */
    private OnlineQuestionInfo questionInfo;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
    }

    /**
     * The branch order decides the request: action 3 comes first, then exam mode, then
     * wrong-question mode (both chosen by bundle_args_from), then subject 0. For any other subject
     * the method returns null.
     */
    @Override
    public BaseObject onProcess(int action, int subAction, Object... params) {
        String homeworkId = getArguments().getString("bundle_args_homeworkId");
        String classId = getArguments().getString("bundle_args_classId");
        String matchId = getArguments().getString("bundle_args_matchId");

        int subject = getArguments().getInt("bundle_args_subject_type");
        getArguments().getString("bundle_args_question_type");

        int homeworkMode = getArguments().getInt("bundle_args_question_mode", 0);
        getArguments().getInt("bundle_args_homework_ssmatch_type", 0);
        boolean isHoliday = getArguments().getBoolean("bundle_args_summer_holiday", false);
        int holidayType = getArguments().getInt("bundle_args_summer_holiday_type", 0);
        int homeworkType = getArguments().getInt("bundle_args_homework_type", -1);
        String point24SectionId = getArguments().getString("BUNDLE_ARGS_24POINT_SECTION_ID", "");
        int point24QuestionNum = getArguments().getInt("BUNDLE_ARGS_24POINT_NUM", -1);
        int homeworkAssignType = getArguments().getInt("homework_assign_type", -1);
        String assignQuestionTypes = getArguments().getString("bundle_args_sudo_assignquestiontypes");
        boolean isSummerHolidayTeacher = getArguments().getBoolean("bundle_args_summer_holiday_type_teacher", false);
        OnlineQuestionInfo result = null;
        // Action 3 posts a duplicate confirmation. The chosen item's count becomes
        // masterStudentId, and the counts of every item with a different count go as a JSON array.
        // For example, counts 5, 7 and 9 with 7 chosen send masterStudentId 7 and otherStudentIds
        // [5,9].
        if (action == 3) {
            DuplicateNameItem duplicateNameItem = (DuplicateNameItem) params[0];
            ArrayList<DuplicateNameItem> list = questionInfo.duplicateNameItems;
            JSONArray ids = new JSONArray();
            for (DuplicateNameItem item : list) {
                if (item.count != duplicateNameItem.count) {
                    ids.put(item.count);
                }
            }
            String url = OnlineServices.getDuplicateConfirmUrl();
            DataAcquirer<BaseObject> acquirer = new DataAcquirer<BaseObject>();
            return acquirer.post(url,
                    OnlineServices.buildDuplicateParams(classId, duplicateNameItem.count + "", ids.toString()),
                    new BaseObject());
        }
        if (isFromExam()) {
            // Passing false yields notNeedPaper=1 in the exam start URL.
            String url = OnlineServices.getExamStartUrl(homeworkId, false);
            DataAcquirer<OnlineQuestionInfo> acquirer = new DataAcquirer<OnlineQuestionInfo>();
            result = acquirer.get(url, new OnlineQuestionInfo(true, homeworkId));
        } else if (isFromWrong()) {
            String url = OnlineServices.getCleanupQuestionListUrl();
            DataAcquirer<OnlineQuestionInfo> acquirer = new DataAcquirer<OnlineQuestionInfo>();
            result = acquirer.get(url, new OnlineQuestionInfo());
        } else if (subject == 0) {
            String url;
            // Holiday mode wins over every other subject-0 setting. Otherwise the first match
            // among homework type 9, assign type 52, a non-empty assignQuestionTypes and the
            // teacher holiday flag picks the URL, and the once question list is the fallback. For
            // example, homeworkType 9 with isHoliday false loads the match list by matchId even
            // when assignQuestionTypes is set.
            if (isHoliday) {
                url = OnlineServices.getHolidayQuestionListUrl(homeworkId, homeworkMode + "", holidayType);
            } else {
                if (homeworkType == 9) {
                    url = OnlineServices.getMatchQuestionListUrl(matchId);
                } else if (homeworkAssignType == 52) {
                    url = OnlineServices.getExperiencePointUrl(point24SectionId, point24QuestionNum);
                } else if (!TextUtils.isEmpty(assignQuestionTypes))
                    url = OnlineServices.getExperienceSudoUrl(assignQuestionTypes);
                else if (isSummerHolidayTeacher)
                    url = OnlineServices.getExtracurricularQuestionListUrl(homeworkId, String.valueOf(holidayType));
                else
                    url = OnlineServices.getOnceQuestionListUrl(homeworkId, homeworkMode + "");
            }

            DataAcquirer<OnlineQuestionInfo> acquirer = new DataAcquirer<OnlineQuestionInfo>();
            result = acquirer.get(url, new OnlineQuestionInfo());
        }
        return result;
    }

    @Override
    public void onGet(int action, int subAction, BaseObject result, Object... params) {
        super.onGet(action, subAction, result, params);
        // A successful action 3 only shows a toast and re-publishes the list already held in
        // questionInfo; nothing is reloaded.
        if (action == 3) {
            ToastUtils.showShortToast(getContext(), "确认成功");
            displayQuestions();
        } else {
            OnlineQuestionInfo questionList = (OnlineQuestionInfo) result;
            questionInfo = questionList;
            if (needsHomeworkIdRefresh()) {
                getArguments().putString("bundle_args_homeworkId", questionInfo.homeworkId);
            }
            // A missing or empty question list is treated as a cancelled load rather than a
            // failure, and a toast is shown.
            if (questionInfo.questions == null || questionInfo.questions.isEmpty()) {
                notifyCancelled();
                ToastUtils.showShortToast(getContext(), "获取数据失败");
            } else {
                displayQuestions();
            }
        }
    }

    private boolean needsHomeworkIdRefresh() {
        if (TextUtils.isEmpty(getArguments().getString("bundle_args_question_type"))) {
            return false;
        }
        return false;
    }

    private void displayQuestions() {
        // Group normalization applies only in revise mode and only once a list has been received.
        if (isFromRevise() && questionInfo != null) {
            normalizeQuestionGroup(questionInfo.questions);
        }
        notifyLoaded(questionInfo);
    }

    /**
     * 去掉group接口异常返回的null子题目
     * 处理group接口返回的子题目的parentQuestion
     */
    private void normalizeQuestionGroup(List<QuestionInfo> questionList) {
        // This only acts when the first entry is of type 48. Every type-48 entry without poem
        // sub-questions is removed, and the original first entry's questionId is copied onto
        // whatever entry is first afterwards. Each later type-48 entry then points its
        // parentQuestion at that first entry. For example, [A empty, B, C] becomes [B, C], with B
        // carrying A's questionId and C.parentQuestion set to B. Any exception, including one from
        // a null list, is printed, and the list stays as far as processing got.
        try {

            if (questionList.isEmpty())
                return;
            if (questionList.get(0).questionType != 48)
                return;
            //如果是group接口,parent question在questionInfolist中位于第0个位置
            QuestionInfo parent = questionList.get(0);

            Iterator<QuestionInfo> iterator = questionList.iterator();
            while (iterator.hasNext()) {
                QuestionInfo info = iterator.next();
                if (info.questionType == 48) {
                    if (info.poemModule == null || info.poemModule.questions == null || info.poemModule.questions.isEmpty()) {
                        iterator.remove();
                    }
                }
            }
            // This step is needed because the removal may have dropped the original first entry;
            // it keeps the group's id on the first position.
            if (!questionList.isEmpty()) {
                questionList.get(0).questionId = parent.questionId;
            }
            for (int i = 1; i < questionList.size(); i++) {
                if (questionList.get(i).questionType == 48) {
                    questionList.get(i).parentQuestion = questionList.get(0);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFail(int action, int subAction, BaseObject result, Object... exception) {
        // Only exam loads with a status other than 200 get the custom dialog; every other failure
        // uses the parent's handling.
        if (isFromExam() && result.getStatusCode() != 200) {
            // The loading view is hidden and the failure reported before any earlier dialog is
            // replaced and the new one is shown.
            getLoadingView().setVisibility(View.GONE);
            notifyFailed(result);
            if (shareDialog != null) {
                shareDialog.dismiss();
            }
            shareDialog = FrameDialog.createCenterDialog(getActivity(), ShareSuccessDialog.class, 40);
            shareDialog.setIconRes(R.drawable.exception_icon);
            shareDialog.setTitle("过5分钟再试试吧!");
            shareDialog.setSubTitleText("现在参与测评的小朋友太多了!\n请放心答题的先后顺序并不会影响排名噢~");
            // Pressing the button dismisses and forgets the dialog, so the next failure creates a
            // fresh one.
            shareDialog.setCancelButton("好的", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    shareDialog.dismiss();
                    shareDialog = null;
                }
            });
            shareDialog.show(this);
        } else {
            super.onFail(action, subAction, result, exception);
        }
    }

    /**
     * The three mode checks compare bundle_args_from with fixed strings. A missing value makes all
     * three false.
     */
    protected boolean isFromRevise() {
        return "params_from_revise".equals(getArguments().getString("bundle_args_from"));
    }

    protected boolean isFromWrong() {
        return "params_from_wrong".equals(getArguments().getString("bundle_args_from"));
    }

    protected boolean isFromExam() {
        return "params_from_exam".equals(getArguments().getString("bundle_args_from"));
    }
}
