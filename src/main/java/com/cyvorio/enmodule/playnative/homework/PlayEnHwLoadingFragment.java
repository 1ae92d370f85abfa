/*
 * Loads the question set for an English homework or practice session and decides what to show
 * before it starts. onProcess reads the fragment arguments and picks one request URL from whether
 * this is the teacher app, a revise or wrong-question entry, the question-type code and the
 * summer-holiday flag. It stores that URL in mCurrentUrl, fetches the questions, and starts the
 * oral evaluation engine when a question needs it. onGet then shows, in order, a duplicate-name
 * dialog, a one-time question-type dialog or a word-card fragment before calling doReady. Empty
 * results and failures cancel and log the URL that was tried.
 */
package com.cyvorio.enmodule.playnative.homework;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.solsabex.framework.annotation.Scene;
import com.solsabex.framework.app.fragment.DialogFragment;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.solsabex.framework.utils.AppPreferences;
import com.solsabex.framework.utils.BaseApp;
import com.solsabex.framework.utils.ToastUtils;
import com.cyvorio.enmodule.base.bean.OnlineNewEnQuestionInfo;
import com.cyvorio.enmodule.utils.EnOnlineServices;
import com.cyvorio.enmodule.utils.EnUtils;
import com.cyvorio.enmodule.widgets.dialog.DuplicateNameDialog;
import com.cyvorio.enmodule.widgets.dialog.HWContentQuestionTypeDialog;
import com.cyvorio.rc.commons.bean.DuplicateNameItem;
import com.cyvorio.rc.commons.bean.OnlineQuestionInfo;
import com.cyvorio.rc.commons.bean.QuestionInfo;
import com.cyvorio.rc.commons.xutils.BoxLogUtils;
import com.cyvorio.rc.commons.xutils.FrameDialog;
import com.cyvorio.rc.commons.xutils.Utils;
import com.cyvorio.rc.commons.xutils.en.oral.OralEvalServiceHelper;

import java.util.HashMap;
import java.util.List;

/**
 * 英语练习题目加载页
 */
@Scene("PlayEnHwLoadingFragment")
public class PlayEnHwLoadingFragment extends PlayHWLoadingFragment {

    /**
     * URL of the latest question request. It is reset to null at the start of every onProcess, so
     * it stays null when no branch matches, and doFailLog reports it.
     */
    private String mCurrentUrl;

    @Override
    public void onCreateImpl(Bundle bundle) {
        super.onCreateImpl(bundle);
    }

