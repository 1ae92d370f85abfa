/*
 * Shows the per-student error overview for one knowledge point of a homework and steps between
 * knowledge points in the order of analysisInfo.analysisList. onCreateImpl reads the analysis, the
 * selected point and the homework id from the arguments. onViewCreatedImpl finds the selected
 * point's index, shows a list led by a header row at once, and then requests that point's data.
 * Each request goes through onProcess and returns to onGet or onFail. A previous/next click only
 * stores a pending step in pageOffset, which onGet adds to knowPointIndex on success; the adapter
 * opens further screens through the listener that calls showFragment.
 */
package com.cyvorio.rc.teacher.modules.homework.detail;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.OnlineServices;
import com.cyvorio.rc.teacher.modules.beans.OnlineHomeworkErrorOverviewInfo;
import com.cyvorio.rc.teacher.modules.beans.OnlineOcrAnalysisInfo;
import com.cyvorio.rc.teacher.modules.homework.adapter.HomeworkAnalysisErrorOverviewAdapter;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.modules.utils.BoxLogUtils;
import com.cyvorio.rc.teacher.modules.utils.ToastUtil;

import org.json.JSONObject;

/**
 * 概览详情
 */

public class HomeworkAnalysisErrorOverviewFragment extends BaseUIFragment<UIFragmentHelper> implements View.OnClickListener {
    private RecyclerView recyclerView;
    private HomeworkAnalysisErrorOverviewAdapter adapter;
    private ImageButton backButton;
    private TextView preKnowPointView;
    private TextView nextKnowPointView;
    private TextView titleView;
    /**
     * Index into analysisInfo.analysisList of the point shown; -1 until the selected point is
     * found.
     */
    private int knowPointIndex = -1;
    /**
     * Pending step of -1, 0 or 1 that onGet adds to knowPointIndex and then clears.
     */
    private int pageOffset = 0;

