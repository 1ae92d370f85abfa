/*
 * Shows the questions picked for a homework, lets the teacher edit that set, and forwards to the
 * next assigning step. Almost every branch depends on homeworkType, subjectType, source and
 * assignType, which initArguments reads from the fragment arguments. The questions themselves live
 * in the HomeworkService taken from the activity; this fragment keeps a display copy in
 * questionAdapter plus running totals in questionCount and totalDurationMillis. Loads go out
 * through loadQuestionData and return through loadQuestionListener, which rebuilds the list. Edits
 * from the bottom bar or the per-question popup go through handleQuestionOperation, which either
 * removes rows locally in removeQuestions or asks the service for replacements, handled by
 * loadQuestionsListener and applyReplaceResult. For subject "0" math-generic or recommend
 * homework, the question load waits for the feedback-subject request and, in the new flow, the
 * transfer request as well.
 */
package com.cyvorio.rc.teacher.modules.homework.assign;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solsabex.coretext.utils.Const;
import com.solsabex.framework.app.adapter.SingleTypeAdapter;
import com.solsabex.framework.app.fragment.AnimType;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.app.fragment.DialogFragment;
import com.solsabex.framework.app.fragment.bean.MenuItem;
import com.solsabex.framework.app.widget.TitleBar;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.solsabex.framework.utils.AppPreferences;
import com.solsabex.framework.utils.UIUtils;
import com.solsabex.framework.utils.UiThreadHandler;
import com.cyvorio.rc.commons.widgets.guide.GuideBuilder;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.OnlineServices;
import com.cyvorio.rc.teacher.modules.beans.MultiQuestionInfo;
import com.cyvorio.rc.teacher.modules.beans.OnlineFeedbackSubjectInfo;
import com.cyvorio.rc.teacher.modules.beans.OnlineResultQuestion;
import com.cyvorio.rc.teacher.modules.beans.OnlineSectionInfo;
import com.cyvorio.rc.teacher.modules.beans.OnlineSectionReadingInfo;
import com.cyvorio.rc.teacher.modules.beans.OnlineTransferTikuData;
import com.cyvorio.rc.teacher.modules.beans.OnlineVWPrewInfo;
import com.cyvorio.rc.teacher.modules.classgroup.OnPageFinishListener;
import com.cyvorio.rc.teacher.modules.database.bean.BookItem;
import com.cyvorio.rc.teacher.modules.database.bean.ClassItem;
import com.cyvorio.rc.teacher.modules.dialog.CommonDialog;
import com.cyvorio.rc.teacher.modules.dialog.QuestionNewTypeDialog;
import com.cyvorio.rc.teacher.modules.homework.assignew.common.HomeworkService;
import com.cyvorio.rc.teacher.modules.homework.assignew.common.HomeworkServiceImpl;
import com.cyvorio.rc.teacher.modules.homework.assignew.common.OnCallbackListener;
import com.cyvorio.rc.teacher.modules.homework.daily.AutonomousSelectFragment;
import com.cyvorio.rc.teacher.modules.homework.daily.IntelligentSelectFragment;
import com.cyvorio.rc.teacher.modules.homework.daily.basket.RecommendHomeworkBasket;
import com.cyvorio.rc.teacher.modules.homework.daily.video.VideoPlayFragment;
import com.cyvorio.rc.teacher.modules.homework.guide.EditGuideComponent;
import com.cyvorio.rc.teacher.modules.homework.holiday.AssignVacationHomework;
import com.cyvorio.rc.teacher.modules.homework.matches.CreateMatchesFragment;
import com.cyvorio.rc.teacher.modules.homework.multicourse.AddQuestionFragment;
import com.cyvorio.rc.teacher.modules.homework.review.AssignReviewHomeworkFragment;
import com.cyvorio.rc.teacher.modules.main.WebFragment;
import com.cyvorio.rc.teacher.modules.main.base.OnBaseClickListener;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.modules.services.assign.OnLoadQuestionsListener;
import com.cyvorio.rc.teacher.modules.utils.BoxLogUtils;
import com.cyvorio.rc.teacher.modules.utils.DateUtils;
import com.cyvorio.rc.teacher.modules.utils.DialogUtils;
import com.cyvorio.rc.teacher.modules.utils.PreferencesController;
import com.cyvorio.rc.teacher.modules.utils.ToastUtil;
import com.cyvorio.rc.teacher.modules.utils.UmengUtils;
import com.cyvorio.rc.teacher.modules.utils.ClassNameUtils;
import com.cyvorio.rc.teacher.modules.utils.Utils;
import com.cyvorio.rc.teacher.widgets.NewPinnedHeaderListView;
import com.cyvorio.rc.teacher.widgets.TextGridLayout;
import com.cyvorio.rc.teacher.widgets.dialog.FrameDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Built on BaseUIFragment: onCreateImpl, onViewCreatedImpl and onDestroyImpl carry the page
 * lifecycle, and the loadData, onProcess and onGet cycle carries the two network requests. Several
 * members are protected so that a subclass can replace them: createAdapter, initPinnedHeader,
 * loadQuestionData, getQuestionIds, formatCount, setBottomMode and removeQuestions.
 */
public class PreviewAndEditQuestionFragment extends BaseUIFragment<UIFragmentHelper> {

    /**
     * Lets an outside caller learn which question ids removeQuestions took out. The ids are passed
     * after the service has been updated but before the rows are removed from the adapter list.
     */
    public interface OnQuestionDeleteListener {
        void onQuestionsDeleted(List<String> questionIds);
    }

    /**
     * 删除
     */
    private final static int DELETE_QUESTION = 0;
    /**
     * 提升难度
     */
    private final static int INCREASE_DIFFICULTY = 1;
    /**
     * 降低难度
     */
    private final static int DOWN_DIFFICULTY = 2;
    /**
     * 同知识点替换
     */
    private final static int REPLACE_OTHER_QUESTION = 3;
    /**
     * 错题反馈
     */
    private final static int FEEDBACK_ERROR = 4;

    /**
     * Action codes for loadData. onProcess maps ACTION_FEEDBACK_SUBJECT to the
     * unsatisfied-questions list request and ACTION_TRANSFER_TIKU_DATA to the transfer request,
     * and onGet chains the two before the question load. loadData is only called with these two
     * codes here, never with the question-operation codes above.
     */
    private static final int ACTION_FEEDBACK_SUBJECT = 11;
    private static final int ACTION_TRANSFER_TIKU_DATA = 12;

    /**
     * Read from the is_generic_video argument. Only the three log builders read it: for the new
     * math flow it selects the source value shipin.
     */
    private boolean isGenericVideo;

    /**
     * Read from the arguments only for generic, math-generic and science homework. Apart from
     * choosing log events, it makes kind_replace_btn run its operation inside its own branch, and
     * it switches the log builders to the fields written for sourceType 7, 3 and 8, including
     * base.
     */
    private boolean isDailyOldZizhu;

    /**
     * Chooses between the two math-generic pipelines. When true, counts and times come from the
     * service's section totals, questions load through loadNewMathQuestions, deletes go through
     * setExcludedIds and replacements go through applyReplaceResult. When false, the
     * preview-basket methods are used instead. It also sets the path value that logPathLog writes.
     */
    private boolean isMathGenericOldFlow;

    /**
     * Handed to the adapter through setShowNumberedTitle in onViewCreatedImpl.
     */
    private boolean showMidTermHeader;

    /**
     * 最近一次操作的类型
     */
    private int lastOperation;

    /**
     * 最近一次实际执行的操作类型
     */
    private int lastAction = -1;

    /**
     * 为 true 时隐藏右侧正确率
     */
    private boolean isFromDaily = false;

    private String defaultRecordSource = "old_richang";

    /**
     * Values compared against source. When arguments exist, initArguments reads source with a
     * default value, so it is not null. These values only steer logging, header handling
     * (SOURCE_MATCH_KS drops section headers) and whether question ids go to
     * CreateMatchesFragment.
     */
    private static final String SOURCE_UNIT = "source_unit";
    private static final String SOURCE_VIDEO = "source_video";
    private static final String SOURCE_MATCH_KS = "source_match_kousuan";
    private static final String SOURCE_WEEK_REPORT = "source_week_report";
    private static final String SOURCE_ASSIGN_GATHER = "source_assign_gather";
    private static final String SOURCE_ASSIGN_GENERIC = "source_assign_generic";

    /**
     * The pinned-header list. Its R.id.id_attached tag holds a HashMap<Integer, Integer>, which
     * clearHeaderCache and onQuestionLoaded empty whenever the rows change, so cached per-position
     * values never outlive a reload or removal.
     */
    protected NewPinnedHeaderListView questionListView;
    /**
     * Holds the rows on screen. removeQuestions and the replace handlers edit its
     * getQuestionList() in place and then call notifyDataSetChanged, so the service state and
     * these rows have to be changed together.
     */
    protected QuestionMathHeaderAdapter questionAdapter;

    /**
     * Subject codes in this class are compared as strings: "2" here, "1" in isChineseSubject, and
     * "0" and "10" in many branches below.
     */
    protected boolean isEnglishSubject() {
        return TextUtils.equals("2", subjectType);

    }

    private boolean isScienceHomework() {
        return TextUtils.equals("homework_type_science", homeworkType);
    }

    /**
     * Accepts both the normal and the package type strings. Package homework therefore takes every
     * normal-homework branch: the SelectClassFragment route, the assignLimit check,
     * toggleReplaceMark selection and service-side deletion.
     */
    private boolean isNormalHomework() {
        return TextUtils.equals("homework_type_normal", homeworkType)
                || TextUtils.equals("homework_type_package", homeworkType);
    }

    /**
     * Only consulted in initArguments, where generic homework shares the adaption, group and
     * flow-flag reading with math-generic and science homework.
     */
    private boolean isGenericHomework() {
        return TextUtils.equals("homework_type_generic", homeworkType);
    }

    private boolean isMathGenericHomework() {
        return TextUtils.equals("homework_type_math_generic_new", homeworkType);
    }

    private boolean isVacationHomework() {
        return TextUtils.equals("homework_type_vacation", homeworkType);
    }

    private boolean isTopicHomework() {
        return TextUtils.equals("homework_type_topic", homeworkType);
    }

    private boolean isReviewHomework() {
        return TextUtils.equals("homework_type_review", homeworkType);
    }

    private boolean isMatchesHomework() {
        return TextUtils.equals("homework_type_matches", homeworkType);
    }

    /**
     * Unlike the other type checks, this compares against an upper-case string, so the
     * homework_type argument must match it exactly.
     */
    private boolean isRecommendHomework() {
        return TextUtils.equals("HOMEWORK_TYPE_RECOMMEND", homeworkType);
    }

    /**
     * assignType comes from homework_assign_type. Types 31 and 32 drop section headers in
     * initPinnedHeader and showQuestions, and 32 also emits extra log events at several points.
     */
    private boolean isAssignType31() {
        return TextUtils.equals("31", assignType);
    }

    private boolean isAssignType32() {
        return TextUtils.equals("32", assignType);
    }

    /**
     * Read only for topic homework and passed to loadMathPackageQuestions.
     */
    private int specialType;
    protected String subjectType;
    /**
     * Adaption category and difficulty strings from the arguments. They are sent to the old-flow
     * and science loaders, turned into text by showAdaptionSummary for the values 1 to 3, and
     * passed on to the feedback dialog.
     */
    private String category;
    private String difficulty;
    /**
     * Set to 1 when no group_id argument was given and 2 otherwise, but only for generic,
     * math-generic and science homework; other types leave it at 0. It goes to the loaders, the
     * transfer request URL and the feedback dialog's assign_type.
     */
    private int dataType;
    /**
     * Stays null until the transfer request's onGet sets it from startTime. Until then, the
     * SelectClassFragment route adds no data-time keys and the delete branch writes no
     * question-action log.
     */
    private String dataTime;
    private String groupId;
    /**
     * Passed to AssignVacationHomework as holiday_num.
     */
    private int holidayNum;
    /**
     * Looked up from the activity in onCreateImpl rather than created here. Question lists,
     * selections, counts and basket contents are read from it and edits are pushed into it, so its
     * state is not owned by this fragment.
     */
    protected HomeworkService homeworkService;
    private String classId;
    protected String source;
    private String homeworkType;
    private String groupName;
    /**
     * Read only for review homework. The section question ids go to loadPackageQuestions, and the
     * practice types are forwarded to AssignReviewHomeworkFragment.
     */
    private ArrayList<Integer> practiceTypes;
    private ArrayList<String> practiceSectionQuestionIds;
    // 单次布置题目数量上限
    private int assignLimit;
    private int entrance;
    private OnlineVWPrewInfo vacationInfo;
    /**
     * Read from class_item only for review homework. The review route and the class id in the
     * three log builders read classItem.classId, so review homework needs this argument.
     */
    private ClassItem classItem;
    /**
     * Kept as a string. The routes parse it with Integer.valueOf inside try/catch, so a missing or
     * non-numeric value only drops the homework_assign_type key. In loadQuestionData, a failed
     * parseInt means the review load is skipped.
     */
    private String assignType;

    /**
     * The single bottom button, used by types that have no separate count view. For any type other
     * than normal homework, countChangedListener overwrites its text with the count label.
     */
    private TextView btnView;

    private TextView selectedNumView;
    private TextView rightTextView;

    /**
     * Bottom-bar variants swapped by setBottomMode. bottomLayout holds the assign button,
     * editQuestionLayout and operatorLayout hold the edit actions, and singleDeleteView is the
     * lone delete button. singleDeleteView is used for review homework, and for math-generic or
     * recommend homework when the arguments flag is set.
     */
    private View editQuestionLayout;
    private View bottomLayout;
    private View operatorLayout;
    private View singleDeleteView;
    private View lineView;
    /**
     * Only inflated for math-generic, science and recommend homework in onViewCreatedImpl.
     * showSectionSummary, showHomeworkSummary and showAdaptionSummary write into these views and
     * need that header to exist.
     */
    private TextGridLayout gridLayout;
    private TextView summaryView;
    private TextView typeView;
    private View dividerView;
    private TextView spendTimeView;

    /**
     * The per-question edit popup. It is built once in onViewCreatedImpl, shown below or above the
     * tapped view by onQuestionClick, and dismissed by its item handler or a back key press.
     */
    private View modificationView;
    private PopupWindow modificationPopup;
    private ListView modificationList;
    private FeedbackAdapter feedbackAdapter;
    /**
     * Sizes used to decide whether the popup fits below its anchor. popupItemHeight is 35 dp per
     * row, and screenHeight is the default display height in pixels.
     */
    private int popupItemHeight;
    private int screenHeight;

    /**
     * Made visible when entering edit for subjects "0" and "10", and hidden for every subject on
     * leaving edit. A tap opens the feedback dialog as type 2 in edit mode.
     */
    private RelativeLayout feedbackItemContainer;

    // 保护视力提示
    private ImageView closeEyeTipIcon;
    /**
     * Eye-care tip, made visible by updateTimeTip and hidden by its close icon. Tapping the layout
     * opens a web page at OnlineServices.getEyeProtectionUrl.
     */
    private RelativeLayout protectEyesTipLayout;

    /**
     * Running totals behind the count and minute labels. onQuestionLoaded sets them per homework
     * type, removeQuestions and the replace handler adjust them, and setBottomMode redraws the
     * labels from them.
     */
    private long totalDurationMillis;
    private int questionCount;

    /**
     * The homework_assign_review_type argument. The values 305, 306 and 307 make
     * isSpecialAssignType true, and 305 also selects loadBasketQuestions over the V2 loader.
     */
    private String assignReviewType;
    /**
     * Read from preferences in onCreateImpl and attached as the source parameter of the
     * recommend-homework log events.
     */
    private String recommendSource;

    private String adaptionCategory;
    private String adaptionDifficulty;

    /**
     * Set by showHomeworkSummary when the tab labels contain one particular label, and never reset
     * here. It is forwarded to SelectClassFragment as homework_has_fb.
     */
    private boolean hasFeedback;

    /**
     * The question whose edit popup was opened last. onQuestionClick sets it before showing the
     * popup, and the popup's item handler acts on it.
     */
    private MultiQuestionInfo selectedQuestion;

    /**
     * allFeedbackItems holds all five actions. reducedFeedbackItems holds the entries from index 3
     * on, which are delete and error feedback; it is used for questions with originType 5 or 9.
     */
    private List<FeedbackInfo> allFeedbackItems = new ArrayList<>();
    private List<FeedbackInfo> reducedFeedbackItems = new ArrayList<>();
    /**
     * Order matters here: onViewCreatedImpl copies from index 3 on to build the reduced list, and
     * FeedbackAdapter hides dividers by row position.
     */
    private FeedbackInfo[] defaultFeedbackItems = {
            new FeedbackInfo("提高难度", INCREASE_DIFFICULTY, R.drawable.ic_preview_improve),
            new FeedbackInfo("降低难度", DOWN_DIFFICULTY, R.drawable.ic_preview_reduce),
            new FeedbackInfo("换题", REPLACE_OTHER_QUESTION, R.drawable.ic_preview_same),
            new FeedbackInfo("删除", DELETE_QUESTION, R.drawable.ic_preview_delete),
            new FeedbackInfo("纠错", FEEDBACK_ERROR, R.drawable.ic_preview_wrong)};

    /**
     * 添加题目的回调函数
     */
    private AddQuestionFragment.OnCallbackListener addQuestionListener = new AddQuestionFragment.OnCallbackListener() {
        // Newly chosen questions start unselected but in the editing state. addQuestions then
        // hands them to the service, and the service replies through loadQuestionListener, which
        // rebuilds the whole list.
        @Override
        public void onQuestionsChosen(List<MultiQuestionInfo> selectedQuestions) {
            // When the title-bar label matches the compared text, edit mode is left first.
            // setBottomMode(false) also clears the selection flags on the current rows.
            if (rightTextView.getText().toString().equals("")) {
                setBottomMode(false);
            }
            for (MultiQuestionInfo info : selectedQuestions) {
                info.isSelected = false;
                info.isEditing = true;
            }
            homeworkService.addQuestions(selectedQuestions, loadQuestionListener);
        }
    };

