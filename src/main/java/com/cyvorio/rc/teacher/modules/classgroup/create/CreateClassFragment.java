/*
 * Lets a teacher choose grade and class-number pairs and create those classes on the server. Every
 * request goes through loadData: onProcess does the network work for each type value, and onGet or
 * onFail handles the result. Type 1 fetches the class quota and then builds the six-grade list and
 * the class grid. Taps on the grid keep selectedClassMap and the chip views in selectedContainer
 * in step. Confirm sends type 2; a "30000" failure opens a dialog that sends a join request (type
 * 3) or resubmits with force "1".
 */
package com.cyvorio.rc.teacher.modules.classgroup.create;

import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.clientlog.LogUtil;
import com.solsabex.framework.database.DataBaseManager;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.solsabex.framework.utils.UIUtils;
import com.solsabex.framework.utils.VersionUtils;
import com.cyvorio.rc.teacher.App;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.OnlineServices;
import com.cyvorio.rc.teacher.modules.beans.OnlineClassInfo;
import com.cyvorio.rc.teacher.modules.beans.OnlineCreateNewClassInfo;
import com.cyvorio.rc.teacher.modules.beans.OnlineJoinClasses;
import com.cyvorio.rc.teacher.modules.beans.OnlineTextAndCheckInfo;
import com.cyvorio.rc.teacher.modules.classgroup.create.adapter.CreateClassAdapter;
import com.cyvorio.rc.teacher.modules.classgroup.create.adapter.CreateGradeAdapter;
import com.cyvorio.rc.teacher.modules.database.tables.ClassTable;
import com.cyvorio.rc.teacher.modules.dialog.JoinExistClassDialog;
import com.cyvorio.rc.teacher.modules.homework.recommend.MainRecommendHomeworkFragment;
import com.cyvorio.rc.teacher.modules.main.WebFragment;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.modules.message.MainMessageFragment;
import com.cyvorio.rc.teacher.modules.publicbenefit.PublicBenefitDialog;
import com.cyvorio.rc.teacher.modules.schoolservice.homeschool.MainClassesFragment;
import com.cyvorio.rc.teacher.modules.utils.ActionUtils;
import com.cyvorio.rc.teacher.modules.utils.BoxLogUtils;
import com.cyvorio.rc.teacher.modules.utils.EventConsts;
import com.cyvorio.rc.teacher.modules.utils.PreferencesController;
import com.cyvorio.rc.teacher.modules.utils.ToastUtil;
import com.cyvorio.rc.teacher.modules.utils.UmengUtils;
import com.cyvorio.rc.teacher.modules.utils.Utils;
import com.cyvorio.rc.teacher.widgets.FlowBreakLayout;
import com.cyvorio.rc.teacher.widgets.dialog.FrameDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uses the two adapters' shared item lists as the only model for both lists, so toggling an item's
 * checked flag and calling notifyDataSetChanged redraws that item.
 */
public class CreateClassFragment extends BaseUIFragment<UIFragmentHelper> {
    private ListView listView;
    private GridView gridView;

    private List<OnlineTextAndCheckInfo> gradeItems;
    private List<OnlineTextAndCheckInfo> classItems;

    private CreateGradeAdapter gradeAdapter;
    private CreateClassAdapter classAdapter;

    private FlowBreakLayout selectedContainer;

    /**
     * Keyed by grade name plus class text, for example "一年级3班", with the request object
     * {"grade":"1","classNumber":"3"}; its values become the JSON array posted on confirm.
     */
    private Map<String, JSONObject> selectedClassMap = new HashMap<>();
    /**
     * Chip view for each key in selectedClassMap, so a class can be removed by the same name it
     * was added under.
     */
    private Map<String, View> selectedViews = new HashMap<>();
    private TextView confirmView;
    private ScrollView scrollView;
    private TextView maxTipView;
    private int classCountLimit;//每个年级可选的班级数，不大于0时为24
    private String fromSource;//区别在哪里调起：从注册流程跳转创建班级
    private String sourceTag;//跳转来源

    /**
     * Match the first grade entry that initData marks as checked, so clicks before any grade
     * change go to grade 1.
     */
    private String currentGrade = "1";
    private String currentGradeName = "一年级";


