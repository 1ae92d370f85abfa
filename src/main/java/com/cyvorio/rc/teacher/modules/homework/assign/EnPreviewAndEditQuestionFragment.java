/*
 * Previews the questions of an English homework, lets the teacher edit them, and hands the result
 * on to the next assignment step. Arguments are read in onCreateImpl, and homeworkType and subject
 * then decide the bottom bar, the loading path and which edit actions are offered. Questions come
 * from HomeworkService into loadListener, which keeps them in questionResult and feeds
 * QuestionEnHeaderAdapter. Per-question popup taps and batch-mode operator buttons both go through
 * applyQuestionAction, which calls the service and gets results back through loadListener or
 * replaceQuestionsListener. The title bar's right-text label serves as shared mode state that
 * several listeners branch on.
 */
package com.cyvorio.rc.teacher.modules.homework.assign;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solsabex.coretext.utils.Const;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.app.fragment.DialogFragment;
import com.solsabex.framework.app.fragment.bean.MenuItem;
import com.solsabex.framework.app.widget.TitleBar;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.solsabex.framework.service.audio.PlayerBusService;
import com.solsabex.framework.utils.BaseApp;
import com.solsabex.framework.utils.ToastUtils;
import com.cyvorio.rc.commons.services.module.ModuleManager;
import com.cyvorio.rc.commons.xutils.ConstUtils;
import com.cyvorio.rc.teacher.App;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.OnlineServices;
import com.cyvorio.rc.teacher.modules.beans.FeedbackInfo;
import com.cyvorio.rc.teacher.modules.beans.MultiQuestionInfo;
import com.cyvorio.rc.teacher.modules.beans.OnlineCourseTree;
import com.cyvorio.rc.teacher.modules.beans.OnlineFeedbackSubjectInfo;
import com.cyvorio.rc.teacher.modules.beans.OnlineResultQuestion;
import com.cyvorio.rc.teacher.modules.beans.OnlineVWPrewInfo;
import com.cyvorio.rc.teacher.modules.classgroup.OnPageFinishListener;
import com.cyvorio.rc.teacher.modules.database.bean.ClassItem;
import com.cyvorio.rc.teacher.modules.homework.adapter.FeedbackAdapter;
import com.cyvorio.rc.teacher.modules.homework.assignew.common.HomeworkService;
import com.cyvorio.rc.teacher.modules.homework.assignew.common.HomeworkServiceImpl;
import com.cyvorio.rc.teacher.modules.homework.assignew.common.OnCallbackListener;
import com.cyvorio.rc.teacher.modules.homework.daily.AutonomousSelectFragment;
import com.cyvorio.rc.teacher.modules.homework.daily.IntelligentSelectFragment;
import com.cyvorio.rc.teacher.modules.homework.holiday.AssignVacationHomework;
import com.cyvorio.rc.teacher.modules.homework.matches.CreateMatchesFragment;
import com.cyvorio.rc.teacher.modules.homework.multicourse.AddQuestionFragment;
import com.cyvorio.rc.teacher.modules.homework.review.AssignReviewHomeworkFragment;
import com.cyvorio.rc.teacher.modules.main.WebFragment;
import com.cyvorio.rc.teacher.modules.main.base.OnBaseClickListener;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.modules.services.assign.OnLoadQuestionsListener;
import com.cyvorio.rc.teacher.modules.utils.BoxLogUtils;
import com.cyvorio.rc.teacher.modules.utils.PreferencesController;
import com.cyvorio.rc.teacher.modules.utils.ToastUtil;
import com.cyvorio.rc.teacher.modules.utils.UmengUtils;
import com.cyvorio.rc.teacher.modules.utils.Utils;
import com.cyvorio.rc.teacher.widgets.NewPinnedHeaderListView;
import com.cyvorio.rc.teacher.widgets.dialog.FrameDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EnPreviewAndEditQuestionFragment extends BaseUIFragment<UIFragmentHelper> {
   protected String subject;
    private String homeworkType;
   private int homeworkAssignType;
    private HomeworkService assignService;
    private String courseSectionId;
    protected NewPinnedHeaderListView questionListView;
  protected HomeworkService homeworkService;
   private int minQuestionCount;
    /**
     * Holds the last action code given to applyQuestionAction: 0 remove, 1 improve, 2 reduce, 3
     * same-kind replace. replaceQuestionsListener reads it to choose its toast when nothing was
     * replaced. It stays -1 until the first action.
     */
    private int actionType = -1;
    private String dataTime;
    private int dataType;
    private TextView selectClassButton;
    /**
     * Package-visible so EnEditGuideRunnable can anchor its guide on it. Its label also acts as
     * the edit mode: "批量修改" means single edit and "完成" means batch edit, and the click, select and
     * logging code compare against these strings.
     */
    TextView rightText;
    private View operatorLayout;
    private View bottomBar;
   private TextView selectedCountText;
  private TextView nextButton;
   private View deleteButton;
 private View dividerLine;
    private OnQuestionDeleteListener deleteListener;
    private int holidayNum;

    private int screenHeight;
    private PopupWindow moreOptionsWindow;
   private MultiQuestionInfo currentQuestion;
    private RelativeLayout feedbackContainer;
    private OnlineFeedbackSubjectInfo feedbackSubjectInfo;
    private ModuleManager moduleManager;
    private ListView feedbackListView;
    private FeedbackAdapter feedbackAdapter;
   private View popupView;
 /**
  * Pixel height of one popup row (35dp), used in onQuestionClick to estimate the popup's height
  * before it is shown.
  */
 private int feedbackItemHeight;
    /**
     * These three menus are filled from feedbackOptions in onViewCreatedImpl: all five options,
     * the options from index 3 on (remove and report), and remove alone.
     */
    private List<FeedbackInfo> defaultFeedbackItems = new ArrayList<>();
    private List<FeedbackInfo> hardFeedbackItems = new ArrayList<>();
    private List<FeedbackInfo> listeningFeedbackItems = new ArrayList<>();
    /**
     * Each integer matches the codes handled further on: 0 to 3 are the actions
     * applyQuestionAction switches on, and 4 is caught in the popup listener and opens error
     * reporting. Reordering the array changes which options land in the hard and listening menus,
     * because those are built by index.
     */
    private FeedbackInfo[] feedbackOptions = {
            new FeedbackInfo("提升难度", 1, R.drawable.ic_preview_improve),
            new FeedbackInfo("降低难度", 2, R.drawable.ic_preview_reduce),
            new FeedbackInfo("同类替换", 3, R.drawable.ic_preview_same),
            new FeedbackInfo("移  除", 0, R.drawable.ic_preview_delete),
            new FeedbackInfo("报  错", 4, R.drawable.ic_preview_wrong)};

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
        // Both services are fetched through the activity's getSystemService under custom names, so
        // the host activity has to supply them. The return value of getPreviewSectionMap is not
        // used here.
        moduleManager = (ModuleManager) getActivity().getSystemService("com.cyvorio.module_manager");
        assignService = (HomeworkServiceImpl) getActivity().getSystemService("com.knownbox.wb.teacher_assign_task_service");
        assignService.getPreviewSectionMap();
        // Must run before onViewCreatedImpl, which branches on homeworkType, subject and
        // homeworkAssignType.
        readArguments();
        // Set to true on every create; showFeedbackSubjectDialog sets it back to false.
        PreferencesController.putBoolean("show_feedback_subject_dialog", true);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        View view = View.inflate(getActivity(), R.layout.fragment_en_select_question, null);
        return view;
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);

        getUIFragmentHelper().getBoxTitleBar().setBackBtnVisible(true);
        getUIFragmentHelper().getBoxTitleBar().setTitle("习题预览");
        // The starting label "题目试做" selects the try-out branch of batchEditClickListener.
        getUIFragmentHelper().getBoxTitleBar().setRightText("题目试做",batchEditClickListener);
        getUIFragmentHelper().getBoxTitleBar().getRightTextView().setTextColor(ContextCompat.getColor(getActivity(), R.color.blue_default));
        getUIFragmentHelper().getBoxTitleBar().setTitleBarListener(titleBarListener);
        rightText = getUIFragmentHelper().getBoxTitleBar().getRightTextView();

        screenHeight = getActivity().getWindowManager().getDefaultDisplay().getHeight();
        questionListView = (NewPinnedHeaderListView) view.findViewById(R.id.plv_questions);
        operatorLayout = view.findViewById(R.id.question_operator_layout);
        selectClassButton = (TextView) view.findViewById(R.id.tv_btn);
        selectedCountText = (TextView) view.findViewById(R.id.tv_selected_num);
        nextButton = (TextView) view.findViewById(R.id.tv_btn_next);
       bottomBar = view.findViewById(R.id.rl_bottom);
       deleteButton = view.findViewById(R.id.assign_basket_question_single_delete);
     dividerLine = view.findViewById(R.id.view_line);
        feedbackContainer = (RelativeLayout) view.findViewById(R.id.feedback_item_container);


        view.findViewById(R.id.improve_difficulty_btn).setOnClickListener(buttonClickListener);
        view.findViewById(R.id.kind_replace_btn).setOnClickListener(buttonClickListener);
        view.findViewById(R.id.reduce_difficulty_btn).setOnClickListener(buttonClickListener);
        view.findViewById(R.id.delete_question_btn).setOnClickListener(buttonClickListener);
        selectClassButton.setOnClickListener(buttonClickListener);
        deleteButton.setOnClickListener(buttonClickListener);
        nextButton.setOnClickListener(buttonClickListener);
        // Upper limit for normal and word-hero homework. The next button rejects the step with a
        // toast when getSelectedCount is above it, so 101 selected is refused and 100 passes.
        minQuestionCount = 100;
        // The adapter starts empty and is filled by showQuestions. It also serves as the list's
        // scroll listener.
        questionAdapter = createAdapter();
        addSectionHeader();
        questionListView.setAdapter(questionAdapter);
        questionListView.setOnScrollListener(questionAdapter);
        questionAdapter.setCallbackListener(questionCallback);
        questionAdapter.setVideoActionListener(videoActionListener);
        questionAdapter.setHomeworkType(homeworkType);
        // Opens the subject dialog in edit mode (beingEdit true), so choosing option 0 only
        // dismisses it and does not finish the page.
        feedbackContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFeedbackSubjectDialog(2, true);
            }
        });

        // The bottom bar defaults to the single select button. Normal and word-hero homework
        // switch to a count label plus a next button instead.
        selectClassButton.setVisibility(View.VISIBLE);
        selectedCountText.setVisibility(View.GONE);
        nextButton.setVisibility(View.GONE);
        if (isMatchesHomework()) {
            selectClassButton.setText("创建比赛");
        } else if (isVacationHomework()) {
            bottomBar.setVisibility(View.GONE);
            selectClassButton.setText("一键发布");
            // Clearing the label means none of batchEditClickListener's strings match, so tapping
            // the right text does nothing for vacation homework.
            getUIFragmentHelper().getBoxTitleBar().setRightText("");
        } else if (isNormalHomework() || isWordHeroHomework()) {
            selectClassButton.setVisibility(View.GONE);
            selectedCountText.setVisibility(View.VISIBLE);
            nextButton.setVisibility(View.VISIBLE);
            nextButton.setText(isSubjectTwo() ? "确认布置" : "选择班级");
            selectedCountText.setText("已选" + 0 + "道习题");
        } else {
            selectClassButton.setText(isReviewHomework() ? "布置练习" : "选择班级");
        }
        // Assign type 25 loads one course section's phonics questions by courseSectionId, and
        // every other type loads the basket. Both paths assign homeworkService, which the rest of
        // the fragment relies on.
        if (25 == homeworkAssignType) {
            loadBySectionId(courseSectionId);
        } else {
            loadQuestions();
        }
        HashMap<String, String> maps = new HashMap<>();
        maps.put("subject", subject);

        UmengUtils.logEvent("assign_homework_overview_load", maps);
        BoxLogUtils.logEventWithParams(BoxLogUtils.EnglishPreViewLog.PREVIEW_LOAD, maps, false);
        popupView = View.inflate(getActivity(), R.layout.layout_preview_and_edit_modification, null);

        // Const.DP_1 is pixels per dp, so this converts 35dp to pixels.
        feedbackItemHeight = 35 * Const.DP_1;


        // The popup is sized by its content. A background drawable is set together with
        // outside-touchable so that a touch outside the popup dismisses it.
        moreOptionsWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        moreOptionsWindow.setOutsideTouchable(true);
        moreOptionsWindow.setTouchable(true);
        moreOptionsWindow.setBackgroundDrawable(new ColorDrawable());
        feedbackListView = (ListView) popupView.findViewById(R.id.preview_modification_list);

        feedbackAdapter = new FeedbackAdapter(getActivity());
        feedbackAdapter.setOnItemClickListener(new FeedbackAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view) {
                // The tapped question is marked selected before acting; both load-failure
                // callbacks clear this mark again.
                currentQuestion.selected = true;

                if (view.getTag() != null && view.getTag() instanceof Integer) {
                    int position = (Integer) view.getTag();


                    // Code 4 (report) does not edit anything. It opens
                    // ErrorQuestionFeedbackFragment for the current question instead.
                    if (position == 4) {
                        UmengUtils.onEvent(UmengUtils.bExerciseReviewError);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("question", currentQuestion);
                        bundle.putString("subject_type", subject);
                        bundle.putBoolean("do_assign_homework_log",
                                isMathGenericHomework() || isRecommendHomework());
                        ErrorQuestionFeedbackFragment fragment =
                                newFragment(getActivity(), ErrorQuestionFeedbackFragment.class);
                        fragment.setArguments(bundle);
                        showFragment(fragment);
                    } else {
                        // For a "听说" question while Utils.isBookUnset is true, the parent id and
                        // every sub-question id are sent together. A parent A with subs B and C
                        // gives the ids {A, B, C}; any other question sends only its own id.
                        if (TextUtils.equals(currentQuestion.questionTypeName, "听说") && Utils.isBookUnset(getActivity())) {
                            List<String> qIds = new ArrayList<>();
                            qIds.add(currentQuestion.questionId);
                            if (currentQuestion.subQuestions != null) {
                                for (int i =0; i < currentQuestion.subQuestions.size(); i++) {
                                    qIds.add(currentQuestion.subQuestions.get(i).questionId);
                                }
                            }
                            String[] ids = new String[qIds.size()];
                            applyQuestionAction(position, qIds.toArray(ids));
                        } else {
                            applyQuestionAction(position, new String[]{currentQuestion.questionId});
                        }
                    }
                }
                // Dismissed on every tap, including one whose view carries no integer tag.
                moreOptionsWindow.dismiss();
            }
        });
        for (int i = 0; i < feedbackOptions.length; i++) {
            defaultFeedbackItems.add(feedbackOptions[i]);
        }
        // Starting at index 3 gives hard questions only remove and report.
        for (int i = 3; i < feedbackOptions.length; i++) {
            hardFeedbackItems.add( feedbackOptions[i]);
        }
        listeningFeedbackItems.add(feedbackOptions[3]);
       // The default menu is installed up front; onQuestionClick swaps the item list before each
       // showing.
       feedbackAdapter.setItems(defaultFeedbackItems);
        feedbackListView.setAdapter(feedbackAdapter);

    }

    private QuestionEnHeaderAdapter questionAdapter;

    /**
     * Protected so a subclass can supply its own adapter. Both lists start empty and are replaced
     * through setData in showQuestions.
     */
    protected QuestionEnHeaderAdapter createAdapter() {
        QuestionEnHeaderAdapter adapter = new QuestionEnHeaderAdapter(getActivity(), new ArrayList<MultiQuestionInfo>(), new ArrayList<Integer>());
        return adapter;
    }

    /**
     * The pinned header keeps its tip text hidden and takes its height from
     * R.dimen.new_section_header_height.
     */
    protected void addSectionHeader() {
        View view = View.inflate(getActivity(), R.layout.layout_english_question_section_header, null);
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (getResources().getDimensionPixelSize(R.dimen.new_section_header_height)));
        view.setLayoutParams(params);
        view.findViewById(R.id.tv_section_tip).setVisibility(View.GONE);
        questionListView.setPinnedHeaderView(view);
    }
    /**
     * With no arguments all four fields stay null or 0. homeworkType then matches none of the
     * is*Homework checks, and the default branches run.
     */
    private void readArguments() {
        if (getArguments() != null) {
            subject = getArguments().getString("subject_type");
            homeworkType = getArguments().getString("homework_type");
            homeworkAssignType = getArguments().getInt("homework_assign_type");
            courseSectionId = getArguments().getString("coursesection_id");
        }
    }

    private OnBaseClickListener buttonClickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View v) {
            HashMap<String, String> paramsMap = new HashMap<>();
            paramsMap.put("subject", subject);
            switch (v.getId()) {
                case R.id.improve_difficulty_btn:
                    // Passing an empty id array makes applyQuestionAction collect ids from the
                    // rows currently selected in the adapter, which is how the batch operator
                    // buttons act on several questions at once.
                    applyQuestionAction(1, new String[]{});
                    break;
                case R.id.kind_replace_btn:
                    applyQuestionAction(3, new String[]{});
                    break;
                case R.id.reduce_difficulty_btn:
                    applyQuestionAction(2, new String[]{});
                    break;
                case R.id.delete_question_btn:
                case R.id.assign_basket_question_single_delete:
                    applyQuestionAction(0, new String[]{});
                    break;
                case R.id.tv_btn:
                case R.id.tv_btn_next:
                    // Vacation homework is checked first and goes straight to
                    // AssignVacationHomework, with the class item, holiday list and count added to
                    // this fragment's own arguments bundle.
                    if (isVacationHomework()) {
                        getArguments().putSerializable("class_item", classItem);
                        getArguments().putString("holiday_homework_list", vacationInfo.questionJsonArray.toString());
                        getArguments().putInt("holiday_num", holidayNum);
                        getArguments().putString("subject_type", subject);
                        AssignVacationHomework fragment = (AssignVacationHomework)
                                Fragment.instantiate(getActivity(), AssignVacationHomework.class.getName(), getArguments());
                        showFragment(fragment);
                    } else if (((isNormalHomework()||isWordHeroHomework()||isMathGenericHomework()||isScienceHomework()) ||
                             isRecommendHomework() || isPhonicsHomework()) ||
                            !homeworkService.hasChanges()) {
                        if (isNormalHomework() || isWordHeroHomework()) {
                            // Moving on is blocked with a toast while the service reports an empty
                            // basket.
                            if (homeworkService.isBasketEmpty()) {
                                ToastUtil.showToast(getActivity(), "个性化背诵不可以单独布置，请搭配其他习题一起布置");
                                return;
                            }
                            if (minQuestionCount < homeworkService.getSelectedCount()) {
                                ToastUtil.showToast(getActivity(), String.format(getActivity().getString(R.string.once_assign_work_out_certified), minQuestionCount));
                                return;
                            }
                            // This fragment's own arguments are reused when present, so the keys
                            // read in readArguments travel on to EnSelectClassFragment together
                            // with the loaded questionResult.
                            Bundle extras = getArguments() != null? getArguments(): new Bundle();
                            extras.putString("subject_type", subject);
                            extras.putString("homework_type", homeworkType);
                            extras.putInt("homework_assign_type",homeworkAssignType);
                            extras.putSerializable("question_ids", questionResult);
                            // Assign type 30 is tagged as word hero for the next page; every other
                            // type is tagged "multiCourse".
                            if (homeworkAssignType == 30) {
                                extras.putString("from", "homework_type_english_word_hero");
                            } else {
                                extras.putString("from", "multiCourse");
                            }
                            EnSelectClassFragment fragment = newFragment(getActivity(), EnSelectClassFragment.class);
                            fragment.setArguments(extras);
                            showFragment(fragment);

                        } else if (isPhonicsHomework()) {
                            // Phonics passes the loaded result under "question_infos" instead of
                            // "question_ids". dataTime and dataType are added only when dataTime
                            // is set.
                            getArguments().putString("subject_type", subject);
                            getArguments().putString("group_id", groupId);
                            getArguments().putString("group_name", groupName);
                            getArguments().putString("from", homeworkType);
                            getArguments().putInt("homework_assign_type", homeworkAssignType);
                            getArguments().putString("homework_type", homeworkType);
                            getArguments().putSerializable("question_infos", questionResult);
                            if (dataTime != null) {
                                getArguments().putString("dataTime", dataTime);
                               getArguments().putInt("dataType", dataType);
                            }
                            EnSelectClassFragment fragment = (EnSelectClassFragment)
                                    Fragment.instantiate(getActivity(), EnSelectClassFragment.class.getName(), getArguments());
                            showFragment(fragment);
                        } else if (isMatchesHomework()) {
                            // Match creation only needs homework_type added to the arguments.
                            getArguments().putString("homework_type", homeworkType);
                            CreateMatchesFragment fragment = (CreateMatchesFragment)
                                    Fragment.instantiate(getActivity(), CreateMatchesFragment.class.getName(), getArguments());
                            showFragment(fragment);
                        }else if (isReviewHomework()) {
                            // Review homework passes the class item and practice types on to
                            // AssignReviewHomeworkFragment.
                            getArguments().putSerializable("class_item", classItem);
                            getArguments().putIntegerArrayList("practice_types", practiceTypes);
                            getArguments().putString("subject_type", subject);
                            getArguments().putString("homework_type", homeworkType);
                            AssignReviewHomeworkFragment fragment = (AssignReviewHomeworkFragment)
                                    Fragment.instantiate(getActivity(), AssignReviewHomeworkFragment.class.getName(), getArguments());
                            showFragment(fragment);

                        } else {
                            getArguments().putString("subject_type" , subject);
                            getArguments().putString("group_id", groupId);
                            getArguments().putString("group_name", groupName);
                            getArguments().putString("from", homeworkType);
                            getArguments().putString("homework_type", homeworkType);

                            if (dataTime != null) {
                                getArguments().putString("dataTime", dataTime);
                                getArguments().putInt("dataType", dataType);
                            }
                            EnSelectClassFragment fragment = (EnSelectClassFragment)
                                    Fragment.instantiate(getActivity(), EnSelectClassFragment.class.getName(), getArguments());
                            showFragment(fragment);
                        }
                    } else {
                        ToastUtil.showToast(getActivity(), "出题框中没有习题");
                    }
                    break;

                default:
                    break;
            }
        }
    };
