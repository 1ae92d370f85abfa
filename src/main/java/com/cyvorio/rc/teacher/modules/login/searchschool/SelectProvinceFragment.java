/*
 * Shows a letter-indexed list of provinces for registration and opens the city picker for the
 * province tapped. onViewCreatedImpl starts the load with loadDefaultData(0). onProcess reads the
 * city JSON from a file on disk, or from the bundled asset if that file is absent, sorts the
 * provinces by initial and fills the shared provinces and sectionPositions lists. It then posts
 * showProvinces, which builds the adapter, pinned header and index bar. The click listener reads
 * provinces by list position, so it relies on the adapter showing that same list.
 */
package com.cyvorio.rc.teacher.modules.login.searchschool;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.utils.UiThreadHandler;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.beans.CityItem;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.modules.utils.DirContext;
import com.cyvorio.rc.teacher.widgets.pinned.IndexBarView;
import com.cyvorio.rc.teacher.widgets.pinned.PinnedHeaderAdapter;
import com.cyvorio.rc.teacher.widgets.pinned.PinnedHeaderListView;
import com.cyvorio.rc.teacher.widgets.pinned.ProvincePinnedHeaderAdapter;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册选择省级的Fragment
 */
public class SelectProvinceFragment extends BaseUIFragment<UIFragmentHelper> {
    /**
     * Flat display list: each group is one header item holding only the initial, followed by the
     * provinces sharing that initial. It is cleared and refilled by onProcess on each load.
     */
    private List<CityItem> provinces = new ArrayList<>();
    /**
     * Index in provinces of each header item, in ascending order; for sorted initials A, A, B it
     * holds 0 and 3. The adapter and index bar use it to locate groups.
     */
    private List<Integer> sectionPositions = new ArrayList<>();
    private PinnedHeaderListView listView;
    private PinnedHeaderAdapter adapter;
    /**
     * Used here only by being handed to each SelectCityFragment this page opens.
     */
    private SelectSchoolFragment.OnPageFinishListener pageFinishListener;

