/*
 * Lets the user pick a school by drilling down through province, city and county lists, then a
 * school list fetched for the chosen area, with a sliding indicator under four tabs marking the
 * current level. The province tree is parsed in the background step from a downloaded file or a
 * bundled asset. Each lower level is built from the chosen parent's children. Every level is
 * sorted by sortKey and flattened, with a header row at each new key and a list of header
 * positions for the pinned-header adapter and index bar. Picking an item clears all deeper choices
 * and lists, and the final choice, a search request or an add-school request goes to a listener
 * before the fragment closes. The loading flag, raised while the school request runs and cleared
 * in onGet or onFail, blocks tab switches and most row clicks.
 */
package com.cyvorio.rc.teacher.modules.profile.national;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.solsabex.framework.utils.UiThreadHandler;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.OnlineServices;
import com.cyvorio.rc.teacher.modules.beans.CityItem;
import com.cyvorio.rc.teacher.modules.beans.NationalPlatformSchoolListBean;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.modules.utils.BoxLogUtils;
import com.cyvorio.rc.teacher.modules.utils.DialogUtils;
import com.cyvorio.rc.teacher.modules.utils.DirContext;
import com.cyvorio.rc.teacher.widgets.dialog.FrameDialog;
import com.cyvorio.rc.teacher.widgets.pinned.IndexBarView;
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
import org.json.JSONObject;

/**
 * 国家平台选择学校 fragment
 */
public class NationalPlatformSelectSchoolFragment extends  BaseUIFragment<UIFragmentHelper> {
    private View contentView;
    /**
     * Bar under the tabs that createIndicatorAnimator moves and resizes to match the tab of
     * currentLevel (0 province, 1 city, 2 county, 3 school).
     */
    private View indicator;
    /**
     * Made visible by onFail for the school request and holds the retry text; hidden again when
     * school data arrives.
     */
    private LinearLayout requestErrorLayout;
    /**
     * Entry to the add-school flow. It is only shown at level 3, when the school list is empty or
     * its last row is fully on screen.
     */
    private LinearLayout addSchoolLayout;
    private TextView provinceTab;
    private TextView cityTab;
    private TextView countyTab;
    private TextView schoolTab;
    private TextView requestAgainText;
    private ImageView searchIcon;
    private ImageView closeIcon;
    private PinnedHeaderListView addressList;
    /**
     * Replaced with a new instance on every setListData call.
     */
    private ProvincePinnedHeaderAdapter adapter;

    // 选择学校来源
    private int selectSchoolFrom;

    // 默认是省份
    private int currentLevel = 0;

    /**
     * Keys of the chosen province, city and county. cityId and countyId build the school list URL,
     * and countyId is set to an empty string when a city has no counties.
     */
    private String provinceId;
    private String cityId;
    private String countyId;

    /**
     * Chosen item per level, null until picked. They go to the location listener together, so
     * levels not reached are passed as null.
     */
    private CityItem selectedProvince;
    private CityItem selectedCity;
    private CityItem selectedCounty;
    private CityItem selectedSchool;

    /**
     * Receives the final choice. When it is null, the completing clicks skip finish and the
     * fragment stays open.
     */
    private OnLocationSelectCompletedListener locationSelectListener;

    private OnJumpSearchFragmentListener jumpSearchListener;
    private OnJumpAddFragmentListener jumpAddListener;

    /**
     * Each level's list is flat: a header CityItem, whose sortKey and code hold the group key,
     * comes before the first item of every group, and the paired Integer list stores the header
     * positions. For sortKeys A, A, B the list is [header A, a1, a2, header B, b1] and the indexes
     * are [0, 3].
     */
    private ArrayList<CityItem> provinces = new ArrayList<>();
    private ArrayList<Integer> provinceSectionIndexes = new ArrayList<>();
    private ArrayList<CityItem> cities = new ArrayList<>();
    private ArrayList<Integer> citySectionIndexes = new ArrayList<>();
    private ArrayList<CityItem> counties = new ArrayList<>();
    private ArrayList<Integer> countySectionIndexes = new ArrayList<>();
    private ArrayList<CityItem> schools = new ArrayList<>();
    private ArrayList<Integer> schoolSectionIndexes = new ArrayList<>();
    /**
     * Sorted school items as received, without header rows. This is what the search screen
     * receives, and the search icon does nothing while it is empty.
     */
    private ArrayList<CityItem> schoolListData = new ArrayList<>();


