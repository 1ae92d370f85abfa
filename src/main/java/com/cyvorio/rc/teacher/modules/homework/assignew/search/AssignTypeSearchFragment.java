/*
 * Lets the user type a keyword to narrow a list of subject groups of assign types, then opens the
 * screen for whichever type is tapped. onCreateImpl copies the list passed under
 * "assign_search_source_data" into sourceSubjects through setSourceData. Each text change or clear
 * runs filterTask, which rebuilds filteredSubjects and either hands it to the adapter or shows the
 * empty view. A tapped row reaches rowClickListener: if the local class table is empty it offers
 * to create a class, otherwise it calls openAssignType and then three logging methods in that
 * order. openAssignType dispatches on the subject string and the integer type, filling a Bundle
 * and sometimes writing preferences before showing the next fragment.
 */
package com.cyvorio.rc.teacher.modules.homework.assignew.search;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.database.DataBaseManager;
import com.solsabex.framework.utils.AppPreferences;
import com.solsabex.framework.utils.CollectionUtil;
import com.cyvorio.fs.teacher.publish.FSCreateNoticeFragment;
import com.cyvorio.fs.teacher.publish.FSCreateOralWorkFragment;
import com.cyvorio.fs.teacher.publish.FSCreateResearchFragment;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.OnlineServices;
import com.cyvorio.rc.teacher.modules.beans.OnlineMainAssignInfo;
import com.cyvorio.rc.teacher.modules.classgroup.create.CreateClassFragment;
import com.cyvorio.rc.teacher.modules.database.tables.ClassTable;
import com.cyvorio.rc.teacher.modules.dialog.CommonDialog;
import com.cyvorio.rc.teacher.modules.homework.assign.OCRHomeworkGuideFragment;
import com.cyvorio.rc.teacher.modules.homework.assign.PaperFragment;
import com.cyvorio.rc.teacher.modules.homework.assign.SelectEnDailyHomeworkSectionFragment;
import com.cyvorio.rc.teacher.modules.homework.assign.SelectEnDictationSectionFragment;
import com.cyvorio.rc.teacher.modules.homework.assign.SelectGatherSectionFragment;
import com.cyvorio.rc.teacher.modules.homework.assign.SelectHomeworkSectionFragment;
import com.cyvorio.rc.teacher.modules.homework.assign.SelectMatchesSectionFragment;
import com.cyvorio.rc.teacher.modules.homework.assign.SelectPreviewChineseFragment;
import com.cyvorio.rc.teacher.modules.homework.assign.SelectRiddlesChineseFragment;
import com.cyvorio.rc.teacher.modules.homework.assignew.chinese.ChDictationDescribeFragment;
import com.cyvorio.rc.teacher.modules.homework.assignew.chinese.ChExamPaperFragment;
import com.cyvorio.rc.teacher.modules.homework.assignew.chinese.ChLiteraryFieldFragment;
import com.cyvorio.rc.teacher.modules.homework.assignew.chinese.ChOriginalAssignHomeworkFragment;
import com.cyvorio.rc.teacher.modules.homework.assignew.chinese.ChPoemReadAssignHomeworkFragment;
import com.cyvorio.rc.teacher.modules.homework.assignew.type.EnSelectPaperTestFragment;
import com.cyvorio.rc.teacher.modules.homework.chinesematch.ChMatchSelectFragment;
import com.cyvorio.rc.teacher.modules.homework.daily.MathAISelectSectionFragment;
import com.cyvorio.rc.teacher.modules.homework.daily.MathDailySelectSectionFragment;
import com.cyvorio.rc.teacher.modules.homework.daily.RecommendHomeworkFragmentNew;
import com.cyvorio.rc.teacher.modules.homework.englishdubbing.EnSelectDubbingHomeworkSectionFragment;
import com.cyvorio.rc.teacher.modules.homework.englishmatch.EnSelectMatchFragment;
import com.cyvorio.rc.teacher.modules.homework.holiday.HolidayIntroduceFragment;
import com.cyvorio.rc.teacher.modules.homework.ninesusuan.SusuanSelectMatchFragment;
import com.cyvorio.rc.teacher.modules.homework.recommend.AnalysisListFragment;
import com.cyvorio.rc.teacher.modules.homework.review.HomeworkReviewFragment;
import com.cyvorio.rc.teacher.modules.homework.review.SelectJiangSuMathReviewTypeFragment;
import com.cyvorio.rc.teacher.modules.homework.review.SelectReviewTypeFragment;
import com.cyvorio.rc.teacher.modules.homework.satifiedread.StratifyReadSelectClassNewFragment;
import com.cyvorio.rc.teacher.modules.homeworkCheck.MainShootFragment;
import com.cyvorio.rc.teacher.modules.homeworkCheck.OcrTransparentFragment;
import com.cyvorio.rc.teacher.modules.main.MainFragment;
import com.cyvorio.rc.teacher.modules.main.WebFragment;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.modules.schoolservice.teachresource.MainTeachResouceFragment;
import com.cyvorio.rc.teacher.modules.services.config.OnlineConfigService;
import com.cyvorio.rc.teacher.modules.utils.BoxLogUtils;
import com.cyvorio.rc.teacher.modules.utils.DialogUtils;
import com.cyvorio.rc.teacher.modules.utils.PreferencesController;
import com.cyvorio.rc.teacher.modules.utils.UmengUtils;
import com.cyvorio.rc.teacher.modules.utils.Utils;
import com.cyvorio.rc.teacher.widgets.dialog.FrameDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * 搜索布置Fragment
 */
