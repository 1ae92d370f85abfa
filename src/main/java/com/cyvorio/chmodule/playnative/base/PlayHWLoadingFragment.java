/*
 * Loads the question set for a play session in the background. It picks the request URL from the
 * entry source and question type in the arguments, trims the list, and starts the oral evaluation
 * engine when a question needs it. On the UI side, onGet checks the result and may ask the user to
 * confirm their name among duplicates, which triggers a second request. It may also show a
 * one-time question-type dialog before doReady hands mQuestionInfo to the listener. Exam failures
 * with a non-200 status show a retry-later dialog; other failures use the common handling.
 */
package com.cyvorio.chmodule.playnative.base;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.annotation.Scene;
import com.solsabex.framework.app.fragment.DialogFragment;
import com.solsabex.framework.app.widget.LoadingView;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.solsabex.framework.utils.AppPreferences;
import com.solsabex.framework.utils.CollectionUtil;
import com.solsabex.framework.utils.ToastUtils;
import com.cyvorio.chmodule.R;
import com.cyvorio.chmodule.dialog.DuplicateNameDialog;
import com.cyvorio.chmodule.dialog.HWContentQuestionTypeDialog;
import com.cyvorio.chmodule.utils.ChOnlineServices;
import com.cyvorio.rc.commons.bean.DuplicateNameItem;
import com.cyvorio.rc.commons.bean.OnlinePreloadQuestionInfo;
import com.cyvorio.rc.commons.bean.OnlineQuestionInfo;
import com.cyvorio.rc.commons.bean.QuestionInfo;
import com.cyvorio.rc.commons.dialog.ShareSuccessDialog;
import com.cyvorio.rc.commons.services.PreloadService;
import com.cyvorio.rc.commons.xutils.FrameDialog;
import com.cyvorio.rc.commons.xutils.Utils;
import com.cyvorio.rc.commons.xutils.en.oral.OralEvalServiceHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;

