/*
 * Shows the per-student results of one homework as a list whose header holds the submit count, a
 * coin-reward line, a remind-all button and an optional export entry. onCreateImpl reads the
 * homework item and exactly one result object from the arguments, and onViewCreatedImpl then fills
 * the header and the list from whichever of the three is non-null. Tapping a row opens a student
 * detail fragment picked by subject and questionType. Remind and coin requests go through
 * loadData, are built and posted in onProcess, and onGet handles coin replies. The list's
 * scrolling is tied to an outer pager through setOuterScroller.
 */
package com.cyvorio.rc.teacher.modules.homework.detail;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.solsabex.framework.app.fragment.AnimType;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.solsabex.framework.utils.AppPreferences;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.OnlineServices;
import com.cyvorio.rc.teacher.modules.beans.HomeworkRankItem;
import com.cyvorio.rc.teacher.modules.beans.OnlineCoinReceiveInfo;
import com.cyvorio.rc.teacher.modules.beans.OnlineHomeworkInfo;
import com.cyvorio.rc.teacher.modules.beans.OnlineHomeworkSubmitInfo;
import com.cyvorio.rc.teacher.modules.beans.OnlineMatchesResultInfo;
import com.cyvorio.rc.teacher.modules.beans.OnlineReadingHomeworkSubmitInfo;
import com.cyvorio.rc.teacher.modules.dialog.HomeworkCoinGainedDialog;
import com.cyvorio.rc.teacher.modules.homework.adapter.HomeworkRankListAdapter;
import com.cyvorio.rc.teacher.modules.homework.adapter.MatchesStudentRankListAdapter;
import com.cyvorio.rc.teacher.modules.homework.englishdubbing.EnDicPaperStudentWorkDetailFragment;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.modules.utils.ActionUtils;
import com.cyvorio.rc.teacher.modules.utils.BoxLogUtils;
import com.cyvorio.rc.teacher.modules.utils.EventConsts;
import com.cyvorio.rc.teacher.modules.utils.ToastUtil;
import com.cyvorio.rc.teacher.modules.utils.UmengUtils;
import com.cyvorio.rc.teacher.modules.utils.Utils;
import com.cyvorio.rc.teacher.widgets.headviewpager.InnerListView;
import com.cyvorio.rc.teacher.widgets.headviewpager.InnerScroller;
import com.cyvorio.rc.teacher.widgets.headviewpager.InnerScrollerContainer;
import com.cyvorio.rc.teacher.widgets.headviewpager.OuterScroller;

import java.util.HashMap;

public class HomeworkStudentListFragment extends BaseUIFragment<UIFragmentHelper> implements InnerScrollerContainer {
    /**
     * Request type codes passed to loadData and switched on in onProcess and onGet; REQUEST_NOTIFY
     * is also passed as the second argument.
     */
    private static final int REQUEST_COIN = 1;
    private static final int REQUEST_NOTIFY = 2;

    /**
     * Stored by setOuterScroller, which may run before the list view exists; onViewCreatedImpl
     * attaches these to the list once it is created.
     */
    protected OuterScroller outerScroller;
    protected int headerOffset;

    private InnerListView rankListView;
    private HomeworkRankListAdapter rankAdapter;
    private MatchesStudentRankListAdapter matchesRankAdapter;
    private TextView remindAllButton;
    protected View remindAllLayout, exportLayout;

    /**
     * Only one of the three result objects below is read in onCreateImpl, chosen by homework kind,
     * so the others stay null; the null checks in onViewCreatedImpl rely on this to pick what to
     * display.
     */
    private OnlineHomeworkInfo.HomeworkItem homeworkItem;
    private OnlineHomeworkSubmitInfo submitInfo;
    private OnlineReadingHomeworkSubmitInfo readingSubmitInfo;
    private OnlineMatchesResultInfo matchesResultInfo;

