/*
 * Hosts the shared screen for assigning homework to classes; subclasses supply the per-type
 * content, the submit action and the assign request. onCreateImpl reads arguments and preferences,
 * loads local classes for some homework types and builds the entry lists. onViewCreatedImpl binds
 * the common views, lets the subclass add its own, then starts a load chain. Reward coin info
 * (type 4) is fetched first and always followed by class prize info (type 1), which ends in
 * onDataReady whether it succeeds or fails. Submitting uses type 2, whose result goes to
 * handleAssignResult on success or to a tip dialog on failure.
 */
package com.cyvorio.rc.teacher.modules.homework.assign;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.database.DataBaseManager;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.solsabex.framework.error.ErrorManager;
import com.solsabex.framework.utils.BaseApp;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.OnlineServices;
import com.cyvorio.rc.teacher.modules.beans.OnlineAssignWork;
import com.cyvorio.rc.teacher.modules.beans.OnlineClassPropInfo;
import com.cyvorio.rc.teacher.modules.beans.OnlineRewardCoinInfo;
import com.cyvorio.rc.teacher.modules.database.bean.ClassItem;
import com.cyvorio.rc.teacher.modules.database.tables.ClassTable;
import com.cyvorio.rc.teacher.modules.dialog.DialogManager;
import com.cyvorio.rc.teacher.modules.homework.adapter.ClassListAdapter;
import com.cyvorio.rc.teacher.modules.homework.assignew.common.HomeworkService;
import com.cyvorio.rc.teacher.modules.homework.assignew.common.MathEntry;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.modules.profile.dialog.InviteDialog;
import com.cyvorio.rc.teacher.modules.services.config.OnlineConfigService;
import com.cyvorio.rc.teacher.modules.utils.ActionUtils;
import com.cyvorio.rc.teacher.modules.utils.DialogUtils;
import com.cyvorio.rc.teacher.modules.utils.PreferencesController;
import com.cyvorio.rc.teacher.modules.utils.ToastUtil;
import com.cyvorio.rc.teacher.widgets.dialog.FrameDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public abstract class BaseAssignHomeworkFragment extends BaseUIFragment<UIFragmentHelper> {
    protected LinearLayout selectClassContent;
    protected ClassListAdapter classListAdapter;
    protected ListView selectClassListView;
    protected TextView prizeTaskText;
    protected ClassTable classTable;
    protected List<ClassItem> classItems;
    protected String subjectType;
    protected String pageType;
    protected int homeworkType;
    /**
     * Holds one "title|key" string per type key of each math entry, filled by loadEntries.
     */
    protected List<String> entryKeys = new ArrayList<>();
    /**
     * Holds each math entry's title once, in entry order, for entries that added at least one key.
     */
    protected List<String> entryTitles = new ArrayList<>();
    protected HomeworkService homeworkService;
    protected String homeworkQuestionType = "";
    protected String questionType = "";
    protected ImageView rewardSwitch;
    protected View rewardDivider;
    protected TextView rewardSubDesc;
    protected View rewardHelpLayout;
    protected View rewardLayout;
    protected OnlineRewardCoinInfo rewardCoinInfo;
    private ImageView rewardCoinHelp;
    protected ImageView showRankSwitch;

    private OnlineConfigService configService;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
        if (getArguments() != null) {
            subjectType = getArguments().getString("subject_type");
            homeworkQuestionType = getArguments().getString("homework_type_homeworkquestiontype");
            questionType = getArguments().getString("homework_question_type");
        }
        // Classes are loaded from the local table only for homework types 2, 1, 7, 16, 3 and 32.
        // For any other type classItems stays null, which loadInitialData checks before using it.
        homeworkType = PreferencesController.getInt("homework_type");
        homeworkService = (HomeworkService) BaseApp.getAppContext().getSystemService("com.knownbox.wb.teacher_assign_task_service");
        if (homeworkType == 2 || homeworkType == 1
                || homeworkType == 7
                || homeworkType == 16
                || homeworkType == 3
                || homeworkType == 32) {
            classTable = DataBaseManager.getInstance().getTable(ClassTable.class);
            classItems = classTable.queryAll();
        }

        loadEntries();
        // A missing config service or missing notice settings leaves rankEnabled at its initial
        // true.
        configService = (OnlineConfigService) getSystemService("service_config");
        if (configService != null && configService.getNoticeInfo() != null && configService.getNoticeInfo().settings != null) {
            rankEnabled = configService.getNoticeInfo().settings.showRank;
        }

    }

    /**
     * 加载出题模块信息
     */
    protected void loadEntries() {
        // Expects a non-null list, because isEmpty is called on it directly. A null entry, or an
        // entry with an empty typeMap, adds nothing to either list. For example, title "Add" with
        // keys x and y adds "Add|x" and "Add|y" to entryKeys and "Add" once to entryTitles.
        List<MathEntry> entries = homeworkService.getMathEntries();
        if (!entries.isEmpty()) {
            for (MathEntry entry : entries) {
                if (entry != null && !entry.typeMap.isEmpty()) {
                    for (String key : entry.typeMap.keySet()) {
                        entryKeys.add(entry.title + "|" + key);
                    }
                    entryTitles.add(entry.title);
                }
            }
        }
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        View view = View.inflate(getActivity(), R.layout.fragment_assign_homework, null);
        return view;
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        getUIFragmentHelper().getTitleBar().setTitle("布置练习");
        getUIFragmentHelper().getTitleBar().setBackBtnVisible(true);
        // Binds the views shared by every homework type before initContentView runs, so subclasses
        // can rely on these fields being set.
        selectClassContent = (LinearLayout) view.findViewById(R.id.ll_select_class_content);
        selectClassListView = (ListView) view.findViewById(R.id.assign_select_class_listview);
        classListAdapter = new ClassListAdapter(getActivity(), selectClassListView);
        selectClassListView.setAdapter(classListAdapter);

        prizeTaskText = (TextView) view.findViewById(R.id.prize_task_text);
        rewardCoinHelp = (ImageView) view.findViewById(R.id.reward_coin_help);
        rewardCoinHelp.setOnClickListener(onClickListener);
        rewardSubDesc = (TextView) view.findViewById(R.id.reward_sub_desc);
        rewardSwitch = (ImageView) view.findViewById(R.id.switch_reward);
        rewardSwitch.setOnClickListener(onClickListener);
        rewardDivider = view.findViewById(R.id.reward_divider);
        rewardHelpLayout = view.findViewById(R.id.reward_help_layout);
        rewardLayout = view.findViewById(R.id.reward_layout);


        // The stored rank preference defaults to true when it was never saved.
        boolean showRank = PreferencesController.getBoolean("prefer_key_show_student_homework_rank", true);
        showRankSwitch = (ImageView) view.findViewById(R.id.switch_show_student_rank);
        showRankSwitch.setOnClickListener(onClickListener);
        showRankSwitch.setSelected(showRank);

        TextView button = (TextView) view.findViewById(R.id.tv_btn);
        button.setText("确认布置");
        button.setOnClickListener(onClickListener);
        button.setEnabled(classListAdapter.isEmpty());
        initContentView();

        // The rank switch is deselected after initContentView has run, so the subclass saw the
        // stored preference, but the screen starts with the switch off. A turned-off rank config
        // then hides the whole rank row.
        showRankSwitch.setSelected(false);
        if (!rankEnabled) {
            View layout = view.findViewById(R.id.rank_layout);
            layout.setVisibility(View.GONE);
        }

        // This branch is taken only when pageType equals "hybird_webview". This class never
        // assigns pageType, so it must already be set before this method runs. In this branch,
        // getArguments() is used without a null check, so arguments must be present.
        if (!TextUtils.isEmpty(pageType) && TextUtils.equals(pageType, "hybird_webview")) {
            String isShowReward = getArguments().getString("isShowCoin");
            String isShowRank = getArguments().getString("isShowRank");
            // Only the exact string "1" shows the rank row. A missing value or any other value
            // hides it.
            if (!TextUtils.isEmpty(isShowRank) && TextUtils.equals(isShowRank, "1")) {
                View layout = view.findViewById(R.id.rank_layout);
                layout.setVisibility(View.VISIBLE);
            } else {
                View layout = view.findViewById(R.id.rank_layout);
                layout.setVisibility(View.GONE);
            }
            // With "1", the reward info is loaded, and its chain ends in onDataReady. Otherwise
            // the reward row is hidden and onDataReady is called at once, with no network load.
            if (!TextUtils.isEmpty(isShowReward) && TextUtils.equals(isShowReward, "1")) {
                loadData(4, 1);
            } else {
                View layout = view.findViewById(R.id.reward_layout);
                layout.setVisibility(View.GONE);
                onDataReady();
            }
            // The config flag overrides the argument. For example, isShowRank "1" with rankEnabled
            // false still hides the row and deselects the switch.
            if (view.findViewById(R.id.rank_layout).getVisibility() == View.VISIBLE && !rankEnabled) {
                final View layout = view.findViewById(R.id.rank_layout);
                layout.setVisibility(View.GONE);
                showRankSwitch.setSelected(false);
            }
        } else {
            loadInitialData();
        }
    }

    /**
     * Starts true and is changed only by the config settings read in onCreateImpl. It decides
     * whether the rank row may be shown.
     */
    protected boolean rankEnabled = true;


    /**
     * Chooses between starting the reward load and finishing at once. Subject "1" always loads.
     * Homework types 2 and 1 load only when local classes exist. Types 3, 4 and 35 always load.
     * For example, type 1 with an empty class table calls onDataReady directly.
     */
    protected void loadInitialData() {
        if (TextUtils.equals(subjectType, "1")) {
            loadData(4, 1);
        } else if ((homeworkType == 2 || homeworkType == 1)
                && classItems != null && !classItems.isEmpty()) {
            loadData(4, 1);
        } else if (homeworkType == 3 || homeworkType == 4 || homeworkType == 35) {
            loadData(4, 1);
        } else {
            onDataReady();
        }
    }

    @Override
    public void setVisibleToUser(boolean isVisibleToUser) {
        super.setVisibleToUser(isVisibleToUser);
        // Reapplies the soft input mode used in onViewCreatedImpl each time the fragment becomes
        // visible again after init, keeping the keyboard hidden and the window panning.
        if (isInited() && isVisibleToUser) {
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                    | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        }
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_btn:
                    onAssignClick();
                    break;
                case R.id.switch_reward:
                    rewardSwitch.setSelected(!rewardSwitch.isSelected());
                    onRewardSwitchChanged(rewardSwitch.isSelected());
                    break;
                case R.id.reward_coin_help:
                    showRewardHelpDialog();
                    break;
                case R.id.reward_desc:
                    // Reads the loaded reward info. The toast appears only when that info says
                    // rewarding is not allowed.
                    if (!rewardCoinInfo.canReward) {
                        ToastUtil.showToast(getActivity(), "暂不可设置练习奖励，请先完成新手任务噢");
                    }
                    break;
                case R.id.switch_show_student_rank:
                    // The subclass hook sees the new state before it is written to the rank
                    // preference. That preference is what onViewCreatedImpl reads the next time.
                    showRankSwitch.setSelected(!showRankSwitch.isSelected());
                    onRankSwitchChanged(showRankSwitch.isSelected());
                    PreferencesController.putBoolean("prefer_key_show_student_homework_rank", showRankSwitch.isSelected());
                    break;
            }
        }
    };

    /**
     * 开关状态改变
     */
    protected void onRewardSwitchChanged(boolean isSelected) {

    }

    /**
     * 开关状态改变
     */
    protected void onRankSwitchChanged(boolean isSelected) {

    }

    /**
     * Shows a fixed, HTML-formatted explanation of the reward rules. Its single button only
     * dismisses the dialog.
     */
    private void showRewardHelpDialog() {
        DialogUtils.showMessageDialogWithOption(getActivity(), "", "我知道了", "",
                "1、当班级人数≥20时，每日第一份练习，该奖励生效<br><br>" +
                        "2、该奖励将随机发放给最先完成练习的学生，学生还可根据练习结果随机获得额外的金币奖励<br><br>" +
                        "3、奖励金币为示例公司提供，不扣除老师的金币", 3, new DialogUtils.OnDialogListener() {
                    @Override
                    public void onDialogResult(FrameDialog dialog, int viewid) {
                        dialog.dismiss();
                    }
                }).show(BaseAssignHomeworkFragment.this);
    }

    @Override
    public BaseObject onProcess(int type, int flag, Object... arg) {
        if (type == 1) {
            String url = OnlineServices.classPropUrl();
            return new DataAcquirer<OnlineClassPropInfo>().get(url, new OnlineClassPropInfo());
        } else if (type == 2) {
            return createAssignRequest();
        } else if (type == 4) {
            return new DataAcquirer<OnlineRewardCoinInfo>().get(
                    OnlineServices.homeworkCoinUrl(subjectType, homeworkType),
                    new OnlineRewardCoinInfo());
        }
        return super.onProcess(type, flag, arg);
    }

    @Override
    public void onGet(int type, int flag, BaseObject baseObject, Object... arg) {
        super.onGet(type, flag, baseObject, arg);
        if (type == 1) {
            OnlineClassPropInfo info = (OnlineClassPropInfo) baseObject;
            List<ClassItem> newList = info.items;
            List<ClassItem> oldList = classListAdapter.getItems();
            int propClassCount = 0;
            // Merges the server's prize flags into the adapter's items by classId. This runs only
            // when the server list is non-empty and the adapter has an item list. Otherwise the
            // prize text keeps its current visibility, but onDataReady is still called.
            if (newList != null && !newList.isEmpty() && oldList != null) {
                for (int i = 0; i < newList.size(); i++) {
                    for (int j = 0; j < oldList.size(); j++) {
                        if (newList.get(i).classId.equals(oldList.get(j).classId)) {
                            oldList.get(j).isProp = newList.get(i).isProp;
                            // Only an isProp of exactly "1" counts. For example, two matched
                            // classes with flags "1" and "0" give propClassCount 1, so the prize
                            // text is shown.
                            if ("1".equals(oldList.get(j).isProp)) {
                                propClassCount++;
                            }
                        }
                    }
                }
                classListAdapter.notifyDataSetChanged();
                prizeTaskText.setVisibility(propClassCount > 0 ? View.VISIBLE : View.GONE);
            }
            onDataReady();
        } else if (type == 2) {
            handleAssignResult(baseObject);
        } else if (type == 4) {
            // The class prize load starts before the reward result is checked, so the chain
            // continues even when reward info is null or hidden.
            loadData(1, 2);
            rewardCoinInfo = (OnlineRewardCoinInfo) baseObject;
            if (rewardCoinInfo == null || !rewardCoinInfo.isShow) {
                return;
            }

            showRewardInfo();
        }
    }

    protected void showRewardInfo() {
        // Reveals the three reward views that the layout starts with, then fills the description.
        // Rewards not allowed: the switch is disabled and the server's tip is shown. Rewards
        // allowed: the switch is selected, rewardCoins is set, and the class names are joined with
        // "、". For example, ["A", "B"] gives the prefix followed by "A、B".
        rewardDivider.setVisibility(View.VISIBLE);
        rewardHelpLayout.setVisibility(View.VISIBLE);
        rewardLayout.setVisibility(View.VISIBLE);
        String subDesc;
        final ArrayList<String> classNames = rewardCoinInfo.classNames;
        if (!rewardCoinInfo.canReward) {
            rewardSwitch.setEnabled(false);
            subDesc = rewardCoinInfo.disableTip;
        } else {
            rewardSwitch.setSelected(true);
            rewardCoins = rewardCoinInfo.coinCount;
            StringBuffer sb = new StringBuffer();
            sb.append("今日还可奖励班级：");
            for (int i = 0; i < classNames.size(); i++) {
                if (i != 0) {
                    sb.append("、");
                }
                sb.append(classNames.get(i));
            }
            subDesc = sb.toString();
        }
        rewardSubDesc.setText(subDesc);
    }

    /**
     * Set only when the reward info allows rewarding. Otherwise it keeps its previous value, zero
     * at first.
     */
    protected int rewardCoins;

    /**
     * 主动刷新一次reward开关状态
     */
    protected void refreshRewardSwitch(Calendar calendar) {
        // Does nothing until reward info has loaded and is marked to show.
        if (rewardCoinInfo == null || !rewardCoinInfo.isShow) {
            return;
        }
        Calendar systemDate = Calendar.getInstance(Locale.CHINESE);
        // Compares year, month and day with the current date, ignoring the time. For a date of
        // today, the switch follows canReward. For any other day, an enabled switch is selected. A
        // switch disabled by showRewardInfo is left as it is.
        if (systemDate.get(Calendar.YEAR) == calendar.get(Calendar.YEAR) &&
                systemDate.get(Calendar.MONTH) == calendar.get(Calendar.MONTH) &&
                systemDate.get(Calendar.DAY_OF_MONTH) == calendar.get(Calendar.DAY_OF_MONTH)) {
            rewardSwitch.setSelected(rewardCoinInfo.canReward);
        } else {
            if (rewardSwitch.isEnabled()) {
                rewardSwitch.setSelected(true);
            }
        }
    }

    /**
     * 发布成功
     */
    protected void handleAssignResult(BaseObject baseObject) {
        // Broadcasts the success and the homework change, refreshes the math basket and closes all
        // fragments before any toast or dialog is shown.
        ActionUtils.sendAssignHomeworkSucceed();
        ActionUtils.sendHomeworkChange();
        homeworkService.refreshMathBasket();
        removeAllFragment();
        DialogManager.getInstance().fetchInvitePop();
        if (baseObject instanceof OnlineAssignWork) {
            OnlineAssignWork work = (OnlineAssignWork) baseObject;
            // Mentions experience only when it is positive. For example, experience 5 appends the
            // task tip and "5经验值" to the success message.
            if (work.experience > 0) {
                ToastUtil.showToast(getActivity(), "布置练习成功," + getResources().getString(R.string.achieve_task_tip) + work.experience + "经验值");
            } else {
                ToastUtil.showToast(getActivity(), "布置练习成功");
            }

            // Only inviteStatus 1 opens the invite dialog, passing its title and URL as arguments.
            if (work.inviteStatus == 1) {
                Bundle args = new Bundle();
                args.putString("type", "task");
                args.putString("title", work.inviteTitle);
                args.putString("url", work.inviteUrl);
                FrameDialog.create(getActivity(), InviteDialog.class, args).show(this);
            }
        } else {
            ToastUtil.showToast(getActivity(), "布置练习成功");
        }
    }

    @Override
    public void onFail(int type, int flag, BaseObject baseObject, Object... arg) {
        // Restores the content view before the failure is handled, whatever the load type.
        showContent();
        if (type == 2) {
            // A failed assignment shows a dialog only when there is a raw result. Without one, the
            // failure is silent.
            if (baseObject != null && !TextUtils.isEmpty(baseObject.getRawResult())) {
                String message = ErrorManager.getInstance().getErrorHint(baseObject.getRawResult(), baseObject.getErrorDescription());
                DialogUtils.showTipDialog(getActivity(), "提示", message, "确定", "").show(this);
            }
        } else if (type == 4) {
            // A failed reward load still continues to the class prize load, and a failed prize
            // load still reaches onDataReady, so the chain always finishes.
            loadData(1, 2);
        } else if (type == 1) {
            onDataReady();
        }
    }

    /**
     * Empty hook, called when a load chain ends or when no load is needed.
     */
    public void onDataReady() {

    }

    /**
     * 初始化各个类型的view
     */
    public abstract void initContentView();

    /**
     * 提交布置
     */
    public abstract void submitAssign();

    /**
     * 点击布置按钮：子类可先做校验再提交
     */
    public void onAssignClick() {
        submitAssign();
    }

    /**
     * Builds the request for a type 2 load. Its result reaches handleAssignResult on success, or
     * the tip dialog in onFail on failure.
     */
    protected abstract BaseObject createAssignRequest();
}