    /**
     * True while the school request runs. It is set before loadData and again in onProcess, and
     * cleared in onGet and onFail.
     */
    private boolean loading = false;

    /**
     * Set once the downloaded province file has failed to load, after which onProcess reads the
     * bundled asset instead.
     */
    private boolean provinceFileFailed = false;

    /**
     * Receives the four chosen items; county and school are null when the selection ends at city
     * or county level.
     */
    interface OnLocationSelectCompletedListener {
        void onLocationSelected(CityItem province, CityItem city, CityItem county, CityItem school);
    }

    /**
     * Gets the chosen names joined by '>', the same names joined by '_', and the school list
     * without header rows.
     */
    interface OnJumpSearchFragmentListener {
        void onSearchRequested(String selectCityName, String selectCityId, ArrayList<CityItem> data);
    }

    interface OnJumpAddFragmentListener {
        void onAddSchoolRequested();
    }

    public void setJumpSearchListener(OnJumpSearchFragmentListener listener) {
        this.jumpSearchListener = listener;
    }

    public void setJumpAddListener(OnJumpAddFragmentListener listener) {
        this.jumpAddListener = listener;
    }

    /**
     * Called when a higher level is picked, so the old city data and tab label do not outlive a
     * new parent; the emptied list also hides the city tab in updateTabs.
     */
    private void resetCitySelection() {
        selectedCity = null;
        cityId = null;
        cityTab.setText("请选择");
        cities.clear();
        citySectionIndexes.clear();
    }

    private void resetCountySelection() {
        selectedCounty = null;
        countyId = null;
        countyTab.setText("请选择");
        counties.clear();
        countySectionIndexes.clear();
    }

    /**
     * There is no school key to clear; the school list is refilled by onGet after the next
     * request.
     */
    private void resetSchoolSelection() {
        selectedSchool = null;
        schoolTab.setText("请选择");
        schools.clear();
        schoolSectionIndexes.clear();
    }