    /**
     * One header row object, put at index 0 of every loaded list; only its rightRate changes
     * between points.
     */
    private OnlineHomeworkErrorOverviewInfo.OnlineHomeworkErrorOverviewItem headItem;
    private OnlineOcrAnalysisInfo analysisInfo;
    private OnlineOcrAnalysisInfo.AnalysisInfo selectedInfo;
    private String homeworkId;

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        View view = View.inflate(getActivity(), R.layout.fragment_homework_analysis_error_overview, null);
        return view;
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);

        // Without analysis data the screen closes; the back button below is still wired.
        if (analysisInfo == null) {
            finish();
        } else {
            headItem = new OnlineHomeworkErrorOverviewInfo.OnlineHomeworkErrorOverviewItem();
            headItem.itemType = 0;

            OnlineHomeworkErrorOverviewInfo info;
            recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
            titleView = (TextView) view.findViewById(R.id.txt_title);
            adapter = new HomeworkAnalysisErrorOverviewAdapter(getActivity());
            adapter.setFragmentListener(new HomeworkAnalysisErrorOverviewAdapter.IShowFragmentListener() {
                @Override
                public void onShowFragment(BaseUIFragment fragment) {
                    showFragment(fragment);
                }
            });

            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            preKnowPointView = (TextView) view.findViewById(R.id.txt_pre_know_point);
            nextKnowPointView = (TextView) view.findViewById(R.id.txt_next_know_point);
            // The previous/next listeners are set only when both the list and the selected point
            // exist.
            if (analysisInfo.analysisList != null && selectedInfo != null) {
                for (int i = 0; i < analysisInfo.analysisList.size(); i++) {
                    // Compares knowId, so the index found is that of the first point with the
                    // selected id.
                    if (selectedInfo.knowId == analysisInfo.analysisList.get(i).knowId) {
                        knowPointIndex = i;
                        break;
                    }
                }

                if (knowPointIndex >= 0 && knowPointIndex < analysisInfo.analysisList.size()) {
                     // Filled from an empty JSON object so that the header row and title appear
                     // before the request for this point returns.
                     info = new OnlineHomeworkErrorOverviewInfo();
                     info.parse(new JSONObject());
                    headItem.rightRate = selectedInfo.masterPercent;
                    info.items.add(0 , headItem);
                    adapter.setHomeworkId(homeworkId);
                    recyclerView.setAdapter(adapter);
                    adapter.updateData(info, selectedInfo.knowledgeName, selectedInfo.knowId);
                    titleView.setText(selectedInfo.knowledgeName);
                    // pageOffset is still 0 here, so this requests the selected point itself.
                    loadKnowPoint(knowPointIndex + pageOffset);
                }

                preKnowPointView.setOnClickListener(this);
                nextKnowPointView.setOnClickListener(this);

            }
        }
        backButton = (ImageButton) view.findViewById(R.id.btn_back);
        backButton.setOnClickListener(this);
    }

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        this.setSlideable(true);
        this.setTitleStyle(1);

        if (getArguments() != null) {
            Bundle bundle = getArguments();
            analysisInfo = (OnlineOcrAnalysisInfo) bundle.getSerializable("online_ocr_analysis_info");
            selectedInfo = (OnlineOcrAnalysisInfo.AnalysisInfo) bundle.getSerializable("select_info");
            homeworkId = bundle.getString("homework_id");
        }
    }

    @Override
    public void onGet(int loadType, int type, BaseObject baseObject, Object... items) {
        OnlineHomeworkErrorOverviewInfo info = (OnlineHomeworkErrorOverviewInfo) baseObject;
        if (info != null) {
            // Example: with knowPointIndex 2 and a next click, pageOffset is 1, so this moves to
            // index 3 and takes its name, id and masterPercent, then updates navigation against
            // the list size.
            knowPointIndex = knowPointIndex + pageOffset;
            pageOffset = 0;
            selectedInfo = analysisInfo.analysisList.get(knowPointIndex);
            headItem.rightRate = selectedInfo.masterPercent;
            // The shared header is inserted at the front of each newly loaded list.
            info.items.add(0 ,headItem );
            adapter.updateData(info, selectedInfo.knowledgeName, selectedInfo.knowId);
            titleView.setText(selectedInfo.knowledgeName);
            updateNavigation(knowPointIndex, analysisInfo.analysisList.size());
        }
        super.onGet(loadType, type, baseObject, items);
    }

    @Override
    public BaseObject onProcess(int loadType, int type, Object... items) {
        // items[0] is the homework id and items[1] the knowId, matching the loadKnowPoint call.
        String url = OnlineServices.getErrorOverviewUrl((String) items[0], (int) items[1]);
        return new DataAcquirer<OnlineHomeworkErrorOverviewInfo>().get(url, new OnlineHomeworkErrorOverviewInfo());
    }

    @Override
    public void onFail(int loadType, int type, BaseObject baseObject, Object... items) {
        getUIFragmentHelper().getBoxLoadingView().setVisibility(View.GONE);
        ToastUtil.showToast(getActivity(), baseObject.getErrorDescription());
        // Dropping the pending step keeps knowPointIndex on the point still displayed.
        pageOffset = 0;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;

            case R.id.txt_pre_know_point:
                // At the first point nothing is requested.
                if (knowPointIndex == 0) {
                    pageOffset = 0;
                    return;
                } else {
                    BoxLogUtils.logEvent("600417");
                    pageOffset = -1;
                    loadKnowPoint(knowPointIndex + pageOffset);
                }
                break;

            case R.id.txt_next_know_point:
                // If analysisInfo or its list is null, the else branch runs, but loadKnowPoint
                // then requests nothing.
                if (analysisInfo != null && analysisInfo.analysisList != null && knowPointIndex == analysisInfo.analysisList.size() - 1) {
                    pageOffset = 0;
                    return;
                } else {
                    BoxLogUtils.logEvent("600418");
                    pageOffset = 1;
                    loadKnowPoint(knowPointIndex + pageOffset);
                }
                break;

            default:
                break;
        }
    }

    /**
     * Resets both controls, then changes the previous text colour at position 0 and the next
     * background at or after the last index; a single point changes both.
     */
    public void updateNavigation(int position, int size) {
        nextKnowPointView.setBackgroundColor(0xff01affe);
        preKnowPointView.setTextColor(0xff01affe);
        if (position == 0) {
            preKnowPointView.setTextColor(0xffc0c4c9);
        }
        if (position >= size - 1) {
            nextKnowPointView.setBackgroundColor(0xffdee3e6);
        }
    }

    public void loadKnowPoint(int pos) {
        // Only the upper bound is checked; the previous button returns at index 0 before a step of
        // -1 is used.
        if (analysisInfo != null && analysisInfo.analysisList != null && analysisInfo.analysisList.size() > pos) {
            loadDefaultData(1, homeworkId, analysisInfo.analysisList.get(pos).knowId);
        }
    }
}
