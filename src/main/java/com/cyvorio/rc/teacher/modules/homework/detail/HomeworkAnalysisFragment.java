/*
 * Shows the OCR analysis summary of a homework as a list nested in an outer scroller. The list has
 * a header of counts and a chart, one row per knowledge point, and a footer with an assign button.
 * This fragment does not load data itself. onFriendsDataChange receives an OnlineOcrAnalysisInfo
 * in an Intent with the analysis action and rebuilds the header, footer and list from it; it shows
 * a no-submission or no-knowledge-point message instead when the data lacks them. A row click
 * opens HomeworkAnalysisErrorOverviewFragment with the whole analysis and the chosen row. The
 * assign button opens OcrPreviewQuestionFragment with the homework arguments. setOuterScroller may
 * arrive before the view exists, so the scroller and offset are stored and attached when the list
 * is created.
 */
package com.cyvorio.rc.teacher.modules.homework.detail;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.beans.OnlineOcrAnalysisInfo;
import com.cyvorio.rc.teacher.modules.homework.adapter.HomeworkAnalysisAdapter;
import com.cyvorio.rc.teacher.modules.homeworkCheck.OcrPreviewQuestionFragment;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.modules.utils.BoxLogUtils;
import com.cyvorio.rc.teacher.widgets.ProportionView;
import com.cyvorio.rc.teacher.widgets.headviewpager.InnerListView;
import com.cyvorio.rc.teacher.widgets.headviewpager.InnerScroller;
import com.cyvorio.rc.teacher.widgets.headviewpager.InnerScrollerContainer;
import com.cyvorio.rc.teacher.widgets.headviewpager.OuterScroller;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * OCR分析的总页面
 * InnerListView innerListView
 *       HeaderView
 *             中间的图表部分  or  没有学生提交作业
 *       FooterView
 *             下部分的Button
 */

public class HomeworkAnalysisFragment extends BaseUIFragment<UIFragmentHelper> implements InnerScrollerContainer {

    /**
     * Set by setOuterScroller and attached to the list in onViewCreatedImpl, which covers calls
     * that come before the view exists.
     */
    protected OuterScroller outerScroller;
    protected int outerScrollOffset;
    private InnerListView innerListView;
    private View headView;
    private View footView;

    private TextView totalCountView;
    private TextView fullMarksView;
    private TextView noFullMarksView;
    private TextView unsubmittedView;
    private TextView assignButton;
    private ProportionView proportionView;
    private TextView noSubmitView;
    private TextView noKnowledgePointView;
    private LinearLayout assignLayout;
    private LinearLayout submitLayout;

    /**
     * Reused for the chart and cleared before each rebuild.
     */
    private List<ProportionView.ProportionData> proportionDataList = new ArrayList<>();
    private HomeworkAnalysisAdapter analysisAdapter;
    private OnlineOcrAnalysisInfo analysisInfo;
    private String homeworkId;
    private String homeworkType;
    private String classId;
    /**
     * Number of points to show, capped at the list size when data arrives; 5 until then.
     */
    private int displayCount = 5;

    /**
     * Source of the list rows and of the knowledge-point count in the header.
     */
    private List<OnlineOcrAnalysisInfo.AnalysisInfo> analysisInfoList = new ArrayList<>();

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        this.setSlideable(false);
        this.setTitleStyle(1);
        if (getArguments() != null) {
            homeworkId = getArguments().getString("homework_id");
            homeworkType = getArguments().getString("homework_type");
            classId = getArguments().getString("bundle_args_class_id");
        }
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.fragment_homework_analysis, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        innerListView = (InnerListView) view.findViewById(R.id.rank_list);
        // Attaches whatever scroller and offset have been stored so far.
        innerListView.attachOuterScroller(outerScroller, outerScrollOffset);
        innerListView.setDividerHeight(0);
        headView = View.inflate(getActivity(), R.layout.analysis_head_view, null);
        totalCountView = (TextView) headView.findViewById(R.id.txt_total_count);
        fullMarksView = (TextView) headView.findViewById(R.id.txt_full_marks);
        noFullMarksView = (TextView) headView.findViewById(R.id.txt_no_full_marks);
        unsubmittedView = (TextView) headView.findViewById(R.id.txt_unsubmitted);
        proportionView = (ProportionView) headView.findViewById(R.id.proportion_view);
        noKnowledgePointView = (TextView) headView.findViewById(R.id.txt_no_knowledge_point);
        noSubmitView = (TextView) headView.findViewById(R.id.txt_no_submit);
        submitLayout = (LinearLayout) headView.findViewById(R.id.layout_submit);

