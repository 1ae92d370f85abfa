/*
 * Lists the counties of the city passed as the "city" argument under letter headers, with a pinned
 * header, an index bar and a preview view, and opens school selection for the tapped county.
 * onCreateImpl reads the arguments. onViewCreatedImpl sorts the city's children by first letter
 * and flattens them into counties, inserting header rows and recording their positions in
 * sectionPositions. showCounties wires both lists into the list view. "from" and the page-finish
 * listener are forwarded unchanged.
 */
package com.cyvorio.rc.teacher.modules.login.searchschool;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.beans.CityItem;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.widgets.pinned.IndexBarView;
import com.cyvorio.rc.teacher.widgets.pinned.PinnedHeaderAdapter;
import com.cyvorio.rc.teacher.widgets.pinned.PinnedHeaderListView;
import com.cyvorio.rc.teacher.widgets.pinned.ProvincePinnedHeaderAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SelectCountyFragment extends BaseUIFragment<UIFragmentHelper> {

    /**
     * This is null when the "city" argument is missing; each lifecycle method then stops early and
     * no view is inflated.
     */
    private CityItem city;
    private TextView provinceCityText;

    private PinnedHeaderListView countyList;
    private PinnedHeaderAdapter adapter;

    private List<CityItem> counties = new ArrayList<CityItem>();
    private List<Integer> sectionPositions = new ArrayList<Integer>();

    private String from;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);

        if (getArguments() != null && getArguments().containsKey("city")) {
            city = (CityItem) getArguments().getSerializable("city");
        }

        if (city == null) {
            return;
        }

        if (getArguments() != null) {
            from = getArguments().getString("from");
        }
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        if (city == null) {
            return null;
        }

        return View.inflate(getActivity(), R.layout.fragment_select_county, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        if (city == null) {
            return;
        }
        getUIFragmentHelper().getBoxTitleBar().setTitle("选择县（区）");
        getUIFragmentHelper().getBoxTitleBar().setBackBtnVisible(true);
        provinceCityText = (TextView) view.findViewById(R.id.province_city_text);
        // The province and city names are joined with no separator, so "P" and "C" show as "PC".
        // This requires city.parent to be set on the received item.
        provinceCityText.setText(city.parent.name + city.name);
        countyList = (PinnedHeaderListView) view.findViewById(R.id.county_list);
        countyList.setOnItemClickListener(itemClickListener);
        // The sort changes city.children in place by first letter, without regard to case, so
        // equal letters sit together for the grouping loop.
        Collections.sort(city.children, new Comparator() {
            public int compare(Object arg0, Object arg1) {
                CityItem city0 = (CityItem) arg0;
                CityItem city1 = (CityItem) arg1;
                return city0.firstLetter.compareToIgnoreCase(city1.firstLetter);
            }
        });
        // firstCharacter holds the letter of the last header opened. Example: counties with
        // letters D, C, D give counties = [header C, C county, header D, D county, D county] and
        // sectionPositions = [0, 2].
        String firstCharacter = "";
        for (CityItem county : city.children) {
            String character = county.firstLetter;
            if (!firstCharacter.equals(character)) {
                CityItem section = new CityItem();
                section.firstLetter = character;
                counties.add(section);
                counties.add(county);
                sectionPositions.add(counties.indexOf(section));
                firstCharacter = character;
            } else {
                counties.add(county);
            }
        }
        showCounties(counties, sectionPositions);
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        @Instrumented
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            VdsAgent.onItemClick(this, parent, view, position, id);
            // The position indexes the flat list; header rows are not enabled, so they never come here.
            CityItem county = counties.get(position);
            // Every county leads to school selection and is passed under the "county" key, not
            // "city".
            SelectSchoolFragment f = (SelectSchoolFragment) Fragment.instantiate(getActivity(),
                    SelectSchoolFragment.class.getName());
            Bundle args = new Bundle();
            args.putSerializable("county", county);
            args.putString("from", from);
            f.setArguments(args);
            // The listener set on this fragment is handed on, so it has to be set before the tap.
            f.setOnPageFinishListener(pageFinishListener);
            showFragment(f);
        }
    };

    private void showCounties(List<CityItem> dataList, List<Integer> sections) {
        // With an empty list, nothing beyond the list view itself is set up.
        if (dataList != null && dataList.size() > 0) {
            adapter = new ProvincePinnedHeaderAdapter(getActivity(), dataList, sections);
            countyList.setAdapter(adapter);
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View pinnedHeaderView = inflater.inflate(R.layout.pinned_choose_school_section_row_view, countyList, false);
            float density = getActivity().getResources().getDisplayMetrics().density;
            // This converts 23 dp to pixels and truncates the result; density 3.0 gives 69.
            int height = (int) (23 * density);
            pinnedHeaderView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height));
            countyList.setPinnedHeaderView(pinnedHeaderView);
            //设置索引条
            IndexBarView indexBarView = (IndexBarView) inflater.inflate(R.layout.index_bar_view_province, countyList, false);
            // The index bar uses the same flat list and section positions as the adapter, so its
            // letters map to the header rows.
            indexBarView.setup(countyList, dataList, sections);
            countyList.setIndexBarView(indexBarView);
            //设置预览
            View previewView = inflater.inflate(R.layout.index_bar_preview_view, countyList, false);
            countyList.setPreviewView(previewView);
            //设置滚动监听
            countyList.setOnScrollListener(adapter);
        }
    }

    private SelectSchoolFragment.OnPageFinishListener pageFinishListener;

    public void setOnPageFinishListener(SelectSchoolFragment.OnPageFinishListener l) {
        this.pageFinishListener = l;
    }
}
