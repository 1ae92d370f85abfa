/*
 * Lists the cities of the province passed as the "province" argument, grouped under letter
 * headers, with a pinned header, an index bar and a preview view, and opens the next step when a
 * city is tapped. onCreateImpl reads the arguments. onViewCreatedImpl sorts the province's
 * children by first letter and flattens them into cities, inserting a header row before each new
 * letter and recording its position in sectionPositions. showCities then hands both lists to the
 * adapter and the index bar. The "from" value and the page-finish listener are passed on unchanged
 * to whichever fragment opens next.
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

public class SelectCityFragment extends BaseUIFragment<UIFragmentHelper> {

    /**
     * This is null when the argument is missing; each lifecycle method then stops early and "from"
     * is left unread.
     */
    private CityItem province;
    private TextView provinceText;

    private PinnedHeaderListView cityList;
    private PinnedHeaderAdapter adapter;

    private List<CityItem> cities = new ArrayList<CityItem>();
    private List<Integer> sectionPositions = new ArrayList<Integer>();

    private String from;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);

        if (getArguments() != null && getArguments().containsKey("province")) {
            province = (CityItem) getArguments().getSerializable("province");
        }

        if (province == null) {
            return;
        }

        if (getArguments() != null) {
            from = getArguments().getString("from");
        }
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        if (province == null) {
            return null;
        }
        return View.inflate(getActivity(), R.layout.fragment_select_city, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        if (province == null) {
            return;
        }
        getUIFragmentHelper().getBoxTitleBar().setTitle("选择城市");
        getUIFragmentHelper().getBoxTitleBar().setBackBtnVisible(true);
        provinceText = (TextView) view.findViewById(R.id.province_text);
        provinceText.setText(province.name);
        cityList = (PinnedHeaderListView) view.findViewById(R.id.city_list);
        cityList.setOnItemClickListener(itemClickListener);
        // The sort changes province.children in place, comparing first letters without regard to
        // case, and the grouping loop below relies on equal letters being adjacent.
        Collections.sort(province.children, new Comparator() {
            public int compare(Object arg0, Object arg1) {
                CityItem city0 = (CityItem) arg0;
                CityItem city1 = (CityItem) arg1;
                return city0.firstLetter.compareToIgnoreCase(city1.firstLetter);
            }
        });
        // firstCharacter holds the letter of the last header opened. Example: children with
        // letters B, A, B sort to A, B, B, giving cities = [header A, A city, header B, B city, B
        // city] and sectionPositions = [0, 2]. A header is a CityItem with only firstLetter set,
        // and letters that differ only in case sort together but still get separate headers.
        String firstCharacter = "";
        for (CityItem city : province.children) {
            String character = city.firstLetter;
            if (!firstCharacter.equals(character)) {
                CityItem section = new CityItem();
                section.firstLetter = character;
                cities.add(section);
                cities.add(city);
                sectionPositions.add(cities.indexOf(section));
                firstCharacter = character;
            } else {
                cities.add(city);
            }
        }
        showCities(cities, sectionPositions);
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        @Instrumented
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            VdsAgent.onItemClick(this, parent, view, position, id);
            // The position indexes the flat list; header rows are not enabled, so they never come here.
            CityItem city = cities.get(position);
            // A city with children leads to county selection. A city without children goes
            // straight to school selection, which receives the city under the "city" key.
            if (city.children != null && !city.children.isEmpty()) {
                SelectCountyFragment f = (SelectCountyFragment) Fragment.instantiate(getActivity(),
                        SelectCountyFragment.class.getName());
                Bundle args = new Bundle();
                args.putSerializable("city", city);
                args.putString("from", from);
                f.setArguments(args);
                // Forwarding the listener lets it reach the final page through every step. It has
                // to be set on this fragment before the tap to be passed on.
                f.setOnPageFinishListener(pageFinishListener);
                showFragment(f);
            } else {
                SelectSchoolFragment f = (SelectSchoolFragment) Fragment.instantiate(getActivity(),
                        SelectSchoolFragment.class.getName());
                Bundle args = new Bundle();
                args.putSerializable("city", city);
                args.putString("from", from);
                f.setArguments(args);
                f.setOnPageFinishListener(pageFinishListener);
                showFragment(f);
            }
        }
    };

    private void showCities(List<CityItem> dataList, List<Integer> sections) {
        // With an empty list, no adapter, pinned header or index bar is set up.
        if (dataList != null && dataList.size() > 0) {
            adapter = new ProvincePinnedHeaderAdapter(getActivity(), dataList, sections);
            cityList.setAdapter(adapter);
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View pinnedHeaderView = inflater.inflate(R.layout.pinned_choose_school_section_row_view, cityList, false);
            float density = getActivity().getResources().getDisplayMetrics().density;
            // The header height is 23 dp converted to pixels and truncated; for example, density
            // 1.5 gives 34.5, which is stored as 34.
            int height = (int) (23 * density);
            pinnedHeaderView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height));
            cityList.setPinnedHeaderView(pinnedHeaderView);
            //设置索引条
            IndexBarView indexBarView = (IndexBarView) inflater.inflate(R.layout.index_bar_view_province, cityList, false);
            // The index bar receives the same flat list and section positions as the adapter, so
            // its letters map to the header rows.
            indexBarView.setup(cityList, dataList, sections);
            cityList.setIndexBarView(indexBarView);
            //设置预览
            View previewView = inflater.inflate(R.layout.index_bar_preview_view, cityList, false);
            cityList.setPreviewView(previewView);
            //设置滚动监听
            cityList.setOnScrollListener(adapter);
        }
    }

    private SelectSchoolFragment.OnPageFinishListener pageFinishListener;

    public void setOnPageFinishListener(SelectSchoolFragment.OnPageFinishListener l) {
        this.pageFinishListener = l;
    }
}
