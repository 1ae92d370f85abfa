/*
 * Shows how well each knowledge point of a homework was mastered, as a list with a header giving
 * the number of points, hosted as an inner scroller inside an outer scroll container. The ids come
 * from the arguments in onCreateImpl and the analysis data in onViewCreatedImpl, and the assign
 * button forwards the ids to a question-preview page. setOuterScroller may run before or after the
 * view exists: it stores the scroller and offset, and the list attaches them once it is created.
 * Leaving with back logs the seconds spent since the view was built.
 */
package com.cyvorio.rc.teacher.modules.homework.detail;

import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.app.fragment.bean.MenuItem;
import com.solsabex.framework.app.widget.TitleBar;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.beans.OnlineOcrAnalysisInfo;
import com.cyvorio.rc.teacher.modules.homework.adapter.HomeworkAnalysisAdapter;
import com.cyvorio.rc.teacher.modules.homeworkCheck.OcrPreviewQuestionFragment;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.modules.utils.BoxLogUtils;
import com.cyvorio.rc.teacher.widgets.headviewpager.InnerListView;
import com.cyvorio.rc.teacher.widgets.headviewpager.InnerScroller;
import com.cyvorio.rc.teacher.widgets.headviewpager.InnerScrollerContainer;
import com.cyvorio.rc.teacher.widgets.headviewpager.OuterScroller;

import java.util.HashMap;

/**
 * 知识点掌握情况
 */
public class HomeworkAnalysisDetailFragment extends BaseUIFragment<UIFragmentHelper> implements InnerScrollerContainer {
    /**
     * The list also serves as the InnerScroller. It is null until onViewCreatedImpl runs, and
     * setOuterScroller relies on that.
     */
    private InnerListView rankListView;
    /**
     * Stored by setOuterScroller and attached to the list when the list is created.
     */
    protected OuterScroller outerScroller;
    protected int scrollOffset;

    private HomeworkAnalysisAdapter analysisAdapter;
    private OnlineOcrAnalysisInfo analysisInfo;
    private String homeworkId;
    private String homeworkType;
    private String classId;
    /**
     * Set from elapsedRealtime at the end of view setup; the back handler uses it for the
     * time-spent event.
     */
    private long startTime;

    //一键布置没布置的布局
    private RelativeLayout assignLayout;
    //一键布置
    private TextView assignButton;
    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
        if(getArguments() != null){
            homeworkId = getArguments().getString("homework_id");
            homeworkType = getArguments().getString("homework_type");
            classId = getArguments().getString("bundle_args_class_id");
        }
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.fragment_homework_analysis_detail, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        getUIFragmentHelper().getBoxTitleBar().setTitle("知识点掌握情况");
        getUIFragmentHelper().getBoxTitleBar().setTitleBarListener(new TitleBar.TitleBarListener() {
            @Override
            public void onBackClick(View backView) {
                long statisEndTime=SystemClock.elapsedRealtime();
                // Whole seconds by integer division; 95,400 ms elapsed gives 95.
                long spandTime=(statisEndTime-startTime)/1000;
                HashMap<String, String> hashMap = new HashMap<>();
                hashMap.put("time", spandTime+"");
                BoxLogUtils.logEventWithParams("600255", hashMap, true);
                finish();
            }

            @Override
            public void onMenuItemClick(MenuItem item) {

            }
        });

        if (getArguments() != null) {
            analysisInfo = (OnlineOcrAnalysisInfo) getArguments().getSerializable("online_ocr_analysis_info");
        }

        assignLayout = (RelativeLayout) view.findViewById(R.id.ocr_analyse_assign_layout);
        assignButton = (TextView) view.findViewById(R.id.ocr_assign_btn);
        assignButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BoxLogUtils.logEventWithParams("600293",null,true);
                // The preview page receives the same three ids, under the same keys, that this
                // fragment was given.
                BaseUIFragment assignPreviewFragment= (BaseUIFragment)
                        BaseUIFragment.newFragment(getActivity(),OcrPreviewQuestionFragment.class);
                Bundle args = new Bundle();
                args.putString("homework_type",homeworkType);
                args.putString("homework_id",homeworkId);
                args.putString("bundle_args_class_id",classId);
                assignPreviewFragment.setArguments(args);
                showFragment(assignPreviewFragment);
            }
        });
        rankListView = (InnerListView) view.findViewById(R.id.rank_list);
        // Attaches whatever setOuterScroller stored earlier. If it has not run yet, this attaches
        // null and 0, and a later call attaches again.
        rankListView.attachOuterScroller(outerScroller, scrollOffset);
        rankListView.setDividerHeight(0);
        // The assign layout shows when any knowledge point is below full mastery. Percents of 100,
        // 100 and 80 stop the loop at the third and show it, while an empty or all-100 list hides
        // it. Without analysis data the layout keeps its XML visibility.
        if (analysisInfo != null && analysisInfo.analysisList != null) {
            boolean needShowAssign = false;
            for (int i = 0; i < analysisInfo.analysisList.size(); i++) {
                if (analysisInfo.analysisList.get(i).masterPercent != 100) {
                    needShowAssign = true;
                    break;
                }
            }
            if (needShowAssign) {
                assignLayout.setVisibility(View.VISIBLE);
            }else {
                assignLayout.setVisibility(View.GONE);
            }
        }

        View headView = View.inflate(getActivity(), R.layout.analysis_detail_head_view, null);
        TextView textView = (TextView) headView.findViewById(R.id.txt_total_count);
        // The head view reads analysisInfo.analysisList without the null check above, so the
        // argument must be supplied.
        textView.setText(getString(R.string.ocr_knowledge_count, analysisInfo.analysisList.size()));
        // The header is added before setAdapter, which ListView required on older platform
        // versions.
        rankListView.addHeaderView(headView);
        analysisAdapter = new HomeworkAnalysisAdapter(getActivity());
        analysisAdapter.setItems(analysisInfo.analysisList);
        rankListView.setAdapter(analysisAdapter);
        startTime = SystemClock.elapsedRealtime();
    }

    @Override
    public void setOuterScroller(OuterScroller outerScroller, int scrollOffset) {
        // Skips re-attaching when neither the scroller nor the offset changed; the defaults of
        // null and 0 also match a first call with those values.
        if (outerScroller == this.outerScroller && scrollOffset == this.scrollOffset) {
            return;
        }

        this.outerScroller = outerScroller;
        this.scrollOffset = scrollOffset;
        // Before onViewCreatedImpl the list does not exist, so the values are only stored here and
        // are attached during view creation.
        if (getInnerScroller() != null) {
            getInnerScroller().attachOuterScroller(this.outerScroller, this.scrollOffset);
        }
    }

    /**
     * Returns null until the view has been created.
     */
    public InnerScroller getInnerScroller() {
        return rankListView;
    }

}
