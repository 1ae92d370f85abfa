/*
 * Shows the sections in the science homework basket, with each section's available question types,
 * and leads on to a question preview. The shared state lives in a HomeworkService obtained through
 * the activity's getSystemService. That service holds the selected sections and the basket count,
 * and notifies this fragment through onSectionBasketChanged from view creation until onDestroyImpl
 * unregisters it. onProcess requests maximum question counts for every selected section id, and
 * onGet writes those counts into the section objects, hands them to the adapter and expands every
 * group. The bottom bar appears only when the basket holds questions, and its button opens
 * PreviewAndEditQuestionFragment.
 */
package com.cyvorio.rc.teacher.modules.homework.assign;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.solsabex.framework.utils.UIUtils;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.OnlineServices;
import com.cyvorio.rc.teacher.modules.beans.OnlineSectionInfo;
import com.cyvorio.rc.teacher.modules.beans.OnlineSectionScienceMaxCount;
import com.cyvorio.rc.teacher.modules.classgroup.OnPageFinishListener;
import com.cyvorio.rc.teacher.modules.dialog.ApplicationIntroduceDialog;
import com.cyvorio.rc.teacher.modules.homework.adapter.SectionNumListAdapter;
import com.cyvorio.rc.teacher.modules.homework.assignew.common.HomeworkService;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.modules.utils.BoxLogUtils;
import com.cyvorio.rc.teacher.modules.utils.PreferencesController;
import com.cyvorio.rc.teacher.modules.utils.ToastUtil;
import com.cyvorio.rc.teacher.modules.utils.UmengUtils;
import com.cyvorio.rc.teacher.modules.utils.Utils;
import com.cyvorio.rc.teacher.widgets.dialog.FrameDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SelectScienceWorkNumFragment extends BaseUIFragment<UIFragmentHelper> implements View.OnClickListener, HomeworkService.OnSectionBasketChangedListener {

    private ExpandableListView sectionListView;
    private SectionNumListAdapter sectionAdapter;
    private TextView selectedNumView;
    private View bottomBar;
    private TextView composeButton;
    private String subjectType;
    private HomeworkService homeworkService;
    private String groupId, groupName;
    /**
     * Turned off while onGet expands the groups in code, so event "781" is logged only for
     * expansions outside that loop.
     */
    private boolean expandLogEnabled;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
        // The cast requires the hosting activity to return a HomeworkService for this custom
        // service name.
        homeworkService = (HomeworkService) getActivity().
                getSystemService("com.knownbox.wb.teacher_assign_task_service");
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        // The arguments are read here rather than in onCreateImpl, so subjectType, groupId and
        // groupName stay null until the view is created; the group entries are optional.
        if (getArguments() != null) {
            subjectType = getArguments().getString("subject_type");
            groupId = getArguments().getString("group_id");
            groupName = getArguments().getString("group_name");
        }

        View view = View.inflate(getActivity(),
                R.layout.fragment_select_homework_num, null);

        return view;
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        getUIFragmentHelper().getTitleBar().setBackBtnVisible(true);
        getUIFragmentHelper().getTitleBar().setTitle("日常练习");

        bottomBar = view.findViewById(R.id.rl_bottom);
        selectedNumView = (TextView) view.findViewById(R.id.tv_selected_num);
        composeButton = (TextView) view.findViewById(R.id.tv_btn_compose);
        composeButton.setOnClickListener(this);

        sectionListView = (ExpandableListView) view.findViewById(R.id.list_section_num);
        sectionAdapter = new SectionNumListAdapter(getContext());
        sectionListView.setAdapter(sectionAdapter);
        sectionListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
            @Override
            public void onGroupCollapse(int groupPosition) {
                // The code itself never collapses a group, so this log fires on every collapse,
                // with no guard flag.
                BoxLogUtils.logEvent("780");
            }
        });
        sectionListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                if (expandLogEnabled) {
                    BoxLogUtils.logEvent("781");
                }
            }
        });

        // Registering before the first refresh means the bar shows the current count at once and
        // then follows later basket changes.
        homeworkService.setOnSectionBasketChangedListener(this);
        refreshSelectedCount();

        loadDefaultData(1);

        // Subject "10" records two extra entry events.
        if ("10".equals(subjectType)) {
            BoxLogUtils.logEvent("1006");
            UmengUtils.onEvent("Science_buzhi_richangzuoye_choice_timu_active");
        }
    }

    protected void showIntroDialog() {
        // The flag key includes the current user id, so user "42" writes
        // "showed_application_introduce42"; it is stored before the dialog is shown.
        PreferencesController.putBoolean("showed_application_introduce" + Utils.getCurrentUserId(), true);
        FrameDialog dialog = FrameDialog.createCenterDialog(getActivity(), ApplicationIntroduceDialog.class,
                UIUtils.dip2px(8f), null);
        dialog.show(this);
    }

    @Override
    public void onSectionBasketChanged() {
        refreshSelectedCount();
    }

    protected void refreshSelectedCount() {
        // A count of 5 reads "已选5道"; at 0 the whole bottom bar is GONE.
        int size = homeworkService.getSectionQuestionCount();
        selectedNumView.setText("已选" + size + "道");
        composeButton.setText("浏览习题");
        int visibility = size > 0 ? View.VISIBLE : View.GONE;
        bottomBar.setVisibility(visibility);
        VdsAgent.onSetViewVisibility(bottomBar, visibility);
    }

    @Override
    public BaseObject onProcess(int what, int id, Object... param) {
        // All selected section ids go to the server as JSON in a single request.
        String url = OnlineServices.GET_TIKU_SECTION_QUESTION_COUNT_SCIENCE(homeworkService.getSelectedSectionIdsJson());
        DataAcquirer<OnlineSectionScienceMaxCount> dataAcquirer = new DataAcquirer<OnlineSectionScienceMaxCount>();
        OnlineSectionScienceMaxCount maxCount = new OnlineSectionScienceMaxCount();
        return dataAcquirer.get(url, maxCount);
    }

    @Override
    public void onGet(int what, int id, BaseObject result, Object... param) {
        super.onGet(what, id, result, param);
        // Counts are keyed by section id. Sections missing from the map keep their values from
        // before.
        HashMap<String, OnlineSectionScienceMaxCount.MaxCount> maxCountMap = ((OnlineSectionScienceMaxCount)result).maxCountMap;
        List<OnlineSectionInfo.SectionInfo> sections = homeworkService.getSelectedSections();
        for (OnlineSectionInfo.SectionInfo section : sections) {
            if (maxCountMap.containsKey(section.sectionId)) {
                OnlineSectionScienceMaxCount.MaxCount maxCount = maxCountMap.get(section.sectionId);
                // The two counts are stored; questionTypes lists a label only for each count above zero, in
                // that fixed order.
                section.choiceTotal = maxCount.kxMaxCount;
                section.judgementTotal = maxCount.pdMaxCount;
                section.questionTypes = new ArrayList<>(2);
                if (section.choiceTotal > 0) {
                    section.questionTypes.add("选择题");
                }
                if (section.judgementTotal > 0) {
                    section.questionTypes.add("判断题");
                }
            }
        }
        // Passes the service's own list, the same objects that were just updated above.
        sectionAdapter.setSectionList(homeworkService.getSelectedSections());
        // expandGroup fires the expand listener, so logging is paused for this loop and turned
        // back on afterwards.
        expandLogEnabled = false;
        for (int i = 0; i < sectionAdapter.getGroupCount(); i++) {
            sectionListView.expandGroup(i);
        }
        expandLogEnabled = true;
    }

    private void openPreview() {
        Bundle bundle = new Bundle();
        bundle.putString("subject_type", subjectType);
        bundle.putString("homework_type", "homework_type_science");
        bundle.putString("adaption_category", "1");
        bundle.putString("adaption_difficulty", "1");
        // Group id and name are forwarded only when the arguments supplied a group id.
        if (groupId != null) {
            bundle.putString("group_id", groupId);
            bundle.putString("group_name", groupName);
        }
        PreviewAndEditQuestionFragment fragment = (PreviewAndEditQuestionFragment)
                Fragment.instantiate(getActivity(), PreviewAndEditQuestionFragment.class.getName(), bundle);
        // When the preview page finishes, the list redraws from whatever state the shared section
        // objects hold at that point.
        fragment.setOnPageFinishListener(new OnPageFinishListener() {
            @Override
            public void onPageFinish(String type, String code, String message) {
                sectionAdapter.notifyDataSetChanged();
            }
        });
        showFragment(fragment);

        BoxLogUtils.logEvent("1009");
        UmengUtils.onEvent("Science_buzhi_richangzuoye_choice_timu_preview_click");
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        if (v.getId() == R.id.tv_btn_compose) {
            // The count is checked again at click time, and a count below 1 shows a toast instead
            // of opening the preview.
            if (homeworkService.getSectionQuestionCount() < 1) {
                ToastUtil.showToast(getActivity(), "出题框中没有习题");
            } else {
                openPreview();
            }
        }
    }

    @Override
    public void onDestroyImpl() {
        // homeworkService is null-checked because the getSystemService lookup in onCreateImpl may
        // have returned null; the listener is cleared before the base teardown so the service no
        // longer calls back into this fragment.
        if (homeworkService != null) {
            homeworkService.setOnSectionBasketChangedListener(null);
        }
        super.onDestroyImpl();
    }
}