    @Override
    public BaseObject onProcess(int type, int subtype, Object... params) {
        String homeworkId = getArguments().getString("bundle_args_homeworkId");
        // The homework id goes onto the shared oral evaluation helper before any request, so later
        // scoring is tied to this homework.
        OralEvalServiceHelper.getInstance().setHomeworkId(homeworkId);
        String classId = getArguments().getString("bundle_args_classId");
        int subjectType = getArguments().getInt("bundle_args_subject_type");
        String questionType = getArguments().getString("bundle_args_question_type");
        // Missing mode, match type and holiday arguments default to 0 or false, which leads to the
        // plain homework URLs below.
        int questionMode = getArguments().getInt("bundle_args_question_mode", 0);
        int ssMatchType = getArguments().getInt("bundle_args_homework_ssmatch_type", 0);
        boolean isSummerHoliday = getArguments().getBoolean("bundle_args_summer_holiday", false);
        int summerHolidayType = getArguments().getInt("bundle_args_summer_holiday_type", 0);
        // Only the teacher-app POST branches use this acquirer; each GET branch builds its own.
        DataAcquirer<OnlineNewEnQuestionInfo> dataAcquirer = new DataAcquirer<>();
        OnlineQuestionInfo entity = null;
        mCurrentUrl = null;
        // In the teacher app, each question-type code picks its own mock URL and posts the
        // selected question ids and words info. A code not listed here leaves entity null.
        if (EnUtils.isTeacherApp()) {
            String matchCategory = getArguments().getString("bundle_args_match_category");
            String wordsInfo = getArguments().getString("bundle_args_wordsInfo");
            String questionId = getArguments().getString("bundle_args_questionIds");
            if (TextUtils.equals("0", questionType)) {
                mCurrentUrl = EnOnlineServices.getMockDailyHomeworkQuestionsUrl();
                entity = dataAcquirer.post(mCurrentUrl, EnOnlineServices.buildQuestionIdsParams(questionId, questionType, wordsInfo), new OnlineNewEnQuestionInfo());
            } else if (TextUtils.equals("5", questionType)) {
                mCurrentUrl = EnOnlineServices.getMockDubbingHomeworkQuestionsUrl();
                entity = dataAcquirer.post(mCurrentUrl, EnOnlineServices.buildQuestionIdsParams(questionId, questionType, wordsInfo), new OnlineNewEnQuestionInfo());
            } else if (TextUtils.equals("3", questionType)) {
                mCurrentUrl = EnOnlineServices.getMockCheckHomeworkQuestionsUrl();
                entity = dataAcquirer.post(mCurrentUrl, EnOnlineServices.buildQuestionIdsParams(questionId, questionType, wordsInfo), new OnlineNewEnQuestionInfo());
            } else if (TextUtils.equals("2", questionType)) {
                mCurrentUrl = EnOnlineServices.getMockPreviewHomeworkQuestionsUrl();
                entity = dataAcquirer.post(mCurrentUrl, EnOnlineServices.buildQuestionIdsParams(questionId, questionType, wordsInfo), new OnlineNewEnQuestionInfo());
            } else if (TextUtils.equals("6", questionType)) {
                mCurrentUrl = EnOnlineServices.getMockPhonicsHomeworkQuestionsUrl();
                entity = dataAcquirer.post(mCurrentUrl, EnOnlineServices.buildQuestionIdsParams(questionId, questionType, wordsInfo), new OnlineNewEnQuestionInfo());
            } else if (TextUtils.equals("4", questionType)) {
                mCurrentUrl = EnOnlineServices.getMockMultipleRolesHomeworkQuestionsUrl();
                entity = dataAcquirer.post(mCurrentUrl, EnOnlineServices.buildQuestionIdsParams(questionId, questionType, wordsInfo), new OnlineNewEnQuestionInfo());
            } else if (TextUtils.equals("7", questionType)) {
                mCurrentUrl = EnOnlineServices.getMockWordHeroHomeworkQuestionsUrl();
                entity = dataAcquirer.post(mCurrentUrl, EnOnlineServices.buildQuestionIdsParams(questionId, questionType, wordsInfo), new OnlineNewEnQuestionInfo());
            } else if (TextUtils.equals("41", questionType)) {
                // Code "41" only loads when the match category is "1"; with any other category,
                // entity and mCurrentUrl both stay null.
                if (TextUtils.equals("1", matchCategory)) {
                    String matchId = getArguments().getString("bundle_args_match_id");
                    int matchGrade = getArguments().getInt("bundle_args_match_grade");
                    String matchLevelId = getArguments().getString("bundle_args_match_level_id");
                    mCurrentUrl = EnOnlineServices.getCreateMockMatchHomeworkUrl(matchId, matchGrade, matchLevelId);
                    entity = new DataAcquirer<OnlineNewEnQuestionInfo>().get(mCurrentUrl,
                            new OnlineNewEnQuestionInfo());
                }
            } else if (TextUtils.equals(questionType, "question_type_en_holiday_outdoor_teacher")) {
                int type2 = getArguments().getInt("bundle_args_challenge_type");
                String sectionId1 = getArguments().getString("bundle_args_course_section_id");
                String partnerId = getArguments().getString("bundle_args_partner_student_id");
                mCurrentUrl = EnOnlineServices.getExtracurricularQuestionListUrl(sectionId1, String.valueOf(type2));
                entity = new DataAcquirer<OnlineNewEnQuestionInfo>().get(mCurrentUrl,
                        new OnlineNewEnQuestionInfo());
            }
        } else {
            // Revise and wrong-question entries are checked before the question type, so they win
            // over every type-specific branch below. For example, a revise entry with code "46"
            // loads the wrong-question list, not the normal list for code "46".
            if (isFromRevise()) {
                if (TextUtils.equals("46", questionType)) {
                    mCurrentUrl = EnOnlineServices.getEnglishHomeworkWrongQuestionListUrl(homeworkId);
                } else if ("35".equals(questionType)) {
                    mCurrentUrl = EnOnlineServices.getHomeworkWithAnswerEnglishUrl(homeworkId);
                } else {
                    // In revise mode, any code other than "46" or "35" loads only the wrong
                    // questions when the session is a summer holiday. Otherwise it loads the
                    // homework with its answers.
                    if (isSummerHoliday) {
                        mCurrentUrl = EnOnlineServices.getHolidayQuestionListOnlyWrongUrl(homeworkId);
                    } else {
                        mCurrentUrl = EnOnlineServices.getHomeworkWithAnswerEnglishUrl(homeworkId);
                    }
                }
                entity = new DataAcquirer<OnlineNewEnQuestionInfo>().get(mCurrentUrl,
                        new OnlineNewEnQuestionInfo());
            } else if (isFromWrong()) {
                mCurrentUrl = EnOnlineServices.getCleanupQuestionListUrl();
                entity = new DataAcquirer<OnlineNewEnQuestionInfo>().get(mCurrentUrl,
                        new OnlineNewEnQuestionInfo());
            } else if ("35".equals(questionType)) {
                mCurrentUrl = EnOnlineServices.getEnglishHolidayQuestionListUrl(homeworkId);
                entity = new DataAcquirer<OnlineNewEnQuestionInfo>().get(mCurrentUrl,
                        new OnlineNewEnQuestionInfo());
            } else if (TextUtils.equals("41", questionType)) {
                mCurrentUrl = EnOnlineServices.getEnglishMatchQuestionUrl(homeworkId);
                entity = new DataAcquirer<OnlineNewEnQuestionInfo>().get(mCurrentUrl,
                        new OnlineNewEnQuestionInfo());
            } else if (TextUtils.equals("question_type_en_holiday_outdoor", questionType)) {
                int type2 = getArguments().getInt("bundle_args_challenge_type");
                String sectionId = getArguments().getString("bundle_args_course_section_id");
                String partnerId = getArguments().getString("bundle_args_partner_student_id");
                mCurrentUrl = EnOnlineServices.getChallengeActQuestionListUrl(type2, sectionId, partnerId);
                entity = new DataAcquirer<OnlineNewEnQuestionInfo>().get(mCurrentUrl,
                        new OnlineNewEnQuestionInfo());
            } else if (TextUtils.equals("46", questionType)) {
                mCurrentUrl = EnOnlineServices.getEnglishHomeworkQuestionListUrl(homeworkId);
                entity = new DataAcquirer<OnlineNewEnQuestionInfo>().get(mCurrentUrl,
                        new OnlineNewEnQuestionInfo());
            } else {
                // This is the default student path. A holiday flag selects the holiday list, and
                // anything else loads the homework with its questions.
                if (isSummerHoliday) {
                    mCurrentUrl = EnOnlineServices.getHolidayQuestionListUrl(homeworkId);
                } else {
                    mCurrentUrl = EnOnlineServices.getHomeworkWithQuestionUrl(homeworkId);
                }
                entity = new DataAcquirer<OnlineNewEnQuestionInfo>().get(mCurrentUrl,
                        new OnlineNewEnQuestionInfo());
            }
        }
        // Post-processing only runs when questions came back; a null entity is returned unchanged.
        if (entity != null && entity.questions != null) {
            updateChpoetryQuestion(entity.questions);
            // If the oral engine fails to start, null is returned in place of the loaded data.
            if (!initVoiceEngine(entity.questions)) {
                return null;
            }
        }
        return entity;
    }

