/*
 * Lets a teacher pick the classes, publish time and deadline for a homework, then posts the
 * assignment and handles the result. onCreateImpl and loadEntries read the arguments: page type,
 * subject, assign type, and the questions as "section|question" keys in entryKeys.
 * onViewCreatedImpl builds the panels and requests the class list with loadData(3, 1); the
 * onProcess/onGet pair fills classItems and calls initContentView. List clicks keep
 * selectedClassIds in step with the checked rows, and the two picker listeners keep
 * publishCalendar, endCalendar and immediate in step. On submit, the checks pass, loadData(2, 2)
 * goes to the base class, createAssignRequest builds the POST from this shared state, and
 * handleAssignResult clears baskets and opens the next page.
 */
package com.cyvorio.rc.teacher.modules.homework.assign;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.bean.KeyValuePair;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.solsabex.framework.utils.AppPreferences;
import com.solsabex.framework.utils.CollectionUtil;
import com.solsabex.framework.utils.MsgCenter;
import com.solsabex.framework.utils.ToastUtils;
import com.solsabex.framework.utils.UIUtils;
import com.solsabex.framework.utils.UiThreadHandler;
import com.cyvorio.rc.commons.widgets.guide.GuideBuilder;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.OnlineServices;
import com.cyvorio.rc.teacher.modules.beans.MultiQuestionInfo;
import com.cyvorio.rc.teacher.modules.beans.OnlineAssignWork;
import com.cyvorio.rc.teacher.modules.beans.OnlineClassInfo;
import com.cyvorio.rc.teacher.modules.beans.OnlineConfigSettingsInfo;
import com.cyvorio.rc.teacher.modules.beans.OnlineCourseTree;
import com.cyvorio.rc.teacher.modules.beans.OnlineOcrInfo;
import com.cyvorio.rc.teacher.modules.beans.OnlineResultPaperTestQuestion;
import com.cyvorio.rc.teacher.modules.beans.OnlineResultQuestion;
import com.cyvorio.rc.teacher.modules.classgroup.create.CreateClassFragment;
import com.cyvorio.rc.teacher.modules.classgroup.detail.SearchClassFragment;
import com.cyvorio.rc.teacher.modules.classgroup.layeringTeaching.ClassLayeringFragment;
import com.cyvorio.rc.teacher.modules.database.bean.BookItem;
import com.cyvorio.rc.teacher.modules.database.bean.ClassItem;
import com.cyvorio.rc.teacher.modules.dialog.DateEndPickerDialog;
import com.cyvorio.rc.teacher.modules.dialog.DatePickerDialog;
import com.cyvorio.rc.teacher.modules.dialog.DialogManager;
import com.cyvorio.rc.teacher.modules.homework.adapter.ClassListAdapter;
import com.cyvorio.rc.teacher.modules.homework.assignew.common.MathEntry;
import com.cyvorio.rc.teacher.modules.homework.assignew.eng.FreeQuestionHelper;
import com.cyvorio.rc.teacher.modules.homework.assignew.eng.rules.RolesReadingHelper;
import com.cyvorio.rc.teacher.modules.homework.daily.basket.RecommendHomeworkBasket;
import com.cyvorio.rc.teacher.modules.homework.guide.AssignEndTimeGuideComponent;
import com.cyvorio.rc.teacher.modules.homework.notification.HomeworkNotificationFragment;
import com.cyvorio.rc.teacher.modules.homework.notification.NotifyUtils;
import com.cyvorio.rc.teacher.modules.homework.preview.bean.PreviewHomeworkQuestionInfo;
import com.cyvorio.rc.teacher.modules.im.services.IMHomeworkService;
import com.cyvorio.rc.teacher.modules.profile.dialog.InviteDialog;
import com.cyvorio.rc.teacher.modules.services.config.OnlineConfigService;
import com.cyvorio.rc.teacher.modules.utils.ActionUtils;
import com.cyvorio.rc.teacher.modules.utils.BoxLogUtils;
import com.cyvorio.rc.teacher.modules.utils.DateUtils;
import com.cyvorio.rc.teacher.modules.utils.DialogUtils;
import com.cyvorio.rc.teacher.modules.utils.PreferencesController;
import com.cyvorio.rc.teacher.modules.utils.ToastUtil;
import com.cyvorio.rc.teacher.modules.utils.UmengUtils;
import com.cyvorio.rc.teacher.modules.utils.Utils;
import com.cyvorio.rc.teacher.widgets.dialog.FrameDialog;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EnSelectClassFragment extends BaseAssignHomeworkFragment implements View.OnClickListener {

    /**
     * Ids of the checked classes that are neither status "1" nor locked. saveCheckedClasses
     * rebuilds it from the list's checked rows, and the request builders and result handling read
     * it. loadEntries may first replace it with the last assigned ids, which initContentView then
     * pre-checks.
     */
    private List<String> selectedClassIds = new ArrayList<>();
    /**
     * Copy of the last assigned class ids taken in loadEntries. It is kept while selectedClassIds
     * is cleared and rebuilt on every click, so the result handler can still compare the final
     * selection with the earlier one.
     */
    private List<String> initialClassIds = new ArrayList<>();

    private TextView targetText;

    private View firstPanel;
    private EditText nameEdit;
    private View secPanel;
    private View endPanel;
    private TextView publishTimeText;
    private TextView endTimeText;
    private TextView tipText;

    /**
     * Grade from the arguments. For assign type 17, initContentView removes every class whose
     * grade differs from it.
     */
    private String gradeNo;
    private String reviewType;
    private String seasonNo;
    /**
     * Class id from the arguments; initContentView sets assigned on the class item with exactly
     * this id.
     */
    private String assignedClassId;

    /**
     * Raw JSON array string from the arguments, used by the web view and riddles pages; each array
     * element becomes one entry key as is.
     */
    private String questionIds;
    private String homeworkId;
    /**
     * Homework type string from the arguments, separate from pageType. It selects the name panel,
     * whether range mode is offered, the recommend parameters and the need_log flag.
     */
    private String homeworkType2;

    /**
     * Numeric assign type, 0 when the argument is absent. Some values change behavior here: 16
     * filters classes by enabled grades and loads id 5, 17 loads classes by grade, 23 and 25 hide
     * the ranking, and 28 hides the class list.
     */
    private int assignType;

    /**
     * Dictation mode from the arguments, 0 when absent. It is sent as englishDictationType for the
     * English dictation page and added to every logged event.
     */
    private int dictationType;

    /**
     * True when an existing homework is assigned again. loadEntries then collects no entries, the
     * empty-entries check is skipped, and createAssignRequest posts homeworkId to the reuse URL.
     */
    private boolean reuse;
    /**
     * Class id text from the arguments. initContentView checks each class whose id appears inside
     * it, so it may carry more than one id.
     */
    private String classId;
    /**
     * Group id from the arguments. Any non-empty value turns off range mode, and the value is
     * passed in the assign request.
     */
    private String groupId;
    private String groupName;
    /**
     * Paper test type; the -1 default marks it absent. logAssignEvent adds checkType only for
     * other values, and value 2 on the paper test page sets a preference after success.
     */
    private int paperTestType;

    /**
     * Reloads the class list through onProcess id 3 whenever the local class-info-change broadcast
     * arrives. It is registered in onViewCreatedImpl and unregistered in onDestroyViewImpl, so it
     * is active only while the view exists.
     */
    private BroadcastReceiver classChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadData(3, 1);
        }
    };

    /**
     * In multiple-choice mode, the ListView flips the clicked row's checked state before it calls
     * this listener, so saveCheckedClasses here reads the new state. The adapter refresh redraws
     * the check marks.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        @Instrumented
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            classListAdapter.notifyDataSetChanged();
            saveCheckedClasses();
        }
    };

    /**
     * Fills entryKeys with "sectionId|questionId" keys, taking them from the source that pageType
     * names. The paper test, article, multi-course, word hero, web view, riddles and type-23
     * dubbing branches return once they have their keys. The phonics and dictation branches fall
     * through to the final else, which also appends basket keys from getMathEntries and sets
     * chapterId.
     */
    @Override
    protected void loadEntries() {
        // Assign type 16 returns before the last assigned classes are loaded, so no class starts
        // pre-selected for it.
        if (16 == assignType) {
            return;
        }
        // A reused homework already exists on the server, so it needs no entry keys and no
        // remembered class selection.
        if (reuse) {
            return;
        }
        // This call replaces the field's initial list; a null result is replaced by an empty list,
        // since later code calls size() on it without a null check.
        selectedClassIds = homeworkService.getLastAssignedClassIds();
        if (selectedClassIds == null) {
            selectedClassIds = new ArrayList<>();
        }
        // Each id is copied, not aliased, so initialClassIds keeps them after saveCheckedClasses
        // clears selectedClassIds.
        if (selectedClassIds != null && selectedClassIds.size() > 0) {
            for (String classId : selectedClassIds) {
                initialClassIds.add(classId);
            }
        }
        if (getArguments() != null) {
            pageType = getArguments().getString("from");
            // The multi-course and word hero pages pass an OnlineResultQuestion under
            // "question_ids". Header rows are skipped. A row typed 听说 (listening and speaking)
            // adds its own key and then each sub-question key, but only when Utils.isBookUnset
            // holds; every other row adds just its own key.
            if ("multiCourse".equals(pageType) || "homework_type_english_word_hero".equals(pageType)) {
                OnlineResultQuestion result = (OnlineResultQuestion) getArguments().getSerializable("question_ids");
                for (MultiQuestionInfo info : result.questions) {
                    if (!info.isHeader) {
                        if (TextUtils.equals(info.typeName, "听说") && Utils.isBookUnset(getActivity())) {
                            entryKeys.add(info.sectionId + "|" + info.questionId);
                            if (info.subQuestions != null) {
                                for (int j = 0; j < info.subQuestions.size(); j++) {
                                    entryKeys.add(info.subQuestions.get(j).sectionId + "|" + info.subQuestions.get(j).questionId);
                                }
                            }
                        } else {
                            entryKeys.add(info.sectionId + "|" + info.questionId);
                        }
                    }
                }
                return;
            }
        }
        if (getArguments() != null && TextUtils.equals("homework_type_english_article", pageType)) {
            // 课文的题是所选课文的各句, 与预览页题目试做的题号相同 (课时|题)
            entryKeys = new ArrayList<>();
            // entryKeys was replaced with a new list just above, so earlier keys are dropped. Each
            // selected article gives one key per question, built from its parent section id.
            for (com.cyvorio.rc.teacher.modules.beans.OnlineArticleInfo.ItemArticleInfo article : RolesReadingHelper.getInstance().getSelectedArticles()) {
                for (com.cyvorio.rc.teacher.modules.beans.OnlineArticleInfo.ItemQuestionInfo question : article.questions) {
                    entryKeys.add(article.parentItem.sectionId + "|" + question.questionId);
                }
            }
            return;
        }
        // Page type "28" (the same value as assign type 28) is a paper test. It returns after
        // collecting its keys, so it skips the later checks and the basket fallback.
        if (getArguments() != null && TextUtils.equals(String.valueOf(28), pageType)) {
            OnlineResultPaperTestQuestion result = (OnlineResultPaperTestQuestion)
                    getArguments().getSerializable("homework_paper_test_question");
            // Rows marked invalid are left out. The key uses courseSectionId rather than
            // sectionId.
            for (MultiQuestionInfo info : result.questions) {
                if (!info.isInvalid) {
                    entryKeys.add(info.courseSectionId + "|" + info.questionId);
                }
            }
            return;
        }
        // Phonics keeps every non-header row and dictation keeps every row not marked invalid.
        // Neither branch returns, so both go on to the web view, riddles, dubbing and preview
        // checks.
        if (getArguments() != null) {
            if (TextUtils.equals("homework_type_english_phonics", pageType)) {
                OnlineResultQuestion result = (OnlineResultQuestion) getArguments().getSerializable("question_infos");
                for (MultiQuestionInfo info : result.questions) {
                    // The preview's grouped result holds a header row per group; it is no question.
                    if (!info.isHeader) {
                        entryKeys.add(info.courseSectionId + "|" + info.questionId);
                    }
                }
            } else if (TextUtils.equals("homework_type_english_dictation", pageType)) {
                OnlineResultQuestion result = (OnlineResultQuestion) getArguments().getSerializable("question_infos");
                for (MultiQuestionInfo info : result.questions) {
                    if (!info.isInvalid) {
                        entryKeys.add(info.courseSectionId + "|" + info.questionId);
                    }
                }
            }
        }
        // The web view page carries a JSON array string. A parse failure is printed and keeps
        // whatever keys were added before it. The homework name also comes from the arguments
        // here.
        if (TextUtils.equals("hybird_webview", pageType)) {
            questionIds = getArguments().getString("question_ids");
            try {
                JSONArray array = new JSONArray(questionIds);
                if (array != null) {
                    for (int i = 0; i < array.length(); i++) {
                        entryKeys.add(array.optString(i));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            homeworkName = getArguments().getString("homework_name");

            return;
        }

        // Same parsing as the web view page. The name read here later seeds the editable name
        // field that onViewCreatedImpl shows for riddles.
        if (TextUtils.equals("homework_type_riddles", pageType)) {
            questionIds = getArguments().getString("question_ids");
            try {
                JSONArray array = new JSONArray(questionIds);
                if (array != null) {
                    for (int i = 0; i < array.length(); i++) {
                        entryKeys.add(array.optString(i));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            homeworkName = getArguments().getString("homework_name");
            return;
        }
        // Dubbing with assign type 23 adds the whole question_ids argument as a single key,
        // without splitting it.
        if ("homework_type_english_dubbing".equals(pageType)
                && getArguments().getInt("homework_assign_type") == 23) {
            String question_ids = getArguments().getString("question_ids");
            entryKeys.add(question_ids);
            return;
        }
        // previewInfo is kept for logAssignEvent as well. Keys come from every non-null question
        // in each section.
        if (TextUtils.equals("homework_type_preview", pageType)) {
            if (getArguments() != null) {
                previewInfo = (PreviewHomeworkQuestionInfo) getArguments().getSerializable("question_infos");
            }
            for (PreviewHomeworkQuestionInfo.PreviewSectionInfo info : previewInfo.sections) {
                for (PreviewHomeworkQuestionInfo.PreviewQuestionInfo questionInfo : info.questions) {
                    if (questionInfo != null) {
                        entryKeys.add(info.courseSectionId + "|" + questionInfo.questionId);
                    }
                }
            }
        } else {
            // Every other page reads the service's math entries. Each question-map key becomes a
            // key with its entry's section id, and each entry with questions adds its section id
            // once to entryTitles, which the request builders also receive.
            List<MathEntry> qs = homeworkService.getMathEntries();
            if (!qs.isEmpty()) {
                for (MathEntry entry : qs) {
                    if (entry != null && !entry.questionMap.isEmpty()) {
                        Iterator<String> itr = entry.questionMap.keySet().iterator();
                        while (itr.hasNext()) {
                            String k = itr.next();
                            entryKeys.add(entry.sectionId + "|" + k);
                        }

                        entryTitles.add(entry.sectionId);
                    }
                }
            }
            chapterId = homeworkService.getFirstPersonalizedId();
        }
    }

    /**
     * Copies the arguments into fields before any view exists, then reads chapterId and the
     * selected book for the subject; createAssignRequest later reads book for bookId and
     * editionId. For assign type 16, classItems from the base class is narrowed to classes whose
     * grade appears in the config service's enabledGrades.
     */
    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        if (getArguments() != null) {
            pageType = getArguments().getString("from");
            subjectType = getArguments().getString("subject_type");
            classId = getArguments().getString("bundle_args_class_id");
            groupId = getArguments().getString("group_id");
            groupName = getArguments().getString("group_name");
            reuse = getArguments().getBoolean("reuse");
            assignedClassId = getArguments().getString("assigned_class_id");
            homeworkId = getArguments().getString("homework_id");
            homeworkType2 = getArguments().getString("homework_type");
            assignType = getArguments().getInt("homework_assign_type");
            reviewType = getArguments().getString("homework_assign_review_type");
            seasonNo = getArguments().getString("homework_seasonNo");
            gradeNo = getArguments().getString("homework_gradeNo");
            dictationType = getArguments().getInt("homework_type_dictation");
            // The -1 default keeps an absent paper test type apart from real values, for
            // logAssignEvent and the result handler.
            paperTestType = getArguments().getInt("homework_paper_test_type", -1);
        }
        chapterId = homeworkService.getFirstPersonalizedId();
        book = homeworkService.getSelectedBook(subjectType, 1);
        if (16 == assignType) {
            OnlineConfigService config = (OnlineConfigService) getActivity().getSystemService("service_config");
            //过滤班级
            OnlineConfigSettingsInfo mConfigSettingsInfo = config.getNoticeInfo().settings;
            classItems = filterClasses(classItems, mConfigSettingsInfo.enabledGrades);
        }

    }

    //按配置的年级过滤班级
    private List<ClassItem> filterClasses(List<ClassItem> classItems, ArrayList<String> ac) {
        // Keeps the input order. The inner break adds a class at most once, even if its grade is
        // listed twice, and an empty grade list gives an empty result. Example: classes in grades
        // 3, 4 and 5 with enabled grades [4, 5] keep the grade 4 and 5 classes.
        List<ClassItem> temp = new ArrayList<>();
        for (int i = 0; i < classItems.size(); i++) {
            for (int k = 0; k < ac.size(); k++) {
                if (TextUtils.equals(classItems.get(i).grade, ac.get(k))) {
                    temp.add(classItems.get(i));
                    break;
                }
            }
        }
        return temp;
    }

    /**
     * A recommended-basket homework adds isRecommend and packageIds to the request, and logs the
     * basket category JSON after success.
     */
    private boolean isRecommendType() {
        return TextUtils.equals("HOMEWORK_TYPE_RECOMMEND", homeworkType2);
    }

    private boolean isMathGenericNew() {
        return TextUtils.equals("homework_type_math_generic_new", homeworkType2);
    }

    /**
     * Unregistering here matches the registration in onViewCreatedImpl, so a reload is never sent
     * to a destroyed view.
     */
    @Override
    public void onDestroyViewImpl() {
        super.onDestroyViewImpl();
        MsgCenter.unregisterLocalReceiver(classChangeReceiver);
    }

    /**
     * Wires the create and join tabs, which initContentView shows when there are no classes, then
     * calls super and sets up the title, ranking, name field, publish and deadline panels. It then
     * starts the class load, sets the default deadline and logs the page load with subject, reuse,
     * type and dictation mode.
     */
    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        tabLayout = (LinearLayout) view.findViewById(R.id.tab_create_or_join_class);
        view.findViewById(R.id.create_class_tab).setOnClickListener(this);
        view.findViewById(R.id.join_class_tab).setOnClickListener(this);

        super.onViewCreatedImpl(view, savedInstanceState);

        getUIFragmentHelper().getTitleBar().setTitle("选择班级");

        //这些作业类型不显示排行榜
        if (23 == assignType || 25 == assignType) {
            view.findViewById(R.id.rank_layout).setVisibility(View.GONE);
            showRankSwitch.setSelected(false);
        }

        // Assign type 28 hides the class list view.
        if (28 == assignType) {
            selectClassListView = (ListView) view.findViewById(R.id.assign_select_class_listview);
            selectClassListView.setVisibility(View.GONE);
        }
        if (16 == assignType) {
            getUIFragmentHelper().getTitleBar().setTitle("布置练习");
        }

        //英语默写的部分模式也需隐藏排行榜
        if (TextUtils.equals(pageType, "homework_type_english_dictation")
                && (assignType == 2 || assignType == 4)) {
            view.findViewById(R.id.rank_layout).setVisibility(View.GONE);
            showRankSwitch.setSelected(false);
        }

        // Dubbing with assign type 23 also switches the ranking off; the type 23 check above
        // already hid its row.
        if ("homework_type_english_dubbing".equals(pageType) && getArguments().getInt("homework_assign_type") == 23) {
            showRankSwitch.setSelected(false);
        }
        // The target line appears only when a group name came in the arguments.
        targetText = (TextView) view.findViewById(R.id.assign_select_class_target);
        if (!TextUtils.isEmpty(groupName)) {
            targetText.setVisibility(View.VISIBLE);
            targetText.setText("将练习布置到:" + groupName);
        } else {
            targetText.setVisibility(View.GONE);
        }

        firstPanel = view.findViewById(R.id.rl_first_panal);
        nameEdit = (EditText) view.findViewById(R.id.et_first_panal_content);

        // Name panel rules. Riddles, the Chinese (subject "1") normal, reading and package types,
        // and the reading page show an editable, prefilled name; every other case hides the panel.
        // Only the riddles and Chinese cases get the 15-character filter. The reading page's
        // default name is today's month and day followed by 阅读练习 (reading practice).
        if (TextUtils.equals("homework_type_riddles", pageType)) {
            InputFilter[] filters = {new InputFilter.LengthFilter(15)};
            nameEdit.setFilters(filters);

            firstPanel.setVisibility(View.VISIBLE);
            view.findViewById(R.id.tv_first_panal_content).setVisibility(View.GONE);
            TextView titleText = (TextView) view.findViewById(R.id.tv_first_panal_title);
            titleText.setText("练习名称:");
            nameEdit.setVisibility(View.VISIBLE);
            nameEdit.setText(homeworkName);
        } else if (TextUtils.equals("1", subjectType)) {
            if (TextUtils.equals(homeworkType2, "homework_type_normal")
                    || TextUtils.equals(homeworkType2, "homework_type_reading")
                    || TextUtils.equals(homeworkType2, "homework_type_package")) {
                view.findViewById(R.id.tv_first_panal_content).setVisibility(View.GONE);
                TextView titleText = (TextView) view.findViewById(R.id.tv_first_panal_title);
                titleText.setText("练习名称:");
                nameEdit.setVisibility(View.VISIBLE);

                InputFilter[] filters = {new InputFilter.LengthFilter(15)};
                nameEdit.setFilters(filters);
                nameEdit.setText(homeworkService.getSelectedSectionNames(false));
            } else {
                firstPanel.setVisibility(View.GONE);
            }
        } else if (TextUtils.equals("homework_type_reading", pageType)) {
            firstPanel.setVisibility(View.VISIBLE);
            view.findViewById(R.id.tv_first_panal_content).setVisibility(View.GONE);
            TextView titleText = (TextView) view.findViewById(R.id.tv_first_panal_title);
            titleText.setText("练习名称:");
            nameEdit.setVisibility(View.VISIBLE);
            nameEdit.setText(DateUtils.formatMonthDay(System.currentTimeMillis() / 1000) + "阅读练习");
        } else {
            firstPanel.setVisibility(View.GONE);
        }

        // Drops every character that is not a CJK ideograph, ASCII letter or digit. setText fires
        // this callback again, but the second pass finds nothing to strip, so the recursion stops
        // after one round. Example: typing "Unit 1!" leaves "Unit1", with the cursor moved to its
        // end.
        nameEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String editable = s.toString();
                String stripped = stripSpecialChars(editable);

                if (!s.toString().equals(stripped)) {
                    nameEdit.setText(stripped);
                    //设置新的光标所在位置
                    nameEdit.setSelection(stripped.length());

                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }

        });
        // The publish and deadline panels are always shown, and their clicks go to onClick. The
        // publish text starts as 立即布置 (assign now). The 明天 (tomorrow) deadline text set below is
        // replaced by initEndTime.
        secPanel = view.findViewById(R.id.rl_sec_panal);
        secPanel.setVisibility(View.VISIBLE);
        secPanel.setOnClickListener(this);

        endPanel = view.findViewById(R.id.rl_sec_panal_end);
        endPanel.setOnClickListener(this);
        endPanel.setVisibility(View.VISIBLE);

        TextView titleText = (TextView) view.findViewById(R.id.tv_sec_panal_title);
        titleText.setText("发布时间:");

        publishTimeText = (TextView) view.findViewById(R.id.tv_sec_panal_content);
        publishTimeText.setText("立即布置");
        publishTimeText.setVisibility(View.VISIBLE);

        endTimeText = (TextView) view.findViewById(R.id.tv_sec_panal_content_end);
        endTimeText.setText("明天");
        endTimeText.setVisibility(View.VISIBLE);

        // Shows 可布置班级 (classes that can be assigned) for assign type 17.
        tipText = (TextView) view.findViewById(R.id.textView2);

        // 注册广播，班级变化时重新加载
        IntentFilter filter = new IntentFilter("com.cyvorio.rc.action_classinfochange");
        MsgCenter.registerLocalReceiver(classChangeReceiver, filter);

        // Type 17 always fetches its grade-filtered list. Otherwise, a missing or empty classItems
        // fetches the class list, and type 16 with classes already present fetches id 5. Other
        // types that already have classes start no load here.
        if (17 == assignType) {
            tipText.setText("可布置班级");
            loadData(3, 1);
        } else if (classItems == null || classItems.isEmpty()) {
            loadData(3, 1);
        } else if (16 == assignType) {
            loadData(5, 2);
        }

        // Must run after endTimeText is found, since it writes the default deadline label.
        initEndTime();

        HashMap<String, String> params = new HashMap<>();
        params.put("subject", subjectType);
        params.put("assignType", reuse ? "1" : "0");
        params.put("type", "" + assignType);
        params.put("dictationType", "" + dictationType);
        UmengUtils.logEvent("assign_homework_choose_class_load", params);

        BoxLogUtils.logEventWithParams("1146", params, false);

        // Subject "10" logs extra load events.
        if ("10".equals(subjectType)) {
            BoxLogUtils.logEvent("1015");
            UmengUtils.onEvent("Science_buzhi_richangzuoye_selectclass_active");
        }
        // Whatever the checks above decided, a visible rank row is hidden and the ranking switched
        // off when the base class's rankEnabled is false.
        if (view.findViewById(R.id.rank_layout).getVisibility() == View.VISIBLE) {
            if (!rankEnabled) {
                view.findViewById(R.id.rank_layout).setVisibility(View.GONE);
                showRankSwitch.setSelected(false);
            }
        }

    }

    /**
     * The word hero page with classes already present requests id 4 instead of the base initial
     * load; every other case keeps the base behavior.
     */
    @Override
    protected void loadInitialData() {
        if (TextUtils.equals("homework_type_english_word_hero", pageType) && classItems != null && !classItems.isEmpty()) {
            loadData(4, 1);
        } else {
            super.loadInitialData();
        }
    }

    /**
     * With classes, it marks the assigned class, removes other grades for type 17, and shows the
     * list in multi-choice mode. It pre-checks classes named by the classId argument or held in
     * selectedClassIds, then syncs selectedClassIds from those checks. Without classes, it shows
     * the create and join tabs and an empty view. It runs again after each class reload.
     */
    @Override
    public void initContentView() {
        if (classItems != null && !classItems.isEmpty()) {
            if (!TextUtils.isEmpty(assignedClassId)) {
                for (ClassItem item : classItems) {
                    if (TextUtils.equals(assignedClassId, item.classId)) {
                        item.assigned = true;
                    }
                }
            }
            // The iterator allows removal while walking the list. Filtering happens before the
            // adapter gets the items, so row positions match classItems indexes when checks are
            // set below.
            if (17 == assignType) {
                Iterator<ClassItem> iterator = classItems.iterator();
                while (iterator.hasNext()) {
                    ClassItem item = iterator.next();
                    if (!TextUtils.equals(item.grade, gradeNo)) {
                        iterator.remove();
                    }
                }
            }
            tabLayout.setVisibility(View.GONE);
            selectClassContent.setVisibility(View.VISIBLE);
            classListAdapter.setItems(classItems);
            selectClassListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
            selectClassListView.setOnItemClickListener(itemClickListener);
            // The match is by substring, so an argument holding several ids checks each class
            // whose id it contains.
            if (classId != null) {
                for (ClassItem item : classItems) {
                    if (classId.contains(item.classId)) {
                        selectClassListView.setItemChecked(classItems.indexOf(item), true);
                    }
                }
            }
            // Restores the remembered selection by position; indexOf works because the adapter
            // holds the same list.
            if (selectedClassIds.size() > 0) {
                for (ClassItem item : classItems) {
                    if (selectedClassIds.contains(item.classId)) {
                        selectClassListView.setItemChecked(classItems.indexOf(item), true);
                    }
                }
            }
            // Rebuilds selectedClassIds from the rows now checked. This drops classes with status
            // "1" or locked even if they were pre-checked.
            saveCheckedClasses();

            // When range mode applies, each row gets a range action. It opens
            // ClassLayeringFragment with the class's current groups and temporary students, and
            // the range chosen there is copied back into the item's four lists in place before the
            // adapter redraws.
            if (showRewardHelpDialog()) {
                classListAdapter.setRangeMode(1);
                classListAdapter.setOnAssignRangeClickListener(new ClassListAdapter.OnAssignRangeClickListener() {
                    @Override
                    public void onAssignRangeClick(final ClassItem classItem) {
                        BoxLogUtils.logEvent("906");
                        Bundle bundle = new Bundle();
                        bundle.putString("class_id", classItem.classId);
                        bundle.putString("class_name", classItem.className);
                        bundle.putStringArrayList("selectedGroupIds", classItem.groupIds);
                        bundle.putStringArrayList("selectedGroupNames", classItem.groupNames);
                        bundle.putStringArrayList("tempgroupStudentIds", classItem.tempStudentIds);
                        bundle.putStringArrayList("tempgroupStudentNames", classItem.tempStudentNames);
                        ClassLayeringFragment fragment =
                                BaseUIFragment.newFragment(getActivity(), ClassLayeringFragment.class);
                        fragment.setArguments(bundle);
                        fragment.setRangeListener(new ClassLayeringFragment.OnSelectedRangeListener() {
                            @Override
                            public void onRangeSelected(List<String> groupIds, List<String> groupNames,
                                                        List<String> studentIds, List<String> studentNames) {
                                classItem.groupIds.clear();
                                classItem.groupIds.addAll(groupIds);
                                classItem.groupNames.clear();
                                classItem.groupNames.addAll(groupNames);
                                classItem.tempStudentIds.clear();
                                classItem.tempStudentIds.addAll(studentIds);
                                classItem.tempStudentNames.clear();
                                classItem.tempStudentNames.addAll(studentNames);
                                // The label 临时指定学生 (temporarily assigned students) in groupNames
                                // follows tempStudentIds: it is removed when no students remain
                                // and added once when some exist.
                                if (classItem.tempStudentIds.isEmpty()) {
                                    classItem.groupNames.remove("临时指定学生");
                                } else if (!classItem.groupNames.contains("临时指定学生")) {
                                    classItem.groupNames.add("临时指定学生");
                                }
                                classListAdapter.notifyDataSetChanged();
                            }
                        });
                        showFragment(fragment);
                    }
                });
            }
        } else {
            selectClassContent.setVisibility(View.GONE);
            tabLayout.setVisibility(View.VISIBLE);
            getUIFragmentHelper().getEmptyView().setTopMargin(UIUtils.dip2px(114));
            getUIFragmentHelper().getEmptyView().showEmpty(R.drawable.icon_class_empty, "您还没有任何班级", "建议创建班级或添加现有班级", null, null);
        }

    }

    /**
     * Despite its name, decides whether per-class range selection is offered and whether layering
     * events are logged. It is false whenever groupId is set. Otherwise it is true for reuse
     * outside the reading, dubbing and word hero pages, and for the generic, math generic new,
     * topic, science, preview and reading types. It is also true for normal outside dubbing and
     * word hero, and for type "11" with subject "2".
     */
    protected boolean showRewardHelpDialog() {
        return TextUtils.isEmpty(groupId) && (
                (reuse && !TextUtils.equals(pageType, "homework_type_reading") && !TextUtils.equals(pageType, "homework_type_english_dubbing") && !TextUtils.equals(pageType, "homework_type_english_word_hero"))
                        || TextUtils.equals(homeworkType2, "homework_type_generic")
                        || TextUtils.equals(homeworkType2, "homework_type_math_generic_new")
                        || TextUtils.equals(homeworkType2, "homework_type_topic")
                        || (
                        TextUtils.equals(homeworkType2, "homework_type_normal") && !TextUtils.equals(pageType, "homework_type_english_dubbing")
                                && !TextUtils.equals(pageType, "homework_type_english_word_hero"))
                        || TextUtils.equals(homeworkType2, "homework_type_science")
                        || TextUtils.equals(homeworkType2, "homework_type_preview")
                        || TextUtils.equals(homeworkType2, "homework_type_reading")
                        || (TextUtils.equals(homeworkType2, "11") && TextUtils.equals(subjectType, "2")));
    }

    /**
     * Nothing to do on change: createAssignRequest reads rewardSwitch directly when it builds the
     * request.
     */
    @Override
    protected void onRewardSwitchChanged(boolean isChecked) {

    }

    /**
     * Nothing to do on change: createAssignRequest reads showRankSwitch directly.
     */
    @Override
    protected void onRankSwitchChanged(boolean isChecked) {

    }

    /**
     * Checks the homework name where one is required, then takes the assign-now path
     * (submitAssign2) or the scheduled path (submitAssignWithTime). Event 876 is logged for every
     * submit, and 8113 also for the paper test page.
     */
    @Override
    public void submitAssign() {
        logAssignEvent("876");
        if (TextUtils.equals(String.valueOf(28), pageType)) {
            logAssignEvent("8113");
        }

        // On the reading page, a new homework needs a trimmed name of at least 2 characters; reuse
        // skips this check.
        if (TextUtils.equals("homework_type_reading", pageType)) {

            homeworkName = nameEdit.getText().toString().trim();

            if (!reuse && TextUtils.isEmpty(homeworkName)) {
                ToastUtil.showToast(getActivity(), "请输入练习名称");
                return;
            }

            if (!reuse && homeworkName.length() < 2) {
                ToastUtil.showToast(getActivity(), "练习名称在2-10个字符");
                return;
            }
        }

        // Chinese normal, reading and package types need a trimmed name of at least 2 characters
        // even when reused, as does the riddles page when the subject is also "1". The upper bound
        // comes only from the 15-character input filter.
        if (TextUtils.equals("1", subjectType) && (TextUtils.equals(homeworkType2, "homework_type_normal")
                || TextUtils.equals(homeworkType2, "homework_type_reading")
                || TextUtils.equals(homeworkType2, "homework_type_package")
                || TextUtils.equals("homework_type_riddles", pageType))) {
            homeworkName = nameEdit.getText().toString().trim();
            if (TextUtils.isEmpty(homeworkName)) {
                ToastUtil.showToast(getActivity(), "请输入练习名称");
                return;
            }

            if (homeworkName.length() < 2) {
                ToastUtil.showToast(getActivity(), "练习名称在2-15个字符");
                return;
            }

        }

        if (immediate) {
            submitAssign2();
        } else {
            submitAssignWithTime();
        }
    }

    /**
     * getCheckedItemPositions can keep an entry with value false after a row is unchecked, so only
     * true values count. Example: rows 0 and 2 checked with row 2 locked gives only row 0's id.
     */
    private void saveCheckedClasses() {
        selectedClassIds.clear();
        SparseBooleanArray checkedItems = selectClassListView.getCheckedItemPositions();
        if (checkedItems != null) {
            for (int i = 0; i < checkedItems.size(); i++) {
                if (checkedItems.valueAt(i)) {
                    ClassItem item = classListAdapter.getItem(checkedItems.keyAt(i));
                    if (!"1".equals(item.classStatus) && !item.isLocked) {
                        selectedClassIds.add(item.classId);
                    }
                }
            }
        }
    }

    // 选中班级中指定了分组或临时学生的布置范围
    private String buildAssignRangeJson() {
        // Produces a JSON array with one {classId, groupIds, studentIds} object for each checked,
        // usable class that has a group or temporary student. Classes with neither are left out,
        // so a selection with no narrowed range gives "[]". Example: one class with group g1 and
        // no students gives [{"classId":…, "groupIds":["g1"], "studentIds":[]}].
        JSONArray array = new JSONArray();
        SparseBooleanArray checkedItems = selectClassListView.getCheckedItemPositions();
        if (checkedItems != null) {
            for (int i = 0; i < checkedItems.size(); i++) {
                if (checkedItems.valueAt(i)) {
                    ClassItem item = classListAdapter.getItem(checkedItems.keyAt(i));
                    if (!"1".equals(item.classStatus) && !item.isLocked
                            && (!item.groupIds.isEmpty() || !item.tempStudentIds.isEmpty())) {
                        JSONObject object = new JSONObject();
                        try {
                            object.put("classId", item.classId);
                            JSONArray groupArray = new JSONArray();
                            for (String id : item.groupIds) {
                                groupArray.put(id);
                            }
                            object.put("groupIds", groupArray);
                            JSONArray studentArray = new JSONArray();
                            for (String id : item.tempStudentIds) {
                                studentArray.put(id);
                            }
                            object.put("studentIds", studentArray);
                            array.put(object);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        return array.toString();
    }

    @Override
    protected BaseObject createAssignRequest() {
        // Assign type 14 logs the assign event with its type, and others log it plainly.
        if (14 == assignType) {
            Map<String, String> params = new HashMap<>();
            params.put("type", "" + assignType);
            UmengUtils.logEvent(UmengUtils.homeworkAssign, params);
        } else {
            UmengUtils.onEvent(UmengUtils.homeworkAssign);
        }
        // Both times go in epoch seconds. A publish time of -1 is sent when immediate is set, and
        // a deadline of -1 means no limit.
        long publishTime = publishCalendar.getTimeInMillis() / 1000;
        long endTime = endCalendar.getTimeInMillis() / 1000;
        // The deadline is unlimited only when the label reads exactly 不限时间 (no time limit).
        if ("不限时间".equals(endTimeText.getText().toString())) {
            endTime = -1;
        }
        // Reuse sends the existing homeworkId with classes, group, times, reward, ranking, name
        // and range to the reuse URL; no entry keys are sent.
        if (reuse) {
            return new DataAcquirer<OnlineAssignWork>().post(OnlineServices.getReuseHomeworkUrl(),
                    OnlineServices.buildEditHomeworkParams(
                            homeworkId, subjectType, groupId, selectedClassIds, (
                                    immediate ? -1 : publishTime), endTime, rewardSwitch.isSelected(), rewardCoins,
                            (showRankSwitch.isSelected() ? "1" : "0"), homeworkName, buildAssignRangeJson()), new OnlineAssignWork());
        } else {
            List<KeyValuePair> params;
            // English (subject "2") groups the selected words by course section as
            // [{"courseSectionId": id, "words": [item names]}]. wordsJson keeps its earlier value
            // when no words are found, and is always emptied for the word hero page.
            if (TextUtils.equals(this.subjectType, "2")) {
                JSONArray wordsArray = new JSONArray();
                HashMap<String, List<OnlineCourseTree.Word>> mapWords = homeworkService.getWordsForIds(entryKeys);
                if (mapWords != null) {
                    for (String key : mapWords.keySet()) {
                        List<OnlineCourseTree.Word> words = mapWords.get(key);
                        JSONObject object = new JSONObject();
                        JSONArray words1 = new JSONArray();
                        try {
                            object.put("courseSectionId", key);

                            for (OnlineCourseTree.Word word : words) {
                                words1.put(word.itemName);
                            }
                            object.put("words", words1);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        wordsArray.put(object);
                    }
                }
                if (wordsArray.length() > 0) {
                    wordsJson = wordsArray.toString();
                }
                if (TextUtils.equals(pageType, "homework_type_english_word_hero")) {
                    wordsJson = "";
                }
                // The web view page sends "1" in its flag slot, and the preview page sends 1 in
                // the preview flag; other pages send "" and 0.
                params = OnlineServices.buildAssignWordsParams(this.subjectType, entryKeys, entryTitles, selectedClassIds,
                        chapterId, immediate ? -1 : publishTime, endTime, groupId, rewardSwitch.isSelected(), rewardCoins,
                        (showRankSwitch.isSelected() ? "1" : "0"), homeworkName, rangeType, extraParam, buildAssignRangeJson(),
                        (TextUtils.equals(pageType, "hybird_webview") ? "1" : ""),
                        TextUtils.equals("homework_type_preview", pageType) ? 1 : 0, book.bookId, book.editionId, wordsJson);
                // The dictation page sends its mode, and the word hero page always sends mode 3.
                if (TextUtils.equals(pageType, "homework_type_english_dictation")) {
                    params.add(new KeyValuePair("englishDictationType", "" + dictationType));
                } else if (TextUtils.equals(pageType, "homework_type_english_word_hero")) {
                    params.add(new KeyValuePair("englishDictationType", "3"));
                }
            } else {
                // Other subjects send empty strings for the three trailing word-related
                // parameters.
                params = OnlineServices.buildAssignHomeworkParams(this.subjectType, entryKeys, entryTitles, selectedClassIds,
                        chapterId, immediate ? -1 : publishTime, endTime, groupId, rewardSwitch.isSelected(), rewardCoins,
                        (showRankSwitch.isSelected() ? "1" : "0"), homeworkName, rangeType, extraParam, buildAssignRangeJson(),
                        (TextUtils.equals(pageType, "hybird_webview") ? "1" : ""),
                        TextUtils.equals("homework_type_preview", pageType) ? 1 : 0, book.bookId, book.editionId, "", "", "");
                // Recommended baskets add isRecommend=1 and the basket's category names as
                // packageIds.
                if (isRecommendType()) {
                    params.add(new KeyValuePair("isRecommend", "1"));
                    params.add(new KeyValuePair("packageIds", RecommendHomeworkBasket.getInstance().getCategoryNames()));
                }
            }
            return new DataAcquirer<OnlineAssignWork>().post(OnlineServices.ASSIGN_HOMEWORK(), params, new OnlineAssignWork());
        }
    }

    /**
     * Runs after a successful assign. It stores a per-grade class choice, logs, resets the
     * free-question and role-reading helpers, and clears the basket that fed this page (new
     * homework only). It then closes the fragment stack, shows a toast, and opens either an invite
     * dialog or the notification page, and finally messages the IM groups.
     */
    @Override
    protected void handleAssignResult(BaseObject result) {
        // For subject "0", remembers the first selected class under a key that includes the grade
        // id. Both submit paths refuse an empty selection, so index 0 exists.
        if (this.subjectType.equalsIgnoreCase("0")) {
            BookItem book = homeworkService.getSelectedBook("0", 1);
            if (book != null) {
                PreferencesController.putString("RECOMMEND_ASSIGN_CLASS_ID" + (book.gradeId), selectedClassIds.get(0));
            }
        }

        // A non-empty wordsJson marks an English word-card assignment for logging.
        if(!TextUtils.isEmpty(wordsJson)){
            UmengUtils.onEvent("assign_cihui_wordcard_success");
            BoxLogUtils.logEvent("1269");
        }
        if (selectedClassIds != null && selectedClassIds.size() > 0) {
            for (String classId : selectedClassIds) {
                if (initialClassIds != null) {
                    HashMap<String, String> params = new HashMap<>();
                    if (initialClassIds.contains(classId)) {
                        params.put("classType", "1");
                    } else {
                        params.put("classType", "2");
                    }
                }
            }
        }

        // Recommended baskets also log their category JSON.
        if (isRecommendType()) {
            HashMap<String, String> params = new HashMap<>();
            params.put("extensionJson", RecommendHomeworkBasket.getInstance().getCategoryJson());
            BoxLogUtils.logEventWithParams("rqpack", params, false);
        }
        FreeQuestionHelper.getInstance().reset();
        RolesReadingHelper.getInstance().clear();
        logLayeringStatus();
        ActionUtils.sendHomeworkChange();
        ActionUtils.sendHomeworkChange();
        updateDialogCount();

        // Only new homework clears its source. Multi-course and article pages clear the
        // multi-course basket, and math generic new clears the math selections after setting a
        // per-user flag the first time generic questions were used. Reading clears the readings.
        // The remaining pages except the web view clear the general basket, apart from preview,
        // which only logs. Reuse only logs event 898.
        if (!reuse) {
            if ("multiCourse".equals(pageType) || "homework_type_english_article".equals(pageType)) {
                homeworkService.clearMultiCourseBasket();
            } else if (TextUtils.equals(pageType, "homework_type_math_generic_new")) {
                if (!PreferencesController.getBoolean("assigned_fb_homework" + Utils.getCurrentUserId(), false) && homeworkService.hasGenericQuestions()) {
                    PreferencesController.getDefaultInstance().putBoolean("assigned_fb_homework" + Utils.getCurrentUserId(), true);
                }
                homeworkService.clearMathSelections();
            } else if (TextUtils.equals("homework_type_reading", pageType)) {
                homeworkService.clearReadings();
            } else if (!TextUtils.equals("hybird_webview", pageType)) {
                if (TextUtils.equals("homework_type_preview", pageType)) {
                    HashMap<String, String> params = new HashMap<>();
                    // This needs result to be an OnlineAssignWork with at least one entry in
                    // homeworkList.
                    params.put("homeworkId", ((OnlineAssignWork) result).homeworkList.get(0).homeworkId);
                    if ("1".equals(this.subjectType)) {
                        UmengUtils.onEvent("preview_homework_confirm_assign_chinese");
                        BoxLogUtils.logEventWithParams("714", params, false);
                    } else if ("2".equals(this.subjectType)) {
                        UmengUtils.onEvent("preview_homework_confirm_assign_english");
                        BoxLogUtils.logEventWithParams("719", params, false);
                    }

                } else if (TextUtils.equals("homework_type_science", pageType)) {
                    HashMap<String, String> params = new HashMap<>();
                    params.put("homeworkId", ((OnlineAssignWork) result).homeworkList.get(0).homeworkId);
                    BoxLogUtils.logEventWithParams("1017", params, false);
                    UmengUtils.logEvent("Science_buzhi_richangzuoye_selectclass_querenbuzhi_queren_click", params);
                    homeworkService.clearBasket();
                } else {
                    homeworkService.clearBasket();
                }
            }
        } else {
            BoxLogUtils.logEvent("898");
        }
        // The stacked fragments close before the toast and the next page appear.
        removeAllFragment();
        if (result instanceof OnlineAssignWork) {
            OnlineAssignWork work = (OnlineAssignWork) result;
            if (work != null) {
                // A positive experience value is added to the success toast.
                if (work.experience > 0) {
                    ToastUtil.showToast(getActivity(), "布置练习成功," + getResources().getString(R.string.achieve_task_tip) + work.experience + "经验值");
                } else {
                    ToastUtil.showToast(getActivity(), "布置练习成功");
                }
            }

            // 试卷增强活动弹框展示条件
            if (TextUtils.equals(String.valueOf(28), pageType)) {
                // Paper test type 2 stores the current user id under the enhance-activity popup
                // key.
                if (paperTestType == 2) {
                    AppPreferences.setValue("pop_enahnce_activity_dialog", Utils.getCurrentUserId());
                }
            }
            // popType 1 opens the invite page with the server's title and URL instead of the
            // notification page.
            if (work.popType == 1) {
                Bundle params = new Bundle();
                params.putString("type", "task");
                params.putString("title", work.popTitle);
                params.putString("url", work.popUrl);
                FrameDialog.create(getActivity(), InviteDialog.class, params).show(this);
            } else {
                UmengUtils.onEvent(UmengUtils.bHomeworkinfoLoad);
                if (TextUtils.equals("homework_type_science", pageType)) {
                    BoxLogUtils.logEvent("1018");
                    UmengUtils.onEvent("Science_buzhi_richangzuoye_tongzhi_active");
                }
                // Every listed class gets a boolean preference keyed by its class id: true if it
                // was selected, false if not. This runs only when something was selected.
                if (selectedClassIds.size() > 0) {
                    for (ClassItem item : classItems) {
                        if (selectedClassIds.contains(item.classId)) {
                            AppPreferences.setValue(item.classId, true);
                        } else {
                            AppPreferences.setValue(item.classId, false);
                        }
                    }
                }
                // The notification page receives the created homework list with the subject,
                // timing, reuse and assign type, plus whether this assign type allows notification
                // sharing.
                Bundle bundle = new Bundle();
                bundle.putString("subject_type", subjectType);
                bundle.putBoolean("need_log", isMathNewAssign());
                bundle.putSerializable("assignWorkInfoList", (Serializable) work.homeworkList);
                bundle.putBoolean("isImmediately", immediate);
                bundle.putBoolean("reuse", reuse);
                bundle.putInt("homework_assign_type", assignType);
                bundle.putBoolean("from_share_homework_notification", NotifyUtils.isAllowedType(assignType));
                HomeworkNotificationFragment notification = BaseUIFragment.newFragment(getActivity(), HomeworkNotificationFragment.class);
                notification.setArguments(bundle);
                showFragment(notification);
            }

            // The IM message goes out after either the invite dialog or the notification page.
            notifyImHomework(work);

        } else {
            ToastUtil.showToast(getActivity(), "布置练习成功");
        }
    }

    private void notifyImHomework(OnlineAssignWork work) {
        // Collects each created homework's id, and its class id into homeworkTitle, as parallel
        // lists, then sends them to the IM service with type 3. Without a homework list, both
        // lists stay empty and the call still happens.
        IMHomeworkService imHomeworkService = (IMHomeworkService) getSystemService("service_im_teacher");
        List<String> homeworkIds = new ArrayList<>();
        List<String> homeworkTitle = new ArrayList<>();
        if (work != null && work.homeworkList != null) {
            for (int i = 0; i < work.homeworkList.size(); i++) {
                homeworkIds.add(work.homeworkList.get(i).homeworkId);
                homeworkTitle.add(work.homeworkList.get(i).classId);
            }
        }
        imHomeworkService.sendHomeworkMessageToGroups(3, homeworkIds, homeworkTitle);
    }

    /**
     * Logs only when range mode applies. Events 908 and 909 are logged if any checked class has
     * temporary students, 908 alone if only groups were chosen, and 907 otherwise.
     */
    private void logLayeringStatus() {
        if (showRewardHelpDialog()) {
            boolean hasStudent = false;
            boolean hasGroup = false;
            SparseBooleanArray checkedItems = selectClassListView.getCheckedItemPositions();
            if (checkedItems != null) {
                for (int i = 0; i < checkedItems.size(); i++) {
                    if (checkedItems.valueAt(i)) {
                        ClassItem item = classListAdapter.getItem(checkedItems.keyAt(i));
                        if (!item.tempStudentIds.isEmpty()) {
                            hasStudent = true;
                        }
                        if (!item.groupIds.isEmpty()) {
                            hasGroup = true;
                        }
                    }
                }
            }
            if (hasStudent) {
                BoxLogUtils.logEvent("908");
                BoxLogUtils.logEvent("909");
            } else if (hasGroup) {
                BoxLogUtils.logEvent("908");
            } else {
                BoxLogUtils.logEvent("907");
            }
        }
    }

    /**
     * Sets the invite popup code by page. On multi-course and article pages, subject "1" picks the
     * Chinese reading or Chinese count code, and any other subject the English count code. Math
     * generic new picks the math count code, and other pages leave it unchanged.
     */
    private void updateDialogCount() {
        if (TextUtils.equals("multiCourse", pageType) || TextUtils.equals("homework_type_english_article", pageType)) {
            if (subjectType.equals("1")) {
                if (homeworkService.isChineseReading()) {
                    DialogManager.getInstance().setInvitePopCode("chineseReading");
                } else {
                    DialogManager.getInstance().setInvitePopCode("chineseHomeworkCount");
                }
            } else {
                DialogManager.getInstance().setInvitePopCode("englishHomeworkCount");
            }
        } else if (TextUtils.equals("homework_type_math_generic_new", pageType)) {
            DialogManager.getInstance().setInvitePopCode("mathHomeworkCount");
        }
    }

    private void showEndTimeGuide() {
        // The guide targets the deadline panel after a 500 ms delay. The per-user flag is set at
        // once, so onGet offers the guide only the first time for each user.
        UiThreadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                GuideBuilder builder = new GuideBuilder(getActivity());
                builder.setTargetView(endPanel).setAlpha(180).addComponent(new AssignEndTimeGuideComponent()).show(EnSelectClassFragment.this);
            }
        }, 500);

        PreferencesController.putBoolean("has_end_time" + Utils.getCurrentUserId(), true);
    }

    /**
     * Formats the scheduled publish time as year, month and day with Chinese unit characters, then
     * hour and minute.
     */
    @SuppressLint("SimpleDateFormat")
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");

    /**
     * The picked publish time. createAssignRequest sends -1 instead while immediate is true, but
     * the deadline logic and the end picker still use this value.
     */
    private Calendar publishCalendar = Calendar.getInstance(Locale.CHINESE);
    /**
     * True means assign now. Only the publish picker changes it, so a new page starts as assign
     * now.
     */
    private boolean immediate = true;
    /**
     * English word-card JSON built in createAssignRequest and read in handleAssignResult.
     */
    private String wordsJson;
    private BookItem book;

    /**
     * A picked time equal to now to the minute (same year, month, day, hour and minute) counts as
     * assign now; any other time shows a relative label and schedules. Either way publishCalendar
     * takes the picked time, the deadline is pushed after it if needed, and the reward switch is
     * refreshed. Example: at 10:05:40, picking 10:05 is immediate and picking 10:06 is scheduled.
     */
    private DatePickerDialog.DatePickerListener publishTimeListener = new DatePickerDialog.DatePickerListener() {

        @Override
        public void onDateSelected(Calendar calendar) {
            Calendar calendar2 = Calendar.getInstance(Locale.CHINESE);
            if (calendar2.get(Calendar.YEAR) == calendar.get(Calendar.YEAR)
                    && calendar2.get(Calendar.MONTH) == calendar
                    .get(Calendar.MONTH)
                    && calendar2.get(Calendar.DAY_OF_MONTH) == calendar
                    .get(Calendar.DAY_OF_MONTH)
                    && calendar2.get(Calendar.HOUR_OF_DAY) == calendar
                    .get(Calendar.HOUR_OF_DAY)
                    && calendar2.get(Calendar.MINUTE) == calendar
                    .get(Calendar.MINUTE)) {
                publishTimeText.setText("立即布置");
                immediate = true;
            } else {
                String laster = DateUtils.formatRelativeTime(calendar.getTimeInMillis() / 1000, System.currentTimeMillis() / 1000);
                publishTimeText.setText(laster);
                immediate = false;
            }
            publishCalendar.setTime(calendar.getTime());

            adjustEndTime(publishCalendar);
            refreshRewardSwitch(calendar);
        }

    };

    /**
     * The deadline. initEndTime, the deadline picker and adjustEndTime set it; createAssignRequest
     * reads it.
     */
    private Calendar endCalendar = Calendar.getInstance(Locale.CHINESE);
    private String homeworkName;
    private String chapterId;
    private int rangeType;
    private String extraParam;

    /**
     * Shows the picker's display text and copies the picked time when one is given; a null
     * calendar keeps the previous time. It stores the option label so that reopening the picker
     * restores it. The no-limit option is later detected from the displayed text, not from
     * endCalendar.
     */
    private DateEndPickerDialog.DatePickerListener endTimeListener = new DateEndPickerDialog.DatePickerListener() {
        @Override
        public void onDateTimeSelected(Calendar calendar, String display, String value) {
            endTimeText.setText(display);
            if (calendar != null) {
                endCalendar.setTime(calendar.getTime());
            }
            endTimeLabel = value;

            switch (value) {
                case "自选时间":
                    break;
                case "一周后":
                    break;
                case "不限时间":
                    break;
            }
        }
    };

    private void initEndTime() {
        // The default deadline is 22:00 today if endCalendar (the fragment's creation time unless
        // already changed) is before 21:00 today, else 22:00 tomorrow. Only the hour and minute
        // are reset, so seconds and milliseconds stay. Example: created at 20:30 gives today
        // 22:00; created at 21:10 gives tomorrow 22:00.
        Calendar calendar = Calendar.getInstance(Locale.CHINESE);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.HOUR_OF_DAY, 21);

        if (endCalendar.getTimeInMillis() < calendar.getTimeInMillis()) {
            endTimeLabel = "当日 22:00";
            endCalendar.set(Calendar.MINUTE, 0);
            endCalendar.set(Calendar.HOUR_OF_DAY, 22);
            endTimeText.setText(DateUtils.formatRelativeTime(endCalendar.getTimeInMillis() / 1000, System.currentTimeMillis() / 1000));
        } else {
            endTimeLabel = "次日 22:00";
            endCalendar.set(Calendar.MINUTE, 0);
            endCalendar.set(Calendar.HOUR_OF_DAY, 22);
            endCalendar.add(Calendar.DAY_OF_MONTH, 1);
            endTimeText.setText(DateUtils.formatRelativeTime(endCalendar.getTimeInMillis() / 1000, System.currentTimeMillis() / 1000));
        }
    }

    /**
     * 结束时间必须是发布时间之后
     * 发布时间在21:00之后时，截止时间顺延到次日22:00
     *
     * @param userCalendar 用户选择的发布时间
     */
    private void adjustEndTime(Calendar userCalendar) {
        // An unlimited deadline is never moved, whatever publish time is picked.
        if ("不限时间".equals(endTimeText.getText().toString())) {
            return;
        }

        // If the deadline is before the new publish time, it moves to 22:00 on the publish day, or
        // the next day when publishing at 21:00 or later, and a dialog tells the teacher. Example:
        // deadline today 22:00 and publish today 23:00 gives tomorrow 22:00.
        int userHour = userCalendar.get(Calendar.HOUR_OF_DAY);
        if (endCalendar.getTimeInMillis() < userCalendar.getTimeInMillis()) {
            endCalendar.setTimeInMillis(userCalendar.getTimeInMillis());
            endCalendar.set(Calendar.MINUTE, 0);
            endCalendar.set(Calendar.HOUR_OF_DAY, 22);
            endTimeLabel = "当日 22:00";
            if (userHour >= 21) {
                endCalendar.add(Calendar.DATE, 1);
                endTimeLabel = "次日 22:00";
            }
            DialogUtils.showMessageDialog(getActivity(), "截止时间已调整", "确定", "", "您已将发布时间调整为既定的截止时间之后"
                    + "，故截止时间"
                    + "已被自动调整为 " + DateUtils.formatRelativeTime(endCalendar.getTimeInMillis() / 1000, System.currentTimeMillis() / 1000), new DialogUtils.OnDialogListener() {
                @Override
                public void onDialogResult(FrameDialog dialog, int result) {
                    dialog.dismiss();
                }
            }).show(this);
        } else {
            // If the deadline is still later, it moves to 22:00 the next day only when publishing
            // at or after 21:00, on the deadline's day of month, with no time explicitly picked in
            // the deadline picker. Example: publish at 21:30 with the deadline at 22:00 the same
            // day gives the next day 22:00.
            int userDay = userCalendar.get(Calendar.DAY_OF_MONTH);
            int endDay = endCalendar.get(Calendar.DAY_OF_MONTH);
            if (userHour >= 21 && userDay == endDay && (endDatePicker == null || !endDatePicker.isTimeSelected())) {
                endCalendar.set(Calendar.MINUTE, 0);
                endCalendar.set(Calendar.HOUR_OF_DAY, 22);
                endCalendar.add(Calendar.DATE, 1);
                endTimeLabel = "次日 22:00";
                DialogUtils.showMessageDialog(getActivity(), "截止时间已调整", "确定", "", "您将发布时间调整为21:00之后，故截止时间已被自动调整为第二天22:00"
                        , new DialogUtils.OnDialogListener() {
                    @Override
                    public void onDialogResult(FrameDialog dialog, int result) {
                        dialog.dismiss();
                    }
                }).show(this);
            }
        }

        // A 一周后 (one week later) label becomes an absolute year, month-day and hour; other labels
        // get the relative form.
        if (endTimeText.getText().toString().contains("一周后")) {
            endTimeText.setText(endCalendar.get(Calendar.YEAR) + "年" +
                    DateUtils.formatMonthDay(endCalendar.getTimeInMillis() / 1000) + " " + endCalendar.get(Calendar.HOUR_OF_DAY) + ":00");
        } else {
            endTimeText.setText(DateUtils.formatRelativeTime(endCalendar.getTimeInMillis() / 1000, System.currentTimeMillis() / 1000));
        }
    }

    /**
     * Gives 截止时间不限 (deadline unlimited) or 截止时间为 (deadline is) followed by the shown deadline
     * text.
     */
    private String getEndTimeText() {
        return "不限时间".equals(endTimeText.getText().toString())
                ? "截止时间不限" : "截止时间为" + endTimeText.getText().toString();
    }

    public void submitAssign2() {
        // A new homework needs at least one entry key. Any submit, reuse included, needs at least
        // one usable class.
        if (!reuse && entryKeys.isEmpty()) {
            ToastUtils.showShortToast(getActivity(), "出题框中没有习题");
            return;
        }

        if (selectedClassIds.isEmpty()) {
            ToastUtil.showToast(getActivity(), "请选择班级");
            return;
        }

        if ("10".equals(subjectType)) {
            BoxLogUtils.logEvent("1016");
            UmengUtils.onEvent("Science_buzhi_richangzuoye_selectclass_querenbuzhi_click");
        }
        logAssignEvent("877");
        if (isMathGenericNew()) {
            BoxLogUtils.logEvent("600172");
        }
        if (isRecommendType()) {
            BoxLogUtils.logEvent("600197");
        }
        // Id 2 is not handled in this class's onProcess, so the base class performs the submit
        // load.
        loadData(2, 2);
    }

    private void submitAssignWithTime() {
        // Same checks as submitAssign2, then the same id 2 load; only the logging differs.
        if (!reuse && entryKeys.isEmpty()) {
            ToastUtils.showShortToast(getActivity(), "出题框中没有习题");
            return;
        }

        if (selectedClassIds.isEmpty()) {
            ToastUtil.showToast(getActivity(), "请选择班级");
            return;
        }

        logAssignEvent("877");
        loadData(2, 2);

        String message = "习题将于<font color='#48c2ff'>" + dateFormat.format(publishCalendar.getTime()) + "</font>" +
                "布置给学生," + getEndTimeText();
    }

    /**
     * The publish picker; a new one is created on each panel click.
     */
    private DatePickerDialog datePicker;
    /**
     * Kept so adjustEndTime can ask whether a deadline time was explicitly picked; it stays null
     * until the deadline panel is first opened.
     */
    private DateEndPickerDialog endDatePicker;
    /**
     * Option label of the current deadline. initEndTime, the picker and adjustEndTime set it, and
     * it is passed back to the picker as its selected option.
     */
    private String endTimeLabel;
    /**
     * Set only by the preview page branch of loadEntries; fillPreviewType reads it.
     */
    private PreviewHomeworkQuestionInfo previewInfo;

    @Override
    @Instrumented
    public void onClick(View v) {
        switch (v.getId()) {
            // The tabs open class creation or class search; after a change there, the class-change
            // broadcast reloads this list.
            case R.id.create_class_tab:
                showFragment((CreateClassFragment) Fragment.instantiate(getActivity(), CreateClassFragment.class.getName()));
                break;
            case R.id.join_class_tab:
                showFragment((SearchClassFragment) Fragment.instantiate(getActivity(), SearchClassFragment.class.getName()));
                break;
            // The publish panel logs the click with the page's parameters and opens a picker that
            // always starts from now rather than from publishCalendar.
            case R.id.rl_sec_panal: {
                HashMap<String, String> params = new HashMap<>();
                params.put("subject", subjectType);
                params.put("assignType", reuse ? "1" : "0");
                params.put("type", "" + assignType);
                params.put("dictationType", "" + dictationType);
                UmengUtils.logEvent("homework_assign_time", params);
                BoxLogUtils.logEventWithParams("1147", params, false);

                datePicker = DatePickerDialog.newInstance(getActivity());
                datePicker.setDatePickerListener(publishTimeListener);
                datePicker.resetToCurrentTime();
                datePicker.setOnDialogDismissListener(new FrameDialog.OnDialogDismissListener() {
                    @Override
                    public void onDialogDismiss() {
                    }
                });
                datePicker.show(this);
            }
            break;
            // The deadline panel logs the click and opens a picker that starts on the current
            // option, with publishCalendar as its base time.
            case R.id.rl_sec_panal_end: {
                HashMap<String, String> params = new HashMap<>();
                params.put("subject", subjectType);
                params.put("assignType", reuse ? "1" : "0");
                params.put("type", "" + assignType);
                params.put("dictationType", "" + dictationType);
                UmengUtils.logEvent("b_chooseclass_ddl_click", params);
                BoxLogUtils.logEventWithParams("1148", params, false);

                endDatePicker = DateEndPickerDialog.newInstance(getActivity());
                endDatePicker.setSelectedOption(endTimeLabel);
                endDatePicker.setDatePickerListener(endTimeListener);
                endDatePicker.setBaseTime(publishCalendar);
                endDatePicker.setOnDialogDismissListener(new FrameDialog.OnDialogDismissListener() {
                    @Override
                    public void onDialogDismiss() {
                    }
                });
                endDatePicker.show(this);
            }
            break;
            default:
                break;
        }
    }

    private LinearLayout tabLayout;

    // 过滤 emoji 等符号输入
    InputFilter emojiFilter = new InputFilter() {
        // The pattern is compiled once per filter instance rather than per keystroke.
        Pattern emojiPattern = Pattern.compile("[\ud83c\udc00-\ud83c\udfff]|[\ud83d\udc00-\ud83d\udfff]|[\u2600-\u27ff]",
                Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);

        // Under the InputFilter contract, returning "" drops the whole inserted chunk when any
        // part matches, and null keeps the input as typed.
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            if (emojiPattern.matcher(source).find()) {
                return "";
            }
            return null;
        }
    };

    /**
     * Removes every character outside U+4E00–U+9FA5, A–Z, a–z and 0–9, spaces and punctuation
     * included. Example: "第1课 Review!" becomes "第1课Review".
     */
    public static String stripSpecialChars(String in) throws PatternSyntaxException {
        String regEx = "[^\\u4E00-\\u9FA5A-Za-z0-9]";
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(in);
        return m.replaceAll("").trim();
    }

    @Override
    public void finish() {
        // Assign type 16 logs an extra event before finishing.
        if (16 == assignType) {
            BoxLogUtils.logEvent("600036");
            super.finish();
        } else {
            super.finish();
        }
    }

    /**
     * Runs the network loads. Id 3 fetches the class list, or the grade list with "1" for assign
     * type 17; id 5 fetches the OCR class list. Every other id, including the submit's 2, goes to
     * the base class.
     */
    @Override
    public BaseObject onProcess(int id, int type, Object... objects) {
        if (id == 3) {
            String url = 17 == assignType ? OnlineServices.getClassListByGradeUrl("1") : OnlineServices.getClassListUrl();
            DataAcquirer<OnlineClassInfo> acquirer = new DataAcquirer<>();
            OnlineClassInfo onlineClassInfo = new OnlineClassInfo();
            BaseObject baseObject = acquirer.get(url, onlineClassInfo);
            return baseObject;
        } else if (id == 5) {
            String url = OnlineServices.getOcrClassListUrl();
            DataAcquirer<OnlineOcrInfo> acquirer = new DataAcquirer<>();
            OnlineOcrInfo onlineOcrInfo = new OnlineOcrInfo();
            BaseObject baseObject = acquirer.get(url, onlineOcrInfo);
            return baseObject;
        }

        return super.onProcess(id, type, objects);
    }

    @Override
    public void onGet(int id, int type, BaseObject result, Object... objects) {
        // The base handling runs first. Id 3 then stores the class list, narrows it by enabled
        // grades for type 16, and redraws through initContentView, which also shows the empty
        // view. With classes, it then loads id 5 for type 16 or id 1 otherwise, and offers the
        // deadline guide if this user has not seen it.
        super.onGet(id, type, result, objects);

        if (id == 3) {
            OnlineClassInfo onlineClassInfo = (OnlineClassInfo) result;
            classItems = onlineClassInfo.classList;
            if (16 == assignType && !CollectionUtil.isEmpty(classItems)) {
                OnlineConfigService config = (OnlineConfigService) getActivity().getSystemService("service_config");
                classItems = filterClasses(classItems, config.getNoticeInfo().settings.enabledGrades);
            }
            initContentView();
            if (CollectionUtil.isEmpty(classItems)) {
                return;
            }
            if (16 == assignType) {
                loadData(5, 3);
            } else {
                loadData(1, 2);
            }

            if (!PreferencesController.getBoolean("has_end_time" + Utils.getCurrentUserId(), false)) {
                showEndTimeGuide();
            }

        }
    }


    private void logAssignEvent(String logId) {
        // The subject parameter is always "2" here, whatever subjectType holds. checkType is added
        // only when a paper test type was passed in.
        HashMap<String, String> params = new HashMap<>();
        params.put("subject", "2");
        params.put("type", String.valueOf(assignType));
        if (paperTestType != -1) {
            params.put("checkType", "" + paperTestType);
        }
        params.put("dictationType", "" + dictationType);
        // preType is added only on the preview page, once previewInfo is loaded.
        if (TextUtils.equals("homework_type_preview", pageType) && previewInfo != null) {
            fillPreviewType(params);
        }
        BoxLogUtils.logEventWithParams(logId, params, false);

    }

    /**
     * Sets preType from non-empty sections: 听课文 (listen to the text) gives 1, 单词跟读 (word
     * read-along) gives 2, 全文跟读 (full-text read-along) gives 3. Later matches overwrite earlier
     * ones, so the last matching section wins. Example: listen then full-text sections give 3.
     */
    private void fillPreviewType(HashMap<String, String> params) {
        for (PreviewHomeworkQuestionInfo.PreviewSectionInfo info : previewInfo.sections) {
            if (info == null || info.questions == null || info.questions.isEmpty()) {
                continue;
            }
            if (TextUtils.equals("听课文", info.sectionName)) {
                params.put("preType", "1");
            } else if (TextUtils.equals("单词跟读", info.sectionName)) {
                params.put("preType", "2");
            } else if (TextUtils.equals("全文跟读", info.sectionName)) {
                params.put("preType", "3");
            }
        }
    }

    /**
     * Sent to the notification page as need_log: true only for a new math generic new homework.
     */
    private boolean isMathNewAssign() {
        return !reuse && TextUtils.equals(homeworkType2, "homework_type_math_generic_new");
    }

    @Override
    public void onDestroyImpl() {
        super.onDestroyImpl();
    }
}
