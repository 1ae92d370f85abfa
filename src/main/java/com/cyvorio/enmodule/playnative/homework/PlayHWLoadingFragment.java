/*
 * Runs the loading step before a homework, revision, wrong-question or exam session starts, driven
 * by the "bundle_args_from" argument. When a duplicate-name confirmation is requested, onProcess
 * posts the chosen student id along with the ids of the other duplicate-name entries, and onGet
 * then moves on to showHWSence. showHWSence trims empty type-48 entries in revise mode and may
 * show a one-time question-type dialog before it calls doReady. mQuestionInfo is the shared state
 * that these steps read. In exam mode, a failed load with a non-200 status shows a "try again
 * later" dialog instead of the default failure handling.
 */
package com.cyvorio.enmodule.playnative.homework;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.annotation.Scene;
import com.solsabex.framework.app.fragment.DialogFragment;
import com.solsabex.framework.app.widget.LoadingView;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.solsabex.framework.utils.AppPreferences;
import com.solsabex.framework.utils.ToastUtils;
import com.cyvorio.enmodule.R;
import com.cyvorio.enmodule.playnative.base.loading.CommonLoadingFragment;
import com.cyvorio.enmodule.utils.EnOnlineServices;
import com.cyvorio.enmodule.widgets.dialog.HWContentQuestionTypeDialog;
import com.cyvorio.rc.commons.bean.DuplicateNameItem;
import com.cyvorio.rc.commons.bean.OnlineQuestionInfo;
import com.cyvorio.rc.commons.bean.QuestionInfo;
import com.cyvorio.rc.commons.dialog.ShareSuccessDialog;
import com.cyvorio.rc.commons.xutils.FrameDialog;
import com.cyvorio.rc.commons.xutils.Utils;
import com.cyvorio.rc.commons.xutils.en.oral.OralEvalServiceHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;

/**
 * 作业内容
 */
@Scene("PlayHWLoadingFragment")
public class PlayHWLoadingFragment extends CommonLoadingFragment {

    /**
     * onProcess and onGet both check this code, so the confirm-name request and its success
     * handling stay paired.
     */
    protected static final int ACTION_CONFIRM_NAME = 3;

    /**
     * The confirm-name request reads duplicateNameItems from this field, and showHWSence reads
     * homeworkId and questionTypes from it, so it must be set before either runs.
     */
    protected OnlineQuestionInfo mQuestionInfo;

    /**
     * Only one timeout dialog is kept; onFail dismisses any previous one before building another,
     * and its button resets this to null.
     */
    private ShareSuccessDialog mTimeoutDialog;

