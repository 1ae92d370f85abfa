/*
 * Shows the detail page of one campaign: it fetches the campaign by the id and type passed in the
 * arguments, fills a list header with coins, multiplier, remaining time and a row of tasks, and
 * pages a list of standards below it. Loading follows the base fragment's action cycle: loadData
 * leads to onPreAction, then onProcess returns the fetched object, then onGet binds it. Action 1
 * is the first detail load and action 2 is the next standards page. campaignInfo is shared by that
 * cycle and by the click and share listeners. A one-minute Runnable counts down the remaining-time
 * text and is removed when the view is destroyed.
 */
package com.cyvorio.rc.teacher.modules.campaign;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.solsabex.framework.utils.MathUtils;
import com.solsabex.framework.utils.UIUtils;
import com.solsabex.framework.utils.UiThreadHandler;
import com.cyvorio.base.service.share.ShareContent;
import com.cyvorio.base.service.share.ShareService;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.OnlineServices;
import com.cyvorio.rc.teacher.modules.beans.OnlineCampaignStandardsInfo;
import com.cyvorio.rc.teacher.modules.campaign.adapter.CampaignStandardsAdapter;
import com.cyvorio.rc.teacher.modules.main.WebFragment;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.modules.utils.DialogUtils;
import com.cyvorio.rc.teacher.modules.utils.ImageUtil;
import com.cyvorio.rc.teacher.modules.utils.UmengUtils;
import com.cyvorio.rc.teacher.modules.utils.Utils;
import com.cyvorio.rc.teacher.widgets.LoadMoreListView;
import com.cyvorio.rc.teacher.widgets.dialog.FrameDialog;
import com.cyvorio.rc.teacher.widgets.dialog.NewShareDialog;

/**
 * 各种活动详情页面
 */
public class CampaignDetailFragment extends BaseUIFragment<UIFragmentHelper> {

    private LoadMoreListView listView;
    private View headerView;

    private TextView noTeacherView;
    private TextView subTitleView;

    private TextView inviteView;

    private TextView goldView;
    private TextView doubleView;
    private TextView remainDayView;
    private TextView remainHourView;
    private TextView remainMinuteView;

    private LinearLayout taskContainer;
    private TextView completeStateView;
    private TextView completeCountView;
    private TextView coreView;

    /**
     * Read from the fragment arguments in onCreateViewImpl; together with type it builds the
     * detail URL, and on its own it builds the standards paging URL.
     */
    private String activityId;
    private int type;
    /**
     * Stays null until the first onGet, which is why the paging listener checks it before asking
     * for page two.
     */
    private OnlineCampaignStandardsInfo campaignInfo;
    private CampaignStandardsAdapter adapter;
    private ShareService shareService;

    /**
     * Keeps the red-packet dialog to one showing per fragment instance, even if a detail result
     * arrives more than once.
     */
    private boolean homeworkSent = false;

    private NewShareDialog shareDialog;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        // getArguments() must be non-null and carry these keys; a missing int key reads as 0.
        activityId = getArguments().getString("activityId");
        type = getArguments().getInt("type");
        shareService = (ShareService) getActivity().getSystemService("service_share");

