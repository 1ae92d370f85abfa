/*
 * Lists the English preview sections for one textbook unit, each with its question count and a
 * remove action, above a footer that points to the textbook pages. The arguments supply the
 * subject, course, starting count, assign type and the unit section that fills the header and
 * footer. onProcess fetches the questions; onGet registers every section with the shared
 * HomeworkService and gives them to the list adapter. Removing a section through the popup updates
 * the section, the service and the list together, and the service's count listener keeps the count
 * texts current until onDestroyImpl unregisters it. The select-class button passes the loaded
 * questions on to EnSelectClassFragment.
 */
package com.cyvorio.rc.teacher.modules.homework.preview;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.app.adapter.SingleTypeAdapter;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.OnlineServices;
import com.cyvorio.rc.teacher.modules.beans.FeedbackInfo;
import com.cyvorio.rc.teacher.modules.beans.OnlineSectionInfo;
import com.cyvorio.rc.teacher.modules.homework.adapter.FeedbackAdapter;
import com.cyvorio.rc.teacher.modules.homework.assign.BaseAssignHomeworkFragment;
import com.cyvorio.rc.teacher.modules.homework.assign.EnSelectClassFragment;
import com.cyvorio.rc.teacher.modules.homework.assignew.common.HomeworkService;
import com.cyvorio.rc.teacher.modules.homework.preview.bean.PreviewHomeworkQuestionInfo;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.modules.utils.BoxLogUtils;
import com.cyvorio.rc.teacher.modules.utils.UmengUtils;
import com.cyvorio.rc.teacher.modules.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class EnQuestionPreviewFragment extends BaseUIFragment<UIFragmentHelper> {
    private TextView selectClassText;
    private TextView selectedCountText;
    public PreviewHomeworkQuestionInfo questionInfo;
    protected HomeworkService homeworkService;
    private int assignType;
    private String course;
    private String subjectType;
    /**
     * Seeded from the arguments and replaced by the service's preview count whenever that count
     * changes.
     */
    private int questionCount;
    private TextView unitNameText;
    private TextView unitPageText;
    private TextView unitCountText;
    private TextView pageLeftText;
    private TextView pageRightText;
    private TextView pageTipText;
    private ListView sectionListView;
    private SectionAdapter sectionAdapter;
    /**
     * Drives the unit header and page footer; if it is null, refreshSectionHeader leaves them
     * unchanged.
     */
    private OnlineSectionInfo.SectionInfo sectionInfo;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
        setTitleStyle(0);
        if (getArguments() != null) {
            subjectType = getArguments().getString("subject_type");
            course = getArguments().getString("bundle_args_selected_course");
            questionCount = getArguments().getInt("bundle_args_selected_question_num");
            assignType = getArguments().getInt("homework_assign_type");
            sectionInfo = (OnlineSectionInfo.SectionInfo) getArguments().getSerializable("bundle_args_section_info");
        }
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.layout_en_preview, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        getUIFragmentHelper().getTitleBar().setTitle("习题预览");
        // The listener added here is removed in onDestroyImpl.
        homeworkService = (HomeworkService) getActivity().getSystemService("com.knownbox.wb.teacher_assign_task_service");
        homeworkService.addOnCountChangedListener(countListener);
        selectClassText = (TextView) view.findViewById(R.id.tv_preview_question);
        selectedCountText = (TextView) view.findViewById(R.id.tv_select_preview_has_selected);
        unitNameText = (TextView) view.findViewById(R.id.tv_preview_unit_name);
        unitPageText = (TextView) view.findViewById(R.id.tv_preview_unit_page);
        unitCountText = (TextView) view.findViewById(R.id.tv_preview_unit_count);
        sectionListView = (ListView) view.findViewById(R.id.lv_preview_section_list);
        // The footer is built separately and only added to the list further down.
        View dataView = View.inflate(getActivity(), R.layout.layout_en_preview_footer, null);
        pageLeftText = (TextView) dataView.findViewById(R.id.tv_preview_page_left);
        pageRightText = (TextView) dataView.findViewById(R.id.tv_preview_page_right);
        pageTipText = (TextView) dataView.findViewById(R.id.tv_preview_page_tip);
        selectClassText.setOnClickListener(selectClickListener);
        loadData(0, 1);
        sectionAdapter = new SectionAdapter(getActivity());
        // The footer is added before setAdapter, which older Android ListView versions require.
        sectionListView.addFooterView(dataView);
        sectionListView.setAdapter(sectionAdapter);
        refreshSectionHeader();
    }

    /**
     * Puts the unit's page on its own side of an open book: an even page goes on the left and the
     * next page is shown on the right in the lighter color, while an odd page goes on the right
     * with the one before it on the left. For example, "12" shows 12 on the left and 13 in the
     * lighter color on the right, and "7" shows 7 on the right and 6 on the left.
     */
    private void refreshSectionHeader() {
        if (sectionInfo != null) {
            unitNameText.setText(sectionInfo.unitName);
            // The page label is set even when pageNumber is empty; for example, "12" gives
            // "(P12)".
            unitPageText.setText("(P" + sectionInfo.pageNumber + ")");
            // The book-page footer and tip are filled only when a page number is present.
            if (!TextUtils.isEmpty(sectionInfo.pageNumber)) {
                int page = Integer.parseInt(sectionInfo.pageNumber);
                if (page % 2 == 0) {
                    pageLeftText.setText(sectionInfo.pageNumber);
                    pageLeftText.setTextColor(getResources().getColor(R.color.color_9498a2));
                    pageRightText.setText("" + (page + 1));
                    pageRightText.setTextColor(getResources().getColor(R.color.color_e9e9eb));
                } else {
                    pageRightText.setText(sectionInfo.pageNumber);
                    pageRightText.setTextColor(getResources().getColor(R.color.color_9498a2));
                    pageLeftText.setText("" + (page - 1));
                    pageLeftText.setTextColor(getResources().getColor(R.color.color_e9e9eb));
                }
                pageTipText.setText("请翻至英语课本 第" + page + "页");
            }
        }
    }

    @Override
    public BaseObject onProcess(int requestId, int pageNo, Object... objects) {
        String url = OnlineServices.GET_PREVIEW_QUESTIONS();
        DataAcquirer<PreviewHomeworkQuestionInfo> acquirer = new DataAcquirer<>();
        PreviewHomeworkQuestionInfo info = acquirer.post(url, OnlineServices.getPreviewQuestionParams(subjectType, course), new PreviewHomeworkQuestionInfo());
        return info;
    }

    // 仅在初始化第一次调用一次
    @Override
    public void onGet(int requestId, int pageNo, BaseObject baseObject, Object... objects) {
        super.onGet(requestId, pageNo, baseObject, objects);
        questionInfo = (PreviewHomeworkQuestionInfo) baseObject;
        // Sections are registered with the service before the adapter receives them, so the
        // service starts with every question selected.
        refreshSelectionText();
        addSections(questionInfo.sections);
        // The adapter is given the response's own section list, the same list that the remove
        // action edits.
        sectionAdapter.setItems(questionInfo.sections);
    }

    protected void addSections(List<PreviewHomeworkQuestionInfo.PreviewSectionInfo> list) {
        for (PreviewHomeworkQuestionInfo.PreviewSectionInfo section : list) {
            homeworkService.addPreviewHomeworkSection(section);
        }
    }

    public void refreshSelectionText() {
        selectClassText.setText("选择班级");
        // Both count texts use questionCount; for example, 0 gives the prompt and "共0题", and 4
        // gives "已选择4道练习" and "共4题".
        selectedCountText.setText(questionCount == 0 ? "请选择习题" : "已选择" + questionCount + "道练习");
        unitCountText.setText("共" + questionCount + "题");
    }

    // 选择班级
    private View.OnClickListener selectClickListener = new View.OnClickListener() {
        @Override
        @Instrumented
        public void onClick(View v) {
            VdsAgent.onClick(this, v);
            HashMap<String, String> map = new HashMap<>();
            map.put("token", Utils.getCurrentUserId());
            UmengUtils.onEvent("preview_homework_select_class_english");
            BoxLogUtils.logEventWithParams("718", map, false);
            Bundle args = null;
            // When arguments exist, that same bundle is reused and also receives the keys written
            // below.
            if (getArguments() != null) {
                args = getArguments();
            } else {
                args = new Bundle();
            }
            args.putString("from", "homework_type_preview");
            args.putString("subject_type", subjectType);
            args.putString("homework_type", "" + assignType);
            args.putInt("homework_assign_type", assignType);
            // The whole loaded question set is passed on; it is null if the load has not finished.
            args.putSerializable("question_infos", questionInfo);
            BaseAssignHomeworkFragment fragment = (BaseAssignHomeworkFragment) newFragment(getActivity(), EnSelectClassFragment.class);
            fragment.setArguments(args);
            showFragment(fragment);
        }
    };

    /**
     * Opens a drop-down under the row's modify button with a single remove entry that takes the
     * whole section out of the preview.
     */
    private void showModifyPopup(final PreviewHomeworkQuestionInfo.PreviewSectionInfo section, View anchor) {
        View modificationView = View.inflate(getActivity(), R.layout.layout_preview_and_edit_modification, null);
        final PopupWindow popupWindow = new PopupWindow(modificationView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);
        // A background drawable is set so that outside touches can dismiss the popup.
        popupWindow.setBackgroundDrawable(new ColorDrawable());
        ListView listView = (ListView) modificationView.findViewById(R.id.preview_modification_list);
        FeedbackAdapter adapter = new FeedbackAdapter(getActivity());
        List<FeedbackInfo> list = new ArrayList<>();
        list.add(new FeedbackInfo("移  除", 0, R.drawable.ic_preview_delete));
        adapter.setItems(list);
        listView.setAdapter(adapter);
        adapter.setOnItemClickListener(new FeedbackAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v) {
                try {
                    // Clears the section's questions, drops the section from the service by its
                    // id, removes it from the loaded list, then redraws the list and closes the
                    // popup.
                    section.questions.clear();
                    homeworkService.removePreviewHomeworkSection(section.courseSectionId);
                    questionInfo.sections.remove(section);
                    sectionAdapter.notifyDataSetChanged();
                    popupWindow.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        listView.setBackgroundResource(R.drawable.bg_prview_modification);
        popupWindow.showAsDropDown(anchor);
        // Reports the popup to the analytics agent after it is shown.
        VdsAgent.showAsDropDown(popupWindow, anchor);
    }

    class SectionAdapter extends SingleTypeAdapter<PreviewHomeworkQuestionInfo.PreviewSectionInfo> {

        public SectionAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled, so views are looked up once and kept in the tag's ViewHolder.
            ViewHolder viewHolder = null;
            if (convertView == null) {
                convertView = View.inflate(EnQuestionPreviewFragment.this.getContext(), R.layout.layout_en_preview_section_item, null);
                viewHolder = new ViewHolder();
                viewHolder.sectionCountText = (TextView) convertView.findViewById(R.id.tv_preview_section_count);
                viewHolder.sectionNameText = (TextView) convertView.findViewById(R.id.tv_preview_section_name);
                viewHolder.modifyButton = (TextView) convertView.findViewById(R.id.tv_preview_section_modify);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            final PreviewHomeworkQuestionInfo.PreviewSectionInfo section = (PreviewHomeworkQuestionInfo.PreviewSectionInfo) getItem(position);
            viewHolder.sectionNameText.setText(section.sectionName);
            // Shows the section's current question count, for example "已选3题"; after a remove the
            // count is 0 or the row is gone.
            viewHolder.sectionCountText.setText("已选" + section.questions.size() + "题");
            // A new listener is set on every bind so that a recycled row acts on the section it
            // now shows.
            viewHolder.modifyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View view) {
                    VdsAgent.onClick(this, view);
                    showModifyPopup(section, view);
                }
            });
            return convertView;
        }
    }

    private HomeworkService.OnCountChangedListener countListener = new HomeworkService.OnCountChangedListener() {
        @Override
        public void onCountChanged(int count) {
            // The count argument is ignored; the total is read back from the service, and both
            // count texts are refreshed.
            questionCount = homeworkService.getPreviewHomeworkQuestionCount();
            refreshSelectionText();
        }
    };

    /**
     * Caches one row's text views between binds.
     */
    class ViewHolder {
        TextView sectionNameText;
        TextView sectionCountText;
        TextView modifyButton;
    }

    @Override
    public void onDestroyImpl() {
        super.onDestroyImpl();
        // Without this the service would keep calling into a destroyed fragment's views.
        homeworkService.removeOnCountChangedListener(countListener);
    }
}
