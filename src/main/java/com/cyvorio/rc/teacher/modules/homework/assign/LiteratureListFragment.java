/*
 * Turns one literature page into a flat RecyclerView list of sections, with group headers drawn by
 * an item decoration. loadPage flattens each group's items into SectionItem rows backed by
 * MathEntry objects. For each row it also adds that row's group name to sectionTitles, so both
 * lists share indices, and the decoration's callbacks look up titles by row position. loadPage
 * must run after onViewCreatedImpl, which creates both lists and the adapter, and it ends by
 * passing the rows to the HomeworkService history.
 */
package com.cyvorio.rc.teacher.modules.homework.assign;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.beans.OnlineLiteratureInfo;
import com.cyvorio.rc.teacher.modules.homework.adapter.LiteratureListAdapter;
import com.cyvorio.rc.teacher.modules.homework.assignew.common.HomeworkService;
import com.cyvorio.rc.teacher.modules.homework.assignew.common.MathEntry;
import com.cyvorio.rc.teacher.modules.homework.rvadapter.decoration.SectionDecoration;
import com.cyvorio.rc.teacher.modules.homework.rvadapter.entity.SectionEntity;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;

import java.util.ArrayList;
import java.util.List;

public class LiteratureListFragment extends BaseUIFragment<UIFragmentHelper> {
    /**
     * Rows shown by the adapter; the adapter holds this same instance, so loadPage clears and
     * refills it rather than replacing it.
     */
    List<SectionEntity> sectionList;
    RecyclerView recyclerView;
    LiteratureListAdapter adapter;
    HomeworkService homeworkService;
    /**
     * Group name per row, parallel to sectionList: index i holds the group of row i.
     */
    List<String> sectionTitles;
    private SectionDecoration sectionDecoration;


    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        homeworkService = (HomeworkService) getSystemService("com.knownbox.wb.teacher_assign_task_service");
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.fragment_literature_list, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        sectionList = new ArrayList<>();
        sectionTitles = new ArrayList<>();
        adapter = new LiteratureListAdapter(sectionList, homeworkService);

        recyclerView.setAdapter(adapter);
    }

    public void loadPage(OnlineLiteratureInfo.LiteraturePageBean pageBean) {
        sectionList.clear();
        sectionTitles.clear();

        for (OnlineLiteratureInfo.LiteratureGroupBean groupBean : pageBean.groups) {
            for (OnlineLiteratureInfo.LiteratureItemBean itemBean : groupBean.items) {
                MathEntry entry = new MathEntry();
                entry.type = 10;
                entry.title = entry.name = itemBean.sectionName;
                // id and sectionId both get the string form of the item's sectionId, for example
                // 42 becomes "42".
                entry.id = entry.sectionId = itemBean.sectionId + "";
                entry.totalCount = itemBean.maxQuestionCount;
                entry.category = itemBean.parentSectionName;
                entry.content = itemBean.content;
                entry.subtitle = itemBean.pinyin;
                entry.tag = itemBean.tag;
                entry.status = itemBean.status;

                sectionList.add(new SectionItem(entry));
                // one title per item so the decoration can group rows by section
                sectionTitles.add(groupBean.sectionName);
            }
        }
        // A new decoration is added on every call and the previous one is removed first.
        if (sectionDecoration != null) {
            // Without this removal, each reload would stack one more decoration and draw the
            // headers again.
            recyclerView.removeItemDecoration(sectionDecoration);
        }
        sectionDecoration = new SectionDecoration(sectionTitles, getActivity(), new SectionDecoration.DecorationCallback() {
            @Override
            public String getGroupId(int position) {
                // A position of -1 or a null title falls back to "-1" as the group id here and to
                // "" as the group name below.
                return position != -1 && sectionTitles.get(position) != null ? sectionTitles.get(position) : "-1";
            }

            @Override
            public String getGroupName(int position) {
                return position != -1 && sectionTitles.get(position) != null ? sectionTitles.get(position) : "";
            }
        });
        recyclerView.addItemDecoration(sectionDecoration);
        adapter.notifyDataSetChanged();

        homeworkService.addHistorySections(sectionList);
    }

    /**
     * Rebinds the rows from the current data; does nothing before onViewCreatedImpl has built the
     * adapter.
     */
    public void refresh() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Row type for the adapter, wrapping either a header text or a MathEntry; loadPage only
     * creates entry rows.
     */
    public static class SectionItem extends SectionEntity<MathEntry> {

        public SectionItem(boolean isHeader, String header) {
            super(isHeader, header);
        }

        public SectionItem(MathEntry m) {
            super(m);
        }
    }
}
