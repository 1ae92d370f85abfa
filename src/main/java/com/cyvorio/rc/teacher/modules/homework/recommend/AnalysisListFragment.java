/*
 * Shows the class analysis list screen: it fetches one list of per-class diagnosis summaries,
 * fills AnalysisListAdapter with it and switches between the list and an empty view.
 * onViewCreatedImpl wires the views and buttons and starts the load; the base fragment then calls
 * onProcess to fetch and onGet or onFail with the outcome. The fetched object stays in
 * analysisInfo, which the row click listener reads later to open TeachingAnalysisFragment for the
 * tapped class. The buttons open the condition picker or the recommended homework screen, and each
 * action logs analytics events through BoxLogUtils.
 */
package com.cyvorio.rc.teacher.modules.homework.recommend;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.OnlineServices;
import com.cyvorio.rc.teacher.modules.beans.OnlineAnalysisListInfo;
import com.cyvorio.rc.teacher.modules.beans.RecommendDiagnosisInfo;
import com.cyvorio.rc.teacher.modules.homework.daily.RecommendHomeworkFragmentNew;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.modules.utils.BoxLogUtils;
import com.cyvorio.rc.teacher.modules.utils.PreferencesController;

import java.util.HashMap;

/**
 * 学情分析列表fragment
 */
public class AnalysisListFragment extends BaseUIFragment<UIFragmentHelper> implements View.OnClickListener {

    private TextView goToAssignBtn;
    private TextView moreChapterBtn;
    private RecyclerView recyclerView;
    /**
     * Created once per view but attached to the RecyclerView only in onGet when data is non-empty,
     * so an empty or failed load leaves the list without an adapter.
     */
    private AnalysisListAdapter adapter;
    private RelativeLayout descLayout;
    private LinearLayout emptyView;
    private TextView emptyGotoBtn;