private ClassItem classItem;
private String groupId;
private String groupName;
private ArrayList<Integer> practiceTypes;
private String category;
private String difficulty;
private OnlineVWPrewInfo vacationInfo;
/**
 * The last result delivered to loadListener. removeQuestions edits it in place, and
 * buildQuestionIds, hasListeningQuestion and the failure callbacks read it.
 */
private OnlineResultQuestion questionResult;


    private TitleBar.TitleBarListener titleBarListener = new TitleBar.TitleBarListener() {

        @Override
        public void onBackClick(View v) {
            // Goes through the overridden finish, so the page-finish listener is notified and
            // batch mode is reset first.
            finish();
        }

        @Override
        public void onMenuItemClick(MenuItem item) {

        }

    };


    private View.OnClickListener batchEditClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The label cycles: "批量修改" enters batch mode and switches the label to "完成", and "完成"
            // leaves batch mode and switches it back.
            if (rightText.getText().toString().equals("批量修改")) {
                getUIFragmentHelper().getBoxTitleBar().setRightText("完成");
                setBatchEditMode(true);
                if (isNormalHomework() || isWordHeroHomework()) {
                    BoxLogUtils.logEvent(BoxLogUtils.EnglishPreViewLog.BATCH_EDIT);
                }
            } else if(rightText.getText().toString().equals("完成")) {
                getUIFragmentHelper().getBoxTitleBar().setRightText("批量修改");
                setBatchEditMode(false);
                if (isNormalHomework() || isWordHeroHomework()) {
                    HashMap<String,String> paramsMap = new HashMap<>();
                    paramsMap.put("subject", subject);
                }
                // Leaving batch mode also hides the feedback entry container.
                feedbackContainer.setVisibility(View.GONE);
            } else if (rightText.getText().toString().equals("题型介绍")) {
                // Word-hero homework gets one introduction page and every other type gets the
                // phonics page. Both open in WebFragment.
                Bundle webArgs = new Bundle();
                if (isWordHeroHomework()) {
                    webArgs.putString(WebFragment.WEBURL, "https://web.teach-host.example//teacher/english-native/dist/production/index.html?hideTitleBar=true#/word-hero");
                } else {
                    webArgs.putString(WebFragment.WEBURL, "https://web.teach-host.example/teacher/english-native/dist/production/index.html#/phonics?hideTitleBar=true");
                }
                WebFragment webFragment = (WebFragment) Fragment.instantiate(getContext(), WebFragment.class.getName(), webArgs);
                showFragment(webFragment);
            } else if (rightText.getText().toString().equals("题目试做")) {
                // The question-type code sent to the module is 6 for phonics, 7 for word hero and
                // 0 otherwise, passed as a string.
                int questionType = 0;
                if (isPhonicsHomework()) {
                    questionType = 6;
                } else if (isWordHeroHomework()) {
                    questionType = 7;
                }
                Bundle bundle = new Bundle();
                bundle.putString("bundle_args_client", "teacher");
                bundle.putInt(ConstUtils.subjectTypeKey, 2);
                bundle.putString("bundle_args_questionIds", buildQuestionIds());
                bundle.putString("bundle_args_question_type", String.valueOf(questionType));
                bundle.putString("bundle_args_wordsInfo", buildWordsInfo());
                bundle.putInt("bundle_args_scene", 1);
                // The try-out screen is opened through ModuleManager by module and fragment name,
                // carrying the question ids from buildQuestionIds and the words JSON from
                // buildWordsInfo.
                moduleManager.showModuleWithArg(EnPreviewAndEditQuestionFragment.this, "enmodule", "MainPlayFragment",bundle);
                // The toast appears after the module has been opened; listening questions are
                // still part of the ids that were sent.
                if (hasListeningQuestion()) {
                    ToastUtils.showShortToast(getActivity(), "\"听说\"题型暂不支持试做");
                }
            }
        }

    };

    /**
     * A single listener serves the basket load, section load, added questions, deletes and the
     * improve, reduce and same-kind reloads, so every one of them ends in the same redraw.
     */
    protected HomeworkService.OnLoadQuestionListener loadListener = new HomeworkService.OnLoadQuestionListener() {
        @Override
        public void onLoadStart() {
            getUIFragmentHelper().getBoxLoadingView().showLoading("习题加载中...");
        }

        @Override
        public void onQuestionLoaded(OnlineResultQuestion questionResult) {
            EnPreviewAndEditQuestionFragment.this.questionResult = questionResult;
            showContent();
            // Any map stored on the list under R.id.id_attached is emptied on every reload, the
            // same way clearListTag does after edits.
            HashMap<String, MultiQuestionInfo> attached = (HashMap<String, MultiQuestionInfo>) questionListView.getTag(R.id.id_attached);
            if (attached != null) {
                attached.clear();
            }

            if (isTopicHomework()) {
                // Topic homework marks every question flagged. buildQuestionIds skips flagged
                // questions, so a topic homework sends "[]" to the try-out screen.
                for (MultiQuestionInfo questionInfo : questionResult.questions) {
                    questionInfo.flagged = true;
                }
            }
            if (isNormalHomework() || isWordHeroHomework()) {
                String countLabel = getSelectedCountText(homeworkService.getSelectedCount());
                selectedCountText.setText(countLabel);
            }

            showQuestions(questionResult.questions, questionResult.indexList);

            // The service is notified only after the adapter already holds the new questions.
            homeworkService.notifyQuestionsLoaded();
        }

        @Override
        public void onLoadFailed(String error) {
            // Selection marks are cleared on failure so that a failed action leaves no row still
            // marked selected.
            if (currentQuestion != null) {
                currentQuestion.selected = false;
            }
            if (questionResult != null) {
                for (MultiQuestionInfo info : questionResult.questions) {
                    info.selected = false;
                }
            }
            questionAdapter.notifyDataSetChanged();
            showContent();
            ToastUtil.showToast(getActivity(), error);
        }


    };
    private OnCallbackListener questionCallback = new OnCallbackListener() {
        @Override
        public void onQuestionPreview(MultiQuestionInfo info) {

        }

        @Override
        public void onQuestionSelect(MultiQuestionInfo info) {
            // For normal and word-hero homework the selection lives in the service, and
            // toggleReplaceMark is told whether batch mode is on. Other types flip the row's own
            // selected flag, which applyQuestionAction's empty-id path reads.
            if (isNormalHomework() || isWordHeroHomework()) {
                boolean isBatchEditing = rightText.getText().toString().equals("完成");
                homeworkService.toggleReplaceMark(isBatchEditing, info);
            } else {
                info.selected = !info.selected;
            }
            questionAdapter.notifyDataSetChanged();
        }

        @Override
        public void onQuestionFeedback(MultiQuestionInfo info) {
            // Opens error reporting for this question. The "do_assign_homework_log" flag is true
            // only for math-generic and recommend homework.
            Bundle bundle = new Bundle();
            bundle.putSerializable("question", info);
            bundle.putString("subject_type", subject);
            bundle.putBoolean("do_assign_homework_log",
                    isMathGenericHomework() || isRecommendHomework());
            ErrorQuestionFeedbackFragment fragment =
                    newFragment(getActivity(), ErrorQuestionFeedbackFragment.class);
            fragment.setArguments(bundle);
            showFragment(fragment);
        }

        @Override
        public void onQuestionClick(final MultiQuestionInfo info, View view) {
            // Phonics rows skip the action popup and go straight to error reporting, after logging
            // the tap.
            if (isPhonicsHomework()) {
                HashMap<String, String> params = new HashMap<>();
                params.put("subject",subject);
                params.put("questionType","" + homeworkType);
                BoxLogUtils.logEventWithParams(BoxLogUtils.EnglishHWLog.PHONICS_FEEDBACK, params, false);
                Bundle bundle = new Bundle();
                bundle.putSerializable("question", info);
                bundle.putString("subject_type", subject);
                bundle.putBoolean("do_assign_homework_log",
                        isMathGenericHomework() || isRecommendHomework());
                ErrorQuestionFeedbackFragment fragment =
                        newFragment(getActivity(), ErrorQuestionFeedbackFragment.class);
                fragment.setArguments(bundle);
                showFragment(fragment);
            } else {
                BoxLogUtils.logEvent(BoxLogUtils.EnglishPreViewLog.MORE_MENU);


                // Stored before the early return below, so the popup's item listener always acts
                // on the last tapped row.
                currentQuestion = info;

                // The height estimate is 15dp of padding, plus 10dp for the hard menu, plus one
                // feedbackItemHeight per item. The hard menu's two items give 15 + 10 + 70 = 95dp,
                // the default five give 190dp, and the listening menu gives 50dp.
                int height = 15 * Const.DP_1;
                if(moreOptionsWindow == null || feedbackAdapter == null) {
                    return;
                }
                if (TextUtils.equals(info.questionTypeName, "听说") && Utils.isBookUnset(getActivity())) {
                    feedbackAdapter.setItems(listeningFeedbackItems);
                } else if (isHardQuestion(info)) {
                    feedbackAdapter.setItems(hardFeedbackItems);
                    height += 10 * Const.DP_1;
                } else {
                    feedbackAdapter.setItems(defaultFeedbackItems);
                }


                int[] location = new int[2];
                view.getLocationOnScreen(location);

                height += feedbackAdapter.getItems().size() * feedbackItemHeight;


                int[] barLocation = new int[2];
                bottomBar.getLocationOnScreen(barLocation);
                // The room is the distance from the row's top to the bottom bar's bottom edge.
                // With the row at 1700px, the bar ending at 1800px and DP_1 = 3, a 190dp menu
                // needs 570px against 100px of room, so it is shifted up by its height and uses
                // the downward background.
                if (height > barLocation[1] + bottomBar.getHeight() - location[1]) {
                    feedbackListView.setBackgroundResource(R.drawable.bg_prview_modification_down);
                    moreOptionsWindow.showAsDropDown(view, 0, -height);
                } else {
                    feedbackListView.setBackgroundResource(R.drawable.bg_prview_modification);
                    moreOptionsWindow.showAsDropDown(view);
                }
            }
        }

    };

    private AddQuestionFragment.OnCallbackListener addQuestionCallback = new AddQuestionFragment.OnCallbackListener() {
        @Override
        public void onQuestionsChosen(List<MultiQuestionInfo> list) {
            // Adding questions leaves batch mode first, which clears the editable and selected
            // flags on the current rows.
            if (rightText.getText().toString().equals("批量修改")) {
                setBatchEditMode(false);
            }
            for (MultiQuestionInfo info : list) {
                // The new questions arrive unselected and editable before the service merges them
                // and reports back through loadListener.
                info.selected = false;
                info.editable = true;
            }
            homeworkService.addQuestions(list, loadListener);
        }
    };


    /**
     * Returns false when any adapter row has the same non-empty id. An empty or null id always
     * counts as absent. The scan does not stop early.
     */
    private boolean isQuestionAbsent(String questionId) {
        boolean result = true;
        for (MultiQuestionInfo temp : questionAdapter.getQuestionList()) {
            if (!TextUtils.isEmpty(temp.questionId) && !TextUtils.isEmpty(questionId) && questionId.equals(temp.questionId)) {
                result = false;
            }
        }
        return result;

    }

    /**
     * Each type swaps the bottom bar for its editing controls. Review uses the single delete
     * button instead of the operator layout. Entering batch mode pauses the service for every type
     * except normal and word hero.
     */
    protected void setBatchEditMode(boolean isBatchEditing) {
        if (isReviewHomework()) {
            if (isBatchEditing) {
                bottomBar.setVisibility(View.GONE);
            operatorLayout.setVisibility(View.GONE);
                deleteButton.setVisibility(View.VISIBLE);
               homeworkService.pause();
            } else {
                bottomBar.setVisibility(View.VISIBLE);
              operatorLayout.setVisibility(View.GONE);
                deleteButton.setVisibility(View.GONE);
            }
        } else if (isTopicHomework()) {
            if (isBatchEditing) {
                bottomBar.setVisibility(View.GONE);
            operatorLayout.setVisibility(View.VISIBLE);
              homeworkService.pause();
            } else {
                bottomBar.setVisibility(View.VISIBLE);
            operatorLayout.setVisibility(View.GONE);
            }
        } else if (isNormalHomework() || isWordHeroHomework()){
            if (isBatchEditing) {
                bottomBar.setVisibility(View.GONE);
           operatorLayout.setVisibility(View.VISIBLE);
            } else {
                bottomBar.setVisibility(View.VISIBLE);
              operatorLayout.setVisibility(View.GONE);
            }
        } else {
            if (isBatchEditing) {
                bottomBar.setVisibility(View.GONE);
           operatorLayout.setVisibility(View.VISIBLE);
           homeworkService.pause();
            } else {
                bottomBar.setVisibility(View.VISIBLE);
             operatorLayout.setVisibility(View.GONE);
            }
        }

        // Every row gets editable set to the new mode and selected cleared, so any switch of mode
        // drops the current selection.
        for (int i = 0; i < questionAdapter.getCount(); i++) {
            ((MultiQuestionInfo)questionAdapter.getItem(i)).editable = isBatchEditing;
            ((MultiQuestionInfo)questionAdapter.getItem(i)).selected = false;
        }
        if (isNormalHomework() || isWordHeroHomework()) {
            String countLabel = getSelectedCountText(homeworkService.getSelectedCount());
            selectedCountText.setText(countLabel);
        }
        // The returned sections are not used here.
        homeworkService.getSelectedSections();

        questionAdapter.notifyDataSetChanged();
    }

    /**
     * Protected so subclasses can reword the label; a count of 3 gives "已选择3道练习".
     */
    protected String getSelectedCountText(int count) {
        return "已选择" + count + "道练习";
    }

    /**
     * Each type check uses TextUtils.equals, which is null-safe, so a missing homeworkType makes
     * all of them return false.
     */
    private boolean isReviewHomework() {
        return TextUtils.equals("homework_type_review", homeworkType);
    }

    private boolean isTopicHomework() {
        return TextUtils.equals("homework_type_topic", homeworkType);
    }

    private boolean isVacationHomework() {
        return TextUtils.equals("homework_type_vacation", homeworkType);
    }

    private boolean isMatchesHomework() {
        return TextUtils.equals("homework_type_matches", homeworkType);
    }

    private boolean isNormalHomework() {
        // Package homework is treated the same as normal homework throughout the fragment.
        return TextUtils.equals("homework_type_normal", homeworkType) || TextUtils.equals("homework_type_package", homeworkType);
    }

    /**
     * Package-visible and final because EnEditGuideRunnable calls this check and the phonics one.
     */
    final boolean isWordHeroHomework() {
        return TextUtils.equals("homework_type_english_word_hero", homeworkType);
    }

    final boolean isPhonicsHomework() {
        return TextUtils.equals("homework_type_english_phonics", homeworkType);
    }

    private boolean isRecommendHomework() {
        // Matching is exact, so only this upper-case constant counts as recommend homework.
        return TextUtils.equals("HOMEWORK_TYPE_RECOMMEND", homeworkType);
    }

    private boolean isMathGenericHomework() {
        return TextUtils.equals("homework_type_math_generic_new", homeworkType);
    }

    protected boolean isSubjectTwo() {
        return TextUtils.equals("2", subject);
    }


