/*
 * Lets a teacher review the sections already placed in the shared HomeworkService basket, see how
 * many questions each can supply, and then compose a homework from them. onProcess requests
 * per-section maximum question counts for the selected sections, and onGet copies those counts
 * onto the section objects, derives each section's question types, fills and expands the list, and
 * may show a one-time guide or an introduction dialog. The bottom bar follows the basket size
 * through onSectionBasketChanged. Tapping compose opens a factor dialog, whose category and
 * difficulty are logged and passed to the preview page.
 */
package com.cyvorio.rc.teacher.modules.homework.assign;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.app.fragment.DialogFragment;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.solsabex.framework.utils.UIUtils;
import com.solsabex.framework.utils.UiThreadHandler;
import com.cyvorio.rc.commons.widgets.guide.GuideBuilder;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.OnlineServices;
import com.cyvorio.rc.teacher.modules.beans.OnlineSectionInfo;
import com.cyvorio.rc.teacher.modules.beans.OnlineSectionQuestionMaxCount;
import com.cyvorio.rc.teacher.modules.classgroup.OnPageFinishListener;
import com.cyvorio.rc.teacher.modules.database.bean.BookItem;
import com.cyvorio.rc.teacher.modules.dialog.ApplicationIntroduceDialog;
import com.cyvorio.rc.teacher.modules.homework.adapter.SectionNumListAdapter;
import com.cyvorio.rc.teacher.modules.homework.assignew.common.HomeworkService;
import com.cyvorio.rc.teacher.modules.homework.daily.MoreTypesAutonomousSelectFragment;
import com.cyvorio.rc.teacher.modules.homework.guide.AutonomousSelectQuestionsGuideComponent;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.modules.utils.BoxLogUtils;
import com.cyvorio.rc.teacher.modules.utils.PreferencesController;
import com.cyvorio.rc.teacher.modules.utils.ToastUtil;
import com.cyvorio.rc.teacher.modules.utils.UmengUtils;
import com.cyvorio.rc.teacher.modules.utils.ClassNameUtils;
import com.cyvorio.rc.teacher.modules.utils.Utils;
import com.cyvorio.rc.teacher.widgets.dialog.FrameDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class SelectHomeworkNumFragment extends BaseUIFragment<UIFragmentHelper> implements
        View.OnClickListener, HomeworkService.OnSectionBasketChangedListener {

    /**
     * Shared basket of selected sections and books, looked up from the activity in onCreateImpl;
     * every later method reads it, so it must be set before onViewCreatedImpl runs.
     */
    private HomeworkService homeworkService;
    private String subjectType;
    private TextView selectedCountText;
    private View bottomBar;
    private TextView rightTextView;
    private String groupId;
    private String groupName;
    private ExpandableListView sectionListView;
    private SectionNumListAdapter sectionNumAdapter;
    /**
     * Read from the arguments and 0 when the key is absent; only the value 1 keeps the "自主选题"
     * title action visible and allows the guide to appear.
     */
    private int homeworkType;
    private int selectedCategory;
    private int selectedDifficulty;
    private String source;
    /**
     * Starts false and only becomes true after the first onGet has expanded the groups, so group
     * expansions before that point are not logged.
     */
    private boolean isExpandLogEnabled;
    private GuideBuilder guideBuilder;
    private Handler handler = new Handler();
    /**
     * Guarded on null and isShowing so it does nothing if the guide was never built or is already
     * closed when the three-second timer fires.
     */
    private Runnable guideDismissRunnable = new Runnable() {
        @Override
        public void run() {
            if (guideBuilder != null && guideBuilder.isShowing()) {
                guideBuilder.dismiss();
            }
        }
    };

    @Override
    @SuppressLint("WrongConstant")
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
        // The service is resolved by a custom name through getSystemService, so this fragment sees
        // the same basket as the other assign screens in the activity.
        homeworkService = (HomeworkService) getActivity().getSystemService("com.knownbox.wb.teacher_assign_task_service");
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        if (getArguments() != null) {
            subjectType = getArguments().getString("subject_type");
            groupId = getArguments().getString("group_id");
            groupName = getArguments().getString("group_name");
            // Defaults to an empty string, which matches neither source value compared later, so
            // those source-specific events are simply skipped.
            source = getArguments().getString("source", "");
            homeworkType = getArguments().getInt("homework_type");
        }
        return View.inflate(getActivity(), R.layout.fragment_select_homework_num, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        getUIFragmentHelper().getTitleBar().setBackBtnVisible(true);
        getUIFragmentHelper().getTitleBar().setTitle("智能组题");
        getUIFragmentHelper().getTitleBar().setRightTextColor(0xFF00B1FF);
        rightTextView = getUIFragmentHelper().getTitleBar().getRightTextView();

        getUIFragmentHelper().getTitleBar().setRightText("自主选题", new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                Bundle bundle = new Bundle();
                bundle.putString("group_name", groupName);
                bundle.putString("group_id", groupId);
                bundle.putInt("homework_type", homeworkType);
                bundle.putBoolean("homework_math_generic_old_flow", true);
                bundle.putString("source", source);
                // The autonomous-selection page gets the same group, type and source, plus the
                // old-flow flag that the preview page also receives.
                MoreTypesAutonomousSelectFragment fragment = BaseUIFragment.newFragment(getActivity(), MoreTypesAutonomousSelectFragment.class);
                fragment.setArguments(bundle);
                SelectHomeworkNumFragment.this.showFragment(fragment);
                BoxLogUtils.logEvent("RCZY-01");

                if (TextUtils.equals(source, "source_assign_generic")) {
                    BoxLogUtils.logEvent("hzxx206");//组题-自主选题
                }
            }
        });

        // For any type other than 1 the title action is hidden, which also leaves rightTextView
        // without a visible anchor for the guide.
        if (homeworkType != 1) {
            getUIFragmentHelper().getTitleBar().setRightTextVisible(false);
        }
        bottomBar = view.findViewById(R.id.rl_bottom);

        selectedCountText = (TextView) view.findViewById(R.id.tv_selected_num);
        view.findViewById(R.id.tv_btn_compose).setOnClickListener(this);
        sectionListView = (ExpandableListView) view.findViewById(R.id.list_section_num);
        sectionNumAdapter = new SectionNumListAdapter(getContext());
        sectionNumAdapter.setNumLimitListener(new SectionNumListAdapter.NumLimitListener() {
            @Override
            public void onLimitReached(String section, String name, String num, String grade) {
                reportMaxAmount(section, grade);
            }
        });
        sectionListView.setAdapter(sectionNumAdapter);
        sectionListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
            @Override
            public void onGroupCollapse(int groupPosition) {
                BoxLogUtils.logEvent("780");
            }
        });
        sectionListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                if (isExpandLogEnabled) {
                    BoxLogUtils.logEvent("781");
                }
            }
        });
        // Registering here means basket edits made in later pages update this screen's bottom bar
        // through onSectionBasketChanged.
        homeworkService.setOnSectionBasketChangedListener(this);

        // Called once up front so the bottom bar matches the basket before any data has loaded.
        refreshSelectedCount();
        loadDefaultData(1);
    }

    protected void showApplicationIntroduce() {
        // The per-user flag is written before the dialog is shown, so the introduction appears at
        // most once per user even if it is dismissed at once.
        PreferencesController.putBoolean("showed_application_introduce" + Utils.getCurrentUserId(), true);
        ApplicationIntroduceDialog applicationIntroduceDialog = FrameDialog.createCenterDialog(getActivity(), ApplicationIntroduceDialog.class, UIUtils.dip2px(8.0F), null);
        applicationIntroduceDialog.show(this);
    }

    private void showHomeworkGuide() {
        // The 500 ms delay goes through the local handler, so onDestroyImpl cancels it together
        // with the three-second dismiss.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Built inside the delayed task rather than earlier, so guideBuilder stays null
                // until then and the dismiss runnable's null check covers that window.
                guideBuilder = new GuideBuilder(getActivity());
                guideBuilder.setTargetView(rightTextView)
                        .setAlpha(180)
                        .addComponent(new AutonomousSelectQuestionsGuideComponent())
                        .show(SelectHomeworkNumFragment.this);

                // the guide closes itself after three seconds
                handler.postDelayed(guideDismissRunnable, 3000L);
            }
        }, 500L);

        // The flag is set right away, not when the guide appears, so if the fragment is destroyed
        // within the 500 ms the guide is cancelled and never shown for that user again.
        PreferencesController.putBoolean("has_end_time" + Utils.getCurrentUserId(), true);
    }

    @Override
    public void onSectionBasketChanged() {
        refreshSelectedCount();
    }

    protected void refreshSelectedCount() {
        // With a count of 0 the bottom bar is GONE, e.g. 3 selected gives "已选3道" with the bar
        // VISIBLE; the VdsAgent call reports the same visibility change to the analytics SDK.
        int selectedCount = homeworkService.getSectionQuestionCount();
        selectedCountText.setText("已选" + selectedCount + "道");
        int visibility = selectedCount > 0 ? View.VISIBLE : View.GONE;
        bottomBar.setVisibility(visibility);
        VdsAgent.onSetViewVisibility(bottomBar, visibility);
    }

    @Override
    public BaseObject onProcess(int action, int type, Object... params) {
        // The action, type and params are ignored; the request depends only on the section ids
        // currently in the basket.
        String group = homeworkService.getSelectedSectionIdsJson();
        String url = OnlineServices.GET_TIKU_SECTION_QUESTION_COUNT(group);
        DataAcquirer<OnlineSectionQuestionMaxCount> acquirer = new DataAcquirer<OnlineSectionQuestionMaxCount>();
        return acquirer.get(url, new OnlineSectionQuestionMaxCount());
    }

    @Override
    public void onGet(int action, int type, BaseObject result, Object... params) {
        super.onGet(action, type, result, params);
        HashMap<String, OnlineSectionQuestionMaxCount.MaxCount> maxCountHashMap =
                ((OnlineSectionQuestionMaxCount) result).maxCountMap;
        List<OnlineSectionInfo.SectionInfo> group = homeworkService.getSelectedSections();

        boolean hasStepQuestionCount = false;
        for (OnlineSectionInfo.SectionInfo sectionInfo : group) {
            // Sections missing from the response keep whatever max counts and questionTypes they
            // already had.
            if (maxCountHashMap.containsKey(sectionInfo.sectionId)) {
                OnlineSectionQuestionMaxCount.MaxCount maxCount = maxCountHashMap.get(sectionInfo.sectionId);
                sectionInfo.oralCalcMaxCount = maxCount.ksMaxCount;
                sectionInfo.basicTrainingMaxCount = maxCount.jcMaxCount;
                sectionInfo.stepSolveMaxCount = maxCount.fbMaxCount;
                // Types are added in a fixed order, e.g. counts 5, 0 and 3 give ["口算练习", "分步解题"]
                // and set hasStepQuestionCount; counts of 0 leave that type out.
                sectionInfo.questionTypes = new ArrayList<String>(3);
                if (sectionInfo.oralCalcMaxCount > 0) {
                    sectionInfo.questionTypes.add("口算练习");
                }
                if (sectionInfo.basicTrainingMaxCount > 0) {
                    sectionInfo.questionTypes.add("基础训练");
                }
                if (sectionInfo.stepSolveMaxCount > 0) {
                    sectionInfo.questionTypes.add("分步解题");
                    hasStepQuestionCount = true;
                }
            }
        }
        sectionNumAdapter.setSectionList(homeworkService.getSelectedSections());

        // expanding the groups here is not a user action, so it is not logged
        isExpandLogEnabled = false;
        // Every group is expanded after the list is replaced, so each section's rows are visible
        // without a tap.
        for (int i = 0; i < sectionNumAdapter.getGroupCount(); i++) {
            sectionListView.expandGroup(i);
        }
        isExpandLogEnabled = true;

        // The guide needs both the per-user flag to be unset and homework type 1, the only case
        // where its target title action is visible.
        if (!PreferencesController.getBoolean("has_end_time" + Utils.getCurrentUserId(), false) && homeworkType == 1) {
            showHomeworkGuide();
        }

        // The introduction is tied to step-solving questions: it appears only when at least one
        // section reported a positive step count and the user has not seen it yet.
        if (hasStepQuestionCount
                && !PreferencesController.getBoolean("showed_application_introduce" + Utils.getCurrentUserId(), false)) {
            showApplicationIntroduce();
        }
    }

    private void showComposingFactorDialog() {
        SelectComposingFactorFragment fragment = FrameDialog.create(
                getActivity(), SelectComposingFactorFragment.class, 0, 0, DialogFragment.AnimStyle.STYLE_BOTTOM, null);
        // The dialog gets the homework type and source so its options can match the entry point;
        // its answer arrives through the listener below.
        fragment.setMode(homeworkType);
        fragment.setSource(source);
        fragment.setAlign(12);
        fragment.setCanceledOnTouchOutside(false);
        fragment.setOnFinishedListener(new SelectComposingFactorFragment.OnFinishedListener() {
            @Override
            public void onFinished(int category, int difficulty) {
                // Category and difficulty are stored before reporting, and the same values are
                // passed straight on to the preview page.
                selectedCategory = category;
                selectedDifficulty = difficulty;
                reportChooseAmount();
                openPreviewFragment(category, difficulty);
            }
        });
        fragment.show(this);
    }

    private void openPreviewFragment(int category, int dif) {
        Bundle args = new Bundle();
        args.putString("subject_type", subjectType);
        args.putBoolean("homework_math_generic_old_flow", true);

        // Unlike the int homework_type used elsewhere in this file, the preview receives a fixed
        // string type and the assign type "1", with category and difficulty converted to strings.
        args.putString("homework_type", "homework_type_math_generic_new");
        args.putString("homework_assign_type", "1");
        args.putString("adaption_category", "" + category);
        args.putString("adaption_difficulty", "" + dif);
        args.putString("source", source);

        // Group name is only sent together with a non-null group id, so the preview may get
        // neither.
        if (groupId != null) {
            args.putString("group_id", groupId);
            args.putString("group_name", groupName);
        }

        PreviewAndEditQuestionFragment pageFragment = (PreviewAndEditQuestionFragment) Fragment
                .instantiate(getActivity(), PreviewAndEditQuestionFragment.class.getName(), args);
        pageFragment.setOnPageFinishListener(new OnPageFinishListener() {
            @Override
            public void onPageFinish(String title, String bookCode, String bookName) {
                // When the preview page finishes, the list is redrawn so counts changed there show
                // up here.
                sectionNumAdapter.notifyDataSetChanged();
            }
        });
        showFragment(pageFragment);
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        if (v.getId() == R.id.tv_btn_compose) {
            // Click events are logged before the empty-basket check, so they are recorded even
            // when composing is refused.
            BoxLogUtils.logEvent("788");

            if (TextUtils.equals(source, "source_assign_gather")) {
                BoxLogUtils.logEvent("hzxx164");//点击组题
            } else if (TextUtils.equals(source, "source_assign_generic")) {
                BoxLogUtils.logEvent("hzxx190");//组题-智能组题-点击组题
            }

            // An empty basket stops here with a toast, so the factor dialog only ever opens with
            // at least one question selected.
            if (homeworkService.getSectionQuestionCount() < 1) {
                ToastUtil.showToast(getActivity(), "出题框中没有习题");
                return;
            }
            UmengUtils.onEvent(UmengUtils.homeworkAssignBasket);
            showComposingFactorDialog();
        }

    }

    @Override
    public void onDestroyImpl() {
        super.onDestroyImpl();
        BoxLogUtils.logEvent("789");
        // Stops the pending guide show and auto-dismiss so they cannot touch the guide after the
        // fragment is gone.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * 智能组题-选择了因子
     */
    private void reportChooseAmount() {
        List<OnlineSectionInfo.SectionInfo> sections = homeworkService.getSelectedSections();
        HashMap<String, String> logs = new HashMap<>();
        // Stays an empty string when no user is logged in, so the event is still sent without a
        // teacher id.
        String teacherId = "";
        if (Utils.getCurrentUser() != null) {
            teacherId = Utils.getCurrentUser().userId;
        }
        JSONArray jsonArray = new JSONArray();
        // A failure while building the JSON stops the loop, and whatever entries were added before
        // it are still logged.
        try {
            for (OnlineSectionInfo.SectionInfo section : sections) {
                JSONObject jsonObject = new JSONObject();
                int sectionItemCount = section.getSelectedCount();
                // Sections with no selected questions are left out, e.g. counts 4 and 0 give a
                // single entry {"section": id, "count": "4"}.
                if (sectionItemCount > 0) {
                    jsonObject.put("section", section.sectionId);
                    jsonObject.put("count", "" + sectionItemCount);
                    jsonArray.put(jsonObject);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        logs.put("teacherid", teacherId);
        logs.put("action", "choose_amount");
        logs.put("source", "richang");

        BookItem bookItem = homeworkService.getSelectedBook("0");
        if (bookItem != null) {
            // A missing term is written back onto the shared book item as "上", so later readers of
            // that item also see it.
            if (TextUtils.isEmpty(bookItem.term)) {
                bookItem.term = "上";
            }

            logs.put("teaching", bookItem.teaching);
            logs.put("grade", ClassNameUtils.getGradeName(bookItem.grade));
            // Only "下" maps to "2"; every other term, including the default just set, is reported
            // as "1".
            logs.put("term", TextUtils.equals(bookItem.term, "下") ? "2" : "1");
        }

        logs.put("section_detail", jsonArray.toString());
        // The timestamp uses the device's default locale and time zone, in the form yyyy-MM-dd
        // HH:mm:ss.
        logs.put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(System.currentTimeMillis())));

        BoxLogUtils.logEventWithParams("md3a", logs, false);
    }

    /**
     * 智能组题-小节最大题量
     */
    private void reportMaxAmount(String section, String amount) {
        HashMap<String, String> logs = new HashMap<>();
        String teacherId = "";
        if (Utils.getCurrentUser() != null) {
            teacherId = Utils.getCurrentUser().userId;
        }

        logs.put("teacherid", teacherId);
        logs.put("action", "max_amount");
        logs.put("source", "richang");

        // The same book lookup, default term and term mapping as in reportChooseAmount are
        // applied, so both events describe the book the same way.
        BookItem bookItem = homeworkService.getSelectedBook("0");
        if (bookItem != null) {
            if (TextUtils.isEmpty(bookItem.term)) {
                bookItem.term = "上";
            }

            logs.put("teaching", bookItem.teaching);
            logs.put("grade", ClassNameUtils.getGradeName(bookItem.grade));
            logs.put("term", TextUtils.equals(bookItem.term, "下") ? "2" : "1");
        }

        logs.put("section", section);
        // Both section and count are taken as given from the adapter's limit callback, without any
        // parsing or checks.
        logs.put("count", amount);
        logs.put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(System.currentTimeMillis())));
        BoxLogUtils.logEventWithParams("md7a", logs, false);
    }

}