    /**
     * The dialog's cancel listener calls doCancel only while this is false, so once the dialog's
     * button has been pressed a later cancel does not cancel the load.
     */
    protected boolean mIsFinish = false;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
    }

    @Override
    public BaseObject onProcess(int action, int subAction, Object... params) {
        String homeworkId = getArguments().getString(
                "bundle_args_homeworkId");
        String classId = getArguments().getString(
                "bundle_args_classId");
        int subject = getArguments().getInt(
                "bundle_args_subject_type");
        String questionType = getArguments().getString(
                "bundle_args_question_type");
        int questionMode = getArguments().getInt(
                "bundle_args_question_mode", 0);
        int ssmatchType = getArguments().getInt(
                "bundle_args_homework_ssmatch_type", 0);
        boolean isHolidayTask = getArguments().getBoolean(
                "bundle_args_summer_holiday", false);
        int holidayTaskType = getArguments().getInt(
                "bundle_args_summer_holiday_type", 0);
        // Only ACTION_CONFIRM_NAME builds a request; every other action returns null from this
        // method.
        if (action == ACTION_CONFIRM_NAME) {

            // params[0] must be the DuplicateNameItem the user picked.
            DuplicateNameItem item = (DuplicateNameItem) params[0];
            ArrayList<DuplicateNameItem> items = mQuestionInfo.duplicateNameItems;
            JSONArray array = new JSONArray();
            // Collects the ids of every other duplicate-name entry; for example, entries 11, 12
            // and 13 with 12 picked give the array [11,13].
            for (DuplicateNameItem item_temp : items) {
                if (item_temp.studentId != item.studentId) {
                    array.put(item_temp.studentId);
                }
            }

            String url = EnOnlineServices.getConfirmNameUrl();
            // The request carries the class id, the picked id as a string and the JSON text of the
            // remaining ids.
            return new DataAcquirer<BaseObject>().post(url, EnOnlineServices.buildClassStudentParams(classId,
                    item.studentId + "", array.toString()), new BaseObject());
        }
        return null;
    }

    @Override
    public void onGet(int action, int subAction, BaseObject result, Object... infos) {
        // After the superclass handling, a confirmed name shows a toast and continues straight
        // into showing the homework.
        super.onGet(action, subAction, result, infos);
        if (action == ACTION_CONFIRM_NAME) {
            ToastUtils.showShortToast(getContext(), "确认成功");
            showHWSence();
        }
    }

    /**
     * 订正模式下移除题型为43且extraCount为1的题目
     */
    protected void updateChpoetryQuestion(List<QuestionInfo> questionList) {
        // Matches are gathered first and removed with one removeAll, so the list is not changed
        // while the loop is still indexing it.
        if (isFromRevise()) {
            List<QuestionInfo> totalList = new ArrayList<>();
            for (int i = 0; i < questionList.size(); i++) {
                QuestionInfo info = questionList.get(i);
                if (info.questionType == 43 && info.extraCount == 1) {
                    totalList.add(info);
                }
            }

            if (totalList.size() > 0) {
                questionList.removeAll(totalList);
            }
        }
    }

    private void showHWSence() {
        if (isFromRevise()) {
            if (mQuestionInfo != null) {
                filterPoemInfo(mQuestionInfo.questions);
            }
        }

        // The key joins a fixed prefix, the homework id and the current user id; a stored 0, or no
        // value, means the dialog has not yet been shown for this homework and user.
        boolean potin = AppPreferences.getInt("question_type_list" + mQuestionInfo.homeworkId + Utils.getCurrentUserId(), 0) == 0 ? true
                : false;
        // The type dialog appears only when there are at least two question types.
        if (potin && null != mQuestionInfo.questionTypes
                && mQuestionInfo.questionTypes.size() >= 2) {
            HWContentQuestionTypeDialog dialog = FrameDialog
                    .createCenterDialog(getActivity(),
                            HWContentQuestionTypeDialog.class, 40);
            dialog.setData(mQuestionInfo);
            dialog.setOnClickListener(
                    new HWContentQuestionTypeDialog.OnClickListener() {
                        @Override
                        public void onButtonClick() {
                            doReady(mQuestionInfo);
                            // Storing 1 after doReady stops the dialog from appearing again for
                            // this homework and user.
                            AppPreferences.setValue("question_type_list"
                                    + mQuestionInfo.homeworkId + Utils.getCurrentUserId(), 1);
                            mIsFinish = true;
                        }
                    });
            dialog.setOnCancelListener(new DialogFragment.OnCancelListener() {

                @Override
                public void onCancel(DialogFragment<?> d) {
                    if (!mIsFinish) {
                        doCancel();
                    }

                }
            });

            dialog.show(this);
        } else {
            // Without the dialog, loading finishes at once.
            doReady(mQuestionInfo);
        }
    }

    /**
     * Works only when the first entry is type 48. Type-48 entries without poem questions are
     * dropped, and the new first entry keeps the removed first entry's questionId. Later type-48
     * entries then point to the new first entry as their parent. For example, [A empty, B, C]
     * becomes [B, C], where B carries A's id and C.parentQuestion is B. Any exception is printed,
     * and the list may then be only partly filtered.
     */
    private void filterPoemInfo(List<QuestionInfo> questionList) {

        try {
            if (questionList.isEmpty()) return;
            if (questionList.get(0).questionType != 48) return;
            QuestionInfo parentQuestionInfo = questionList.get(0);
            Iterator<QuestionInfo> iterator = questionList.iterator();
            while (iterator.hasNext()) {
                QuestionInfo info = iterator.next();
                // A type-48 entry with a null poemModule is removed like one with no poems.
                if (info.questionType == 48 && (info.poemModule == null || info.poemModule.questions == null || info.poemModule.questions.isEmpty())) {
                    iterator.remove();
                }
            }
            if (!questionList.isEmpty()) {
                questionList.get(0).questionId = parentQuestionInfo.questionId;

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

    /**
     * 初始化语音引擎
     */
    protected boolean initVoiceEngine(List<QuestionInfo> qList) {
        // The loop stops at the first question that needs the engine.
        boolean isVoice = false;
        for (QuestionInfo questionInfo : qList) {
            isVoice = shouldInitVoiceEngine(questionInfo);
            if (isVoice) {
                break;
            }
        }

        // With an empty list, or no question that needs it, the engine is not touched and the
        // method returns true; otherwise it returns the result of the last init call.
        if (isVoice) {
            OralEvalServiceHelper.getInstance().prepare(getActivity());
            OralEvalServiceHelper.getInstance().init((Context) getActivity());
            return OralEvalServiceHelper.getInstance().init((Context) getActivity());
        }
        return true;
    }

    /**
     * Questions of these types make initVoiceEngine prepare the oral evaluation service.
     */
    protected boolean shouldInitVoiceEngine(QuestionInfo info) {
        return info.questionType == 4 ||
                info.questionType == 6 ||
                info.questionType == 20 ||
                info.questionType == 19 ||
                info.questionType == 18 ||
                info.questionType == 22 ||
                info.questionType == 21 ||
                info.questionType == 33 ||
                info.questionType == 43 ||
                info.questionType == 48 ||
                info.questionType == 49 ||
                info.questionType == 54;
    }

    @Override
    public void onFail(int action, int subAction, BaseObject result, Object... infos) {
        // Only exam mode with a status other than 200 gets the retry dialog; every other failure
        // goes to the superclass.
        if (isFromExam() && result.getStatusCode() != 200) {
            LoadingView loadingView = getLoadingView();
            loadingView.setVisibility(View.GONE);
            // The same visibility change is also reported to VdsAgent.
            VdsAgent.onSetViewVisibility(loadingView, View.GONE);
            doFail(result);
            if (mTimeoutDialog != null) {
                mTimeoutDialog.dismiss();
            }
            mTimeoutDialog = FrameDialog.createCenterDialog(getActivity(), ShareSuccessDialog.class, 40);
            mTimeoutDialog.setIconRes(R.drawable.exception_icon);
            mTimeoutDialog.setTitle("过5分钟再试试吧!");
            mTimeoutDialog.setSubTitleText("现在参与测评的小朋友太多了!\n请放心答题的先后顺序并不会影响排名噢~");
            mTimeoutDialog.setCancelButton("好的", new View.OnClickListener() {

                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    mTimeoutDialog.dismiss();
                    mTimeoutDialog = null;
                }
            });
            mTimeoutDialog.show(this);
        } else {
            super.onFail(action, subAction, result, infos);
        }

    }

    /**
     * The four source checks compare the same argument with different strings, so at most one of
     * them is true, and a missing argument makes all of them false.
     */
    protected boolean isFromRevise() {
        return "params_from_revise".equals(
                getArguments().getString("bundle_args_from"));
    }

    protected boolean isFromWrong() {
        return "params_from_wrong".equals(
                getArguments().getString("bundle_args_from"));
    }

    protected boolean isFromExam() {
        return "params_from_exam".equals(
                getArguments().getString("bundle_args_from"));
    }

    protected boolean isFromHW() {
        return "params_from_homework".equals(
                getArguments().getString("bundle_args_from"));
    }
}