public class AssignTypeSearchFragment extends BaseUIFragment<UIFragmentHelper> {

    /**
     * Shown in place of the result list only when the query is non-empty and nothing matched.
     */
    private LinearLayout emptyView;
    private EditText searchInput;
    private ImageView clearButton;
    private TextView cancelButton;
    private RecyclerView searchResultView;

    private AssignTypeSearchAdapter adapter;

    /**
     * Full, unfiltered list that filterTask searches; it is filled only through setSourceData,
     * which clears it first.
     */
    private List<OnlineMainAssignInfo.SubjectData> sourceSubjects = new ArrayList<>();
    // 过滤后的subject
    private List<OnlineMainAssignInfo.SubjectData> filteredSubjects = new ArrayList<>();

    /**
     * Re-fetched from DataBaseManager on every needCreateClass call, so it always reflects the
     * table at tap time.
     */
    private ClassTable classTable;
    /**
     * Kept so that a second prompt can dismiss one that is still on screen before a new one
     * replaces it.
     */
    private CommonDialog createClassDialog;

    /**
     * Looked up in onCreateImpl and read by logEntry for the daily homework version; logEntry
     * dereferences it only for subject "0" type 1.
     */
    private OnlineConfigService configService;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setTitleStyle(1);
        setSlideable(false);
        // Without arguments sourceSubjects stays empty, so every non-empty query ends on the empty
        // view.
        if (getArguments() != null) {
            // A missing key gives null, which setSourceData turns into an empty list; a value of
            // another Serializable type fails the cast here.
            setSourceData((ArrayList<OnlineMainAssignInfo.SubjectData>) getArguments().getSerializable("assign_search_source_data"));
        }

