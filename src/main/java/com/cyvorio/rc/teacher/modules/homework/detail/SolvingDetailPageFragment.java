/*
 * One page of the answer-stats pager: it shows the answer stats list passed under
 * "applied_stats_info" through an AppliedStatsAdapter and links that list to the outer header
 * pager so they scroll together. The outer scroller and page index can arrive before or after the
 * view exists. setOuterScroller always stores them and attaches at once only when the list already
 * exists. Otherwise onViewCreatedImpl attaches the stored values once it finds the list.
 */
package com.cyvorio.rc.teacher.modules.homework.detail;

import android.os.Bundle;
import android.view.View;

import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.beans.OnlineAppliedStatsInfo;
import com.cyvorio.rc.teacher.modules.homework.adapter.AppliedStatsAdapter;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.widgets.headviewpager.InnerListView;
import com.cyvorio.rc.teacher.widgets.headviewpager.InnerScroller;
import com.cyvorio.rc.teacher.widgets.headviewpager.InnerScrollerContainer;
import com.cyvorio.rc.teacher.widgets.headviewpager.OuterScroller;

import java.util.ArrayList;

public class SolvingDetailPageFragment extends BaseUIFragment<UIFragmentHelper> implements InnerScrollerContainer {
    protected OuterScroller outerScroller;
    /**
     * Index of this page in the outer pager, given by setOuterScroller; 0 until that call.
     */
    protected int position;

    private InnerListView listView;

    private ArrayList<OnlineAppliedStatsInfo.AppliedAnswerStats> appliedStats;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setTitleStyle(1);
        setSlideable(false);

        if (getArguments() != null) {
            // The stats list the parent put under "applied_stats_info"; without arguments it stays
            // null.
            appliedStats = (ArrayList<OnlineAppliedStatsInfo.AppliedAnswerStats>) getArguments().getSerializable("applied_stats_info");
        }
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.fragment_homework_detail, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        listView = (InnerListView) view.findViewById(R.id.rank_list);
        // Attaches whatever setOuterScroller stored before the view existed, so an early call is
        // not lost.
        listView.attachOuterScroller(outerScroller, position);
        listView.setDividerHeight(0);
        AppliedStatsAdapter adapter = new AppliedStatsAdapter(getActivity());
        listView.setAdapter(adapter);
        adapter.setItems(appliedStats);
    }

    @Override
    public void setOuterScroller(OuterScroller outerScroller, int position) {
        // Repeated calls with the same scroller and index change nothing.
        if (outerScroller == this.outerScroller && position == this.position) {
            return;
        }
        this.outerScroller = outerScroller;
        this.position = position;

        // The list is null until onViewCreatedImpl finds it; in that case the values are only
        // stored and are attached there later.
        if (getInnerScroller() != null) {
            getInnerScroller().attachOuterScroller(this.outerScroller, this.position);
        }
    }

    /**
     * Exposes the list as the scroller the outer pager drives; null before the view is created.
     */
    public InnerScroller getInnerScroller() {
        return listView;
    }
}
