/*
 * Child list that shows sentence-practice sections as an expandable two-level RecyclerView: each
 * child of the given section becomes a header, and its own children become the rows below it. It
 * uses the same HomeworkService instance as the other assign screens and passes it to the adapter.
 * setSections only works after onViewCreatedImpl has created the item list and the adapter.
 */
package com.cyvorio.rc.teacher.modules.homework.assign;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.beans.OnlineSectionInfo;
import com.cyvorio.rc.teacher.modules.homework.adapter.SentenceExpandableItemAdapter;
import com.cyvorio.rc.teacher.modules.homework.assignew.common.HomeworkService;
import com.cyvorio.rc.teacher.modules.homework.rvadapter.entity.AbstractExpandableItem;
import com.cyvorio.rc.teacher.modules.homework.rvadapter.entity.MultiItemEntity;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;

import java.util.ArrayList;

public class SentencePracticeListFragment extends BaseUIFragment<UIFragmentHelper> {
    RecyclerView recyclerView;
    public SentenceExpandableItemAdapter adapter;
    ArrayList<MultiItemEntity> items;
    HomeworkService homeworkService;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        homeworkService = (HomeworkService)getActivity().getSystemService("com.knownbox.wb.teacher_assign_task_service");
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        View view = View.inflate(getActivity(), R.layout.fragment_literature_list, null);
        return view;
    }

    @Override
    public void onViewCreatedImpl(View rootView, Bundle savedInstanceState) {
        super.onViewCreatedImpl(rootView, savedInstanceState);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        items = new ArrayList<>();
        // The adapter is given the items list itself, so setSections updates that same list in
        // place and then notifies the adapter.
        adapter = new SentenceExpandableItemAdapter(items, homeworkService);
        recyclerView.setAdapter(adapter);
    }

    public void setSections(OnlineSectionInfo.SectionInfo sectionInfo) {
        // Clearing first means each call replaces the earlier book's sections instead of adding to
        // them.
        items.clear();
        // Only two levels are read; deeper children of the children are not shown as headers.
        for (OnlineSectionInfo.SectionInfo section : sectionInfo.children) {
            Level0Item level0Item = new Level0Item(section.sectionName);
            for (OnlineSectionInfo.SectionInfo section1 : section.children) {
                level0Item.addSubItem(section1);
            }
            items.add(level0Item);
        }
        adapter.notifyDataSetChanged();
        // Every header starts expanded, so all rows are visible without tapping.
        adapter.expandAll();
        showContent();
    }

    /**
     * Header row holding a section title, with its subsections as expandable sub-items; its item
     * type is 0.
     */
    public static class Level0Item extends AbstractExpandableItem<OnlineSectionInfo.SectionInfo> implements MultiItemEntity {

        public String title;

        public Level0Item(String title) {
            this.title = title;
        }

        @Override
        public int getItemType() {
            return 0;
        }
    }
}