    /**
     * Value of the "from" argument, forwarded unchanged to the city picker.
     */
    private String fromSource;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
        if (getArguments() != null) {
            fromSource = getArguments().getString("from");
        }
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        View rootView = View.inflate(getActivity(), R.layout.fragment_select_province, null);
        return rootView;
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        getUIFragmentHelper().getBoxTitleBar().setTitle("选择省份");
        getUIFragmentHelper().getBoxTitleBar().setBackBtnVisible(true);
        listView = (PinnedHeaderListView) view.findViewById(R.id.province_list);
        listView.setOnItemClickListener(itemClickListener);
        loadDefaultData(0);
    }

    @Override
    public BaseObject onProcess(int loadType, int actionType, Object... params) {
        InputStream is = null;
        try {
            // A city list file on disk takes precedence over the city.json asset packaged with the
            // app.
            if (DirContext.getCityListFile().exists()) {
                is = new FileInputStream(DirContext.getCityListFile());
            } else {
                is = getActivity().getAssets().open("city.json");
            }
            // Reads the whole stream in 1 KB chunks; baos.toString() decodes the bytes with the
            // platform default charset.
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len = 0;
            while ((len = is.read(buffer, 0, buffer.length)) != -1) {
                baos.write(buffer, 0, len);
            }
            JSONArray provinceArray = new JSONArray(baos.toString());
            List<CityItem> dataList = new ArrayList<>();
            for (int i = 0; i < provinceArray.length(); i++) {
                // Array entries that are not JSON objects are skipped rather than failing the
                // parse.
                JSONObject provinceJSON = provinceArray.optJSONObject(i);
                if (provinceJSON != null) {
                    CityItem provinceItem = new CityItem();
                    provinceItem.parse(provinceJSON);
                    dataList.add(provinceItem);
                }
            }
            // Collections.sort is stable, so provinces sharing an initial keep their JSON order;
            // initials compare ignoring case, so "a" and "A" fall in one run.
            Collections.sort(dataList, new Comparator() {
                @Override
                public int compare(Object o1, Object o2) {
                    return compareProvince((CityItem) o1, (CityItem) o2);
                }

                public int compareProvince(CityItem o1, CityItem o2) {
                    return o1.initial.compareToIgnoreCase(o2.initial);
                }
            });
            // 对市区表数据进行分组处理
            provinces.clear();
            // Both shared lists are emptied before regrouping so that a repeated load does not
            // append a second copy.
            sectionPositions.clear();
            String province = "";
            for (CityItem pairBean : dataList) {
                String pre = pairBean.initial;
                // A change of initial starts a new group: a header CityItem carrying only the
                // initial goes in before the item. Sorted initials A, A, B give header A, A1, A2,
                // header B, B1.
                if (!province.equals(pre)) {
                    CityItem section = new CityItem();
                    section.initial = pre;
                    provinces.add(section);
                    provinces.add(pairBean);
                    sectionPositions.add(provinces.indexOf(section));
                    province = pre;
                } else {
                    provinces.add(pairBean);
                }
            }
            // The list is shown from this posted Runnable because onProcess returns null even on
            // success.
            UiThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    showProvinces(provinces, sectionPositions);
                }
            });
            return null;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            // The stream is closed on every path, including read and parse failures.
            try {
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    public void onGet(int loadType, int actionType, BaseObject result) {
        super.onGet(loadType, actionType, result);
    }

    @Override
    public void onFail(int loadType, int actionType, BaseObject result) {
        super.onFail(loadType, actionType, result);
        showContent();
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        @Instrumented
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            VdsAgent.onItemClick(this, adapterView, view, position, id);
            // Position indexes the flat provinces list, header rows included; any row whose
            // children are null or empty opens nothing.
            CityItem provinceItem = provinces.get(position);
            if (provinceItem.children != null && !provinceItem.children.isEmpty()) {
                SelectCityFragment fragment = (SelectCityFragment) Fragment.instantiate(getActivity(), SelectCityFragment.class.getName());
                Bundle bundle = new Bundle();
                bundle.putSerializable("province", provinceItem);
                // The province, the "from" value and the finish listener are passed down so the
                // next page continues the same selection chain.
                bundle.putString("from", fromSource);
                fragment.setArguments(bundle);
                fragment.setOnPageFinishListener(pageFinishListener);
                showFragment(fragment);
            }
        }
    };

    private void showProvinces(List<CityItem> provinces, List<Integer> sectionPositions) {
        // Nothing is set up for an empty list, such as one parsed from an empty JSON array.
        if (provinces == null || provinces.size() <= 0) {
            return;
        }
        adapter = new ProvincePinnedHeaderAdapter(getActivity(), provinces, sectionPositions);
        listView.setAdapter(adapter);

        LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View pinnedHeaderView = layoutInflater.inflate(R.layout.pinned_choose_school_section_row_view, listView, false);
        float density = getActivity().getResources().getDisplayMetrics().density;
        // The pinned header is fixed at 23 dp converted to pixels, e.g. 46 px at density 2.0; the
        // int cast drops any fraction.
        pinnedHeaderView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int) (23 * density)));
        listView.setPinnedHeaderView(pinnedHeaderView);

        IndexBarView indexBarView = (IndexBarView) layoutInflater.inflate(R.layout.index_bar_view_province, listView, false);
        // The index bar gets the same list and header positions as the adapter, so its letters map
        // to the same rows.
        indexBarView.setup(listView, provinces, sectionPositions);
        listView.setIndexBarView(indexBarView);

        View previewView = layoutInflater.inflate(R.layout.index_bar_preview_view, listView, false);
        listView.setPreviewView(previewView);
        // The adapter also receives the list's scroll events.
        listView.setOnScrollListener(adapter);
    }

    public void setOnPageFinishListener(SelectSchoolFragment.OnPageFinishListener l) {
        this.pageFinishListener = l;
    }
}
