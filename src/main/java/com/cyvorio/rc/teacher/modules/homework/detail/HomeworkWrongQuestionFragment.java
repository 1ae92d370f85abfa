/*
 * Lists the wrong questions one student made in one homework and opens a player screen for a
 * tapped question. The student and homework ids are read from the arguments in onCreateImpl and
 * feed the statistics URL built in onProcess. onGet casts the fetched object, flattens every
 * section's nodes into one list and either shows the empty view or hands the list to the adapter.
 * Tapping a frequency entry passes its cell list to openPlayAiFragment and logs an event.
 */
package com.cyvorio.rc.teacher.modules.homework.detail;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.solsabex.framework.annotation.AttachViewId;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.cyvorio.rc.commons.ai.PlayAiNativeFragment;
import com.cyvorio.rc.commons.ai.bean.OnlineAICellInfo;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.OnlineServices;
import com.cyvorio.rc.teacher.modules.beans.OnlineHomeworkAIWrongQuestionInfo;
import com.cyvorio.rc.teacher.modules.homework.adapter.HomeworkWrongQuestionAdapter;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.modules.utils.BoxLogUtils;

import java.util.ArrayList;
import java.util.List;

public class HomeworkWrongQuestionFragment extends BaseUIFragment<UIFragmentHelper> {

    /**
     * Both ids stay null when the fragment was created without arguments.
     */
    private String studentId;
    private String homeworkId;

    @AttachViewId(R.id.rv_node)
    private RecyclerView recyclerView;

    private HomeworkWrongQuestionAdapter adapter;
    private OnlineHomeworkAIWrongQuestionInfo wrongQuestionInfo;
    private List<OnlineHomeworkAIWrongQuestionInfo.Node> nodes;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        this.setSlideable(true);
        if (getArguments() != null) {
            studentId = getArguments().getString("StudentId");
            homeworkId = getArguments().getString("HomeWorkId");
        }
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.layout_homework_ai_wrong_question, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        getUIFragmentHelper().getBoxTitleBar().setTitle("错题记录");
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter starts with no data and is filled in onGet once the response arrives.
        recyclerView.setAdapter(adapter = new HomeworkWrongQuestionAdapter(null));
        adapter.setOnWrongQuestionClickListener(new HomeworkWrongQuestionAdapter.OnWrongQuestionClickListener() {
            @Override
            public void onQuestionClick(OnlineHomeworkAIWrongQuestionInfo.Frequency item) {
                openPlayAiFragment(item.cellList);
                BoxLogUtils.logEventWithParams("hzxx883", null, true);

            }
        });
        loadDefaultData(1);
    }


    @Override
    public void onGet(int what, int arg1, BaseObject baseObject, Object... params) {
        super.onGet(what, arg1, baseObject, params);
        // The cast relies on onProcess having produced this type, and collectNodes needs its
        // sections list to be non-null.
        wrongQuestionInfo = ((OnlineHomeworkAIWrongQuestionInfo) baseObject);
        nodes = collectNodes();
        // An empty node list shows the empty view and leaves the adapter holding whatever it had
        // before.
        if (nodes != null && nodes.size() == 0) {
            getUIFragmentHelper().getBoxEmptyView().showEmpty(R.drawable.bg_homework_ai_empty, "真棒！该学生全部作对了");
        } else {
            adapter.setNewData(nodes);
        }
    }


    @Override
    public BaseObject onProcess(int what, int arg1, Object... params) {
        String url = OnlineServices.getStudentStatisticsUrl(studentId, homeworkId);
        return new DataAcquirer<OnlineHomeworkAIWrongQuestionInfo>().get(url, new OnlineHomeworkAIWrongQuestionInfo());
    }

    /**
     * Wraps the tapped question's cells in a new PlayAiNativeFragment under the
     * bundle_args_cellInfos key, which the opened fragment must read under the same key;
     * putSerializable works because ArrayList is Serializable, so its elements must be too.
     */
    private void openPlayAiFragment(ArrayList<OnlineAICellInfo> cellInfos) {
        PlayAiNativeFragment fragment = PlayAiNativeFragment.newFragment(getActivity(), PlayAiNativeFragment.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("bundle_args_cellInfos", cellInfos);
        fragment.setArguments(bundle);
        showFragment(fragment);
    }

    /**
     * Concatenates the nodes of each section in section order, so a section with 2 nodes followed
     * by one with 3 gives 5 nodes, the first section's first. Every section's node list must be
     * non-null, and an empty sections list yields an empty list rather than null.
     */
    private List<OnlineHomeworkAIWrongQuestionInfo.Node> collectNodes() {
        List<OnlineHomeworkAIWrongQuestionInfo.Node> nodes = new ArrayList<>();
        for (int i = 0; i < wrongQuestionInfo.sections.size(); i++) {
            nodes.addAll(wrongQuestionInfo.sections.get(i).nodes);
        }
        return nodes;
    }

    /**
     * Failures are only printed here; onFail then shows the error or no-network view.
     */
    @Override
    public void onError(Throwable throwable) {
        throwable.printStackTrace();
    }
}