        footView = View.inflate(getActivity(), R.layout.analysis_foot_view, null);
        assignLayout = (LinearLayout) footView.findViewById(R.id.ocr_assign_layout);
        assignButton = (TextView) footView.findViewById(R.id.ocr_assign_btn);
        // The click passes on the homework type, id and class id read in onCreateImpl.
        assignButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BoxLogUtils.logEventWithParams("600292", null, true);
                OcrPreviewQuestionFragment previewFragment = BaseUIFragment.newFragment
                        (getActivity() , OcrPreviewQuestionFragment.class);
                Bundle bundle = new Bundle();
                bundle.putString("homework_type", homeworkType);
                bundle.putString("homework_id", homeworkId);
                bundle.putString("bundle_args_class_id", classId);
                previewFragment.setArguments(bundle);
                showFragment(previewFragment);
            }
        });
    }

    @Override
    public void onFriendsDataChange(Intent data) {
        super.onFriendsDataChange(data);
        // Only intents whose friend_action matches are handled; any other intent leaves the screen
        // unchanged.
        if ("friend_msg_action_for_analysis".equals(data.getStringExtra("friend_action"))) {
            analysisInfo = (OnlineOcrAnalysisInfo) data.getSerializableExtra("online_ocr_analysis_info");
            if (analysisInfo != null && analysisInfo.analysisList != null && analysisInfo.analysisList.size() > 0) {
                // Points replace those of any earlier broadcast.
                analysisInfoList.clear();
                analysisInfoList.addAll(analysisInfo.analysisList);
                // Example: a showCount of 8 with 5 points gives 5; a showCount of 3 gives 3.
                displayCount = analysisInfo.showCount <= analysisInfo.analysisList.size() ?
                        analysisInfo.showCount : analysisInfo.analysisList.size();
            }
            // The summary shows only when at least one student has full or non-full marks, which
            // also keeps the chart total above 0 for the percentage below.
            if (analysisInfo != null && (analysisInfo.fullMarksCount != 0 || analysisInfo.notFullMarksCount != 0)) {
                noKnowledgePointView.setVisibility(View.GONE);
                noSubmitView.setVisibility(View.GONE);
                innerListView.setVisibility(View.VISIBLE);
                totalCountView.setText(getString(R.string.ocr_knowledge_count,
                        analysisInfoList.size()));
                fullMarksView.setText(analysisInfo.fullMarksCount + "人");
                noFullMarksView.setText(analysisInfo.notFullMarksCount + "人");
                unsubmittedView.setText(analysisInfo.unsubmittedCount + "人");
                // Three slices, in order: full marks, not full marks, unsubmitted.
                proportionDataList.clear();
                ProportionView.ProportionData proportionData = new ProportionView.ProportionData();
                proportionData.color = 0xFF00BAFF;
                proportionData.proportion = analysisInfo.fullMarksCount;
                proportionDataList.add(proportionData);
                proportionData = new ProportionView.ProportionData();
                proportionData.color = 0xFFFF706E;
                proportionData.proportion = analysisInfo.notFullMarksCount;
                proportionDataList.add(proportionData);
                proportionData = new ProportionView.ProportionData();
                proportionData.color = 0xFFDFE3E5;
                proportionData.proportion = analysisInfo.unsubmittedCount;
                proportionDataList.add(proportionData);
                // Full-marks share of all three counts, truncated: 12 full, 6 not full and 2
                // unsubmitted give 12/20 = 0.6, shown as 60; 2 of 3 gives 66.
                proportionView.setData(proportionDataList, "" + (int) ((float)analysisInfo
                .fullMarksCount * 1.0f / (analysisInfo.fullMarksCount + analysisInfo.notFullMarksCount + analysisInfo.unsubmittedCount) * 100), "全对");
                if (analysisInfoList != null && analysisInfoList.size() > 0) {
                    // Stays true only if every point is at 100; the first other value stops the
                    // loop with false.
                    boolean allEquals = false;
                    for (int i = 0; i < analysisInfoList.size(); i++) {
                        if (analysisInfoList.get(i).masterPercent == 100) {
                            allEquals = true;
                        } else {
                            allEquals = false;
                            break;
                        }
                    }
                    // 全部知识点全对时不显示布置练习入口
                    if (allEquals) {
                        assignLayout.setVisibility(View.GONE);
                    } else {
                        assignLayout.setVisibility(View.VISIBLE);
                    }

                    // Removing first keeps a repeated broadcast from adding the same header or
                    // footer twice.
                    innerListView.removeHeaderView(headView);
                    innerListView.removeFooterView(footView);
                    innerListView.addHeaderView(headView);
                    innerListView.addFooterView(footView);
                    // A new adapter on each rebuild, so the rows match the latest data.
                    analysisAdapter = new HomeworkAnalysisAdapter(getActivity());
                    innerListView.setAdapter(analysisAdapter);
                    analysisAdapter.setItems(analysisInfoList);
                    innerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                            // The list's adapter wraps this one with the header and footer, so i
                            // counts the header; those views were added without data and give null
                            // here, which the check skips.
                            OnlineOcrAnalysisInfo.AnalysisInfo item = (OnlineOcrAnalysisInfo.AnalysisInfo) adapterView.getAdapter().getItem
                                    (i);
                            if (item != null) {
                                HomeworkAnalysisErrorOverviewFragment errorOverviewFragment =
                                        BaseUIFragment.newFragment(getActivity(),
                                        HomeworkAnalysisErrorOverviewFragment.class);
                                Bundle bundle = new Bundle();
                                // The whole analysis goes along so the next screen can step
                                // between points.
                                bundle.putSerializable("online_ocr_analysis_info", analysisInfo);
                                bundle.putSerializable("select_info", item);
                                bundle.putString("homework_id", homeworkId);
                                errorOverviewFragment.setArguments(bundle);
                                HashMap<String, String> params = new HashMap<>();
                                params.put("rightRate", item.masterPercent + "%");
                                BoxLogUtils.logEventWithParams("600416", params, false);
                                showFragment(errorOverviewFragment);
                            }
                        }
                    });
                } else {
                    // This branch re-adds only the header, which now shows the no-knowledge-point
                    // message.
                    noKnowledgePointView.setVisibility(View.VISIBLE);
                    innerListView.removeHeaderView(headView);
                    innerListView.addHeaderView(headView);
                }
            } else {
                // Hides the summary block and leaves only the no-submission message in the header.
                noSubmitView.setVisibility(View.VISIBLE);
                submitLayout.setVisibility(View.GONE);
                innerListView.removeHeaderView(headView);
                innerListView.addHeaderView(headView);
            }
        }
    }

    @Override
    public void setOuterScroller(OuterScroller scroller, int offset) {
        // Repeat calls with the same scroller and offset are ignored.
        if (scroller == outerScroller && offset == outerScrollOffset) {
            return;
        }
        outerScroller = scroller;
        outerScrollOffset = offset;
        // Before onViewCreatedImpl the list is null, so the values wait in the fields until it is
        // created.
        if (getInnerScroller() != null) {
            getInnerScroller().attachOuterScroller(outerScroller, outerScrollOffset);
        }
    }

    public InnerScroller getInnerScroller() {
        return innerListView;
    }
}