    @Override
    public void onGet(int type, int subtype, BaseObject baseObject, Object... params) {
        super.onGet(type, subtype, baseObject, params);
        // Type 3 is the type the duplicate-name dialog below passes to loadData. Those results
        // stop after the superclass handling.
        if (type == 3) {
            return;
        }
        final OnlineNewEnQuestionInfo info = (OnlineNewEnQuestionInfo) baseObject;
        // A null or empty question list cancels, logs the URL and shows a "failed to get data"
        // toast.
        if (info.questions != null && !info.questions.isEmpty()) {
            // Name conflicts are only offered on the homework entry. Picking an item reloads with
            // it, and closing the dialog cancels.
            if (!info.duplicateNameItems.isEmpty() && isFromHW()) {
                DuplicateNameDialog dialog = new DuplicateNameDialog(info.duplicateNameItems, 1);
                dialog.setOnCancelListener(new DuplicateNameDialog.CancelClickListener() {
                    @Override
                    public void onCancel(DuplicateNameItem item) {
                        loadData(3, 2, item);
                    }
                });
                dialog.setOnCloseListener(new DuplicateNameDialog.CloseClickListener() {
                    @Override
                    public void onClose() {
                        doCancel();
                    }
                });
                dialog.show(getFragmentManager(), "");
            } else {
                // 首次进入且题型不少于两种时先展示题型说明
                boolean isFirst = AppPreferences.getInt("question_type_list" + info.homeworkId + Utils.getCurrentUserId(), 0) == 0;
                // The dialog needs at least two question types; with one type it goes straight to
                // the word-card check.
                if (isFirst && info.questionTypes != null && info.questionTypes.size() >= 2) {
                    HWContentQuestionTypeDialog dialog = FrameDialog.createCenterDialog(
                            getActivity(), HWContentQuestionTypeDialog.class, 40);
                    dialog.setData(info);
                    dialog.setOnClickListener(new HWContentQuestionTypeDialog.OnClickListener() {
                        @Override
                        public void onButtonClick() {
                            doReady(baseObject);
                            AppPreferences.setValue("question_type_list" + info.homeworkId + Utils.getCurrentUserId(), 1);
                            // This flag lets the cancel listener below tell a finished dialog from
                            // a real cancel, so closing after the button click does not also call
                            // doCancel.
                            mIsFinish = true;
                        }
                    });
                    dialog.setOnCancelListener(new DialogFragment.OnCancelListener() {
                        @Override
                        public void onCancel(DialogFragment<?> dialogFragment) {
                            if (!mIsFinish) {
                                doCancel();
                            }
                        }
                    });
                    dialog.show(this);
                } else {
                    // The id keys the exercise-complete preference. Outdoor challenges use the
                    // course section id, and all others use the homework id.
                    String id;
                    String questionType = getArguments().getString("bundle_args_question_type");
                    if (TextUtils.equals("question_type_en_holiday_outdoor", questionType)) {
                        id = getArguments().getString("bundle_args_course_section_id");
                    } else {
                        id = getArguments().getString("bundle_args_homeworkId");
                    }
                    if (baseObject instanceof OnlineNewEnQuestionInfo) {
                        // Teachers always see the word cards when the data has them. Students see
                        // them only until the exercise-complete flag for this id and user is set
                        // to true.
                        if (info.hasWordCards && (EnUtils.isTeacherApp() || !AppPreferences.getBoolean("complete_the_exercise" + id + Utils.getCurrentUserId(), false))) {
                            EnWordCardFragment enWordCardFragment = newFragment(getActivity(), EnWordCardFragment.class);
                            if (info.wordCardList != null) {
                                // The card list is put into this fragment's own arguments bundle,
                                // and that same bundle is handed to the word-card fragment, so
                                // both share it.
                                getArguments().putSerializable("summer_holiday_homework_word_card_info", info.wordCardList);
                            }
                            enWordCardFragment.setArguments(getArguments());
                            enWordCardFragment.setOnFragmentFinshListener(new EnWordCardFragment.OnFragmentFinishListener() {
                                @Override
                                public void onFragmentFinish(int what) {
                                    // Result 2 continues to the questions and 1 cancels. Any other
                                    // value leaves the loading page waiting.
                                    if (2 == what) {
                                        doReady(baseObject);
                                    } else if (1 == what) {
                                        doCancel();
                                    }
                                }
                            });
                            showFragment(enWordCardFragment);
                        } else {
                            doReady(baseObject);
                        }
                    } else {
                        doReady(baseObject);
                    }
                }
            }
        } else {
            doCancel();
            doFailLog();
            ToastUtils.showShortToast(getContext(), "获取数据失败");
        }
    }