private QuestionEnHeaderAdapter.OnVideoActionListener videoActionListener = new QuestionEnHeaderAdapter.OnVideoActionListener() {


};

    protected void showQuestions(List<MultiQuestionInfo> questions, List<Integer> ids) {
        // For subject "2" every question is stamped with the fragment's subject string.
        if (isSubjectTwo()) {
            for (MultiQuestionInfo info : questions) {
                info.subject = subject;
            }
        }

        boolean isAvailable = false;
        for (MultiQuestionInfo info : questions) {
            if (!info.available) {
                isAvailable = true;
                break;
            }
        }

        if (!isAvailable) {
            getUIFragmentHelper().getBoxEmptyView().showEmpty(R.drawable.icon_empty_default, "题库建设中，敬请期待");
            TextView rightText = getUIFragmentHelper().getBoxTitleBar().getRightTextView();
           rightText.setVisibility(View.GONE);
            return;
        }

        // While Utils.isBookUnset is true, the right text is hidden when every question that has
        // an id is of type "听说"; a single question of another type keeps it visible. Rows with an
        // empty id are ignored in this check.
        if (Utils.isBookUnset(getActivity())) {
            boolean hasListening = true;
            for (MultiQuestionInfo info : questions) {
                if (!TextUtils.isEmpty(info.questionId) && !TextUtils.equals(info.questionTypeName, "听说")) {
                    hasListening = false;
                    break;
                }
            }
            if (hasListening) {
                TextView rightText = getUIFragmentHelper().getBoxTitleBar().getRightTextView();
                rightText.setVisibility(View.GONE);
            }
        }


        // The oral tip is switched off, and the adapter's lists are replaced rather than appended
        // to.
        questionAdapter.setOralTipEnabled(false);
        questionAdapter.setData(questions, ids);
        questionAdapter.notifyDataSetChanged();
    }

    private boolean isHardQuestion(MultiQuestionInfo info) {
        // && binds tighter than ||, so this reads type 5 or 6, or else subject "1" with
        // questionType 6 or 4. For example, type 2 with subject "1" and questionType 4 is hard,
        // while type 2 with subject "2" and questionType 4 is not.
        return info.type == 5 || info.type == 6 || "1".equals(info.subject) && (info.questionType == 6 || info.questionType == 4);
    }

    private void applyQuestionAction(int action, String... questionIds) {
        List<String> questionIdList = new ArrayList<>();
        if (questionIds != null && questionIds.length > 0 && currentQuestion != null) {
            HashMap<String, String> params = new HashMap<>();
            if (currentQuestion.kind == 1 || currentQuestion.kind == 2 ||
                    currentQuestion.kind == 3 || currentQuestion.kind == 4) {
            } else {
            }
        }
        // With no ids given, the ids come from the adapter's selected rows. For any action other
        // than remove, rows of kind 5 are left out and a toast is shown: selected A (kind 1) and B
        // (kind 5) with action 3 gives [A], and with action 0 gives [A, B].
        if (questionIds == null || questionIds.length == 0) {
            boolean containsArtificialVideo = false;
            for (int i = 0; i < questionAdapter.getCount(); i++) {
                if (((MultiQuestionInfo)questionAdapter.getItem(i)).selected) {
                    if (action != 0 && ((MultiQuestionInfo)questionAdapter.getItem(i)).kind == 5) {
                        containsArtificialVideo = true;
                    } else {
                        questionIdList.add(((MultiQuestionInfo)questionAdapter.getItem(i)).questionId);
                    }
                }
            }
            if (containsArtificialVideo) {
                ToastUtil.showToast(getActivity(), "视频配套习题不支持替换");
            }
            questionIds = new String[questionIdList.size()];
            for (int i = 0; i < questionIdList.size(); i++) {
                questionIds[i] = questionIdList.get(i);
            }
        } else {
            for (String questionId : questionIds) {
                questionIdList.add(questionId);
            }
        }
        // When nothing is collected the method returns before actionType, the service or the list
        // are touched.
        if (questionIdList.size() == 0) {
            return;
        }

       // Stored before the request so replaceQuestionsListener can tell which action produced an
       // unchanged result.
       actionType = action;
        HashMap<String, String> params = new HashMap<>();
        params.put("subject",subject);
        // The label decides whether a single or a batch event is logged; any other label logs
        // nothing but the action still runs.
        switch (action) {
            case 2:
                if (rightText.getText().toString().equals("批量修改")) {
                    BoxLogUtils.logEventWithParams(BoxLogUtils.EnglishPreViewLog.REDUCE_SINGLE, params, false);
                } else if(rightText.getText().toString().equals("完成")) {
                    BoxLogUtils.logEventWithParams(BoxLogUtils.EnglishPreViewLog.REDUCE_BATCH, params, false);
                }
                // Improve and reduce do not pass the collected ids. The service receives the whole
                // questionResult along with a mode string.
                homeworkService.loadResultQuestion(subject, questionResult, 0,"Reduce", loadListener);
                break;

            case 1:
                if (rightText.getText().toString().equals("批量修改")) {
                    BoxLogUtils.logEventWithParams(BoxLogUtils.EnglishPreViewLog.IMPROVE_SINGLE, params, false);
                } else if(rightText.getText().toString().equals("完成")) {
                    BoxLogUtils.logEventWithParams(BoxLogUtils.EnglishPreViewLog.IMPROVE_BATCH, params, false);
                }
                homeworkService.loadResultQuestion(subject, questionResult, 0,"Improve", loadListener);
                break;

            case 3:
                if (rightText.getText().toString().equals("批量修改")) {
                    BoxLogUtils.logEventWithParams(BoxLogUtils.EnglishPreViewLog.REPLACE_SINGLE, params, false);
                } else if(rightText.getText().toString().equals("完成")) {
                    BoxLogUtils.logEventWithParams(BoxLogUtils.EnglishPreViewLog.REPLACE_BATCH, params, false);
                }
                // Normal and word-hero homework reload the whole result in "Same" mode. Other
                // types replace only the collected ids and answer through
                // replaceQuestionsListener.
                if (isNormalHomework() || isWordHeroHomework()) {
                    homeworkService.loadResultQuestion(subject, questionResult, 0, "Same", loadListener);
                } else {
                    homeworkService.replaceMathQuestions(subject, "Same", questionIds, replaceQuestionsListener);
                }
                break;

            case 0:
                if (rightText.getText().toString().equals("批量修改")) {
                    BoxLogUtils.logEventWithParams(BoxLogUtils.EnglishPreViewLog.DELETE_SINGLE, params, false);
                } else if(rightText.getText().toString().equals("完成")) {
                    BoxLogUtils.logEventWithParams(BoxLogUtils.EnglishPreViewLog.DELETE_BATCH, params, false);
                }
                // Normal homework outside subject "2" deletes through the service, which reloads
                // through loadListener. Every other case removes the questions locally.
                if (isNormalHomework() && !subject.equals("2")) {
                    homeworkService.deleteQuestions(loadListener);
                } else {
                    removeQuestions(questionIds, questionIdList);
                }
                break;
        } 
        // Runs right after the request is issued, before any asynchronous result has arrived.
        clearListTag();
        questionAdapter.notifyDataSetChanged();
    }

    private void removeQuestions(String[] questionIds, List<String> questionIdList) {
        if (questionIds != null) {
            if (questionIds == null || questionIds.length == 0) {
                return;
            }
            // The service is updated first, then the local result, the delete listener, the
            // adapter rows and the friend pages.
            homeworkService.removeQuestionsById(questionIds);
            for (int i = 0; i < questionIds.length; i++) {
                String id = questionIds[i];
                for (int j = 0; j < questionResult.questions.size(); j++) {
                    if (TextUtils.equals(id, questionResult.questions.get(j).questionId)) {
                        questionResult.questions.remove(j);
                    }
                }
            }
            if (deleteListener != null) {
                deleteListener.onQuestionsDeleted(questionIdList);
            }
            for (String id : questionIdList) {
                questionAdapter.removeQuestion(id);
            }
            notifyFriendsDataChange();
            clearListTag();
            // Calls the count listener directly, so the label refreshes at once and the page
            // finishes when the service count reaches 0.
            countChangedListener.onCountChanged(homeworkService.getSelectedCount());
            questionAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Empties the map stored on the list under R.id.id_attached, if there is one.
     */
    private void clearListTag() {
        HashMap<String,MultiQuestionInfo> attached = (HashMap<String,MultiQuestionInfo>)questionListView.getTag(R.id.id_attached);
        if (attached != null) {
            attached.clear();
        }
    }

    private OnLoadQuestionsListener replaceQuestionsListener = new OnLoadQuestionsListener() {
        @Override
        public void onLoadStart() {
            getLoadingView().showLoading("正在更新习题...");
        }

        @Override
        public void onLoadSuccess(JSONObject jsonObject) {
            try {
                JSONArray array = jsonObject.optJSONArray("data");
                if (array != null) {
                    int sameCount = 0;
                    int size = array.length();
                    // An entry whose replaceQuestionId equals its questionId means the service
                    // sent back the same question.
                    for (int i = 0; i < size; i++) {
                        JSONObject object = array.optJSONObject(i);
                        String replaceId = object.optString("replaceQuestionId");
                        String questiondId = object.optString("questionId");
                        if (TextUtils.equals(replaceId, questiondId)) {
                            sameCount += 1;
                        }
                    }
                    // Only when at least one entry came back and every entry was unchanged is a
                    // limit toast shown, chosen by actionType. Three entries with three unchanged
                    // give the toast; two unchanged out of three go on to apply the replacements.
                    if (sameCount != 0 && sameCount == array.length()) {
                        if (actionType == 3){
                            ToastUtil.showToast(getActivity(), "已添加该章节下全部题目");
                        } else if (actionType == 2) {
                            ToastUtil.showToast(getActivity(), "已降低至最小难度");
                        } else if (actionType == 1) {
                            ToastUtil.showToast(getActivity(), "已提升至最大难度");
                        }
                    } else {
                        // Math-generic and recommend homework skip the local row update but still
                        // notify the friend pages.
                        if (!isMathGenericHomework() && !isRecommendHomework()) {
                            applyReplaceQuestions(array);
                        }
                        notifyFriendsDataChange();
                    }
                }
                // The loading view is replaced only when parsing completes; an exception inside
                // the try is printed and skips this call.
                showContent();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onLoadFailed(String error) {
            // Mirrors loadListener's failure handling: selection marks are cleared, the list is
            // redrawn and the error is shown.
            if (currentQuestion != null) {
                currentQuestion.selected = false;
            }
            for (MultiQuestionInfo info : questionResult.questions) {
                info.selected = false;
            }
            questionAdapter.notifyDataSetChanged();
            showContent();
            ToastUtil.showToast(getActivity(), error);
        }
    };

    /**
     * For each entry whose new questionId is not already listed and which names a
     * replaceQuestionId, the row holding that old id is refilled from the entry in place. Entry
     * {questionId q9, replaceQuestionId q1} refills row q1 with q9; if q9 is already listed the
     * entry is skipped, so no duplicate rows appear.
     */
    private void applyReplaceQuestions(JSONArray array) {
        int size = array.length();
        boolean allQuestionUpdate = false;
        for (int j = 0; j < size; j++) {
            JSONObject object = array.optJSONObject(j);
            String replaceId = object.optString("replaceQuestionId");
            if (isQuestionAbsent(object.optString("questionId")) && !TextUtils.isEmpty(replaceId)) {
                for (MultiQuestionInfo info : questionAdapter.getQuestionList()) {
                    if (!TextUtils.isEmpty(info.questionId) && replaceId.equals(info.questionId)) {
                        info.fillFromJson(object);
                        allQuestionUpdate = true;
                    }
                }
            }
        }
        // The flag turns true once any row is refilled; the toast appears only when no entry
        // refilled a row.
        if (!allQuestionUpdate) {
            ToastUtil.showToast(getActivity(), "已添加该章节下全部题目");
        }
        clearListTag();
        questionAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the popup first, but the key is still passed to the base class.
        if (keyCode == KeyEvent.KEYCODE_BACK ) {
            if (moreOptionsWindow != null && moreOptionsWindow.isShowing()) {
                moreOptionsWindow.dismiss();
            }
        }
        return super.onKeyDown(keyCode, event);
    }
    /**
     * Names the two question-selection pages as this fragment's friends; notifyFriendsDataChange
     * is called after edits that change the question set.
     */
    @Override
    public Class<? extends BaseUIFragment<?>>[] getFriendsTags(Bundle args) {
        return new Class[]{AutonomousSelectFragment.class, IntelligentSelectFragment.class};
    }
    private OnPageFinishListener pageFinishListener;

    public void setPageFinishListener(OnPageFinishListener pageFinishListener) {
        this.pageFinishListener = pageFinishListener;
    }
    /**
     * The finish listener always receives nulls. Leaving batch mode restores the bottom bar and
     * clears editable and selected flags before the base finish runs.
     */
    @Override
    public void finish() {
        if (pageFinishListener != null) {
            pageFinishListener.onPageFinish(null, null, null);
        }
        setBatchEditMode(false);
        super.finish();
    } 
    /**
     * Receives the ids removed by removeQuestions, after the service and questionResult have been
     * updated.
     */
    public interface OnQuestionDeleteListener {
        void onQuestionsDeleted(List<String> questionIdList);
    }


    protected void loadQuestions() {
        // The service is fetched from the application context under the same name used for
        // assignService. The count listener is registered before loading so the first count change
        // is not missed.
        homeworkService = (HomeworkService) BaseApp.getAppContext().getSystemService("com.knownbox.wb.teacher_assign_task_service");
        homeworkService.addOnCountChangedListener(countChangedListener);
        loadBySubject(subject);
    }
    /**
     * Updates the count label on whichever control the type shows, for example "已选择2道练习，选择班级" on
     * the select button for other types. A count of 0 finishes the page.
     */
    private HomeworkService.OnCountChangedListener countChangedListener = new HomeworkService.OnCountChangedListener() {
        @Override
        public void onCountChanged(final int count) {
            String countLabel = getSelectedCountText(count);
            if (isNormalHomework() || isWordHeroHomework()) {
                selectedCountText.setText(countLabel);
            } else {
                selectClassButton.setText(countLabel + "，选择班级");
            }
            if (count == 0) {
                finish();
            }
        }
    };
    /**
     * Registers the same count listener as loadQuestions, then loads one section's phonics
     * questions.
     */
    protected void loadBySectionId(String id) {
        homeworkService = (HomeworkService) BaseApp.getAppContext().getSystemService("com.knownbox.wb.teacher_assign_task_service");
        homeworkService.addOnCountChangedListener(countChangedListener);
        homeworkService.loadPhonicsQuestions(subject, id, loadListener);
    }

    protected void loadBySubject(String subject) {
        // 单词英雄 (assign type 30) chooses words and question types as the daily homework does, so it loads the
        // basket too (the packs' preview found no packs in it).
        homeworkService.loadEnglishBasketQuestions(subject, loadListener);
    }
    @Override
    public void setVisibleToUser(boolean isVisibleToUser) {
        super.setVisibleToUser(isVisibleToUser);

        // Refreshes the count when the page comes back into view, since the selection may have
        // changed while it was hidden.
        if ((isNormalHomework() || isWordHeroHomework()) && homeworkService != null && isVisibleToUser) {
            String countLabel = getSelectedCountText(homeworkService.getSelectedCount());
           selectedCountText.setText(countLabel);
        }
        if (!isVisibleToUser) {
            // Audio is paused whenever the page is hidden. A missing or mismatched player service
            // only prints its exception.
            try {
                PlayerBusService playerBusService = (PlayerBusService) App.getAppContext().getSystemService("player_bus");
                playerBusService.pause();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onPreAction(int type, int stage) {
        // Request type 11 skips the base pre-action step.
        if (11 == type) {
            return;
        }
        super.onPreAction(type, stage);
    }

    @Override
    public BaseObject onProcess(int type, int stage, Object... params) {
        // Type 11 fetches the list of subjects teachers can report as unsatisfying, parsed into
        // OnlineFeedbackSubjectInfo; all other types go to the base class.
        if (11 == type) {
            DataAcquirer<OnlineFeedbackSubjectInfo> dataAcquirer = new DataAcquirer<>();
            String url = OnlineServices.buildUnsatisfyQuestionsListUrl();
            OnlineFeedbackSubjectInfo info = new OnlineFeedbackSubjectInfo();
            return dataAcquirer.get(url, info);
        }
        return super.onProcess(type, stage, params);
    }

    @Override
    public void onGet(int type, int stage, BaseObject result, Object... params) {
        if (11 == type) {
            notifyFriendsDataChange();
            // The result is kept for showFeedbackSubjectDialog, which does nothing while this
            // field is null or holds no subjects.
            feedbackSubjectInfo = (OnlineFeedbackSubjectInfo) result;
        } else {
            super.onGet(type, stage, result, params);
        }
    }

    private void showFeedbackSubjectDialog(final int displayType, final boolean beingEdit) {
        // The preference is cleared before the data check, so it ends up false even when no dialog
        // is shown.
        PreferencesController.putBoolean("show_feedback_subject_dialog", false);
        if (feedbackSubjectInfo == null || feedbackSubjectInfo.subjects == null || feedbackSubjectInfo.subjects.isEmpty()) {
            return;
        }
        Bundle args = new Bundle();
    args.putInt("type", displayType);
        args.putBoolean("beingEdit", beingEdit);
        args.putString("category", category);
       args.putString("difficulty", difficulty);
      // Grade, book id and section come from the service's selected book for the current subject.
      args.putString("grade", homeworkService.getSelectedBook(subject).grade);
args.putString("bookId", homeworkService.getSelectedBook(subject).bookId);
        args.putString("section", homeworkService.renameSection(subject, PreferencesController.getString("homework_type")));
       args.putSerializable("list", feedbackSubjectInfo.subjects);
       args.putString("homework_type", homeworkType);
        FeedbackSubjectDialog dialog = FrameDialog.createCenterDialog(getActivity(),
                FeedbackSubjectDialog.class, 0, args);
        dialog.setAnimStyle(DialogFragment.AnimStyle.STYLE_SCALE);
        dialog.setOnDialogListener(new FeedbackSubjectDialog.OnDialogListener() {
            @Override
            public void onResult(FrameDialog dialog, int which) {
                // Option 0 closes the dialog. Outside edit mode it also finishes the page, while
                // other options leave the dialog open.
                if (which == 0) {
                    dialog.dismiss();
                    if (!beingEdit) {
                        finish();
                    }
                }
            }
        });
        dialog.show(this);
    }

    @Override
    public void onDestroyImpl() {
        super.onDestroyImpl();
        // Unregisters the listener that loadQuestions or loadBySectionId added, so the service
        // stops calling back into this page.
        homeworkService.removeOnCountChangedListener(countChangedListener);
    }

    /**
     * Builds one object per course section from the service's selected words. A map of s1 to apple
     * and pear gives [{"courseSectionId":"s1","words":["apple","pear"]}]. A null or empty map
     * gives "". Section order follows HashMap iteration.
     */
    private String buildWordsInfo() {
        String wordsInfo = "";
        JSONArray value = new JSONArray();
        HashMap<String, List<OnlineCourseTree.Word>> selectedWordsMap = homeworkService.getSelectedWords();
        if (selectedWordsMap != null) {
            List<OnlineCourseTree.Word> words;
            for (String courseSectionId : selectedWordsMap.keySet()) {
                words = selectedWordsMap.get(courseSectionId);
                JSONObject jsonObject = new JSONObject();
                JSONArray array = new JSONArray();
                try {
                    jsonObject.put("courseSectionId", courseSectionId);
                    for (OnlineCourseTree.Word word : words) {
                        array.put(word.itemName);
                    }
                    jsonObject.put("words", array);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                value.put(jsonObject);
            }
        }
        if (value.length() > 0) {
            wordsInfo = value.toString();
        }
        return wordsInfo;
    }

    /**
     * Lists "order|id" for each question not flagged; order 2 with id q7 gives "2|q7". With no
     * loaded result, or every question flagged, the result is "[]".
     */
    private String buildQuestionIds() {
        JSONArray questionIds = new JSONArray();
        if (questionResult != null && questionResult.questions != null) {
            for (MultiQuestionInfo question : questionResult.questions) {
                if (!question.flagged) {
                    int order = question.order;
                    String id = question.questionId;
                    questionIds.put(order + "|" + id);
                }
            }
        }
        return questionIds.toString();
    }

    /**
     * True only while Utils.isBookUnset is true and at least one loaded question is of type "听说".
     */
    private boolean hasListeningQuestion() {
        if (!Utils.isBookUnset(getActivity())) {
            return false;
        }
        if (questionResult == null || questionResult.questions == null) {
            return false;
        } else {
            for (MultiQuestionInfo question : questionResult.questions) {
                if (TextUtils.equals(question.questionTypeName, "听说")) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean isScienceHomework() {
        return TextUtils.equals("homework_type_science", homeworkType);
    }
}