        // The service is fetched by the custom name "service_config" from the hosting activity and
        // cast, so that activity must provide it.
        configService = (OnlineConfigService) getActivity().getSystemService("service_config");
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        // STATE_HIDDEN keeps the keyboard from opening on its own when the window appears, and
        // ADJUST_PAN pans the window instead of resizing it; showKeyboard at the end of
        // onViewCreatedImpl then opens it on the search box explicitly.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        // Inflated with no parent, so the root's layout parameters come from whatever container
        // the base class adds the view to.
        View view = View.inflate(getActivity(), R.layout.fragment_assigntype_search_layout, null);
        return view;
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);

        emptyView = view.findViewById(R.id.assign_search_empty);
        searchInput = view.findViewById(R.id.edit_text_edt);
        // Makes the keyboard show a search key, whose press is handled by the listener below.
        searchInput.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // clearButton is assigned further down in this method, so this watcher relies on
                // no text change happening before that assignment.
                if (!TextUtils.isEmpty(searchInput.getText().toString())) {
                    clearButton.setVisibility(View.VISIBLE);
                }else {
                    clearButton.setVisibility(View.GONE);
                }
                // afterTextChanged already runs on the main thread, and runOnUiThread then runs
                // the task at once, so the results are rebuilt synchronously on every keystroke.
                getActivity().runOnUiThread(filterTask);
            }
        });
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Filtering has already happened on each change, so the search key only hides the
                // keyboard; returning true consumes the action and any other action falls through
                // to default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    hideKeyboard();
                    return true;
                }
                return false;
            }
        });
        clearButton = view.findViewById(R.id.edit_text_clear);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // setText("") itself fires afterTextChanged, which hides this button and runs
                // filterTask; the call below runs it a second time, and with empty text both runs
                // leave an empty, visible list.
                searchInput.setText("");
                getActivity().runOnUiThread(filterTask);
            }
        });
        cancelButton = view.findViewById(R.id.cancel_btn);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes the search screen without opening anything.
                finish();
            }
        });

        searchResultView = view.findViewById(R.id.assign_search_recyclerview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        searchResultView.setLayoutManager(layoutManager);
        adapter = new AssignTypeSearchAdapter();
        // rowClickListener is a field initializer, so it is already set when the view is built.
        adapter.setItemClickListener(rowClickListener);
        searchResultView.setAdapter(adapter);

        // Focuses the search box and opens the keyboard, overriding the hidden-keyboard mode set
        // in onCreateViewImpl.
        showKeyboard(searchInput);
    }

    /**
     * Makes the field focusable in both modes before requesting focus, because showSoftInput acts
     * on the view that holds focus; flag 0 asks for an ordinary, non-forced show.
     */
    public void showKeyboard(EditText editText) {
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager)editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, 0);
    }

    /**
     * Copies into the existing list rather than keeping the caller's list, clearing first so
     * repeated calls do not accumulate entries; null input leaves the list empty.
     */
    void setSourceData(List<OnlineMainAssignInfo.SubjectData> sourceData) {
        sourceSubjects.clear();
        if (sourceData != null) {
            sourceSubjects.addAll(sourceData);
        }
        // 移除id为-1的第一条数据
        if (sourceSubjects != null && sourceSubjects.size() > 0) {
            // Only the first entry whose subject equals "-1" is removed and the loop stops, so
            // index shifting after remove never matters; for subjects "-1", "0", "-1" the result
            // is "0", "-1".
            for (int i = 0; i < sourceSubjects.size(); i++) {
                if (sourceSubjects.get(i).subject.equals("-1")) {
                    sourceSubjects.remove(i);
                    break;
                }
            }
        }
    }

    /**
     * Receives taps on assign-type rows from the adapter set up in onViewCreatedImpl.
     */
    private AssignTypeSearchRowLayout.OnItemClickListener rowClickListener = new AssignTypeSearchRowLayout.OnItemClickListener() {

        @Override
        public void onItemClick(OnlineMainAssignInfo.AssignTypeData pAssignType) {

            // The keyboard is hidden on every tap, whether the result is the dialog or a new
            // screen.
            hideKeyboard();
            // When the prompt is shown nothing is opened and nothing is logged; the three log
            // calls below run only after openAssignType, even if it matched no type and opened
            // nothing.
            if (needCreateClass(pAssignType)) {
                showCreateClassDialog();
            } else {
                openAssignType(pAssignType);
                logTypeClick(pAssignType);
                logIconClick(pAssignType);
                logEntry(pAssignType);
            }
        }
    };

    /**
     * Rebuilds filteredSubjects from scratch on each run; with empty text or an empty source it
     * stays empty.
     */
    private Runnable filterTask = new Runnable() {
        @Override
        public void run() {
            filteredSubjects.clear();
            String text = searchInput.getText().toString();
            if (sourceSubjects != null && sourceSubjects.size() > 0
                    && !TextUtils.isEmpty(text)) {
                for (int i = 0; i < sourceSubjects.size(); i++) {
                    // A subject whose own title contains the text is added as the original object
                    // with all of its items; matching uses String.contains, so it is
                    // case-sensitive.
                    if (sourceSubjects.get(i).title.contains(text)) {
                        filteredSubjects.add(sourceSubjects.get(i));
                    } else if (sourceSubjects.get(i).items != null
                            && sourceSubjects.get(i).items.size() > 0) {
                        // Otherwise a new SubjectData carrying only title, subject and the
                        // matching items stands in for the subject; for query "read" on a subject
                        // with items "read aloud" and "drill", the copy holds only "read aloud".
                        OnlineMainAssignInfo.SubjectData subjectData = new OnlineMainAssignInfo.SubjectData();
                        subjectData.title = sourceSubjects.get(i).title;
                        subjectData.subject = sourceSubjects.get(i).subject;
                        subjectData.items = new ArrayList();
                        for (int j = 0; j < sourceSubjects.get(i).items.size(); j++) {
                            if (sourceSubjects.get(i).items.get(j).title.contains(text)) {
                                subjectData.items.add(sourceSubjects.get(i).items.get(j));
                            }
                        }
                        // Subjects in which neither the title nor any item matches are left out
                        // entirely.
                        if (subjectData.items.size() > 0) {
                            filteredSubjects.add(subjectData);
                        }
                    }
                }
            }
            // An empty query with no results shows the (empty) list rather than the empty view, so
            // clearing the box never shows the no-result message.
            if (!TextUtils.isEmpty(searchInput.getText().toString())
                    && filteredSubjects.size() == 0) {
                searchResultView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            } else {
                searchResultView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
                // The list and empty view are swapped only in this branch, so the adapter keeps
                // its previous data while the empty view is up.
                adapter.setSubjects(filteredSubjects);
                adapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Every path starts from a bundle holding "subject_type" as a string and "homework_type" as
     * the raw type; a subject or type matched by no case below opens nothing.
     */
    private void openAssignType(OnlineMainAssignInfo.AssignTypeData data) {
        Bundle bundle = new Bundle();
        // Concatenation turns a null subject into the string "null", while TextUtils.equals below
        // compares null safely and matches no branch.
        bundle.putString("subject_type", data.subject + "");
        bundle.putInt("homework_type", data.type);
        if (TextUtils.equals(data.subject, "0")) {
            switch (data.type) {
                case 2:// 巩固训练
                    // The preference "homework_type" is written alongside the bundle value; some
                    // cases write a value different from data.type, as in case 36 below.
                    PreferencesController.putInt("homework_type",
                            2);
                    bundle.putString("source",
                            "source_assign_gather");// 记录习题来源
                    showFragment(SelectGatherSectionFragment.class, bundle);
                    break;
                case 6:// 模拟考试
                    // The exam flag preference is cleared after the screen is requested, unlike
                    // the other cases, which write preferences first.
                    showFragment(PaperFragment.class, bundle);
                    PreferencesController.putBoolean(MainFragment.EXAM_ID_KEY, false);
                    break;
                case 1:// 每日作业
                    PreferencesController.putInt("homework_type",
                            1);
                    bundle.putString("source",
                            "source_assign_generic");// 记录习题来源
                    showFragment(MathDailySelectSectionFragment.class, bundle);
                    break;
                case 3:// 专项练习
                    PreferencesController.putInt("homework_type",
                            3);
                    bundle.putString("practice_title", data.title);
                    showFragment(SelectReviewTypeFragment.class, bundle);
                    break;
                case 4:// 假期作业
                    bundle.putString("title", data.title);
                    bundle.putInt("homework_assign_type", data.type);
                    showFragment(HolidayIntroduceFragment.class, bundle);
                    break;
                case 5: // 比赛
                    // Replaces the bundle's "homework_type" of 5 with 3 before opening the match
                    // selection.
                    bundle.putInt("homework_type", 3);
                    showFragment(SelectMatchesSectionFragment.class, bundle);
                    break;

                case 9: // 速算
                    showFragment(SusuanSelectMatchFragment.class, bundle);
                    BoxLogUtils.logEvent("hzxx807");
                    break;
                case 31:// 推荐作业
                    // This case ignores the shared bundle: the new screen gets only RECOMMEND_FROM
                    // 2, with no subject or type keys, and the origin is recorded in the
                    // preference "type_recommend_from" instead.
                    PreferencesController.putString("type_recommend_from", "3");
                    Bundle b = new Bundle();
                    b.putInt("RECOMMEND_FROM", 2);
                    showFragment(RecommendHomeworkFragmentNew.class, b);
                    break;
                case 35:
                    PreferencesController.putInt("homework_type",
                            35);
                    bundle.putString("practice_title", data.title);
                    showFragment(SelectJiangSuMathReviewTypeFragment.class, bundle);
                    break;
                case 36:// AI课
                    // The guide web page is shown while the flag KEY_SHOW_AI_GUIDE_FRAGMENT is
                    // false; nothing in this class sets it, so whichever screen later sets it
                    // decides when this stops.
                    if (!AppPreferences.getBoolean("KEY_SHOW_AI_GUIDE_FRAGMENT", false)) {
                        WebFragment webFragment = newFragment(getActivity(), WebFragment.class);
                        Bundle bundle2 = new Bundle();
                        bundle2.putString(WebFragment.WEBURL, OnlineServices.getAIHelpHtmlUrl2(false));
                        webFragment.setArguments(bundle2);
                        showFragment(webFragment);
                    } else {
                        // The bundle still carries homework_type 36 while the preference is set to
                        // 1.
                        PreferencesController.putInt("homework_type",
                                1);
                        bundle.putString("source", "source_assign_AI_course");// 记录习题来源
                        showFragment(MathAISelectSectionFragment.class, bundle);
                    }
                    break;
                case -3:// 视频
                    // Opens the same selection screen as case 1 and differs from it only by the
                    // "source" value.
                    PreferencesController.putInt("homework_type", 1);
                    bundle.putString("source", "source_video");// 记录习题来源
                    showFragment(MathDailySelectSectionFragment.class, bundle);
                    break;
                case 16:// 口算上传
                    bundle.putInt("homework_assign_type", data.type);
                    // The guide flag is stored per user by appending the current user id to the
                    // key; this method only reads it, so the guide appears until something else
                    // sets it for that user.
                    boolean shwoGuide = PreferencesController.getBoolean("ocr_guide_show_new" + Utils.getCurrentUserId(), false);
                    if (!shwoGuide) {
                        showFragment(OCRHomeworkGuideFragment.class, bundle);
                    } else {
                        showFragment(OcrTransparentFragment.class, bundle);
                    }
                    break;
                default:
                    break;
            }
        } else if (TextUtils.equals(data.subject, "1")) {
            switch (data.type) {
                case 6:// 能力调研
                    showFragment(ChExamPaperFragment.class, bundle);
                    PreferencesController.putBoolean(MainFragment.EXAM_ID_KEY, false);
                    break;
                case 22:// 听写
                    // Handed off to openChineseDictation, which logs and picks between a
                    // first-time description page and the normal screen.
                    openChineseDictation(bundle);
                    break;

                case 1:// 基础训练
                    PreferencesController.putInt("homework_type",
                            1);
                    // Types 1, 8, 10 and 11 all open ChOriginalAssignHomeworkFragment, which
                    // receives the type through "homework_type" in the bundle; only type 1 also
                    // writes the preference.
                    showFragment(ChOriginalAssignHomeworkFragment.class, bundle);
                    break;

                case 8:// 阅读练习
                    showFragment(ChOriginalAssignHomeworkFragment.class, bundle);
                    break;
                case 27:// 班级阅读
                    // Types 26 and 27 share one screen and are told apart only by "homework_type"
                    // in the bundle.
                    showFragment(StratifyReadSelectClassNewFragment.class, bundle);
                    break;
                case 26:// 个性阅读
                    showFragment(StratifyReadSelectClassNewFragment.class, bundle);
                    break;

                case 18:// 趣味比拼
                    showFragment(ChMatchSelectFragment.class, bundle);
                    break;
                case 7:// 专题训练
                    PreferencesController.putInt("homework_type",
                            7);
                    bundle.putString("practice_title", data.title);
                    showFragment(HomeworkReviewFragment.class, bundle);
                    break;
                case 13:// 复习巩固
                    showFragment(SelectPreviewChineseFragment.class, bundle);
                    break;
                case 17:// 汉语乐园
                    bundle.putInt("question_type", 1);
                    showFragment(SelectRiddlesChineseFragment.class, bundle);
                    break;
                case 24:// 诗词风韵
                    showFragment(ChPoemReadAssignHomeworkFragment.class, bundle);
                    break;
                case 20:// 暑假作业
                    bundle.putString("title", data.title);
                    bundle.putInt("homework_assign_type", data.type);
                    showFragment(HolidayIntroduceFragment.class, bundle);
                    break;
                case 10:// 朗读背诵
                    showFragment(ChOriginalAssignHomeworkFragment.class, bundle);
                    break;
                case 11:// 课前预习
                    showFragment(ChOriginalAssignHomeworkFragment.class, bundle);
                    break;
                case 2:// 练习册
                    PreferencesController.putInt("homework_type",
                            2);
                    showFragment(SelectGatherSectionFragment.class, bundle);
                    break;
                case 1000://文学园地
                    showFragment(ChLiteraryFieldFragment.class, bundle);
                    break;
                default:
                    break;
            }
        } else if (TextUtils.equals(data.subject, "2")) {
            switch (data.type) {
                case 1:// 每日作业
                    PreferencesController.putInt("homework_type",
                            1);
                    // Types 1, 11, 12, 14, 25 and 30 open the same section screen, differing by
                    // "homework_type" in the bundle; 12 and 30 are the only ones that leave the
                    // preference unwritten.
                    showFragment(SelectEnDailyHomeworkSectionFragment.class, bundle);
                    break;

                case 28:// 阶段考试
                    // The preference is set to 1 here even though the type is 28; the bundle keeps
                    // 28.
                    PreferencesController.putInt("homework_type",
                            1);
                    showFragment(EnSelectPaperTestFragment.class, bundle);
                    break;
                case 29:// 听写作业
                    PreferencesController.putInt("homework_type",
                            1);
                    showFragment(SelectEnDictationSectionFragment.class, bundle);
                    break;
                case 25:
                    PreferencesController.putInt("homework_type",
                            1);
                    showFragment(SelectEnDailyHomeworkSectionFragment.class, bundle);
                    break;
                case 14:
                    PreferencesController.putInt("homework_type",
                            1);
                    showFragment(SelectEnDailyHomeworkSectionFragment.class, bundle);
                    break;
                case 21:// 假期作业
                    bundle.putString("title", data.title);
                    bundle.putInt("homework_assign_type", data.type);
                    showFragment(HolidayIntroduceFragment.class, bundle);
                    break;
                case 15:// 英语比赛
                    showFragment(EnSelectMatchFragment.class, bundle);
                    break;
                case 23:// 英语配音
                    PreferencesController.putInt("homework_type",
                            1);
                    showFragment(EnSelectDubbingHomeworkSectionFragment.class, bundle);
                    break;
                case 12:
                    showFragment(SelectEnDailyHomeworkSectionFragment.class, bundle);
                    break;
                case 30:
                    showFragment(SelectEnDailyHomeworkSectionFragment.class, bundle);
                    break;
                case 11:// 课前预习
                    PreferencesController.putInt("homework_type",
                            1);
                    showFragment(SelectEnDailyHomeworkSectionFragment.class, bundle);
                    break;
                case 19:// 试卷
                    showFragment(PaperFragment.class, bundle);
                    break;
                case 8:
                    showFragment(SelectHomeworkSectionFragment.class, bundle);
                    break;
                default:
                    break;
            }
        } else if (TextUtils.equals(data.subject, "10")) {
            switch (data.type) {
                case 1:// 科学作业
                    PreferencesController.putInt("homework_type",
                            1);
                    showFragment(SelectHomeworkSectionFragment.class, bundle);
                    break;

                default:
                    break;
            }
        } else if (TextUtils.equals(data.subject, "99")) {
            // This subject uses its own bundle with only the current class list, so "subject_type"
            // and "homework_type" are not passed on.
            Bundle classBundle = new Bundle();
            classBundle.putSerializable("class_list", Utils.getClassInfoList());
            switch (data.type) {
                case 1:
                    showFragment(FSCreateOralWorkFragment.class, classBundle);
                    break;
                case 2:// 在家研学
                    showFragment(FSCreateResearchFragment.class, classBundle);
                    break;
                case 3:// 通知
                    showFragment(FSCreateNoticeFragment.class, classBundle);
                    break;
                default:
                    break;
            }
        } else if (TextUtils.equals(data.subject, "100")) {
            // Types 2 to 5 open the same resource screen with jump position type minus one, so
            // type 4 gives position 3; types 1 and 6 open their screens with no arguments.
            Bundle bundle2 = new Bundle();
            switch (data.type) {
                case 1:// 拍照
                    showFragment(MainShootFragment.class, null);
                    break;
                case 2:// 教学资源
                    bundle2.putInt("MainTeachResouceFragment_JUMP_POSITION", 1);
                    showFragment(MainTeachResouceFragment.class, bundle2);
                    break;
                case 3:// 教学资源
                    bundle2.putInt("MainTeachResouceFragment_JUMP_POSITION", 2);
                    showFragment(MainTeachResouceFragment.class, bundle2);
                    break;
                case 4:// 教学资源
                    bundle2.putInt("MainTeachResouceFragment_JUMP_POSITION", 3);
                    showFragment(MainTeachResouceFragment.class, bundle2);
                    break;
                case 5:// 教学资源
                    bundle2.putInt("MainTeachResouceFragment_JUMP_POSITION", 4);
                    showFragment(MainTeachResouceFragment.class, bundle2);
                    break;
                case 6:// 解析列表
                    showFragment(AnalysisListFragment.class, null);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 上报大类点击情况
     */
    private void logTypeClick(OnlineMainAssignInfo.AssignTypeData pAssignType) {
        if (TextUtils.equals(pAssignType.subject, "0")) {
            HashMap<String, String> maps = new HashMap<>();
            maps.put("homeworkType", pAssignType.type + "");
            // Only subject "0" also sends "600103" with the type under the key "homeworkType".
            BoxLogUtils.logEventWithParams("600103", maps, false);

            HashMap<String, String> map = new HashMap<>();
            map.put("subject", pAssignType.subject + "");
            map.put("type", pAssignType.type + "");
            UmengUtils.onEvent("assign_homework_subject_type_cell_clicked", map);
            BoxLogUtils.logEventWithParams("1133", map, false);

            // Types without a case here send only the shared events above.
            switch (pAssignType.type) {
                case 1:// 每日作业
                    HashMap<String, String> map1 = new HashMap<>();
                    map1.put("subject", pAssignType.subject + "");
                    UmengUtils.onEvent(UmengUtils.bDailyIntro, map1);
                    BoxLogUtils.logEventWithParams("1134", map1, false);
                    BoxLogUtils.logEvent("761");
                    break;
                case 2:// 巩固训练
                    HashMap<String, String> map2 = new HashMap<>();
                    map2.put("subject", pAssignType.subject + "");
                    UmengUtils.onEvent(UmengUtils.bDailyIntro, map2);
                    BoxLogUtils.logEventWithParams("1134", map2, false);
                    BoxLogUtils.AssignHomeworkLog.log(pAssignType.subject + "", "917");
                    UmengUtils.onEvent(UmengUtils.bExercisebookIntro);
                    break;
                case 3:// 专项练习
                    BoxLogUtils.logEvent("916");
                    UmengUtils.onEvent(UmengUtils.bRevisionIntro);
                    break;
                case 4:// 假期作业
                    BoxLogUtils.logEvent("sjzy1");
                    break;
                case 5:// 比赛
                    BoxLogUtils.logEvent("918");
                    UmengUtils.onEvent(UmengUtils.bSsmatchIntro);
                    break;

                case 6:// 模拟考试
                    UmengUtils.onEvent(UmengUtils.bMocktestIntro);
                    break;

                case -3:// 视频
                    BoxLogUtils.logEvent("RCZY-06");
                    break;
                case 16:// 口算
                    BoxLogUtils.logEvent("600035");
                    break;
                case 31:// 推荐作业
                    BoxLogUtils.logEvent("600176");
                    HashMap<String, String> hashMap = new HashMap<String, String>();
                    hashMap.put("source", "1");
                    BoxLogUtils.logEventWithParams("600355", hashMap, false);
                    break;
                case 36:// AI课
                    BoxLogUtils.logEventWithParams("hzxx871", null, true);
                    break;
            }
        } else if (TextUtils.equals(pAssignType.subject, "1")) {
            HashMap<String, String> map = new HashMap<>();
            map.put("subject", pAssignType.subject + "");
            map.put("type", pAssignType.type + "");
            UmengUtils.onEvent("assign_homework_subject_type_cell_clicked", map);
            BoxLogUtils.logEventWithParams("1133", map, false);
            // Stays empty for types not listed below, so the "ch02" event at the end is still
            // sent, with an empty "homeworkType".
            String type = "";
            switch (pAssignType.type) {
                case 1:// 基础训练
                    HashMap<String, String> map1 = new HashMap<>();
                    map1.put("subject", pAssignType.subject + "");
                    UmengUtils.onEvent(UmengUtils.bDailyIntro, map1);
                    BoxLogUtils.logEventWithParams("1134", map1, false);
                    type = "基础训练";
                    break;

                case 1000://文学园地
                    type = "文学园地";
                    break;
                case 2:// 练习册
                    HashMap<String, String> map2 = new HashMap<>();
                    map2.put("subject", pAssignType.subject + "");
                    UmengUtils.onEvent(UmengUtils.bDailyIntro, map2);
                    BoxLogUtils.logEventWithParams("1134", map2, false);

                    BoxLogUtils.AssignHomeworkLog.log(pAssignType.subject + "", "917");
                    UmengUtils.onEvent(UmengUtils.bExercisebookIntro);

                    type = "练习册";
                    break;

                case 8:// 阅读练习
                    type = "阅读练习";
                    break;

                case 13:// 复习巩固
                    type = "复习巩固";
                    break;

                case 6:// 能力调研
                    UmengUtils.onEvent(UmengUtils.bMocktestIntro);
                    type = "能力调研";
                    break;

                case 10:// 朗读背诵
                    type = "朗读背诵";
                    break;
                case 24:// 诗词风韵
                    type = "诗词风韵";
                    break;
                case 11:// 课前预习
                    HashMap<String, String> map4 = new HashMap<>();
                    // This event carries the current user id under "token" instead of the subject.
                    map4.put("token", Utils.getCurrentUserId());
                    UmengUtils.onEvent("preview_homework_click_chinese");
                    BoxLogUtils.logEventWithParams("709", map4, false);
                    type = "课前预习";
                    break;
                case 20:// 暑假作业
                    type = "暑假作业";
                    break;
                case 17:// 汉语乐园
                    type = "汉语乐园";
                    break;
                case 18:// 趣味比拼
                    type = "趣味比拼";
                    break;
                case 7:// 专题训练
                    UmengUtils.onEvent(UmengUtils.topicExerciseIntro);
                    type = "专题训练";
                    break;
                case 22:// 听写
                    type = "听写";
                    break;
                case 26:// 个性阅读
                    type = "个性阅读";
                    break;

                case 27: // 班级阅读
                    type = "班级阅读";
                    break;
            }
            // Sent for every tap in this subject, after any type-specific events.
            HashMap<String, String> map3 = new HashMap<>();
            map3.put("homeworkType", type);
            BoxLogUtils.logEventWithParams("ch02", map3, false);

        } else if (TextUtils.equals(pAssignType.subject, "2")) {
            HashMap<String, String> map = new HashMap<>();
            map.put("subject", pAssignType.subject + "");
            map.put("type", pAssignType.type + "");
            UmengUtils.onEvent("assign_homework_subject_type_cell_clicked", map);
            BoxLogUtils.logEventWithParams("1133", map, false);
            switch (pAssignType.type) {
                case 1:// 每日作业
                    HashMap<String, String> map1 = new HashMap<>();
                    map1.put("subject", pAssignType.subject + "");
                    UmengUtils.onEvent(UmengUtils.bDailyIntro, map1);
                    BoxLogUtils.logEventWithParams("1134", map1, false);
                    break;

                case 12:
                    HashMap<String, String> map2 = new HashMap<>();
                    map2.put("subject", pAssignType.subject + "");
                    UmengUtils.onEvent(UmengUtils.bDailyIntro, map2);
                    BoxLogUtils.logEventWithParams("1134", map2, false);
                    break;
                case 11:// 课前预习
                    HashMap<String, String> map4 = new HashMap<>();
                    map4.put("token", Utils.getCurrentUserId());
                    UmengUtils.onEvent("preview_homework_click_english");
                    BoxLogUtils.logEventWithParams("715", map4, false);
                    break;

                case 23:// 英语配音
                    HashMap<String, String> map3 = new HashMap<>();
                    map3.put("subject", pAssignType.subject + "");
                    UmengUtils.onEvent(UmengUtils.bDailyIntro, map3);
                    BoxLogUtils.logEventWithParams("1134", map3, false);
                    break;

                // Types 25 and 30 send "1134" without the UmengUtils intro event that types 1, 12
                // and 23 send.
                case 25:
                    HashMap<String, String> map5 = new HashMap<>();
                    map5.put("subject", pAssignType.subject + "");
                    BoxLogUtils.logEventWithParams("1134", map5, false);
                    break;
                case 30:
                    HashMap<String, String> map6 = new HashMap<>();
                    map6.put("subject", pAssignType.subject + "");
                    BoxLogUtils.logEventWithParams("1134", map6, false);
                    break;
            }
        } else if (TextUtils.equals(pAssignType.subject, "10")) {
            HashMap<String, String> map = new HashMap<>();
            map.put("subject", pAssignType.subject + "");
            map.put("type", pAssignType.type + "");
            UmengUtils.onEvent("assign_homework_subject_type_cell_clicked", map);
            BoxLogUtils.logEventWithParams("1133", map, false);
            switch (pAssignType.type) {
                // The science type sends the shared intro events plus two events of its own.
                case 1:// 科学作业
                    HashMap<String, String> map1 = new HashMap<>();
                    map1.put("subject", pAssignType.subject + "");
                    UmengUtils.onEvent(UmengUtils.bDailyIntro, map1);
                    BoxLogUtils.logEventWithParams("1134", map1, false);

                    BoxLogUtils.logEvent("1002");
                    UmengUtils.onEvent("Science_buzhi_richangzuoye_click");
                    break;
            }
        } else if (TextUtils.equals(pAssignType.subject, "99")) {
            switch (pAssignType.type) {
                default:
                    break;
            }
        } else if (TextUtils.equals(pAssignType.subject, "100")) {
            switch (pAssignType.type) {
                default:
                    break;
            }
        }
    }

    /**
     * Returns true only when the local class table has no rows and the tapped type is either
     * outside subject "100" or is subject "100" type 6; with no classes, subject "0" type 1
     * returns true while subject "100" type 1 returns false and opens its screen.
     */
    private boolean needCreateClass(OnlineMainAssignInfo.AssignTypeData data) {
        // The table is queried on every tap, so a class created through the dialog is seen the
        // next time a row is tapped.
        classTable = DataBaseManager.getInstance().getTable(ClassTable.class);
        boolean needHideSubject =
                TextUtils.equals(data.subject, "100") && data.type == 6;

        boolean isNotOtherSubject =
                !TextUtils.equals(data.subject, "100");
        return
                (CollectionUtil.isEmpty(classTable.queryAll()))
                        && (needHideSubject || isNotOtherSubject);
    }

    private void showCreateClassDialog() {
        // Dismissing a dialog that is still shown before creating the new one keeps two prompts
        // from stacking.
        if (createClassDialog != null && createClassDialog.isShown()) {
            createClassDialog.dismiss();
        }
        createClassDialog = DialogUtils.showMessageDialog(getActivity(), "您还没有班级，暂时不能布置练习", "创建班级", "取消", "", new DialogUtils.OnDialogListener() {

            @Override
            public void onDialogResult(FrameDialog paramFrameDialog, int paramInt) {
                // The dialog closes for every button; result 0 opens class creation with "source"
                // set to "assignment" and logs that, and any other result does nothing more.
                paramFrameDialog.dismiss();
                if (paramInt == 0) {
                    Bundle bundle = new Bundle();
                    bundle.putString("source", "assignment");
                    HashMap<String, String> mapCreateClass = new HashMap<>();
                    mapCreateClass.put("source", "assignment");
                    BoxLogUtils.logEventWithParams("zc1m", mapCreateClass, false);

                    // Built with Fragment.instantiate so the bundle is attached as the fragment's
                    // arguments before it is shown.
                    CreateClassFragment createClassFragment = (CreateClassFragment) Fragment.instantiate(getActivity(), CreateClassFragment.class.getName(), bundle);
                    showFragment(createClassFragment);
                }
            }
        });
        // The dialog is shown against this fragment, and the field keeps it for the next call's
        // visibility check.
        createClassDialog.show(this);
    }

    /**
     * Logs the tapped item's iconId under "icon_id" for every subject and type.
     */
    private void logIconClick(OnlineMainAssignInfo.AssignTypeData data) {
        HashMap<String, String> maps = new HashMap<>();
        maps.put("icon_id", data.iconId);
        BoxLogUtils.logEventWithParams("gbic11", maps, false);
    }

    private void logEntry(OnlineMainAssignInfo.AssignTypeData data) {
        // Returns early for null data and for type 3, so type 3 is never logged here.
        if (data == null || data.type == 3) {
            return;
        }
        // Only subject "0" is logged; every other subject returns here.
        if (!TextUtils.equals("0", data.subject)) {
            return;
        }
        HashMap<String, String> maps = new HashMap<String, String>();
        String logAction = "";
        String logType = "";

        // An empty teacher id is sent when no user is logged in.
        if (Utils.getCurrentUser() != null) {
            maps.put("teacherid", Utils.getCurrentUser().userId);
        } else {
            maps.put("teacherid", "");
        }

        switch (data.type) {
            case 1:// 每日作业
                // Chooses between two action and source names by the daily homework version from
                // the config service: version 1 gives "md1a"/"richang", any other value gives
                // "md1b"/"newrichang".
                if (configService.getNoticeInfo().settings.dailyHomeworkVersion == 1) {
                    logAction = "md1a";
                    BoxLogUtils.logEvent("hzxx188");
                    logType = "richang";
                } else {
                    logAction = "md1b";
                    logType = "newrichang";
                    BoxLogUtils.logEvent("hzxx231");
                }
                break;
            case -3: // 视频
                logAction = "md1d";
                logType = "shipin";
                break;
            case 31:// 推荐作业
                logAction = "md1e";
                logType = "tuijian";
                break;
            // Types other than 1, -3 and 31 leave both names empty and still reach the log call
            // below with an empty event name; type 2, for example, logs "" with source "".
            default:
                break;
        }
        maps.put("action", "entry");
        maps.put("source", logType);
        // The timestamp uses the device's default locale and time zone in "yyyy-MM-dd HH:mm:ss"
        // form, such as "2020-01-31 08:05:09".
        maps.put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
                Locale.getDefault()).format(new Date(System.currentTimeMillis())));
        BoxLogUtils.logEventWithParams(logAction, maps, false);
    }

    /** 隐藏软键盘 */
    void hideKeyboard() {

        // The keyboard is hidden through the search box's window token, so this works whichever
        // view currently holds focus in that window.
        InputMethodManager imm = (InputMethodManager)searchInput.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

        imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
    }

    /**
     * 听写：首次进入先展示说明页
     */
    protected void openChineseDictation(Bundle bundle) {
        // Logged on every entry, whether the description page or the normal screen follows.
        BoxLogUtils.logEvent("ywtx001");
        // The first-time flag is stored per user by appending the current user id to the key.
        boolean showguide = AppPreferences.getBoolean("assign_chinese_dictation_guide" + Utils.getCurrentUserId(), false);
        if (!showguide) {
            // The flag is written before the description page is shown, so the page appears at
            // most once per user even if it is left at once; later entries go straight to the
            // normal screen.
            AppPreferences.setValue("assign_chinese_dictation_guide" + Utils.getCurrentUserId(), true);
            // Both branches set "homework_type" to 22, the same value openAssignType already put
            // in the bundle for this type.
            bundle.putInt("homework_type",
                    22);
            ChDictationDescribeFragment describeFragment = newFragment(
                    getActivity(), ChDictationDescribeFragment.class);
            describeFragment.setArguments(bundle);
            showFragment(describeFragment);
        } else {
            bundle.putInt("homework_type",
                    22);
            // newFragment plus setArguments passes the shared bundle, including "subject_type", on
            // to the normal assign screen.
            ChOriginalAssignHomeworkFragment fragment = newFragment(
                    getActivity(), ChOriginalAssignHomeworkFragment.class);
            fragment.setArguments(bundle);
            showFragment(fragment);
        }
    }
}
