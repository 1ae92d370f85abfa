/*
 * Lets a user pick a school, either by walking down province, city, district or county, and then
 * school lists, or by a keyword search, and reports the pick to an OnPageFinishListener right
 * after finish(). The region tree is read from a downloaded file or the bundled city.json, grouped
 * under initial-letter header rows, and shown in one pinned-header list whose adapter data is
 * swapped at each level. Schools for the chosen area come from a second request and go into a
 * separate pinned list. The currentLevel string ties the item click handler, the tab row and list
 * visibility together. A location fix is geocoded on a background executor into a county key,
 * which scopes keyword searches.
 */
package com.cyvorio.rc.teacher.modules.login.searchschool;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.database.DataBaseManager;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.solsabex.framework.error.ErrorManager;
import com.solsabex.framework.utils.UiThreadHandler;
import com.cyvorio.rc.commons.services.permission.PermissionRequestListener;
import com.cyvorio.rc.commons.services.permission.PermissionService;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.OnlineServices;
import com.cyvorio.rc.teacher.modules.beans.CityItem;
import com.cyvorio.rc.teacher.modules.beans.OnlineNewSearchSchoolInfo;
import com.cyvorio.rc.teacher.modules.beans.OnlineSchoolInfo;
import com.cyvorio.rc.teacher.modules.database.bean.UserItem;
import com.cyvorio.rc.teacher.modules.database.tables.UserTable;
import com.cyvorio.rc.teacher.modules.dialog.CommonDialog;
import com.cyvorio.rc.teacher.modules.main.base.OnBaseClickListener;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.modules.utils.DialogUtils;
import com.cyvorio.rc.teacher.modules.utils.DirContext;
import com.cyvorio.rc.teacher.modules.utils.ToastUtil;
import com.cyvorio.rc.teacher.modules.utils.Utils;
import com.cyvorio.rc.teacher.widgets.dialog.FrameDialog;
import com.cyvorio.rc.teacher.widgets.pinned.PinnedHeaderAdapter;
import com.cyvorio.rc.teacher.widgets.pinned.PinnedHeaderListView;
import com.cyvorio.rc.teacher.widgets.pinned.ProvincePinnedHeaderAdapter;
import com.cyvorio.rc.teacher.widgets.pinned.SchoolPinnedHeaderAdapter;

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

public class SelectSchoolNewFragment extends BaseUIFragment<UIFragmentHelper> {
    /**
     * Holds the "from" argument. The value "from_modify" makes every school pick go through a
     * confirmation dialog that shows how many changes remain.
     */
    private String fromSource;

    private RecyclerView searchResultList;
    private RelativeLayout emptyLayout;
    private TextView servicePhoneView;

    private PermissionService permissionService;

    /**
     * The browse path so far. selectedArea is the deepest level chosen, a county or a city without
     * children, and it is what onSchoolChosen receives; it stays null until the user reaches the
     * school level by browsing.
     */
    private CityItem selectedProvince, selectedCity, selectedArea;
    /**
     * One of "province", "city", "county" or "school". It decides how a click on the region list
     * is read and which list comes back when the search box is emptied.
     */
    private String currentLevel = "province";

    private PinnedHeaderListView provinceListView;

    /**
     * A single ProvincePinnedHeaderAdapter serves all three region levels. Each level change calls
     * setCities and setData on it rather than creating a new adapter, so code that casts it
     * assumes fillProvinceList has run.
     */
    private PinnedHeaderAdapter provinceAdapter;

    private PinnedHeaderListView schoolListView;

    private PinnedHeaderAdapter schoolAdapter;

    /**
     * Each flat list pairs with a header-position list built by groupCitiesByInitial. Header rows
     * sit in the item list itself, so list positions include them.
     */
    private List<CityItem> provinceItems = new ArrayList<>();
    private List<Integer> provinceHeaderPositions = new ArrayList<>();

    private List<CityItem> cityItems = new ArrayList<>();
    private List<Integer> cityHeaderPositions = new ArrayList<>();

    private List<CityItem> countyItems = new ArrayList<>();
    private List<Integer> countyHeaderPositions = new ArrayList<>();

    private TextView provinceView;
    private TextView cityView;
    private TextView countyView;
    private TextView schoolView;
    private EditText searchEdit;
    private ImageView clearButton;
    private LinearLayout selectedAddressLayout;

    private SearchSchoolByWordsAdapter searchAdapter;

    /**
     * 用于接收定位数据
     */
    private LocationManager locationManager;

    /**
     * The county key from geocoding, sent with every keyword search. It stays "" when location is
     * unavailable, denied or unmatched.
     */
    private String currentRegion = "";

    /**
     * Set by requestLocation to false and flipped to true by the first non-null fix, so only one
     * fix per request is geocoded.
     */
    private boolean locationResolved;
    private List<OnlineNewSearchSchoolInfo.SearchSchoolItem> searchResults;

