/*
 * Lists the schools of a chosen area under letter headers, reports the school picked to a listener
 * and closes the registration pickers behind this page. onCreateImpl takes the area from the
 * "city" or "county" argument; without one, no view is built and the later steps return early.
 * onProcess fetches schools for the area's key, and onGet sorts and groups them into a flat list
 * with header items, which it hands to showSchools. A tap goes through selectSchool, after a
 * confirmation dialog when the "from" argument is "from_modify". A failed load shows a retry view
 * that reloads.
 */
package com.cyvorio.rc.teacher.modules.login.searchschool;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.app.fragment.BaseSubFragment;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.solsabex.framework.error.ErrorManager;
import com.solsabex.framework.service.navigate.NavigateService;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.OnlineServices;
import com.cyvorio.rc.teacher.modules.beans.CityItem;
import com.cyvorio.rc.teacher.modules.beans.OnlineSchoolInfo;
import com.cyvorio.rc.teacher.modules.main.base.BoxEmptyView;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.modules.utils.BoxLogUtils;
import com.cyvorio.rc.teacher.modules.utils.DialogUtils;
import com.cyvorio.rc.teacher.modules.utils.ToastUtil;
import com.cyvorio.rc.teacher.modules.utils.UmengUtils;
import com.cyvorio.rc.teacher.widgets.dialog.FrameDialog;
import com.cyvorio.rc.teacher.widgets.pinned.IndexBarView;
import com.cyvorio.rc.teacher.widgets.pinned.PinnedHeaderAdapter;
import com.cyvorio.rc.teacher.widgets.pinned.PinnedHeaderListView;
import com.cyvorio.rc.teacher.widgets.pinned.SchoolPinnedHeaderAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 注册选择搜索学校的界面
 */
public class SelectSchoolFragment extends BaseUIFragment<UIFragmentHelper> {
    /**
     * Receives the final selection: the area this page was opened with and the school tapped.
     */
    public interface OnPageFinishListener {
        void onPageFinish(CityItem cityItem, OnlineSchoolInfo.SchoolItem schoolItem);
    }

    /**
     * Set only once schools have arrived; selectSchool reads rows back through it.
     */
    private PinnedHeaderAdapter adapter;
    private PinnedHeaderListView listView;
    /**
     * The area whose schools are listed; it also builds the title text and is passed back through
     * OnPageFinishListener.
     */
    private CityItem city;

    private TextView cityText;

    private BoxEmptyView emptyView;

    /**
     * Value of the "from" argument; "from_modify" adds a confirmation step before a school is
     * taken.
     */
    private String fromSource;

    private OnPageFinishListener pageFinishListener;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
        if (getArguments() != null && getArguments().containsKey("county")) {
            CityItem cityItem = (CityItem) getArguments().getSerializable("county");
            city = cityItem;
        }
        // Checked after "county", so when both keys are present the "city" value wins.
        if (getArguments() != null && getArguments().containsKey("city")) {
            CityItem cityItem = (CityItem) getArguments().getSerializable("city");
            city = cityItem;
        }
        // With no area there is nothing to query; fromSource stays unset, and the view and load
        // steps below also return early.
        if (city == null) {
            return;
        }