    /**
     * Latest loaded result, read by itemClickListener so that a tap maps back to the same
     * recommendations list the adapter was filled from.
     */
    private OnlineAnalysisListInfo analysisInfo;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        // Sliding is turned off here, while DiagnosisRankFragment turns it on.
        setSlideable(false);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.fragment_analysis_list_layout, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        getUIFragmentHelper().getBoxTitleBar().setTitle("学情分析");
        getUIFragmentHelper().getBoxTitleBar().setBackBtnVisible(true);
        goToAssignBtn = view.findViewById(R.id.go_to_assign_btn);
        goToAssignBtn.setOnClickListener(this);
        moreChapterBtn = view.findViewById(R.id.analysis_more_chapter);
        moreChapterBtn.setOnClickListener(this);
        descLayout = view.findViewById(R.id.desc_layout);
        emptyGotoBtn = view.findViewById(R.id.empty_goto_assign_btn);
        emptyGotoBtn.setOnClickListener(this);
        emptyView = view.findViewById(R.id.analysis_empty_view);
        recyclerView = view.findViewById(R.id.analysis_recycler);
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);
        adapter = new AnalysisListAdapter();
        // The itemClickListener field is initialised during construction, so it is already
        // non-null when passed here.
        adapter.setOnItemClickListener(itemClickListener);
        // Starts the load; the result comes back through onProcess and then onGet or onFail.
        loadDefaultData(1);
    }

    @Override
    public BaseObject onProcess(int id, int loadType, Object... params) {
        // id, loadType and params are ignored: every load fetches the same class analysis URL and
        // parses it into a new OnlineAnalysisListInfo.
        String url = OnlineServices.getClassAnalysisListUrl();
        DataAcquirer<OnlineAnalysisListInfo> dataAcquirer = new DataAcquirer<>();
        return dataAcquirer.get(url, new OnlineAnalysisListInfo());
    }

    @Override
    public void onGet(int id, int loadType, BaseObject baseObject, Object... params) {
        super.onGet(id, loadType, baseObject, params);
        // Stored before the check, so an empty response also replaces the earlier data and item
        // taps then return early.
        analysisInfo = (OnlineAnalysisListInfo) baseObject;
        // Only a non-empty recommendations list shows the list, the more-chapter button and the
        // description; a null object, a null list or zero items all show the empty view instead.
        if (analysisInfo != null && analysisInfo.recommendations != null && analysisInfo.recommendations.size() > 0) {
            adapter.setItems(analysisInfo.recommendations);
            // The adapter is attached after setItems so the RecyclerView reads the new items,
            // because setItems sends no change notification.
            recyclerView.setAdapter(adapter);
            moreChapterBtn.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility((View) moreChapterBtn, View.VISIBLE);
            descLayout.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility((View) descLayout, View.VISIBLE);
            recyclerView.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility((View) recyclerView, View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility((View) emptyView, View.GONE);
        } else {
            moreChapterBtn.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility((View) moreChapterBtn, View.GONE);
            descLayout.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility((View) descLayout, View.GONE);
            recyclerView.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility((View) recyclerView, View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility((View) emptyView, View.VISIBLE);
        }
    }

    @Override
    public void onFail(int id, int loadType, BaseObject baseObject, Object... params) {
        super.onFail(id, loadType, baseObject, params);
        // A failed request ends in the same layout as an empty result, and showContent is called
        // so that layout is visible.
        showContent();
        moreChapterBtn.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility((View) moreChapterBtn, View.GONE);
        descLayout.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility((View) descLayout, View.GONE);
        recyclerView.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility((View) recyclerView, View.GONE);
        emptyView.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility((View) emptyView, View.VISIBLE);
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.analysis_more_chapter:
                // Opens the condition picker on top of this screen, then logs a click event and an
                // mtj006 event with action more.
                SelectAnalysisConditionFragment fragment = newFragment(getActivity(), SelectAnalysisConditionFragment.class);
                showFragment(fragment);
                BoxLogUtils.logEvent("hzxx120");
                HashMap<String, String> logMap1 = new HashMap<>();
                logMap1.put("action", "more");
                BoxLogUtils.logEventWithParams("mtj006", logMap1, false);
                break;
            // The header button and the empty-view button take the same path.
            case R.id.go_to_assign_btn:
            case R.id.empty_goto_assign_btn:
                BoxLogUtils.logEvent("hzxx118");
                // Source 4 is stored in two places: as text in preferences under
                // type_recommend_from and as an int in the arguments under RECOMMEND_FROM.
                PreferencesController.putString("type_recommend_from", "4");
                Bundle bundle = new Bundle();
                bundle.putInt("RECOMMEND_FROM", 4);
                showFragment(RecommendHomeworkFragmentNew.class, bundle);
                break;
        }
    }

    /**
     * Looks up a tapped row by index in analysisInfo.recommendations, which matches the adapter
     * because setItems copied that list in the same order.
     */
    private AnalysisListAdapter.OnItemClickListener itemClickListener = new AnalysisListAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(int position) {
            if (analysisInfo == null || analysisInfo.recommendations == null || analysisInfo.recommendations.size() <= 0) {
                return;
            }
            RecommendDiagnosisInfo info = analysisInfo.recommendations.get(position);
            // A row is not opened if its status is 0 or its result is null or has resultState 0;
            // the tap then does nothing.
            if (info == null || info.status == 0) {
                return;
            } else if (info.result == null || info.result.resultState == 0) {
                return;
            }
            BoxLogUtils.logEvent("hzxx119");
            Bundle bundle = new Bundle();
            bundle.putBoolean("from_main_recommend", true);
            bundle.putSerializable("result", info.result);
            bundle.putString("class_name", info.className);
            bundle.putString("class_id", info.classId);
            // The adapter list holds the same entry objects, so setting ascendRate to 0 and
            // rebinding this row hides its rise badge once the row has been opened.
            if (info.ascendRate > 0) {
                info.ascendRate = 0;
                adapter.notifyItemChanged(position);
            }
            showFragment(TeachingAnalysisFragment.class, bundle);
            HashMap<String, String> logMap1 = new HashMap<>();
            logMap1.put("action", "board");
            BoxLogUtils.logEventWithParams("mtj006", logMap1, false);
        }
    };
}