@Scene("ChPlayHWLoadingFragment")
public class PlayHWLoadingFragment extends CommonLoadingFragment {
    /**
     * Action code for the request made after a name is chosen in the duplicate-name dialog.
     * onProcess and onGet branch on it to post the confirmation instead of loading questions.
     */
    protected static final int ACTION_CONFIRM_NAME = 3;
    /**
     * Holds the last loaded question set. It is set in onGet and read by the confirm-name request
     * and by showHWSence, so a question load must succeed before either runs.
     */
    private OnlineQuestionInfo mQuestionInfo = null;
    /**
     * At most one timeout dialog is kept. A new exam failure dismisses the previous dialog before
     * creating another.
     */
    private ShareSuccessDialog mTimeoutDialog;
    /**
     * Set when the user starts answering from the question-type dialog, so that the dialog's
     * cancel callback does not cancel the screen afterwards.
     */
    protected boolean mIsFinish = false;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
    }

    @Override
    public BaseObject onProcess(int action, int type, Object... params) {
        String homeworkId = getArguments().getString("bundle_args_homeworkId");
        String classId = getArguments().getString("bundle_args_classId");
        String matchId = getArguments().getString("bundle_args_matchId");
        int subjectType = getArguments().getInt("bundle_args_subject_type");
        String questionType = getArguments().getString("bundle_args_question_type");
        boolean isVoicePack = getArguments().getInt("bundle_args_question_mode", 0) == 1;
        int missionType = getArguments().getInt("bundle_args_homework_ssmatch_type", 0);
        boolean isSummerHoliday = getArguments().getBoolean("bundle_args_summer_holiday", false);
        int isSummerType = getArguments().getInt("bundle_args_summer_holiday_type", 0);
        int holidayHWType = getArguments().getInt("bundle_args_homework_type", -1);

        // Confirm-name path: posts the chosen student id and a JSON array of every other
        // duplicate's id. For example, duplicates 11, 12 and 13 with 12 chosen send "12" and
        // [11,13].
        if (action == ACTION_CONFIRM_NAME) {
            DuplicateNameItem duplicateNameItem = (DuplicateNameItem) params[0];
            ArrayList<DuplicateNameItem> duplicateStudentList = mQuestionInfo.duplicateNameItems;
            JSONArray jsonArray = new JSONArray();
            for (DuplicateNameItem nameItem : duplicateStudentList) {
                if (nameItem.studentId != duplicateNameItem.studentId) {
                    jsonArray.put(nameItem.studentId);
                }
            }
            String provessUrl = ChOnlineServices.getDuplicateConfirmUrl();
            DataAcquirer<BaseObject> failDataAcquier = new DataAcquirer<>();
            // The response is read into a plain BaseObject; it carries no questions.
            return failDataAcquier.post(provessUrl, ChOnlineServices.buildClassStudentParams(classId, duplicateNameItem.studentId + "", jsonArray.toString()), new BaseObject());
        }

        OnlineQuestionInfo chOnlineQuestionInfo = null;
        // The branches are tested in order, so a revise, exam or wrong-question entry wins over
        // any question type. Among the types, "44", "1004" and "1007" come first, then "1005", the
        // two holiday outdoor types and "1001". Anything else loads the general homework question
        // list.
        if (isFromRevise()) {
            // A revise entry with type "1001" loads the homework with its wrong questions; any
            // other type loads only the wrong-question list.
            String url = "1001".equals(questionType) ? ChOnlineServices.getHomeworkWithWrongQuestionsUrl(homeworkId) : ChOnlineServices.getWrongQuestionListUrl(homeworkId);
            DataAcquirer<OnlineQuestionInfo> getQuestionListAcquirer = new DataAcquirer<>();
            chOnlineQuestionInfo = getQuestionListAcquirer.get(url, new OnlineQuestionInfo());
        } else if (isFromExam()) {
            // Same preload logic as the exam loader, except that a null server result is replaced
            // by an empty info object so the preloaded questions can still be used.
            PreloadService preloadService = (PreloadService) this.getUIFragmentHelper().getService("srv_preload");
            OnlinePreloadQuestionInfo.PreloadQuestionInfo preloadQuestionInfo = null;
            if (preloadService != null) {
                preloadQuestionInfo = preloadService.getPreloadQuestion(homeworkId);
            }

            String url = ChOnlineServices.getExamStartUrl(homeworkId, preloadQuestionInfo == null || CollectionUtil.isEmpty(preloadQuestionInfo.questions));
            if ("1055".equals(questionType)) {
                url = ChOnlineServices.getExamQuestionListUrl(homeworkId, preloadQuestionInfo == null || CollectionUtil.isEmpty(preloadQuestionInfo.questions));
            }
            DataAcquirer<OnlineQuestionInfo> getQuestionListAcquirer = new DataAcquirer<OnlineQuestionInfo>();
            chOnlineQuestionInfo = getQuestionListAcquirer.get(url, new OnlineQuestionInfo(true, homeworkId));
            if (preloadQuestionInfo != null) {
                // 获取到了预加载结果
                if (chOnlineQuestionInfo == null) {
                    chOnlineQuestionInfo = new OnlineQuestionInfo(true, homeworkId);
                }
                if (CollectionUtil.isEmpty(chOnlineQuestionInfo.questions)) {
                    // 题目为空时使用预加载结果
                    chOnlineQuestionInfo.questions = preloadQuestionInfo.questions;
                }
            }
        } else if (isFromWrong()) {
            String url = ChOnlineServices.getCleanupQuestionListUrl();
            DataAcquirer<OnlineQuestionInfo> getQuestionListAcquirer = new DataAcquirer<>();
            chOnlineQuestionInfo = getQuestionListAcquirer.get(url, new OnlineQuestionInfo());
        } else if ("44".equals(questionType) || "1004".equals(questionType) || "1007".equals(questionType)) {
            // Match types send the fixed second argument "1".
            String url = ChOnlineServices.getMatchQuestionListUrl(homeworkId, "1");
            DataAcquirer<OnlineQuestionInfo> getQuestionListAcquirer = new DataAcquirer<OnlineQuestionInfo>();
            chOnlineQuestionInfo = getQuestionListAcquirer.get(url, new OnlineQuestionInfo());
        } else if (isFromPinyinPlanet()) {
            String url = ChOnlineServices.getPinyinMatchQuestionListUrl(homeworkId, matchId, classId);
            DataAcquirer<OnlineQuestionInfo> getQuestionListAcquirer = new DataAcquirer<>();
            chOnlineQuestionInfo = getQuestionListAcquirer.get(url, new OnlineQuestionInfo());
        } else if ("question_type_ch_holiday_outdoor".equals(questionType)) {
            // missionType is sent as a string and is 0 when the argument is absent.
            String url = ChOnlineServices.getMissionQuestionListUrl(homeworkId, missionType + "");
            DataAcquirer<OnlineQuestionInfo> getQuestionListAcquirer = new DataAcquirer<OnlineQuestionInfo>();
            chOnlineQuestionInfo = getQuestionListAcquirer.get(url, new OnlineQuestionInfo());
        } else if ("question_type_ch_holiday_outdoor_teacher".equals(questionType)) {
            String url = ChOnlineServices.getExtracurricularQuestionListUrl(homeworkId, missionType + "");
            DataAcquirer<OnlineQuestionInfo> getQuestionListAcquirer = new DataAcquirer<OnlineQuestionInfo>();
            chOnlineQuestionInfo = getQuestionListAcquirer.get(url, new OnlineQuestionInfo());

        } else if ("1001".equals(questionType)) {
            String url = ChOnlineServices.getHomeworkWithQuestionUrl(homeworkId);
            DataAcquirer<OnlineQuestionInfo> getQuestionListAcquirer = new DataAcquirer<OnlineQuestionInfo>();
            chOnlineQuestionInfo = getQuestionListAcquirer.get(url, new OnlineQuestionInfo());
        } else {
            String url;
            url = ChOnlineServices.getChineseHomeworkQuestionListUrl(homeworkId);

            DataAcquirer<OnlineQuestionInfo> getQuestionListAcquirer = new DataAcquirer<OnlineQuestionInfo>();

            chOnlineQuestionInfo = getQuestionListAcquirer.get(url, new OnlineQuestionInfo());
        }
        // Post-processing runs only on a non-null question list. Revise entries drop some
        // questions, then the speech engine starts if any question needs it. If the engine fails
        // to start, null is returned instead of the questions.
        if (chOnlineQuestionInfo != null && chOnlineQuestionInfo.questions != null) {
            updateChpoetryQuestion(chOnlineQuestionInfo.questions);
            if (!initVoiceEngine(chOnlineQuestionInfo.questions)) {
                return null;
            }
        }

        return chOnlineQuestionInfo;
    }

    @Override
    public void onGet(int action, int type, BaseObject result, Object... params) {
        super.onGet(action, type, result, params);
        // A successful confirm-name post skips the question checks and goes straight to
        // showHWSence, which uses the mQuestionInfo stored by the earlier load.
        if (action == ACTION_CONFIRM_NAME) {
            ToastUtils.showShortToast(getContext(), "确认成功");
            showHWSence();
        } else {
            int subjectType = getArguments().getInt("bundle_args_subject_type");
            // Subject type 2 stops here without storing the result, calling doReady or cancelling.
            if (subjectType == 2) {
                return;
            }
            OnlineQuestionInfo onlineQuestionInfo = (OnlineQuestionInfo) result;
            mQuestionInfo = onlineQuestionInfo;

            if (isFromPinyinPlanet()) {
                // For type "1005", the homework id from the server is written back into the
                // arguments, so later reads of bundle_args_homeworkId see that id.
                getArguments().putString("bundle_args_homeworkId", mQuestionInfo.homeworkId);
            }
            // An empty list cancels the screen before any dialog can open; doCancel also finishes
            // it.
            if (onlineQuestionInfo.questions == null || onlineQuestionInfo.questions.isEmpty()) {//如果没有题目
                doCancel();
                ToastUtils.showShortToast(getContext(), "获取数据失败");
                return;
            }

            // The duplicate-name dialog appears only for homework entries that have duplicates.
            // Picking a name starts the confirm-name load with that item, and closing the dialog
            // cancels the screen.
            if (onlineQuestionInfo.duplicateNameItems.isEmpty() || !isFromHW()) {//没有重名信息时
                showHWSence();
            } else {//重名时弹出列表
                DuplicateNameDialog mDuplicateNameDialog = new DuplicateNameDialog(onlineQuestionInfo.duplicateNameItems, 1);
                mDuplicateNameDialog.setCancelClickListener(new DuplicateNameDialog.CancelClickListener() {
                    @Override
                    public void onCancel(DuplicateNameItem nameItem) {
                        loadData(ACTION_CONFIRM_NAME, 2, nameItem);
                    }
                });
                mDuplicateNameDialog.setCloseClickListener(new DuplicateNameDialog.CloseClickListener() {
                    @Override
                    public void onClose() {
                        doCancel();
                    }
                });
                mDuplicateNameDialog.show(getFragmentManager(), "");

            }
        }
    }

    /**
     * Edits the given list in place. Matches are gathered first and removed with removeAll, so the
     * index loop is not disturbed. Entries other than revise leave the list unchanged.
     */
    protected void updateChpoetryQuestion(List<QuestionInfo> mQuestionList) {
        if (isFromRevise()) {
            //如果是从校正进入，则移除类型为43且subType为1的题目
            List<QuestionInfo> removeItem = new ArrayList<>();
            for (int i = 0; i < mQuestionList.size(); i++) {
                QuestionInfo questionInfo = mQuestionList.get(i);
                if (questionInfo.questionType == 43 && questionInfo.subType == 1) {
                    removeItem.add(questionInfo);
                }
            }
            if (removeItem.size() > 0) {
                mQuestionList.removeAll(removeItem);
            }
        }
    }

    /**
     * True only for question type "1005"; a null or empty type gives false.
     */
    private boolean isFromPinyinPlanet() {
        String question_type = getArguments().getString("bundle_args_question_type");
        if (TextUtils.isEmpty(question_type)) {
            return false;
        }
        if ("1005".equals(question_type)) {
            return true;
        }
        return false;
    }

    /**
     * Last step before handing the questions over. It prepares the list, then either shows the
     * question-type dialog once per homework and user, or calls doReady at once.
     */
    private void showHWSence() {
        if (isFromRevise() && mQuestionInfo != null) {
            //如果是从校正进入，则过滤诗词信息
            filterPoemInfo(mQuestionInfo.questions);
        }
        //测评时题目的status全部置为0
        if (isFromExam()) {
            if (mQuestionInfo != null && !CollectionUtil.isEmpty(mQuestionInfo.questions)) {
                for (int i = 0; i < mQuestionInfo.questions.size(); i++) {
                    mQuestionInfo.questions.get(i).status = 0;
                }
            }
        }

        //如果第一次进
        boolean isFirstIn = AppPreferences.getInt("question_type_list" + mQuestionInfo.homeworkId + Utils.getCurrentUserId(), 0) == 0;
        // The dialog appears only while the stored flag for this homework id plus current user id
        // is still 0 and there are at least two question types. Starting to answer sets the flag
        // to 1, so the dialog is not shown again.
        if (isFirstIn && mQuestionInfo.questionTypes != null && mQuestionInfo.questionTypes.size() >= 2) {
            HWContentQuestionTypeDialog mNewResultDialog = FrameDialog.createCenterDialog(getActivity(), HWContentQuestionTypeDialog.class, 40);
            mNewResultDialog.setQuestion(mQuestionInfo);
            mNewResultDialog.setStartAnswerListener(new HWContentQuestionTypeDialog.OnClickListener() {
                @Override
                public void onStartAnswer() {
                    doReady(mQuestionInfo);
                    AppPreferences.setValue("question_type_list" + mQuestionInfo.homeworkId + Utils.getCurrentUserId(), 1);
                    mIsFinish = true;
                }
            });
            // Cancelling the dialog cancels the screen unless the user has already started
            // answering.
            mNewResultDialog.setOnCancelListener(new DialogFragment.OnCancelListener() {
                @Override
                public void onCancel(DialogFragment<?> baseDialog) {
                    if (!mIsFinish) {
                        doCancel();
                    }
                }
            });
            mNewResultDialog.show(this);
        } else {
            doReady(mQuestionInfo);
        }

    }

    /**
     * 过滤掉没有音频的诗词
     */
    private void filterPoemInfo(List<QuestionInfo> questionInfos) {
        // Acts only when the first question is type 48. That item is kept as the main poem before
        // removal. Any exception is caught and printed, which leaves the list as far as the
        // removal got.
        try {
            if (questionInfos.isEmpty()) {
                return;
            }
            if (questionInfos.get(0).questionType != 48) {
                return;
            }
            QuestionInfo mainPoemInfo = questionInfos.get(0);
            //移除掉无音频的诗词
            Iterator<QuestionInfo> iterator = questionInfos.iterator();
            while (iterator.hasNext()) {
                QuestionInfo item = iterator.next();
                if (item.questionType == 48) {
                    // A type-48 item with no poemModule is removed like one with no audio.
                    if (item.poemModule == null || item.poemModule.audioUrl == null || item.poemModule.audioUrl.isEmpty()) {
                        iterator.remove();
                        continue;
                    }
                }
            }
            //第一题沿用原第一题的显示状态
            if (!questionInfos.isEmpty()) {
                questionInfos.get(0).displayState = mainPoemInfo.displayState;
            }
            // Starting at index 1, each later type-48 item is linked to the new first item. For
            // example, [48 without audio, 48 A, 48 B] becomes [A, B]: A takes the removed item's
            // displayState, and B.mainQuestion is A.
            for (int i = 1; i < questionInfos.size(); i++) {
                if (questionInfos.get(i).questionType == 48) {
                    questionInfos.get(i).mainQuestion = questionInfos.get(0);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 题目中含有需要语音引擎的题型时初始化语音引擎
     */
    protected boolean initVoiceEngine(List<QuestionInfo> mQuestionList) {
        // Scans only up to the first question that needs the engine. With no such question, or an
        // empty list, it returns true without touching the engine.
        boolean needInitEngine = false;
        Iterator<QuestionInfo> it = mQuestionList.iterator();
        QuestionInfo questionInfo;
        while (it.hasNext()) {
            questionInfo = it.next();
            needInitEngine = shouldInitVoiceEngine(questionInfo);
            if (needInitEngine) {
                break;
            }
        }

        if (needInitEngine) {
            // The helper is bound to the activity, then initialised with it as the Context; the
            // value from the last init call is the method's result.
            OralEvalServiceHelper.getInstance().bindActivity(getActivity());
            OralEvalServiceHelper.getInstance().init((Context) getActivity());
            return OralEvalServiceHelper.getInstance().init((Context) getActivity());
        }

        return true;
    }

    /**
     * 判断单个题目是否需要初始化引擎。
     */
    protected boolean shouldInitVoiceEngine(QuestionInfo questionInfo) {
        // Fixed set of question types that need the oral evaluation engine. A type added here
        // makes initVoiceEngine start the engine for it.
        boolean needInitEngine =
                questionInfo.questionType == 4
                        || questionInfo.questionType == 6
                        || questionInfo.questionType == 20
                        || questionInfo.questionType == 19
                        || questionInfo.questionType == 18
                        || questionInfo.questionType == 22
                        || questionInfo.questionType == 21
                        || questionInfo.questionType == 33
                        || questionInfo.questionType == 43
                        || questionInfo.questionType == 48
                        || questionInfo.questionType == 49
                        || questionInfo.questionType == 54
                        || questionInfo.questionType == 115;
        return needInitEngine;
    }

    @Override
    public void onFail(int action, int type, BaseObject result, Object... arg) {
        // Exam loads with a non-200 status get a retry-later dialog instead of the common toast
        // handling; every other failure goes to CommonLoadingFragment.onFail.
        if (isFromExam() && result.getStatusCode() != 200) {
            LoadingView loadingView = getLoadingView();
            loadingView.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(loadingView, View.GONE);
            // The listener is still told of the failure before the dialog appears.
            this.doFail(result);
            if (mTimeoutDialog != null) {
                mTimeoutDialog.dismiss();
            }
            mTimeoutDialog = FrameDialog.createCenterDialog(
                    getActivity(), ShareSuccessDialog.class, 40);
            mTimeoutDialog.setIconRes(R.drawable.exception_icon);
            mTimeoutDialog.setTitle("过5分钟再试试吧!");
            mTimeoutDialog.setSubTitleText("现在参与测评的小朋友太多了!\n请放心答题的先后顺序并不会影响排名噢~");
            // The button clears the field after dismissing, so the next failure builds a fresh
            // dialog.
            mTimeoutDialog.setCancelButton("好的", new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View view) {
                    VdsAgent.onClick(this, view);
                    mTimeoutDialog.dismiss();
                    mTimeoutDialog = null;
                }
            });
            mTimeoutDialog.show(this);
        } else {
            super.onFail(action, type, result, arg);
        }
    }

    /**
     * Each entry-source check compares bundle_args_from with a fixed string, so a missing value
     * makes every check false.
     */
    protected boolean isFromRevise() {
        String from = getArguments().getString("bundle_args_from");
        return "params_from_revise".equals(from);
    }

    protected boolean isFromWrong() {
        String from = getArguments().getString("bundle_args_from");
        return "params_from_wrong".equals(from);
    }

    protected boolean isFromExam() {
        String from = getArguments().getString("bundle_args_from");
        return "params_from_exam".equals(from);
    }

    protected boolean isFromHW() {
        String from = getArguments().getString("bundle_args_from");
        return "params_from_homework".equals(from);
    }
}
