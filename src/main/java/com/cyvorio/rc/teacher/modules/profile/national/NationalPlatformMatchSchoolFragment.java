/*
 * Lets a teacher match their school to the national platform's school list and submit that choice.
 * On view creation it loads the suggested matches. If there are recommended schools they are shown
 * in a list; otherwise a manual selection entry is shown. Once the match data arrives, it asks for
 * the school list version and refreshes the local school list file in the background when needed.
 * A school can be picked from the list, from a location picker or from a search screen; each path
 * fills the same three selection fields and then posts them (action 1). A successful post opens
 * the result page and closes this one.
 */
package com.cyvorio.rc.teacher.modules.profile.national;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.app.fragment.AnimType;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.solsabex.framework.utils.HttpHelper;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.OnlineServices;
import com.cyvorio.rc.teacher.modules.beans.CityItem;
import com.cyvorio.rc.teacher.modules.beans.NationalCitySchoolVersionBean;
import com.cyvorio.rc.teacher.modules.beans.NationalPlatformMatchSchoolBean;
import com.cyvorio.rc.teacher.modules.beans.NationalPlatformPostSchoolBean;
import com.cyvorio.rc.teacher.modules.dialog.NationalSchoolMatchDialog;
import com.cyvorio.rc.teacher.modules.homework.rvadapter.BaseQuickAdapter;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.modules.profile.adapter.MatchSchoolAdapter;
import com.cyvorio.rc.teacher.modules.utils.BoxLogUtils;
import com.cyvorio.rc.teacher.modules.utils.DialogUtils;
import com.cyvorio.rc.teacher.modules.utils.DirContext;
import com.cyvorio.rc.teacher.modules.utils.PreferencesController;
import com.cyvorio.rc.teacher.widgets.dialog.FrameDialog;

import java.util.ArrayList;

/**
 * Desc:匹配国家中心平台学校
 */

public class NationalPlatformMatchSchoolFragment extends BaseUIFragment<UIFragmentHelper> {

    private TextView selectSchoolText; //学校选项
    private TextView schoolNameText; //学校名称
    private LinearLayout recommendLayout; //推荐学校布局
    private RecyclerView recommendList; //推荐学校列表
    private LinearLayout notMatchLayout; //不匹配选项
    private TextView confirmText; //确定提交