    public void setLocationSelectListener(OnLocationSelectCompletedListener listener) {
        this.locationSelectListener = listener;
    }

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        contentView = View.inflate(getActivity(), R.layout.layout_national_platform_select_school, null);
        return contentView;
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);

        // The argument picks the mode: 1 ends the selection at city or county level, and 0 adds
        // the school level. A missing key reads as 0 through Bundle.getInt.
        selectSchoolFrom = getArguments().getInt("SELECT_SCHOOL_FROM");

        indicator = view.findViewById(R.id.indicator);
        requestErrorLayout= view.findViewById(R.id.ll_request_error);
        addSchoolLayout= view.findViewById(R.id.ll_add_school);
        closeIcon = view.findViewById(R.id.iv_close);
        provinceTab = view.findViewById(R.id.textViewProvince);
        cityTab = view.findViewById(R.id.textViewCity);
        countyTab = view.findViewById(R.id.textViewCounty);
        schoolTab = view.findViewById(R.id.textViewSchool);
        requestAgainText = view.findViewById(R.id.tv_request_again);
        searchIcon = view.findViewById(R.id.iv_search_icon);
        addressList = view.findViewById(R.id.address_list);
        addressList.setOnItemClickListener(itemClickListener);

        provinceTab.setOnClickListener(new OnProvinceTabClickListener());
        cityTab.setOnClickListener(new OnCityTabClickListener());
        countyTab.setOnClickListener(new onCountyTabClickListener());
        schoolTab.setOnClickListener(new OnStreetTabClickListener());

        searchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                // No search before a school list has loaded; schoolListData stays empty until
                // onGet receives a non-empty list.
                if (schoolListData == null || schoolListData.size() == 0){
                    return;
                }
                // Builds two strings from the chosen names. With province P, city C and no county,
                // the display text is 'P>C' and the id text 'P_C'.
                StringBuffer buffer = new StringBuffer();
                StringBuffer bufferName = new StringBuffer();
                if (selectedProvince != null) {
                    bufferName.append(selectedProvince.name);
                    buffer.append(selectedProvince.name);
                }
                if (selectedCity != null) {
                    bufferName.append(">");
                    bufferName.append(selectedCity.name);
                    buffer.append("_").append(selectedCity.name);
                }
                if (selectedCounty != null) {
                    bufferName.append(">");
                    bufferName.append(selectedCounty.name);
                    buffer.append("_").append(selectedCounty.name);
                }
            String selectText = bufferName.toString();
            String selectId = buffer.toString();
                if (jumpSearchListener != null) {
                    jumpSearchListener.onSearchRequested(selectText,selectId, schoolListData);
                }
                // Logged, and the fragment closed, even when no search listener is set.
                BoxLogUtils.logEventWithParams("ppss11",null, true);

                finish();
            }
        });

        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View view) {
                finish();
            }
        });

        requestAgainText.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View view) {
                // Retries the school request with the current cityId and countyId.
                loading = true;
                loadData(1,1);
            }
        });

        addSchoolLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View view) {
                // finish only follows a registered listener, so without one the tap has no effect.
                if (jumpAddListener != null) {
                    jumpAddListener.onAddSchoolRequested();
                    finish();
                }
            }
        });

        // Action 0 starts the province load; onProcess handles every action other than 1 that way.
        loadDefaultData(0);

    }

    @Override
    public void onPreAction(int action, int pos) {
        super.onPreAction(action, pos);
        showContent();
    }

    @Override
    public BaseObject onProcess(int action, int pos, Object... objects) {
        // Action 1 is the school request for the current cityId and countyId. The returned bean is
        // read by onGet for action 1, which casts it to the school list type.
        if (action == 1) {
            loading = true;
            String url = OnlineServices.getSchoolListUrl(cityId,countyId);
            DataAcquirer<NationalPlatformSchoolListBean> listDataAcquirer1 = new DataAcquirer<>();
            NationalPlatformSchoolListBean bean1 = new NationalPlatformSchoolListBean();
            bean1 = listDataAcquirer1.get(url, bean1);
            return bean1;
        } else {
            // Every other action loads the province tree and returns null. The province lists are
            // filled here, and the UI update is posted to the main thread directly rather than
            // through onGet.
            InputStream is = null;
            try {
                // The downloaded file takes priority over the asset, and the asset is read instead
                // when the downloaded file cannot be parsed.
                if (!provinceFileFailed && DirContext.getNationalSchoolListFile().exists()) {
                    is = new FileInputStream(DirContext.getNationalSchoolListFile());
                } else {
                    is = getActivity().getAssets().open("nationalPlatformCity.json");
                }
                // Reads the whole stream in 1 KB chunks; ByteArrayOutputStream.toString then
                // decodes it with the platform default charset.
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                int len;
                byte[] buffer = new byte[1024];
                while ((len = is.read(buffer, 0, buffer.length)) != -1) {
                    bos.write(buffer, 0, len);
                }

                JSONArray jsonArray = new JSONArray(bos.toString());
                JSONObject jsonObject = null;
                List<CityItem> items = new ArrayList<>();
                CityItem cityItem = null;

                // Array entries that are not JSON objects are skipped rather than failing the
                // load.
                for (int i = 0; i < jsonArray.length(); i++) {
                    jsonObject = jsonArray.optJSONObject(i);
                    if (jsonObject != null) {
                        cityItem = new CityItem();
                        cityItem.parse(jsonObject);
                        items.add(cityItem);
                    }
                }

                // Case-insensitive ordering by sortKey puts items with the same key next to each
                // other, which the grouping loop below depends on.
                Collections.sort(items, new Comparator() {
                    public int compare(Object itemA, Object itemB) {
                        return compareCityItems((CityItem) itemA,(CityItem) itemB);
                    }

                    public int compareCityItems(CityItem itemA,CityItem itemB){
                        String a = itemA.sortKey;
                        String b = itemB.sortKey;
                        return a.compareToIgnoreCase(b);
                    }
                });

                // The first item opens a group unless its sortKey is empty. Each change of key
                // adds a header row before the item and records the header's index, as in the
                // example at the list fields.
                String country = "", c = "";
                for (CityItem city : items) {
                    c = city.sortKey;
                    if (!country.equals(c)) {
                        country = c;
                        CityItem province = new CityItem();
                        province.sortKey = country;
                        province.code = country;
                        provinces.add(province);
                        provinces.add(city);
                        provinceSectionIndexes.add(provinces.indexOf(province));
                    } else {
                        provinces.add(city);
                    }
                }

                // The lists are built off the main thread, so display goes through the UI handler.
                // The province list is shown because currentLevel starts at 0.
                UiThreadHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        setListData(provinces,provinceSectionIndexes);
                        updateTabs();
                        animateIndicatorToCurrentTab();
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
                // Only a failure while the downloaded file is in use causes a single retry. The
                // flag switches the next pass to the asset and stops further retries. The partly
                // filled province lists are cleared so items are not added twice, and the first
                // stream is closed by the finally block once the retry returns.
                if (!provinceFileFailed && DirContext.getNationalSchoolListFile().exists()) {
                    provinceFileFailed = true;
                    provinces.clear();
                    provinceSectionIndexes.clear();
                    return onProcess(action, pos, objects);
                }
            } finally {
                try {
                    if (null != is) {
                        is.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Reached after success, or after the asset itself failed; in the second case nothing
            // is posted and the province list stays empty.
            return null;
        }

    }

    @Override
    public void onGet(int action, int pos, BaseObject baseObject, Object... objects) {
        super.onGet(action, pos, baseObject, objects);
        // Only the school request is handled here; province loads return null and post their own
        // update.
        if (1 == action) {
            loading = false;
            // Schools are appended to the schools list. The item click handler clears that list
            // through resetSchoolSelection before each request it starts from the city or county
            // level.
            schoolListData = ((NationalPlatformSchoolListBean) baseObject).schoolList;
            if (schoolListData != null && schoolListData.size() > 0){
                // Same sort and header grouping as the province load, here producing the school
                // level list and its section indexes.
                Collections.sort(schoolListData, new Comparator() {
                    public int compare(Object itemA, Object itemB) {
                        return compareCityItems((CityItem) itemA,(CityItem) itemB);
                    }

                    public int compareCityItems(CityItem itemA,CityItem itemB){
                        String a = itemA.sortKey;
                        String b = itemB.sortKey;
                        return a.compareToIgnoreCase(b);
                    }
                });

                String country = "", c = "";
                for (CityItem city : schoolListData) {
                    c = city.sortKey;
                    if (!country.equals(c)) {
                        country = c;
                        CityItem school = new CityItem();
                        school.sortKey = country;
                        school.code = country;
                        schools.add(school);
                        schools.add(city);
                        schoolSectionIndexes.add(schools.indexOf(school));
                    } else {
                        schools.add(city);
                    }
                }
                UiThreadHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        requestErrorLayout.setVisibility(View.GONE);
                        setListData(schools,schoolSectionIndexes);
                        updateTabs();
                        animateIndicatorToCurrentTab();
                    }
                });
            }else {
                // Empty result: the add-school entry is shown directly. The
                // updateAddSchoolVisibility check posted by setListData leaves it visible, because
                // an empty list has no last child and that check returns early.
                requestErrorLayout.setVisibility(View.GONE);
                addSchoolLayout.setVisibility(View.VISIBLE);
                setListData(schools,schoolSectionIndexes);
            }
        }
    }

    @Override
    public void onFail(int action, int pos, BaseObject baseObject, Object... objects) {
        super.onFail(action, pos, baseObject, objects);
        showContent();
        // Only the school request has a retry screen; province failures are handled inside
        // onProcess.
        if (1 == action) {
            loading = false;
            requestErrorLayout.setVisibility(View.VISIBLE);
        }
    }



    private void updateTabs() {
        // The province, city and county tabs appear once their lists have data; the school tab
        // appears only at level 3 in mode 0.
        provinceTab.setVisibility(provinces.size() > 0 ? View.VISIBLE : View.GONE);
        cityTab.setVisibility(cities.size() > 0 ? View.VISIBLE : View.GONE);
        countyTab.setVisibility(counties.size() > 0 ? View.VISIBLE : View.GONE);
        schoolTab.setVisibility(currentLevel == 3 && selectSchoolFrom == 0? View.VISIBLE : View.GONE);

        // The current level's tab is disabled, so only the other levels respond to clicks.
        provinceTab.setEnabled(currentLevel != 0);
        cityTab.setEnabled(currentLevel != 1);
        countyTab.setEnabled(currentLevel != 2);
        schoolTab.setEnabled(currentLevel != 3);
        // Search needs a loaded school list at level 3, and leaving level 3 also hides the
        // add-school entry.
        searchIcon.setVisibility(currentLevel == 3 && schools.size() > 0 ? View.VISIBLE : View.GONE);
        if (currentLevel != 3){
            addSchoolLayout.setVisibility(View.GONE);
        }

    }

    private void animateIndicatorToCurrentTab() {
        // Tab position and width are read in a later UI message rather than during the click,
        // after the preceding visibility and text changes.
        contentView.post(new Runnable() {
            @Override
            public void run() {
                switch (currentLevel) {
                    case 0:
                        createIndicatorAnimator(provinceTab).start();
                        break;
                    case 1:
                        createIndicatorAnimator(cityTab).start();
                        break;
                    case 2:
                        createIndicatorAnimator(countyTab).start();
                        break;
                    case 3:
                        createIndicatorAnimator(schoolTab).start();
                        break;
                }
            }
        });
    }

    /**
     * Builds, without starting, an animation that moves the indicator from its current X to the
     * tab's X. At the same time it resizes the width from the current layout width to the tab's
     * measured width, both on one fast-out-slow-in curve.
     */
    private AnimatorSet createIndicatorAnimator(TextView currentTabView) {
        //x
        ObjectAnimator translationAnimator = ObjectAnimator.ofFloat(indicator, "X", indicator.getX(),
                currentTabView.getX());

        //width
        final ViewGroup.LayoutParams layoutParams = indicator.getLayoutParams();
        final ValueAnimator widthAnimator = ValueAnimator.ofInt(layoutParams.width,
                currentTabView.getMeasuredWidth()
        );
        // Each frame writes the animated width into the shared LayoutParams and reapplies them, so
        // the indicator is laid out again at the new width.
        widthAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                layoutParams.width = (int) valueAnimator.getAnimatedValue();
                indicator.setLayoutParams(layoutParams);
            }
        });

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setInterpolator(new FastOutSlowInInterpolator());
        animatorSet.playTogether(translationAnimator, widthAnimator);

        return animatorSet;
    }

    /**
     * The tab listeners switch the level and redisplay that level's cached list without touching
     * any selection. They are ignored while the school request runs.
     */
    class OnProvinceTabClickListener implements View.OnClickListener {
        @Override
        @Instrumented
        public void onClick(View v) {
            if (loading) return;
            currentLevel = 0;
            setListData(provinces,provinceSectionIndexes);
            updateTabs();
            animateIndicatorToCurrentTab();
        }
    }

    class OnCityTabClickListener implements View.OnClickListener {
        @Override
        @Instrumented
        public void onClick(View v) {
            if (loading) return;
            currentLevel = 1;
            setListData(cities,citySectionIndexes);
            updateTabs();
            animateIndicatorToCurrentTab();
        }
    }

    class onCountyTabClickListener implements View.OnClickListener {
        @Override
        @Instrumented
        public void onClick(View v) {
            if (loading) return;
            currentLevel = 2;
            setListData(counties,countySectionIndexes);
            updateTabs();
            animateIndicatorToCurrentTab();
        }
    }

    class OnStreetTabClickListener implements View.OnClickListener {
        @Override
        @Instrumented
        public void onClick(View v) {
            if (loading) return;
            currentLevel = 3;
            setListData(schools, schoolSectionIndexes);
            updateTabs();
            animateIndicatorToCurrentTab();
        }
    }

    /**
     * A null list is ignored. Otherwise the adapter, pinned header, index bar and preview view are
     * all rebuilt for the given items and section indexes.
     */
    private void setListData(List<CityItem> addressItems, List<Integer> sectionIndexes){
        if (addressItems != null) {
            adapter = new ProvincePinnedHeaderAdapter(getActivity(), addressItems,sectionIndexes);
            // At level 3, the adapter's scroll-to-end report decides whether the add-school entry
            // shows.
            adapter.setOnScrollToEndListener(new ProvincePinnedHeaderAdapter.OnScrollToEndListener() {
                @Override
                public void  onScrollToEnd(boolean isScrollEnd) {
                    if (currentLevel == 3){
                        addSchoolLayout.setVisibility(isScrollEnd? View.VISIBLE: View.GONE);
                    }
                }
            });
            addressList.setAdapter(adapter);

            // 初始化设置列表悬浮部分
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View pinnedHeadview = inflater.inflate(R.layout.pinned_choose_school_section_row_view,
                    addressList, false);
            // The pinned header height is 23 dp converted to pixels; at density 3.0 that is 69 px.
            float density = getActivity().getResources().getDisplayMetrics().density;
            // 为悬浮view指定布局，高度为23dp
            pinnedHeadview.setLayoutParams(new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.MATCH_PARENT, (int) (23f * density )));
            addressList.setPinnedHeaderView(pinnedHeadview);

            // 初始化设置右侧索引条布局
            final IndexBarView indexBarView = (IndexBarView) inflater.inflate(R.layout.index_bar_view_province,
                    addressList, false);
            indexBarView.setup(addressList, addressItems, sectionIndexes);
            addressList.setIndexBarView(indexBarView);

            // 初始化设置手指移动到Indexview之后显示的提示View布局
            View previewView = inflater.inflate(R.layout.index_bar_preview_view, addressList, false);
            addressList.setPreviewView(previewView);

            addressList.setOnScrollListener(adapter);

            // Posted so the check runs in a later UI message, when the list can report its visible
            // rows. This covers short lists that never scroll to trigger the scroll-to-end report.
            addressList.post(new Runnable() {
                @Override
                public void run() {
                    updateAddSchoolVisibility(addressList);
                }
            });
        }
    }

    /**
     * Handles row clicks by level: levels 0 to 2 select an item and descend, and level 3 asks the
     * user to confirm a school.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        @Instrumented
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (currentLevel == 0) {
                if (loading) return;
                // The row is taken by list position, so header rows and items share one index
                // space.
                selectedProvince = provinces.get(position);
                provinceId = selectedProvince.key;
                provinceTab.setText(selectedProvince.name);
                // Picking a province discards every deeper choice before the new city list is
                // built.
                resetCitySelection();
                resetCountySelection();
                resetSchoolSelection();
                updateTabs();
                // A province without children keeps the user at level 0, with only the tab label
                // changed.
                if (selectedProvince.children != null && selectedProvince.children.size() > 0){
                    // 按字母表首字母排序
                    Collections.sort(selectedProvince.children, new Comparator() {
                        public int compare(Object itemA, Object itemB) {
                            return compareCityItems((CityItem) itemA,(CityItem) itemB);
                        }

                        public int compareCityItems(CityItem itemA,CityItem itemB){
                            String a = itemA.sortKey;
                            String b = itemB.sortKey;
                            return a.compareToIgnoreCase(b);
                        }
                    });

                    // 生成级联
                    String country = "", c = "";
                    // Builds the city list with header rows from the province's children, in the
                    // same way as the province load.
                    for (CityItem city : selectedProvince.children) {
                        c = city.sortKey;
                        if (!country.equals(c)) {
                            country = c;
                            CityItem child = new CityItem();
                            child.sortKey = country;
                            child.code = country;
                            cities.add(child);
                            cities.add(city);
                            citySectionIndexes.add(cities.indexOf(child));
                        } else {
                            cities.add(city);
                        }
                    }

                    UiThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            setListData(cities,citySectionIndexes);
                        }
                    });

                    currentLevel = 1;
                    updateTabs();
                    animateIndicatorToCurrentTab();

                }
            } else if (currentLevel == 1) {
                if (loading) return;
                selectedCity = cities.get(position);
                cityId = selectedCity.key;
                cityTab.setText(selectedCity.name);
                resetCountySelection();
                resetSchoolSelection();
                updateTabs();
                // With counties, the user descends to level 2; without them, the city is the last
                // regional level.
                if (selectedCity.children != null && selectedCity.children.size() > 0){
                    // 按字母表首字母排序
                    Collections.sort(selectedCity.children, new Comparator() {
                        public int compare(Object itemA, Object itemB) {
                            return compareCityItems((CityItem) itemA,(CityItem) itemB);
                        }

                        public int compareCityItems(CityItem itemA,CityItem itemB){
                            String a = itemA.sortKey;
                            String b = itemB.sortKey;
                            return a.compareToIgnoreCase(b);
                        }
                    });

                    // 生成级联
                    String country = "", c = "";
                    for (CityItem city : selectedCity.children) {
                        c = city.sortKey;
                        if (!country.equals(c)) {
                            country = c;
                            CityItem child = new CityItem();
                            child.sortKey = country;
                            child.code = country;
                            counties.add(child);
                            counties.add(city);
                            countySectionIndexes.add(counties.indexOf(child));
                        } else {
                            counties.add(city);
                        }
                    }

                    UiThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            setListData(counties,countySectionIndexes);
                        }
                    });

                    currentLevel = 2;
                    updateTabs();
                    animateIndicatorToCurrentTab();
                } else {
                    if (loading) return;
                    // In mode 1 the selection ends at the city, with county and school passed as
                    // null.
                    if (selectSchoolFrom == 1){
                        if (locationSelectListener != null) {
                            locationSelectListener.onLocationSelected(selectedProvince, selectedCity, selectedCounty, selectedSchool);
                            finish();
                        }
                    }else {
                        // countyId is set to an empty string rather than left null before the
                        // school URL is built.
                        countyId = "";
                        currentLevel = 3;
                        updateTabs();
                        animateIndicatorToCurrentTab();

                        // loading is raised before loadData, so tab switches and further clicks
                        // are ignored until onGet or onFail clears it.
                        loading = true;
                        loadData(1, 1);
                    }
                }
            } else if (currentLevel == 2) {
                selectedCounty = counties.get(position);
                countyId = selectedCounty.key;
                countyTab.setText(selectedCounty.name);
                resetSchoolSelection();
                updateTabs();
                // In mode 1, choosing a county completes the selection with a null school. In mode
                // 0, it moves to level 3 and requests that county's schools.
                if (selectSchoolFrom == 1){
                    if (locationSelectListener != null) {
                        locationSelectListener.onLocationSelected(selectedProvince, selectedCity, selectedCounty, selectedSchool);
                        finish();
                    }
                }else {
                    if (loading) return;
                    currentLevel = 3;
                    updateTabs();
                    animateIndicatorToCurrentTab();
                    loading = true;
                    loadData(1, 1);
                }
            } else {
                // Header rows and out-of-range positions are ignored, so only real school items
                // open the confirmation. With section indexes [0, 3], taps on positions 0 and 3 do
                // nothing.
                if (position < schools.size() && !schoolSectionIndexes.contains(position)) {
                    selectedSchool = schools.get(position);
                    showSchoolConfirmDialog();
                }
            }
        }
    };

    private void showSchoolConfirmDialog(){
        // The dialog title is the formatted string resource with the chosen school's name
        // inserted.
        String title = String.format(getContext().getString(R.string.national_platform_school_title), selectedSchool.name);
        DialogUtils.showMessageDialog(getActivity(), title, "确定", "取消", "",
                new DialogUtils.OnDialogListener() {
                    @Override
                    public void onDialogResult(FrameDialog dialog, int state) {
                        // State 0 reports all four choices and closes the fragment when a listener
                        // is set, and logs the event in either case. Every state dismisses the
                        // dialog.
                        if (state == 0) {
                            if (locationSelectListener != null) {
                                locationSelectListener.onLocationSelected(selectedProvince, selectedCity, selectedCounty, selectedSchool);
                                finish();
                            }
                            BoxLogUtils.logEventWithParams("ppqd11",null, true);
                        }
                        dialog.dismiss();
                    }
                }).show(NationalPlatformSelectSchoolFragment.this);
    }

    /**
     * At level 3, shows the add-school entry only when the last row is visible and its bottom lies
     * within the list's height, meaning the end of the list is fully on screen.
     */
    public void updateAddSchoolVisibility(AbsListView view){
        // For example, with 20 rows and rows 12 to 19 visible, the last visible position is 19,
        // which equals count - 1.
        boolean isEnd = ( view.getLastVisiblePosition() == view.getCount() - 1);
        boolean isFit = false;
        if (isEnd) {
            // The child index is the offset from the first visible row: 19 - 12 = 7. With an empty
            // list no child is found, and the method returns without changing visibility.
            View lastChildView = view.getChildAt(view.getLastVisiblePosition() - view.getFirstVisiblePosition());
            if (lastChildView == null) {
                return;
            }
            // A list height of 800 with a last-row bottom of 780 counts as fitting; a bottom of
            // 820 means the row is cut off.
            if (view.getHeight() >= lastChildView.getBottom()) {
                isFit = true;
            }
        }

        if (currentLevel == 3){
            addSchoolLayout.setVisibility(isFit ? View.VISIBLE: View.GONE);
        }
    }

}