    @Override
    public void onFail(int type, int subType, BaseObject baseObject, Object... params) {
        // The failure is logged before the superclass handles it.
        doFailLog();
        super.onFail(type, subType, baseObject, params);
    }

    /**
     * Records a load-failure event with the user id and the attempted URL. The URL is null when no
     * branch in onProcess chose one.
     */
    private void doFailLog() {
        HashMap<String, String> map = new HashMap<>();
        map.put("postData", "");
        map.put("subject", "2");
        map.put("userId", BaseApp.getUserInfo().userId);
        map.put("url", mCurrentUrl);
        BoxLogUtils.logEventWithParams("8119", map, false);
    }


    @Override
    protected boolean shouldInitVoiceEngine(QuestionInfo questionInfo) {
        // Adds question types 45 and 50 to the types the superclass already treats as needing the
        // oral evaluation engine.
        return super.shouldInitVoiceEngine(questionInfo) || questionInfo.questionType == 45 || questionInfo.questionType == 50;
    }

    @Override
    protected boolean initVoiceEngine(List<QuestionInfo> list) {
        // The loop stops at the first question that needs the engine. An empty list or one with no
        // such question returns true and skips setup. For example, [type 45, type 1] stops at
        // index 0 and initializes.
        boolean needInit = false;
        for (QuestionInfo info : list) {
            needInit = shouldInitVoiceEngine(info);
            if (needInit) {
                break;
            }
        }
        if (needInit) {
            // prepare runs before init on the shared helper, and the result of init decides
            // whether onProcess keeps the loaded data.
            OralEvalServiceHelper.getInstance().prepare(getActivity());
            return OralEvalServiceHelper.getInstance().init(((Context) getActivity()));
        }
        return true;
    }

}
