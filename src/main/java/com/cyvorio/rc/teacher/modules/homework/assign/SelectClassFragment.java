/*
 * Lets a teacher choose the classes, name, publish time and deadline for homework whose questions
 * were picked on earlier screens, then sends the assignment and opens the notification screen.
 * loadEntries turns the arguments and homeworkService state into entryKeys, entryTitles and
 * preselected class ids. onCreateImpl and onViewCreatedImpl read the other arguments, build the
 * name and time panels and start the class list load through loadData; onProcess fetches the data
 * for what codes 3 and 5, and onGet passes the classes to initContentView and chains the next
 * loads. onAssignClick validates the name and opens a confirm dialog through submitAssign or
 * assignScheduled, which then call loadData(2, 2); createAssignRequest picks the endpoint and
 * parameters, and handleAssignResult logs, clears baskets and moves on. startCalendar,
 * endCalendar, publishNow and the end-time text are shared by the two pickers and the request,
 * where -1 stands for an immediate start or an unlimited deadline.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.bean.KeyValuePair;
import com.solsabex.framework.clientlog.LogUtil;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.solsabex.framework.utils.AppPreferences;
import com.solsabex.framework.utils.CollectionUtil;
import com.solsabex.framework.utils.MsgCenter;
import com.solsabex.framework.utils.ToastUtils;
import com.solsabex.framework.utils.UIUtils;
import com.solsabex.framework.utils.UiThreadHandler;
import com.cyvorio.base.service.upload.UploadListener;
import com.cyvorio.base.service.upload.UploadService;
import com.cyvorio.base.service.upload.UploadTask;
import com.cyvorio.rc.commons.widgets.guide.GuideBuilder;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.OnlineServices;
import com.cyvorio.rc.teacher.modules.beans.OnlineAssignWork;
import com.cyvorio.rc.teacher.modules.beans.OnlineClassInfo;
import com.cyvorio.rc.teacher.modules.beans.OnlineConfigSettingsInfo;
import com.cyvorio.rc.teacher.modules.beans.OnlineCourseTree;
import com.cyvorio.rc.teacher.modules.beans.OnlineOcrInfo;
import com.cyvorio.rc.teacher.modules.beans.OnlineSectionInfo;
import com.cyvorio.rc.teacher.modules.classgroup.create.CreateClassFragment;
import com.cyvorio.rc.teacher.modules.classgroup.detail.SearchClassFragment;
import com.cyvorio.rc.teacher.modules.classgroup.layeringTeaching.ClassLayeringFragment;
import com.cyvorio.rc.teacher.modules.database.bean.BookItem;
import com.cyvorio.rc.teacher.modules.database.bean.ClassItem;
import com.cyvorio.rc.teacher.modules.dialog.CommonDialog;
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
import com.cyvorio.rc.teacher.modules.utils.ClassNameUtils;
import com.cyvorio.rc.teacher.modules.utils.Utils;
import com.cyvorio.rc.teacher.widgets.dialog.FrameDialog;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the ListView's checked rows, selectedClassIds and each ClassItem's group and student lists
 * in step, so every request built here sends the classes and layering the teacher currently sees
 * on screen.
 */
public class SelectClassFragment extends BaseAssignHomeworkFragment implements View.OnClickListener {

    /**
     * Read from the "group_id" argument. When it is non-empty, showRewardHelpDialog returns false,
     * so the per-class range picker is not offered. It is also passed to the reuse, generic and
     * words request builders.
     */
    private String groupId;
    /**
     * Read from "bundle_args_class_id". initContentView pre-checks every row whose id appears in
     * it as a whole token. It is the single selected class for assign types 26 and 27 and for type
     * 16 with fromOcrRecommend, and filterClasses matches it exactly in that last case.
     */
    private String classId;
    /**
     * Holds either a named type such as "homework_type_normal" or a numeric code such as "3001".
     * onCreateImpl falls back to the int stored under the same "homework_type" key, so an int 35
     * becomes "35" and a missing key becomes "0". Menus, logs and request routing compare against
     * both kinds of value.
     */
    private String homeworkType3;

    private BookItem selectedBook;
    /**
     * JSON list of the selected words per course section. createAssignHomeworkRequest sets it only
     * for subject "2" and only when at least one section was collected, and the word-hero page
     * forces it to "". A non-empty value makes handleAssignResult log the word-card success
     * events.
     */
    private String wordsJson;

    private TextView tipText;
    /**
     * Passed unchanged to the assign-parameter builders, together with dataType. It is read from
     * arguments only in the recommend, math generic new and science branches of loadEntries.
     */
    private String dataTime;
    /**
     * When true, loadEntries adds no entries, the empty-entry check before submitting is skipped,
     * and createAssignRequest posts homeworkId to a reuse URL instead of sending question keys.
     */
    private boolean reuse;

    /**
     * Raw JSON array text from the "question_ids" argument. Each element becomes one entry key.
     */
    private String questionIds;

    /**
     * Book selected for subjectType, fetched once in onCreateImpl. Its teachingVersion and grade
     * go into the words and generic assign parameters.
     */
    private BookItem bookItem;

    /**
     * Ids actually sent in the request. updateSelectedClassIds rebuilds it from the checked rows.
     * Several loadEntries branches first point it at homeworkService's list so that
     * initContentView can pre-check those rows.
     */
    private List<String> selectedClassIds = new ArrayList<>();

    /**
     * Set from the "question_infos" argument only on the preview page. loadEntries reads its
     * sections to build "courseSectionId|questionId" keys.
     */
    private PreviewHomeworkQuestionInfo previewInfo;
    /**
     * A class row whose id equals this value gets assigned = true in initContentView before the
     * adapter receives the rows.
     */
    private String assignedClassId;
    /**
     * Used only by the reuse requests, where it identifies the homework being assigned again.
     */
    private String homeworkId;
    private int dataType;
    /**
     * Value of "homework_assign_type". It decides the title, which classes load, whether images
     * are uploaded (16), which endpoint createAssignRequest uses and which log events fire.
     */
    private int assignType;

    private String homeworkName;
    private RelativeLayout classNameLayout;
    /**
     * Shows the fixed class name for assign types 26 and 27, whose single class comes from the
     * "class_info" argument.
     */
    private TextView secClassNameText;

    /**
     * For assign type 17, initContentView drops every class whose grade differs from this value.
     * It is also sent with the type 17 request together with seasonNo.
     */
    private String gradeNo;

    private String seasonNo;
    /**
     * Shows "将练习布置到:" followed by groupName when a group name was passed, and is hidden otherwise.
     */
    private TextView assignTargetText;
    private String reviewType;
    /**
     * AI course JSON taken from homeworkService, sent as the extra parameter of the generic, words
     * and type 17 requests. onCreateImpl and the default branch of loadEntries both set it.
     */
    private String extraParam;

    //记录初始选中的班级ID
    private List<String> initialClassIds = new ArrayList<String>();

    /**
     * When true, showCountDialogs finishes by setting the "mathResolveHomework" pop code, after
     * any code chosen by page type.
     */
    private boolean hasFeedback;
    private String content;
    /**
     * Page numbers sent as a JSON array in the type 16 assign request. They come from the
     * "homework_page" argument.
     */
    private ArrayList<Integer> pageNumbers;
    /**
     * Images uploaded by uploadImagesThenAssign before a type 16 request. They are also passed
     * unchanged to the notification fragment.
     */
    private ArrayList<String> imageUrls;
    /**
     * Read with getInt from the same "homework_id" key that homeworkId reads as a String. Only the
     * read that matches the stored type yields the value, and the other gets its default (null or
     * 0).
     */
    private int homeworkIdNum;
    private String homeworkTitle;
    /**
     * Marks a type 16 flow with one preselected class and question ids in the arguments. It
     * switches filterClasses to an exact class match, routes the request away from the image
     * endpoint and selects separate log ids.
     */
    private boolean fromOcrRecommend = false;
    private String groupName;
    /**
     * The -1 start value survives only when there are no arguments, because onCreateImpl
     * overwrites it with getInt, which returns 0 for a missing key.
     */
    private int ocrSource = -1;
    private String ocrPreviewPage;
    /**
     * Read from the "type_recommend_from" preference. It is logged as "source" with the recommend
     * events.
     */
    private String typeRecommendSource;

    /**
     * Create-class and join-class tabs, shown in place of the list when the class list is empty.
     */
    private LinearLayout createOrJoinTab;
    /**
     * Name panel. Which page and subject branch of onViewCreatedImpl runs decides whether it
     * shows.
     */
    private View firstPanel;
    /**
     * Homework name input. Its text replaces homeworkName in onAssignClick for the pages whose
     * name is validated there.
     */
    private EditText nameEdit;

    /**
     * recommendSource, recommendTabId and recommendTabType are logged with "mtj008" and "mtj009"
     * only when recommendDetailNew is set on the recommend type.
     */
    private String recommendSource;
    private String recommendTabId;
    private String recommendTabType;
    private boolean recommendDetailNew;
    /**
     * Empty when the argument is missing, because onCreateImpl reads it with a "" default.
     * Compared against several "source_*" values to pick log events.
     */
    private String source;

    /**
     * Chooses how loadEntries builds math keys: from section question maps when true, from preview
     * keys otherwise. It also selects log ids and the stat JSON.
     */
    private boolean mathOldFlow;
    /**
     * With mathOldFlow false, makes logAssignStat send action "md6d" and the source "shipin".
     */
    private boolean genericVideo;
    private boolean oldZizhu;
    /**
     * userFrom and ocrSource are logged as parameters of the type 16 events.
     */
    private int userFrom;
    /**
     * Passed unchanged to the notification fragment under "entrance".
     */
    private int entrance;

