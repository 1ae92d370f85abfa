/*
 * Shows the current subject's test papers in an expandable list grouped by category, and opens a
 * detail page for the paper the user taps. onCreateImpl reads the push flags from the arguments,
 * and onViewCreatedImpl builds the adapter and starts the load. onProcess then fetches the whole
 * list in one request, and onGet either shows an empty state or groups the papers and expands
 * every group. onItemClick passes the chosen paper id to the detail fragment, together with the
 * push flags, the subject and the homework type.
 */
package com.cyvorio.rc.teacher.modules.homework.assignew.chinese;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.OnlineServices;
import com.cyvorio.rc.teacher.modules.beans.OnlinePaper;
import com.cyvorio.rc.teacher.modules.homework.adapter.PaperListAdapter;
import com.cyvorio.rc.teacher.modules.utils.UmengUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class ChExamPaperFragment extends BaseChAssignHomeworkFragment implements PaperListAdapter.OnItemClickListener {

    private ExpandableListView listView;
    private PaperListAdapter paperAdapter;

    private String examPushType;
    private boolean isFromPush;
    private LinkedHashMap<String, List<OnlinePaper.Paper>> groupedPapers;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        // getArguments() must be non-null here; these two values are not used by this screen and
        // are only passed on in onItemClick.
        isFromPush = getArguments().getBoolean("is_from_push");
        examPushType = getArguments().getString("exam_push_type");
    }

    @Override
    public View createExtraView() {
        setClassLayoutVisibility(View.GONE);
        return View.inflate(getActivity(), R.layout.fragment_paper, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        listView = (ExpandableListView) view.findViewById(R.id.paper_list);
        // The adapter is built with subjectType from the base class, which must already be set
        // after the super call.
        paperAdapter = new PaperListAdapter(getActivity(), subjectType);
        paperAdapter.setOnItemClickListener(this);
        listView.setAdapter(paperAdapter);
        // onProcess ignores both arguments, so every paper arrives in a single response with no
        // paging.
        loadData(0, 1);
        RelativeLayout bottomLayout = getBottomLayout();
        bottomLayout.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility((View) bottomLayout, View.GONE);
    }

    @Override
    public BaseObject onProcess(int action, int pageNo, Object... params) {
        return new DataAcquirer<OnlinePaper>().get(OnlineServices.getPaperListUrl(subjectType), new OnlinePaper());
    }

    @Override
    public void onGet(int action, int resultType, BaseObject baseObject, Object... pageInfos) {
        super.onGet(action, resultType, baseObject, pageInfos);
        // Assumes the response is an OnlinePaper whose papers list is non-null.
        List<OnlinePaper.Paper> pager = ((OnlinePaper) baseObject).papers;
        if (pager.size() == 0) {

            getUIFragmentHelper().getBoxEmptyView().showEmpty(R.drawable.icon_class_empty, "暂无摸底评测试卷");
        } else {
            groupPapers(pager);
            paperAdapter.setGroupedPapers(groupedPapers);
            // Expanding every group after the adapter is filled shows all papers without the user
            // opening each header.
            for (int i = 0; i < paperAdapter.getGroupCount(); i++) {
                listView.expandGroup(i);
            }
        }
    }

    /**
     * A new map is built on each call, so a reload replaces the old groups. LinkedHashMap keeps
     * categories in the order they first appear, and papers keep their list order within a
     * category. For example, papers in categories A, B, A give the groups A with the first and
     * third paper, then B with the second. Papers with a null category share one group, because
     * LinkedHashMap accepts a null key.
     */
    private void groupPapers(List<OnlinePaper.Paper> papers) {
        groupedPapers = new LinkedHashMap<String, List<OnlinePaper.Paper>>();
        for (OnlinePaper.Paper paper : papers) {
            String category = paper.category;
            if (groupedPapers.containsKey(category)) {
                List<OnlinePaper.Paper> paperList = groupedPapers.get(category);
                paperList.add(paper);
            } else {
                List<OnlinePaper.Paper> paperList = new ArrayList<OnlinePaper.Paper>();
                paperList.add(paper);
                groupedPapers.put(category, paperList);
            }
        }
    }

    @Override
    public void onItemClick(OnlinePaper.Paper paper) {
        UmengUtils.onEvent(UmengUtils.bMocktestSelectGrade);
        Bundle bundle = new Bundle();
        bundle.putString("paper_id", paper.paperId);
        bundle.putString("exam_push_type", examPushType);
        bundle.putBoolean("is_from_push", isFromPush);
        bundle.putString("subject_type", subjectType);
        bundle.putInt("homework_type", homeworkType);
        // The detail fragment gets the paper id along with the values read in onCreateImpl, so the
        // push state carries into the next screen.
        showFragment((ChExamPaperDetailFragment) Fragment.instantiate(getActivity(),
                ChExamPaperDetailFragment.class.getName(), bundle));
    }
}