    /**
     * 标题栏右侧按钮：进入/退出编辑
     */
    private View.OnClickListener rightTextClickListener = new View.OnClickListener() {
        // Toggles edit mode by comparing the title-bar label. The first branch swaps the label and
        // calls setBottomMode(true); the second swaps it back and calls setBottomMode(false).
        // Apart from the feedback container's visibility, everything else in both branches is
        // logging.
        @Override
        public void onClick(View v) {
            if (rightTextView.getText().toString().equals("")) {
                if (source.equals(SOURCE_ASSIGN_GATHER)) {
                    BoxLogUtils.logEvent("");
                }
                getUIFragmentHelper().getBoxTitleBar().setRightText("");
                setBottomMode(true);

                if (isNormalHomework()) {
                    UmengUtils.onEvent(UmengUtils.assignEditClick);
                }

                if (TextUtils.equals(subjectType, "0") || TextUtils.equals(subjectType, "10")) {
                    // Only subjects "0" and "10" show the feedback entry while editing.
                    feedbackItemContainer.setVisibility(View.VISIBLE);
                }

                if ("10".equals(subjectType)) {
                    BoxLogUtils.logEvent("1011");
                    UmengUtils.onEvent("Science_buzhi_richangzuoye_choice_timu_preview_edit_click");
                }

                if (isRecommendHomework()) {
                    HashMap<String, String> log = new HashMap<>();
                    log.put("source", recommendSource);
                    BoxLogUtils.logEventWithParams("", log, false);
                }

                if (isMathGenericHomework()) {
                    BoxLogUtils.logEvent("");
                }

                if (TextUtils.equals(source, SOURCE_ASSIGN_GENERIC)) {
                    if (!isMathGenericOldFlow && !isDailyOldZizhu) {
                        BoxLogUtils.logEvent("");
                    } else {
                        if (isDailyOldZizhu) {
                            BoxLogUtils.logEvent("");
                        } else {
                            BoxLogUtils.logEvent("");
                        }
                    }
                }
                if (isAssignType32()) {
                    BoxLogUtils.logEvent("");
                }
            } else if (rightTextView.getText().toString().equals("")) {
                getUIFragmentHelper().getBoxTitleBar().setRightText("");
                setBottomMode(false);

                if (isNormalHomework()) {
                    HashMap<String, String> mapped = new HashMap<>();
                    mapped.put("subject", subjectType);
                    UmengUtils.logEvent("assign_homework_overview_edit", mapped);
                    BoxLogUtils.logEventWithParams(BoxLogUtils.EnglishPreViewLog.EDIT_DONE, mapped, false);//编辑完成
                }

                // Hidden for every subject when edit mode ends, whether or not it was shown on
                // entry.
                feedbackItemContainer.setVisibility(View.GONE);
                logAssignLog("858");// 编辑中点完成

                if ("10".equals(subjectType)) {
                    BoxLogUtils.logEvent("1014");
                    UmengUtils.onEvent("Science_buzhi_richangzuoye_choice_timu_preview_done_click");
                }

                if (isRecommendHomework()) {
                    HashMap<String, String> log = new HashMap<>();
                    log.put("source", recommendSource);
                    BoxLogUtils.logEventWithParams("", log, false);
                }

                if (isMathGenericHomework()) {
                    BoxLogUtils.logEvent("");
                }

                if (TextUtils.equals(source, SOURCE_ASSIGN_GENERIC)) {
                    if (isMathGenericOldFlow || isDailyOldZizhu) {
                        if (isDailyOldZizhu) {
                            BoxLogUtils.logEvent("");
                        } else {
                            BoxLogUtils.logEvent("");
                        }
                    }
                }
                if (isAssignType32()) {
                    BoxLogUtils.logEvent("");
                }
            }
            // Logged on every tap, in either branch.
            UmengUtils.onEvent(UmengUtils.previewEditClick);

        }
    };

    protected HomeworkService.OnLoadQuestionListener loadQuestionListener = new HomeworkService.OnLoadQuestionListener() {

        @Override
        public void onQuestionLoaded(OnlineResultQuestion result) {
            // currentQuestion must be stored before the count code below runs. getTotalMinutes
            // sums spendTime over currentQuestion.questions, and showHomeworkSummary and
            // AddQuestionFragment read it too.
            currentQuestion = result;
            showContent();
            // Empties the per-row cache kept on the list view, so entries computed for the
            // previous rows are not reused.
            HashMap<Integer, Integer> hmap = (HashMap<Integer, Integer>) questionListView.getTag(R.id.id_attached);
            if (hmap != null) {
                hmap.clear();
            }
            // Topic homework flags every loaded question, so the adapter can handle them as topic
            // questions.
            if (isTopicHomework()) {
                for (MultiQuestionInfo questionInfo : result.questions) {
                    questionInfo.isTopicQuestion = true;
                }
            }
            if (isNormalHomework()) {
                selectedNumView.setText(formatCount(homeworkService
                        .getSelectedCount()));
            }
            // For special assign types and normal homework, the minute label comes from
            // getTotalMinutes. For example, spendTime values of 45 and 80 seconds give 125 s,
            // which rounds up to 3 minutes.
            if (isSpecialAssignType() || isNormalHomework()) {
                spendTimeView.setText("预计" + getTotalMinutes() + "分钟");
            }

            // Math-generic totals: the old flow takes the service's section question count and
            // expected time, and the new flow counts the preview keys and uses the service's load
            // time. Recommend homework converts getTotalMinutes back to milliseconds, so 3 minutes
            // become 180000 ms and display as 3 again.
            if (isMathGenericHomework()) {
                if (isMathGenericOldFlow) {
                    questionCount = homeworkService.getSectionQuestionCount();
                    totalDurationMillis = homeworkService.getSectionExpectedTime();
                } else {
                    questionCount = homeworkService.getPreviewQuestionKeys().size();
                    totalDurationMillis = homeworkService.getLoadTime();
                }
                updateCountAndTime(questionCount, totalDurationMillis);

            } else if (isReviewHomework()) {
                questionCount = homeworkService.getSelectedKeys().size();
                totalDurationMillis = homeworkService.getMathExpectedTime();
                updateCountAndTime(questionCount, totalDurationMillis);

            } else if (isMatchesHomework()) {
                // 比赛的题在数学出题框中
                questionCount = homeworkService.getMathQuestionCount();
                totalDurationMillis = homeworkService.getMathExpectedTime();
                updateCountAndTime(questionCount, totalDurationMillis);
            } else if (isRecommendHomework()) {
                // 推荐题包：作业篮里选中的题，时间为它们的 spendTime 之和
                updateCountAndTime(homeworkService.getRecommendQuestionKeys().size(), getTotalMinutes() * 60 * 1000);
            }
            // showQuestions may remove header rows from result.questions before handing the list
            // to the adapter. When only headers remain, it shows the empty view instead.
            showQuestions(result.questions, result.indexList);

            // After every reload, math-generic and recommend homework drop back out of edit mode,
            // which also clears any row selection.
            if (isMathGenericHomework() || isRecommendHomework()) {
                setBottomMode(false);
            }

            int sectionCount = homeworkService.getSelectedSections().size();
            // New-flow math homework with selected sections recounts from the preview keys,
            // keeping the totalDurationMillis set above.
            if (isMathGenericHomework() && !isMathGenericOldFlow && sectionCount > 0) {
                updateCountAndTime(homeworkService.getPreviewQuestionKeys().size(), totalDurationMillis);
            }

            // Preview logging only happens for subject "0": always for math-generic homework, and
            // otherwise for review homework that is not recommend homework.
            if (TextUtils.equals(subjectType, "0")) {
                if (isMathGenericHomework()) {
                    logPreviewQuestions(result);
                } else if (!isRecommendHomework() && isReviewHomework()) {
                    logPreviewQuestions(result);
                }
            }
            boolean hasBankedCloze;
            // The banked-cloze intro appears at most once per user, because the preference key
            // includes the user id and showBankedClozeIntro sets it before showing. A single
            // question of questionType 2 is enough to trigger it.
            if (TextUtils.equals(subjectType, "0")
                    && !PreferencesController.getBoolean("showed_banked_cloze_introduce" + Utils.getCurrentUserId(), false)) {
                hasBankedCloze = false;
                for (MultiQuestionInfo info : result.questions) {
                    if (info.questionType == 2) {
                        hasBankedCloze = true;
                        break;
                    }
                }
                if (hasBankedCloze) {
                    showBankedClozeIntro();
                }
            }
            // For subject "0", matches homework commits the service's selection after each load.
            if (TextUtils.equals(subjectType, "0") && isMatchesHomework()) {
                homeworkService.commitSelection();
            }
        }

        @Override
        public void onLoadStart() {
            getUIFragmentHelper().getBoxLoadingView().showLoading("");
        }

        @Override
        public void onLoadFailed(String msg) {
            // A failed load still clears the loading view and shows the message as a toast. The
            // list keeps its previous rows and currentQuestion is not changed.
            showContent();
            ToastUtil.showToast(getActivity(), msg);
        }
    };

    /**
     * Sets the per-user flag before creating the dialog, so the intro is not offered again even if
     * showing fails.
     */
    private void showBankedClozeIntro() {
        PreferencesController.putBoolean("showed_banked_cloze_introduce" + Utils.getCurrentUserId(), true);
        QuestionNewTypeDialog dialog = FrameDialog.createCenterDialog(getActivity(),
                QuestionNewTypeDialog.class, 0, null);
        dialog.show(this);
    }

    /**
     * Called by the service once it has checked the match questions for duplicates.
     * showDuplicateMatchDialog returns early when nothing was dropped.
     */
    private HomeworkService.OnMatchCountCheckCompleteListener matchCountListener = new HomeworkService.OnMatchCountCheckCompleteListener() {

        @Override
        public void onMatchCountChecked(int totalCount, int keptCount) {
            showDuplicateMatchDialog(totalCount, keptCount);
        }

    };

    /**
     * 题目数量的事件监听
     */
    private HomeworkService.OnCountChangedListener countChangedListener = new HomeworkService.OnCountChangedListener() {

        @Override
        public void onCountChanged(int remainCount) {
            // Normal homework writes the label to selectedNumView; every other type overwrites
            // btnView's text with it.
            String countLabel = formatCount(remainCount);
            if (isNormalHomework()) {
                selectedNumView.setText(countLabel);
            } else {
                btnView.setText(countLabel + "");
            }
        }
    };