        return View.inflate(getActivity(), R.layout.fragment_campaign_detail, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        // The right text is set here without a click handler; onGet replaces it with a clickable
        // "活动规则" only when the response has a rule URL.
        getUIFragmentHelper().getTitleBar().setTitle(Utils.getCurrentUser().school);
        getUIFragmentHelper().getTitleBar().setRightText("规则");
        getUIFragmentHelper().getTitleBar().setTitleBgColor(getActivity().getResources().getColor(R.color.color_d64f48));
        TextView tv = getUIFragmentHelper().getTitleBar().getRightTextView();
        tv.setBackgroundResource(R.drawable.bg_corner_3_transparent_white);
        tv.setPadding(UIUtils.dip2px(4), UIUtils.dip2px(1), UIUtils.dip2px(4), UIUtils.dip2px(1));

        headerView = View.inflate(getActivity(), R.layout.fragment_campaign_detail_header, null);

        subTitleView = (TextView) headerView.findViewById(R.id.tv_campaign_detail_sub_title);
        goldView = (TextView) headerView.findViewById(R.id.tv_campaign_detail_gold);
        doubleView = (TextView) headerView.findViewById(R.id.tv_campaign_detail_double);
        remainDayView = (TextView) headerView.findViewById(R.id.tv_campaign_detail_remain_day);
        remainHourView = (TextView) headerView.findViewById(R.id.tv_campaign_detail_remain_hour);
        remainMinuteView = (TextView) headerView.findViewById(R.id.tv_campaign_detail_remain_minute);
        taskContainer = (LinearLayout) headerView.findViewById(R.id.ll_campaign_detail_task_container);
        completeStateView = (TextView) headerView.findViewById(R.id.tv_campaign_detail_complete_state);
        completeCountView = (TextView) headerView.findViewById(R.id.tv_campaign_detail_complete_state_count);
        noTeacherView = (TextView) headerView.findViewById(R.id.tv_campaign_detail_no_teacher);
        inviteView = (TextView) view.findViewById(R.id.tv_campaign_detail_invite);


        listView = (LoadMoreListView) view.findViewById(R.id.listView);
        // Fires when the last row becomes visible and asks for the next standards page (action 2).
        // It is skipped before the first detail result, because onProcess reads
        // campaignInfo.nextPage.
        listView.setOnLastItemVisibleListener(new LoadMoreListView.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                if (campaignInfo != null) {
                    loadData(2, 2);
                }
            }
        });
        // Adds the header before setAdapter so that the header scrolls as the list's first row.
        listView.addHeaderView(headerView);
        adapter = new CampaignStandardsAdapter(getActivity());
        listView.setAdapter(adapter);

        coreView = (TextView) view.findViewById(R.id.tv_campaign_detail_core);

        // Starts the first detail load, with action 1 and load type 1.
        loadData(1, 1);
    }

    @Override
    public void onPreAction(int actionType, int loadType) {
        // Passes only the initial detail load to the base pre-action handling. Paging loads with
        // (2, 2) bypass it, so scrolling the list does not repeat whatever the base class does
        // before a load.
        if (loadType == 1 && actionType == 1) {
            super.onPreAction(actionType, loadType);
        }
    }

    @Override
    public BaseObject onProcess(int actionType, int loadType, Object... params) {
        if (actionType == 1) {
            // Action 1 fetches the full campaign detail, which includes the header data, tasks,
            // rule URL, share URL and the first standards page.
            return new DataAcquirer<OnlineCampaignStandardsInfo>().get(OnlineServices.getCampaignDetailUrl(activityId, type),
                    new OnlineCampaignStandardsInfo());
        } else if (actionType == 2) {
            // Action 2 uses nextPage from the latest stored result. Because onGet overwrites
            // campaignInfo each time, each response decides which page is requested next.
            return new DataAcquirer<OnlineCampaignStandardsInfo>().get(
                    OnlineServices.getCampaignStandardsUrl(activityId, String.valueOf(campaignInfo.nextPage)), new OnlineCampaignStandardsInfo());
        }
        return super.onProcess(actionType, loadType, params);
    }

    @Override
    public void onGet(int actionType, int loadType, BaseObject result, Object... params) {
        super.onGet(actionType, loadType, result, params);
        // Every result, first page or later page, replaces campaignInfo, so nextPage and
        // nativeShareUrl always come from the most recent response.
        campaignInfo = (OnlineCampaignStandardsInfo) result;

        if (actionType == 1) {
            // The first tick is posted one minute after the detail arrives, because the server
            // values already show the current remaining time.
            UiThreadHandler.postDelayed(refreshCountdown, 60 * 1000);
            bindCampaignInfo(campaignInfo);
            inviteView.setOnClickListener(clickListener);

            // Shows the red-packet progress dialog only when the response carries a red packet,
            // and only the first time.
            if (campaignInfo.redPacket != null && !homeworkSent) {
                UmengUtils.onEvent(UmengUtils.EVENT_CAMPAIGN_HOMEWORK_SHOW);// 友盟统计

                homeworkSent = true;
                Bundle bundle = new Bundle();
                bundle.putSerializable("homework_item", campaignInfo.redPacket);
                getUIFragmentHelper().showCampaignMissionProgressDialog(bundle);
            }

            if (!TextUtils.isEmpty(campaignInfo.ruleUrl)) {
                getUIFragmentHelper().getTitleBar().setRightText("活动规则", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        bundle.putString(WebFragment.TITLE, "规则");
                        bundle.putString(WebFragment.WEBURL, campaignInfo.ruleUrl);
                        WebFragment fragment = BaseUIFragment.newFragment(
                                getActivity(), WebFragment.class);
                        fragment.setArguments(bundle);
                        showFragment(fragment);
                    }
                });
            }

            // An empty first page leaves the adapter's existing items in place instead of clearing
            // them. The visibility check below then decides whether the empty-state text is shown.
            if (campaignInfo.standardsList.size() != 0) {
                adapter.setItems(campaignInfo.standardsList);
            }

            // The empty-state header text shows whenever the adapter holds no items, whatever the
            // last page returned.
            if (null != adapter.getItems() && adapter.getItems().size() > 0) {
                noTeacherView.setVisibility(View.GONE);
            } else {
                noTeacherView.setVisibility(View.VISIBLE);
            }
        }
        if (actionType == 2) {
            // Later pages are appended, not set. An empty page adds nothing and leaves the list as
            // it was.
            if (campaignInfo.standardsList.size() != 0) {
                adapter.addItems(campaignInfo.standardsList);
            }

            if (null != adapter.getItems() && adapter.getItems().size() > 0) {
                noTeacherView.setVisibility(View.GONE);
            } else {
                noTeacherView.setVisibility(View.VISIBLE);
            }

        }
    }


    private void bindCampaignInfo(OnlineCampaignStandardsInfo campaignInfo) {
        // Shows the core marker only for responses that flag the user as a kernel teacher.
        if (!campaignInfo.isKernelTeacher) {
            coreView.setVisibility(View.GONE);
        } else {
            coreView.setVisibility(View.VISIBLE);
        }

        subTitleView.setText(campaignInfo.subTitle);
        goldView.setText(campaignInfo.totalCoin);

        // 金币翻倍
        if (TextUtils.isEmpty(campaignInfo.multiple) || "1".equals(campaignInfo.multiple)) {
            doubleView.setVisibility(View.GONE);
        } else {
            doubleView.setVisibility(View.VISIBLE);
            doubleView.setText("已获x" + campaignInfo.multiple + "金币奖励");
        }

        // These strings are the starting point that refreshCountdown parses and decrements, so
        // they are expected to be numeric.
        remainDayView.setText(campaignInfo.rewardDay);
        remainHourView.setText(campaignInfo.rewardHour);
        remainMinuteView.setText(campaignInfo.rewardMinute);

        completeStateView.setText(campaignInfo.joinTitle);
        completeCountView.setText(campaignInfo.successJoin + "/" + campaignInfo.totalJoin + "已完成");

        // Clears earlier task views so that a repeat bind does not stack duplicate rows.
        taskContainer.removeAllViews();
        if (campaignInfo.taskList.size() > 0) {
            for (int i = 0; i < campaignInfo.taskList.size(); i++) {
                View taskView = View.inflate(getActivity(),
                        R.layout.fragment_campaign_detail_header_task_item, null);

                ImageView iconView = (ImageView) taskView.findViewById(R.id.iv_campaign_detail_task_icon);
                TextView titleView = (TextView) taskView.findViewById(R.id.tv_campaign_detail_task_title);
                // Local view that shadows the goldView field, which holds the header's total
                // coins.
                TextView goldView = (TextView) taskView.findViewById(R.id.tv_campaign_detail_task_gold);
                TextView completeState = (TextView) taskView.findViewById(R.id.tv_campaign_detail_task_complete_state);
                TextView taskInfo = (TextView) taskView.findViewById(R.id.tv_campaign_detail_task_info);

                final OnlineCampaignStandardsInfo.CampaignTask task = campaignInfo.taskList.get(i);

                ImageUtil.displayImage(task.taskIcon, iconView, R.drawable.default_headphoto_img);
                titleView.setText(task.taskName);
                goldView.setText("贡献" + task.taskCoin + "金币");

                // Colors only the completed count. The span runs from index 0 to the length of
                // finishTimes, so for "3/10" only "3" is highlighted. finishTimes must be a
                // non-null string for this to work.
                SpannableString ss = new SpannableString(task.finishTimes + "/" + task.totalTimes);
                ss.setSpan(new ForegroundColorSpan(getActivity().getResources().getColor(R.color.color_d64f48)),
                        0, task.finishTimes.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                completeState.setText(ss);

                // Opens the progress dialog for this task with its icon, its "已完成finish/total"
                // title and its description. The type "type_none" marks it apart from the
                // red-packet dialog shown in onGet.
                taskInfo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Bundle bundle = new Bundle();
                        bundle.putString("icon", task.taskIcon);
                        bundle.putString("title", "已完成" + task.finishTimes + "/" + task.totalTimes);
                        bundle.putString("content", task.taskDesc);
                        bundle.putString("dialog_type", "type_none");
                        getUIFragmentHelper().showCampaignMissionProgressDialog(bundle);
                    }
                });

                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // Width 0 with weight 1 gives every task view an equal share of the container's
                // width; three tasks each take one third.
                layoutParams.weight = 1;
                layoutParams.width = 0;
                taskContainer.addView(taskView, layoutParams);
            }
        }
    }

    @Override
    public void onDestroyViewImpl() {
        super.onDestroyViewImpl();
        // Stops a pending countdown tick so that it does not run against a destroyed view
        // hierarchy.
        UiThreadHandler.getHandler().removeCallbacks(refreshCountdown);
    }

    /**
     * Ticks once a minute and reads its state back from the three TextViews instead of holding
     * counters. Empty text counts as 0. It borrows like a clock: "01" "00" "00" becomes "00" "23"
     * "59", and "00" "02" "00" becomes "00" "01" "59".
     */
    private Runnable refreshCountdown = new Runnable() {
        @Override
        public void run() {
            int day = MathUtils.parseInt(
                    TextUtils.isEmpty(remainDayView.getText()) ? "0" : remainDayView.getText().toString());
            int hour = MathUtils.parseInt(
                    TextUtils.isEmpty(remainHourView.getText()) ? "0" : remainHourView.getText().toString());
            int minute = MathUtils.parseInt(
                    TextUtils.isEmpty(remainMinuteView.getText()) ? "0" : remainMinuteView.getText().toString());
            int tempMinute = 59;

            if (minute > 0) {
                tempMinute = minute - 1;
            } else if (hour > 0) {
                tempMinute = 59;
                hour = hour - 1;
            } else if (day > 0) {
                tempMinute = 59;
                hour = 23;
                day = day - 1;
            } else {
                // Once all three values are zero, the display stays at 00 00 00.
                day = 0;
                hour = 0;
                tempMinute = 0;
            }
            // Pads single digits with a leading zero, so 5 shows as "05".
            remainDayView.setText((day >= 0 && day < 10 ? "0" : "") + day + "");
            remainHourView.setText((hour >= 0 && hour < 10 ? "0" : "") + hour + "");
            remainMinuteView.setText((tempMinute >= 0 && tempMinute < 10 ? "0" : "") + tempMinute + "");

            // Reposts itself only while some time remains, so the loop ends on its own once it
            // reaches 00:00:00.
            if (day != 0 || hour != 0 || tempMinute != 0) {
                UiThreadHandler.postDelayed(this, 60 * 1000);
            }
        }
    };

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.iv_campaign_detail_back) {
                finish();
            } else if (id == R.id.tv_campaign_detail_rule) {
                Bundle bundle = new Bundle();
                bundle.putString(WebFragment.TITLE, "规则");
                bundle.putString(WebFragment.WEBURL, campaignInfo.ruleUrl);
                WebFragment fragment = BaseUIFragment
                        .newFragment(getActivity(), WebFragment.class);
                fragment.setArguments(bundle);
                showFragment(fragment);
            } else if (id == R.id.tv_campaign_detail_invite) {

                // Logs an analytics event for the invite tap before the share dialog opens.
                UmengUtils.onEvent("b_goldcoin_invite");
                showShareDialog();
            }
        }
    };


    private void showShareDialog() {
        // Builds a new bottom dialog on each tap and attaches the share listener before showing
        // it.
        shareDialog = FrameDialog.createBottomDialog(getActivity(),
                NewShareDialog.class, 0, null);
        shareDialog.setOnShareDialogListener(shareListener);

        // Shows the dialog only if it is not already on screen.
        if (shareDialog != null && !shareDialog.isShown()) {
            shareDialog.show(this);
        }
    }

    private DialogUtils.OnShareDialogListener shareListener = new DialogUtils.OnShareDialogListener() {
        @Override
        public void onShareResult(FrameDialog dialog, int which) {
            ShareContent shareContent = new ShareContent();
            shareContent.title = "校园抢红包，快来参与";
            shareContent.description = "完成小任务，领取大红包";

            // Adds the current user id as a token query parameter, once. The URL is changed inside
            // campaignInfo itself, so on later shares it already contains "token" and is left
            // alone. For example, "/page" becomes "/page?token=ID", and "/page?a=1" becomes
            // "/page?a=1&token=ID".
            if (!TextUtils.isEmpty(campaignInfo.nativeShareUrl) && !campaignInfo.nativeShareUrl.contains("token")) {
                campaignInfo.nativeShareUrl += campaignInfo.nativeShareUrl.contains("?") ? "" : "?";
                campaignInfo.nativeShareUrl += campaignInfo.nativeShareUrl.contains("=") ? "&" : "";
                campaignInfo.nativeShareUrl += "token=" + Utils.getCurrentUserId();
            }
            shareContent.titleUrl = campaignInfo.nativeShareUrl;

            shareContent.text = "完成小任务，领取大红包";
            shareContent.imageUrl = getString(R.string.logo_url);
            shareContent.shareUrl = campaignInfo.nativeShareUrl;
            shareContent.site = getResources().getString(R.string.share_title);
            shareContent.siteUrl = "http://app.example";

            // which values 1 to 4 pick one of the four share-service targets in order. Any other
            // value shares nothing, but the dialog is still dismissed.
            if (which == 1) {
                shareService.shareToWechat(getActivity(), shareContent, null);
            } else if (which == 2) {
                shareService.shareToWechatMoments(getActivity(), shareContent, null);
            } else if (which == 3) {
                shareService.shareToQQ(getActivity(), shareContent, null);
            } else if (which == 4) {
                shareService.shareToWeibo(getActivity(), shareContent, null);
            }

            dialog.dismiss();
        }
    };
}