    /**
     * Placeholder until the quota response replaces it with maxCount minus createdCount.
     */
    private int maxClassCount = 8;
    /**
     * Request type ids passed to loadData and compared in onProcess, onGet and onFail; the join
     * request uses the literal 3.
     */
    private int loadClassCountType = 1;
    private int createClassType = 2;
    /**
     * Rebuilt from selectedClassMap each time it is sent, so it always mirrors the current
     * selections.
     */
    private JSONArray paramArray = new JSONArray();


    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
        Bundle args = getArguments();
        if (args != null) {
            // "source" defaults to empty, which turns off the source-tagged events on confirm and
            // on destroy.
            fromSource = args.getString("from");
            sourceTag = args.getString("source", "");
        }
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.fragment_create_multi_class, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);

        getUIFragmentHelper().getTitleBar().setBackgroundColor(getResources().getColor(R.color.white));
        getUIFragmentHelper().getTitleBar().setTitle("新建班级");

        listView = (ListView) view.findViewById(R.id.lv_create_class_grade);
        gridView = (GridView) view.findViewById(R.id.gv_create_class);

        scrollView = (ScrollView) view.findViewById(R.id.scrollView);
        maxTipView = (TextView) view.findViewById(R.id.tv_show_max);

        // Stretches the content to fill the ScrollView when it is shorter than the screen.
        scrollView.setFillViewport(true);


        confirmView = (TextView) view.findViewById(R.id.tv_confirm);

        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chip map is checked instead of selectedClassMap; updateSelectedClass keeps
                // the two at the same size.
                if (selectedViews.size() == 0) {
                    ToastUtil.showToast(getActivity(), "请选择班级");
                    return;
                }
                // 友盟
                HashMap<String, String> umengEvent = new HashMap<>();
                umengEvent.put("subject", Utils.getSubject());
                UmengUtils.logEvent(BoxLogUtils.EnglishHWLog.CREATE_CLASS_CONFIRM, umengEvent);

                HashMap<String, String> builder = new HashMap<String, String>();
                builder.put("subject", Utils.getSubject());
                BoxLogUtils.logEventWithParams(BoxLogUtils.EnglishHWLog.CREATE_CLASS_CONFIRM, builder, false);
                if (!TextUtils.isEmpty(sourceTag)) {
                    HashMap<String, String> builder2 = new HashMap<String, String>();
                    builder2.put("source", sourceTag);
                    BoxLogUtils.logEventWithParams("zc1p", builder2, false);
                }
                // The first attempt sends force "0"; retries after the join dialog send "1".
                loadData(createClassType, 2, "0");
            }
        });

        selectedContainer = (FlowBreakLayout) view.findViewById(R.id.ll_container);
        // Four columns, matching the divide-by-4 chip width in updateSelectedClass.
        selectedContainer.setColumnCount(4);
        selectedContainer.setInterval(UIUtils.dip2px(10.0F));

        classItems = new ArrayList<>();
        gradeItems = new ArrayList<>();

        gradeAdapter = new CreateGradeAdapter(getActivity(), gradeItems);
        classAdapter = new CreateClassAdapter(getActivity(), classItems);

        listView.setAdapter(gradeAdapter);
        gridView.setAdapter(classAdapter);

        // Nothing else is filled in until the quota result reaches onGet and calls initData.
        loadData(loadClassCountType, 1);

        // 友盟
        HashMap<String, String> umengEvent2 = new HashMap<>();
        umengEvent2.put("subject", Utils.getSubject());
        UmengUtils.logEvent(BoxLogUtils.EnglishHWLog.CREATE_CLASS_SHOW, umengEvent2);

        HashMap<String, String> builder2 = new HashMap<String, String>();
        builder2.put("subject", Utils.getSubject());
        BoxLogUtils.logEventWithParams(BoxLogUtils.EnglishHWLog.CREATE_CLASS_SHOW, builder2, false);
    }

    @Override
    public BaseObject onProcess(int type, int flags, Object... objParams) {
        // Builds the request from the type; the object returned here is what onGet or onFail
        // receives.
        if (type == loadClassCountType) {
            String url = OnlineServices.getClassCountUrl();
            return new DataAcquirer<OnlineClassInfo>().get(url, new OnlineClassInfo());
        } else if (type == createClassType) {
            String url = OnlineServices.getCreateClassUrl();
            if (selectedClassMap == null) {
                ToastUtil.showToast(getActivity(), "请选择班级");
                return null;
            }

            // The map's iteration order is not the order of selection, so the posted array may be
            // in any order.
            Iterator<JSONObject> iterator = selectedClassMap.values().iterator();
            paramArray = new JSONArray();
            while (iterator.hasNext()) {
                paramArray.put(iterator.next());
            }
            LogUtil.d("jdoe", "param:" + paramArray.toString());
            String force = (String) objParams[0];
            // The force flag comes from the first loadData argument.
            ArrayList pairs = OnlineServices.dataAndForceParams(paramArray.toString(), force);
            OnlineCreateNewClassInfo onlineClassInfo = new DataAcquirer<OnlineCreateNewClassInfo>().post(url, pairs, new OnlineCreateNewClassInfo());
            // On success the teacher's class list is fetched again and written over the local
            // ClassTable before onGet runs; a failed refresh leaves the table as it was, but the
            // creation result is still returned.
            if (onlineClassInfo.isAvailable()) {
                OnlineClassInfo onlineClassJson = new DataAcquirer<OnlineClassInfo>().get(OnlineServices.getMyClassUrl(), new OnlineClassInfo());
                if (onlineClassJson.isAvailable()) {
                    DataBaseManager.getInstance().getTable(ClassTable.class).replaceAll(onlineClassJson.classItems);
                }
            }
            return onlineClassInfo;
        }else if (type == 3){
            // joinClassInfo was set by the dialog listener just before loadData(3, 2) was called.
            return new DataAcquirer<OnlineCreateNewClassInfo>().post(OnlineServices.getJoinClassUrl(), OnlineServices.buildClassIdParams2(joinClassInfo.classId), new OnlineCreateNewClassInfo());
        }
        return super.onProcess(type, flags, objParams);
    }

    @Override
    public void onGet(int type, int flags, BaseObject baseObject, Object... objParams) {
        super.onGet(type, flags, baseObject, objParams);
        if (type == loadClassCountType) {
            OnlineClassInfo onlineClassInfo = (OnlineClassInfo) baseObject;
            // Classes that can still be created, for example a maxCount of 10 with 3 created gives
            // 7; zero or less blocks every new selection in the grid.
            maxClassCount = onlineClassInfo.maxCount - onlineClassInfo.createdCount;

            maxTipView.setText("您最多可创建" + maxClassCount + "个班");
            classCountLimit = onlineClassInfo.classNumberLimit;
            // Runs only after the limits are known, so the grid size uses classCountLimit.
            initData();
        } else if (type == createClassType) {
            ToastUtil.showToast(getActivity(), "创建成功");
            ActionUtils.sendClassInfoChange();
            ActionUtils.notifyClassInfoRefresh(this, 1);

            // The current fragments are closed before the success web page is shown.
            removeAllFragment();

            // 创建班级后设ui置为消失状态
            PreferencesController.putBoolean("create_or_join_class_on_register" + Utils.getCurrentUserId(), false);

            OnlineCreateNewClassInfo onlineCreateNewClassInfo = (OnlineCreateNewClassInfo) baseObject;
            String classinfo = buildClassInfoJson(onlineCreateNewClassInfo);

            Bundle bundle = new Bundle();
            bundle.putString(WebFragment.TITLE, "创建成功");
            // Teachers arriving from registration get a "from" marker for the web page and no
            // benefit dialog.
            if (android.text.TextUtils.equals(fromSource, "from_register")) {
                bundle.putString("from", "from_register_create_class");
            } else {
                // 新注册的老师不显示公益版弹框
                showPublicBenefitDialog(onlineCreateNewClassInfo, "创建班级成功");
            }

            // The share URL already holds a query string, so more parameters are appended with
            // "&". The teacher name and classInfo are encoded, and classInfo is a JSON array
            // string.
            String url = onlineCreateNewClassInfo.shareUrl + "&teacherName=" + Uri.encode(onlineCreateNewClassInfo.teacherName) +
                    "&subject=" + onlineCreateNewClassInfo.subject + "&isGivenCoin=" + onlineCreateNewClassInfo.giveCoin +
                    "&classInfo=" + Uri.encode(classinfo) +
                    "&token=" + Utils.getCurrentUserId() + "&source=androidRCTeacher" + "&version=" + String.valueOf(VersionUtils.getVersionCode(App.getAppContext()));
            // The URL ends with the build's version code.
            bundle.putString(WebFragment.WEBURL, url);
            WebFragment f = (WebFragment) Fragment.instantiate(getActivity(), WebFragment.class.getName(), bundle);
            showFragment(f);

        }else if (type == 3){
            // The join response reuses the creation response type so it can feed the benefit
            // dialog.
            OnlineCreateNewClassInfo onlineCreateNewClassInfo = (OnlineCreateNewClassInfo) baseObject;
            ActionUtils.sendClassInfoChange();
            PreferencesController.putBoolean("create_or_join_class_on_register" + Utils.getCurrentUserId(), false);
            ToastUtil.showToast(getActivity(), "申请已发送");
            // Removes the entry that has this class name as its key; any selections that are still
            // left are posted again below.
            selectedClassMap.remove(joinClassInfo.className);
            // The dialog stays open until the join succeeds.
            joinExistDialog.finish();
            if (!android.text.TextUtils.equals(fromSource, "from_register")) {
                showPublicBenefitDialog(onlineCreateNewClassInfo, "加班成功");
            }
            // With selections left, creation is retried with force "1"; with none left, the flow
            // closes.
            if (selectedClassMap.size() > 0) {
                loadData(createClassType, 2, "1");
            } else {
                removeAllFragment();
            }
        }
    }

    @Override
    public void onFail(int type, int flags, BaseObject baseObject, Object... objParams) {
        // A null result or any other code falls through to the base class's failure handling.
        if (baseObject != null) {
            // This raw result code opens the join-existing-class dialog instead of an error, with
            // the current selections passed as "reqData".
            if ("30000".equals(baseObject.getRawResult())) {
                // Restores the content view so the dialog is shown over the selection screen.
                showContent();
                Iterator<JSONObject> iterator = selectedClassMap.values().iterator();
                paramArray = new JSONArray();
                while (iterator.hasNext()) {
                    paramArray.put(iterator.next());
                }
                Bundle data = new Bundle();
                data.putString("reqData", paramArray.toString());
                showJoinExistClassDialog(data);
            } else {
                super.onFail(type, flags, baseObject, objParams);
            }
        } else {
            super.onFail(type, flags, baseObject, objParams);
        }
    }

    private void initData() {
        // Class count per grade: classCountLimit when positive, else 24; a limit of 10 gives items
        // "1班" to "10班" with values "1" to "10".
        int size = 24;
        if (classCountLimit > 0) {
            size = classCountLimit;
        }
        for (int i = 1; i <= size; i++) {
            OnlineTextAndCheckInfo info = new OnlineTextAndCheckInfo();
            info.value = "" + i;
            info.text = i + "班";
            info.checked = false;
            classItems.add(info);
        }
        // Six fixed grades with gradeId "1" to "6"; only the first starts as checked.
        OnlineTextAndCheckInfo classinfo1 = new OnlineTextAndCheckInfo();
        classinfo1.gradeId = "1";
        classinfo1.checked = true;
        classinfo1.text = "一年级";
        gradeItems.add(classinfo1);

        OnlineTextAndCheckInfo classinfo2 = new OnlineTextAndCheckInfo();
        classinfo2.gradeId = "2";
        classinfo2.checked = false;
        classinfo2.text = "二年级";
        gradeItems.add(classinfo2);

        OnlineTextAndCheckInfo classinfo3 = new OnlineTextAndCheckInfo();
        classinfo3.gradeId = "3";
        classinfo3.checked = false;
        classinfo3.text = "三年级";
        gradeItems.add(classinfo3);

        OnlineTextAndCheckInfo classinfo4 = new OnlineTextAndCheckInfo();
        classinfo4.gradeId = "4";
        classinfo4.checked = false;
        classinfo4.text = "四年级";
        gradeItems.add(classinfo4);

        OnlineTextAndCheckInfo classinfo5 = new OnlineTextAndCheckInfo();
        classinfo5.gradeId = "5";
        classinfo5.checked = false;
        classinfo5.text = "五年级";
        gradeItems.add(classinfo5);

        OnlineTextAndCheckInfo classinfo6 = new OnlineTextAndCheckInfo();
        classinfo6.gradeId = "6";
        classinfo6.checked = false;
        classinfo6.text = "六年级";
        gradeItems.add(classinfo6);

        gradeAdapter.notifyDataSetChanged();
        classAdapter.notifyDataSetChanged();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping the grade already selected does nothing, which avoids a needless redraw
                // and scroll.
                if (((OnlineTextAndCheckInfo) gradeAdapter.getItem(position)).checked) {
                    return;
                }
                for (int i = 0; i < parent.getCount(); i++) {
                    ((OnlineTextAndCheckInfo) gradeAdapter.getItem(i)).checked = false;
                }
                ((OnlineTextAndCheckInfo) gradeAdapter.getItem(position)).checked = true;
                currentGrade = ((OnlineTextAndCheckInfo) gradeAdapter.getItem(position)).gradeId;
                currentGradeName = ((OnlineTextAndCheckInfo) gradeAdapter.getItem(position)).text;

                // One class list is shared by all grades, so its checked flags are rebuilt from
                // selectedClassMap for the new grade; "2班" is checked under 二年级 only if "二年级2班" is
                // a key.
                for (int i = 0; i < classItems.size(); i++) {
                    if (selectedClassMap.containsKey(currentGradeName + classItems.get(i).text)) {
                        classItems.get(i).checked = true;

                    } else {
                        classItems.get(i).checked = false;
                    }
                }

                classAdapter.setItems(classItems);

                // smoothScrollToPositionFromTop needs API level 11, so older devices keep their
                // scroll position.
                if (Build.VERSION.SDK_INT >= 11) {
                    gridView.smoothScrollToPositionFromTop(0, 0);
                }
                classAdapter.notifyDataSetChanged();

                gradeAdapter.notifyDataSetChanged();

            }
        });

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final OnlineTextAndCheckInfo info = (OnlineTextAndCheckInfo) classAdapter.getItem(position);
                // Only selecting a new class is limited; unchecking is always allowed. With
                // maxClassCount 7 and 7 keys, an eighth tap shows the limit toast.
                if (!info.checked && (maxClassCount == 0 || (selectedClassMap.keySet() != null && selectedClassMap.keySet().size() >= maxClassCount))) {
                    ToastUtil.showToast(getActivity(), "班级数已达上限");
                    return;
                }
                // The flag is flipped first and the map then follows it, so the map and the
                // checked state cannot drift apart.
                info.checked = !info.checked;
                if (selectedClassMap.containsKey(currentGradeName + info.text)) {
                    if (!info.checked) {
                        selectedClassMap.remove(currentGradeName + info.text);
                        updateSelectedClass(0, currentGradeName + info.text);
                    }
                } else {
                    if (info.checked) {
                        JSONObject object = new JSONObject();
                        try {
                            object.put("grade", currentGrade);
                            object.put("classNumber", info.value);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // A JSONException is only printed, so the map could then hold an object
                        // missing a field.
                        selectedClassMap.put(currentGradeName + info.text, object);
                        updateSelectedClass(1, currentGradeName + info.text);
                    }
                }
                classAdapter.notifyDataSetChanged();
            }
        });

        // Stops the outer ScrollView from taking drags that start on the grid, so the grid can
        // scroll itself; the block ends on ACTION_UP. Returning false leaves normal click handling
        // in place.
        gridView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (view.getId() == R.id.gv_create_class) {
                    view.getParent().requestDisallowInterceptTouchEvent(true);
                    if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
                        view.getParent().requestDisallowInterceptTouchEvent(false);
                    }
                }
                return false;
            }
        });
    }

    /**
     * type 0 removes the chip for classname and type 1 adds one; adding a name that already has a
     * chip does nothing.
     */
    private void updateSelectedClass(int type, String classname) {
        if (type == 0) {
            if (selectedViews.containsKey(classname)) {
                selectedContainer.removeView(selectedViews.get(classname));
                selectedViews.remove(classname);
            }
        } else if (type == 1) {
            if (selectedViews.containsKey(classname)) return;
            View itemView = View.inflate(getActivity(), R.layout.layout_selected_class_item, null);
            TextView tvchild = (TextView) itemView.findViewById(R.id.child);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tvchild.getLayoutParams();
            // Four chips share the screen width minus 70dp of margins and gaps; if the screen is
            // 1080px wide and dip2px(70) gives 210, each chip is (1080 - 210) / 4 = 217px wide.
            params.width = (UIUtils.getScreenWidth(getActivity()) - UIUtils.dip2px(70.0F)) / 4;
            tvchild.setLayoutParams(params);
            tvchild.setText(classname);
            selectedViews.put(classname, itemView);
            selectedContainer.addView(itemView);
        }
    }

    /**
     * Kept so the type 3 success path can close the dialog.
     */
    private JoinExistClassDialog joinExistDialog;

    /**
     * 弹窗显示已加入其他班级
     */
    private void showJoinExistClassDialog(Bundle data) {
        joinExistDialog = FrameDialog.createCenterDialog(getActivity(),
                JoinExistClassDialog.class, 0, data);
        // Touching outside does not close the dialog, so the teacher must pick a class or choose
        // to continue creating.
        joinExistDialog.setCanceledOnTouchOutside(false);
        joinExistDialog.setJoinClassListener(joinClassListener);
        joinExistDialog.show(CreateClassFragment.this);
    }

    /**
     * Shared between the listener, onProcess and onGet for request type 3.
     */
    OnlineJoinClasses.JoinClassesInfo joinClassInfo;
    private JoinExistClassDialog.OnJoinClassListener joinClassListener = new JoinExistClassDialog.OnJoinClassListener() {
        @Override
        public void onClassSelected(OnlineJoinClasses.JoinClassesInfo joinClassesInfo) {
            joinClassInfo = joinClassesInfo;
            // A null choice sends no request and leaves the dialog open.
            if (joinClassInfo != null) {
                loadData(3, 2);
            }
        }

        @Override
        public void onJumpAction() {
            // Posts the same selections again with force "1".
            loadData(createClassType, 2, "1");
        }
    };

    private void showPublicBenefitDialog(OnlineCreateNewClassInfo createNewClassInfo, String title) {
        // The dialog appears at most once per user: the per-user preference is set to 1 before it
        // is shown, and a zero welfareStar skips it entirely.
        if (createNewClassInfo.welfareStar <= 0 || PreferencesController.getIntWithDefault("hasShowBenefit_add_class" + Utils.getCurrentUserId(), 0) == 1) {
            return;
        }
        PublicBenefitDialog dialog = FrameDialog.createCenterDialog(getActivity(), PublicBenefitDialog.class, 0, null);

        PreferencesController.putInt("hasShowBenefit_add_class" + Utils.getCurrentUserId(), 1);
        dialog.setType(4).setImageUrl(createNewClassInfo.welfareImgUrl)
                .setDetailUrl(createNewClassInfo.welfareJumpUrl).setJoinedClassCount(createNewClassInfo.welfareStar)
                .show(CreateClassFragment.this);
    }

    @Override
    public Class<? extends BaseUIFragment<?>>[] getFriendsTags(Bundle bundle) {
        // Fixed set of fragment classes given to the base class.
        return new Class[]{MainClassesFragment.class, MainRecommendHomeworkFragment.class, MainMessageFragment.class};
    }

    @Override
    public String[] getFriendIds(Bundle bundle) {
        // Fixed friend id list with the single entry "MainClasses".
        return new String[]{"MainClasses"};
    }


    @Override
    public void onDestroyImpl() {
        super.onDestroyImpl();
        // Sent only when a source tag was passed, matching the "zc1p" event sent on confirm.
        if (!TextUtils.isEmpty(sourceTag)) {
            HashMap<String, String> builder2 = new HashMap<String, String>();
            builder2.put("source", sourceTag);
            BoxLogUtils.logEventWithParams("zc1o", builder2, false);
        }
    }

    /**
     * Returns "[]" for a null result or an empty class list; otherwise an array such as
     * [{"className":...,"classCode":...}] in classList order, which the share URL carries encoded.
     */
    String buildClassInfoJson(OnlineCreateNewClassInfo info) {
        JSONArray array = new JSONArray();
        if (info == null || info.classList == null || info.classList.size() <= 0) {
            return array.toString();
        }

        for (int i = 0; i < info.classList.size(); i++) {
            try {
                JSONObject object = new JSONObject();
                object.put("className", info.classList.get(i).className);
                object.put("classCode", info.classList.get(i).classCode);
                array.put(object);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return array.toString();
    }
}