    /**
     * Search results are turned into a SchoolItem with just id and name, so the same callback
     * serves search and browsing. Results with an empty schoolId are ignored.
     */
    private SearchSchoolByWordsAdapter.OnItemClickListener searchItemClickListener = new SearchSchoolByWordsAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(View view, OnlineNewSearchSchoolInfo.SearchSchoolItem item) {
            if (item != null && !TextUtils.isEmpty(item.schoolId)) {
                OnlineSchoolInfo.SchoolItem schoolItem = new OnlineSchoolInfo.SchoolItem();
                schoolItem.schoolId = item.schoolId;
                schoolItem.schoolName = item.schoolName;
                // 判断当前页面的类型，修改时弹出确认对话框
                if (TextUtils.equals(fromSource, "from_modify")) {//修改时
                    confirmChangeSchool(schoolItem);
                } else {
                    // finish() runs before the listener is notified. selectedArea is whatever
                    // browsing last set, and may be null if the user searched without drilling
                    // down.
                    finish();
                    if (pageFinishListener != null) {
                        pageFinishListener.onSchoolChosen(selectedArea, schoolItem);
                    }
                }
            }
        }
    };

    /**
     * The position counts header rows too, because the adapter data is the grouped list. Every
     * branch clears the selected flag on the other rows so only the clicked row shows as selected.
     */
    private AdapterView.OnItemClickListener provinceItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (currentLevel.equals("province")) {
                for (int i = 0; i < provinceItems.size(); i++) {
                    if (position == i) {
                        provinceItems.get(i).selected = true;
                    } else {
                        provinceItems.get(i).selected = false;
                    }
                }
                selectedProvince = provinceItems.get(position);
                provinceView.setText(selectedProvince.name + " > ");
                provinceView.setTextColor(Color.parseColor("#313851"));

                // These four names are treated as municipalities, whose next level is districts or
                // counties, so the prompt changes; the lookup in lookupAreaFromLocation handles
                // the same case.
                if (selectedProvince.name.equals("北京") || selectedProvince.name.equals("天津")
                        || selectedProvince.name.equals("上海") || selectedProvince.name.equals("重庆")) {
                    cityView.setText("选择区/县");
                } else {
                    cityView.setText("选择市");
                }
                // #019afa marks the step the user is on now and #313851 marks steps already
                // settled, the same pair the tab row uses.
                cityView.setTextColor(Color.parseColor("#019afa"));

                countyView.setText("");

                schoolView.setText("");

                // A province without children keeps the level at "province", so the user can only
                // pick another province.
                if (selectedProvince.children != null && !selectedProvince.children.isEmpty()) {
                    currentLevel = "city";
                    groupCitiesByInitial(selectedProvince.children, cityItems, cityHeaderPositions);
                    ((ProvincePinnedHeaderAdapter) provinceAdapter).setCities(cityItems);
                    provinceAdapter.setData(cityItems, cityHeaderPositions);

                }
                // The province tab starts disabled and is enabled only here, which ensures
                // provinceAdapter exists before the tab handler casts it.
                provinceView.setEnabled(true);

            } else if (currentLevel.equals("city")) {
                for (int i = 0; i < cityItems.size(); i++) {
                    if (position == i) {
                        cityItems.get(i).selected = true;
                    } else {
                        cityItems.get(i).selected = false;
                    }
                }
                selectedCity = cityItems.get(position);
                cityView.setText(selectedCity.name + " > ");
                cityView.setTextColor(Color.parseColor("#313851"));

                // A city with children moves on to its counties; a city without children is itself
                // the area, so schools are loaded at once.
                if (selectedCity.children != null && !selectedCity.children.isEmpty()) {
                    countyView.setVisibility(View.VISIBLE);
                    countyView.setText("选择区/县");
                    countyView.setTextColor(Color.parseColor("#019afa"));

                    schoolView.setText("");

                    currentLevel = "county";

                    groupCitiesByInitial(selectedCity.children, countyItems, countyHeaderPositions);
                    ((ProvincePinnedHeaderAdapter) provinceAdapter).setCities(countyItems);
                    provinceAdapter.setData(countyItems, countyHeaderPositions);

                } else {
                    currentLevel = "school";
                    // With no county level, the city stands in as the area, so the school request
                    // in onProcess sends the same key for city and area.
                    selectedArea = selectedCity;

                    countyView.setVisibility(View.GONE);
                    schoolView.setText("选择学校");
                    schoolView.setTextColor(Color.parseColor("#019afa"));

                    // Starts the type 1 request, the school list for selectedCity and
                    // selectedArea, which onGet turns into the school list.
                    loadData(1, 2);
                }
            } else if (currentLevel.equals("county")) {
                // The level is set before the loop, so a county click always ends browsing at the
                // school level.
                currentLevel = "school";

                for (int i = 0; i < countyItems.size(); i++) {
                    if (position == i) {
                        countyItems.get(i).selected = true;
                    } else {
                        countyItems.get(i).selected = false;
                    }
                }
                selectedArea = countyItems.get(position);

                countyView.setVisibility(View.VISIBLE);
                countyView.setText(selectedArea.name + " > ");
                countyView.setTextColor(Color.parseColor("#313851"));

                schoolView.setText("选择学校");
                schoolView.setTextColor(Color.parseColor("#019afa"));

                loadData(1, 2);
            }
        }
    };

    /**
     * Clicks on header rows reach selectSchoolAt too, but the empty schoolId given to headers in
     * onGet makes it do nothing.
     */
    private AdapterView.OnItemClickListener schoolItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (TextUtils.equals(fromSource, "from_modify")) {
                confirmChangeSchoolAt(position);
            } else {
                selectSchoolAt(position);
            }
        }
    };

    private CommonDialog customerServiceDialog;

    private OnPageFinishListener pageFinishListener;


    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(false);
        // The permission service is looked up by name. Its observer gets permissionListener in
        // onViewCreatedImpl, and onDestroyViewImpl removes it again.
        permissionService = (PermissionService) getSystemService("service_permission");

        if (getArguments() != null) {
            fromSource = getArguments().getString("from");
        }
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.fragment_select_school_new, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        // The listeners added here reference clearButton, selectedAddressLayout and
        // searchResultList before those fields are assigned further down. That works only because
        // the callbacks fire after this method returns.
        super.onViewCreatedImpl(view, savedInstanceState);
        permissionService.getObserver().addListener(permissionListener);
        getUIFragmentHelper().getTitleBar().setTitle("设置学校");
        getUIFragmentHelper().getTitleBar().setTitleBgColor(getResources().getColor(R.color.white));
        getUIFragmentHelper().getTitleBar().setTitleColor(0xFF57546C);
        getUIFragmentHelper().getTitleBar().setBackBtnResource(R.drawable.title_bar_back_dark);
        getUIFragmentHelper().getTitleBar().setBackBtnVisible(true);

        provinceListView = (PinnedHeaderListView) view.findViewById(R.id.province_list);
        provinceListView.setOnItemClickListener(provinceItemClickListener);

        schoolListView = (PinnedHeaderListView) view.findViewById(R.id.school_list);
        schoolListView.setOnItemClickListener(schoolItemClickListener);

        provinceView = (TextView) view.findViewById(R.id.province_name);
        provinceView.setOnClickListener(tabClickListener);
        provinceView.setEnabled(false);
        cityView = (TextView) view.findViewById(R.id.city_name);
        cityView.setOnClickListener(tabClickListener);

        countyView = (TextView) view.findViewById(R.id.country_name);
        countyView.setOnClickListener(tabClickListener);

        schoolView = (TextView) view.findViewById(R.id.school_name);
        schoolView.setOnClickListener(tabClickListener);

        provinceView.setText("选择省份");

        searchEdit = (EditText) view.findViewById(R.id.edit_text_edt);
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // When text is present, only the clear button changes. When the box becomes empty,
                // every search view is hidden and the browsing view for currentLevel returns: the
                // school list at "school", otherwise the region list.
                if (!TextUtils.isEmpty(searchEdit.getText().toString())) {
                    clearButton.setVisibility(View.VISIBLE);

                } else {
                    clearButton.setVisibility(View.GONE);
                    searchResultList.setVisibility(View.GONE);
                    selectedAddressLayout.setVisibility(View.VISIBLE);
                    emptyLayout.setVisibility(View.GONE);
                    if (currentLevel.equals("school")) {
                        schoolListView.setVisibility(View.VISIBLE);
                    } else {
                        provinceListView.setVisibility(View.VISIBLE);
                    }
                }
            }
        });


        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action starts a type 2 request. Hiding the breadcrumb
                // row makes room for results, and afterTextChanged restores it once the box is
                // emptied.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    hideKeyboard();
                    selectedAddressLayout.setVisibility(View.GONE);
                    loadData(2, 2);
                    return true;

                }
                return false;
            }
        });
        clearButton = (ImageView) view.findViewById(R.id.edit_text_clear);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // setText("") also fires afterTextChanged, which does this same restore and
                // additionally hides the empty layout.
                searchEdit.setText("");
                searchResultList.setVisibility(View.GONE);
                selectedAddressLayout.setVisibility(View.VISIBLE);
                if (currentLevel.equals("school")) {
                    schoolListView.setVisibility(View.VISIBLE);
                } else {
                    provinceListView.setVisibility(View.VISIBLE);
                }
            }
        });

        selectedAddressLayout = (LinearLayout) view.findViewById(R.id.selected_address);
        emptyLayout = (RelativeLayout) view.findViewById(R.id.empty_layout);
        servicePhoneView = (TextView) view.findViewById(R.id.customer_service_phone);
        servicePhoneView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCustomerServiceDialog();
            }
        });
        searchResultList = (RecyclerView) view.findViewById(R.id.search_school_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        searchResultList.setLayoutManager(layoutManager);
        searchAdapter = new SearchSchoolByWordsAdapter(getActivity());
        searchAdapter.setOnItemClickListener(searchItemClickListener);
        searchResultList.setAdapter(searchAdapter);
        // Starts the type 0 load of the region tree. Its UI part later fills the province list and
        // requests location.
        loadData(0, 1);

    }

    @Override
    public void onDestroyViewImpl() {
        super.onDestroyViewImpl();
        // Undoes the listener registrations made in onViewCreatedImpl and requestLocation, so
        // callbacks cannot reach views that no longer exist.
        if (permissionService != null) {
            permissionService.getObserver().removeListener(permissionListener);
        }
        if (locationManager != null) {
            locationManager.removeUpdates(locationListener);
        }
    }

    /**
     * Branches on type. Type 0 parses the region tree and returns null after posting the UI work.
     * Type 1 fetches schools for the chosen city and area. Type 2 runs a keyword search in
     * currentRegion. Types 1 and 2 return the fetched object, which onGet receives.
     */
    @Override
    public BaseObject onProcess(int type, int cmdId, Object... pParams) {
        if (type == 0) {
            //用status=0代表加载初始化所有省的地址
            InputStream inputStream = null;
            try {
                // A region file saved under DirContext takes priority, and the bundled city.json
                // is only the fallback when that file does not exist.
                if (DirContext.getCityListFile().exists()) {
                    inputStream = new FileInputStream(DirContext.getCityListFile());
                } else {
                    AssetManager assetManager = getActivity().getAssets();
                    inputStream = assetManager.open("city.json");
                }
                ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int length = 0;
                // Reads the whole stream in 1024-byte chunks. The buffer is decoded in one step by
                // toString(), so multi-byte characters split across chunks stay intact.
                while ((length = inputStream.read(buffer, 0, buffer.length)) != -1) {
                    outputStream.write(buffer, 0, length);
                }
                JSONArray jsonArray = new JSONArray(outputStream.toString());

                final List<CityItem> provinceList = new ArrayList<CityItem>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObj = jsonArray.optJSONObject(i);
                    // Array entries that are not JSON objects are skipped rather than failing the
                    // parse.
                    if (jsonObj != null) {
                        CityItem cityItem = new CityItem();
                        cityItem.parse(jsonObj);
                        provinceList.add(cityItem);
                    }
                }

                Collections.sort(provinceList, new Comparator<CityItem>() {
                    @Override
                    public int compare(CityItem lhs, CityItem rhs) {
                        // Sorting by initial, ignoring case, puts equal initials next to each
                        // other, which groupCitiesByInitial needs to produce one header per
                        // letter.
                        return lhs.initial.compareToIgnoreCase(rhs.initial);
                    }
                });

                // The lists backing the adapter and the list views must be touched on the UI
                // thread, so grouping and filling the list are posted there.
                UiThreadHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        groupCitiesByInitial(provinceList, provinceItems, provinceHeaderPositions);
                        // When the province tab reloads this list, the earlier choice is marked
                        // again by matching names, because the freshly parsed items carry no
                        // selected flag.
                        if (selectedProvince != null) {
                            for (int i = 0; i < provinceItems.size(); i++) {
                                if (selectedProvince.name.equals(provinceItems.get(i).name)) {
                                    provinceItems.get(i).selected = true;
                                } else {
                                    provinceItems.get(i).selected = false;
                                }
                            }
                        }
                        // A new adapter replaces the old one on each reload, so the tab handlers
                        // keep working on the instance built here.
                        fillProvinceList(provinceItems, provinceHeaderPositions);
                        // 定位结果要在省份列表中查找，所以在列表准备好之后再请求定位
                        requestLocation();
                    }
                });
            } catch (IOException e) {
                // Read or parse errors are only logged, so the province list stays empty and
                // location is never requested.
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else if (type == 1) {
            // For a city with no counties, selectedArea is the same object as selectedCity, so
            // both keys match.
            String url = OnlineServices.getSchoolListUrl(selectedCity.key, selectedArea.key);
            DataAcquirer<OnlineSchoolInfo> dataAcquirer = new DataAcquirer<OnlineSchoolInfo>();
            return dataAcquirer.get(url, new OnlineSchoolInfo());
        } else if (type == 2) {
            // currentRegion may be "", in which case the search is not scoped to a county.
            String url = OnlineServices.getMatchSchoolSearchUrl(currentRegion, searchEdit.getText().toString());
            DataAcquirer<OnlineNewSearchSchoolInfo> dataAcquirer = new DataAcquirer<>();
            return dataAcquirer.get(url, new OnlineNewSearchSchoolInfo());
        }
        return null;
    }

    @Override
    public void onGet(int type, int cmdId, BaseObject baseObject) {
        super.onGet(type, cmdId, baseObject);
        // An empty school list changes nothing on screen; the region list stays visible at the
        // "school" level.
        if (type == 1) {
            if (baseObject != null && baseObject instanceof OnlineSchoolInfo) {
                List<OnlineSchoolInfo.SchoolItem> items = ((OnlineSchoolInfo) baseObject).schools;
                // Sorting happens in place, so the response object's list is reordered as well.
                if (!items.isEmpty()) {
                    provinceListView.setVisibility(View.GONE);
                    schoolListView.setVisibility(View.VISIBLE);

                    List<OnlineSchoolInfo.SchoolItem> schoolItems = new ArrayList<OnlineSchoolInfo.SchoolItem>();
                    final ArrayList<Integer> headerPositions = new ArrayList<Integer>();

                    // Schools are ordered by the first character of initial only. Items with a
                    // null or empty initial sort before all others.
                    Collections.sort(items, new Comparator<OnlineSchoolInfo.SchoolItem>() {
                        @Override
                        public int compare(OnlineSchoolInfo.SchoolItem lhs, OnlineSchoolInfo.SchoolItem rhs) {
                            boolean emptyL = TextUtils.isEmpty(lhs.firstLetter);
                            boolean emptyR = TextUtils.isEmpty(rhs.firstLetter);
                            if (emptyL || emptyR) {
                                // Two empty initials compare equal; one empty initial sorts first.
                                // Otherwise only the first characters count, and subtracting two
                                // chars cannot overflow an int. For example "C" vs "A" gives 2, so
                                // "A" comes first.
                                return emptyL == emptyR ? 0 : (emptyL ? -1 : 1);
                            } else {
                                Character charL = lhs.firstLetter.toCharArray()[0];
                                Character charR = rhs.firstLetter.toCharArray()[0];
                                return charL - charR;
                            }
                        }
                    });

                    // Starting from "" means schools with an empty firstLetter at the head of the
                    // sorted list get no header row; a null firstLetter still differs from "" and
                    // does get one.
                    String prevHeaderTitle = "";
                    for (OnlineSchoolInfo.SchoolItem schoolItem : items) {
                        String headerTitle = schoolItem.firstLetter;
                        if (!TextUtils.equals(prevHeaderTitle, headerTitle)) {
                            // A header row is a SchoolItem with an empty schoolId whose name is
                            // the letter. Example: initials A, A, B give rows [A-header, a1, a2,
                            // B-header, b1] and header positions [0, 3].
                            OnlineSchoolInfo.SchoolItem headerItem = new OnlineSchoolInfo.SchoolItem();
                            headerItem.schoolId = "";
                            headerItem.schoolName = headerTitle;
                            headerItem.firstLetter = headerTitle;
                            schoolItems.add(headerItem);
                            schoolItems.add(schoolItem);
                            headerPositions.add(schoolItems.indexOf(headerItem));
                            prevHeaderTitle = headerTitle;
                        } else {
                            schoolItems.add(schoolItem);
                        }
                    }
                    fillSchoolList(schoolItems, headerPositions);

                }

            }
        } else if (type == 2) {
            if (baseObject != null && baseObject instanceof OnlineNewSearchSchoolInfo) {
                // A non-empty result list replaces the other lists with the search results, and
                // the adapter gets the keyword as well as the items.
                searchResults = ((OnlineNewSearchSchoolInfo) baseObject).schools;
                if (searchResults != null && searchResults.size() > 0) {
                    searchResultList.setVisibility(View.VISIBLE);
                    emptyLayout.setVisibility(View.GONE);
                    provinceListView.setVisibility(View.GONE);
                    schoolListView.setVisibility(View.GONE);
                    searchAdapter.setKeyword(searchEdit.getText().toString());
                    searchAdapter.setItems(searchResults);
                    searchAdapter.notifyDataSetChanged();
                } else {
                    //未搜到学校
                    emptyLayout.setVisibility(View.VISIBLE);
                    provinceListView.setVisibility(View.GONE);
                    schoolListView.setVisibility(View.GONE);
                    searchResultList.setVisibility(View.GONE);
                }
            } else {

                //未搜到学校
                emptyLayout.setVisibility(View.VISIBLE);
                provinceListView.setVisibility(View.GONE);
                schoolListView.setVisibility(View.GONE);
                searchResultList.setVisibility(View.GONE);
            }

        }
    }

    @Override
    public void onFail(int type, int cmdId, BaseObject baseObject) {
        // showContent runs for every failure type before the type-specific handling.
        showContent();
        if (type == 1) {
            super.onFail(type, cmdId, baseObject);
            // Only school-list failures reach the base handler and show a toast built from the raw
            // result and error description.
            String errorMsg = ErrorManager.getInstance().getErrorHint(baseObject.getRawResult(), baseObject.getErrorDescription());
            ToastUtil.showToast(getActivity(), errorMsg);
        } else if (type == 2) {
            // A failed search looks the same as a search with no hits: the empty layout with the
            // service phone.
            emptyLayout.setVisibility(View.VISIBLE);
            provinceListView.setVisibility(View.GONE);
            schoolListView.setVisibility(View.GONE);
            searchResultList.setVisibility(View.GONE);
        }

    }

    private void fillProvinceList(List<CityItem> provinceList, List<Integer> headerPositions) {
        // An empty list leaves the old adapter, pinned header and scroll listener in place.
        if (provinceList != null && provinceList.size() > 0) {
            provinceAdapter = new ProvincePinnedHeaderAdapter(getActivity(), provinceList, headerPositions);
            provinceListView.setAdapter(provinceAdapter);

            View pinnedHeaderView = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.pinned_choose_school_section_row_view, provinceListView, false);

            DisplayMetrics display = getActivity().getResources().getDisplayMetrics();
            float density = display.density;
            // Layout params for the pinned header view
            pinnedHeaderView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int) (23.0f * density)));
            provinceListView.setPinnedHeaderView(pinnedHeaderView);

            // The adapter also handles the list's scroll events
            provinceListView.setOnScrollListener(provinceAdapter);
        }
    }

    /**
     * Same setup as fillProvinceList, but a new SchoolPinnedHeaderAdapter is made for each school
     * response.
     */
    private void fillSchoolList(List<OnlineSchoolInfo.SchoolItem> schoolList, ArrayList<Integer> headerPositions) {
        if (schoolList != null && schoolList.size() > 0) {
            schoolAdapter = new SchoolPinnedHeaderAdapter(getActivity(), schoolList, headerPositions);
            schoolListView.setAdapter(schoolAdapter);

            View pinnedHeaderView = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.pinned_choose_school_section_row_view, schoolListView, false);

            DisplayMetrics display = getActivity().getResources().getDisplayMetrics();
            float density = display.density;
            // Layout params for the pinned header view
            pinnedHeaderView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int) (23.0f * density)));
            schoolListView.setPinnedHeaderView(pinnedHeaderView);

            // The adapter also handles the list's scroll events
            schoolListView.setOnScrollListener(schoolAdapter);
        }

    }


    /**
     * Clears both output lists, then walks cityList in its given order and adds a header row with
     * only initial set each time the initial changes, recording where that header landed. Example:
     * initials A, A, B give [hdrA, x, y, hdrB, z] with positions [0, 3]. Children lists are not
     * sorted here, so an unsorted input repeats letters.
     */
    private void groupCitiesByInitial(List<CityItem> cityList, List<CityItem> groupedCityItems, List<Integer> headerPositions) {
        groupedCityItems.clear();
        headerPositions.clear();

        String prevHeaderTitle = "";
        for (CityItem cityItem : cityList) {
            String headerTitle = cityItem.initial;
            // The first item always gets a header unless its initial is exactly "", because
            // prevHeaderTitle starts as "".
            if (!prevHeaderTitle.equals(headerTitle)) {
                CityItem headerItem = new CityItem();
                headerItem.initial = headerTitle;
                groupedCityItems.add(headerItem);
                groupedCityItems.add(cityItem);
                headerPositions.add(groupedCityItems.indexOf(headerItem));
                prevHeaderTitle = headerTitle;
            } else {
                groupedCityItems.add(cityItem);
            }
        }
    }


    /**
     * Tabs jump back up the browse path. Each tab highlights itself, dims the others, sets
     * currentLevel and swaps data on the shared region adapter, except the school tab, which only
     * changes visibility.
     */
    private OnBaseClickListener tabClickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View v) {
            switch (v.getId()) {
                case R.id.province_name:
                    currentLevel = "province";
                    provinceView.setTextColor(Color.parseColor("#019afa"));
                    cityView.setTextColor(Color.parseColor("#313851"));
                    countyView.setTextColor(Color.parseColor("#313851"));
                    schoolView.setTextColor(Color.parseColor("#313851"));
                    provinceListView.setVisibility(View.VISIBLE);
                    schoolListView.setVisibility(View.GONE);
                    ((ProvincePinnedHeaderAdapter) provinceAdapter).setCities(provinceItems);
                    provinceAdapter.setData(provinceItems, provinceHeaderPositions);
                    // Going back to provinces reloads and re-parses the region tree. That also
                    // rebuilds the adapter and requests location again.
                    loadData(0, 2);
                    break;
                case R.id.city_name:
                    // The city and county tabs do nothing until the level above them has been
                    // chosen and has children.
                    if (selectedProvince == null || selectedProvince.children == null) {
                        break;
                    }
                    currentLevel = "city";
                    provinceView.setTextColor(Color.parseColor("#313851"));
                    cityView.setTextColor(Color.parseColor("#019afa"));
                    countyView.setTextColor(Color.parseColor("#313851"));
                    schoolView.setTextColor(Color.parseColor("#313851"));
                    provinceListView.setVisibility(View.VISIBLE);
                    schoolListView.setVisibility(View.GONE);
                    groupCitiesByInitial(selectedProvince.children, cityItems, cityHeaderPositions);
                    ((ProvincePinnedHeaderAdapter) provinceAdapter).setCities(cityItems);
                    provinceAdapter.setData(cityItems, cityHeaderPositions);
                    break;
                case R.id.country_name:
                    if (selectedCity == null || selectedCity.children == null) {
                        break;
                    }
                    currentLevel = "county";
                    provinceView.setTextColor(Color.parseColor("#313851"));
                    cityView.setTextColor(Color.parseColor("#313851"));
                    countyView.setTextColor(Color.parseColor("#019afa"));
                    schoolView.setTextColor(Color.parseColor("#313851"));
                    provinceListView.setVisibility(View.VISIBLE);
                    schoolListView.setVisibility(View.GONE);
                    groupCitiesByInitial(selectedCity.children, countyItems, countyHeaderPositions);
                    ((ProvincePinnedHeaderAdapter) provinceAdapter).setCities(countyItems);
                    provinceAdapter.setData(countyItems, countyHeaderPositions);
                    break;
                case R.id.school_name:
                    provinceView.setTextColor(Color.parseColor("#313851"));
                    cityView.setTextColor(Color.parseColor("#313851"));
                    countyView.setTextColor(Color.parseColor("#313851"));
                    schoolView.setTextColor(Color.parseColor("#019afa"));
                    provinceListView.setVisibility(View.GONE);
                    schoolListView.setVisibility(View.VISIBLE);
                    // The school tab shows the school list as last filled and does not check that
                    // any schools have loaded.
                    currentLevel = "school";
                    break;
            }
        }
    };

    /**
     * Looks up the current user's row to read restModifySchoolTimes. A negative value finishes at
     * once with no dialog; otherwise the dialog shows the count minus one, so 3 reads as 2
     * remaining. Button 0 confirms and goes through selectSchoolAt.
     */
    protected void confirmChangeSchoolAt(final int position) {
        UserItem userItem = DataBaseManager.getInstance().getTable(UserTable.class).queryFirst("USERID= ?",
                new String[]{Utils.getCurrentUser().userId}, null);
        OnlineSchoolInfo.SchoolItem schoolItem = (OnlineSchoolInfo.SchoolItem) schoolAdapter.getItem(position);
        if (userItem.restModifySchoolTimes < 0) {
            finish();
            if (pageFinishListener != null) {
                pageFinishListener.onSchoolChosen(selectedArea, schoolItem);
            }
        } else {
            DialogUtils.showMessageDialog(getActivity(), "学校信息修改后，将剩余" +
                    (userItem.restModifySchoolTimes - 1) + "次修改机会，是否确认修改?", "确认", "取消", "", new DialogUtils.OnDialogListener() {
                @Override
                public void onDialogResult(FrameDialog dlg, int btnId) {
                    if (btnId == 0) {
                        selectSchoolAt(position);
                    }
                    dlg.dismiss();
                }
            }).show(SelectSchoolNewFragment.this);

        }
    }

    /**
     * Same rule as confirmChangeSchoolAt, but for a school already built from a search result, so
     * confirming finishes directly instead of reading the adapter.
     */
    protected void confirmChangeSchool(final OnlineSchoolInfo.SchoolItem schoolItem) {
        UserItem userItem = DataBaseManager.getInstance().getTable(UserTable.class).queryFirst("USERID= ?",
                new String[]{Utils.getCurrentUser().userId}, null);
        if (userItem.restModifySchoolTimes < 0) {
            finish();
            if (pageFinishListener != null) {
                pageFinishListener.onSchoolChosen(selectedArea, schoolItem);
            }
        } else {
            DialogUtils.showMessageDialog(getActivity(), "学校信息修改后，将剩余" +
                    (userItem.restModifySchoolTimes - 1) + "次修改机会，是否确认修改?", "确认", "取消", "", new DialogUtils.OnDialogListener() {
                @Override
                public void onDialogResult(FrameDialog dlg, int btnId) {
                    if (btnId == 0) {
                        finish();
                        if (pageFinishListener != null) {
                            pageFinishListener.onSchoolChosen(selectedArea, schoolItem);
                        }
                    }
                    dlg.dismiss();
                }
            }).show(SelectSchoolNewFragment.this);
        }
    }

    /**
     * Header rows carry an empty schoolId, so clicks on them fall through without finishing.
     */
    protected void selectSchoolAt(int position) {
        Object item = schoolAdapter.getItem(position);
        OnlineSchoolInfo.SchoolItem schoolItem = (OnlineSchoolInfo.SchoolItem) item;
        if (schoolItem != null && !TextUtils.isEmpty(schoolItem.schoolId)) {
            finish();
            if (pageFinishListener != null) {
                pageFinishListener.onSchoolChosen(selectedArea, schoolItem);
            }
        }
    }

    /**
     * Returns silently unless fine or coarse location is granted. The GPS provider is used only
     * with fine permission, while the network provider needs just the check at the top.
     */
    private void requestLocation() {
        // 获取位置管理服务
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) !=
                PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getActivity(),
                Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            return;
        }


        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null) {
            return;
        }

        // Cleared on every request, so a reload from the province tab geocodes a new fix.
        locationResolved = false;
        List<String> providers = locationManager.getAllProviders();
        if (providers.contains(LocationManager.GPS_PROVIDER) && ActivityCompat.checkSelfPermission(getActivity(),
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // 通过GPS定位
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 30000, 5, locationListener);
            Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            handleLocation(location);
        }
        if (providers.contains(LocationManager.NETWORK_PROVIDER)) {
            // 通过网络来定位
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 30000, 5, locationListener);
            Location location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            handleLocation(location);
        }
    }

    /**
     * Only location changes are handled; provider status callbacks are left empty.
     */
    LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            handleLocation(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

        @Override
        public void onProviderEnabled(String provider) {

        }

        @Override
        public void onProviderDisabled(String provider) {

        }
    };

    /**
     * Null fixes are ignored. The first real fix stops updates from both providers, since they
     * share one listener, and is geocoded on the executor because the geocoder call blocks. The
     * result is posted back so currentRegion is written on the UI thread.
     */
    private void handleLocation(Location location) {
        if (location == null) {
            return;
        } else {
            if (!locationResolved) {
                locationResolved = true;
                locationManager.removeUpdates(locationListener);
                final Location fix = location;
                getExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        final String region = lookupAreaFromLocation(fix);
                        UiThreadHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                currentRegion = region;
                            }
                        });
                    }
                });
            }
        }


    }

    /**
     * Returns the key of the matched county, or "" when there is no geocoder, no address, an
     * IOException, or no county match.
     */
    private String lookupAreaFromLocation(Location location) {
        Geocoder geocoder = new Geocoder(getActivity());
        String currentRegion = "";
        if (Geocoder.isPresent()) {
            try {
                List<Address> addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                if (addresses.size() > 0) {
                    Address address = addresses.get(0);
                    //省
                    String adminArea = address.getAdminArea();
                    if (!TextUtils.isEmpty(adminArea)) {
                        // A name containing either suffix character loses its last character, so a
                        // name ending in the province character matches the shorter name in the
                        // region list.
                        if (adminArea.contains("市") || adminArea.contains("省")) {
                            adminArea = adminArea.substring(0, adminArea.length() - 1);
                        }
                    }
                    //市
                    String locality = address.getLocality();
                    if (!TextUtils.isEmpty(locality) && locality.contains("市")) {
                        locality = locality.substring(0, locality.length() - 1);
                    }
                    //区 县
                    String subLocality = address.getSubLocality();


                    CityItem provinceChosen = null, cityChosen = null, countyChosen = null;
                    if (!TextUtils.isEmpty(adminArea)) {
                        for (int i = 0; i < provinceItems.size(); i++) {
                            if (!TextUtils.isEmpty(provinceItems.get(i).name)) {
                                // Names match when either contains the other, and the first match
                                // in list order wins. Rows with an empty name are skipped.
                                if (adminArea.contains(provinceItems.get(i).name) || provinceItems.get(i).name.contains(adminArea)) {
                                    provinceChosen = provinceItems.get(i);
                                    break;
                                }
                            }
                        }
                    }
                    if (provinceChosen != null && provinceChosen.children != null && !TextUtils.isEmpty(locality)) {
                        for (int i = 0; i < provinceChosen.children.size(); i++) {
                            if (!TextUtils.isEmpty(provinceChosen.children.get(i).name)) {
                                if (locality.contains(provinceChosen.children.get(i).name) || provinceChosen.children.get(i).name.contains(locality)) {
                                    cityChosen = provinceChosen.children.get(i);
                                    break;
                                }
                            }
                        }
                    }
                    // With no city match, the sub-locality is tried directly against the
                    // province's children, which covers municipalities whose children are
                    // districts.
                    if (cityChosen == null) {//直辖市
                        if (provinceChosen != null && provinceChosen.children != null && !TextUtils.isEmpty(subLocality)) {
                            for (int i = 0; i < provinceChosen.children.size(); i++) {
                                if (!TextUtils.isEmpty(provinceChosen.children.get(i).name)) {
                                    if (subLocality.contains(provinceChosen.children.get(i).name) || provinceChosen.children.get(i).name.contains(subLocality)) {
                                        countyChosen = provinceChosen.children.get(i);
                                        break;
                                    }
                                }
                            }
                        }
                    } else {
                        if (cityChosen.children != null && !TextUtils.isEmpty(subLocality)) {
                            for (int i = 0; i < cityChosen.children.size(); i++) {

                                if (!TextUtils.isEmpty(cityChosen.children.get(i).name)) {
                                    if (subLocality.contains(cityChosen.children.get(i).name) || cityChosen.children.get(i).name.contains(subLocality)) {
                                        countyChosen = cityChosen.children.get(i);
                                        break;
                                    }
                                }
                            }
                        }
                    }

                    // Only a county-level match gives a region; a matched province or city alone
                    // still returns "".
                    if (countyChosen != null) {
                        return countyChosen.key;
                    }

                }
            } catch (IOException e) {
                // 地理编码失败时返回空区域
            }
        }
        return currentRegion;
    }

    void hideKeyboard() {
        InputMethodManager im = (InputMethodManager) searchEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        im.hideSoftInputFromWindow(searchEdit.getWindowToken(),
                InputMethodManager.RESULT_UNCHANGED_SHOWN);
    }


    /**
     * Finishes the phone call that showCustomerServiceDialog could not place because CALL_PHONE
     * was missing. Other permissions are ignored.
     */
    private PermissionRequestListener permissionListener = new PermissionRequestListener() {
        @Override
        public void onRationale(String permission) {
        }

        @Override
        public void onGranted(String permission) {
            if (permission.equals(Manifest.permission.CALL_PHONE)) {

                // Dashes and spaces are removed before building the tel: URI, so "12-34 56" dials
                // "123456".
                String phone = servicePhoneView.getText().toString().replace("-", "").replace(" ", "");
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
                getActivity().startActivity(intent);
            }
        }

        @Override
        public void onDenied(String permission) {
            if (permission.equals(Manifest.permission.CALL_PHONE)) {
                permissionService.showPermissionSettingDialog(SelectSchoolNewFragment.this);
            }
        }

    };

    /**
     * The listener is read only at the moment a school is chosen, so it may be set any time before
     * then.
     */
    public void setOnPageFinishListener(OnPageFinishListener listener) {
        this.pageFinishListener = listener;
    }

    public interface OnPageFinishListener {
        void onSchoolChosen(CityItem area, OnlineSchoolInfo.SchoolItem schoolItem);
    }

    /**
     * Button 0 means call. With CALL_PHONE granted it dials at once; otherwise it requests the
     * permission and leaves the call to permissionListener.onGranted. The dialog is stored and
     * shown only when not already on screen.
     */
    private void showCustomerServiceDialog() {
        customerServiceDialog = DialogUtils.showMessageDialog(getActivity(), "客服电话", "拨打", "取消", servicePhoneView.getText().toString(),
                new DialogUtils.OnDialogListener() {
                    @Override
                    public void onDialogResult(FrameDialog dlg, int btnId) {
                        if (btnId == 0) {
                            //权限申请
                            if (permissionService.checkPermission(SelectSchoolNewFragment.this, Manifest.permission.CALL_PHONE)) {
                                String phone = servicePhoneView.getText().toString().replace("-", "").replace(" ", "");
                                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
                                getActivity().startActivity(intent);
                            } else {
                                permissionService.requestPermissions(SelectSchoolNewFragment.this,
                                        new String[]{Manifest.permission.CALL_PHONE});
                            }
                        }
                        dlg.dismiss();
                    }
                }
        );
        if (!customerServiceDialog.isShown()) {
            customerServiceDialog.show(this);
        }
    }

}
