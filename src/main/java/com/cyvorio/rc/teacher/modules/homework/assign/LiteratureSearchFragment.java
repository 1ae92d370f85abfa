/*
 * Filters the teacher's history sections by a typed key and shows the matches as a grouped list.
 * When the view is created, it loads the grouped sections from HomeworkService and attaches a text
 * watcher. On every edit, the watcher runs search, which rebuilds the shared searchResults list in
 * place. The adapter holds that same list, so notifyDataSetChanged is enough to redraw it. A
 * basket-change listener on the service relabels the cancel button the first time the basket
 * changes. The keyboard opens when the view is created and is hidden on stop.
 */
package com.cyvorio.rc.teacher.modules.homework.assign;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.cyvorio.base.utils.UIUtils;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.homework.adapter.LiteratureSearchListAdapter;
import com.cyvorio.rc.teacher.modules.homework.assignew.common.HomeworkService;
import com.cyvorio.rc.teacher.modules.homework.assignew.common.MathEntry;
import com.cyvorio.rc.teacher.modules.homework.rvadapter.entity.SectionEntity;
import com.cyvorio.rc.teacher.modules.main.base.OnBaseClickListener;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.modules.services.assign.OnSectionBasketChangeListener;
import com.cyvorio.rc.teacher.widgets.ClearableEditText;

import java.util.ArrayList;
import java.util.List;

public class LiteratureSearchFragment extends BaseUIFragment<UIFragmentHelper> {
    private TextView emptyHintView;
    private ViewGroup emptyView;

    private RecyclerView recyclerView;
    private ClearableEditText searchEdit;
    private TextView cancelView;
    private EditText searchInput;

    private HomeworkService homeworkService;
    private List<List<SectionEntity>> sectionGroups;
    private List<SectionEntity> searchResults;
    private LiteratureSearchListAdapter resultAdapter;
    private boolean backShown;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);

        // The service is looked up by a string key, and the cast assumes that key returns a
        // HomeworkService.
        homeworkService = (HomeworkService) getSystemService("com.knownbox.wb.teacher_assign_task_service");
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.fragment_literature_search, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);

        searchEdit = (ClearableEditText) view.findViewById(R.id.invite_teachers_phone_edit);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        cancelView = (TextView) view.findViewById(R.id.tv_cancel);
        emptyView = (ViewGroup) view.findViewById(R.id.empty);
        searchInput = (EditText) view.findViewById(R.id.edit_text_edt);
        emptyView.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility((View) emptyView, View.GONE);

        emptyHintView = (TextView) view.findViewById(R.id.empty_hint);

        cancelView.setOnClickListener(cancelClickListener);

        searchEdit.setHint("搜索作家、名著、节日、合称");
        emptyHintView.setText("没有找到合适的知识点哦~");

        // search iterates sectionGroups on every edit, so it has to be loaded before the text
        // watcher is attached below.
        sectionGroups = homeworkService.getHistorySections();
        searchEdit.setLeftIcon(R.drawable.icon_search_grey);
        searchEdit.addTextChangedListener(searchWatcher);
        searchResults = new ArrayList<>();
        // The adapter receives the same list instance that search clears and refills, so the list
        // must never be reassigned.
        resultAdapter = new LiteratureSearchListAdapter(searchResults, homeworkService);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(resultAdapter);

        // The operation and position are ignored; backShown makes the label switch to "返回" happen
        // only once, on the first basket change.
        homeworkService.setOnSectionBasketChangeListener(new OnSectionBasketChangeListener() {
            @Override
            public void onSectionBasketChanged(int operation, int position) {
                if (!backShown) {
                    cancelView.setText("返回");
                    backShown = true;
                }
            }
        });

        // Focus goes to edit_text_edt before the input method is shown, so the keyboard opens on
        // that field.
        searchInput.setFocusable(true);
        searchInput.setFocusableInTouchMode(true);
        searchInput.requestFocus();

        UIUtils.showInputMethod(getActivity());
    }

    OnBaseClickListener cancelClickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View v) {
            // The cancel button, whatever its label, only closes this fragment through the
            // superclass finish.
            LiteratureSearchFragment.super.finish();
        }
    };

    TextWatcher searchWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Every edit reruns search on the full text, including the edit that clears the field.
            search(editable.toString());
        }
    };

    /**
     * Rebuilds searchResults from scratch. A non-header entry matches when its title contains the
     * key or the key contains the title, or when the lower- or upper-cased subtitle and the key
     * contain one another. The key itself is never case-folded. For example, "LI" matches the
     * subtitle "Li Bai" through "LI BAI", but "Li" matches only through the title.
     */
    private void search(String key) {
        searchResults.clear();
        if (key.length() == 0) {
            // An empty key leaves the list empty, so the code after this branch shows the empty
            // view.
            resultAdapter.notifyDataSetChanged();
        } else {
            for (List<SectionEntity> group : sectionGroups) {
                List<LiteratureListFragment.SectionItem> items = new ArrayList<>();
                for (SectionEntity entity : group) {
                    if (!entity.isHeader) {
                        // Non-header entries are assumed to carry a MathEntry and to be
                        // SectionItems; any other type would throw ClassCastException.
                        MathEntry entry = (MathEntry) entity.data;
                        if (entry.title.contains(key) || key.contains(entry.title)
                                || entry.subtitle.toLowerCase().contains(key) || key.contains(entry.subtitle.toLowerCase())
                                || entry.subtitle.toUpperCase().contains(key) || key.contains(entry.subtitle.toUpperCase())) {
                            items.add((LiteratureListFragment.SectionItem) entity);
                        }
                    }
                }

                // Each group with matches adds one header row, built from the category of its
                // first match, followed by the matches. A group with two matches therefore adds
                // three rows, and a group without matches adds none.
                if (items.size() != 0) {
                    LiteratureListFragment.SectionItem item = new LiteratureListFragment.SectionItem(true,
                            ((MathEntry) items.get(0).data).category);
                    searchResults.add(item);
                    searchResults.addAll(items);
                }
            }
        }

        resultAdapter.notifyDataSetChanged();
        // The empty view appears only when no group matched.
        if (searchResults.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility((View) emptyView, View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility((View) emptyView, View.GONE);
        }
    }

    @Override
    public void onStopImpl() {
        super.onStopImpl();
        // Hides the keyboard opened in onViewCreatedImpl so it does not outlive this screen.
        UIUtils.hideInputMethod(getActivity());
    }
}