    protected View headerView;
    private View coinLayout;
    private TextView submitCountView;
    private TextView totalStudentView;
    private TextView gainedCoinView;
    private TextView gainedCoinSubtitleView;
    /**
     * Sent as the request parameter in onProcess and to the export screen; for matches homework it
     * is filled from matchTitle instead.
     */
    private String homeworkId;
    private String gainedCoin;
    /**
     * Read by refreshCoinView: 1 with a positive coin count shows the count, 2 or 3 shows the
     * already-issued text, and any other value hides the coin row.
     */
    private int coinStatus;
    private String rewardTip;
    private String coinSubtitle;
    /**
     * Written by remindListener just before a single-student remind request, because onProcess
     * reads it from this field rather than from the call's arguments.
     */
    public String remindStudentId;
    private String totalStudentCount;

    protected PopupWindow tipPopup;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(false);
        setTitleStyle(1);
        if (getArguments() != null) {
            // Every later method dereferences homeworkItem, so it must be read here before the
            // view is built.
            homeworkItem = (OnlineHomeworkInfo.HomeworkItem) getArguments().getSerializable("homework_detail");
            if (isReadingHomework()) {
                readingSubmitInfo = (OnlineReadingHomeworkSubmitInfo) getArguments().getSerializable("readingSubmitInfo");
            } else if (isMatchesHomework()) {
                // Matches and ordinary homework share the argument key
                // "online_homework_submit_info"; isMatchesHomework decides which type it is read
                // as.
                matchesResultInfo = getArguments().getParcelable("online_homework_submit_info");
            } else {
                submitInfo = getArguments().getParcelable("online_homework_submit_info");
            }
        }
    }

    protected boolean isReadingHomework() {
        return TextUtils.equals(homeworkItem.questionType, "1002");
    }

    protected boolean isMatchesHomework() {
        return homeworkItem.homeworkType == 2;
    }

    protected boolean isExportableHomework() {
        return TextUtils.equals(homeworkItem.questionType, "2001") || TextUtils.equals(homeworkItem.questionType, "2002") || TextUtils.equals(homeworkItem.questionType, "2003");
    }

    @Override
    public View onCreateViewImpl( Bundle savedInstanceState) {
        // Inflated with no parent; the caller places the returned view.
        View contentView = View.inflate(getActivity(), R.layout.fragment_homework_detail, null);
        return contentView;
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        rankListView = (InnerListView) view.findViewById(R.id.rank_list);
        // Covers the case where setOuterScroller ran before this point: getInnerScroller was still
        // null then, so the attach was skipped and is done here with the stored values.
        rankListView.attachOuterScroller(outerScroller, headerOffset);
        rankListView.setDividerHeight(0);
        // This header is added to the list below, so list positions passed to itemClickListener
        // are shifted relative to adapter indexes.
        headerView = View.inflate(getActivity(),
                R.layout.layout_homework_number_of_submit, null);

        submitCountView = (TextView) headerView.findViewById(R.id.homework_detail_submit);
        totalStudentView = (TextView) headerView.findViewById(R.id.homework_detail_total_student);
        coinLayout = headerView.findViewById(R.id.layout_homework_coin);
        gainedCoinView = (TextView) headerView.findViewById(R.id.homework_gained_coin);
        gainedCoinSubtitleView = (TextView) headerView.findViewById(R.id.homework_gained_coin_subtitle);

        remindAllButton = (TextView) headerView.findViewById(R.id.homework_detail_remind_all);
        remindAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only status 1 or 2 sends the request. The button is switched to its reminded
                // look and disabled first, so repeated taps send nothing more. markRemindedItems
                // updates the rows locally, and passing "all" makes onProcess send an empty
                // student id. logRemindClick runs on every tap, whether or not a request was sent.
                if (submitInfo.urgeAllStatus == 1 || submitInfo.urgeAllStatus == 2) {
                    remindAllButton.setText("已提醒");
                    remindAllButton.setTextColor(Color.parseColor("#b5b8bf"));
                    remindAllButton.setBackgroundResource(R.drawable.bg_btn_homework_remind_no_submit);
                    markRemindedItems();
                    remindAllButton.setEnabled(false);
                    loadData(REQUEST_NOTIFY, REQUEST_NOTIFY, "all");
                    logBoxEvent("hzxx094");
                    BoxLogUtils.logEvent("hzxx134");
                }
                logRemindClick();
            }
        });
        remindAllLayout = headerView.findViewById(R.id.homework_detail_remind_all_layout);
        exportLayout = headerView.findViewById(R.id.homework_detail_export_layout);

        // The same rule also covers the isPaperHomework types. It writes into the shared
        // submitInfo, so the status block below and later remind-all taps both see 0.
        if (submitInfo != null && (TextUtils.equals(homeworkItem.questionType, "48") || isPaperHomework())) {
            // 中文听写没有一键提醒
            submitInfo.urgeAllStatus = 0;
        }

        if (submitInfo != null) {
            // Status 0 hides the layout. Statuses 1 and 2 show it only when homeworkItem.isSelf is
            // set. Status 3 always shows it, with the button disabled.
            int urgeAllStatus = submitInfo.urgeAllStatus;
            if (urgeAllStatus == 0) {
                remindAllLayout.setVisibility(View.GONE);
            } else if (urgeAllStatus == 1) {
                //一键提醒提交
                if (!homeworkItem.isSelf) {
                    remindAllLayout.setVisibility(View.GONE);
                } else {
                    remindAllLayout.setVisibility(View.VISIBLE);
                }
                remindAllButton.setVisibility(View.VISIBLE);
                remindAllButton.setTextColor(Color.parseColor("#01affe"));
                remindAllButton.setText("一键提醒提交");
                remindAllButton.setEnabled(true);
            } else if (urgeAllStatus == 2) {
                //一键提醒补交
                if (!homeworkItem.isSelf) {
                    remindAllLayout.setVisibility(View.GONE);
                } else {
                    remindAllLayout.setVisibility(View.VISIBLE);
                }
                remindAllButton.setTextColor(Color.parseColor("#01affe"));
                remindAllButton.setText("一键提醒补交");
                remindAllButton.setEnabled(true);
            } else if (urgeAllStatus == 3) {
                //一键提醒已提醒
                remindAllLayout.setVisibility(View.VISIBLE);
                remindAllButton.setTextColor(Color.parseColor("#b5b8bf"));
                remindAllButton.setBackgroundResource(R.drawable.bg_btn_homework_remind_no_submit);
                remindAllButton.setText("已提醒");
                remindAllButton.setEnabled(false);
            }

            try {
                // 已提交的学生列表不为0时 显示
                if (isExportableHomework() && Integer.parseInt(submitInfo.submitCount) > 0) {
                    exportLayout.setVisibility(View.VISIBLE);
                    exportLayout.findViewById(R.id.homework_detail_export).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            MathMatchExportFragment fragment = MathMatchExportFragment.newFragment(getActivity(), MathMatchExportFragment.class);
                            Bundle bundle = new Bundle();
                            // homeworkId is read when the user taps, so it picks up the value
                            // assigned further down in this method.
                            bundle.putString("homework_id", homeworkId);
                            fragment.setArguments(bundle);
                            showFragment(fragment);
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        rankListView.addHeaderView(headerView);
        rankAdapter = new HomeworkRankListAdapter(getActivity());
        rankListView.setAdapter(rankAdapter);
        rankListView.setOnItemClickListener(itemClickListener);
        // questionType "40" also routes row taps to StudentOfflineOralDetailFragment in
        // itemClickListener.
        if (TextUtils.equals(homeworkItem.questionType, "40")) {
            rankAdapter.setSubmitMode(true);
        } else {
            rankAdapter.setSubmitMode(false);
        }
        // Per-row remind controls follow the same isSelf flag that gates the remind-all layout.
        rankAdapter.setRemindEnabled(homeworkItem.isSelf);
        rankAdapter.setTypeCode(homeworkItem.questionType);
        rankAdapter.setHomeworkType("" + homeworkItem.homeworkType);
        rankAdapter.setSubject(homeworkItem.subject);
        rankAdapter.setRemindListener(remindListener);

        if (readingSubmitInfo != null) {
            rankAdapter.setItems(readingSubmitInfo.rankItems);
            // Counts are shown as two views, e.g. submitCount 12 and studentCount 30 read as "12"
            // and "/30".
            submitCountView.setText("" + readingSubmitInfo.submitCount);
            totalStudentView.setText("/" + readingSubmitInfo.studentCount);
            homeworkId = readingSubmitInfo.homeworkId;
            gainedCoin = readingSubmitInfo.assignHomeworkCoin;
            rewardTip = readingSubmitInfo.assignHomeworkCoinMax;
            coinStatus = readingSubmitInfo.assignHomeworkCoinStatus;
            coinSubtitle = readingSubmitInfo.assignHomeworkCoinDesc;
            totalStudentCount = readingSubmitInfo.studentCount;
            refreshCoinView();
        }

        // Checked after the reading block, but onCreateImpl fills only one of the two, so the two
        // blocks never both apply.
        if (submitInfo != null) {
            rankAdapter.setItems(submitInfo.rankItems);
            submitCountView.setText("" + submitInfo.submitCount);
            totalStudentView.setText("/" + submitInfo.studentCount);
            homeworkId = submitInfo.homeworkId;
            gainedCoin = submitInfo.assignHomeworkCoin;
            rewardTip = submitInfo.assignHomeworkCoinMax;
            coinStatus = submitInfo.assignHomeworkCoinStatus;
            coinSubtitle = submitInfo.assignHomeworkCoinDesc;
            totalStudentCount = submitInfo.studentCount;
            refreshCoinView();
        }

        if (matchesResultInfo != null) {
            // For matches homework the list switches to MatchesStudentRankListAdapter; rankAdapter
            // stays configured above but holds no items here.
            rankListView.setAdapter(matchesRankAdapter = new MatchesStudentRankListAdapter(getActivity()));
            matchesRankAdapter.setItems(matchesResultInfo.studentRanks);
            submitCountView.setText("" + matchesResultInfo.submitNum);
            totalStudentView.setText("/" + matchesResultInfo.studentNum);
            // matchTitle is used as the id for every later request and for the export screen.
            homeworkId = matchesResultInfo.matchTitle;
            gainedCoin = matchesResultInfo.assignHomeworkCoin;
            rewardTip = matchesResultInfo.assignHomeworkCoinMax;
            coinStatus = matchesResultInfo.assignHomeworkCoinStatus;
            coinSubtitle = matchesResultInfo.assignHomeworkCoinDesc;
            totalStudentCount = String.valueOf(matchesResultInfo.studentNum);
            refreshCoinView();
        }

        showOcrTipIfNeeded();
    }

    private void refreshCoinView() {
        // 有可得金币时显示金币数和说明
        if (coinStatus == 1 && Integer.parseInt(gainedCoin) > 0) {
            coinLayout.setVisibility(View.VISIBLE);
            gainedCoinSubtitleView.setVisibility(View.VISIBLE);
            gainedCoinView.setText("当前可得金币数：" + gainedCoin);
            gainedCoinSubtitleView.setText(coinSubtitle);
            return;
        }
        // Both statuses show the same issued text, and the subtitle is hidden.
        if (coinStatus == 2 || coinStatus == 3) {
            coinLayout.setVisibility(View.VISIBLE);
            gainedCoinSubtitleView.setVisibility(View.GONE);
            gainedCoinView.setText("奖励已发放至首页红包");
            return;
        }
        coinLayout.setVisibility(View.GONE);
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            HashMap<String, String> event = new HashMap<String, String>();
            event.put("subject", homeworkItem.subject);
            event.put("homeworkType", "" + homeworkItem.homeworkType);
            event.put("questionType", homeworkItem.questionType);
            // dictationType carries the same questionType value as the key above it.
            event.put("dictationType", homeworkItem.questionType);
            UmengUtils.logEvent(EventConsts.homeworkDetailStudent, event);
            BoxLogUtils.logEventWithParams(BoxLogUtils.EnglishHWLog.studentItemClick, event, false);
            if (TextUtils.equals(homeworkItem.subject, "1")) {
                logBoxEvent("10030");
            }
            // Position 2 maps to adapter item 0, so positions 0 and 1 are treated as non-item
            // rows. The upper bound drops anything past the last item, e.g. with 5 items only
            // positions 2 to 6 open a detail.
            if (position > 1 && position < rankAdapter.getCount() + 2) {
                HomeworkRankItem item = (HomeworkRankItem) rankAdapter.getItem(position - 2);
                // A negative submitStatus means no submission, which leads to the toast below; 0
                // and above open a detail.
                if (Integer.valueOf(item.submitStatus) >= 0) {
                    // Writes the homework id into the shared row object before it is passed on in
                    // the bundle.
                    item.homeworkId = homeworkItem.homeworkId;
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("homework_detail_studentid", item);
                    bundle.putString("homework_question_type", homeworkItem.questionType);
                    bundle.putString("homework_id", homeworkItem.homeworkId);
                    bundle.putString("subject_type", homeworkItem.subject);
                    bundle.putString("class_id", homeworkItem.classId);
                    bundle.putBoolean("isSelf", homeworkItem.isSelf);

                    // Subject "2" goes to the paper fragment for 3006 and 3009, which needs
                    // setPaperType after instantiation, and to the English detail otherwise. Other
                    // subjects go by questionType: 40, 48, or the generic detail, which alone also
                    // receives homework_type.
                    if (TextUtils.equals(homeworkItem.subject, "2")) {
                        if (TextUtils.equals(homeworkItem.questionType, "3006") || TextUtils.equals(homeworkItem.questionType, "3009")) {
                            EnDicPaperStudentWorkDetailFragment fragment = (EnDicPaperStudentWorkDetailFragment) Fragment
                                    .instantiate(getActivity(), EnDicPaperStudentWorkDetailFragment.class.getName(), bundle);
                            fragment.setPaperType(homeworkItem.questionType);
                            showFragment(fragment);
                        } else {
                            StudentEnglishDetailFragment fragment = (StudentEnglishDetailFragment) Fragment
                                    .instantiate(getActivity(), StudentEnglishDetailFragment.class.getName(), bundle);
                            showFragment(fragment);
                        }
                    } else {
                        if (TextUtils.equals(homeworkItem.questionType, "40")) {
                            StudentOfflineOralDetailFragment fragment = (StudentOfflineOralDetailFragment) Fragment.instantiate(getActivity(),
                                    StudentOfflineOralDetailFragment.class.getName(), bundle);
                            showFragment(fragment);
                        } else if (TextUtils.equals(homeworkItem.questionType, "48")) {
                            //中文听写
                            CnDicStudentWorkDetailFragment fragment = (CnDicStudentWorkDetailFragment) Fragment
                                    .instantiate(getActivity(), CnDicStudentWorkDetailFragment.class.getName(), bundle);
                            showFragment(fragment);
                        } else {
                            bundle.putInt("homework_type", homeworkItem.homeworkType);
                            StudentWorkDetailFragment fragment = (StudentWorkDetailFragment) Fragment
                                    .instantiate(getActivity(), StudentWorkDetailFragment.class.getName(), bundle);
                            showFragment(fragment);
                        }
                    }
                } else {
                    ToastUtil.showToast(getActivity(), "该学生还没有提交练习");
                }
            }
        }
    };

    @Override
    public void onPreAction(int type, int flag) {

    }

    @Override
    public BaseObject onProcess(int type, int what, Object... items) {
        // Builds and posts the request for the given type; any type other than the two codes
        // returns null.
        if (type == REQUEST_COIN) {
            String url = OnlineServices.sendAssignHomeworkCoinUrl();
            return new DataAcquirer<OnlineCoinReceiveInfo>().post(url,
                    OnlineServices.buildHomeworkIdParams(homeworkId), new OnlineCoinReceiveInfo());
        } else if (type == REQUEST_NOTIFY) {
            String url = OnlineServices.getHomeworkUrgeUrl();
            // items[0] is "all" from the remind-all button and "" from a single remind. "all"
            // posts an empty student id, and any other value posts remindStudentId.
            if ("all".equals((String) items[0])) {
                return new DataAcquirer<BaseObject>().post(url,
                        OnlineServices.buildHomeworkStudentParams(homeworkId, ""), new BaseObject());
            } else {
                return new DataAcquirer<BaseObject>().post(url, OnlineServices.buildHomeworkStudentParams(homeworkId, remindStudentId), new BaseObject());
            }

        } else {
            return null;
        }
    }

    @Override
    public void onGet(int type, int what, BaseObject bObj, Object... items) {
        super.onGet(type, what, bObj, items);
        // Only coin replies are handled here; remind replies get only the base class handling.
        if (type == REQUEST_COIN) {
            OnlineCoinReceiveInfo coinReceiveInfo = (OnlineCoinReceiveInfo) bObj;
            // The reply's count and status replace the header's coin state, so refreshCoinView
            // below redraws from the server values.
            this.gainedCoin = coinReceiveInfo.coinCount;
            this.coinStatus = coinReceiveInfo.coinStatus;
            HomeworkCoinGainedDialog coinGainedDialog = newFragment(getActivity(), HomeworkCoinGainedDialog.class);
            coinGainedDialog.setAnimationType(AnimType.ANIM_NONE);
            Bundle bundle = new Bundle();
            bundle.putString("coin_count", coinReceiveInfo.coinCount);
            coinGainedDialog.setArguments(bundle);
            showFragment(coinGainedDialog);
            refreshCoinView();
            // Sent after the local refresh so other screens learn that this homework changed.
            ActionUtils.sendHomeworkChange();
        }
    }

    @Override
    public void setOuterScroller(OuterScroller scroller, int headerOffset) {
        // Skips rebinding when both the scroller and the offset are unchanged. Otherwise it stores
        // them and reattaches only if the list already exists.
        if (scroller == outerScroller && headerOffset == this.headerOffset) {
            return;
        }
        this.outerScroller = scroller;
        this.headerOffset = headerOffset;

        if (getInnerScroller() != null) {
            getInnerScroller().attachOuterScroller(outerScroller, this.headerOffset);
        }
    }

    public InnerScroller getInnerScroller() {
        return rankListView;
    }

    HomeworkRankListAdapter.RemindListener remindListener = new HomeworkRankListAdapter.RemindListener() {
        @Override
        public void onRemind(String studentId) {
            // The id must be stored before loadData, because onProcess reads the field and not the
            // call's arguments.
            remindStudentId = studentId;
            loadData(REQUEST_NOTIFY, REQUEST_NOTIFY, "");
            // Runs right after the request is queued, checking the rows' urgeStatus values as they
            // stand at that moment.
            disableRemindIfNonePending();
            logBoxEvent("hzxx095");
        }
    };

    /**
     * 一键提醒后把待提醒的学生都标记为已提醒
     */
    void markRemindedItems() {
        // An adapter with no items leaves the rows as they are and makes no redraw.
        if (rankAdapter == null || rankAdapter.getItems() == null || rankAdapter.getItems().size() <= 0) {
            return;
        }
        for (int i = 0; i < rankAdapter.getItems().size(); i++) {
            // Statuses 1 and 2 (remind to submit, remind to make up) become 3 (reminded), matching
            // the header's own status meanings; notifyDataSetChanged then redraws the rows.
            if (((HomeworkRankItem) rankAdapter.getItems().get(i)).urgeStatus == 1 || ((HomeworkRankItem) rankAdapter.getItems().get(i)).urgeStatus == 2) {
                ((HomeworkRankItem) rankAdapter.getItems().get(i)).urgeStatus = 3;
            }
        }
        rankAdapter.notifyDataSetChanged();
    }

    /**
     * 某个提醒之后判断所有是否都被提醒了
     */
    void disableRemindIfNonePending() {
        if (rankAdapter == null || rankAdapter.getItems() == null || rankAdapter.getItems().size() <= 0) {
            return;
        }
        // e.g. row statuses [3, 0, 3] disable the button, while [3, 2] leave it enabled because
        // one row is still pending.
        boolean allRemind = true;
        for (int i = 0; i < rankAdapter.getItems().size(); i++) {
            if (((HomeworkRankItem) rankAdapter.getItems().get(i)).urgeStatus == 1 || ((HomeworkRankItem) rankAdapter.getItems().get(i)).urgeStatus == 2) {
                allRemind = false;
                break;
            }
        }
        if (allRemind) {
            remindAllButton.setText("已提醒");
            remindAllButton.setTextColor(Color.parseColor("#b5b8bf"));
            remindAllButton.setBackgroundResource(R.drawable.bg_btn_homework_remind_no_submit);
            remindAllButton.setEnabled(false);
        }

    }

    protected void showOcrTipIfNeeded() {
        // Shown at most once per user, keyed by "ocr_tip_showed" plus the current user id. The
        // global layout listener waits until the list has been laid out, so its child rows exist
        // before the tip is positioned.
        if (TextUtils.equals("3009", homeworkItem.questionType)
                && !AppPreferences.getBoolean("ocr_tip_showed" + Utils.getCurrentUserId(), false)) {
            getContentView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // With no submissions there is no row to point at, so no tip is shown, but the
                    // listener is still removed below.
                    if (submitInfo != null && Integer.parseInt(submitInfo.submitCount) > 0) {
                        int headerCount = rankListView.getHeaderViewsCount();
                        // getChildAt counts visible children, so the first child after the header
                        // views is the first visible student row.
                        View firstItem = rankListView.getChildAt(headerCount);
                        View nameItem = firstItem.findViewById(R.id.rank_item_name);
                        showOcrTip(firstItem, nameItem);
                    }
                    // removeOnGlobalLayoutListener exists only from API 16; below that the
                    // listener stays registered and runs again on later layouts.
                    if (Build.VERSION.SDK_INT >= 16) {
                        getContentView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                }
            });
        }
    }

    protected void showOcrTip(View row, View item) {
        TextView tip = new TextView(getContext());
        tip.setText("点击查看作业批改详情");
        tip.setTextColor(Color.WHITE);
        tip.setBackgroundResource(R.drawable.tip_local_package);
        tipPopup = new PopupWindow(tip, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        int location[] = new int[2];
        item.getLocationOnScreen(location);
        // Adds the outer pager's header height, since the list sits below that header.
        int headerOffset = rankListView.getOuterScroller().getHeaderHeight();

        tipPopup.setOutsideTouchable(false);
        tipPopup.setFocusable(false);
        // submitCountView only supplies the window to show in. e.g. header height 300, name y 900
        // and row height 120 give y = 300 + 900 - 120 + 25 = 1105, with x fixed at 50.
        tipPopup.showAtLocation(submitCountView, Gravity.TOP | Gravity.LEFT, 50, headerOffset + location[1] - row.getMeasuredHeight() + 25);
        // Saved as soon as the tip is shown, so the next visit skips it even if it was never
        // dismissed by a touch.
        AppPreferences.setValue("ocr_tip_showed" + Utils.getCurrentUserId(), true);

        rankListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any touch on the list dismisses the tip, and returning false lets the list still
                // scroll and handle clicks.
                if (tipPopup != null) {
                    tipPopup.dismiss();
                }
                return false;
            }
        });
    }

    /**
     * Lets a holder of this fragment close the tip, e.g. when leaving the page; it does nothing if
     * no tip was created.
     */
    public void dismissTipPopup() {
        if (tipPopup != null) {
            tipPopup.dismiss();
        }
    }

    private boolean isPaperHomework() {
        return TextUtils.equals(homeworkItem.questionType, "46") || TextUtils.equals(homeworkItem.questionType, "64") || TextUtils.equals(homeworkItem.questionType, "1006");
    }

    /**
     * Events are logged only for subject "1", with class id and questionType as parameters; other
     * subjects log nothing here.
     */
    private void logBoxEvent(String event) {
        if (TextUtils.equals(homeworkItem.subject, "1")) {
            BoxLogUtils.logEventWithParams(event, BoxLogUtils.ChineseSubjectLog.buildParams(homeworkItem.classId, homeworkItem.questionType), false);
        }
    }

    /**
     * Logged on every remind-all tap with subject and homework type, whether or not the tap sent a
     * request.
     */
    private void logRemindClick() {
        HashMap<String, String> event = new HashMap<>();
        event.put("subject", homeworkItem.subject);
        event.put("homeworkType", "" + homeworkItem.homeworkType);
        BoxLogUtils.logEventWithParams("hzxx008", event, false);
    }

}
