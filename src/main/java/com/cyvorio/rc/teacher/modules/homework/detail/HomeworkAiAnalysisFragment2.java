/*
 * Loads the AI analysis for one homework and shows it as a single mixed list. The homework id
 * comes from the "homework_id" argument. onViewCreatedImpl sets up the RecyclerView, adapter and
 * empty layout and starts the load, onProcess fetches the analysis by GET, and onGet flattens its
 * nodes and wrong questions into adapter items.
 */
package com.cyvorio.rc.teacher.modules.homework.detail;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.solsabex.framework.annotation.AttachViewId;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.OnlineServices;
import com.cyvorio.rc.teacher.modules.beans.OnlineAnalysisAiInfo;
import com.cyvorio.rc.teacher.modules.homework.adapter.AiAnalysisMultiAdapter;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 作业 AI 分析列表
 */
public class HomeworkAiAnalysisFragment2 extends BaseUIFragment<UIFragmentHelper> {

    /**
     * Multi-type adapter, created with null data in onViewCreatedImpl and fed by onGet through
     * setNewData.
     */
    private AiAnalysisMultiAdapter multiAdapter;
    private String homeworkId;
    /**
     * Latest response. buildMultiItems reads it, so it must be set before that call, as onGet
     * does.
     */
    private OnlineAnalysisAiInfo aiInfo;
    @AttachViewId(R.id.user_list)
    private RecyclerView userListView;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(false);
        setTitleStyle(1);
        // Without arguments, homeworkId stays null and is still passed to the analysis URL.
        if (getArguments() != null) {
            homeworkId = getArguments().getString("homework_id", "1130678618");
        }
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.fragment_homework_ai_user_list, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);

        multiAdapter = new AiAnalysisMultiAdapter(getContext(), null);
        userListView.setLayoutManager(new LinearLayoutManager(getContext()));
        userListView.setAdapter(multiAdapter);
        View emptyView = View.inflate(getContext(), R.layout.fragment_home_ai_empty, null);
        multiAdapter.setEmptyView(emptyView);
        loadDefaultData(1);
    }

    @Override
    public BaseObject onProcess(int requestType, int action, Object... objects) {
        // The request ignores requestType and action, so every load fetches the same analysis for
        // homeworkId.
        String url = OnlineServices.getAiAnalysisUrl(homeworkId);
        DataAcquirer<OnlineAnalysisAiInfo> mDataAcquirer = new DataAcquirer<>();
        return mDataAcquirer.get(url, new OnlineAnalysisAiInfo());
    }

    @Override
    public void onGet(int requestType, int action, BaseObject baseObj, Object... objects) {
        super.onGet(requestType, action, baseObj, objects);
        // The result is cast without a type check and replaces the adapter data as a whole, so a
        // reload discards the previous items.
        aiInfo = (OnlineAnalysisAiInfo) baseObj;
        multiAdapter.setNewData(buildMultiItems());
    }

    // each non-empty group is preceded by a header item (type 2 or 3)
    private List<OnlineAnalysisAiInfo.MultiBase> buildMultiItems() {
        List<OnlineAnalysisAiInfo.MultiBase> multiItems = new ArrayList<>();
        // nodes and wrongQuestions are read directly, so both must be non-null. For example, 2
        // nodes and no wrong questions give [header 2, node, node], and both empty give an empty
        // list.
        if (aiInfo.nodes.size() > 0) {
            multiItems.add(new OnlineAnalysisAiInfo.MultiBase(2));
            multiItems.addAll(aiInfo.nodes);
        }
        if (aiInfo.wrongQuestions.size() > 0) {
            multiItems.add(new OnlineAnalysisAiInfo.MultiBase(3));
            multiItems.addAll(aiInfo.wrongQuestions);
        }
        return multiItems;
    }

    @Override
    public void onError(Throwable obj) {
        super.onError(obj);
    }

    @Override
    public void onFriendsDataChange(Intent intent) {
        super.onFriendsDataChange(intent);
    }

}