        if (getArguments() != null) {
            fromSource = getArguments().getString("from");
        }
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        // Returning no view here pairs with the early return in onViewCreatedImpl when no area was
        // given.
        if (city == null) {
            return null;
        }
        View rootView = View.inflate(getActivity(), R.layout.fragment_select_school, null);
        return rootView;
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        @Instrumented
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            VdsAgent.onItemClick(this, adapterView, view, position, id);
            // Only the exact string "from_modify" takes the confirm path; a null fromSource
            // selects directly.
            if (TextUtils.equals(fromSource, "from_modify")) {
                showModifyConfirm(position);
            } else {
                selectSchool(position);
            }
        }
    };

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);

        if (city == null) {
            return;
        }

        emptyView = getUIFragmentHelper().getBoxEmptyView();

        getUIFragmentHelper().getBoxTitleBar().setTitle("选择学校");
        getUIFragmentHelper().getBoxTitleBar().setBackBtnVisible(true);
        // The right-hand button opens CreateSchoolFragment with this page's own arguments, so that
        // page gets the same area and "from" value.
        getUIFragmentHelper().getBoxTitleBar().setRightText("没找到？",
                new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        BoxLogUtils.logEvent("zc1g");
                        CreateSchoolFragment fragment = (CreateSchoolFragment) Fragment
                                .instantiate(getActivity(), CreateSchoolFragment.class.getName(), getArguments());
                        showFragment(fragment);
                    }
                });
        cityText = (TextView) view.findViewById(R.id.province_city_county_text);
        // Prefixes up to two parent names with no separator: a county X under city C under
        // province P reads "PCX".
        String cityTextString = city.name;
        if (city.parent != null) {
            cityTextString = city.parent.name + cityTextString;
            if (city.parent.parent != null) {
                cityTextString = city.parent.parent.name + cityTextString;
            }
        }
        cityText.setText(cityTextString);
        listView = (PinnedHeaderListView) view.findViewById(R.id.school_list);
        listView.setOnItemClickListener(itemClickListener);
        loadDefaultData(0);
    }

    protected void showModifyConfirm(final int position) {
        final int finalPosition = position;
        DialogUtils.showMessageDialog(getActivity(),
                "学校一经修改不能再次变更,是否继续修改?", "确认", "取消", "",
                new DialogUtils.OnDialogListener() {

                    @Override
                    public void onDialogResult(final FrameDialog dialog, final int buttonType) {
                        // Only button type 0 goes on to select the school; every button dismisses
                        // the dialog.
                        if (buttonType == 0) {
                            selectSchool(finalPosition);
                        }
                        dialog.dismiss();
                    }
                }).show(SelectSchoolFragment.this);
    }

    protected void selectSchool(int position) {
        // Header rows carry an empty schoolId, so tapping one returns here without closing
        // anything.
        OnlineSchoolInfo.SchoolItem schoolItem = (OnlineSchoolInfo.SchoolItem) adapter.getItem(position);
        if (schoolItem == null || TextUtils.isEmpty(schoolItem.schoolId)) {
            return;
        }
        // Walks up the parent chain, removing each province, city or county picker through the
        // navigate service. It stops at the first parent of another type or at none. If the
        // service is missing, the loop still climbs but removes nothing.
        BaseSubFragment fragment = this;
        //关闭注册的所有页面
        while (fragment.getParent() != null &&
                (fragment.getParent() instanceof SelectCityFragment ||
                        fragment.getParent() instanceof SelectCountyFragment ||
                        fragment.getParent() instanceof SelectProvinceFragment)) {
            NavigateService navigateService = (NavigateService) getUIFragmentHelper().getService("navigate_svs");
            if (navigateService != null) {
                navigateService.removeSubFragment(fragment.getParent());
            }
            fragment = fragment.getParent();
        }
        // The listener is called only after this page and its picker parents have been asked to
        // close.
        finish();
        if (this.pageFinishListener != null) {
            pageFinishListener.onPageFinish(city, schoolItem);
        }
    }

    @Override
    public BaseObject onProcess(int loadType, int actionType, Object... params) {
        UmengUtils.onEvent(UmengUtils.schoolList);
        // Schools are requested by the area's key, and the OnlineSchoolInfo that DataAcquirer
        // fills is this method's result.
        String url = OnlineServices.citySchoolUrl(city.key);
        DataAcquirer<OnlineSchoolInfo> dataAcquirer = new DataAcquirer<>();
        OnlineSchoolInfo schoolInfo = new OnlineSchoolInfo();
        return dataAcquirer.get(url, schoolInfo);
    }

    @Override
    public void onGet(int loadType, int actionType, BaseObject result) {
        super.onGet(loadType, actionType, result);
        // Only an OnlineSchoolInfo result is handled; an empty school list leaves the list view
        // without an adapter.
        if (result != null && result instanceof OnlineSchoolInfo) {
            List<OnlineSchoolInfo.SchoolItem> schoolList = ((OnlineSchoolInfo) result).schools;
            if (schoolList.isEmpty()) {
                return;
            }
            // Despite its name, this list holds schools and header items in display order.
            List<OnlineSchoolInfo.SchoolItem> provinces = new ArrayList<>();
            ArrayList<Integer> sectionPositions = new ArrayList<>();
            Collections.sort(schoolList, new Comparator() {
                @Override
                public int compare(Object o1, Object o2) {
                    return compareProvince((OnlineSchoolInfo.SchoolItem) o1, (OnlineSchoolInfo.SchoolItem) o2);
                }

                public int compareProvince(OnlineSchoolInfo.SchoolItem o1, OnlineSchoolInfo.SchoolItem o2) {
                    // Items with a null or empty initial sort before all others and are equal to
                    // each other.
                    boolean empty1 = TextUtils.isEmpty(o1.firstLetter);
                    boolean empty2 = TextUtils.isEmpty(o2.firstLetter);
                    if (empty1 || empty2) {
                        return empty1 == empty2 ? 0 : (empty1 ? -1 : 1);
                    }
                    char[] char1 = o1.firstLetter.toCharArray();
                    char[] char2 = o2.firstLetter.toCharArray();
                    // Only the first character is compared, and case matters, so "a" and "A" land
                    // in different groups.
                    Character c1 = char1[0];
                    Character c2 = char2[0];
                    // The result is the difference of the char codes: "B" against "a" gives 66 -
                    // 97 = -31, so upper-case initials come before lower-case ones.
                    return c1 - c2;
                }
            });

            // 对市区表数据进行分组处理
            String province = "";
            for (OnlineSchoolInfo.SchoolItem pairBean : schoolList) {
                String pre = pairBean.firstLetter;
                // A header is added whenever the full firstLetter string changes. It gets that
                // string as its name and an empty schoolId, which is how selectSchool tells it
                // apart. Initials B, B, C give header B, B1, B2, header C, C1, with positions 0
                // and 3.
                if (!province.equals(pre)) {
                    OnlineSchoolInfo.SchoolItem section = new OnlineSchoolInfo.SchoolItem();
                    section.schoolId = "";
                    section.schoolName = pre;
                    section.firstLetter = pre;
                    provinces.add(section);
                    provinces.add(pairBean);
                    sectionPositions.add(provinces.indexOf(section));
                    province = pre;
                } else {
                    provinces.add(pairBean);
                }
            }
            showSchools(provinces, sectionPositions);
        }
    }

    @Override
    public void onFail(int loadType, int actionType, BaseObject result) {
        super.onFail(loadType, actionType, result);
        // The toast text comes from ErrorManager, built from the raw result and its error
        // description.
        String msg = ErrorManager.getInstance().getErrorHint(result.getRawResult(), result.getErrorDescription());
        ToastUtil.showToast(getActivity(), msg);
        // The empty view offers a reload; its click starts the default load again and hides the
        // empty view.
        emptyView.showEmpty(R.drawable.loading_error, "sorry!加载失败", null,
                "重新加载", new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        loadDefaultData(0);
                        emptyView.setVisibility(View.GONE);
                        VdsAgent.onSetViewVisibility((View) emptyView, View.GONE);
                    }
                });
    }

    private void showSchools(List<OnlineSchoolInfo.SchoolItem> schools, ArrayList<Integer> sectionPositions) {
        if (schools == null || schools.size() <= 0) {
            return;
        }
        adapter = new SchoolPinnedHeaderAdapter(getActivity(), schools, sectionPositions);
        listView.setAdapter(adapter);

        LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);

        View pinnedHeaderView = layoutInflater.inflate(R.layout.pinned_choose_school_section_row_view, listView,
                false);
        float density = getActivity().getResources().getDisplayMetrics().density;
        // The same 23 dp pinned header height as the province picker, converted to pixels and
        // truncated.
        pinnedHeaderView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int) (23 * density)));
        listView.setPinnedHeaderView(pinnedHeaderView);

        // Uses the index_bar_view layout, where the province picker uses index_bar_view_province.
        IndexBarView indexBarView = (IndexBarView) layoutInflater.inflate(R.layout.index_bar_view, listView, false);
        indexBarView.setup(listView, schools, sectionPositions);
        listView.setIndexBarView(indexBarView);

        View previewView = layoutInflater.inflate(R.layout.index_bar_preview_view, listView, false);
        listView.setPreviewView(previewView);
        // The adapter also receives the list's scroll events.
        listView.setOnScrollListener(adapter);
    }

    /**
     * With no listener set, a selection still closes the pages but reports nothing.
     */
    public void setOnPageFinishListener(OnPageFinishListener listener) {
        this.pageFinishListener = listener;
    }
}