    private NationalPlatformMatchSchoolBean matchData; //匹配学校对象
    private MatchSchoolAdapter adapter; //匹配学校适配器
    /**
     * The selection fields are written by three paths: a click on a recommended item, a location
     * picker pick, or a search pick. They are read only when onProcess builds the action 1 post
     * URL, so each path sets them before it calls loadData(1, 1).
     */
    private String selectedSchoolName; //选择的学校名称
    private String selectedSchoolId; //选择的学校Id
    private String selectedArea; //选择的学校所属地区

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
        BoxLogUtils.logEventWithParams("pp11", null, true);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        // The layout is inflated with no parent; onViewCreatedImpl then looks up its child views.
        return View.inflate(getActivity(), R.layout.layout_national_platform_match_school, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        getUIFragmentHelper().getTitleBar().setTitle("学校名称匹配");
        getUIFragmentHelper().getTitleBar().setBackBtnVisible(true);
        //左上角返回按钮监听
        getUIFragmentHelper().getTitleBar().getTitleBackBtn().setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                Bundle args = new Bundle();
                args.putInt("DIALOG_CREATE_FROM", 1);
                NationalSchoolMatchDialog matchDialog = FrameDialog.createCenterDialog(getActivity(),
                        NationalSchoolMatchDialog.class, 0, args);
                matchDialog.setListener(new NationalSchoolMatchDialog.OnBtnClickListener() {
                    @Override
                    public void onConfirm() {

                    }

                    @Override
                    public void onCancel() {
                        finish();
                    }
                });
                matchDialog.show(NationalPlatformMatchSchoolFragment.this);
                BoxLogUtils.logEventWithParams("ppfh11", null, true);
            }
        });

        selectSchoolText = (TextView) view.findViewById(R.id.tv_select_school);
        schoolNameText = (TextView) view.findViewById(R.id.tv_school_name);
        recommendLayout = (LinearLayout) view.findViewById(R.id.ll_recommend_school);
        recommendList = (RecyclerView) view.findViewById(R.id.rv_recommend_school);
        confirmText = (TextView) view.findViewById(R.id.tv_confirm);
        // The recommended list is a vertical, non-reversed list. The adapter starts with no data
        // and is filled in onGet.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(),
                LinearLayoutManager.VERTICAL, false);
        recommendList.setLayoutManager(layoutManager);
        adapter = new MatchSchoolAdapter(null);
        // The click handler keeps exactly one item selected. It clears the flag on every item,
        // sets it on the clicked one, and redraws the list. It then copies that item's name, id
        // and address into the selection fields. The confirm button is enabled only here, so it
        // stays disabled until a recommended school is chosen.
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter baseQuickAdapter, View view, int i) {
                //清除其它学校的选中状态
                for (Object recommendSchool : baseQuickAdapter.getData()) {
                    ((NationalPlatformMatchSchoolBean.RecommendSchool) recommendSchool).selected = false;
                }
                //设置当前学校被选中
                ((NationalPlatformMatchSchoolBean.RecommendSchool) baseQuickAdapter.getItem(i)).selected = true;

                baseQuickAdapter.notifyDataSetChanged();

                selectedSchoolName = ((NationalPlatformMatchSchoolBean.RecommendSchool) baseQuickAdapter.getItem(i)).orgName;
                selectedSchoolId = ((NationalPlatformMatchSchoolBean.RecommendSchool) baseQuickAdapter.getItem(i)).orgId;
                selectedArea = ((NationalPlatformMatchSchoolBean.RecommendSchool) baseQuickAdapter.getItem(i)).address;
                confirmText.setEnabled(true);
            }
        });
        recommendList.setAdapter(adapter);

        //设置推荐列表头布局
        View headerView = View.inflate(getActivity(), R.layout.national_match_school_header, null);
        // The header and footer are adapter views, not data rows, so they do not take part in the
        // selection loop above.
        adapter.addHeaderView(headerView);

        //设置推荐列表尾布局
        View footView = View.inflate(getActivity(), R.layout.national_match_school_footer, null);
        // The footer's "not matched" row and the selectSchoolText entry share one listener. Both
        // open the location picker, so one route covers users with recommendations and users
        // without them.
        notMatchLayout = (LinearLayout) footView.findViewById(R.id.ll_not_match_layout);
        adapter.addFooterView(footView);
        notMatchLayout.setOnClickListener(new OnSelectSchoolClickListener());
        selectSchoolText.setOnClickListener(new OnSelectSchoolClickListener());

        //提交按钮监听
        confirmText.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                showConfirmDialog();
            }
        });
        //加载数据
        loadDefaultData(1);
    }

    /**
     * 显示提交确认对话框
     */
    private void showConfirmDialog() {
        // The dialog text is the string resource formatted with the currently selected school
        // name.
        String dialogMessage = String.format(getContext().getString(R.string.national_platform_school_title), selectedSchoolName);
        DialogUtils.showMessageDialog(getActivity(), dialogMessage, "确定", "取消", "", new DialogUtils.OnDialogListener() {
            @Override
            public void onDialogResult(FrameDialog dialog, int result) {
                // Only result 0 submits the selection (action 1) and logs the event. The dialog is
                // dismissed for every result.
                if (result == 0) {
                    loadData(1, 1);
                    BoxLogUtils.logEventWithParams("ppqd11", null, true);
                }
                dialog.dismiss();
            }
        }).show(NationalPlatformMatchSchoolFragment.this);
    }

    @Override
    public void onPreAction(int action, int mode) {
        super.onPreAction(action, mode);
        showContent();
    }


    /**
     * This runs the request for each action and returns the parsed bean, which onGet or onFail
     * then receives. Action 2 gets the city school list version, action 1 posts the selected
     * school, and anything else gets the match suggestions.
     */
    @Override
    public BaseObject onProcess(int action, int page, Object... objects) {
        DataAcquirer<BaseObject> dataAcquirer = new DataAcquirer<BaseObject>();
        String url;
        if (action == 2) {
            url = OnlineServices.getCitySchoolVersionUrl();
            return dataAcquirer.get(url, new NationalCitySchoolVersionBean());
        } else if (action == 1) {
            // The post URL is built from the three selection fields at request time, so it uses
            // whatever the most recent selection path stored.
            url = OnlineServices.getNationalPostSchoolUrl(selectedSchoolId, selectedSchoolName, selectedArea);
            return dataAcquirer.get(url, new NationalPlatformPostSchoolBean());
        } else {
            url = OnlineServices.getMatchSchoolUrl();
            return dataAcquirer.get(url, new NationalPlatformMatchSchoolBean());
        }
    }

    @Override
    public void onGet(int action, int mode, BaseObject baseObject, Object... objects) {
        super.onGet(action, mode, baseObject, objects);
        if (action == 2) {
            NationalCitySchoolVersionBean versionBean = (NationalCitySchoolVersionBean) baseObject;
            // A download starts only if the version bean has both a version and a download URL.
            // downloadSchoolList repeats the URL check and also compares the version.
            if (versionBean != null && !TextUtils.isEmpty(versionBean.version)
                    && !TextUtils.isEmpty(versionBean.downloadUrl)) {
                //下载学校列表文件
                downloadSchoolList(versionBean);
            }
        } else if (action == 1) {
            NationalPlatformPostSchoolBean postSchoolBean = (NationalPlatformPostSchoolBean) baseObject;
            // The school name and address returned by the post are passed to the result page.
            // finish() then removes this page, so back from the result does not return here.
            Bundle bundle = new Bundle();
            bundle.putString("MATCH_SCHOOL_NAME", postSchoolBean.schoolName);
            bundle.putString("MATCH_SCHOOL_ADDRESS", postSchoolBean.schoolAddress);
            showFragment(NationalPlatformMatchResultFragment.class, bundle);
            finish();
        } else {
            // matchData keeps the last match response. Its school name is shown whether or not
            // there are recommendations.
            matchData = (NationalPlatformMatchSchoolBean) baseObject;
            schoolNameText.setText(matchData.schoolName);
            // A null or empty recommendation list falls to the manual branch. That branch hides
            // the list and shows the select entry, the same state onFail sets.
            if (matchData.recommendSchools != null && matchData.recommendSchools.size() > 0) {
                //显示推荐学校列表
                recommendLayout.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility((View) recommendLayout, View.VISIBLE);
                //隐藏底部匹配学校布局
                selectSchoolText.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility((View) selectSchoolText, View.GONE);
                //适配器加载匹配学校数据
                adapter.setNewData(matchData.recommendSchools);
            } else {
                //隐藏推荐学校列表
                recommendLayout.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility((View) recommendLayout, View.GONE);
                //显示底部匹配学校布局
                selectSchoolText.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility((View) selectSchoolText, View.VISIBLE);
            }
            //获取学校列表版本信息
            loadData(2, 1);
        }
    }

    @Override
    public void onFail(int action, int mode, BaseObject baseObject, Object... objects) {
        super.onFail(action, mode, baseObject, objects);
        showContent();
        if (action != 1 && action != 2) {
            //隐藏推荐学校列表
            recommendLayout.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility((View) recommendLayout, View.GONE);
            //显示底部匹配学校布局
            selectSchoolText.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility((View) selectSchoolText, View.VISIBLE);
        }
    }

    /**
     * 下载匹配学校列表
     *
     * @param versionBean 学校列表版本及下载地址
     */
    private void downloadSchoolList(final NationalCitySchoolVersionBean versionBean) {
        // The locally stored version of the school list file is compared with the server's. Equal
        // versions mean the file is current and no download is done.
        final String localSchoolVersion = PreferencesController.getString("KEY_NATIONAL_CITY_SCHOOL_VERSION");
        //版本相同，不需要下载，下载地址为空，也不需要下载
        if (localSchoolVersion.equals(versionBean.version) || TextUtils.isEmpty(versionBean.downloadUrl)) {
            return;
        }
        //文件已存在，删除旧的国家中心平台学校列表文件，重新下载
        if (DirContext.getNationalSchoolListFile().exists()) {
            DirContext.getNationalSchoolListFile().delete();
        }
        //开始下载文件
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                boolean isDownloadSuccess = HttpHelper.download(versionBean.downloadUrl,
                        DirContext.getNationalSchoolListFile().getAbsolutePath(), null);
                // On success the server version is stored. On failure "0" is stored, so the next
                // comparison differs from any server version other than "0" and the download is
                // tried again.
                if (isDownloadSuccess) {
                    PreferencesController.putString("KEY_NATIONAL_CITY_SCHOOL_VERSION",
                            versionBean.version);
                } else {
                    //如果下载失败，则将版本号置为0
                    PreferencesController.putString("KEY_NATIONAL_CITY_SCHOOL_VERSION",
                            "0");
                }
                return null;
            }
        }.execute();
    }

    /**
     * 跳转到搜索学校fragment
     *
     * @param schoolLocation 学校所在地
     * @param address        地址
     * @param schoolList     学校列表
     */
    private void jumpSearchFragment(String schoolLocation, String address, ArrayList<CityItem> schoolList) {
        // The search screen receives the location, address and candidate list from the picker. Its
        // pick then posts straight away, without the confirm dialog.
        NationalPlatformSearchSchoolFragment searchSchoolFragment =
                newFragment(getActivity(), NationalPlatformSearchSchoolFragment.class);
        Bundle args = new Bundle();
        args.putString("SCHOOL_LOCATION", schoolLocation);
        args.putSerializable("ADDRESS", address);
        args.putSerializable("SCHOOL_LIST", schoolList);
        searchSchoolFragment.setArguments(args);
        searchSchoolFragment.setOnSelectCompletedListener(new NationalPlatformSearchSchoolFragment.OnSelectCompletedListener() {
            @Override
            public void onCityConfirmed(CityItem schoolItem, String schoolLocation) {
                // A null pick leaves the earlier selection as it was and sends nothing.
                if (schoolItem == null) {
                    return;
                }
                selectedSchoolName = schoolItem.name;
                selectedSchoolId = schoolItem.key;
                // Here the area is the location string passed back by the search screen, not a
                // string built from province, city and county.
                selectedArea = schoolLocation;
                loadData(1, 1);
            }
        });
        showFragment(searchSchoolFragment);
    }

    /**
     * 跳转到学校添加fragment
     */
    private void jumpAddFragment() {
        // Adding a new school skips the post. When the add succeeds this page simply closes.
        NationalPlatformAddSchoolFragment addSchoolFragment =
                newFragment(getActivity(), NationalPlatformAddSchoolFragment.class);
        addSchoolFragment.setOnAddSuccessListener(new NationalPlatformAddSchoolFragment.OnAddSuccessListener() {
            @Override
            public void onAddSuccess() {
                finish();
            }
        });
        showFragment(addSchoolFragment);
    }

    /**
     * One listener instance is created for each clickable entry. Each click builds a fresh picker
     * and attaches its three callbacks: pick, search and add.
     */
    class OnSelectSchoolClickListener implements View.OnClickListener {

        @Override
        @Instrumented
        public void onClick(View v) {
            VdsAgent.onClick(this, v);
            NationalPlatformSelectSchoolFragment selectSchoolFragment =
                    newFragment(getActivity(), NationalPlatformSelectSchoolFragment.class);
            selectSchoolFragment.setAnimationType(AnimType.BOTTOM_TO_TOP);
            selectSchoolFragment.setLocationSelectListener(new NationalPlatformSelectSchoolFragment.OnLocationSelectCompletedListener() {
                @Override
                public void onLocationSelected(CityItem province, CityItem city, CityItem county, CityItem school) {
                    // A callback without a school does nothing. Province, city and county may each
                    // be null.
                    if (school == null) {
                        return;
                    }
                    selectedSchoolName = school.name;
                    selectedSchoolId = school.key;
                    // The area string joins the present levels with "_". A separator is added
                    // before city and before county whenever they exist, even if an earlier level
                    // is missing. For example, province "A", city "B" and no county give "A_B". No
                    // province, city "B" and county "C" give "_B_C".
                    StringBuffer area = new StringBuffer();
                    if (province != null) {
                        area.append(province.name);
                    }
                    if (city != null) {
                        area.append("_");
                        area.append(city.name);
                    }
                    if (county != null) {
                        area.append("_");
                        area.append(county.name);
                    }
                    selectedArea = area.toString();
                    loadData(1, 1);
                }
            });
            // The search and add callbacks only forward to this fragment's own navigation helpers,
            // so the picker needs no reference to the other screens.
            selectSchoolFragment.setJumpSearchListener(new NationalPlatformSelectSchoolFragment.OnJumpSearchFragmentListener() {
                @Override
                public void onSearchRequested(String schoolLocation, String address, ArrayList<CityItem> schoolList) {
                    jumpSearchFragment(schoolLocation, address, schoolList);
                }
            });
            selectSchoolFragment.setJumpAddListener(new NationalPlatformSelectSchoolFragment.OnJumpAddFragmentListener() {
                @Override
                public void onAddSchoolRequested() {
                    jumpAddFragment();
                }
            });
            Bundle args = new Bundle();
            // These arguments are set before showFragment, so the picker has them when it is
            // created.
            args.putInt("SELECT_SCHOOL_FROM", 0);
            selectSchoolFragment.setArguments(args);
            showFragment(selectSchoolFragment);
            BoxLogUtils.logEventWithParams("ppxx11", null, true);
        }
    }
}