    /**
     * 底部按钮监听事件
     */
    private OnBaseClickListener bottomClickListener = new OnBaseClickListener() {

        @Override
        public void onBaseClick(View v) {
            // One handler for every bottom-bar button, chosen by view id. Three delete ids fall
            // through into one shared delete path.
            switch (v.getId()) {
                case R.id.tv_btn:
                case R.id.tv_btn_next: {
                    // This chain only picks which event to log, and the first match wins. Review
                    // homework with subject "0" is logged here only when source is none of the
                    // four sources named before it.
                    if (TextUtils.equals(source, SOURCE_UNIT)) {
                        BoxLogUtils.logEvent("");
                    } else if (TextUtils.equals(source, SOURCE_VIDEO)) {
                        BoxLogUtils.logEvent("");
                    } else if (TextUtils.equals(source, SOURCE_MATCH_KS)) {
                        BoxLogUtils.logEvent("");
                    } else if (TextUtils.equals(source, SOURCE_WEEK_REPORT)) {
                        BoxLogUtils.logEvent("");
                    } else if ("homework_type_review".equals(homeworkType) && subjectType.equals("0")) {
                        HashMap<String, String> msg = new HashMap<>();
                        msg.put("type", "danyuan");
                        BoxLogUtils.logEventWithParams("", msg, false);
                    } else if (TextUtils.equals(source, SOURCE_ASSIGN_GENERIC)) {
                        if (!isMathGenericOldFlow && !isDailyOldZizhu){
                            BoxLogUtils.logEvent("");
                        }else {
                            if (isDailyOldZizhu) {
                                BoxLogUtils.logEvent("");
                            } else {
                                BoxLogUtils.logEvent("");
                            }
                        }
                    }

                    if (isAssignType32()) {
                        BoxLogUtils.logEvent("");
                    }

                    logAssignLog("925");

                    // Vacation homework leaves here, before any basket check. It reads
                    // vacationInfo.questionJsonArray and classItem, writes them into the arguments
                    // Bundle, and passes that same Bundle to AssignVacationHomework.
                    if (isVacationHomework()) {
                        getArguments().putSerializable("class_item", classItem);
                        getArguments().putString("holiday_homework_list", vacationInfo.questionJsonArray.toString());
                        getArguments().putInt("holiday_num", holidayNum);
                        getArguments().putString("subject_type", subjectType);
                        AssignVacationHomework homeworkRecord = (AssignVacationHomework) Fragment.instantiate(getActivity(),
                                AssignVacationHomework.class.getName(), getArguments());
                        showFragment(homeworkRecord);
                        return;
                    }
                    // 随堂测试和专项训练的题在数学作业篮里 (updateMathEntry)，其余按通用作业篮
                    if (!isNormalHomework() && !isMathGenericHomework() && !isScienceHomework()
                            && !isRecommendHomework() && (isMatchesHomework() || isTopicHomework() ? !homeworkService.isMathBasketValid() : homeworkService.isBasketEmpty())) {
                        // This check skips normal, math-generic, science and recommend homework,
                        // which are checked below. Matches and topic homework test whether the
                        // math basket is valid; every other type tests whether the general basket
                        // is empty.
                        ToastUtil.showToast(getActivity(), "出题框中没有习题");
                        return;
                    }
                    // New-flow math counts preview keys, old-flow math asks whether any sections
                    // are selected, and recommend counts its keys. Any empty result stops here
                    // with the same toast.
                    if (isMathGenericHomework() && !isMathGenericOldFlow
                            && homeworkService.getPreviewQuestionKeys().size() == 0) {
                        ToastUtil.showToast(getActivity(), "出题框中没有习题");
                        return;
                    }
                    if (isMathGenericHomework() && isMathGenericOldFlow
                            && !homeworkService.hasSelectedSections()) {
                        ToastUtil.showToast(getActivity(), "出题框中没有习题");
                        return;
                    }
                    if (isRecommendHomework() && homeworkService.getRecommendQuestionKeys().size() == 0) {
                        ToastUtil.showToast(getActivity(), "出题框中没有习题");
                        return;
                    }
                    // The routes below put keys into getArguments() and pass that same Bundle to
                    // the next fragment. Keys written by earlier routes or earlier taps therefore
                    // stay in it.
                    if (isMatchesHomework()) {
                        if (SOURCE_MATCH_KS.equals(source)) {
                            // Only the kousuan match source passes question ids. They come from
                            // getQuestionIds, which returns an empty list unless a subclass
                            // overrides it.
                            getArguments().putStringArrayList("question_ids", getQuestionIds());
                        }
                        getArguments().putString("homework_type", homeworkType);
                        CreateMatchesFragment saveDynamic = (CreateMatchesFragment) Fragment
                                .instantiate(getActivity(), CreateMatchesFragment.class.getName(),
                                        getArguments());
                        showFragment(saveDynamic);
                    } else if (isReviewHomework()) {
                        logAssignHomework("1090","","0");// 点击[完成]按钮
                        // Review homework reads classItem.classId here. The practice types and the
                        // parsed assign type go along to AssignReviewHomeworkFragment.
                        getArguments().putString("class_id", classItem.classId);
                        getArguments().putIntegerArrayList("practice_types", practiceTypes);
                        getArguments().putString("subject_type", subjectType);
                        getArguments().putString("homework_type", homeworkType);
                        try {
                            // Integer.valueOf throws on a null or non-numeric assignType. The
                            // catch only means this key is left out.
                            getArguments().putInt("homework_assign_type", Integer.valueOf(assignType));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        AssignReviewHomeworkFragment saveDynamic = (AssignReviewHomeworkFragment) Fragment
                                .instantiate(getActivity(), AssignReviewHomeworkFragment.class.getName(),
                                        getArguments());
                        showFragment(saveDynamic);
                    } else if (isNormalHomework()) {
                        // Normal homework is blocked first when the service reports isEditable,
                        // then when more questions are selected than assignLimit. With the limit
                        // of 100, 101 selected questions show the limit toast and 100 pass.
                        if (homeworkService.isEditable()) {
                            ToastUtil.showToast(getActivity(), "个性化背诵不可以单独布置，请搭配其他习题一起布置");
                            return;
                        } else if (assignLimit < homeworkService.getSelectedCount()) {
                            ToastUtil.showToast(getActivity(), String.format(getActivity()
                                    .getString(R.string.once_assign_work_out_certified), assignLimit));
                            return;
                        }
                        // Falls back to a new Bundle when there are no arguments. The other routes
                        // call getArguments() directly.
                        Bundle bundle = getArguments() != null ? getArguments() : new Bundle();
                        bundle.putString("from", "multiCourse");
                        bundle.putString("subject_type", subjectType);
                        bundle.putString("homework_type", homeworkType);
                        bundle.putString("source", source);
                        bundle.putInt("entrance", entrance);
                        try {
                            bundle.putInt("homework_assign_type", Integer.valueOf(assignType));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        SelectClassFragment selectClassFragment = newFragment(getActivity(),
                                SelectClassFragment.class);
                        selectClassFragment.setArguments(bundle);
                        showFragment(selectClassFragment);

                    } else {

                        getArguments().putString("subject_type", subjectType);
                        getArguments().putString("group_id", groupId);
                        getArguments().putString("group_name", groupName);
                        getArguments().putString("from", homeworkType);
                        getArguments().putString("homework_type", homeworkType);
                        getArguments().putBoolean("homework_has_fb", hasFeedback);
                        getArguments().putString("class_id", classId);
                        getArguments().putString("source", source);
                        try {
                            getArguments().putInt("homework_assign_type", Integer.valueOf(assignType));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // The data-time keys are added only once the transfer request has set
                        // dataTime.
                        if (dataTime != null) {
                            getArguments().putString("dataTime", dataTime);
                            getArguments().putInt("dataType", dataType);
                            getArguments().putBoolean("", getArguments().getBoolean(""));
                        }
                        SelectClassFragment saveDynamic = (SelectClassFragment) Fragment
                                .instantiate(getActivity(), SelectClassFragment.class.getName(),
                                        getArguments());
                        showFragment(saveDynamic);

                        if (isRecommendHomework()) {
                            HashMap<String, String> log = new HashMap<>();
                            log.put("source", recommendSource);
                            BoxLogUtils.logEventWithParams("", log, false);
                        }
                    }
                    if (isMathGenericHomework()) {
                        logPathLog("");
                    }

                    if (source.equals(SOURCE_ASSIGN_GATHER)) {
                        BoxLogUtils.logEvent("");
                    }

                    // For subject "1", the assign type for this log comes from preferences, not
                    // from the assignType field, which this local variable shadows.
                    if (isChineseSubject()) {
                        int assignType = PreferencesController.getInt("homework_assign_type");
                        BoxLogUtils.logEventWithParams("", BoxLogUtils.ChineseSubjectLog.buildParams(assignReviewType, assignType), false);
                    }

                    break;
                }
                case R.id.improve_difficulty_btn:
                case R.id.reduce_difficulty_btn: {
                    // The two difficulty buttons differ only in the operation code.
                    // handleQuestionOperation then acts on the rows selected in the list, because
                    // no id is passed.
                    if (TextUtils.equals(source, SOURCE_ASSIGN_GENERIC) && (isMathGenericOldFlow || isDailyOldZizhu)) {
                        if (isDailyOldZizhu) {
                            BoxLogUtils.logEvent("");
                        } else {
                            BoxLogUtils.logEvent("");
                        }
                    }
                    if (v.getId() == R.id.improve_difficulty_btn) {
                        handleQuestionOperation(INCREASE_DIFFICULTY);

                        UmengUtils.onEvent(UmengUtils.homeworkAssignBasketQuestionIncrease);
                    } else {
                        handleQuestionOperation(DOWN_DIFFICULTY);

                        UmengUtils.onEvent(UmengUtils.homeworkAssignBasketQuestionReduce);
                    }
                    break;
                }
                case R.id.kind_replace_btn:
                    // In the daily old zizhu flow, the operation runs inside this branch and
                    // returns early. Every other case reaches the shared call below, so the
                    // replace runs exactly once either way.
                    if (TextUtils.equals(source, SOURCE_ASSIGN_GENERIC) && (isMathGenericOldFlow || isDailyOldZizhu)) {
                        if (isDailyOldZizhu) {
                            BoxLogUtils.logEvent("");
                            handleQuestionOperation(REPLACE_OTHER_QUESTION);

                            UmengUtils.onEvent(UmengUtils.homeworkAssignBasketQuestionChange);
                            return;
                        } else {
                            BoxLogUtils.logEvent("");
                        }
                    }
                    handleQuestionOperation(REPLACE_OTHER_QUESTION);

                    UmengUtils.onEvent(UmengUtils.homeworkAssignBasketQuestionChange);
                    break;
                case R.id.delete_question_btn:
                    // Start of a fall-through chain. delete_question_btn logs and continues into
                    // the single-delete id, which logs for assign type 32 and continues into
                    // ll_delete. All three ids therefore end in one DELETE_QUESTION.
                    if (TextUtils.equals(source, SOURCE_ASSIGN_GENERIC)
                            && (isMathGenericOldFlow || isDailyOldZizhu)) {
                        if (isDailyOldZizhu) {
                            BoxLogUtils.logEvent("");
                        } else {
                            BoxLogUtils.logEvent("");
                        }
                    }
                    // fall through
                case R.id.assign_basket_question_single_delete:
                    if (isAssignType32()) {
                        BoxLogUtils.logEvent("");
                    }
                    // fall through
                case R.id.ll_delete: {
                    handleQuestionOperation(DELETE_QUESTION);
                    HashMap<String, String> map = new HashMap<>();
                    map.put("subject", subjectType);
                    UmengUtils.logEvent(UmengUtils.homeworkAssignBasketQuestionDelete, map);
                    BoxLogUtils.logEventWithParams(BoxLogUtils.EnglishPreViewLog.DELETE_QUESTION, map, false);

                    break;
                }
                // Replaces like kind_replace_btn but without its flow-specific logging.
                // onViewCreatedImpl hides this button for special assign types.
                case R.id.ll_update: {
                    handleQuestionOperation(REPLACE_OTHER_QUESTION);

                    UmengUtils.onEvent(UmengUtils.homeworkAssignBasketQuestionChange);
                    break;
                }
                default:
                    break;
            }
        }
    };

    private QuestionMathHeaderAdapter.OnVideoActionListener videoActionListener = new QuestionMathHeaderAdapter.OnVideoActionListener() {

        @Override
        public void onVideoAction(MultiQuestionInfo question) {
            // Opens the player with the question's video title, cover, URL and id, sliding in from
            // the right.
            VideoPlayFragment videoFragment = newFragment(getActivity(),
                    VideoPlayFragment.class);
            Bundle args = new Bundle();
            args.putString("video_title_name", question.videoTitle);
            args.putString("video_cover_img", question.videoCoverUrl);
            args.putString("video_url", question.videoUrl);
            args.putString("video_id", question.videoId);
            videoFragment.setArguments(args);
            videoFragment.setAnimationType(AnimType.RIGHT_TO_LEFT);
            showFragment(videoFragment);
        }
    };

    private QuestionMathHeaderAdapter.OnReadingMoreListener readingMoreListener = new QuestionMathHeaderAdapter.OnReadingMoreListener() {

        @Override
        public void onReadingMore(MultiQuestionInfo multiQuestionInfo) {
            // courseSectionId and questionId must parse as ints. If either parse fails, the catch
            // swallows the exception and no page opens.
            try {
                OnlineSectionReadingInfo.ReadingInfo readingInfo = new OnlineSectionReadingInfo.ReadingInfo();
                readingInfo.content = multiQuestionInfo.questionContent;
                readingInfo.sectionId = Integer.parseInt(multiQuestionInfo.courseSectionId);
                readingInfo.readingContent = multiQuestionInfo.readingContent;
                readingInfo.questionId = Integer.parseInt(multiQuestionInfo.questionId);
                readingInfo.readingLabel = multiQuestionInfo.readingLabel;
                readingInfo.readingSubLabel = multiQuestionInfo.readingSubLabel;

                Bundle bundle = new Bundle();
                bundle.putSerializable("reading_content",readingInfo);
                bundle.putString("show_type","mode_check_detail");
                bundle.putString("subject_type", subjectType);
                ReadingSelectFragment fragment = newFragment(getActivity(), ReadingSelectFragment.class);
                fragment.setArguments(bundle);
                showFragment(fragment);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private OnCallbackListener questionCallbackListener = new OnCallbackListener() {

        @Override
        public void onQuestionAdd(MultiQuestionInfo multiQuestionInfo) {
            HashMap<String, String> msg = new HashMap<>();
            msg.put("subject", subjectType);
            UmengUtils.logEvent("homework_review_add", msg);
            BoxLogUtils.logEventWithParams(BoxLogUtils.EnglishPreViewLog.ADD_QUESTION, msg, false);

            // The limit is checked before anything is built: with more than assignLimit (100)
            // questions selected, the toast is shown and nothing opens.
            if (assignLimit < homeworkService.getSelectedCount()) {
                ToastUtil.showToast(getActivity(), String.format(getActivity()
                        .getString(R.string.once_assign_work_out_certified), assignLimit));
                return;
            }

            // The JSON carries the section, category and category-item ids of the tapped question.
            // deleteRepeat carries its service key. The questions chosen in AddQuestionFragment
            // come back through addQuestionListener.
            JSONObject jo = new JSONObject();
            try {
                jo.put("courseSectionId", multiQuestionInfo.courseSectionId);
                jo.put("categoryId", multiQuestionInfo.categoryId);
                jo.put("categoryItemId", multiQuestionInfo.categoryItemId);

                Bundle bundle = new Bundle();
                bundle.putString("data", jo.toString());
                bundle.putString("name", multiQuestionInfo.categoryName);
                bundle.putString("deleteRepeat", homeworkService.getQuestionKey(multiQuestionInfo));
                bundle.putString("subject_type", subjectType);
                // Package homework always sends the package flags and the question. Other types do
                // so only when packageName equals the compared value, and packageName must not be
                // null because equals is called on it.
                if("homework_type_package".equals(homeworkType)){
                    bundle.putBoolean("add_ch_review", true);
                    bundle.putBoolean("add_package_question", true);
                    bundle.putSerializable("add_package_info",multiQuestionInfo);
                }else{
                    if(multiQuestionInfo.packageName.equals("")){
                        bundle.putBoolean("add_package_question", true);
                        bundle.putSerializable("add_package_info",multiQuestionInfo);
                    }else{
                        bundle.putBoolean("add_package_question", false);
                    }
                }
                AddQuestionFragment fragment = newFragment(
                        getActivity(), AddQuestionFragment.class);
                fragment.setArguments(bundle);
                fragment.setCallbackListener(addQuestionListener);
                fragment.setResultQuestion(currentQuestion);
                showFragment(fragment);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onQuestionSelect(MultiQuestionInfo multiQuestionInfo) {
            // A question with a disabledTip cannot be toggled; the tip is shown as a toast
            // instead.
            if (!TextUtils.isEmpty(multiQuestionInfo.disabledTip)) {
                BoxLogUtils.logEvent("");
                ToastUtil.showToast(getContext(), multiQuestionInfo.disabledTip + "");
                return;
            }
            // A sub-question cannot be toggled alone when its parent has type 13, 36, 44, 43 or
            // 62. For 13, 36 and 44 the parent carries the selection instead, as the loop below
            // shows.
            if (multiQuestionInfo.parentQuestion != null) {
                if (multiQuestionInfo.parentQuestion.questionType == 13
                        || multiQuestionInfo.parentQuestion.questionType == 36
                        || multiQuestionInfo.parentQuestion.questionType == 44
                        || multiQuestionInfo.parentQuestion.questionType == 43
                        || multiQuestionInfo.parentQuestion.questionType == 62) {
                    ToastUtil.showToast(getContext(), "");
                    return;
                }
            }
            // Normal homework keeps its selection in the service through toggleReplaceMark,
            // passing whether the title label matches. Other types flip isSelected on the row
            // itself, and handleQuestionOperation later scans the rows for that flag.
            if (isNormalHomework()) {
                homeworkService.toggleReplaceMark(rightTextView.getText().toString().equals(
                        ""), multiQuestionInfo);
            } else {
                if (isMathGenericHomework()) {
                    if (!multiQuestionInfo.isSelected) {
                        /**点击选题**/
                        HashMap<String, String> msg = new HashMap<>();
                        String questionSource = "";

                        if (multiQuestionInfo.originType == 1) {
                            questionSource = "";
                        } else if (multiQuestionInfo.originType == 2 || multiQuestionInfo.originType == 3) {
                            questionSource = "";
                        } else if (multiQuestionInfo.originType == 4) {
                            questionSource = "";
                        } else if (multiQuestionInfo.originType == 5) {
                            questionSource = "";
                        }

                        msg.put("questionsTypeSource", questionSource);

                        BoxLogUtils.logEventWithParams("", msg, false);
                    }

                }
                multiQuestionInfo.isSelected = !multiQuestionInfo.isSelected;
            }

            // Parents of type 13, 36 or 44 copy their state to every sub-question, so one tap
            // selects or clears the whole group.
            if (multiQuestionInfo.questionType == 13 || multiQuestionInfo.questionType == 36
                    || multiQuestionInfo.questionType == 44) {
                for (int i = 0; i < multiQuestionInfo.subQuestions.size(); i++) {
                    multiQuestionInfo.subQuestions.get(i).isSelected = multiQuestionInfo.isSelected;
                }
            }
            logAssignLog(multiQuestionInfo.isSelected ? "852" : "853");// 点击选题// 点击取消选题
            questionAdapter.notifyDataSetChanged();

            if (isRecommendHomework()) {
                HashMap<String, String> log = new HashMap<>();
                log.put("source", recommendSource);
                BoxLogUtils.logEventWithParams("", log, false);
            }
        }

        @Override
        public void onQuestionFeedback(MultiQuestionInfo info) {
            logAssignLog("803");
            // The direct feedback button. Unlike the popup's feedback item, it does not pass the
            // flow flags or the homework type to ErrorQuestionFeedbackFragment.
            UmengUtils.onEvent(UmengUtils.errorFeedbackClick);
            Bundle args = new Bundle();
            args.putSerializable("question", info);
            args.putString("subject_type", subjectType);
            args.putBoolean("do_assign_homework_log", isMathGenericHomework() || isRecommendHomework());
            args.putString("source", source);

            ErrorQuestionFeedbackFragment fragment = newFragment(getActivity(), ErrorQuestionFeedbackFragment.class);
            fragment.setArguments(args);
            showFragment(fragment);

        }

        @Override
        public void onQuestionClick(MultiQuestionInfo multiQuestionInfo, View anchorView) {
            // selectedQuestion is set before the popup shows, because the popup's item handler
            // acts on it. A disabled question returns before that, so it never becomes
            // selectedQuestion.
            if (!TextUtils.isEmpty(multiQuestionInfo.disabledTip)) {
                BoxLogUtils.logEvent("");
                ToastUtil.showToast(getContext(), multiQuestionInfo.disabledTip + "");
                return;
            }
            //点击改题按钮
            selectedQuestion = multiQuestionInfo;

            // Popup height estimate: 15 dp of padding, 10 dp more for the reduced list, plus 35 dp
            // per row. Five rows give 15 + 175 = 190 dp; the reduced two rows give 15 + 10 + 70 =
            // 95 dp.
            int top = Const.DP_1 * 15;

            if (modificationPopup != null && feedbackAdapter != null) {
                if (multiQuestionInfo.originType == 5 || multiQuestionInfo.originType == 9) {
                    top += Const.DP_1 * 10;
                    feedbackAdapter.setItems(reducedFeedbackItems);
                } else {
                    feedbackAdapter.setItems(allFeedbackItems);
                }
                int[] location = new int[2];
                anchorView.getLocationOnScreen(location);

                // If that height is larger than the space from the anchor's top on screen to the
                // screen bottom, the popup is shown with a y-offset of minus the height, which
                // places it above the anchor, with the matching background.
                top += feedbackAdapter.getItems().size() * popupItemHeight;

                // 下方空间不足时向上弹出
                if (top > screenHeight - location[1]) {
                    modificationList.setBackgroundResource(R.drawable.bg_prview_modification_down);
                    modificationPopup.showAsDropDown(anchorView, 0, -top);
                } else {
                    modificationList.setBackgroundResource(R.drawable.bg_prview_modification);
                    modificationPopup.showAsDropDown(anchorView);
                }
                if (TextUtils.equals(source, SOURCE_ASSIGN_GENERIC)){
                    if (isDailyOldZizhu){
                        BoxLogUtils.logEvent("");
                    }
                }
            }

            // The log value depends on originType: 1, 2 or 3, 4, and 5 each choose a source value,
            // and any other value keeps the default.
            if (isMathGenericHomework() && selectedQuestion != null) {
                HashMap<String, String> msg = new HashMap<>();
                String questionSource = "";

                if (selectedQuestion.originType == 1) {
                    questionSource = "";
                } else if (selectedQuestion.originType == 2 || selectedQuestion.originType == 3) {
                    questionSource = "";
                } else if (selectedQuestion.originType == 4) {
                    questionSource = "";
                } else if (selectedQuestion.originType == 5) {
                    questionSource = "";
                }

                msg.put("questionsTypeSource", questionSource);

                BoxLogUtils.logEventWithParams("", msg, false);
            }

            if (isRecommendHomework()) {
                HashMap<String, String> log = new HashMap<>();
                log.put("source", recommendSource);
                BoxLogUtils.logEventWithParams("", log, false);
            }
        }
    };

    private OnLoadQuestionsListener loadQuestionsListener = new OnLoadQuestionsListener() {

        @Override
        public void onLoadStart() {
            // Shown while a replace or difficulty request started by handleQuestionOperation is
            // running.
            getLoadingView().showLoading("正在更新习题...");
        }

        @Override
        public void onLoadSuccess(JSONObject jo) {
            // Each element of data names a new questionId and the replaceQuestionId it stands in
            // for. An element whose two ids are equal means no new question was found for that
            // slot.
            try {
                JSONArray array = jo.optJSONArray("data");
                if (array != null) {
                    int length = array.length();
                    List<MultiQuestionInfo> origin = new ArrayList<>();
                    List<MultiQuestionInfo> replace = new ArrayList<>();
                    int sameQuestionCount = 0;
                    boolean hasEqual = false;
                    for (int i = 0; i < length; i++) {
                        JSONObject joQuestion = array.optJSONObject(i);
                        String replaceId = joQuestion.optString("replaceQuestionId");
                        // Counts unchanged elements. If every element is unchanged, the toast
                        // further down reports the limit for lastAction and nothing else is
                        // updated.
                        if (TextUtils.equals(replaceId, joQuestion.optString("questionId"))) {
                            sameQuestionCount++;
                        } else if (!isMathGenericOldFlow && (isMathGenericHomework() || isRecommendHomework())
                                && !TextUtils.isEmpty(replaceId)) {
                            // Only new-flow math and recommend homework patch rows here, by
                            // matching replaceQuestionId against questionId. The row object stays
                            // in the list and only its fields are overwritten, so its position and
                            // the header counts do not change.
                            for (MultiQuestionInfo info : questionAdapter.getQuestionList()) {
                                if (!TextUtils.isEmpty(info.questionId) && replaceId.equals(info.questionId)) {
                                    // 减去替换前题目的时长
                                    totalDurationMillis = totalDurationMillis
                                            - info.duration;
                                    // 记录替换前的题目
                                    if(isMathGenericHomework()){
                                        // Math-generic homework keeps a copy of the fields the log
                                        // builders read, taken before the row is overwritten.
                                        MultiQuestionInfo beforeInfo = new MultiQuestionInfo();
                                        beforeInfo.questionId = info.questionId;
                                        beforeInfo.sectionId = info.sectionId;
                                        beforeInfo.sourceType = info.sourceType;
                                        beforeInfo.source = info.source;
                                        beforeInfo.videoId = info.videoId;
                                        beforeInfo.scenario = info.scenario;
                                        beforeInfo.degree = info.degree;
                                        beforeInfo.qtype = info.qtype;
                                        beforeInfo.difficulty = info.difficulty;
                                        beforeInfo.oldFlag = info.oldFlag;
                                        beforeInfo.mode = info.mode;
                                        beforeInfo.rank = info.rank;
                                        beforeInfo.updated = info.updated;
                                        beforeInfo.base = info.base;
                                        origin.add(beforeInfo);
                                    }
                                    // Math-generic homework copies the parsed question's fields
                                    // onto the row and tells the service through
                                    // replacePreviewQuestion, keyed by the old id.
                                    if (isMathGenericHomework()) {
                                        MultiQuestionInfo question = new MultiQuestionInfo();
                                        question.parse(joQuestion);
                                        question.courseSectionId = question.sectionId;

                                        info.sectionId = question.sectionId;
                                        info.content = info.questionContent = question.questionContent;
                                        info.questionType = question.questionType;
                                        info.courseSectionId = question.courseSectionId;
                                        if (info.questionType == 10) {
                                            info.groupLabel = question.groupLabel;
                                        }
                                        info.answerInfo = question.answerInfo;
                                        info.rightAnswerJson = info.rightAnswer = question.rightAnswer;
                                        info.choiceList = question.choiceList;
                                        info.questionId = question.questionId;
                                        info.extraInfo = question.extraInfo;
                                        info.contentInfo = question.contentInfo;
                                        info.analysisInfo = question.analysisInfo;
                                        info.levelInfo = question.levelInfo;
                                        info.tagInfo = question.tagInfo;
                                        info.mediaInfo = question.mediaInfo;

                                        info.duration = question.duration;
                                        info.updated = "1";
                                        // knowledgeMap is only replaced when the row's current
                                        // value differs from the compared value.
                                        if (!TextUtils.equals("", info.knowledgeMap)) {
                                            info.knowledgeMap = question.knowledgeMap;
                                        }

                                        homeworkService.replacePreviewQuestion(question,
                                                replaceId);
                                    } else {
                                        // Recommend homework removes the row from the service
                                        // under its current questionKey, overwrites its fields,
                                        // adds it back under its questionKey, and adds the new
                                        // duration to the running total.
                                        homeworkService.removePreviewSectionQuestion(info.questionKey, info);
                                        MultiQuestionInfo question = new MultiQuestionInfo();
                                        question.parse(joQuestion);

                                        info.sectionId = question.sectionId;
                                        info.questionContent = question.questionContent;
                                        info.questionType = question.questionType;
                                        if (info.questionType == 10) {
                                            info.groupLabel = question.groupLabel;
                                        }
                                        info.answerInfo = question.answerInfo;
                                        info.questionId = question.questionId;
                                        info.extraInfo = question.extraInfo;
                                        info.contentInfo = question.contentInfo;
                                        info.analysisInfo = question.analysisInfo;
                                        info.levelInfo = question.levelInfo;
                                        info.tagInfo = question.tagInfo;
                                        info.mediaInfo = question.mediaInfo;

                                        info.duration = question.duration;
                                        info.updated = "1";
                                        if (!TextUtils.equals("", info.knowledgeMap)) {
                                            info.knowledgeMap = question.knowledgeMap;
                                        }
                                        replace.add(info);
                                        homeworkService.addPreviewSectionQuestion(info.questionKey, info);
                                        // 加上替换后题目的时长
                                        totalDurationMillis = totalDurationMillis
                                                + info.duration;
                                    }
                                    hasEqual = true;
                                }
                            }
                        }
                    }

                    // The log needs both lists to be non-empty, so it is skipped when no snapshot
                    // or no replacement was collected.
                    logReplaceQuestions(origin, replace);

                    // Example: after a difficulty increase, a reply of three elements whose ids
                    // are all equal shows the maximum-difficulty toast and returns without
                    // touching the rows.
                    if (sameQuestionCount != 0
                            && sameQuestionCount == array.length()) {
                        if (lastAction == REPLACE_OTHER_QUESTION) {
                            ToastUtil.showToast(getActivity(), "已添加该章节下全部题目");
                        } else if (lastAction == DOWN_DIFFICULTY) {
                            ToastUtil.showToast(getActivity(), "已降低至最小难度");
                        } else if (lastAction == INCREASE_DIFFICULTY) {
                            ToastUtil.showToast(getActivity(), "已提升至最大难度");
                        }

                        showContent();
                        return;
                    }
                    // Old-flow math re-reads the time from the service. New-flow math and matches
                    // homework use the running total kept above.
                    if (isMathGenericHomework() || isMatchesHomework()) {
                        if (isMathGenericOldFlow) {
                            totalDurationMillis = homeworkService.getSectionExpectedTime();
                        }
                        updateCountAndTime(questionCount,
                                totalDurationMillis);

                    }
                    if (isMathGenericHomework()) {
                        /*替换题目成功，需要给每一题重新顺序编号**/
                        renumberQuestions();
                    }
                    // Java reads this as (neither math-generic nor recommend) or old flow. Those
                    // cases apply the array in applyReplaceResult. The in-place path above only
                    // needs a cache clear and a redraw, and only when some row matched.
                    if (!isMathGenericHomework() && !isRecommendHomework()
                            || isMathGenericOldFlow) {
                        applyReplaceResult(array);
                    } else if (hasEqual) {
                        clearHeaderCache();
                        questionAdapter.notifyDataSetChanged();
                    }
                    // Notifies the fragments named in getFriendsTags that the data changed.
                    notifyFriendsDataChange();
                }
                showContent();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onLoadFailed(String error) {
            showContent();
            ToastUtil.showToast(getActivity(), error);
        }
    };

    private TitleBar.TitleBarListener titleBarListener = new TitleBar.TitleBarListener() {

        @Override
        public void onBackClick(View v) {
            // Back from the title bar. After logging, handleBackWithFeedback may show the feedback
            // dialog instead of closing; that dialog's result closes the page later.
            logAssignHomework("1084","","0");// 点击返回按钮
            if (isRecommendHomework()) {
                HashMap<String, String> log = new HashMap<>();
                log.put("source", recommendSource);
                BoxLogUtils.logEventWithParams("", log, false);
            }
            if (isMathGenericHomework()) {
                logPathLog("");// 返回
            }
            if(!handleBackWithFeedback()){
                finish();
            }
        }

        @Override
        public void onMenuItemClick(MenuItem menuItem) {

        }

    };

    /**
     * 处理退出，需要弹反馈框时返回 true
     */
    private boolean handleBackWithFeedback(){
        // Returns false at once, without any dialog, when the title-bar label matches the compared
        // text.
        if (rightTextView.getText().toString().equals("")) {
            return false;
        }
        // For subjects "0" and "10" the dialog is offered once per page instance. onCreateImpl
        // sets the flag true and showFeedbackDialog clears it first, so the next back press closes
        // the page. If no feedback list has loaded, no dialog appears, yet this press is still
        // consumed.
        if ((TextUtils.equals("0", subjectType) || TextUtils.equals("10", subjectType) )
                && PreferencesController.getBoolean("show_feedback_subject_dialog", false)) {
            showFeedbackDialog(1, false);
            return true;
        }
        return false;
    }

    /**
     * The three review types that show difficulty, hide the update button and use getTotalMinutes
     * for the time label.
     */
    private boolean isSpecialAssignType() {
        return "306".equals(assignReviewType)
                || "307".equals(assignReviewType)
                || "305".equals(assignReviewType);
    }


    /**
     * Starts the adapter empty; showQuestions fills it. Protected so that a subclass can supply a
     * different adapter.
     */
    protected QuestionMathHeaderAdapter createAdapter() {
        return new QuestionMathHeaderAdapter(getActivity(), new ArrayList<MultiQuestionInfo>(), new ArrayList<Integer>());
    }

    protected void initPinnedHeader() {

        // No pinned header for assign types 31 and 32, review homework or the kousuan match
        // source. This matches showQuestions, which strips section-header rows in the same cases.
        if (isAssignType32() || isAssignType31() || isReviewHomework()
                || TextUtils.equals(source, SOURCE_MATCH_KS)) {
            questionListView.setPinnedHeaderView(null);
        } else {
            View sectionHeaderView = View.inflate(getActivity(), R.layout.layout_question_section_header, null);
            sectionHeaderView.setLayoutParams(new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.section_header_height)));
            sectionHeaderView.findViewById(R.id.tv_section_tip).setVisibility(View.VISIBLE);

            questionListView.setPinnedHeaderView(sectionHeaderView);

        }
    }

    /**
     * Runs before the view exists. The service must be in place and initArguments must have run
     * before onViewCreatedImpl, because every type check needs homeworkType and the view setup
     * calls into the service. The feedback-subject flag is reset to true for each new page.
     */
    @Override
    @SuppressLint("WrongConstant")
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
        // Looked up by a custom service name on the activity and cast to the implementation class.
        homeworkService = (HomeworkServiceImpl) getActivity().getSystemService(
                "com.knownbox.wb.teacher_assign_task_service");
        initArguments();

        PreferencesController.putBoolean("show_feedback_subject_dialog", true);
        recommendSource = PreferencesController.getString("type_recommend_from");
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.fragment_select_question, null);
    }

    @Override
    public void onViewCreatedImpl(View rootView, Bundle savedInstanceState) {
        super.onViewCreatedImpl(rootView, savedInstanceState);
        // The count listener is removed in onDestroyImpl. The match-count listener is set,
        // replacing any earlier one.
        homeworkService.addOnCountChangedListener(countChangedListener);
        homeworkService.setOnMatchCountCheckCompleteListener(matchCountListener);
        getUIFragmentHelper().getBoxTitleBar().setBackBtnVisible(true);
        getUIFragmentHelper().getBoxTitleBar().setTitle("");
        getUIFragmentHelper().getBoxTitleBar().getRightTextView().setTextColor(ContextCompat.getColor(getActivity(), R.color.blue_default));
        getUIFragmentHelper().getBoxTitleBar().setRightText("", rightTextClickListener);
        getUIFragmentHelper().getBoxTitleBar().setTitleBarListener(titleBarListener);
        // Cached here because many handlers compare its text to tell edit mode apart, so it must
        // be set before any of them can fire.
        rightTextView = getUIFragmentHelper().getBoxTitleBar().getRightTextView();

        WindowManager manager = getActivity().getWindowManager();
        Display display = manager.getDefaultDisplay();
        // Display height in pixels, which onQuestionClick compares against the anchor position
        // from getLocationOnScreen.
        screenHeight = display.getHeight();

        questionListView = (NewPinnedHeaderListView) rootView.findViewById(R.id.plv_questions);
        operatorLayout = rootView.findViewById(R.id.question_operator_layout);
        btnView = (TextView) rootView.findViewById(R.id.tv_btn);
        selectedNumView = (TextView) rootView.findViewById(R.id.tv_selected_num);
        TextView btnNextView = (TextView) rootView.findViewById(R.id.tv_btn_next);
        spendTimeView = (TextView) rootView.findViewById(R.id.tv_spend_time);
        closeEyeTipIcon = (ImageView)rootView.findViewById(R.id.iv_close);
        protectEyesTipLayout = (RelativeLayout)rootView.findViewById(R.id.rl_protect_eyes_tip);
        protectEyesTipLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString(WebFragment.WEBURL, OnlineServices.getEyeProtectionUrl());
                WebFragment webFragment = (WebFragment) Fragment.instantiate(getContext(), WebFragment.class.getName(), bundle);
                showFragment(webFragment);
                BoxLogUtils.logEventWithParams("", null, true);
            }
        });
        bottomLayout = rootView.findViewById(R.id.rl_bottom);
        editQuestionLayout = rootView.findViewById(R.id.ll_edit_question);
        singleDeleteView = rootView.findViewById(R.id.assign_basket_question_single_delete);
        lineView = rootView.findViewById(R.id.view_line);
        feedbackItemContainer = (RelativeLayout) rootView.findViewById(R.id.feedback_item_container);
        rootView.findViewById(R.id.improve_difficulty_btn).setOnClickListener(bottomClickListener);
        rootView.findViewById(R.id.kind_replace_btn).setOnClickListener(bottomClickListener);
        rootView.findViewById(R.id.reduce_difficulty_btn).setOnClickListener(bottomClickListener);
        rootView.findViewById(R.id.delete_question_btn).setOnClickListener(bottomClickListener);
        rootView.findViewById(R.id.ll_update).setOnClickListener(bottomClickListener);
        rootView.findViewById(R.id.ll_delete).setOnClickListener(bottomClickListener);

        btnView.setOnClickListener(bottomClickListener);
        singleDeleteView.setOnClickListener(bottomClickListener);
        btnNextView.setOnClickListener(bottomClickListener);

        // The cap compared against getSelectedCount in the normal-homework route and in
        // onQuestionAdd.
        assignLimit = 100;

        questionAdapter = createAdapter();

        // Only these three types get the summary header. Old-flow math also shows the adaption
        // summary in typeView; the other flows hide it here.
        if (isMathGenericHomework() || isScienceHomework() || isRecommendHomework()) {
            View headerView = View.inflate(getActivity(), R.layout.layout_question_grid_view, null);
            headerView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                    AbsListView.LayoutParams.WRAP_CONTENT));
            questionListView.addHeaderView(headerView);
            gridLayout = (TextGridLayout) headerView.findViewById(R.id.grid_text);
            summaryView = (TextView) headerView.findViewById(R.id.name);
            typeView = (TextView) headerView.findViewById(R.id.type);
            dividerView = headerView.findViewById(R.id.divide_block);
            if (isMathGenericOldFlow) {
                typeView.setVisibility(View.VISIBLE);
                showAdaptionSummary();
            } else {
                typeView.setVisibility(View.GONE);
            }

        }

        if (isScienceHomework()) {
            lineView.setVisibility(View.GONE);
        }

        // The pinned header is skipped when the arguments flag is set. In that case showQuestions
        // drops only a leading header row.
        if (getArguments() == null || !getArguments().getBoolean("")) {
            initPinnedHeader();
        }
        questionListView.setAdapter(questionAdapter);
        // The adapter also acts as the scroll listener that the pinned header needs.
        questionListView.setOnScrollListener(questionAdapter);

        if (isFromDaily) {
            questionAdapter.setHideRightRate(true);
        }


        questionAdapter.setCallbackListener(questionCallbackListener);
        questionAdapter.setVideoListener(videoActionListener);
        questionAdapter.setReadingMoreListener(readingMoreListener);
        questionAdapter.setHomeworkType(homeworkType);
        questionAdapter.setShowNumberedTitle(showMidTermHeader);

        // Opens the feedback dialog as type 2 in edit mode, so choosing an option shows a thanks
        // toast and keeps the page open.
        feedbackItemContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFeedbackDialog(2, true);
                if (TextUtils.equals(source, SOURCE_ASSIGN_GENERIC)) {
                    if (isMathGenericOldFlow || isDailyOldZizhu) {
                        if (isDailyOldZizhu) {
                            BoxLogUtils.logEvent("");
                        } else {
                            BoxLogUtils.logEvent("");
                        }
                    }
                }
            }
        });

        // Default bottom bar: btnView only. Each type below picks its own set of views.
        btnView.setVisibility(View.VISIBLE);
        selectedNumView.setVisibility(View.GONE);
        btnNextView.setVisibility(View.GONE);

        if (isMatchesHomework()) {
            btnView.setVisibility(View.GONE);
            selectedNumView.setVisibility(View.VISIBLE);
            btnNextView.setVisibility(View.VISIBLE);
            btnNextView.setText("下一步");

            updateCountAndTime(homeworkService.getSelectedKeys().size(),
                    homeworkService.getMathExpectedTime());
        } else if (isVacationHomework()) {
            bottomLayout.setVisibility(View.GONE);
            btnView.setText("");

            getUIFragmentHelper().getBoxTitleBar().setRightText("");
        } else if (isNormalHomework()) {
            btnView.setVisibility(View.GONE);
            selectedNumView.setVisibility(View.VISIBLE);
            btnNextView.setVisibility(View.VISIBLE);
            btnNextView
                    .setText("下一步");
            spendTimeView.setVisibility(View.VISIBLE);

            selectedNumView.setText("");
        } else if (isMathGenericHomework() || isReviewHomework() || isRecommendHomework()) {
            btnView.setVisibility(View.GONE);
            selectedNumView.setVisibility(View.VISIBLE);
            btnNextView.setVisibility(View.VISIBLE);
            spendTimeView.setVisibility(View.VISIBLE);
            btnNextView.setText("下一步");
        } else {
            btnView.setText("下一步");
        }

        // A non-null background plus outside-touchable lets a tap outside the popup dismiss it.
        modificationView = View.inflate(getActivity(), R.layout.layout_preview_and_edit_modification, null);
        popupItemHeight = 35 * Const.DP_1;
        modificationPopup = new PopupWindow(modificationView,
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        modificationPopup.setOutsideTouchable(true);
        modificationPopup.setTouchable(true);
        modificationPopup.setBackgroundDrawable(new ColorDrawable());
        modificationList = (ListView) modificationView.findViewById(R.id.preview_modification_list);

        feedbackAdapter = new FeedbackAdapter(getActivity());
        // Fills both action lists from defaultFeedbackItems: all five entries, and the entries at
        // indices 3 and 4.
        for (int i = 0; i < defaultFeedbackItems.length; i++) {
            allFeedbackItems.add(defaultFeedbackItems[i]);
        }
        for (int i = 3; i < defaultFeedbackItems.length; i++) {
            reducedFeedbackItems.add(defaultFeedbackItems[i]);
        }
        feedbackAdapter.setItems(allFeedbackItems);
        modificationList.setAdapter(feedbackAdapter);


        // Java reads this as: subject is not "0", or the homework is neither math-generic nor
        // recommend. Those cases load now. Subject "0" math-generic and recommend homework wait
        // for onGet of ACTION_FEEDBACK_SUBJECT, which starts the load itself.
        if (!TextUtils.equals(subjectType, "0") || !isMathGenericHomework() && !isRecommendHomework()) {
            loadQuestionData();
        }
        // The feedback-subject request runs for subjects "0" and "10". Its result is what
        // showFeedbackDialog needs before it can show anything.
        if(TextUtils.equals("0", subjectType) || TextUtils.equals("10", subjectType)){
            loadData(ACTION_FEEDBACK_SUBJECT, 2);
        }

        HashMap<String, String> msg = new HashMap<>();
        msg.put("subject", subjectType);
        UmengUtils.logEvent("assign_homework_overview_load", msg);//加载预览页面
        BoxLogUtils.logEventWithParams(BoxLogUtils.EnglishPreViewLog.PREVIEW_LOAD, msg, false);

        if("10".equals(subjectType)) {
            BoxLogUtils.logEvent("1010");
            UmengUtils.onEvent("Science_buzhi_richangzuoye_choice_timu_preview_active");
        }

        // Special assign types hide the update button and show difficulty and time. 306 and 307
        // also hide the title tag.
        if (isSpecialAssignType()) {
            View updateButton = rootView.findViewById(R.id.ll_update);
            updateButton.setVisibility(View.GONE);
            if ("306".equals(assignReviewType) || "307".equals(assignReviewType)) {
                questionAdapter.setShowTitleTag(false);
            }
            questionAdapter.setShowDifficulty(true);
            spendTimeView.setVisibility(View.VISIBLE);
        }

        if (isMathGenericHomework()) {
            questionAdapter.setShowIndexText(true);
        }

        questionAdapter.setShowIconLeft(false);
    }

    private boolean isChineseSubject(){
        return "1".equals(subjectType);
    }

    /**
     * Swaps the bottom bars per homework type. On entering edit, review, topic, science and the
     * default case call the service's pause; math-generic and recommend refresh the math basket
     * instead; normal homework does neither.
     */
    protected void setBottomMode(boolean isEdit) {
        if (isReviewHomework()) {
            if (isEdit) {
                bottomLayout.setVisibility(View.GONE);
                operatorLayout.setVisibility(View.GONE);
                singleDeleteView.setVisibility(View.VISIBLE);
                homeworkService.pause();
            } else {
                bottomLayout.setVisibility(View.VISIBLE);
                operatorLayout.setVisibility(View.GONE);
                singleDeleteView.setVisibility(View.GONE);
            }
        } else if (isTopicHomework()) {
            if (isEdit) {
                bottomLayout.setVisibility(View.GONE);
                editQuestionLayout.setVisibility(View.VISIBLE);
                homeworkService.pause();
            } else {
                bottomLayout.setVisibility(View.VISIBLE);
                editQuestionLayout.setVisibility(View.GONE);
            }
        } else if (isNormalHomework()) {
            if (isEdit) {
                bottomLayout.setVisibility(View.GONE);
                editQuestionLayout.setVisibility(View.VISIBLE);
            } else {
                bottomLayout.setVisibility(View.VISIBLE);
                editQuestionLayout.setVisibility(View.GONE);
            }
        } else if (isMathGenericHomework() || isRecommendHomework()) {
            if (isEdit) {
                bottomLayout.setVisibility(View.GONE);
                operatorLayout.setVisibility(View.VISIBLE);
                homeworkService.refreshMathBasket();
                if (getArguments() != null
                        && getArguments().getBoolean("")) {
                    operatorLayout.setVisibility(View.GONE);
                    singleDeleteView.setVisibility(View.VISIBLE);
                }
            } else {
                bottomLayout.setVisibility(View.VISIBLE);
                operatorLayout.setVisibility(View.GONE);
                singleDeleteView.setVisibility(View.GONE);
            }
        } else if (isScienceHomework()) {
            if (isEdit) {
                bottomLayout.setVisibility(View.GONE);
                editQuestionLayout.setVisibility(View.VISIBLE);
                homeworkService.pause();
                lineView.setVisibility(View.VISIBLE);
            } else {
                bottomLayout.setVisibility(View.VISIBLE);
                editQuestionLayout.setVisibility(View.GONE);
                lineView.setVisibility(View.GONE);
            }
        } else {
            if(isEdit){
                bottomLayout.setVisibility(View.GONE);
                operatorLayout.setVisibility(View.VISIBLE);
                homeworkService.pause();
            } else {
                bottomLayout.setVisibility(View.VISIBLE);
                operatorLayout.setVisibility(View.GONE);
            }
        }
        // Every row gets the new editing state and loses its selection. Switching mode in either
        // direction therefore empties the set that handleQuestionOperation scans.
        for (int i = 0; i < questionAdapter.getCount(); i++) {
            ((MultiQuestionInfo) questionAdapter.getItem(i)).isEditing = isEdit;
            ((MultiQuestionInfo) questionAdapter.getItem(i)).isSelected = false;
        }

        // Redraws the labels: normal homework from the service's selected count, and math-generic,
        // review and matches homework from the stored totals.
        if (isNormalHomework()) {
            selectedNumView.setText(formatCount(homeworkService
                    .getSelectedCount()));
        } else if (isMathGenericHomework() || isReviewHomework() || isMatchesHomework()) {
            updateCountAndTime(questionCount, totalDurationMillis);
        }

        if (isSpecialAssignType() || isNormalHomework()) {
            spendTimeView.setText("预计" + getTotalMinutes() + "分钟");
        }

        questionAdapter.notifyDataSetChanged();
    }

    /**
     * Ids for the kousuan match route. Returns an empty list unless a subclass overrides it.
     */
    protected ArrayList<String> getQuestionIds() {
        return new ArrayList<>();
    }

    /**
     * For example, 5 gives 已选 5 题. updateCountAndTime writes the same format directly rather than
     * calling this method.
     */
    protected String formatCount(int count) {
        return "已选 " + count + " 题";
    }

    /**
     * Rounds milliseconds up to whole minutes: 120000 ms is exactly 2, 90000 ms becomes 2, 500 ms
     * becomes 1, and 0 stays 0. updateTimeTip repeats the same rounding for the eye-care
     * threshold.
     */
    protected void updateCountAndTime(int count, long totalTime) {
        selectedNumView.setText("已选 " + count + " 题");


        long totalSec = totalTime / 1000;
        long totalMin = 0;
        // An exact positive multiple of 60 s keeps its minute count; any other non-zero time adds
        // one minute to the truncated value.
        if (totalSec % 60 == 0 && totalSec / 60 > 0) {
            totalMin = totalSec / 60;
        } else if(totalTime != 0){
            totalMin = totalSec / 60 + 1;
        }
        spendTimeView.setText("预计" + totalMin + "分钟");

        updateTimeTip(totalTime);
    }

    /**
     * 预计时长不少于30分钟、关闭次数少于2次且最近未关闭时，显示保护视力提示
     * @param totalTime
     */
    private void updateTimeTip(long totalTime){
        // Registers the close listener again on every call. This method only ever makes the tip
        // visible, and only when fewer than two closes are stored, the last close is not recent by
        // DateUtils.isRecentTime, and the rounded time is at least 30 minutes. For example, 29 min
        // 1 s rounds to 30 and qualifies.
        long totalSec = totalTime / 1000;
        long totalMin = 0;
        if (totalSec % 60 == 0 && totalSec / 60 > 0) {
            totalMin = totalSec / 60;
        } else if(totalTime != 0){
            totalMin = totalSec / 60 + 1;
        }
        closeEyeTipIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 记录关闭次数和关闭时间
                AppPreferences.setValue("preview_protect_eyes_tip_close_time", AppPreferences.getInt("preview_protect_eyes_tip_close_time", 0) + 1);
                AppPreferences.setValue("preview_protect_eyes_tip_close_time_millis", Long.valueOf(Calendar.getInstance().getTimeInMillis()));
                protectEyesTipLayout.setVisibility(View.GONE);
                BoxLogUtils.logEventWithParams("", null, true);
            }
        });

        // Both preference values are written by the close listener. Once the close count reaches
        // 2, this check stays false from then on.
        if (AppPreferences.getInt("preview_protect_eyes_tip_close_time", 0) < 2
                && !DateUtils.isRecentTime(AppPreferences.getLong("preview_protect_eyes_tip_close_time_millis", 0L))) {
            if (totalMin >= 30) {
                protectEyesTipLayout.setVisibility(View.VISIBLE);
                BoxLogUtils.logEventWithParams("", null, true);
            }
        }
    }

    /**
     * Sums spendTime in seconds over every loaded question and rounds up to minutes, returning 0
     * when nothing is loaded. Example: 60 s and 90 s give 150 s, and (150 + 59) / 60 = 3.
     */
    protected long getTotalMinutes() {
        long totalTime = 0;
        if (currentQuestion != null && currentQuestion.questions != null) {
            for (int i = 0; i < currentQuestion.questions.size(); i++) {
                totalTime += currentQuestion.questions.get(i).spendTime * 1000;
            }
        }

        long m = totalTime / 1000;
        if (m % 60 == 0 && m / 60 > 0) {
            m = m / 60;
        } else {
            m = (m + 59) / 60;
        }
        // A negative sum is clamped to 0.
        m = m < 0 ? 0 : m;
        return m;
    }

    /**
     * The last result delivered to loadQuestionListener.
     */
    private OnlineResultQuestion currentQuestion;


    protected void showQuestions(List<MultiQuestionInfo> questions,
                                 List<Integer> questionNums) {
        // Section-header rows do not count. A list made only of headers is shown as empty, the
        // edit label is hidden, and the adapter keeps its old rows.
        boolean hasQuestion = false;
        for (MultiQuestionInfo question : questions) {
            if (!question.isSectionHeader) {
                hasQuestion = true;
                break;
            }
        }
        if (!hasQuestion) {
            getUIFragmentHelper().getBoxEmptyView().showEmpty(R.drawable.icon_empty_default, "");
            TextView rightView = getUIFragmentHelper().getBoxTitleBar().getRightTextView();
            rightView.setVisibility(View.GONE);
            return;
        }

        showFirstMeetGuide();
        if (isScienceHomework()) {
            showSectionSummary();
        } else if (isMathGenericHomework()) {
            if (isMathGenericOldFlow) {
                showSectionSummary();
            } else {
                showHomeworkSummary();
            }

        } else if (isRecommendHomework()) {
            showHomeworkSummary();
        }

        /** 是否需要显示课件提示 **/
        boolean isShowCourseTip = false;
        // For math-generic and recommend homework, the course tip flag comes from the questions'
        // courseId values and the edition type of the book selected for subject "0". That book
        // must not be null here.
        if (isMathGenericHomework() || isRecommendHomework()) {
            boolean hasNoCourseId = true;
            for (MultiQuestionInfo info : questions) {
                if (!TextUtils.equals(info.courseId, "")) {
                    hasNoCourseId = false;
                    break;
                }
            }
            BookItem bookItem = homeworkService.getSelectedBook("0");

            if (hasNoCourseId &&
                    (TextUtils.equals(bookItem.editionType, "") || TextUtils.equals(bookItem.editionType, ""))) {
                isShowCourseTip = true;
            }
        }
        questionAdapter.setShowKsTip(isShowCourseTip);
        // With the arguments flag set, only a leading header row is removed. Assign types 31 and
        // 32, review homework and the kousuan match source remove every header through the
        // iterator and pass no section numbers. All other cases keep the headers and questionNums.
        // The removal changes the list that was passed in.
        if (getArguments() != null
                && getArguments().getBoolean("")) {
            if (questions != null && questions.size() > 0) {
                if (questions.get(0).isSectionHeader) {
                    questions.remove(0);
                }
            }
            questionAdapter.setData(questions, new ArrayList<Integer>());
        } else if (isAssignType31() || isAssignType32() || isReviewHomework() || TextUtils.equals(source, SOURCE_MATCH_KS)) {
            // 不显示分组头
            if (questions != null && questions.size() > 0) {
                Iterator<MultiQuestionInfo> it = questions.iterator();
                while (it.hasNext()) {
                    if (it.next().isSectionHeader) {
                        it.remove();
                    }
                }
            }

            questionAdapter.setData(questions, new ArrayList<Integer>());
        } else {
            questionAdapter.setData(questions, questionNums);
        }

    }

    /**
     * The listener set here is called by finish with three null arguments.
     */
    public void setOnPageFinishListener(OnPageFinishListener pageFinishListener) {
        this.pageFinishListener = pageFinishListener;
    }

    private OnPageFinishListener pageFinishListener;

    public void setOnQuestionDeleteListener(OnQuestionDeleteListener listener) {
        this.deleteListener = listener;
    }

    /**
     * Notifies the page-finish listener, leaves edit mode so the rows lose their editing and
     * selection flags, then closes the page.
     */
    @Override
    public void finish() {
        if (pageFinishListener != null) {
            pageFinishListener.onPageFinish(null, null, null);
        }
        setBottomMode(false);
        super.finish();
    }

    private OnlineFeedbackSubjectInfo feedbackSubjectInfo;
    private OnQuestionDeleteListener deleteListener;// 题目删除后通知外部

    /**
     * Reads the arguments once, from onCreateImpl. Without arguments every field keeps its
     * default, including source, which then stays null.
     */
    private void initArguments() {
        if (getArguments() != null) {
            isGenericVideo = getArguments().getBoolean("is_generic_video");
            isFromDaily = getArguments().getBoolean("");
            subjectType = getArguments().getString("subject_type");
            source = getArguments().getString("source", "");
            homeworkType = getArguments().getString("homework_type");
            assignReviewType = getArguments().getString("homework_assign_review_type");

            if (isReviewHomework()) {
                practiceTypes = getArguments().getIntegerArrayList("practice_types");
                practiceSectionQuestionIds = getArguments().getStringArrayList("practice_section_question_ids");
                classItem = (ClassItem) getArguments().getSerializable("class_item");

            } else if (isGenericHomework() || isMathGenericHomework() || isScienceHomework()) {

                category = getArguments().getString("adaption_category");
                difficulty = getArguments().getString("adaption_difficulty");

                groupId = getArguments().getString("group_id");
                groupName = getArguments().getString("group_name");

                isMathGenericOldFlow = getArguments().getBoolean("homework_math_generic_old_flow");
                isDailyOldZizhu = getArguments().getBoolean("daily_homework_type_old_zizhu");

                // An empty or missing group_id gives dataType 1; any group id gives 2.
                if (TextUtils.isEmpty(groupId)) {
                    dataType = 1;
                } else {
                    dataType = 2;
                }
            } else {
                if (isTopicHomework()) {
                    specialType = getArguments().getInt("special_type");
                }
            }

            assignType = getArguments().getString("homework_assign_type");
            classId = getArguments().getString("class_id");
            entrance = getArguments().getInt("entrance");
            showMidTermHeader = getArguments().getBoolean("HOMEWORK_SHOW_MID_TERM_OR_FINAL_HEADER");
        }
    }

    /**
     * Chooses the service loader by homework type, and every branch reports back through
     * loadQuestionListener. isFromDaily is checked before any type.
     */
    protected void loadQuestionData() {
        if (isFromDaily) {
            // For the daily entry, the listener is only registered with the service; no load is
            // requested here.
            homeworkService.addQuestionListener(loadQuestionListener);

        } else if (isReviewHomework()) {
            /**
             * 复习作业
             */
            try {
                // If assignType does not parse, the exception is caught and nothing loads.
                homeworkService.loadPackageQuestions(practiceSectionQuestionIds, Integer.parseInt(assignType),
                        loadQuestionListener);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else if (isMathGenericHomework()) {
            if (isMathGenericOldFlow) {
                homeworkService.loadNewMathQuestions(dataType, category, difficulty,
                        loadQuestionListener);
            } else if (getArguments().getBoolean("isSuJiao")) {
                // 速教单元练习逐题选入预览篮 (addPreviewQuestion)，从篮里的题构造预览
                homeworkService.loadPreviewResult(loadQuestionListener);
            } else {
                homeworkService.loadMathPreviewQuestions(loadQuestionListener);
            }
        } else if (isRecommendHomework()) {
            homeworkService.loadRecommendQuestions(loadQuestionListener);
        } else if (isMatchesHomework()) {
            // 比赛：数学出题框中各知识点所选题数的题
            homeworkService.loadMathQuestions(subjectType, loadQuestionListener);
        } else if (isScienceHomework()) {
            homeworkService.refreshNewMathQuestions(dataType, category, difficulty,
                    loadQuestionListener);
        } else if (isTopicHomework()) {
            homeworkService.loadMathPackageQuestions(specialType, subjectType,
                    loadQuestionListener);
        } else if (isNormalHomework()) {
            /**
             * 布置作业
             */
            if ("305".equals(assignReviewType)) {
                homeworkService.loadBasketQuestions(subjectType, homeworkType,
                        loadQuestionListener);
            } else {
                homeworkService.loadBasketQuestionsV2(subjectType, homeworkType,
                        loadQuestionListener);
            }
        } else {
            // Any homework type not matched above loads through loadMoreQuestions.
            homeworkService.loadMoreQuestions(subjectType,
                    loadQuestionListener);
        }
    }

    /**
     * Hardware back first dismisses the edit popup, then lets handleBackWithFeedback consume the
     * press. Only when it returns false does the base class handle the key.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (modificationPopup != null && modificationPopup.isShowing()) {
                modificationPopup.dismiss();
            }
            if (handleBackWithFeedback()) {
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Removes the count listener added in onViewCreatedImpl. Review homework refreshes the math
     * basket on the way out.
     */
    @Override
    public void onDestroyImpl() {
        super.onDestroyImpl();
        homeworkService.removeOnCountChangedListener(countChangedListener);

        if (isReviewHomework()) {
            homeworkService.refreshMathBasket();
        }
        logAssignLog("800");
    }

    /**
     * The feedback-subject request skips the base class's pre-action handling; every other action
     * passes through to it.
     */
    @Override
    public void onPreAction(int action, int state) {
        if (ACTION_FEEDBACK_SUBJECT == action) {
            return;
        }
        super.onPreAction(action, state);
    }

    /**
     * Runs the two requests through DataAcquirer.get. The transfer request sends dataType and the
     * service's preview submit text. Other actions go to the base class.
     */
    @Override
    public BaseObject onProcess(final int action, final int state, final Object... args) {
        if (ACTION_FEEDBACK_SUBJECT == action) {
            DataAcquirer<OnlineFeedbackSubjectInfo> dataAcquirer = new DataAcquirer<OnlineFeedbackSubjectInfo>();
            return dataAcquirer.get(OnlineServices.buildUnsatisfyQuestionsListUrl(), new OnlineFeedbackSubjectInfo());
        } else if (ACTION_TRANSFER_TIKU_DATA == action) {
            DataAcquirer<OnlineTransferTikuData> dataAcquirer = new DataAcquirer<OnlineTransferTikuData>();
            String url = OnlineServices.transferTikuDataUrl(dataType, homeworkService.getPreviewSubmitText());
            return dataAcquirer.get(url, new OnlineTransferTikuData());
        }

        return super.onProcess(action, state, args);
    }

    /**
     * Chains the loads for subject "0" math-generic or recommend homework. The feedback result
     * starts the question load directly in the old flow, or the transfer request in the new flow;
     * the transfer result sets dataTime and then loads. feedbackSubjectInfo is stored for
     * showFeedbackDialog.
     */
    @Override
    public void onGet(int action, int state, BaseObject ret, Object... err) {
        if (ACTION_FEEDBACK_SUBJECT == action) {
            if(TextUtils.equals(subjectType, "0") && (isMathGenericHomework() || isRecommendHomework())){
                if(isMathGenericOldFlow) {
                    loadQuestionData();
                } else {
                    loadData(ACTION_TRANSFER_TIKU_DATA, 2);
                }
            }
            notifyFriendsDataChange();
            feedbackSubjectInfo = (OnlineFeedbackSubjectInfo) ret;
        } else if (ACTION_TRANSFER_TIKU_DATA == action) {
            OnlineTransferTikuData transferTikuData = (OnlineTransferTikuData) ret;
            // When startTime is absent, dataTime keeps its previous value, which is null on the
            // first load.
            if (transferTikuData.startTime != null) {
                dataTime = transferTikuData.startTime;
            }
            loadQuestionData();
        } else {
            super.onGet(action, state, ret, err);
        }
    }

    /**
     * Caches the three views of one popup row, stored as the row's tag.
     */
    private class ViewHolder {
        TextView titleText;
        View dividerView;
        ImageView iconView;
    }

    /**
     * Rows of the edit popup. Each row's title view carries its action type as an Integer tag,
     * which itemClickListener reads back.
     */
    private class FeedbackAdapter extends SingleTypeAdapter<FeedbackInfo> {

        public FeedbackAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            View itemView;
            // A recycled row reuses its ViewHolder from the tag, so only the text, icon, tag and
            // divider are reset below.
            if (convertView == null) {
                holder = new ViewHolder();
                itemView = View.inflate(context, R.layout.layout_preview_and_edit_modification_item, null);
                holder.titleText = (TextView) itemView.findViewById(R.id.txt_modification);
                holder.dividerView = itemView.findViewById(R.id.modification_divider);
                holder.iconView = (ImageView) itemView.findViewById(R.id.img_modification);
                itemView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
                itemView = convertView;
            }
            // Dividers are hidden on rows 0 and 1 and on the last row. With the reduced two-row
            // list every divider is hidden; with five rows only rows 2 and 3 show one.
            if (position == 0 || position == 1 || position == getItems().size() - 1) {
                holder.dividerView.setVisibility(View.GONE);
            } else {
                holder.dividerView.setVisibility(View.VISIBLE);
            }
            FeedbackInfo info = (FeedbackInfo) getItem(position);
            holder.titleText.setText(info.label);
            holder.iconView.setImageResource(info.iconRes);
            holder.titleText.setTag(Integer.valueOf(info.type));
            holder.titleText.setOnClickListener(itemClickListener);

            return itemView;
        }

        /**
         * Error feedback opens ErrorQuestionFeedbackFragment for selectedQuestion; any other type
         * runs handleQuestionOperation with that question's id. The popup is dismissed in every
         * case, including an untagged view.
         */
        View.OnClickListener itemClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (view.getTag() != null && view.getTag() instanceof Integer) {
                    int type = (Integer) view.getTag();
                    if (type == FEEDBACK_ERROR) {
                        logAssignLog("803");
                        UmengUtils.onEvent(UmengUtils.errorFeedbackClick);
                        Bundle args = new Bundle();
                        args.putSerializable("question", selectedQuestion);
                        args.putString("subject_type", subjectType);
                        args.putBoolean("homework_math_generic_old_flow", isMathGenericOldFlow);
                        args.putBoolean("daily_homework_type_old_zizhu", isDailyOldZizhu);
                        args.putString("homework_type", homeworkType);
                        args.putString("source", source);
                        args.putBoolean("do_assign_homework_log", isMathGenericHomework() || isRecommendHomework());

                        ErrorQuestionFeedbackFragment fragment = newFragment(getActivity(), ErrorQuestionFeedbackFragment.class);
                        fragment.setArguments(args);
                        showFragment(fragment);
                        if (TextUtils.equals(source, SOURCE_ASSIGN_GENERIC)) {
                            if (isDailyOldZizhu) {
                                BoxLogUtils.logEvent("");
                            }
                        }
                        if (isMathGenericHomework()) {
                            HashMap<String, String> msg = new HashMap<>();
                            String questionSource = "";

                            if (selectedQuestion.originType == 1) {
                                questionSource = "";
                            } else if (selectedQuestion.originType == 2 || selectedQuestion.originType == 3) {
                                questionSource = "";
                            } else if (selectedQuestion.originType == 4) {
                                questionSource = "";
                            } else if (selectedQuestion.originType == 5) {
                                questionSource = "";
                            }
                            msg.put("questionsType", questionSource);
                            msg.put("operationType", "5");
                            BoxLogUtils.logEventWithParams("", msg, false);
                        } else if (isRecommendHomework()) {
                            HashMap<String, String> msg = new HashMap<>();
                            msg.put("operationType ", "5");
                            msg.put("source", recommendSource);
                            BoxLogUtils.logEventWithParams("", msg, false);
                        }
                    } else {
                        // 布置作业按题的 selected 找要换、要删的题 (HomeWorkEntry.buildUpdateJson)
                        selectedQuestion.selected = isNormalHomework() || selectedQuestion.selected;
                        // Passing the id explicitly means the ticked rows are ignored. It also
                        // turns on the per-operation logging at the top of
                        // handleQuestionOperation.
                        handleQuestionOperation(type, selectedQuestion.questionId);
                    }
                }
                modificationPopup.dismiss();
            }
        };
    }

    /**
     * One popup action: its label, operation code and icon resource.
     */
    private class FeedbackInfo {
        String label;
        int type;
        int iconRes;

        public FeedbackInfo(String label, int type, int iconRes) {
            this.label = label;
            this.type = type;
            this.iconRes = iconRes;
        }
    }

    /**
     * 题目操作：删除，提升难度，降低难度，同知识点替换
     * @param type
     * @param ids 指定的题目 id，为空时使用列表中选中的题目
     */
    private void handleQuestionOperation(int type, String... ids) {
        // lastOperation records every call, even one that then finds nothing to act on;
        // logReplaceQuestions reads it. lastAction is set further down only once ids exist, and
        // the replace listener uses it to choose its toast.
        lastOperation = type;
        List<String> selectedIds = new ArrayList<>();
        //日志记录
        if (ids != null && ids.length > 0) {
            // This logging only runs for explicitly passed ids. The source value comes from
            // selectedQuestion's originType, and it stays at its default when selectedQuestion is
            // null.
            HashMap<String, String> msg = new HashMap<>();
            String questionSource = "";

            if (selectedQuestion != null) {
                if (selectedQuestion.originType == 1) {
                    questionSource = "";
                } else if (selectedQuestion.originType == 2 || selectedQuestion.originType == 3) {
                    questionSource = "";
                } else if (selectedQuestion.originType == 4) {
                    questionSource = "";
                } else if (selectedQuestion.originType == 5) {
                    questionSource = "";
                }
            }
            // Maps the operation codes for the log: INCREASE 1 to "1", REPLACE 3 to "2", DOWN 2 to
            // "3", DELETE 0 to "4", FEEDBACK 4 to "5".
            String  operationType = "1";
            if (type == 1) {
                operationType = "1";
            } else if (type == 3) {
                operationType = "2";
            } else if (type == 2) {
                operationType = "3";
            } else if (type == 0) {
                operationType = "4";
            } else if (type == 4) {
                operationType = "5";
            }

            if (type == 1) {
                if (TextUtils.equals(source, SOURCE_ASSIGN_GENERIC)) {
                    if (isDailyOldZizhu) {
                        BoxLogUtils.logEvent("");
                    }
                }
            } else if (type == 3) {
                if (TextUtils.equals(source, SOURCE_ASSIGN_GENERIC)) {
                    if (isDailyOldZizhu) {
                        BoxLogUtils.logEvent("");
                    }
                }
            } else if (type == 2) {
                if (TextUtils.equals(source, SOURCE_ASSIGN_GENERIC)) {
                    if (isDailyOldZizhu) {
                        BoxLogUtils.logEvent("");
                    }
                }
            } else if (type == 0) {
                if (TextUtils.equals(source, SOURCE_ASSIGN_GENERIC)) {
                    if (isDailyOldZizhu) {
                        BoxLogUtils.logEvent("");
                    }
                }
            } else if (type == 4) {
                if (TextUtils.equals(source, SOURCE_ASSIGN_GENERIC)) {
                    if (isDailyOldZizhu) {
                        BoxLogUtils.logEvent("");
                    }
                }
            }

            if (isMathGenericHomework()) {
                msg.put("questionsType", questionSource);
                msg.put("operationType", operationType);
                BoxLogUtils.logEventWithParams("", msg, false);
            } else if (isRecommendHomework()) {
                msg.put("operationType ", operationType);
                msg.put("source", recommendSource);
                BoxLogUtils.logEventWithParams("", msg, false);
            }
        }


        // Explicit ids are used as given. Otherwise every selected row is collected; for every
        // operation except delete, rows with originType 5 are skipped and a toast follows, so
        // delete is the only action those rows accept.
        if (ids != null && ids.length != 0) {
            for (String id : ids) {
                selectedIds.add(id);
            }
        } else {

            boolean isUnChange = false;
            for (int i = 0; i < questionAdapter.getCount(); i++) {
                if (((MultiQuestionInfo) questionAdapter.getItem(i)).isSelected) {
                    if(type == DELETE_QUESTION || ((MultiQuestionInfo) questionAdapter.getItem(i)).originType != 5){
                        selectedIds.add(((MultiQuestionInfo) questionAdapter.getItem(i)).questionId);
                    } else {
                        isUnChange = true;
                    }
                }
            }
            if(isUnChange){
                ToastUtil.showToast(getActivity(), "");
            }
            // ids is rebuilt from the collected list, so questionArray below matches selectedIds.
            ids = new String[selectedIds.size()];
            for (int i = 0; i < selectedIds.size(); i++) {
                ids[i] = selectedIds.get(i);
            }

            if ( selectedIds.size() > 0 && (isMathGenericHomework() || isRecommendHomework()) ) {
                HashMap<String, String> msg = new HashMap<>();
                String operation = "";

                if (type == 0) {
                    operation = "";
                } else if (type == 1) {
                    operation = "";
                } else if (type == 3) {
                    operation = "";
                } else if (type == 2) {
                    operation = "";
                }

                msg.put("type", operation);

                if (isRecommendHomework()) {
                    msg.put("source", recommendSource);
                }

                BoxLogUtils.logEventWithParams(isMathGenericHomework() ? "" : "", msg, false);
            }

        }

        String[] questionArray = ids;

        // With nothing selected, the method returns before lastAction changes or any request is
        // sent.
        if (selectedIds.size() == 0) {
            return;
        }
        lastAction = type;
        switch (type) {
            // Normal homework deletes through the service, which reloads through
            // loadQuestionListener; every other type removes the rows locally in removeQuestions.
            case DELETE_QUESTION: {

                logAssignLog("854");// 点击删除
                if (isNormalHomework()) {
                    HashMap<String, String> msg = new HashMap<>();
                    msg.put("subject", subjectType);
                    UmengUtils.logEvent(UmengUtils.assignDeleteClick, msg);//布置作业删除
                    BoxLogUtils.logEventWithParams(BoxLogUtils.EnglishPreViewLog.DELETE_QUESTION, msg, false);

                    homeworkService.deleteSelectedQuestions(loadQuestionListener);
                } else {
                    removeQuestions(questionArray, selectedIds);
                }
                // The question-action log needs dataTime, so it is written only after the transfer
                // request has supplied one.
                if ((isMathGenericHomework() || isRecommendHomework()) && dataTime != null) {
                    BoxLogUtils.QestionDataBaseQuality.logQuestionAction("633", dataTime, Utils.getCurrentUser().userId, "" + System.currentTimeMillis(), dataType, "delete_question", Arrays.asList(questionArray), false);
                }

                if("10".equals(subjectType)){
                    BoxLogUtils.logEvent("1012");
                    UmengUtils.onEvent("Science_buzhi_richangzuoye_choice_timu_preview_delete_click");
                }
                break;
            }
            // Normal homework reloads its whole result with Improve through loadQuestionListener
            // and ignores the ids. Math-generic and recommend send the ids with dataType and
            // dataTime through loadQuestionsFull, and all other types use replaceMathQuestions.
            // Both id-based routes answer through loadQuestionsListener.
            case INCREASE_DIFFICULTY: {// 提升难度
                logAssignLog("855");// 点击提高难度
                if (isNormalHomework()) {
                    homeworkService.loadResultQuestion(subjectType, null, 0, "Improve", loadQuestionListener);
                } else if (!isMathGenericHomework() && !isRecommendHomework()) {
                    homeworkService.replaceMathQuestions(subjectType, "Improve",
                            questionArray, loadQuestionsListener);
                } else {
                    homeworkService.loadQuestionsFull(isMathGenericOldFlow, dataType, dataTime, subjectType, "Improve",
                            questionArray, loadQuestionsListener);
                }
                break;
            }
            case DOWN_DIFFICULTY: {// 降低难度
                logAssignLog("857");// 点击降低难度
                if (isNormalHomework()) {
                    homeworkService.loadResultQuestion(subjectType, null, 0, "Reduce", loadQuestionListener);
                } else if (!isMathGenericHomework() && !isRecommendHomework()) {
                    homeworkService.replaceMathQuestions(subjectType, "Reduce",
                            questionArray, loadQuestionsListener);
                } else {
                    homeworkService.loadQuestionsFull(isMathGenericOldFlow, dataType, dataTime, subjectType, "Reduce",
                            questionArray, loadQuestionsListener);
                }
                break;
            }
            // Same pattern using Same, except that normal homework calls loadMoreQuestions and
            // science homework uses loadQuestionsBatch.
            case REPLACE_OTHER_QUESTION: {// 同知识点替换
                logAssignLog("856");// 点击同知识点替换
                if (isNormalHomework()) {
                    HashMap<String, String> msg = new HashMap<>();
                    msg.put("subject", subjectType);
                    UmengUtils.logEvent(UmengUtils.assignReplaceClick, msg);//布置作业同知识点替换
                    BoxLogUtils.logEventWithParams(BoxLogUtils.EnglishPreViewLog.REPLACE_QUESTION, msg, false);

                    homeworkService.loadMoreQuestions(subjectType, loadQuestionListener);
                } else if (isScienceHomework()) {
                    homeworkService.loadQuestionsBatch(dataType, dataTime, subjectType, "Same",
                            questionArray, loadQuestionsListener);
                } else if (!isMathGenericHomework() && !isRecommendHomework()) {
                    homeworkService.replaceMathQuestions(subjectType, "Same",
                            questionArray, loadQuestionsListener);
                } else {
                    homeworkService.loadQuestionsFull(isMathGenericOldFlow, dataType, dataTime, subjectType, "Same",
                            questionArray, loadQuestionsListener);
                }

                if("10".equals(subjectType)){
                    BoxLogUtils.logEvent("1013");
                    UmengUtils.onEvent("Science_buzhi_richangzuoye_choice_timu_preview_replace_click");
                }
                break;
            }
            default:
                break;
        }
        // Runs right after the request is sent, so the list redraws with the current rows before
        // any reply arrives.
        clearHeaderCache();
        questionAdapter.notifyDataSetChanged();
    }

    /**
     * 批量删除
     * @param questionArray
     * @param selectedIds
     */
    protected void removeQuestions(String[] questionArray, List<String> selectedIds){

        // Updates the service first, by type, then removes the rows from the adapter and fixes the
        // header counts. Old-flow math and science exclude the ids with setExcludedIds. New-flow
        // math subtracts each question's duration and removes it from its group. Review and
        // matches homework remove the selected ids and recount.
        if (questionArray != null) {
            if (isMathGenericHomework()) {
                if (isMathGenericOldFlow) {
                    homeworkService.setExcludedIds(questionArray);
                    questionCount = homeworkService.getSectionQuestionCount();
                    totalDurationMillis = homeworkService.getSectionExpectedTime();
                    updateCountAndTime(questionCount, totalDurationMillis);
                    showSectionSummary();
                } else {
                    for (String id : questionArray ) {
                        // findQuestionByKey has to find every id, because the returned row's
                        // duration and groupKey are used directly.
                        MultiQuestionInfo info = questionAdapter.findQuestionByKey(id);
                        totalDurationMillis = totalDurationMillis
                                - info.duration;
                        homeworkService.removePreviewSectionQuestion(info.groupKey, info);
                    }
                    questionCount = homeworkService.getPreviewQuestionKeys().size();
                    updateCountAndTime(questionCount, totalDurationMillis);
                    showHomeworkSummary();
                }

            } else if (isRecommendHomework()) {
                // Recommend homework also reloads from the basket, so loadQuestionListener later
                // rebuilds its rows and labels on top of the local removal below.
                homeworkService.removeRecommendQuestions(questionArray);
                // 从作业篮重新构造预览: 题头、底部的题数和时间、摘要跟着剩下的题
                homeworkService.loadRecommendQuestions(loadQuestionListener);
            } else if (isScienceHomework()) {
                homeworkService.setExcludedIds(questionArray);
                showSectionSummary();
            }else if (isReviewHomework() || isMatchesHomework()) {
                homeworkService.removeSelectedIds(questionArray);
                // Matches homework counts from the math basket and review homework from the
                // selected keys; both take the math expected time.
                questionCount = isMatchesHomework() ? homeworkService.getMathQuestionCount() : homeworkService.getSelectedKeys().size();
                totalDurationMillis = homeworkService.getMathExpectedTime();
                updateCountAndTime(questionCount, totalDurationMillis);
            } else {
                homeworkService.removeSelectedIds(questionArray);
            }

            // Listeners receive the collected ids before the adapter rows are removed.
            if (deleteListener != null) {
                deleteListener.onQuestionsDeleted(selectedIds);
            }
            List<MultiQuestionInfo> multiQuestionInfos = new ArrayList<MultiQuestionInfo>();
            // For each removed id, the first row with that questionId is taken out. This relies on
            // adapter position i being index i of getQuestionList().
            for (String value : selectedIds) {
                for (int i = 0; i < questionAdapter.getCount(); i++) {
                    MultiQuestionInfo info1 = (MultiQuestionInfo) questionAdapter.getItem(i);
                    String questionKey = info1.questionId;

                    if (!TextUtils.isEmpty(value) && !TextUtils.isEmpty(questionKey)
                            && value.equals(questionKey)) {
                        // The removed row's group key, section id and course id identify which
                        // other rows need their counts lowered.
                        String p1 = info1.groupKey;
                        String q1 = info1.courseSectionId;
                        String type1 = info1.courseId;
                        info1.isEditing = false;
                        multiQuestionInfos.add(info1);
                        questionAdapter.getQuestionList().remove(i);
                        // 更新同组分组头和题目的计数
                        for (MultiQuestionInfo item : questionAdapter.getQuestionList()) {
                            // Within the same group and course, the header loses one from
                            // groupQuestionCount and shifts the later section positions up one
                            // row, and questions in the same section lose one from
                            // sectionQuestionCount. Example: positions [0, 4, 9] with titleIndex 0
                            // become [0, 3, 8]. The removed row's groupKey must not be null,
                            // because equals is called on it.
                            if (p1.equals(item.groupKey) && TextUtils.equals(item.courseId, type1)) {
                                if (item.isSectionHeader) {
                                    item.groupQuestionCount--;
                                    if (item.titleIndex > -1 && questionAdapter.getSectionPositions().size() > 1) {
                                        for (int i1 = 0; i1 < questionAdapter.getSectionPositions().size(); i1++) {
                                            if (i1 > item.titleIndex) {
                                                questionAdapter.getSectionPositions().set(i1, ((Integer) questionAdapter.getSectionPositions().get(i1)).intValue() - 1);
                                            }
                                        }
                                    }
                                } else {
                                    if (TextUtils.equals(q1, item.courseSectionId))
                                        item.sectionQuestionCount--;
                                }

                            }
                        }
                        break;
                    }
                }
            }

            // Delete logging only happens for math-generic and review homework, using the rows
            // collected above.
            if(isMathGenericHomework() || isReviewHomework()){
                logDeleteQuestions(multiQuestionInfos);
            }

            if (isMathGenericHomework()) {
                renumberQuestions();
            }

            // Notifies the fragments named in getFriendsTags, after both the service and the rows
            // have changed.
            notifyFriendsDataChange();

            clearHeaderCache();

            questionAdapter.notifyDataSetChanged();
        }
    }


    /**
     * Numbers the question rows from 1 and skips headers: [header, q, q, header, q] gives 1, 2, 3.
     */
    private void renumberQuestions() {
        /**给每一题编号顺序重新赋值**/
        List<MultiQuestionInfo> infoList = questionAdapter.getQuestionList();
        if (infoList != null) {
            int no = 1;
            for (int i = 0; i < infoList.size(); i++) {
                MultiQuestionInfo info = infoList.get(i);
                if (!info.isSectionHeader) {
                    info.index = no;
                    no++;
                }
            }
        }
    }
    /**
     * 清除列表上缓存的附加数据
     */
    public void clearHeaderCache(){
        // The map lives on the list view as its R.id.id_attached tag. Clearing it keeps cached
        // entries from outliving a change in the rows.
        HashMap<Integer, Integer> hmap = (HashMap<Integer, Integer>) questionListView.getTag(R.id.id_attached);
        if(hmap != null){
            hmap.clear();
        }
    }

    /**
     * When the page becomes visible again, normal homework re-reads the selected count from the
     * service, since it may have changed while the page was hidden.
     */
    @Override
    public void setVisibleToUser(boolean isVisibleToUser) {
        super.setVisibleToUser(isVisibleToUser);
        if (isNormalHomework() && homeworkService != null && isVisibleToUser) {
            selectedNumView.setText(formatCount(homeworkService
                    .getSelectedCount()));
        }
    }

    /**
     * notifyFriendsDataChange reaches the fragments of these two classes.
     */
    @Override
    public Class<? extends BaseUIFragment<?>>[] getFriendsTags(Bundle args) {
        return new Class[] {AutonomousSelectFragment.class, IntelligentSelectFragment.class};
    }

    /**
     * @return 列表中不存在该 id 时返回 true
     */
    protected boolean hasQuestionId(String id) {
        // Returns true when the id is absent. It scans the whole list without stopping, and an
        // empty id always gives true.
        boolean noResponse = true;
        for (MultiQuestionInfo info : questionAdapter.getQuestionList()) {
            if (!TextUtils.isEmpty(info.questionId) && !TextUtils.isEmpty(id)) {
                if (id.equals(info.questionId)) {
                    noResponse = false;
                }
            }
        }
        return noResponse;
    }

    /**
     * 处理题目替换的结果
     * @param array
     */
    public void applyReplaceResult(JSONArray array) {
        // An element is applied when its new questionId is not in the list yet and it names a
        // replaceQuestionId. The matching row is then parsed in place from the element and marked
        // updated. Old-flow math also records before-and-after copies for logReplaceQuestions.
        int length = array.length();
        List<MultiQuestionInfo> origin = new ArrayList<>();
        List<MultiQuestionInfo> replace = new ArrayList<>();
        boolean replaced = false;
        for (int i = 0; i < length; i++) {
            JSONObject joQuestion = array.optJSONObject(i);
            String replaceId = joQuestion.optString("replaceQuestionId");
            if (hasQuestionId(joQuestion.optString("questionId")) && !TextUtils.isEmpty(replaceId)) {
                for (MultiQuestionInfo info : questionAdapter.getQuestionList()) {
                    if (!TextUtils.isEmpty(info.questionId) && replaceId.equals(info.questionId)) {
                        if (isMathGenericOldFlow) {
                            MultiQuestionInfo beforeInfo = new MultiQuestionInfo();
                            beforeInfo.questionId = info.questionId;
                            beforeInfo.courseSectionId = info.courseSectionId;
                            beforeInfo.source = info.source;
                            beforeInfo.scenario = info.scenario;
                            beforeInfo.degree = info.degree;
                            beforeInfo.updated = info.updated;
                            origin.add(beforeInfo);
                        }
                        info.parse(joQuestion);
                        info.updated = "1";

                        if (isMathGenericOldFlow) {
                            replace.add(info);
                        }
                        replaced = true;
                    }
                }
            }
        }

        logReplaceQuestions(origin, replace);

        // When no element replaced a row, this toast is shown whatever lastAction was.
        if (!replaced) {
            ToastUtil.showToast(getActivity(), "已添加该章节下全部题目");
        }
        clearHeaderCache();
        questionAdapter.notifyDataSetChanged();
    }

    /**
     * Waits 300 ms on the UI thread and then shows the edit guide once, only if the content view
     * still exists. The preference is set to false even when the edit label was hidden and no
     * guide was drawn.
     */
    private void showFirstMeetGuide() {
        UiThreadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                boolean isShowGuide = getContentView() != null && AppPreferences.getBoolean("is_assign_first_meet", true);
                if (isShowGuide) {
                    // 编辑
                    if (rightTextView.getVisibility() == View.VISIBLE) {
                        GuideBuilder builder = new GuideBuilder(getActivity());//编辑新手引导
                        builder.setTargetView(rightTextView).setAlpha(180).setHighTargetCorner(5)
                                .setHighTargetPadding(-UIUtils.dip2px(5.0F), -UIUtils.dip2px(5.0F), -UIUtils.dip2px(5.0F), -UIUtils.dip2px(5.0F))
                                .addComponent(new EditGuideComponent()).show(PreviewAndEditQuestionFragment.this);
                    }
                    AppPreferences.setValue("is_assign_first_meet", false);
                }
            }
        }, 300L);
    }

    /**
     * type 1 is the back-press variant, which closes the page after option 0 is chosen; type 2 is
     * the edit-mode variant, which shows a thanks toast and stays open. Clearing the flag first
     * stops handleBackWithFeedback from offering it again.
     */
    private void showFeedbackDialog(final int type, final boolean beingEdit) {
        PreferencesController.putBoolean("show_feedback_subject_dialog", false);
        if(beingEdit){
            UmengUtils.onEvent(UmengUtils.subjectPageFeedbackDialog);//学科页面弹框
        }else{
            UmengUtils.onEvent(UmengUtils.previewPageFeedbackDialog);//预览页面弹框
        }
        if (isAssignType32()) {
            BoxLogUtils.logEvent("");
        }
        // Without a loaded, non-empty feedback list nothing is shown, even though the flag is
        // already cleared.
        if (feedbackSubjectInfo == null || feedbackSubjectInfo.feedbackList == null || feedbackSubjectInfo.feedbackList.isEmpty()) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        if (isMathGenericHomework() || isRecommendHomework()) {
            bundle.putBoolean("do_assign_homework_log", true);
        }else if(isReviewHomework()){
            bundle.putBoolean("do_log_for_package_review", true);
        }
        bundle.putBoolean("beingEdit", beingEdit);
        bundle.putString("category", category);
        bundle.putString("difficulty", difficulty);
        // getSelectedBook(subjectType) is called twice and must return a book for this subject.
        bundle.putString("grade", homeworkService.getSelectedBook(subjectType).grade);
        bundle.putString("bookId", homeworkService.getSelectedBook(subjectType).bookId);
        bundle.putString("section", homeworkService.getSectionId(subjectType,
                PreferencesController.getInt("homework_type")));
        bundle.putSerializable("list", feedbackSubjectInfo.feedbackList);
        bundle.putString("homework_type", homeworkType);
        bundle.putInt("assign_type", dataType);
        bundle.putString("source", source);
        bundle.putBoolean("homework_math_generic_old_flow", isMathGenericOldFlow);
        bundle.putBoolean("daily_homework_type_old_zizhu", isDailyOldZizhu);
        FeedbackSubjectDialog dialog = FrameDialog.createCenterDialog(
                getActivity(), FeedbackSubjectDialog.class, 0, bundle);
        dialog.setAnimStyle(DialogFragment.AnimStyle.STYLE_SCALE);
        dialog.setOnDialogListener(new FeedbackSubjectDialog.OnDialogListener() {

            @Override
            public void onResult(FrameDialog frameDialog, int which) {
                // Only result 0 is handled here.
                if (which == 0) {
                    if (isMathGenericHomework() && type == 1) {
                        logPathLog("");// 点击了反馈选项
                    }
                    if (isAssignType32()) {
                        BoxLogUtils.logEvent("");
                    }

                    if (type != 1) {
                        ToastUtil.showIconToast(getActivity(), "感谢您的反馈", R.drawable.toast_pic_complete);
                    }
                    frameDialog.dismiss();
                    if (!beingEdit) {
                        finish();
                    }
                }

            }
        });
        dialog.show(this);
    }

    /**
     * Totals five question-type counts over all selected sections and lists the names of sections
     * that have any questions. The grid's first row holds labels (a leading one, one per non-zero
     * type, a trailing one); its second row holds a leading label, one count per non-zero type,
     * and the total.
     */
    private void showSectionSummary() {
        List<OnlineSectionInfo.SectionInfo> list = homeworkService.getSelectedSections();
        StringBuffer sectionNames = new StringBuffer();

        int singleCount = 0;
        int multiCount = 0;
        int yesNoCount = 0;
        int blankCount = 0;
        int answerCount = 0;
        for (int i = 0; i < list.size(); i++) {
            OnlineSectionInfo.SectionInfo sectionInfo = list.get(i);
            singleCount += sectionInfo.singleChoiceCount;
            multiCount += sectionInfo.multiChoiceCount;
            yesNoCount += sectionInfo.judgeCount;
            blankCount += sectionInfo.blankCount;
            answerCount += sectionInfo.answerCount;

            if (sectionInfo.singleChoiceCount > 0 || sectionInfo.multiChoiceCount > 0 || sectionInfo.judgeCount > 0
                    || sectionInfo.blankCount > 0 || sectionInfo.answerCount > 0) {
                // The separator is added before a name only once the text is longer than one
                // character, which in practice puts it between names.
                if (sectionNames.length() > 1) {
                    sectionNames.append("");
                }
                sectionNames.append(sectionInfo.sectionName);
            }
        }

        List<String> items = new ArrayList<>();
        items.add("");
        if (singleCount > 0) {
            items.add("");
        }
        if (multiCount > 0) {
            items.add("");
        }
        if (yesNoCount > 0) {
            items.add("");
        }
        if (blankCount > 0) {
            items.add("");
        }
        if (answerCount > 0) {
            items.add("");
        }
        items.add("");
        items.add("");
        if (singleCount > 0) {
            items.add(String.valueOf(singleCount));
        }
        if (multiCount > 0) {
            items.add(String.valueOf(multiCount));
        }
        if (yesNoCount > 0) {
            items.add(String.valueOf(yesNoCount));
        }
        if (blankCount > 0) {
            items.add(String.valueOf(blankCount));
        }
        if (answerCount > 0) {
            items.add(String.valueOf(answerCount));
        }
        int total = singleCount + multiCount + yesNoCount + blankCount + answerCount;
        items.add(String.valueOf(total));

        // With k non-zero types the list has 2k + 4 entries, laid out as 2 rows of k + 2, and the
        // grid shows only when k is 2 or more. Example: 3 single-choice and 2 blank questions give
        // 8 entries, a 2 by 4 grid with total 5.
        if (items.size() > 6) {
            gridLayout.setVisibility(View.VISIBLE);
            gridLayout.setGridSize(2, items.size() / 2).setItems(items).populateGrid();
        } else {
            gridLayout.setVisibility(View.GONE);
        }

        summaryView.setText(sectionNames.toString());
    }

    /**
     * Used only in the old flow. Appends one fixed text for category 1, 2 or 3, a fixed joiner,
     * then one fixed text for difficulty 1, 2 or 3; any other value adds nothing.
     */
    private void showAdaptionSummary() {
        String summary = "";
        if ("1".equals(category)) {
            summary = "".concat("");
        } else if ("2".equals(category)) {
            summary = "".concat("");
        } else if ("3".equals(category)) {
            summary = "".concat("");
        }
        summary = summary.concat("");

        if ("1".equals(difficulty)) {
            summary = summary.concat("");
        } else if ("2".equals(difficulty)) {
            summary = summary.concat("");
        } else if ("3".equals(difficulty)) {
            summary = summary.concat("");
        }

        typeView.setText(summary);
    }

    /**
     * Shows the service's preview tab labels as a grid when there are more than four, as two rows
     * of half the count each; six labels give a 2 by 3 grid. labels must not be null for the size
     * check.
     */
    private void showHomeworkSummary() {
        List<String> labels = homeworkService.getPreviewTabCounts();

        if (labels != null && labels.contains("")) {
            hasFeedback = true;
        }

        if (labels.size() > 4) {
            gridLayout.setVisibility(View.VISIBLE);
            gridLayout.setGridSize(2, labels.size() / 2).setItems(labels).populateGrid();
        } else {
            gridLayout.setVisibility(View.GONE);
        }

        StringBuilder builder = new StringBuilder();
        // Section names are joined with 、 and the trailing separator is removed by the regex. When
        // no names result, the recommend basket's category names are shown and the rest of the
        // method is skipped.
        for (Map.Entry<String, String> entry : homeworkService.getPreviewSectionNames().entrySet()) {
            builder.append(entry.getValue());
            builder.append("、");
        }
        String sectionNames = builder.toString().replaceAll("、$", "");

        if (TextUtils.isEmpty(sectionNames)) {
            summaryView.setText(RecommendHomeworkBasket.getInstance().getCategoryNames());
            return;
        }
        summaryView.setText(sectionNames);

        // For the daily entry, typeView shows questionCount and the divider is hidden while
        // questions are loaded.
        if (isFromDaily) {
            if (currentQuestion != null && currentQuestion.questions != null && currentQuestion.questions != null && currentQuestion.questions.size() > 0) {
                typeView.setVisibility(View.VISIBLE);
                typeView.setText("" + questionCount + "");
                dividerView.setVisibility(View.GONE);
            } else {
                typeView.setVisibility(View.GONE);
                dividerView.setVisibility(View.VISIBLE);
            }

        } else {
            typeView.setVisibility(View.GONE);
            dividerView.setVisibility(View.VISIBLE);

        }


    }

    /**
     * Only math-generic homework sends these numbered events; for every other type the call does
     * nothing.
     */
    private void logAssignLog(String id) {
        if (isMathGenericHomework()) {
            BoxLogUtils.logEvent(id);
        }
    }

    /**
     * Only review homework sends these events.
     */
    private void logAssignHomework(String id,String name,String value) {
        if (isReviewHomework()) {
            BoxLogUtils.AssignHomeworkLog.log(id,name,value);
        }
    }

    /**
     * A message dialog stating the duplicate and remaining counts. Its button only dismisses it,
     * and it is shown only if it is not already showing.
     */
    private void showDuplicateQuestionDialog(int remainCount, int duplicateCount) {
        CommonDialog dialog = DialogUtils.showMessageDialog(getActivity(), "", "", "",
                "" + duplicateCount + "道重复题，剩余" + remainCount + "",
                new DialogUtils.OnDialogListener() {
                    @Override
                    public void onDialogResult(FrameDialog frameDialog, int which) {
                        frameDialog.dismiss();
                    }
                });
        if (dialog != null && !dialog.isShown()) {
            dialog.show(this);
        }
    }

    /**
     * The duplicate count is the absolute difference: 20 checked with 15 kept gives 5, and a
     * difference of 0 shows nothing. Button 0 continues to CreateMatchesFragment with the same
     * arguments; any other button closes this page.
     */
    private void showDuplicateMatchDialog(int totalCount, int keptCount) {
        int duplicateCount = Math.abs(totalCount - keptCount);
        if (duplicateCount == 0) {
            return;
        }
        CommonDialog dialog = DialogUtils.showMessageDialog(getActivity(), "", "", "",
                "" + duplicateCount + "道重题，所选章节题目已取尽，保留"
                        + keptCount + "", new DialogUtils.OnDialogListener() {
                    @Override
                    public void onDialogResult(FrameDialog frameDialog, int which) {
                        if (which == 0) {
                            getArguments().putString("homework_type", homeworkType);
                            CreateMatchesFragment saveDynamic = (CreateMatchesFragment) Fragment
                                    .instantiate(getActivity(), CreateMatchesFragment.class.getName(),
                                            getArguments());
                            showFragment(saveDynamic);
                        } else {
                            finish();
                        }
                        frameDialog.dismiss();

                    }
                });
        if (dialog != null && !dialog.isShown()) {
            dialog.show(this);
        }
    }

    /**
     * 记录带出题路径的日志
     *
     * @param id
     */
    private void logPathLog(String id) {
        // path is 0 for the old math flow and 1 otherwise.
        HashMap<String, String> extrInfo = new HashMap<>();
        extrInfo.put("path", isMathGenericOldFlow ? "0" : "1");
        BoxLogUtils.logEventWithParams(id, extrInfo, false);
    }

    /**
     * 记录预览的题目
     *
     * @param result
     */
    private void logPreviewQuestions(OnlineResultQuestion result) {
        // Builds one browse event listing the non-header questions. The math-generic fields depend
        // on the flow: the old flow writes scenario, degree and course section, while the new flow
        // writes fields by sourceType, with the daily old zizhu variant using sourceTypes 7, 3 and
        // 8 and adding base. Review homework writes section, id, source and type.
        HashMap<String, String> params = new HashMap<>();
        String currentTeacherId = "";
        if (Utils.getCurrentUser() != null) {
            currentTeacherId = Utils.getCurrentUser().userId;
        }

        String logDis = "";
        try {
            JSONArray questionArray = new JSONArray();
            for (MultiQuestionInfo info : result.questions) {
                if (!info.isSectionHeader) {
                    JSONObject question = new JSONObject();
                    if (isMathGenericHomework()) {
                        if (isMathGenericOldFlow) {
                            question.put("senario", info.scenario);
                            question.put("degree", info.degree);
                            question.put("section", info.courseSectionId);
                        } else {
                            if(isDailyOldZizhu){
                                if (info.sourceType == 7
                                        || info.sourceType == 3
                                        || info.sourceType == 8) {
                                    question.put("qtype", info.qtype);
                                    question.put("difficulty", info.difficulty);
                                    question.put("old", info.oldFlag);
                                    question.put("mode", info.mode);
                                    question.put("rank", info.rank);
                                    question.put("base", info.base);
                                }
                            }else{
                                if (info.sourceType == 5) {
                                    question.put("videoid", info.videoId);
                                } else if (info.sourceType == 2) {
                                    question.put("senario", info.scenario);
                                    question.put("degree", info.degree);
                                } else if (info.sourceType == 3) {
                                    question.put("qtype", info.qtype);
                                    question.put("difficulty", info.difficulty);
                                    question.put("old", info.oldFlag);
                                    question.put("mode", info.mode);
                                    question.put("rank", info.rank);
                                } else if (info.sourceType == 6) {
                                    question.put("packageId", info.packageId);
                                }
                            }
                            question.put("section", info.sectionId);
                        }

                        if (TextUtils.equals("1",info.updated)) {
                            question.put("updated", "1");
                        }
                        question.put("source", info.source);
                        question.put("", info.questionId);
                    } else if (isReviewHomework()) {
                        // Review ids may take the form section|question: "12|345" gives section 12
                        // and id 345. Any other shape keeps sectionId and the whole id.
                        String[] ids = info.questionId.split("\\|");
                        if (ids.length == 2) {
                            question.put("section", ids[0]);
                            question.put("", ids[1]);
                        } else {
                            question.put("section", info.sectionId);
                            question.put("", info.questionId);
                        }
                        question.put("source", info.source);
                        question.put("type", info.reviewType);
                    }

                    questionArray.put(question);
                }
            }

            // term is written back onto the BookItem the service returned, so later readers see
            // the changed value. The term parameter becomes 2 or 1 by comparing against a fixed
            // value.
            BookItem bookItem = homeworkService.getSelectedBook("0");
            if (bookItem != null) {
                if (TextUtils.isEmpty(bookItem.term)) {
                    bookItem.term = "";
                }
                params.put("teaching", bookItem.bookId);
                params.put("grade", ClassNameUtils.getGradeName(bookItem.grade));
                params.put("term", TextUtils.equals(bookItem.term, "") ? "2" : "1");
            }
            if (isMathGenericHomework()) {
                if (isMathGenericOldFlow) {
                    logDis = "";
                    params.put("source", "richang");
                } else {
                    if (isGenericVideo) {
                        logDis = "";
                        params.put("source", "shipin");
                    } else {
                        if(isDailyOldZizhu){
                            logDis = "";
                            params.put("source", "richang");
                        }else{
                            logDis = "";
                            params.put("source", "newrichang");
                        }
                    }
                }
            }else if (isReviewHomework()) {
                logDis = "";
                params.put("source", "");
            }

            params.put("teacherid", currentTeacherId);
            params.put("action", "liulan");
            params.put("questiondetail", questionArray.toString());
            // The time uses yyyy-MM-dd HH:mm:ss in the device's default locale and time zone.
            params.put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(System.currentTimeMillis())));

            JSONArray classes = new JSONArray();
            List<String> classIds = new ArrayList<>();
            // Review homework takes its single class from classItem; other types ask the service
            // for its class ids.
            if (isReviewHomework()){
                classIds.add(classItem.classId);
            }else{
                classIds = homeworkService.getClassIds();
            }
            for (String classid : classIds) {
                classes.put(classid);
            }
            params.put("classid", classes.toString());
        } catch (JSONException ex) {
            // A JSONException is printed, and the event is still sent with whatever params were
            // filled before it.
            ex.printStackTrace();
        }

        BoxLogUtils.logEventWithParams(logDis, params, false);
    }


    /**
     * 记录删除的题目
     *
     * @param questions
     */
    private void logDeleteQuestions(List<MultiQuestionInfo> questions) {
        // Same payload as the preview log, with action shan and the list stored under origin.
        // Nothing is logged for an empty or null list.
        if (questions == null || questions.size() == 0) {
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        String currentTeacherId = "";
        if (Utils.getCurrentUser() != null) {
            currentTeacherId = Utils.getCurrentUser().userId;
        }

        String logDis = "";
        try {
            JSONArray questionArray = new JSONArray();
            for (MultiQuestionInfo info : questions) {
                if (!info.isSectionHeader) {
                    JSONObject question = new JSONObject();
                    if (isMathGenericHomework()) {
                        if (isMathGenericOldFlow) {
                            question.put("senario", info.scenario);
                            question.put("degree", info.degree);
                            question.put("section", info.courseSectionId);
                        } else {
                            if(isDailyOldZizhu){
                                if (info.sourceType == 7
                                        || info.sourceType == 3
                                        || info.sourceType == 8) {
                                    question.put("qtype", info.qtype);
                                    question.put("difficulty", info.difficulty);
                                    question.put("old", info.oldFlag);
                                    question.put("mode", info.mode);
                                    question.put("rank", info.rank);
                                    question.put("base", info.base);
                                }
                            }else{
                                if (info.sourceType == 5) {
                                    question.put("videoid", info.videoId);
                                } else if (info.sourceType == 2) {
                                    question.put("senario", info.scenario);
                                    question.put("degree", info.degree);
                                } else if (info.sourceType == 3) {
                                    question.put("qtype", info.qtype);
                                    question.put("difficulty", info.difficulty);
                                    question.put("old", info.oldFlag);
                                    question.put("mode", info.mode);
                                    question.put("rank", info.rank);
                                } else if (info.sourceType == 6) {
                                    question.put("packageId", info.packageId);
                                }
                            }
                            question.put("section", info.sectionId);
                        }

                        if (TextUtils.equals("1",info.updated)) {
                            question.put("updated", "1");
                        }
                        question.put("source", info.source);
                        question.put("", info.questionId);
                    } else if (isReviewHomework()) {
                        String[] ids = info.questionId.split("\\|");
                        if (ids.length == 2) {
                            question.put("section", ids[0]);
                            question.put("", ids[1]);
                        } else {
                            question.put("section", info.sectionId);
                            question.put("", info.questionId);
                        }
                        question.put("source", info.source);
                        question.put("type", info.reviewType);
                    }

                    questionArray.put(question);
                }
            }

            BookItem bookItem = homeworkService.getSelectedBook("0");
            if (bookItem != null) {
                if (TextUtils.isEmpty(bookItem.term)) {
                    bookItem.term = "";
                }
                params.put("teaching", bookItem.bookId);
                params.put("grade", ClassNameUtils.getGradeName(bookItem.grade));
                params.put("term", TextUtils.equals(bookItem.term, "") ? "2" : "1");
            }
            if (isMathGenericHomework()) {
                if (isMathGenericOldFlow) {
                    logDis = "";
                    params.put("source", "richang");
                } else {
                    if (isGenericVideo) {
                        logDis = "";
                        params.put("source", "shipin");
                    } else {
                        if(isDailyOldZizhu){
                            logDis = "";
                            params.put("source", "richang");
                        }else{
                            logDis = "";
                            params.put("source", "newrichang");
                        }
                    }
                }
            }else if (isReviewHomework()) {
                logDis = "";
                params.put("source", "");
            }

            params.put("teacherid", currentTeacherId);
            params.put("action", "shan");
            params.put("origin", questionArray.toString());
            params.put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(System.currentTimeMillis())));

            JSONArray classes = new JSONArray();
            List<String> classIds = new ArrayList<>();
            if (isReviewHomework()){
                classIds.add(classItem.classId);
            }else{
                classIds = homeworkService.getClassIds();
            }
            for (String classid : classIds) {
                classes.put(classid);
            }
            params.put("classid", classes.toString());
        } catch (JSONException ex) {
            ex.printStackTrace();
        }

        BoxLogUtils.logEventWithParams(logDis, params, false);
    }


    /**
     * 记录替换前后的题目
     * @param origin
     * @param replace
     */
    private void logReplaceQuestions(List<MultiQuestionInfo> origin, List<MultiQuestionInfo> replace) {
        // Logs only when both lists are non-empty. For homework other than math-generic, each
        // entry is an empty JSON object, since only math-generic fields are written here.
        if (origin == null || origin.size() == 0 || replace == null || replace.size() == 0) {
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        String currentTeacherId = "";
        if (Utils.getCurrentUser() != null) {
            currentTeacherId = Utils.getCurrentUser().userId;
        }

        String logDis = "";
        try {
            JSONArray originArray = new JSONArray();
            JSONArray replaceArray = new JSONArray();
            for (MultiQuestionInfo info : origin) {
                if (!info.isSectionHeader) {
                    JSONObject question = new JSONObject();
                    if (isMathGenericHomework()) {
                        if (isMathGenericOldFlow) {
                            question.put("senario", info.scenario);
                            question.put("degree", info.degree);
                            question.put("section", info.courseSectionId);
                        } else {
                            if(isDailyOldZizhu){
                                if (info.sourceType == 7
                                        || info.sourceType == 3
                                        || info.sourceType == 8) {
                                    question.put("qtype", info.qtype);
                                    question.put("difficulty", info.difficulty);
                                    question.put("old", info.oldFlag);
                                    question.put("mode", info.mode);
                                    question.put("rank", info.rank);
                                    question.put("base", info.base);
                                }
                            }else{
                                if (info.sourceType == 5) {
                                    question.put("videoid", info.videoId);
                                } else if (info.sourceType == 2) {
                                    question.put("senario", info.scenario);
                                    question.put("degree", info.degree);
                                } else if (info.sourceType == 3) {
                                    question.put("qtype", info.qtype);
                                    question.put("difficulty", info.difficulty);
                                    question.put("old", info.oldFlag);
                                    question.put("mode", info.mode);
                                    question.put("rank", info.rank);
                                } else if (info.sourceType == 6) {
                                    question.put("packageId", info.packageId);
                                }
                            }
                            question.put("section", info.sectionId);
                        }

                        if (TextUtils.equals("1",info.updated)) {
                            question.put("updated", "1");
                        }
                        question.put("source", info.source);
                        question.put("", info.questionId);
                    }
                    originArray.put(question);
                }
            }

            for (MultiQuestionInfo info : replace) {
                if (!info.isSectionHeader) {
                    JSONObject question = new JSONObject();
                    if (isMathGenericHomework()) {
                        if (isMathGenericOldFlow) {
                            question.put("senario", info.scenario);
                            question.put("degree", info.degree);
                            question.put("section", info.courseSectionId);
                        } else {
                            if(isDailyOldZizhu){
                                if (info.sourceType == 7
                                        || info.sourceType == 3
                                        || info.sourceType == 8) {
                                    question.put("qtype", info.qtype);
                                    question.put("difficulty", info.difficulty);
                                    question.put("old", info.oldFlag);
                                    question.put("mode", info.mode);
                                    question.put("rank", info.rank);
                                    question.put("base", info.base);
                                }
                            }else{
                                if (info.sourceType == 5) {
                                    question.put("videoid", info.videoId);
                                } else if (info.sourceType == 2) {
                                    question.put("senario", info.scenario);
                                    question.put("degree", info.degree);
                                } else if (info.sourceType == 3) {
                                    question.put("qtype", info.qtype);
                                    question.put("difficulty", info.difficulty);
                                    question.put("old", info.oldFlag);
                                    question.put("mode", info.mode);
                                    question.put("rank", info.rank);
                                } else if (info.sourceType == 6) {
                                    question.put("packageId", info.packageId);
                                }
                            }
                            question.put("section", info.sectionId);
                        }

                        if (TextUtils.equals("1",info.updated)) {
                            question.put("updated", "1");
                        }
                        question.put("source", info.source);
                        question.put("", info.questionId);
                    }

                    replaceArray.put(question);
                }
            }

            BookItem bookItem = homeworkService.getSelectedBook("0");
            if (bookItem != null) {
                if (TextUtils.isEmpty(bookItem.term)) {
                    bookItem.term = "";
                }
                params.put("teaching", bookItem.bookId);
                params.put("grade", ClassNameUtils.getGradeName(bookItem.grade));
                params.put("term", TextUtils.equals(bookItem.term, "") ? "2" : "1");
            }
            if (isMathGenericHomework()) {
                if (isMathGenericOldFlow) {
                    logDis = "";
                    params.put("source", "richang");
                } else {
                    if (isGenericVideo) {
                        logDis = "";
                        params.put("source", "shipin");
                    } else {
                        if(isDailyOldZizhu){
                            logDis = "";
                            params.put("source", "richang");
                        }else{
                            logDis = "";
                            params.put("source", "newrichang");
                        }
                    }
                }
            }

            params.put("teacherid", currentTeacherId);
            // The action comes from lastOperation: sheng for an increase, tong for a replace,
            // jiang for a decrease, and change otherwise.
            String actionType = "change";
            if (lastOperation == INCREASE_DIFFICULTY) {
                actionType = "sheng";
            } else if (lastOperation == REPLACE_OTHER_QUESTION) {
                actionType = "tong";
            } else if (lastOperation == DOWN_DIFFICULTY) {
                actionType = "jiang";
            }
            params.put("action", actionType);
            params.put("origin", originArray.toString());
            params.put("replace", replaceArray.toString());
            params.put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(System.currentTimeMillis())));

            JSONArray classes = new JSONArray();
            List<String> classIds = new ArrayList<>();
            if (isReviewHomework()){
                classIds.add(classItem.classId);
            }else {
                classIds = homeworkService.getClassIds();
            }

            for (String classid : classIds) {
                classes.put(classid);
            }
            params.put("classid", classes.toString());
        } catch (JSONException ex) {
            ex.printStackTrace();
        }

        BoxLogUtils.logEventWithParams(logDis, params, false);
    }
}