    /**
     * Fills entryKeys, entryTitles, selectedClassIds and initialClassIds from arguments and
     * homeworkService. The branch is chosen by the "from" argument and assignType. Keys are plain
     * question ids or "sectionId|typeKey" pairs, and classes copied into initialClassIds are later
     * reported as preselected. The fields it reads (reuse, subjectType, pageType) are set in
     * onCreateImpl.
     */
    @Override
    protected void loadEntries() {
        // Reused homework is sent by homeworkId, so no entry keys are gathered.
        if (reuse) {
            return;
        }

        // This block reads "from" itself and may return before the page-type branches further down
        // run.
        if (getArguments() != null) {
            assignType = getArguments().getInt("homework_assign_type");
            // Type 16 gathers no entries here; its classes and images are set up in onCreateImpl,
            // and submitAssign lets it through with an empty entryKeys.
            if (assignType == 16) {
                return;
            }

            pageType = getArguments().getString("from");
            if ("multiCourse".equals(pageType)) {
                // Multi-course keys come from homeworkService with their parents. For subject "1"
                // the service's class ids are also copied into initialClassIds so the result log
                // can mark them as preselected.
                entryKeys = homeworkService.getSelectedKeysWithParents();
                if (TextUtils.equals(subjectType, "1")) {
                    selectedClassIds = homeworkService.getSelectedClassIds();
                    if (selectedClassIds != null && selectedClassIds.size() > 0) {
                        for (String classId : selectedClassIds) {
                            initialClassIds.add(classId);
                        }
                    }
                }
                return;
            } else if (getArguments().getInt("homework_assign_type") == 27 || getArguments().getInt("homework_assign_type") == 1000) {
                questionIds = getArguments().getString("question_ids");
                try {
                    JSONArray questionArray = new JSONArray(questionIds);
                    if (questionArray != null) {
                        for (int i = 0; i < questionArray.length(); i++) {
                            entryKeys.add(questionArray.optString(i));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Type 1000 also starts from the classes already chosen in homeworkService.
                if (getArguments().getInt("homework_assign_type") == 1000) {
                    selectedClassIds = homeworkService.getSelectedClassIds();
                    if (selectedClassIds != null && selectedClassIds.size() > 0) {
                        for (String classId : selectedClassIds) {
                            initialClassIds.add(classId);
                        }
                    }
                }
                return;
            }
        }

        if (TextUtils.equals("homework_type_dictation", pageType)) {//如果是听写练习
            // Dictation keys are prepared by homeworkService, not taken from arguments.
            entryKeys = homeworkService.getDictationEntryKeys();
            if (TextUtils.equals(subjectType, "1")) {
                selectedClassIds = homeworkService.getSelectedClassIds();
                if (selectedClassIds != null && selectedClassIds.size() > 0) {
                    for (String classId : selectedClassIds) {
                        initialClassIds.add(classId);
                    }
                }
            }

        } else if (TextUtils.equals("homework_type_poem_read", pageType)) {
            // Same JSON parsing as above. The poem page also preselects classes for subject "1"
            // and takes the default homework name from the arguments.
            questionIds = getArguments().getString("question_ids");
            try {
                JSONArray questionArray = new JSONArray(questionIds);
                if (questionArray != null) {
                    for (int i = 0; i < questionArray.length(); i++) {
                        entryKeys.add(questionArray.optString(i));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (TextUtils.equals(subjectType, "1")) {
                selectedClassIds = homeworkService.getSelectedClassIds();
                if (selectedClassIds != null && selectedClassIds.size() > 0) {
                    for (String classId : selectedClassIds) {
                        initialClassIds.add(classId);
                    }
                }
            }
            homeworkName = getArguments().getString("homework_name");
        } else if (TextUtils.equals("hybird_webview", pageType)) {
            // This page value is spelled "hybird_webview" everywhere here. The request later sends
            // "1" for the page flag when it matches.
            questionIds = getArguments().getString("question_ids");
            try {
                JSONArray questionArray = new JSONArray(questionIds);
                if (questionArray != null) {
                    for (int i = 0; i < questionArray.length(); i++) {
                        entryKeys.add(questionArray.optString(i));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            homeworkName = getArguments().getString("homework_name");
        } else if (TextUtils.equals("homework_type_riddles", pageType)) {
            questionIds = getArguments().getString("question_ids");
            try {
                JSONArray questionArray = new JSONArray(questionIds);
                if (questionArray != null) {
                    for (int i = 0; i < questionArray.length(); i++) {
                        entryKeys.add(questionArray.optString(i));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            homeworkName = getArguments().getString("homework_name");
        } else if (36 == assignType) {
            // Type 36 collects no entries; submitAssign exempts it from the empty check, and the
            // request is built from homeworkService.getWeekRepeatInfo() instead.
            selectedClassIds = homeworkService.getSelectedClassIds();
            homeworkName = getArguments().getString("homework_name");
        } else if (TextUtils.equals("HOMEWORK_TYPE_RECOMMEND", pageType)) {
            // Recommend homework targets the one class from "class_id". That class is both
            // selected and counted as initial, and the recommend log fields are kept for the
            // submit events.
            dataTime = getArguments().getString("dataTime");
            dataType = getArguments().getInt("dataType");
            entryKeys = homeworkService.getPreviewQuestionKeys();
            entryTitles = homeworkService.getGenericEntryTitles();
            selectedClassIds.add(getArguments().getString("class_id"));
            initialClassIds.add(getArguments().getString("class_id"));
            recommendSource = getArguments().getString("RECOMMEND_SOURCE");
            recommendTabId = getArguments().getString("RECOMMEND_TAB_ID");
            recommendTabType = getArguments().getString("RECOMMEND_TAB_TYPE");
            recommendDetailNew = getArguments().getBoolean("RECOMMEND_DETAIL_NEW");
        } else if (TextUtils.equals("homework_type_math_generic_new", pageType)) {
            dataTime = getArguments().getString("dataTime");
            dataType = getArguments().getInt("dataType");
            mathOldFlow = getArguments().getBoolean("homework_math_generic_old_flow");
            if (mathOldFlow) {
                // Each of the three maps per section yields one key per type key, and every
                // section id is added to entryTitles once. For example, section S with ksQuestions
                // types t1 and t2 and an empty jcQuestions and fbQuestions gives keys "S|t1" and
                // "S|t2" and the single title "S". The section id is read from each map value, not
                // from the section object.
                List<OnlineSectionInfo.SectionInfo> sectionInfos = homeworkService.getSelectedSections();
                if (sectionInfos != null) {
                    for (OnlineSectionInfo.SectionInfo sectionInfo : sectionInfos) {
                        for (String typeKey : sectionInfo.ksQuestions.keySet()) {
                            String sectionId = sectionInfo.ksQuestions.get(typeKey).courseSectionId;
                            entryKeys.add(sectionId + "|" + typeKey);
                            if (!entryTitles.contains(sectionId)) {
                                entryTitles.add(sectionId);
                            }
                        }

                        for (String typeKey : sectionInfo.jcQuestions.keySet()) {
                            String sectionId = sectionInfo.jcQuestions.get(typeKey).courseSectionId;
                            entryKeys.add(sectionId + "|" + typeKey);
                            if (!entryTitles.contains(sectionId)) {
                                entryTitles.add(sectionId);
                            }
                        }

                        for (String typeKey : sectionInfo.fbQuestions.keySet()) {
                            String sectionId = sectionInfo.fbQuestions.get(typeKey).courseSectionId;
                            entryKeys.add(sectionId + "|" + typeKey);
                            if (!entryTitles.contains(sectionId)) {
                                entryTitles.add(sectionId);
                            }
                        }
                    }
                }
            } else {
                // The new flow takes keys and titles prepared by the preview, and records the
                // video and old-zizhu flags for logging.
                genericVideo = getArguments().getBoolean("is_generic_video");
                oldZizhu = getArguments().getBoolean("daily_homework_type_old_zizhu");
                entryKeys = homeworkService.getPreviewQuestionKeys();
                entryTitles = homeworkService.getGenericEntryTitles();
            }
            // Runs for both math flows, so the classes already chosen count as initial in the
            // result log.
            selectedClassIds = homeworkService.getSelectedClassIds();
            if (selectedClassIds != null && selectedClassIds.size() > 0) {
                for (String classId : selectedClassIds) {
                    initialClassIds.add(classId);
                }
            }
        } else if ("homework_type_science".equals(pageType)) {
            dataTime = getArguments().getString("dataTime");
            dataType = getArguments().getInt("dataType");

            // Science keys follow the same "sectionId|typeKey" scheme, built from the kx and pd
            // question maps of each selected section.
            List<OnlineSectionInfo.SectionInfo> sectionInfos = homeworkService.getSelectedSections();
            if (sectionInfos != null) {
                for (OnlineSectionInfo.SectionInfo sectionInfo : sectionInfos) {
                    for (String typeKey : sectionInfo.kxQuestions.keySet()) {
                        String sectionId = sectionInfo.kxQuestions.get(typeKey).courseSectionId;
                        entryKeys.add(sectionId + "|" + typeKey);
                        if (!entryTitles.contains(sectionId)) {
                            entryTitles.add(sectionId);
                        }
                    }

                    for (String typeKey : sectionInfo.pdQuestions.keySet()) {
                        String sectionId = sectionInfo.pdQuestions.get(typeKey).courseSectionId;
                        entryKeys.add(sectionId + "|" + typeKey);
                        if (!entryTitles.contains(sectionId)) {
                            entryTitles.add(sectionId);
                        }
                    }
                }
            }
        } else if ("homework_type_reading".equals(pageType)) {
            entryKeys = homeworkService.getReadingKeys();
            if (getArguments() != null) {
                // select_book is stored only in selectedBook. Subject "1" also preselects the
                // service's classes.
                selectedBook = (BookItem) getArguments().getSerializable("select_book");
                if (TextUtils.equals(subjectType, "1")) {
                    selectedClassIds = homeworkService.getSelectedClassIds();
                    if (selectedClassIds != null && selectedClassIds.size() > 0) {
                        for (String classId : selectedClassIds) {
                            initialClassIds.add(classId);
                        }
                    }
                }
            }
        } else if ("homework_type_preview".equals(pageType)) {
            if (getArguments() != null) {
                // previewInfo is dereferenced below without a null check, so this page relies on
                // the "question_infos" argument.
                previewInfo = (PreviewHomeworkQuestionInfo) getArguments().getSerializable("question_infos");
            }

            if (TextUtils.equals(subjectType, "1")) {
                // 语文只取选中的题目
                for (PreviewHomeworkQuestionInfo.PreviewSectionInfo section : previewInfo.sections) {
                    for (PreviewHomeworkQuestionInfo.PreviewQuestionInfo question : section.questions) {
                        // A question counts when it is selected or already answered. If it has sub
                        // questions and its type is not 115, the first sub question's id is used.
                        // For example, a selected question with sub questions a and b in section S
                        // gives "S|a".
                        if (question.selected || question.isAnswered) {
                            if (question.subQuestions.size() > 0 && question.questionType != 115) {
                                entryKeys.add(section.courseSectionId + "|" + question.subQuestions.get(0).questionId);
                            } else {
                                entryKeys.add(section.courseSectionId + "|" + question.questionId);
                            }
                        }
                    }
                }

            } else {
                // Other subjects send every preview question, whether selected or not.
                for (PreviewHomeworkQuestionInfo.PreviewSectionInfo section : previewInfo.sections) {
                    for (PreviewHomeworkQuestionInfo.PreviewQuestionInfo question : section.questions) {
                        entryKeys.add(section.courseSectionId + "|" + question.questionId);
                    }
                }
            }

            if (TextUtils.equals(subjectType, "1")) {
                selectedClassIds = homeworkService.getSelectedClassIds();
                if (selectedClassIds != null && selectedClassIds.size() > 0) {
                    for (String classId : selectedClassIds) {
                        initialClassIds.add(classId);
                    }
                }
            }
        } else {
            // Topic homework for subject "1" is the only case in this fallback branch that
            // preselects classes.
            if (TextUtils.equals("homework_type_topic", pageType) && TextUtils.equals(subjectType, "1")) {
                selectedClassIds = homeworkService.getSelectedClassIds();
                if (selectedClassIds != null && selectedClassIds.size() > 0) {
                    for (String classId : selectedClassIds) {
                        initialClassIds.add(classId);
                    }
                }
            }
            List<MathEntry> mathEntryList = homeworkService.getMathEntries();
            if (!mathEntryList.isEmpty()) {
                for (MathEntry mathEntry : mathEntryList) {
                    // Null entries and entries without questions are skipped. The others
                    // contribute one key per question and their section id once as a title.
                    if (mathEntry != null && !mathEntry.questions.isEmpty()) {
                        for (String questionKey : mathEntry.questions.keySet()) {
                            entryKeys.add(mathEntry.sectionId + "|" + questionKey);
                        }
                        entryTitles.add(mathEntry.sectionId);
                    }
                }
            }
            extraParam = homeworkService.getAICourseJson();
        }
    }

    /**
     * Copies the launch arguments into fields before the view exists, resolves the upload service
     * and the selected book, and for type 16 fixes the class selection and restricts the class
     * list.
     */
    @SuppressLint("WrongConstant")
    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        typeRecommendSource = PreferencesController.getString("type_recommend_from");
        if (getArguments() != null) {
            pageType = getArguments().getString("from");
            // The "" default keeps the TextUtils comparisons on source from ever seeing null.
            source = getArguments().getString("source", "");
            subjectType = getArguments().getString("subject_type");
            classId = getArguments().getString("bundle_args_class_id");
            groupId = getArguments().getString("group_id");
            groupName = getArguments().getString("group_name");
            reuse = getArguments().getBoolean("reuse");
            assignedClassId = getArguments().getString("assigned_class_id");
            homeworkId = getArguments().getString("homework_id");
            homeworkType3 = getArguments().getString("homework_type");
            // Callers pass homework_type either as a String or as an int, and both forms end up in
            // homeworkType3.
            if (TextUtils.isEmpty(homeworkType3)) {
                homeworkType3 = getArguments().getInt("homework_type") + "";
            }
            assignType = getArguments().getInt("homework_assign_type");
            reviewType = getArguments().getString("homework_assign_review_type");
            seasonNo = getArguments().getString("homework_seasonNo");
            gradeNo = getArguments().getString("homework_gradeNo");
            hasFeedback = getArguments().getBoolean("homework_has_fb");
            content = getArguments().getString("homework_content");
            pageNumbers = getArguments().getIntegerArrayList("homework_page");
            ocrPreviewPage = getArguments().getString("ocr_homework_preview_page_string");
            imageUrls = getArguments().getStringArrayList("homework_img_url");
            homeworkIdNum = getArguments().getInt("homework_id");
            homeworkTitle = getArguments().getString("homework_name");
            fromOcrRecommend = getArguments().getBoolean("from_ocr_recommend_exercise", false);
            ocrSource = getArguments().getInt("ocr_source_from");
            homeworkName = getArguments().getString("homework_name");
            userFrom = getArguments().getInt("user_from");
            entrance = getArguments().getInt("entrance");
        }


        extraParam = homeworkService.getAICourseJson();
        // Used only by uploadImagesThenAssign to upload the type 16 images.
        uploadService = (UploadService) getActivity().getSystemService("com.cyvorio.service.upload_qiniu");
        bookItem = homeworkService.getSelectedBook(subjectType, 1);
        if (16 == assignType) {
            // With fromOcrRecommend only the class from the arguments is selected; otherwise the
            // service's classes are taken and counted as initial.
            if (fromOcrRecommend) {
                selectedClassIds.clear();
                selectedClassIds.add(classId);
            } else {
                selectedClassIds = homeworkService.getSelectedClassIds();
                if (selectedClassIds != null && selectedClassIds.size() > 0) {
                    for (String classId : selectedClassIds) {
                        initialClassIds.add(classId);
                    }
                }
            }
            OnlineConfigSettingsInfo settingsInfo = ((OnlineConfigService) getActivity().getSystemService("service_config")).getNoticeInfo().settings;
            // filterClasses returns an empty list when classItems is still null. onViewCreatedImpl
            // treats an empty list as a reason to request the class list with loadData(3, 1).
            classItems = filterClasses(classItems, settingsInfo.ocrGrades);
        }

        // Chinese review types 306 and 307 replace whatever entries were loaded with the review
        // packages' questions, which the preview put in the basket.
        if (!TextUtils.isEmpty(reviewType) && (TextUtils.equals(reviewType, "306") || TextUtils.equals(reviewType, "307"))) {
            // Replaces entryKeys outright, so keys added by loadEntries for these review types are
            // discarded.
            entryKeys = homeworkService.getSelectedKeysWithParents();
        }
    }

    /**
     * Returns a new list and leaves the input untouched. A null input gives an empty list. With
     * fromOcrRecommend only the row whose classId equals classId is kept and validClassTypes is
     * ignored; otherwise a row is kept when its grade equals any listed value, and null
     * validClassTypes keeps nothing. The break adds each row at most once: grades ["3","4"] keep a
     * grade "3" row once and drop a grade "5" row.
     */
    private List<ClassItem> filterClasses(List<ClassItem> allClasses, ArrayList<String> validClassTypes) {
        List<ClassItem> filteredClasses = new ArrayList<ClassItem>();
        if (allClasses != null) {
            for (int i = 0; i < allClasses.size(); i++) {
                if (fromOcrRecommend) {
                    if (TextUtils.equals(allClasses.get(i).classId, classId)) {
                        filteredClasses.add(allClasses.get(i));
                    }
                } else if (validClassTypes != null) {
                    for (int j = 0; j < validClassTypes.size(); j++) {
                        if (TextUtils.equals(allClasses.get(i).grade, validClassTypes.get(j))) {
                            filteredClasses.add(allClasses.get(i));
                            break;
                        }
                    }
                }
            }
        }
        return filteredClasses;
    }

    /**
     * Matches id as a whole token inside ids: the lookarounds reject a match with a letter or
     * digit right before or after it, and Pattern.quote makes any regex characters in id literal.
     * For ids "12,345", id "345" and id "12" match, while "34" and "1" do not.
     */
    private boolean containsClassId(String ids, String id) {
        return Pattern.compile("(?<![0-9A-Za-z])" + Pattern.quote(id) + "(?![0-9A-Za-z])").matcher(ids).find();
    }

    /**
     * Wires the class-creation tabs and builds the name, publish-time and deadline panels
     * according to page type, subject and assign type, then starts whichever class load the type
     * needs and sets the default deadline.
     */
    @Override
    public void onViewCreatedImpl(View rootView, Bundle savedInstanceState) {
        createOrJoinTab = (LinearLayout) rootView.findViewById(R.id.tab_create_or_join_class);
        rootView.findViewById(R.id.create_class_tab).setOnClickListener(this);
        rootView.findViewById(R.id.join_class_tab).setOnClickListener(this);
        super.onViewCreatedImpl(rootView, savedInstanceState);
        getUIFragmentHelper().getTitleBar().setTitle("选择班级");
        classNameLayout = (RelativeLayout) rootView.findViewById(R.id.rl_class_name);
        secClassNameText = (TextView) rootView.findViewById(R.id.tv_sec_class_name);

        // Type 16 and types 26/27 get their own titles, and 26/27 also show the fixed class-name
        // row.
        if (16 == assignType) {
            getUIFragmentHelper().getTitleBar().setTitle("布置练习");
        } else if (27 == assignType || 26 == assignType) {
            getUIFragmentHelper().getTitleBar().setTitle("练习内容");
            classNameLayout.setVisibility(View.VISIBLE);
        }

        assignTargetText = (TextView) rootView.findViewById(R.id.assign_select_class_target);
        if (!TextUtils.isEmpty(groupName)) {
            assignTargetText.setVisibility(View.VISIBLE);
            assignTargetText.setText("将练习布置到:" + groupName);
        } else {
            assignTargetText.setVisibility(View.GONE);
        }

        firstPanel = rootView.findViewById(R.id.rl_first_panal);
        nameEdit = (EditText) rootView.findViewById(R.id.et_first_panal_content);

        // Riddles and poem pages always show the name field. It is limited to 15 characters and
        // prefilled with the argument name.
        if (TextUtils.equals("homework_type_riddles", pageType)
                || TextUtils.equals("homework_type_poem_read", pageType)) {
            InputFilter[] filters = {new InputFilter.LengthFilter(15)};
            nameEdit.setFilters(filters);
            firstPanel.setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.tv_first_panal_content).setVisibility(View.GONE);
            ((TextView) rootView.findViewById(R.id.tv_first_panal_title)).setText("练习名称:");
            nameEdit.setVisibility(View.VISIBLE);
            nameEdit.setText(homeworkName);

        } else if (TextUtils.equals("1", subjectType)) {
            // For these Chinese types the default name is the selected section names, cut to 15
            // characters by the filter.
            if ((TextUtils.equals(homeworkType3, "homework_type_normal")
                    || TextUtils.equals(homeworkType3, "homework_type_reading")
                    || TextUtils.equals(homeworkType3, "homework_type_package")
                    || TextUtils.equals(homeworkType3, "homework_type_dictation"))) {
                rootView.findViewById(R.id.tv_first_panal_content).setVisibility(View.GONE);
                ((TextView) rootView.findViewById(R.id.tv_first_panal_title)).setText("练习名称:");
                nameEdit.setVisibility(View.VISIBLE);
                InputFilter[] filters = {new InputFilter.LengthFilter(15)};
                nameEdit.setFilters(filters);
                nameEdit.setText(homeworkService.getSelectedSectionNames(false));

            } else if (27 == assignType || 26 == assignType || 1000 == assignType) {
                rootView.findViewById(R.id.tv_first_panal_content).setVisibility(View.GONE);
                ((TextView) rootView.findViewById(R.id.tv_first_panal_title)).setText("练习名称:");
                nameEdit.setVisibility(View.VISIBLE);
                InputFilter[] filters = {new InputFilter.LengthFilter(15)};
                nameEdit.setFilters(filters);
                // Type 1000 shows the full name. Types 26 and 27 show names longer than 10
                // characters as their first 9 characters plus "...": a 12-character name displays
                // as 9 characters followed by "...".
                if (27 != assignType && 26 != assignType) {
                    nameEdit.setText(homeworkName);
                } else {
                    if (homeworkName.length() > 10) {
                        String before = homeworkName.substring(0, 9);
                        before = before + "...";
                        nameEdit.setText(before);
                    } else {
                        nameEdit.setText(homeworkName);
                    }
                }
            } else {
                firstPanel.setVisibility(View.GONE);
            }

        } else if (TextUtils.equals("homework_type_reading", pageType)) {
            firstPanel.setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.tv_first_panal_content).setVisibility(View.GONE);
            ((TextView) rootView.findViewById(R.id.tv_first_panal_title)).setText("练习名称:");
            nameEdit.setVisibility(View.VISIBLE);
            // DateUtils takes seconds here, hence the division by 1000. The default name is the
            // month-day text followed by "阅读练习".
            String time = DateUtils.formatMonthDay(System.currentTimeMillis() / 1000);
            nameEdit.setText(time + "阅读练习");

        } else {
            firstPanel.setVisibility(View.GONE);
        }
        // Every edit is passed through stripSpecialChars. When characters were removed, the
        // cleaned text is set back and the cursor is moved to its end. Setting the text calls this
        // watcher once more, but that text is already clean, so the loop stops. Typing "ab!"
        // leaves "ab".
        nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String stripped = stripSpecialChars(s.toString());
                if (!s.toString().equals(stripped)) {
                    nameEdit.setText(stripped);
                    nameEdit.setSelection(stripped.length());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        timePanel = rootView.findViewById(R.id.rl_sec_panal);
        timePanel.setVisibility(View.VISIBLE);
        timePanel.setOnClickListener(this);

        endTimePanel = rootView.findViewById(R.id.rl_sec_panal_end);
        endTimePanel.setOnClickListener(this);

        endTimePanel.setVisibility(View.VISIBLE);

        ((TextView) rootView.findViewById(R.id.tv_sec_panal_title)).setText("发布时间:");
        publishTimeText = ((TextView) rootView.findViewById(R.id.tv_sec_panal_content));
        // Publishing defaults to immediate. The end label "明天" is replaced by initEndTime a few
        // lines below.
        publishTimeText.setText("立即布置");
        publishTimeText.setVisibility(View.VISIBLE);
        endTimeText = ((TextView) rootView.findViewById(R.id.tv_sec_panal_content_end));
        endTimeText.setText("明天");
        endTimeText.setVisibility(View.VISIBLE);

        tipText = (TextView) rootView.findViewById(R.id.textView2);
        // Any class-info change broadcast reloads the list through classChangeReceiver.
        // onDestroyViewImpl unregisters the same receiver.
        IntentFilter filter = new IntentFilter("com.cyvorio.rc.action_classinfochange");
        MsgCenter.registerLocalReceiver(classChangeReceiver, filter);
        if (27 == assignType || 26 == assignType) {
            // Types 26 and 27 use the single class from the "class_info" argument and load no
            // class list, so the tip text is hidden.
            ClassItem classItem = (ClassItem) getArguments().getSerializable("class_info");
            classItems = new ArrayList<ClassItem>();
            classItems.add(classItem);
            initContentView();
            tipText.setVisibility(View.GONE);

        } else if (17 == assignType) {
            tipText.setText("可布置班级");
            loadData(3, 1);

        } else if (classItems == null || classItems.isEmpty()) {
            loadData(3, 1);

        } else if (16 == assignType) {
            loadData(5, 2);
        }

        // Runs after endTimeText and endTimePanel exist, because it writes the label and may
        // target the panel with the guide.
        initEndTime();

        HashMap<String, String> map = new HashMap<>();
        map.put("subject", subjectType);
        map.put("assignType", reuse ? "1" : "0");
        map.put("type", assignType + "");
        UmengUtils.onEvent("assign_homework_choose_class_load", map);
        BoxLogUtils.logEventWithParams("1146", map, false);

        if ("10".equals(subjectType)) {
            BoxLogUtils.logEvent("1015");
            UmengUtils.onEvent("Science_buzhi_richangzuoye_selectclass_active");
        }

        if (27 == assignType || 26 == assignType) {
            // The class name is read a second time from the same "class_info" argument for the
            // header row.
            nameEdit.setEllipsize(TextUtils.TruncateAt.END);
            ClassItem classItem = (ClassItem) getArguments().getSerializable("class_info");
            secClassNameText.setText(classItem.className);
            HashMap<String, String> map1 = new HashMap<String, String>();
            if (27 == assignType) {
                map1.put("type", "0");
            } else {
                map1.put("type", "1");
            }
            BoxLogUtils.logEventWithParams("10018", map1, false);
        }
    }

    /**
     * Reloads the class list when another screen broadcasts a class change, for example after a
     * class is created from the tabs below.
     */
    private BroadcastReceiver classChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadData(3, 1);
        }
    };

    /**
     * Shows one of three states. With no classes it shows the empty view and the create/join tabs.
     * For types 26/27 it hides the list and makes sure classId is selected. Otherwise it fills the
     * multi-choice list, checks rows from classId and selectedClassIds, then rebuilds
     * selectedClassIds from the checks, so ids with no matching selectable row are dropped.
     */
    @Override
    public void initContentView() {
        if (classItems == null || classItems.isEmpty()) {
            selectClassContent.setVisibility(View.GONE);
            createOrJoinTab.setVisibility(View.VISIBLE);
            getUIFragmentHelper().getEmptyView().setTopMargin(UIUtils.dip2px(114));
            getUIFragmentHelper().getEmptyView().showEmpty(R.drawable.icon_class_empty,
                    "您还没有任何班级", "建议创建班级或添加现有班级", null, null);

        } else if (27 == assignType || 26 == assignType) {
            selectClassListView.setVisibility(View.GONE);
            createOrJoinTab.setVisibility(View.GONE);
            selectClassContent.setVisibility(View.VISIBLE);
            // The contains check keeps classId from being added twice when onViewCreatedImpl and a
            // reload both reach this branch.
            if (!selectedClassIds.contains(classId)) {
                selectedClassIds.add(classId);
            }
            showContent();
        } else {
            if (!TextUtils.isEmpty(assignedClassId)) {
                // Marks the row this homework was already assigned to. The adapter receives the
                // flag through classItems.
                for (ClassItem item : classItems) {
                    if (TextUtils.equals(assignedClassId, item.classId)) {
                        item.assigned = true;
                    }
                }
            }
            if (17 == assignType) {
                // The iterator's remove deletes rows while looping without a
                // ConcurrentModificationException. Only classes of gradeNo remain for type 17.
                for (Iterator<ClassItem> entries = classItems.iterator(); entries.hasNext(); ) {
                    ClassItem entry = entries.next();
                    if (!TextUtils.equals(entry.grade, gradeNo)) {
                        entries.remove();
                    }
                }
            }
            createOrJoinTab.setVisibility(View.GONE);
            selectClassContent.setVisibility(View.VISIBLE);
            classListAdapter.setItems(classItems);
            // The list must be in multiple-choice mode before setItemChecked, or the checks are
            // not recorded for getCheckedItemPositions.
            selectClassListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
            selectClassListView.setOnItemClickListener(classItemClickListener);
            // classId comes from the arguments and may list several ids. Any class whose id
            // appears as a whole id in that string is pre-checked.
            if (classId != null) {
                for (ClassItem classItem : classItems) {
                    if (containsClassId(classId, classItem.classId)) {
                        selectClassListView.setItemChecked(classItems.indexOf(classItem), true);
                    }
                }
            }
            // Rows are found by indexOf on the same classItems list the adapter holds, so
            // positions match the adapter's rows.
            if (selectedClassIds.size() > 0) {
                for (ClassItem classItem : classItems) {
                    if (selectedClassIds.contains(classItem.classId)) {
                        selectClassListView.setItemChecked(classItems.indexOf(classItem), true);
                    }
                }
            }

            // Rebuilds selectedClassIds from the checked rows, dropping rows with status "1",
            // disabled rows and ids that matched no row.
            updateSelectedClassIds();
            if (showRewardHelpDialog()) {
                // Range mode 1 makes the adapter call back on range clicks. The click opens
                // ClassLayeringFragment with the row's current groups and students as the starting
                // selection.
                classListAdapter.setRangeMode(1);
                classListAdapter.setOnAssignRangeClickListener(new ClassListAdapter.OnAssignRangeClickListener() {
                    @Override
                    public void onAssignRangeClick(final ClassItem classItem) {
                        BoxLogUtils.logEvent("906");
                        Bundle arg = new Bundle();
                        arg.putString("class_id", classItem.classId);
                        arg.putString("class_name", classItem.className);
                        arg.putStringArrayList("selectedGroupIds", classItem.groupIds);
                        arg.putStringArrayList("selectedGroupNames", classItem.groupNames);
                        arg.putStringArrayList("tempgroupStudentIds", classItem.studentIds);
                        arg.putStringArrayList("tempgroupStudentNames", classItem.studentNames);
                        ClassLayeringFragment fragment = BaseUIFragment.newFragment(getActivity(), ClassLayeringFragment.class);
                        fragment.setArguments(arg);
                        fragment.setRangeListener(new ClassLayeringFragment.OnSelectedRangeListener() {
                            @Override
                            public void onRangeSelected(List<String> groupIds, List<String> groupNames, List<String> stuIds, List<String> stuNames) {
                                // The lists are replaced in place on the row. buildLayeringJson
                                // and logLayeringStat later read these same objects.
                                classItem.groupIds.clear();
                                classItem.groupIds.addAll(groupIds);
                                classItem.groupNames.clear();
                                classItem.groupNames.addAll(groupNames);
                                classItem.studentIds.clear();
                                classItem.studentIds.addAll(stuIds);
                                classItem.studentNames.clear();
                                classItem.studentNames.addAll(stuNames);
                                // The "临时指定学生" entry in groupNames mirrors studentIds: it is
                                // removed when no students are picked and added once when some
                                // are.
                                if (classItem.studentIds.isEmpty()) {
                                    classItem.groupNames.remove("临时指定学生");
                                } else {
                                    if (!classItem.groupNames.contains("临时指定学生")) {
                                        classItem.groupNames.add("临时指定学生");
                                    }
                                }
                                classListAdapter.notifyDataSetChanged();
                            }
                        });
                        showFragment(fragment);
                    }
                });
            }
        }
    }

    /**
     * In multiple-choice mode the ListView has already toggled the row when this runs, so
     * isItemChecked reports the new state: "871" is logged for a check and "897" for an uncheck.
     */
    private AdapterView.OnItemClickListener classItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            classListAdapter.notifyDataSetChanged();
            updateSelectedClassIds();
            logAssignClick(selectClassListView.isItemChecked(position) ? "871" : "897");
        }
    };

    /**
     * Decides whether class rows offer the group/student range picker, and logLayeringStat logs
     * only when it is true. A group id or a special type disables it. Reuse enables it except on
     * the reading, dubbing and word-hero pages, and the listed homework types enable it. Because
     * && binds tighter than ||, the last two lines are pairs: subject "2" with type "35" gives
     * true, type "35" alone does not.
     */
    protected boolean showRewardHelpDialog() {
        if (!TextUtils.isEmpty(groupId)) {
            return false;
        }
        if (isSpecialType("")) {
            return false;
        }
        return (reuse && (!TextUtils.equals(pageType, "homework_type_reading") &&
                !TextUtils.equals(pageType, "homework_type_english_dubbing")
                && !TextUtils.equals(pageType, "homework_type_english_word_hero")))
                || TextUtils.equals(homeworkType3, "homework_type_generic")
                || TextUtils.equals(homeworkType3, "homework_type_math_generic_new")
                || TextUtils.equals(homeworkType3, "homework_type_topic")
                || (TextUtils.equals(homeworkType3, "homework_type_normal")
                && !TextUtils.equals(pageType, "homework_type_english_dubbing")
                && !TextUtils.equals(pageType, "homework_type_english_word_hero"))
                || TextUtils.equals(homeworkType3, "homework_type_science")
                || TextUtils.equals(homeworkType3, "homework_type_preview")
                || TextUtils.equals(homeworkType3, "homework_type_reading")
                || TextUtils.equals(homeworkType3, "HOMEWORK_TYPE_RECOMMEND")
                || TextUtils.equals(homeworkType3, "homework_type_package")
                || TextUtils.equals(homeworkType3, "1003")
                || TextUtils.equals(subjectType, "2") && TextUtils.equals(homeworkType3, "35")
                || TextUtils.equals(subjectType, "1") && TextUtils.equals(pageType, "homework_type_preview");
    }

    //一些特殊练习类型
    protected boolean isSpecialType(String homeworkType) {
        // The result depends only on homeworkType3; the argument is not part of the test. Seven
        // fixed codes count as special.
        return TextUtils.equals(homeworkType3, "3005") || TextUtils.equals(homeworkType3, "3006")
                || TextUtils.equals(homeworkType3, "38")
                || TextUtils.equals(homeworkType3, "3001")
                || TextUtils.equals(homeworkType3, "3002")
                || TextUtils.equals(homeworkType3, "3003")
                || TextUtils.equals(homeworkType3, "3004");
    }

    /**
     * Validates the name where the page requires one, logs, then opens the immediate or scheduled
     * confirm dialog depending on publishNow. The logging after the dialog call runs right away,
     * before the teacher answers it.
     */
    @Override
    public void onAssignClick() {
        if (22 == assignType) {
            BoxLogUtils.logEvent("ywtx004");
        }
        logAssignEvent("600039");

        if (TextUtils.equals("homework_type_reading", pageType)) {
            // For reading homework that is not a reuse, an empty name and a one-character name are
            // rejected. Both are checked after trimming, so "a " is refused.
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

        if (TextUtils.equals("1", subjectType)) {
            int assignStatus = PreferencesController.getInt("homework_assign_type");
            // For reuse of types 31, 305, 306 and 307 the log parameters are built from
            // homeworkType3; in all other cases they are built from reviewType.
            if (reuse && (TextUtils.equals("31", homeworkType3) || TextUtils.equals("307", homeworkType3)
                    || TextUtils.equals("306", homeworkType3)
                    || TextUtils.equals("305", homeworkType3))) {
                BoxLogUtils.logEventWithParams("hzxx076", BoxLogUtils.ChineseSubjectLog.buildParams(homeworkType3, assignStatus, reuse), false);
            } else {
                BoxLogUtils.logEventWithParams("hzxx076", BoxLogUtils.ChineseSubjectLog.buildParams(reviewType, assignStatus, reuse), false);
            }

            // The empty branch means the name is read and checked only for the listed homework
            // types, pages and assign types. Elsewhere homeworkName keeps its argument value.
            if (!TextUtils.equals(homeworkType3, "homework_type_normal")
                    && !TextUtils.equals(homeworkType3, "homework_type_reading")
                    && !TextUtils.equals(homeworkType3, "homework_type_package")
                    && !TextUtils.equals("homework_type_riddles", pageType)
                    && !TextUtils.equals("homework_type_dictation", pageType)
                    && 26 != assignType
                    && 27 != assignType
                    && 1000 != assignType) {
            } else {
                // homeworkName becomes the edited, trimmed text, and that value is what the
                // request sends for these types.
                homeworkName = nameEdit.getText().toString().trim();
                if (TextUtils.isEmpty(homeworkName)) {
                    ToastUtil.showToast(getActivity(), "请输入练习名称");
                    return;
                }
                if (homeworkName.length() < 1) {
                    ToastUtil.showToast(getActivity(), "练习名称在1-15个字符");
                    return;
                }
            }
        }

        if (16 == assignType) {
            if (fromOcrRecommend) {
                BoxLogUtils.logEvent("600304");
            } else {
                HashMap<String, String> map = new HashMap<>();
                map.put("source", ocrSource + "");
                map.put("userFrom", userFrom + "");
                BoxLogUtils.logEventWithParams("600284", map, true);
            }
        }

        if (publishNow) {
            // publishNow is set by the start-time picker: true when the picked minute is the
            // current one.
            submitAssign(); //立即补置
        } else {
            assignScheduled();
        }

        if (TextUtils.equals(source, "source_video")) {
            BoxLogUtils.logEvent("hzxx280");
        } else if (TextUtils.equals(source, "source_assign_generic")) {
            if (mathOldFlow || oldZizhu) {
                if (oldZizhu) {
                    BoxLogUtils.logEvent("hzxx228");
                } else {
                    BoxLogUtils.logEvent("hzxx203");
                }
            } else {
                BoxLogUtils.logEvent("hzxx253");
            }
        } else if (TextUtils.equals("source_assign_AI_course", source)) {
            BoxLogUtils.logEventWithParams("hzxx877", null, true);
        }
        // The recommend log runs only when the homework is not the math generic new type, because
        // the two checks are chained with else.
        if (isMathGenericNew()) {
            BoxLogUtils.logEvent("600171");
        } else if (isRecommendType()) {
            HashMap<String, String> map = new HashMap<>();
            map.put("source", typeRecommendSource);
            BoxLogUtils.logEventWithParams("600196", map, false);
        }

        if (27 == assignType || 26 == assignType) {
            HashMap<String, String> map1 = new HashMap<String, String>();
            if (27 == assignType) {
                map1.put("type", "0");
            } else {
                map1.put("type", "1");
            }
            BoxLogUtils.logEventWithParams("10019", map1, false);
        }

        // The detail-page events need both the recommend type and recommendDetailNew, and each
        // recommendSource value maps to its own extra event.
        if (isRecommendType() && recommendDetailNew) {
            HashMap<String, String> map = new HashMap<>();
            map.put("source", recommendSource);
            map.put("tabId", recommendTabId);
            map.put("tabType", recommendTabType);
            BoxLogUtils.logEventWithParams("mtj008", map, false);
            if ("xueqing".equals(recommendSource)) {
                BoxLogUtils.logEvent("hzxx128");
            } else if ("tuijian".equals(recommendSource)) {
                BoxLogUtils.logEvent("hzxx289");
            } else if ("dingzhi".equals(recommendSource)) {
                BoxLogUtils.logEvent("hzxx449");
            }
        }
    }

    private boolean isRecommendType() {
        return TextUtils.equals("HOMEWORK_TYPE_RECOMMEND", homeworkType3);
    }

    private boolean isMathGenericNew() {
        return TextUtils.equals("homework_type_math_generic_new", homeworkType3);
    }

    @Override
    public void onDestroyViewImpl() {
        super.onDestroyViewImpl();
        // Pairs with the registration in onViewCreatedImpl, so a class-change broadcast cannot
        // reload the list after the view is gone.
        MsgCenter.unregisterLocalReceiver(classChangeReceiver);
    }

    /**
     * getCheckedItemPositions can keep false entries for rows that were unchecked, so only true
     * values are read. Each position is mapped to its ClassItem through the adapter, and rows with
     * status "1" or marked disabled are left out.
     */
    private void updateSelectedClassIds() {
        selectedClassIds.clear();
        SparseBooleanArray array = selectClassListView.getCheckedItemPositions();
        if (array != null) {
            for (int i = 0; i < array.size(); i++) {
                if (array.valueAt(i)) {
                    ClassItem item = classListAdapter.getItem(array.keyAt(i));
                    if (!"1".equals(item.status)) {
                        if (!item.disabled) {
                            selectedClassIds.add(item.classId);
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds a JSON array with one object per selectable checked class that has groups or
     * students. For example [{"classId":"c1","groupIds":["g1"],"studentIds":[]}]. Classes without
     * a layering choice are omitted, and with none it returns "[]".
     */
    private String buildLayeringJson() {
        JSONArray layeringArray = new JSONArray();
        SparseBooleanArray array = selectClassListView.getCheckedItemPositions();
        if (array != null) {
            for (int i = 0; i < array.size(); i++) {
                if (array.valueAt(i)) {
                    ClassItem item = classListAdapter.getItem(array.keyAt(i));
                    // Rows whose status is 1 are skipped, as are disabled rows.
                    if (item.status != 1 && !item.disabled) {
                        // A checked class with neither groups nor students adds no object here.
                        if (!item.groupIds.isEmpty() || !item.studentIds.isEmpty()) {
                            JSONObject object = new JSONObject();
                            try {
                                object.put("classId", item.classId);
                                JSONArray groupIdsArr = new JSONArray();
                                for (String groupId : item.groupIds) {
                                    groupIdsArr.put(groupId);
                                }
                                object.put("groupIds", groupIdsArr);
                                JSONArray stuIdsArr = new JSONArray();
                                for (String stuId : item.studentIds) {
                                    stuIdsArr.put(stuId);
                                }
                                object.put("studentIds", stuIdsArr);
                                layeringArray.put(object);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        }
        return layeringArray.toString();
    }

    private TextView publishTimeText;
    private TextView endTimeText;
    private View timePanel;
    private View endTimePanel;
    private DatePickerDialog datePicker;
    private DateEndPickerDialog endDatePicker;
    /**
     * Deadline shared by the end picker, onStartTimeChanged and the request. It starts at the
     * current time and initEndTime moves it to 22:00.
     */
    private Calendar endCalendar = Calendar.getInstance(Locale.CHINESE);
    /**
     * Preset name of the current deadline, such as "当日 22:00". It is handed back to the end picker
     * so the same option is shown as selected.
     */
    private String endTimeOption;
    /**
     * Copies the picked deadline. A null calendar leaves endCalendar at its previous time while
     * the label and option still change. The switch only chooses a log id; an option outside the
     * five listed ones logs nothing.
     */
    private DateEndPickerDialog.DatePickerListener endDatePickerListener = new DateEndPickerDialog.DatePickerListener() {
        @Override
        public void onDateTimeSelected(Calendar calendar, String time, String option) {
            endTimeText.setText(time);
            if (calendar != null) {
                endCalendar.setTime(calendar.getTime());
            }
            endTimeOption = option;
            switch (option) {
                case "当日 22:00":
                    logAssignClick("866");
                    break;
                case "次日 22:00":
                    logAssignClick("867");
                    break;
                case "一周后":
                    logAssignClick("868");
                    break;
                case "自选时间":
                    logAssignClick("869");
                    break;
                case "不限时间":
                    logAssignClick("870");
                    break;
            }
        }
    };
    /**
     * Start time shared with the end picker as its base time. The request sends it in seconds
     * unless publishNow is set.
     */
    private Calendar startCalendar = Calendar.getInstance(Locale.CHINESE);
    private boolean publishNow = true;
    /**
     * A pick in the current minute counts as immediate; seconds are not compared. At 10:15:40,
     * picking 10:15 sets publishNow, while 10:16 shows a relative time and schedules the homework.
     * startCalendar is updated in both cases before the deadline is checked against it and the
     * base reward switch is refreshed.
     */
    private DatePickerDialog.DatePickerListener datePickerListener = new DatePickerDialog.DatePickerListener() {
        @Override
        public void onDateSelected(Calendar calendar) {
            logAssignClick("863");
            Calendar calendar1 = Calendar.getInstance(Locale.CHINESE);
            if (calendar1.get(Calendar.YEAR) == calendar.get(Calendar.YEAR) && calendar1.get(Calendar.MONTH) == calendar.get(Calendar.MONTH) && calendar1.get(Calendar.DATE) == calendar.get(Calendar.DATE) &&
                    calendar1.get(Calendar.HOUR_OF_DAY) == calendar.get(Calendar.HOUR_OF_DAY) && calendar1.get(Calendar.MINUTE) == calendar.get(Calendar.MINUTE)) {
                publishTimeText.setText("立即布置");
                publishNow = true;
            } else {
                String date = DateUtils.formatRelativeTime(calendar.getTimeInMillis() / 1000, System.currentTimeMillis() / 1000);
                publishTimeText.setText(date);
                publishNow = false;
            }

            startCalendar.setTime(calendar.getTime());
            onStartTimeChanged(startCalendar);
            refreshRewardSwitch(calendar);
        }
    };

    /**
     * Shows the deadline guide once per user, then picks the default deadline: today 22:00 when
     * now is before 21:00 (the threshold keeps the current seconds), otherwise tomorrow 22:00. At
     * 20:30 the deadline is today 22:00; at 21:10 it is tomorrow 22:00. Seconds and milliseconds
     * of endCalendar are kept from the current time.
     */
    private void initEndTime() {
        if (!PreferencesController.getBoolean("has_end_time" + Utils.getCurrentUserId(), false)) {
            showEndTimeGuide();
        }

        Calendar calendar20 = Calendar.getInstance(Locale.CHINESE);
        calendar20.set(Calendar.MINUTE, 0);
        calendar20.set(Calendar.HOUR_OF_DAY, 21);
        if (endCalendar.getTimeInMillis() < calendar20.getTimeInMillis()) {
            endTimeOption = "当日 22:00";
            endCalendar.set(Calendar.MINUTE, 00);
            endCalendar.set(Calendar.HOUR_OF_DAY, 22);
            endTimeText.setText(DateUtils.formatRelativeTime(endCalendar.getTimeInMillis() / 1000, System.currentTimeMillis() / 1000));
        } else {
            endTimeOption = "次日 22:00";
            endCalendar.set(Calendar.MINUTE, 00);
            endCalendar.set(Calendar.HOUR_OF_DAY, 22);
            endCalendar.add(Calendar.DATE, 1);
            endTimeText.setText(DateUtils.formatRelativeTime(endCalendar.getTimeInMillis() / 1000, System.currentTimeMillis() / 1000));
        }
    }

    /**
     * Keeps the deadline after the start unless the deadline is unlimited. A deadline before the
     * start moves to 22:00 on the start's day, or the next day when the start hour is 21 or later,
     * and a dialog reports the new time. A late start on the deadline's own day also pushes the
     * deadline to the next day, unless the end picker has a chosen time. Then the label is
     * rewritten.
     */
    private void onStartTimeChanged(Calendar startCalendar) {
        if ("不限时间".equals(endTimeText.getText().toString())) {
            return;
        }

        int startHour = startCalendar.get(Calendar.HOUR_OF_DAY);
        // For example, with the deadline at today 22:00 and a start at tomorrow 09:00, the
        // deadline becomes tomorrow 22:00. A start at tomorrow 21:30 makes it the day after at
        // 22:00.
        if (endCalendar.getTimeInMillis() < startCalendar.getTimeInMillis()) {
            endCalendar.setTimeInMillis(startCalendar.getTimeInMillis());
            endCalendar.set(Calendar.MINUTE, 00);
            endCalendar.set(Calendar.HOUR_OF_DAY, 22);
            endTimeOption = "当日 22:00";
            if (startHour >= 21) {
                endCalendar.add(Calendar.DATE, 1);
                endTimeOption = "次日 22:00";
            }
            DialogUtils.showMessageDialogWithOption(getActivity(), "截止时间已被自动调整为<br/>"
                    + DateUtils.formatRelativeTime(endCalendar.getTimeInMillis() / 1000, System.currentTimeMillis() / 1000)
                    , "知道了", "", "", R.drawable.dialog_top_time
                    , new DialogUtils.OnDialogListener() {
                        @Override
                        public void onDialogResult(FrameDialog dialog, int result) {
                            dialog.dismiss();
                        }
                    }).show(this);

        } else {
            int startDay = startCalendar.get(Calendar.DATE);
            int endDay = endCalendar.get(Calendar.DATE);
            // Day numbers alone are compared here. Example: start today 21:30 and deadline today
            // 22:00, with no time chosen in the end picker: the deadline becomes tomorrow 22:00.
            if (startHour >= 21 && startDay == endDay && (endDatePicker == null || (endDatePicker != null && !endDatePicker.isTimeSelected()))) {
                endCalendar.set(Calendar.MINUTE, 00);
                endCalendar.set(Calendar.HOUR_OF_DAY, 22);
                endCalendar.add(Calendar.DATE, 1);
                endTimeOption = "次日 22:00";
                DialogUtils.showMessageDialogWithOption(getActivity(), "截止时间已被自动调整为<br/>明天 22:00"
                        , "知道了", "", "", R.drawable.dialog_top_time
                        , new DialogUtils.OnDialogListener() {
                            @Override
                            public void onDialogResult(FrameDialog dialog, int result) {
                                dialog.dismiss();
                            }
                        }).show(this);
            }
        }

        // A label still containing "一周后" is replaced by an absolute year, month-day and hour;
        // other labels get the relative form.
        if (endTimeText.getText().toString().contains("一周后")) {
            endTimeText.setText(endCalendar.get(Calendar.YEAR) + "年" + DateUtils.formatMonthDay(endCalendar.getTimeInMillis() / 1000) + " " + endCalendar.get(Calendar.HOUR_OF_DAY) + ":00");
        } else {
            endTimeText.setText(DateUtils.formatRelativeTime(endCalendar.getTimeInMillis() / 1000, System.currentTimeMillis() / 1000));
        }
    }

    /**
     * The confirm dialogs end with this phrase: "截止时间不限" for an unlimited deadline, otherwise
     * "截止时间为" followed by the label.
     */
    private String buildEndTimeText() {
        return "不限时间".equals(endTimeText.getText().toString()) ? "截止时间不限" : ("截止时间为" + endTimeText.getText().toString());
    }

    /**
     * Requires entries unless this is a reuse or assign type 16, 26 or 36, and at least one
     * selected class. Then it asks for confirmation. On confirm (result 0), type 16 uploads its
     * images first and other types call loadData(2, 2); cancelling only logs. The dialog is
     * dismissed either way.
     */
    public void submitAssign() {
        if (!reuse && entryKeys.isEmpty() && 16 != assignType && 26 != assignType
                && 36 != assignType) {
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
        if ("source_assign_gather".equals(source)) {
            BoxLogUtils.logEvent("hzxx186");
        }

        String ret = "习题将立即布置给学生," + buildEndTimeText();
        DialogUtils.showMessageDialog(getActivity(), "立即布置", "确定", "取消", ret, new DialogUtils.OnDialogListener() {
            @Override
            public void onDialogResult(FrameDialog dialog, int result) {
                // result 0 is the confirm button; any other value takes the cancel path below.
                if (result == 0) {
                    if ("10".equals(subjectType)) {
                        logHomeworkType(homeworkType3);
                    }
                    logAssignEvent("600040");
                    if (isMathGenericNew()) {
                        BoxLogUtils.logEvent("600172");
                    }
                    if (TextUtils.equals(source, "source_video")) {
                        BoxLogUtils.logEvent("hzxx281");
                    } else if (TextUtils.equals(source, "source_recommend")) {
                        BoxLogUtils.logEvent("hzxx290");
                    } else if (TextUtils.equals(source, "source_assign_generic")) {
                        if (!mathOldFlow && !oldZizhu) {
                            BoxLogUtils.logEvent("hzxx254");
                        } else {
                            if (oldZizhu) {
                                BoxLogUtils.logEvent("hzxx229");
                            } else {
                                BoxLogUtils.logEvent("hzxx204");
                            }
                        }
                    }
                    if (isRecommendType()) {
                        HashMap<String, String> map = new HashMap<>();
                        map.put("source", typeRecommendSource);
                        BoxLogUtils.logEventWithParams("600197", map, false);
                    }
                    if (isRecommendType() && recommendDetailNew) {
                        HashMap<String, String> map = new HashMap<>();
                        map.put("source", recommendSource);
                        map.put("tabId", recommendTabId);
                        map.put("tabType", recommendTabType);
                        BoxLogUtils.logEventWithParams("mtj009", map, false);
                        if ("xueqing".equals(recommendSource)) {
                            BoxLogUtils.logEvent("hzxx129");
                        } else if (!"tuijian".equals(recommendSource) && "dingzhi".equals(recommendSource)) {
                            BoxLogUtils.logEvent("hzxx450");
                        }
                    }
                    if (16 == assignType) {
                        if (fromOcrRecommend) {
                            BoxLogUtils.logEvent("600305");
                        } else {
                            HashMap<String, String> map = new HashMap<>();
                            map.put("source", ocrSource + "");
                            map.put("userFrom", userFrom + "");
                            BoxLogUtils.logEventWithParams("600285", map, true);
                        }
                    }
                    if (16 == assignType) {
                        // The type 16 request needs uploadedUrls, so it is started only after
                        // every upload has reported.
                        uploadImagesThenAssign();
                    } else {
                        loadData(2, 2);
                    }

                } else {
                    logAssignEvent("600041");
                    if (isMathGenericNew()) {
                        BoxLogUtils.logEvent("600173");
                    }
                    if (isRecommendType()) {
                        HashMap<String, String> map = new HashMap<>();
                        map.put("source", typeRecommendSource);
                        BoxLogUtils.logEventWithParams("600198", map, false);
                    }
                    logAssignClick("878");
                    if (16 == assignType) {
                        if (fromOcrRecommend) {
                            BoxLogUtils.logEvent("600306");
                        } else {
                            HashMap<String, String> map = new HashMap<>();
                            map.put("source", ocrSource + "");
                            map.put("userFrom", userFrom + "");
                            BoxLogUtils.logEventWithParams("600286", map, true);
                        }
                    }
                }
                dialog.dismiss();
            }
        }).show(this);
    }

    /**
     * Same guards as submitAssign, but the message names the scheduled start in a coloured span.
     * The dialog is kept in publishDialog and shown only while it is not already showing. On
     * confirm it logs the homework type for every subject, not only for subject "10".
     */
    private void assignScheduled() {
        if (!reuse && entryKeys.isEmpty() && 16 != assignType && 26 != assignType
                && 36 != assignType) {
            ToastUtils.showShortToast(getActivity(), "出题框中没有习题");
            return;
        }
        if (selectedClassIds.isEmpty()) {
            ToastUtil.showToast(getActivity(), "请选择班级");
            return;
        }
        String ret = "习题将于<font color='#48c2ff'>"
                + dateFormat.format(startCalendar.getTime()) + "</font>布置给学生," + buildEndTimeText();
        publishDialog = DialogUtils.showMessageDialog(getActivity(), "确定发布", "确定", "取消", ret, new DialogUtils.OnDialogListener() {
            @Override
            public void onDialogResult(FrameDialog dialog, int result) {
                if (result == 0) {
                    logHomeworkType(homeworkType3);
                    logAssignEvent("600040");
                    if (16 == assignType) {
                        if (fromOcrRecommend) {
                            BoxLogUtils.logEvent("600305");
                        } else {
                            HashMap<String, String> map = new HashMap<>();
                            map.put("source", ocrSource + "");
                            map.put("userFrom", userFrom + "");
                            BoxLogUtils.logEventWithParams("600285", map, true);
                        }
                    }
                    if (isRecommendType() && recommendDetailNew) {
                        HashMap<String, String> map = new HashMap<>();
                        map.put("source", recommendSource);
                        map.put("tabId", recommendTabId);
                        map.put("tabType", recommendTabType);
                        BoxLogUtils.logEventWithParams("mtj009", map, false);
                    }
                    if (TextUtils.equals(source, "source_video")) {
                        BoxLogUtils.logEvent("hzxx281");
                    } else if (TextUtils.equals(source, "source_recommend")) {
                        BoxLogUtils.logEvent("hzxx290");
                    } else if (TextUtils.equals(source, "source_assign_generic")) {
                        if (mathOldFlow) {
                            if (oldZizhu) {
                                BoxLogUtils.logEvent("hzxx229");
                            } else {
                                BoxLogUtils.logEvent("hzxx204");
                            }
                        } else {
                            BoxLogUtils.logEvent("hzxx254");
                        }
                    }
                    if (16 == assignType) {
                        uploadImagesThenAssign();
                    } else {
                        loadData(2, 2);
                    }
                } else {
                    logAssignClick("878");
                    logAssignEvent("600041");
                    if (16 == assignType) {
                        if (fromOcrRecommend) {
                            BoxLogUtils.logEvent("600306");
                        } else {
                            HashMap<String, String> map = new HashMap<>();
                            map.put("source", ocrSource + "");
                            map.put("userFrom", userFrom + "");
                            BoxLogUtils.logEventWithParams("600286", map, true);
                        }
                    }
                }
                dialog.dismiss();
            }
        });
        if (publishDialog != null && !publishDialog.isShown()) {
            publishDialog.show(this);
        }

    }

    private CommonDialog publishDialog;
    /**
     * Formats the scheduled start for the confirm message with a fixed pattern and the default
     * locale.
     */
    @SuppressLint("SimpleDateFormat")
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");

    /**
     * Loads the class list for what 3 and the notice data for what 5. Any other what code,
     * including the 2 used to submit, goes to the base class. onGet reacts to the results of codes
     * 3 and 5.
     */
    @Override
    public BaseObject onProcess(int what, int type, Object... params) {
        // Type 17 lists only Chinese subject classes, which the grade filter in initContentView then
        // narrows further.
        if (what == 3) {
            String url = 17 == assignType ?
                    OnlineServices.getSubjectClassListUrl("1") : OnlineServices.getClassListUrl();
            return new DataAcquirer<OnlineClassInfo>().get(url, new OnlineClassInfo());

        } else if (5 == what) {
            // Only type 16 requests this code.
            String url = OnlineServices.getOcrNoticeUrl();
            return new DataAcquirer<OnlineOcrInfo>().get(url, new OnlineOcrInfo());

        } else {
            return super.onProcess(what, type, params);
        }
    }

    /**
     * Picks the endpoint in a fixed order: reuse, then type 36, type 16 without fromOcrRecommend,
     * review types other than 4 and 5, type 17, then the generic builder for every type except
     * 22/26/27/1000, which use the source URL. Times are in seconds; -1 means an immediate start
     * or, per the existing comment, an unlimited deadline. An immediate post with "不限时间" sends -1
     * for both.
     */
    @Override
    protected BaseObject createAssignRequest() {
        if (14 == assignType) {
            Map<String, String> umengEventParams = new HashMap<>();
            umengEventParams.put("type", assignType + "");
            UmengUtils.onEvent(UmengUtils.EVENT_ASSIGN_SUBMIT, umengEventParams);
        } else {
            UmengUtils.onEvent(UmengUtils.EVENT_ASSIGN_SUBMIT);
        }
        long startTime = startCalendar.getTimeInMillis() / 1000;
        long endTime = endCalendar.getTimeInMillis() / 1000;
        // -1 表示不限截止时间
        if ("不限时间".equals(endTimeText.getText().toString())) {
            endTime = -1L;
        } else {
            endTime = endCalendar.getTimeInMillis() / 1000;
        }
        if (reuse) {
            if (TextUtils.equals(homeworkType3, "3001")) {
                // Reuse of type "3001" posts to a special URL. Both reuse calls send the same
                // parameters, including the layering JSON.
                return new DataAcquirer<OnlineAssignWork>().post(OnlineServices.getReuseSpecialAssignUrl(),
                        OnlineServices.buildEditHomeworkParams(homeworkId, subjectType, groupId, selectedClassIds,
                                publishNow ? -1L : startTime, endTime,
                                rewardSwitch.isSelected(), rewardCoins, showRankSwitch.isSelected() ? "1" : "0",
                                homeworkName, buildLayeringJson()), new OnlineAssignWork());
            } else {
                return new DataAcquirer<OnlineAssignWork>().post(OnlineServices.getReuseAssignUrl(),
                        OnlineServices.buildEditHomeworkParams(homeworkId, subjectType, groupId, selectedClassIds,
                                publishNow ? -1L : startTime, endTime,
                                rewardSwitch.isSelected(), rewardCoins, showRankSwitch.isSelected() ? "1" : "0",
                                homeworkName, buildLayeringJson()), new OnlineAssignWork());
            }
        } else if (36 == assignType) {
            return new DataAcquirer<OnlineAssignWork>().post(OnlineServices.getWeekRepeatAssignUrl(),
                    OnlineServices.buildAssignNodeParams(subjectType, homeworkService.getWeekRepeatInfo(), selectedClassIds,
                            publishNow ? -1L : startTime, endTime,
                            rewardSwitch.isSelected(), rewardCoins, showRankSwitch.isSelected() ? "1" : "0", homeworkName
                    ), new OnlineAssignWork());
        } else if (16 == assignType && !fromOcrRecommend) {
            JSONArray pagesArray = new JSONArray();
            // urlArray holds only successful uploads, so with three images and one failure it
            // lists two URLs, and with all uploads failed it is "[]".
            int pagesCount = pageNumbers.size();
            for (int i = 0; i < pagesCount; i++) {
                pagesArray.put(pageNumbers.get(i));
            }
            JSONArray urlArray = new JSONArray();
            int urlsCount = uploadedUrls.size();
            for (int i = 0; i < urlsCount; i++) {
                urlArray.put(uploadedUrls.get(i));
            }

            ArrayList<KeyValuePair> params = OnlineServices.buildOcrAssignParams(subjectType, selectedClassIds,
                    publishNow ? -1L : startTime, endTime,
                    content, showRankSwitch.isSelected() ? "1" : "0", rewardSwitch.isSelected(),
                    rewardCoins, homeworkIdNum, pagesArray.toString(), urlArray.toString());

            return new DataAcquirer<OnlineAssignWork>().post(OnlineServices.OCR_ASSIGN_HOMEWORK(),
                    params, new OnlineAssignWork());
        } else if (!TextUtils.isEmpty(reviewType) && !String.valueOf(5).equals(reviewType)
                && !String.valueOf(4).equals(reviewType)) {
            ArrayList<KeyValuePair> params = OnlineServices.buildAssignReviewParams(subjectType, selectedClassIds,
                    entryKeys, homeworkName, publishNow ? -1L : startTime, endTime, rewardCoins, showRankSwitch.isSelected() ? "1" : "0", rewardSwitch.isSelected(),
                    reviewType, buildLayeringJson());
            return new DataAcquirer<OnlineAssignWork>().post(OnlineServices.ASSIGN_HOMEWORK_REVIEW_NEW(), params, new OnlineAssignWork());
        } else if (17 == assignType) {
            // Type 17 always sends subject "1", with seasonNo and gradeNo appended at the end.
            ArrayList<KeyValuePair> params = OnlineServices.buildAssignHomeworkParams("1", entryKeys, entryTitles, selectedClassIds, extraParam, publishNow ? -1L : startTime, endTime, groupId,
                    rewardSwitch.isSelected(), rewardCoins, showRankSwitch.isSelected() ? "1" : "0", homeworkName, dataType, dataTime, buildLayeringJson(),
                    TextUtils.equals(pageType, "hybird_webview") ? "1" : "", TextUtils.equals("homework_type_preview", pageType) ? 1 : 0, "", "", "0", seasonNo, gradeNo);
            return new DataAcquirer<OnlineAssignWork>().post(OnlineServices.ASSIGN_HOMEWORK(), params, new OnlineAssignWork());
        } else if (22 != assignType && 26 != assignType && 27 != assignType && 1000 != assignType) {
            return createAssignHomeworkRequest(startTime, endTime);
        } else {
            // Types 22 and 1000 use source id "48"; 26 and 27 have their own ids. The dictation
            // settings come straight from the arguments.
            String sourceId = "48";
            if (26 == assignType) {
                sourceId = "1001";
            } else if (27 == assignType) {
                sourceId = "1002";
            }
            ArrayList<KeyValuePair> params = OnlineServices.buildHomeworkParamsWithFeature(subjectType, selectedClassIds,
                    entryKeys, homeworkName, publishNow ? -1L : startTime, endTime, rewardCoins, showRankSwitch.isSelected() ? "1" : "0", rewardSwitch.isSelected(),
                    reviewType, buildLayeringJson(), getArguments().getString("assign_dictation_setting"), sourceId);
            return new DataAcquirer<OnlineAssignWork>().post(OnlineServices.getSourceAssignUrl(), params, new OnlineAssignWork());
        }
    }

    /**
     * Builds the request for the types not routed earlier. Type 24 posts to the source URL with id
     * "1008". Subject "2" adds the selected words per section and, on the dictation pages, an
     * englishDictationType. Other subjects send the generic parameters, adding the question ids
     * when fromOcrRecommend is set and a few flag parameters.
     */
    private BaseObject createAssignHomeworkRequest(long startTime, long endTime) {
        if (24 == assignType) {
            ArrayList<KeyValuePair> params1 = OnlineServices.buildHomeworkParams(subjectType, selectedClassIds,
                    entryKeys, homeworkName, publishNow ? -1L : startTime, endTime, rewardCoins, showRankSwitch.isSelected() ? "1" : "0", rewardSwitch.isSelected(),
                    reviewType, buildLayeringJson(), "1008");
            return new DataAcquirer<OnlineAssignWork>().post(OnlineServices.getSourceAssignUrl(), params1, new OnlineAssignWork());
        }

        if (TextUtils.equals(subjectType, "2")) {
            JSONArray array = new JSONArray();
            HashMap<String, List<OnlineCourseTree.Word>> catIds = homeworkService.getSelectedWords();
            if (catIds != null) {
                // Each section key becomes {"courseSectionId":key,"words":[...]} with the words'
                // itemName values. For example, key s1 with apple and pear gives
                // {"courseSectionId":"s1","words":["apple","pear"]}.
                for (String key : catIds.keySet()) {
                    List<OnlineCourseTree.Word> words = catIds.get(key);
                    JSONObject sectionJson = new JSONObject();
                    JSONArray wordsArray = new JSONArray();
                    try {
                        sectionJson.put("courseSectionId", key);
                        for (OnlineCourseTree.Word word : words) {
                            wordsArray.put(word.itemName);
                        }
                        sectionJson.put("words", wordsArray);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    array.put(sectionJson);
                }
            }

            // When no words were selected, wordsJson keeps its previous value rather than being
            // cleared.
            if (array.length() > 0) {
                wordsJson = array.toString();
            }

            if (TextUtils.equals(pageType, "homework_type_english_word_hero")) {
                wordsJson = "";
            }
            ArrayList<KeyValuePair> params = OnlineServices.buildAssignWordsParams(subjectType, entryKeys, entryTitles, selectedClassIds,
                    extraParam, publishNow ? -1L : startTime, endTime, groupId, rewardSwitch.isSelected(), rewardCoins,
                    showRankSwitch.isSelected() ? "1" : "0", homeworkName, dataType, dataTime, buildLayeringJson(),
                    TextUtils.equals(pageType, "hybird_webview") ? "1" : "",
                    TextUtils.equals("homework_type_preview", pageType) ? 1 : 0, bookItem.teachingVersion, bookItem.grade, wordsJson);

            if (TextUtils.equals(pageType, "homework_type_english_dictation")) {
                // The dictation page sends the assign type itself as the dictation type, while
                // word hero always sends "3".
                params.add(new KeyValuePair("englishDictationType", String.valueOf(assignType)));
            } else if (TextUtils.equals(pageType, "homework_type_english_word_hero")) {
                params.add(new KeyValuePair("englishDictationType", "3"));
            }
            return new DataAcquirer<OnlineAssignWork>().post(OnlineServices.ASSIGN_HOMEWORK(), params, new OnlineAssignWork());

        } else {
            if (fromOcrRecommend) {
                // Question ids from the arguments are merged into entryKeys, skipping keys already
                // present, so calling this twice adds nothing new.
                questionIds = getArguments().getString("question_ids");
                try {
                    JSONArray questionArray = new JSONArray(questionIds);
                    if (questionArray != null) {
                        for (int i = 0; i < questionArray.length(); i++) {
                            if (!entryKeys.contains(questionArray.optString(i))) {
                                entryKeys.add(questionArray.optString(i));
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            ArrayList<KeyValuePair> params = OnlineServices.buildAssignHomeworkParams(subjectType, entryKeys, entryTitles, selectedClassIds,
                    extraParam, publishNow ? -1L : startTime, endTime, groupId, rewardSwitch.isSelected(), rewardCoins,
                    showRankSwitch.isSelected() ? "1" : "0", homeworkName, dataType, dataTime, buildLayeringJson(),
                    TextUtils.equals(pageType, "hybird_webview") ? "1" : "",
                    TextUtils.equals("homework_type_preview", pageType) ? 1 : 0, bookItem.teachingVersion, bookItem.grade, "", "", "");

            if (getArguments() != null && getArguments().getBoolean("isSuJiao")) {
                params.add(new KeyValuePair("sujiaoQuestionType", "1282"));
            }

            if (isRecommendType()) {
                params.add(new KeyValuePair("isRecommend", "1"));
                // Recommend homework sends the basket's category names as packageIds.
                params.add(new KeyValuePair("packageIds", RecommendHomeworkBasket.getInstance().getCategoryNames()));
            }

            // isOcrRecommend is sent on every request built in this branch, as "1" or "0".
            params.add(new KeyValuePair("isOcrRecommend", fromOcrRecommend ? "1" : "0"));
            return new DataAcquirer<OnlineAssignWork>().post(OnlineServices.ASSIGN_HOMEWORK(), params, new OnlineAssignWork());
        }
    }

    /**
     * For what 3 it stores and shows the classes, filtered for type 16, then chains loads by type.
     * For what 5 it starts code 4, plus code 1 when the type argument is 3. So the list load for
     * type 16 runs 3, then 5 with type 3, then 4 and 1. A type 16 start that already has classes
     * runs 5 with type 2 and then only 4.
     */
    @Override
    public void onGet(int what, int type, BaseObject baseObject, Object... params) {
        super.onGet(what, type, baseObject, params);
        if (3 == what) {
            OnlineClassInfo info = (OnlineClassInfo) baseObject;
            classItems = info.classList;
            if (16 == assignType) {
                OnlineConfigSettingsInfo settingsInfo = ((OnlineConfigService) getActivity().getSystemService("service_config")).getNoticeInfo().settings;
                // With no grades in the config every class stays, as the list came when the
                // filter in onCreateImpl left nothing.
                if (!settingsInfo.ocrGrades.isEmpty()) {
                    // Unlike the call in onCreateImpl, this one is skipped when the config lists
                    // no grades.
                    classItems = filterClasses(classItems, settingsInfo.ocrGrades);
                }
            }
            initContentView();
            // With no classes only the empty state is shown, and no follow-up load is started.
            if (CollectionUtil.isEmpty(classItems)) {
                return;
            }
            if (16 == assignType) {
                loadData(5, 3);
            } else if (17 == assignType) {
                loadData(4, 1);
            } else if (35 == homeworkType) {
                loadData(4, 1);
            } else {
                loadData(1, 2);
            }

        } else if (5 == what) {
            loadData(4, 1);
            if (type == 3) {
                loadData(1, 2);
            }
        }
    }

    /**
     * After a successful assignment: records the class for subject "0", logs per class and per
     * homework type, resets the question helpers, broadcasts the change, sets the pop code and
     * clears the page's basket unless this was a reuse. It then closes the flow and shows either
     * the task dialog or the notification fragment, and notifies the IM service.
     */
    @Override
    protected void handleAssignResult(BaseObject baseObject) {
        if (subjectType.equalsIgnoreCase("0")) {
            BookItem book = homeworkService.getSelectedBook("0", 1);
            if (book != null) {
                // get(0) is reached only after submitAssign or assignScheduled refused an empty
                // class list, so the first chosen class is stored under the book's id.
                PreferencesController.putString("RECOMMEND_ASSIGN_CLASS_ID" + book.bookId, selectedClassIds.get(0));
            }
        }

        if (!TextUtils.isEmpty(wordsJson)) {
            UmengUtils.onEvent("assign_cihui_wordcard_success");
            BoxLogUtils.logEvent("1269");
        }

        if (selectedClassIds != null && selectedClassIds.size() > 0) {
            for (String classId : selectedClassIds) {
                if (initialClassIds != null) {
                    HashMap<String, String> map = new HashMap<>();
                    // classType "1" marks a class that was preselected when the screen opened, and
                    // "2" a class the teacher added.
                    if (initialClassIds.contains(classId)) {
                        map.put("classType", "1");
                    } else {
                        map.put("classType", "2");
                    }
                    if (isMathGenericNew()) {
                        BoxLogUtils.logEventWithParams("600170", map, false);
                    } else if (isRecommendType()) {
                        map.put("source", typeRecommendSource);
                        BoxLogUtils.logEventWithParams("600195", map, false);
                    }
                }
            }
        }

        logAssignStat();
        if (isRecommendType()) {
            HashMap<String, String> briefRecommendMap = new HashMap<>();
            briefRecommendMap.put("extensionJson", RecommendHomeworkBasket.getInstance().getCategoryJson());
            BoxLogUtils.logEventWithParams("rqpack", briefRecommendMap, false);
        }
        FreeQuestionHelper.getInstance().reset();
        RolesReadingHelper.getInstance().clear();
        logLayeringStat();

        ActionUtils.sendAssignHomeworkSucceed();
        ActionUtils.sendHomeworkChange();
        showCountDialogs();
        if (!reuse) {
            if (TextUtils.equals("multiCourse", pageType)) {
                homeworkService.clearMultiCourseBasket();
            } else if (TextUtils.equals(pageType, "homework_type_math_generic_new")) {
                // The feedback flag is written once per user, the first time a math homework with
                // feedback questions is assigned.
                if (!PreferencesController.getBoolean("assigned_fb_homework" + Utils.getCurrentUserId(), false) && homeworkService.hasFeedbackQuestions()) {
                    PreferencesController.getDefaultInstance().putBoolean("assigned_fb_homework" + Utils.getCurrentUserId(), true);
                }
                homeworkService.clearMathSelections();
            } else if (TextUtils.equals("HOMEWORK_TYPE_RECOMMEND", pageType)) {
                homeworkService.resetPreviewAndRecommend();
            } else if (TextUtils.equals("homework_type_reading", pageType)) {
                homeworkService.clearReadings();
            } else if (!TextUtils.equals("hybird_webview", pageType)) {
                if (TextUtils.equals("homework_type_preview", pageType)) {
                    HashMap<String, String> map = new HashMap<>();
                    // Only the first returned homework id is logged, even when several classes
                    // received the homework.
                    map.put("homeworkId", ((OnlineAssignWork) baseObject).homeworkList.get(0).homeworkId);
                    if ("1".equals(subjectType)) {
                        UmengUtils.onEvent("preview_homework_confirm_assign_chinese");
                        BoxLogUtils.logEventWithParams("714", map, false);
                    } else if ("2".equals(subjectType)) {
                        UmengUtils.onEvent("preview_homework_confirm_assign_english");
                        BoxLogUtils.logEventWithParams("719", map, false);
                    }
                } else if (TextUtils.equals("homework_type_science", pageType)) {
                    HashMap<String, String> map = new HashMap<>();
                    map.put("homeworkId", ((OnlineAssignWork) baseObject).homeworkList.get(0).homeworkId);
                    BoxLogUtils.logEventWithParams("1017", map, false);
                    UmengUtils.onEvent("Science_buzhi_richangzuoye_selectclass_querenbuzhi_queren_click", map);
                    homeworkService.clearBasket();
                } else {
                    homeworkService.clearBasket();
                }
            }
        } else {
            BoxLogUtils.logEvent("898");
        }
        removeAllFragment();
        if (baseObject instanceof OnlineAssignWork) {
            OnlineAssignWork info = (OnlineAssignWork) baseObject;
            // A positive experience value appends the task tip and the points to the success
            // toast.
            if (info.experience > 0) {
                ToastUtil.showToast(getActivity(), "布置练习成功,"
                        + getResources().getString(R.string.achieve_task_tip) + info.experience + "经验值");
            } else {
                ToastUtil.showToast(getActivity(), "布置练习成功");
            }

            if (TextUtils.equals(reviewType, "306") && subjectType.equals("1")) {
                AppPreferences.setValue("pop_enahnce_activity_dialog", Utils.getCurrentUserId());
            }

            // taskStatus 1 shows the invite dialog for the task instead of the notification
            // screen. notifyImService runs in both cases.
            if (info.taskStatus == 1) {
                Bundle bundle = new Bundle();
                bundle.putString("type", "task");
                bundle.putString("title", info.taskTitle);
                bundle.putString("url", info.taskUrl);
                FrameDialog dialog = FrameDialog.create(getActivity(), InviteDialog.class, bundle);
                dialog.show(this);
            } else {
                UmengUtils.onEvent(UmengUtils.EVENT_ASSIGN_SUCCESS);
                if (TextUtils.equals("homework_type_science", pageType)) {
                    BoxLogUtils.logEvent("1018");
                    UmengUtils.onEvent("Science_buzhi_richangzuoye_tongzhi_active");
                }
                Bundle arg = new Bundle();
                arg.putString("subject_type", subjectType);
                arg.putBoolean("need_log", isAssignLogEnabled());
                arg.putSerializable("assignWorkInfoList", (Serializable) info.homeworkList);
                arg.putBoolean("isImmediately", publishNow);
                arg.putBoolean("reuse", reuse);
                arg.putInt("homework_assign_type", assignType);
                arg.putString("homework_type", homeworkType3 + "");
                arg.putInt("homework_id", homeworkIdNum);
                arg.putString("homework_name", homeworkTitle);
                arg.putString("homework_content", content);
                arg.putString("source", source);
                arg.putString("homework_page", ocrPreviewPage);
                arg.putStringArrayList("homework_img_url", imageUrls);
                arg.putBoolean("from_ocr_recommend_exercise", fromOcrRecommend);

                // Reuse gathers no entries, so the count passed on is 0 there.
                arg.putInt("question_num", entryKeys.size());

                arg.putBoolean("from_share_homework_notification", NotifyUtils.isAllowedType(assignType));
                arg.putBoolean("homework_math_generic_old_flow", mathOldFlow);
                arg.putBoolean("daily_homework_type_old_zizhu", oldZizhu);
                arg.putInt("entrance", entrance);
                HomeworkNotificationFragment fragment = BaseUIFragment.newFragment(getActivity(), HomeworkNotificationFragment.class);
                fragment.setArguments(arg);
                showFragment(fragment);
            }
            notifyImService(info);
        } else {
            ToastUtil.showToast(getActivity(), "布置练习成功");
        }
    }

    /**
     * Types 26, 27 and 36 send no IM message. For the others, homework ids and class ids are
     * collected pairwise from homeworkList in the same order, and a missing list sends two empty
     * lists.
     */
    private void notifyImService(OnlineAssignWork info) {
        if (assignType == 26 || assignType == 27 || assignType == 36) {
            //不需要通知IM

        } else {
            IMHomeworkService mService = (IMHomeworkService) getSystemService("service_im_teacher");
            List<String> homeworkIds = new ArrayList<String>();
            List<String> classIds = new ArrayList<String>();
            if (info != null && info.homeworkList != null) {
                for (int i = 0; i < info.homeworkList.size(); i++) {
                    homeworkIds.add(info.homeworkList.get(i).homeworkId);
                    classIds.add(info.homeworkList.get(i).classId);
                }
            }
            mService.sendHomeworkMessageToGroups(3, homeworkIds, classIds);
        }
    }

    /**
     * Sends one stat event whose action and question detail depend on the math flow or the
     * recommend type. For any other type the action stays "" and the event is still logged with
     * it. The map also carries book, teacher, time and the class ids as a JSON array.
     */
    private void logAssignStat() {
        String type = "";
        String action = "";
        String questionDetail = "";
        HashMap<String, String> map = new HashMap<>();
        if (isMathGenericNew()) {
            if (mathOldFlow) {
                questionDetail = homeworkService.getMathSubmitJson();
                action = "md6a";
                map.put("source", "richang");
            } else if (genericVideo) {
                questionDetail = homeworkService.buildPreviewJson(false);
                action = "md6d";
                map.put("source", "shipin");
            } else if (oldZizhu) {
                questionDetail = homeworkService.buildPreviewJson(true);
                action = "md6a";
                map.put("source", "richang");
            } else {
                questionDetail = homeworkService.buildPreviewJson(false);
                action = "md6b";
                map.put("source", "newrichang");
            }
        } else if (isRecommendType()) {
            action = "md6e";
            map.put("source", "tuijian");
            questionDetail = homeworkService.getPreviewSubmitJson();
        }
        BookItem item = homeworkService.getSelectedBook("0");
        if (item != null) {
            // An empty term is set to "上" on the returned book item. "下" maps to term "2" and
            // anything else to "1".
            if (TextUtils.isEmpty(item.term)) {
                item.term = "上";
            }
            map.put("teaching", item.teachingVersion);
            type = ClassNameUtils.getGradeName(item.grade);
            map.put("grade", type);
            type = TextUtils.equals(item.term, "下") ? "2" : "1";
            map.put("term", type);
        }
        type = "";
        if (Utils.getCurrentUser() != null) {
            type = Utils.getCurrentUser().userId;
        }
        map.put("teacherid", type);
        map.put("action", "buzhi");
        type = questionDetail;
        map.put("questiondetail", type);
        // The time text uses the device's default locale and time zone.
        type = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(System.currentTimeMillis()));
        map.put("time", type);

        JSONArray classes = new JSONArray();
        for (String item1 : selectedClassIds) {
            classes.put(item1);
        }
        type = classes.toString();
        map.put("classid", type);

        BoxLogUtils.logEventWithParams(action, map, false);
    }

    /**
     * Runs only when range mode was offered. Any checked class with students logs "908" and "909";
     * failing that, any with groups logs "908"; otherwise "907". Checks are read from the list's
     * current positions, as in buildLayeringJson.
     */
    private void logLayeringStat() {
        if (showRewardHelpDialog()) {
            SparseBooleanArray array = selectClassListView.getCheckedItemPositions();
            boolean layering = false;
            boolean group = false;
            if (array != null) {
                for (int i = 0; i < array.size(); i++) {
                    if (array.valueAt(i)) {
                        ClassItem item = classListAdapter.getItem(array.keyAt(i));
                        if (!item.studentIds.isEmpty()) {
                            layering = true;
                        }
                        if (!item.groupIds.isEmpty()) {
                            group = true;
                        }
                    }
                }
            }
            if (layering) {
                BoxLogUtils.logEvent("908");
                BoxLogUtils.logEvent("909");
            } else if (group) {
                BoxLogUtils.logEvent("908");
            } else {
                BoxLogUtils.logEvent("907");
            }
        }
    }

    /**
     * Chooses the invite pop code from page, subject and assign type; cases not listed set
     * nothing. hasFeedback sets "mathResolveHomework" after all of these.
     */
    private void showCountDialogs() {
        if (TextUtils.equals("multiCourse", pageType)) {
            if (subjectType.equals("1")) {
                // On the multi-course page, Chinese type 10 or speech questions pick the speech
                // code, and English type 12 picks the resolve code.
                if (10 == assignType) {
                    DialogManager.getInstance().setInvitePopCode("chineseSpeechingHomework");
                } else if (homeworkService.hasSpeechQuestions()) {
                    DialogManager.getInstance().setInvitePopCode("chineseSpeechingHomework");
                } else {
                    DialogManager.getInstance().setInvitePopCode("chineseHomeworkCount");
                }
            } else {
                if (12 == assignType) {
                    DialogManager.getInstance().setInvitePopCode("englishResolveHomework");
                } else {
                    DialogManager.getInstance().setInvitePopCode("englishHomeworkCount");
                }
            }

        } else if (TextUtils.equals("homework_type_preview", pageType)) {
            if (TextUtils.equals("2", subjectType)) {
                if (11 == assignType) {
                    DialogManager.getInstance().setInvitePopCode("englishPreviewHomework");
                }
            } else if (TextUtils.equals("1", subjectType)) {
                if (11 == assignType) {
                    DialogManager.getInstance().setInvitePopCode("chinesePreviewHomework");
                }
            }
        } else if (TextUtils.equals("homework_type_reading", pageType)) {
            if (TextUtils.equals("1", subjectType)) {
                if (8 == assignType) {
                    DialogManager.getInstance().setInvitePopCode("chineseReadingHomework");
                }
            }
        } else if (TextUtils.equals("homework_type_math_generic_new", pageType)) {
            DialogManager.getInstance().setInvitePopCode("mathHomeworkCount");
        } else if (16 == assignType) {
            DialogManager.getInstance().setInvitePopCode("mathNoPaperHomework");
        }

        if (hasFeedback) {
            DialogManager.getInstance().setInvitePopCode("mathResolveHomework");
        }
    }

    /**
     * Shows the deadline guide on endTimePanel after a one-second delay. The preference flag is
     * written at once, not when the guide appears, so initEndTime will not schedule it again for
     * this user.
     */
    private void showEndTimeGuide() {
        UiThreadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                new GuideBuilder(getActivity())
                        .setTargetView(endTimePanel)
                        .setAlpha(180)
                        .addComponent(new AssignEndTimeGuideComponent())
                        .show(SelectClassFragment.this);

            }
        }, 1000);
        PreferencesController.putBoolean("has_end_time" + Utils.getCurrentUserId(), true);
    }

    /**
     * Opens the start or end picker (with logging), or the create and join class screens. The
     * start picker is reset to the current time on each open. The end picker receives the current
     * option and startCalendar as its base time.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_sec_panal:
                HashMap<String, String> map = new HashMap<>();
                map.put("subject", subjectType);
                map.put("assignType", reuse ? "1" : "0");
                map.put("type", assignType + "");
                UmengUtils.onEvent("homework_assign_time", map);
                BoxLogUtils.logEventWithParams("1147", map, false);
                if (16 == assignType) {
                    if (fromOcrRecommend) {
                        BoxLogUtils.logEvent("600302");
                    } else {
                        HashMap<String, String> map1 = new HashMap<>();
                        map1.put("source", ocrSource + "");
                        BoxLogUtils.logEventWithParams("600282", map1, true);
                    }
                }
                datePicker = DatePickerDialog.newInstance(getActivity());
                datePicker.setDatePickerListener(datePickerListener);
                datePicker.resetToCurrentTime();
                datePicker.setOnDialogDismissListener(new FrameDialog.OnDialogDismissListener() {
                    @Override
                    public void onDialogDismiss() {
                        logAssignClick("861");
                    }
                });
                datePicker.show(this);
                break;
            case R.id.rl_sec_panal_end:
                logAssignClick("864");
                HashMap<String, String> map1 = new HashMap<>();
                map1.put("subject", subjectType);
                map1.put("assignType", reuse ? "1" : "0");
                map1.put("type", assignType + "");
                UmengUtils.onEvent("b_chooseclass_ddl_click", map1);
                BoxLogUtils.logEventWithParams("1148", map1, false);
                if (16 == assignType) {
                    if (fromOcrRecommend) {
                        BoxLogUtils.logEvent("600303");
                    } else {
                        HashMap<String, String> map2 = new HashMap<>();
                        map2.put("source", ocrSource + "");
                        BoxLogUtils.logEventWithParams("600283", map2, true);
                    }
                }
                endDatePicker = DateEndPickerDialog.newInstance(getActivity());
                endDatePicker.setSelectedOption(endTimeOption);
                endDatePicker.setDatePickerListener(endDatePickerListener);
                endDatePicker.setBaseTime(startCalendar);
                endDatePicker.setOnDialogDismissListener(new FrameDialog.OnDialogDismissListener() {
                    @Override
                    public void onDialogDismiss() {
                        logAssignClick("865");
                    }
                });
                endDatePicker.show(this);
                break;

            case R.id.create_class_tab:
                CreateClassFragment createClassFragment = (CreateClassFragment) Fragment.instantiate(
                        getActivity(), CreateClassFragment.class.getName());
                showFragment(createClassFragment);
                break;
            case R.id.join_class_tab:
                SearchClassFragment searchClassFragment = (SearchClassFragment) Fragment.instantiate(
                        getActivity(), SearchClassFragment.class.getName());
                showFragment(searchClassFragment);
                break;

        }
    }

    /**
     * Removes every character outside the CJK range U+4E00–U+9FA5, ASCII letters and digits,
     * including spaces, then trims. For example "Hi 你好!" becomes "Hi你好". The pattern is fixed and
     * valid, so the declared PatternSyntaxException does not occur for it.
     */
    public static String stripSpecialChars(String input) throws PatternSyntaxException {
        // 只保留中文、字母和数字
        Pattern pattern = Pattern.compile("[^\\u4E00-\\u9FA5A-Za-z0-9]");
        Matcher matcher = pattern.matcher(input);
        return matcher.replaceAll("").trim();
    }

    /**
     * Rejects a whole inserted chunk when it contains any character from the listed ranges:
     * returning "" drops the input, while null keeps it unchanged.
     */
    InputFilter emojiFilter = new InputFilter() {
        Pattern pattern = Pattern.compile("[\uD83C\uDC00-\uD83C\uDFFF]|[\uD83D\uDC00-\uD83D\uDFFF]|[\u2600-\u27FF]",
                Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);

        @Override
        public CharSequence filter(CharSequence source, int start, int end,
                                   Spanned dest, int dstart, int dend) {
            Matcher matcher = pattern.matcher(source);
            if (matcher.find()) {
                return "";
            }
            return null;
        }
    };

    /**
     * Click logs fire only for first-time assignment of math generic new homework, as decided by
     * isAssignLogEnabled.
     */
    private void logAssignClick(String eventId) {
        if (isAssignLogEnabled()) {
            BoxLogUtils.logEvent(eventId);
        }
    }

    /**
     * Maps assignType, when type is empty, or the type string otherwise to a Chinese label and
     * logs it as "ch03"; unmatched values log "". It then logs "hzxx077" with the same parameter
     * choice as onAssignClick. Any exception is printed, so logging cannot break the submit flow.
     */
    private void logHomeworkType(String type) {
        try {
            String xxType = "";
            if (TextUtils.isEmpty(type)) {
                switch (assignType) {
                    case 1:
                        xxType = "基础训练";
                        break;
                    case 2:
                        xxType = "练习册";
                        break;
                    case 6:
                        xxType = "能力调研";
                        break;
                    case 7:
                        xxType = "专题训练";
                        break;
                    case 8:
                        xxType = "阅读练习";
                        break;
                    case 10:
                        xxType = "朗读背诵";
                        break;
                    case 11:
                        xxType = "课前预习";
                        break;
                    case 13:
                        xxType = "复习巩固";
                        break;
                    case 17:
                        xxType = "汉语乐园";
                        break;
                    case 18:
                        xxType = "趣味比拼";
                        break;
                }

            } else {
                switch (type) {
                    case "1":
                        xxType = "基础训练";
                        break;
                    case "2":
                        xxType = "练习册";
                        break;
                    case "10":
                        xxType = "朗读背诵";
                        break;
                    case "13":
                        xxType = "复习巩固";
                        break;
                    case "11":
                        xxType = "课前预习";
                        break;
                    case "6":
                        xxType = "能力调研";
                        break;
                    case "7":
                        xxType = "专题训练";
                        break;
                    case "17":
                        xxType = "汉语乐园";
                        break;
                    case "18":
                        xxType = "趣味比拼";
                        break;
                    case "8":
                        xxType = "阅读练习";
                        break;
                    case "homework_type_dictation":
                        xxType = "听写";
                        break;
                    case "homework_type_preview":
                        xxType = "课前预习";
                        break;
                    case "homework_type_reading":
                        xxType = "阅读练习";
                        break;
                    case "homework_type_normal":
                        xxType = "基础训练";
                        break;
                    case "homework_type_topic":
                        xxType = "专题训练";
                        break;
                    case "homework_type_package":
                        xxType = "复习巩固";
                        break;
                    case "homework_type_riddles":
                        xxType = "汉语乐园";
                        break;
                }
            }

            HashMap<String, String> classTypeMap = new HashMap<>();
            classTypeMap.put("homeworkType", xxType);

            BoxLogUtils.logEventWithParams("ch03", classTypeMap, false);
            int assignStatus = PreferencesController.getInt("homework_assign_type");

            if (reuse && (TextUtils.equals("31", homeworkType3) || TextUtils.equals("307", homeworkType3)
                    || TextUtils.equals("306", homeworkType3)
                    || TextUtils.equals("305", homeworkType3))) {
                BoxLogUtils.logEventWithParams("hzxx077", BoxLogUtils.ChineseSubjectLog.buildParams(homeworkType3, assignStatus, reuse), false);
            } else {
                BoxLogUtils.logEventWithParams("hzxx077", BoxLogUtils.ChineseSubjectLog.buildParams(reviewType, assignStatus, reuse), false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * key is logged only for type 16; type 22 logs its own fixed id instead. Other types log
     * nothing here.
     */
    private void logAssignEvent(String key) {
        if (22 == assignType) {
            BoxLogUtils.logEvent("ywtx005");
        }

        if (16 == assignType) {
            BoxLogUtils.logEvent(key);
        }
    }

    private boolean isAssignLogEnabled() {
        return !reuse && TextUtils.equals(homeworkType3, "homework_type_math_generic_new");
    }

    @Override
    protected void onRewardSwitchChanged(boolean isOpen) {
        logAssignClick(isOpen ? "872" : "873");
    }

    @Override
    protected void onRankSwitchChanged(boolean isOpen) {
        logAssignClick(isOpen ? "874" : "875");
    }

    @Override
    public void onDestroyImpl() {
        super.onDestroyImpl();
        logAssignClick("859");
    }

    /**
     * Type 16 logs its exit events before finishing; fromOcrRecommend adds one more event. Both
     * branches end in super.finish.
     */
    @Override
    public void finish() {
        if (16 == assignType && fromOcrRecommend) {
            BoxLogUtils.logEvent("600301");
        }
        if (16 == assignType) {
            BoxLogUtils.logEvent("600036");
            super.finish();
        } else {
            super.finish();
        }
    }

    private UploadService uploadService;
    /**
     * Download URLs from successful uploads, in the order they completed. createAssignRequest
     * sends them for type 16.
     */
    private ArrayList<String> uploadedUrls = new ArrayList<>();
    /**
     * Counts failed uploads. Added to uploadedUrls.size(), it tells when every image has reported.
     */
    private AtomicInteger uploadFailCount = new AtomicInteger();

    // 先上传全部图片，成功和失败都计数，全部结束后再布置
    private void uploadImagesThenAssign() {
        if (imageUrls != null && imageUrls.size() > 0) {
            LogUtil.e("uploadimg", "开始上传：" + imageUrls.toString());
            // Both counters are reset before the uploads start, so results from an earlier submit
            // do not count toward this one.
            uploadedUrls.clear();
            uploadFailCount.set(0);
            UiThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    getLoadingView().showLoading();
                }
            });
            for (int i = 0; i < imageUrls.size(); i++) {
                final String pic = imageUrls.get(i);
                UploadTask task = new UploadTask(1, pic);
                uploadService.upload(task, new UploadListener() {
                    @Override
                    public void onUploadStart(UploadTask task) {

                    }

                    @Override
                    public void onUploadProgress(UploadTask task, double progress) {

                    }

                    @Override
                    public void onUploadComplete(UploadTask task, String downUrl) {
                        LogUtil.e("uploadimg", pic + "成功");
                        uploadedUrls.add(downUrl);
                        // The success is added to uploadedUrls before the sum is checked, so the
                        // callback that finishes the set sees every result.
                        if (uploadedUrls.size() + uploadFailCount.get() == imageUrls.size()) {
                            UiThreadHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    LogUtil.e("uploadimg", "由成功开始布置");
                                    showContent();
                                    loadData(2, 2);
                                }
                            });
                        }
                    }

                    @Override
                    public void onUploadError(UploadTask task, int errorType, String msg, String url) {
                        LogUtil.e("uploadimg", pic + "失败:" + msg + "," + url);
                        // incrementAndGet records the failure and returns the new count in one
                        // step, for the same completion test.
                        if (uploadedUrls.size() + uploadFailCount.incrementAndGet() == imageUrls.size()) {
                            UiThreadHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    LogUtil.e("uploadimg", "由失败开始布置");
                                    showContent();
                                    loadData(2, 2);
                                }
                            });
                        }
                    }

                    @Override
                    public void onRetry(UploadTask task, int errorType, String msg, String url) {

                    }
                });
            }
        } else {
            loadData(2, 2);
        }
    }
}
