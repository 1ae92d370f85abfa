/*
 * Runs a multi-page teacher registration wizard: a swipe-locked view pager shows a confirmation
 * page, a subject page when registerMode is 1, and a class-creation page, and the single action
 * button drives the flow. Child pages report input through the listener fields, which fill the
 * shared user fields and selectedClasses. Each button press calls loadData with a request id.
 * onProcess builds and runs that request, and onGet or onFail reacts to its result by advancing
 * currentStep or opening the join dialog. A per-user preference marks the page as open from view
 * creation until onDestroyImpl.
 */
package com.cyvorio.rc.teacher.modules.main;

import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.app.adapter.SimplePagerAdapter;
import com.solsabex.framework.app.fragment.AnimType;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.bean.KeyValuePair;
import com.solsabex.framework.database.DataBaseManager;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.solsabex.framework.utils.BaseApp;
import com.solsabex.framework.utils.ToastUtils;
import com.solsabex.framework.utils.UIUtils;
import com.solsabex.framework.utils.VersionUtils;
import com.cyvorio.rc.teacher.App;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.OnlineServices;
import com.cyvorio.rc.teacher.modules.beans.OnlineCheckCrossSubject;
import com.cyvorio.rc.teacher.modules.beans.OnlineClassInfo;
import com.cyvorio.rc.teacher.modules.beans.OnlineCreateNewClassInfo;
import com.cyvorio.rc.teacher.modules.beans.OnlineJoinClasses;
import com.cyvorio.rc.teacher.modules.beans.OnlineLoginInfo;
import com.cyvorio.rc.teacher.modules.classgroup.create.RegistCreateClassFragment;
import com.cyvorio.rc.teacher.modules.database.bean.UserItem;
import com.cyvorio.rc.teacher.modules.database.tables.ClassTable;
import com.cyvorio.rc.teacher.modules.database.tables.UserTable;
import com.cyvorio.rc.teacher.modules.dialog.JoinExistClassDialog;
import com.cyvorio.rc.teacher.modules.homework.assignew.common.HomeworkService;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.modules.schoolservice.homeschool.MainClassesFragment;
import com.cyvorio.rc.teacher.modules.services.config.OnlineConfigService;
import com.cyvorio.rc.teacher.modules.utils.ActionUtils;
import com.cyvorio.rc.teacher.modules.utils.BoxLogUtils;
import com.cyvorio.rc.teacher.modules.utils.PreferencesController;
import com.cyvorio.rc.teacher.modules.utils.ToastUtil;
import com.cyvorio.rc.teacher.modules.utils.Utils;
import com.cyvorio.rc.teacher.widgets.NoScrollViewPager;
import com.cyvorio.rc.teacher.widgets.RegisterInfoNav;
import com.cyvorio.rc.teacher.widgets.ViewPagerScroller;
import com.cyvorio.rc.teacher.widgets.dialog.FrameDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class FillPersonalInfoFragment extends BaseUIFragment <UIFragmentHelper> implements View.OnClickListener {

    private NoScrollViewPager viewPager;
    private RegisterInfoNav   navBar;

    private UserConfirmationMessageFragment            confirmFragment;
    private SelectSubjectFragment                      selectSubjectFragment;
    private RegistCreateClassFragment                  createClassFragment;
    private JoinExistClassDialog                       joinClassDialog;
    private SimplePagerAdapter<BaseUIFragment>         pagerAdapter;
    private TextView                                   actionButton;
    private OnlineJoinClasses.JoinClassesInfo          selectedJoinClass;
    /**
     * Value 1 gives three pages (confirm, subject, class); any other value gives two (confirm,
     * class). It selects the log event names, the nav bar mode and which page index onGet moves
     * to.
     */
    private int    registerMode  = 1;
    /**
     * Index of the visible pager page. It is only changed in onGet, and refreshActionState and
     * onClick both branch on it.
     */
    private int    currentStep   = 0;
    private String userName;
    private String schoolName;
    private String districtName;
    private String weixinNumber;
    /**
     * Checked in onClick by substring test against "0", "1", "2" and "10", so the default "0"
     * passes, and so does a value such as "12" because it contains "1".
     */
    private String selectedSubjects = "0";
    /**
     * True only after onInfoWithSubjectChanged and false again after onInfoChanged; it enables the
     * button on page 0.
     */
    private boolean infoComplete;

    /**
     * Keyed by the key the class page reports; the values are sent as one JSON array by request 3
     * and handed to the join dialog. An entry is removed once its class is joined.
     */
    private Map<String,JSONObject> selectedClasses = new HashMap<>();


    /**
     * Receives edits from the confirmation page. Both callbacks copy the name, school, district
     * and WeChat fields, but only the subject variant marks the info complete and replaces
     * selectedSubjects.
     */
    private UserConfirmationMessageFragment.UserInfoSelectListener userInfoListener = new UserConfirmationMessageFragment.UserInfoSelectListener() {
        @Override
        public void onInfoWithSubjectChanged(String name, String schoolName, String subject, String districtName,
                      String insNumber) {
            FillPersonalInfoFragment.this.userName = name;
            FillPersonalInfoFragment.this.schoolName = schoolName;
            FillPersonalInfoFragment.this.selectedSubjects = subject;
            FillPersonalInfoFragment.this.districtName = districtName;
            FillPersonalInfoFragment.this.weixinNumber = insNumber;
            FillPersonalInfoFragment.this.infoComplete = true;
            refreshActionState();
        }

        @Override
        public void onInfoChanged(String name, String schoolName, String districtName, String insNumber) {
            FillPersonalInfoFragment.this.infoComplete = false;
            FillPersonalInfoFragment.this.userName = name;
            FillPersonalInfoFragment.this.schoolName = schoolName;
            FillPersonalInfoFragment.this.districtName = districtName;
            FillPersonalInfoFragment.this.weixinNumber = insNumber;
            refreshActionState();
        }
    };

    /**
     * Only stores the subject string. The button needs no refresh because page 1 in mode 1 is
     * always enabled.
     */
    private SelectSubjectFragment.UserSubjectSelectListener subjectListener = new SelectSubjectFragment.UserSubjectSelectListener() {
        @Override
        public void onSubjectSelected(String subjects) {
            selectedSubjects = subjects;
        }
    };

    /**
     * Adds on select and removes on deselect; a repeated select of the same key keeps the first
     * JSONObject. The map size decides whether the finish button is enabled.
     */
    private RegistCreateClassFragment.GradeClassSelectListener gradeClassListener = new RegistCreateClassFragment.GradeClassSelectListener() {
        @Override
        public void onClassSelected(boolean selected, String key, JSONObject classInfo) {
            if (!selected && selectedClasses.containsKey(key)) {
                selectedClasses.remove(key);
            }
            if (selected && !selectedClasses.containsKey(key)) {
                selectedClasses.put(key, classInfo);
            }
            refreshActionState();
        }
    };

    /**
     * Callbacks from the join-existing-class dialog shown after a create failure with code 30000.
     */
    private JoinExistClassDialog.OnJoinClassListener joinClassListener = new JoinExistClassDialog.OnJoinClassListener() {
        @Override
        public void onClassSelected(OnlineJoinClasses.JoinClassesInfo classInfo) {
            // A null selection is stored but starts no request; request 4 reads
            // selectedJoinClass.classId, so it must be set first.
            selectedJoinClass = classInfo;
            if (selectedJoinClass != null) {
                BoxLogUtils.logEventWithParams("xzbj3", BoxLogUtils.buildBaseParams(), true);
                loadData(4, 2);
            }
        }

        @Override
        public void onJumpAction() {
            BoxLogUtils.logEventWithParams("xzbj2", BoxLogUtils.buildBaseParams(), true);
            // Skipping the join retries class creation with force flag "1".
            loadData(3, 2, "1");
        }
    };

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(false);
        setTitleStyle(1);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.fragment_fill_personal_info, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);

        // Cleared again in onDestroyImpl; the key includes the user id so each account has its own
        // flag.
        PreferencesController.putBoolean("on_fill_personal_info_page" + Utils
                .getCurrentUserId(), true);

        // Pan instead of resize, with the keyboard hidden at start, so the fixed layout computed
        // below is not squeezed.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams
                .SOFT_INPUT_ADJUST_PAN | WindowManager.LayoutParams
                .SOFT_INPUT_STATE_HIDDEN);

        UserItem userItem = Utils.getCurrentUser();
        // Only the in-memory user object gets roleType "0" here; nothing in this method writes it
        // back to the table.
        if (userItem != null && !TextUtils.isEmpty(userItem.userId) && userItem.isRegister
                == -1) {
            userItem.roleType = "0";
        }
        if (registerMode == 1) {
            BoxLogUtils.logEventWithParams("wsxxa1", BoxLogUtils.buildBaseParams(), true);
        } else {
            BoxLogUtils.logEventWithParams("wsxxb1", BoxLogUtils.buildBaseParams(), true);
        }

        // Stays true until class creation (onGet 3) or a join (onGet 4) succeeds.
        PreferencesController.putBoolean("create_or_join_class_on_register" + Utils
                .getCurrentUserId(), true);

        navBar = (RegisterInfoNav)view.findViewById(R.id.page_nav);
        navBar.setMode(registerMode);

        actionButton = (TextView) view.findViewById(R.id.action);
        actionButton.setOnClickListener(this);

        // Positions are taken from the visible window frame once, at view creation. If the frame
        // is 1920 px tall and dip2px(73) returns 219, the button's top margin is 1701 px.
        Rect r = new Rect();
        getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
        RelativeLayout.LayoutParams lpBottom = (RelativeLayout.LayoutParams) actionButton
                .getLayoutParams();
        lpBottom.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        lpBottom.topMargin = r.height() - UIUtils.dip2px(73);

        viewPager = (NoScrollViewPager)view.findViewById(R.id.viewpager);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) viewPager.getLayoutParams();
        // The pager fills the frame height minus dip2px(123), leaving room for the nav bar and the
        // button.
        lp.height = r.height() - UIUtils.dip2px(123);

        // The custom scroller is injected so the setCurrentItem calls in onGet move pages using
        // duration 1000.
        ViewPagerScroller scroller = new ViewPagerScroller(getActivity());
        scroller.setDuration(1000);
        scroller.injectIntoPager(viewPager);

        // The child fragment manager makes the pages children of this fragment.
        pagerAdapter = new SimplePagerAdapter<BaseUIFragment>(getChildFragmentManager());

        // Page order must match currentStep: 0 is confirmation, 1 is subjects in mode 1 or else
        // class creation, and 2 is class creation in mode 1.
        List<BaseUIFragment> fragments = new ArrayList<BaseUIFragment>();

        confirmFragment = newFragment(getActivity(),
                UserConfirmationMessageFragment.class);
        confirmFragment.setAnimationType(AnimType.ANIM_NONE);
        Bundle args = new Bundle();
        // The confirmation page receives the same mode as this wizard.
        args.putInt("register_mode", registerMode);
        confirmFragment.setArguments(args);
        confirmFragment.setUserInfoSelectListener(userInfoListener);
        fragments.add(confirmFragment);

        if (registerMode == 1) {
            selectSubjectFragment = newFragment(getActivity(),
                    SelectSubjectFragment.class);
            selectSubjectFragment.setAnimationType(AnimType.ANIM_NONE);
            selectSubjectFragment.setUserSubjectSelectListener(subjectListener);
            fragments.add(selectSubjectFragment);
        }

        createClassFragment = newFragment(getActivity(),
                RegistCreateClassFragment.class);
        createClassFragment.setAnimationType(AnimType.ANIM_NONE);
        createClassFragment.setSelectListener(gradeClassListener);
        fragments.add(createClassFragment);

        pagerAdapter.setFragments(fragments);

        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(0);

        // Sets the initial page 0 state: "下一步" (next), disabled until infoComplete is true.
        refreshActionState();
    }

    /**
     * Runs the request named by id and returns its bean, which loadData's caller passes to onGet
     * or onFail with the same id. An unknown id yields null.
     */
    @Override
    public BaseObject onProcess(int id, int type, Object... infos) {
        if (id == 1) {
            // Request 1 asks whether this school and name combination is cross-subject; onGet uses
            // the answer to configure the subject page.
            String url = OnlineServices.buildCheckCrossSubjectUrl(schoolName, userName);
            DataAcquirer<OnlineCheckCrossSubject> acquirer = new DataAcquirer<>();
            return acquirer.get(url, new OnlineCheckCrossSubject());
        } else if (id == 2) {
            // Request 2 posts the registration with the fields collected from the listeners.
            String url = OnlineServices.getRegisterCompleteUrl();
            ArrayList<KeyValuePair> keyValuePairs = OnlineServices.buildRegisterParams(
                    selectedSubjects, userName, schoolName, districtName, weixinNumber);
            DataAcquirer<OnlineLoginInfo> acquirer = new DataAcquirer<>();
            return acquirer.post(url, keyValuePairs, new OnlineLoginInfo());
        } else if (id == 3) {
            String url = OnlineServices.getCreateClassUrl();
            // Packs every selected class into one array; the iteration order follows the HashMap,
            // not the selection order.
            Iterator<JSONObject> iterator = selectedClasses.values().iterator();
            JSONArray array = new JSONArray();
            while (iterator.hasNext()) {
                array.put(iterator.next());
            }
            // Every loadData(3, ...) call passes a force flag string, "0" or "1", as the first
            // extra argument.
            String force=(String)infos[0];
            ArrayList<KeyValuePair> keyValuePairs = OnlineServices.dataAndForceParams(
                    array.toString(),force);
            DataAcquirer<OnlineCreateNewClassInfo> acquirer = new DataAcquirer<>();
            OnlineCreateNewClassInfo newClassInfo = acquirer.post(url, keyValuePairs, new
                    OnlineCreateNewClassInfo());
            // After a successful create, the class list is fetched again and replaces the local
            // class table. If that fetch fails, the table is left alone and the create result is
            // still returned.
            if (newClassInfo.isAvailable()) {
                DataAcquirer<OnlineClassInfo> dailyAcquirer = new DataAcquirer<OnlineClassInfo>();
                OnlineClassInfo classInfo = dailyAcquirer.get(OnlineServices.getMyClassUrl(),
                        new OnlineClassInfo());
                if (classInfo.isAvailable()) {
                    DataBaseManager.getInstance().getTable(ClassTable.class)
                            .replaceAll(classInfo.classItems);
                }
            }
            return newClassInfo;
        } else if (id == 4) {
            // Request 4 asks to join the class chosen in the dialog, using its classId.
            DataAcquirer<BaseObject> acquirer = new DataAcquirer<BaseObject>();
            return acquirer.post(OnlineServices.getJoinClassUrl(),
                    OnlineServices.buildClassIdParams2(selectedJoinClass.classId),
                    new BaseObject());

        }
        return null;
    }

    @Override
    public void onGet(int id, int type, BaseObject bean, Object... infos) {
        super.onGet(id, type, bean, infos);
        if (id == 1) {
            // Request 1 runs only in mode 1, which is the only mode that creates
            // selectSubjectFragment.
            OnlineCheckCrossSubject bean1 = (OnlineCheckCrossSubject)bean;
            selectSubjectFragment.setDescAndScienceVisible(bean1.isCrossSubject, bean1.isShowScience);
            currentStep = 1;
            viewPager.setCurrentItem(currentStep);
            refreshActionState();
        } else if (id == 2) {
            // Registration succeeded: the returned user is saved locally and the pager moves to
            // the class page, index 2 in mode 1 or 1 otherwise.
            OnlineLoginInfo info = (OnlineLoginInfo) bean;
            UserItem userItem = info.userItem;
            DataBaseManager.getInstance().getTable(UserTable.class).insertOrUpdate(userItem);
            if (registerMode == 1) {
                currentStep = 2;
            } else {
                currentStep = 1;
            }
            viewPager.setCurrentItem(currentStep);
            refreshActionState();
            ActionUtils.sendUserInfoChange();
            ActionUtils.sendUserInfoChange();

            // The homework service is looked up by name through the application context and
            // switched on once registration is complete.
            HomeworkService homeworkService = (HomeworkService) BaseApp.getAppContext().getSystemService
                    ("com.knownbox.wb.teacher_assign_task_service");
            homeworkService.setEnabledState(true);

        } else if (id == 3) {
            // Classes were created: this notifies class listeners, closes the wizard fragments,
            // clears the create-or-join flag and opens a web page for sharing.
            ToastUtils.showShortToast(getActivity(), "创建成功");
            ActionUtils.sendClassInfoChange();
            ActionUtils.notifyClassInfoRefresh(this, 1);

            removeAllFragment();
            PreferencesController.putBoolean("create_or_join_class_on_register" + Utils
                    .getCurrentUserId(), false);

            OnlineCreateNewClassInfo info = (OnlineCreateNewClassInfo) bean;
            String classDetail = buildClassInfoJson(info);

            Bundle args=new Bundle();
            args.putString(WebFragment.TITLE,"创建成功");
            args.putString("from","from_register_create_class");
            StringBuilder builder = new StringBuilder();
            // Query parameters are appended with "&" after the server's shareUrl. Only teacherName
            // and classInfo are URI-encoded; token carries the current user id.
            builder.append(info.shareUrl)
                    .append("&teacherName=").append(Uri.encode(info.teacherName))
                    .append("&subject=").append(info.subject)
                    .append("&isGivenCoin=").append(info.giveCoin)
                    .append("&classInfo=").append(Uri.encode(classDetail))
                    .append("&token=").append(Utils.getCurrentUserId())
                    .append("&source=").append("androidRCTeacher")
                    .append("&version=").append(String.valueOf(VersionUtils.getVersionCode(App.getAppContext())));
            String url=builder.toString();
            args.putString(WebFragment.WEBURL,url);
            WebFragment fragment=(WebFragment) Fragment.instantiate(getActivity(), WebFragment
                    .class.getName(),args);
            showFragment(fragment);

        } else if (id == 4) {
            // Join request sent: the joined class leaves the selection and the dialog closes. Any
            // classes still selected are then created with force "1"; otherwise the wizard closes.
            ActionUtils.sendClassInfoChange();
            PreferencesController.putBoolean(
                    "create_or_join_class_on_register" +
                            Utils.getCurrentUserId(),false
            );
            ToastUtils.showShortToast(getActivity(), "申请已发送");
            selectedClasses.remove(selectedJoinClass.classKey);
            joinClassDialog.finish();
            if (selectedClasses.size() > 0) {
                loadData(3, 2, "1");
            } else {
                removeAllFragment();
            }
        }
    }

    @Override
    public void onFail(int id, int type, BaseObject bean, Object... infos) {
        // Registration failure with a bean: the content view is restored. Without a bean, the base
        // class handles the error.
        if (id == 2) {
            if (bean != null) {
                showContent();
                String code = bean.getRawResult();
                // Code "30001" is handled by marking the local user as registered (isRegister
                // 1) and leaving the flow, showing the server's message. Other coded failures only
                // restore the content view.
                if ("30001".equals(code)) {
                    UserItem item = new UserItem();
                    item.isRegister = 1;
                    DataBaseManager.getInstance().getTable(UserTable.class).updateUser(item);
                    removeAllFragment();
                    ActionUtils.sendUserInfoChange();
                    ToastUtils.showShortToast(getActivity(), bean.getErrorDescription());
                }
            } else {
                super.onFail(id, type, bean, infos);
            }
        } else if (id == 3) {
            if (bean != null) {
                String code = bean.getRawResult();
                // Code 30000 on class creation opens the join dialog, giving it the same JSON
                // array that was just sent as reqData. Other codes and a null bean fall back to
                // the base handling.
                if ("30000".equals(code)) {
                    showContent();
                    Iterator<JSONObject> iterator = selectedClasses.values().iterator();
                    JSONArray array = new JSONArray();
                    while (iterator.hasNext()) {
                        array.put(iterator.next());
                    }
                    Bundle args = new Bundle();
                    args.putString("reqData", array.toString());
                    showJoinClassDialog(args);
                } else {
                    super.onFail(id, type, bean, infos);
                }
            } else {
                super.onFail(id, type, bean, infos);
            }
        } else {
            super.onFail(id, type, bean, infos);
        }
    }

    /**
     * The dialog is kept in joinClassDialog so onGet for request 4 can finish it. It cannot be
     * dismissed by tapping outside.
     */
    private void showJoinClassDialog(Bundle args) {
        joinClassDialog = FrameDialog.createCenterDialog(getActivity(),
                JoinExistClassDialog.class, 0, args);
        joinClassDialog.setCanceledOnTouchOutside(false);
        joinClassDialog.setJoinClassListener(joinClassListener);
        joinClassDialog.show(this);
    }

    /**
     * Sets the button's text and enabled state for currentStep. The nav bar highlight is only
     * moved for pages 1 and 2, since page 0 is its starting node.
     */
    private void refreshActionState() {
        if (currentStep == 0) {
            actionButton.setText("下一步");
            actionButton.setEnabled(infoComplete);
        } else if (currentStep == 1) {
            navBar.setLightNode(currentStep);
            // In mode 1, page 1 is the subject page and always allows "下一步" (next); in the other
            // mode, page 1 is the class page and shows "完成" (finish).
            if (registerMode == 1) {
                actionButton.setText("下一步");
                actionButton.setEnabled(true);
            } else {
                actionButton.setText("完成");
                if (selectedClasses.size() > 0) {
                    actionButton.setEnabled(true);
                } else {
                    actionButton.setEnabled(false);
                }
            }
        } else if (currentStep == 2) {
            navBar.setLightNode(currentStep);
            actionButton.setText("完成");
            // Finishing needs at least one selected class; with an empty map the button stays
            // disabled.
            if (selectedClasses.size() > 0) {
                actionButton.setEnabled(true);
            } else {
                actionButton.setEnabled(false);
            }
        }
    }

    /**
     * Handles the single action button; each branch starts the request for the current page, and
     * onGet advances the page only on success.
     */
    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        if (v.getId() == R.id.action) {
            if (currentStep == 0) {
                // An empty WeChat id skips validation, while a non-empty one must pass
                // isValidUsername or the step stops with a toast. A valid id only adds a log
                // event.
                if (weixinNumber.length() > 0 && !Utils.isValidUsername(weixinNumber)) {
                    ToastUtil.showToast(getActivity(), "请输入正确的微信号");
                    return;
                }  else if (weixinNumber.length() > 0 && Utils.isValidUsername(weixinNumber)) {
                    BoxLogUtils.logEventWithParams("wx03", BoxLogUtils.buildBaseParams(), false);
                }
                // Mode 1 first checks cross-subject (request 1) and registers later from the
                // subject page; the other mode registers at once (request 2).
                if (registerMode == 1) {
                    BoxLogUtils.logEventWithParams("wsxxa4", BoxLogUtils.buildBaseParams(), true);
                    loadData(1, 2);
                } else {
                    BoxLogUtils.logEventWithParams("wsxxb4", BoxLogUtils.buildBaseParams(), true);
                    loadData(2, 2);
                }
            } else if (currentStep == 1) {
                if (registerMode == 1) {
                    // At least one of these subject codes, found by substring match, must appear
                    // before registering; otherwise a toast asks for a subject.
                    if (selectedSubjects.contains("0") || selectedSubjects.contains("1")
                            || selectedSubjects.contains("2") || selectedSubjects.contains("10")) {
                        BoxLogUtils.logEventWithParams("wsxxa5", BoxLogUtils.buildBaseParams(), true);
                        loadData(2, 2);
                    } else {
                        ToastUtil.showToast(getActivity(), "请至少选择一个科目");
                    }
                } else {
                    BoxLogUtils.logEventWithParams("xzbj1", BoxLogUtils.buildBaseParams(), true);
                    // The force flag sent with request 3 is "0" when the server config enables
                    // class creation and "1" otherwise.
                    OnlineConfigService configService = (OnlineConfigService)
                            getActivity().getSystemService("service_config");
                    loadData(3, 2,configService.getNoticeInfo().settings
                            .isCreateClassEnabled ? "0" : "1");

                }
            } else if (currentStep == 2) {
                BoxLogUtils.logEventWithParams("xzbj1", BoxLogUtils.buildBaseParams(), true);
                OnlineConfigService configService = (OnlineConfigService) getActivity()
                        .getSystemService("service_config");
                loadData(3, 2,configService.getNoticeInfo().settings
                        .isCreateClassEnabled ? "0" : "1");
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_MENU) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Builds a JSON array of className/classCode pairs from the create result, for the share page.
     * A null info or an empty class list gives "[]", and an entry that throws is skipped.
     */
    String buildClassInfoJson(OnlineCreateNewClassInfo info) {
        JSONArray array = new JSONArray();
        if (info != null && info.classList != null && info.classList.size() > 0) {
            for (int i = 0; i < info.classList.size(); i++) {
                try {
                    JSONObject classInfo=new JSONObject();
                    classInfo.put("className",info.classList.get(i).className);
                    classInfo.put("classCode",info.classList.get(i).classCode);
                    array.put(classInfo);
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return array.toString();
    }

    @Override
    public void onDestroyImpl() {
        super.onDestroyImpl();
        PreferencesController.putBoolean("on_fill_personal_info_page" + Utils
                .getCurrentUserId(), false);
    }

    @Override
    public Class<? extends BaseUIFragment<?>>[] getFriendsTags(Bundle args) {
        return new Class[] { MainClassesFragment.class };
    }

    @Override
    public String[] getFriendIds(Bundle args) {
        return new String[] { "MainFragment","MainClasses" };
    }
}
