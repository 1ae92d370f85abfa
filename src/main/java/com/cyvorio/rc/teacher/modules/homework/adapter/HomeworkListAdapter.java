/*
 * Renders a mixed homework feed as list rows: getView reads each item's itemType and calls one
 * create* builder, which inflates its layout once, keeps a holder in the row's tag, and rebinds
 * fields and click listeners on every call. The host fragment supplies the context, the config
 * service that picks one of two weekly-report styles, and the owner for confirmation dialogs. Taps
 * go to the listener from setItemClickListener as a numeric action code plus an item. Mission
 * cards parse missionJson on each bind, and confirming a close either swaps the row to the next
 * unfinished mission or removes it. shouldShowDate compares neighbouring rows' start days to place
 * date headers.
 */
package com.cyvorio.rc.teacher.modules.homework.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solsabex.framework.app.adapter.SingleTypeAdapter;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.utils.AppPreferences;
import com.solsabex.framework.utils.CollectionUtil;
import com.solsabex.framework.utils.UIUtils;
import com.hyphenate.util.DensityUtil;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.beans.OnlineDialogInfo;
import com.cyvorio.rc.teacher.modules.beans.OnlineHomeworkInfo;
import com.cyvorio.rc.teacher.modules.dialog.MathReportTaskCloseDialog;
import com.cyvorio.rc.teacher.modules.homework.OnHomeworkItemClickListener;
import com.cyvorio.rc.teacher.modules.homework.TaskProcessManager;
import com.cyvorio.rc.teacher.modules.main.base.OnBaseClickListener;
import com.cyvorio.rc.teacher.modules.services.config.OnlineConfigService;
import com.cyvorio.rc.teacher.modules.utils.BoxLogUtils;
import com.cyvorio.rc.teacher.modules.utils.DateUtils;
import com.cyvorio.rc.teacher.modules.utils.UmengUtils;
import com.cyvorio.rc.teacher.modules.utils.Utils;
import com.cyvorio.rc.teacher.widgets.GradientDrawableBuilder;
import com.cyvorio.rc.teacher.widgets.dialog.FrameDialog;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * List adapter over HomeworkItem values. getItem, getItems, setItems and the context field come
 * from the base adapter. The list returned by getItems is changed in place, both by addItems and
 * by the close-task dialog, and each of those calls notifyDataSetChanged itself afterwards.
 */
public class HomeworkListAdapter extends SingleTypeAdapter<OnlineHomeworkInfo.HomeworkItem> {
    /**
     * 是否显示班级名称
     */
    private boolean showSubmitCount = true;
    /**
     * 为 true 时，已发布的条目隐藏删除按钮
     */
    private boolean deleteButtonHidden;
    /**
     * Used for three things: its context at construction, its activity when the close-task dialog
     * is created, and as the host passed to the dialog's show call.
     */
    private BaseUIFragment fragment;
    /**
     * Null until setItemClickListener is called. Every row's clicks are forwarded here with an
     * action code.
     */
    private OnHomeworkItemClickListener itemClickListener;
    /**
     * Fetched once in the constructor. getView dereferences it for every itemType 8 row, so the
     * lookup must have returned a service before such rows are drawn.
     */
    private OnlineConfigService configService;

    /**
     * The base adapter is built from the fragment's context, so the fragment must already be
     * attached when the adapter is created. The config service is looked up by the string key
     * "service_config" and cast to OnlineConfigService.
     */
    public HomeworkListAdapter(BaseUIFragment fragment) {
        super(fragment.getContext());
        this.fragment = fragment;
        this.configService = (OnlineConfigService) this.fragment.getSystemService("service_config");
    }

    /**
     * Android requires getItemViewType to return a value in the range 0 to getViewTypeCount() - 1.
     * The largest itemType handled in getView is 30001, and 30001 is below 30002, so it fits.
     */
    @Override
    public int getViewTypeCount() {
        return 30002;
    }

    /**
     * Returns the item's raw itemType, which must stay within 0..30001 to meet the count above.
     * Rows with the same itemType share recycled views. That lets each create* builder cast
     * convertView's tag back to its own holder class.
     */
    @Override
    public int getItemViewType(int position) {
        OnlineHomeworkInfo.HomeworkItem item = getItem(position);
        return item.itemType;
    }

    /**
     * Replaces the list as given, with none of the first-item dropping that addItems applies.
     */
    @Override
    public void setItems(List<OnlineHomeworkInfo.HomeworkItem> items) {
        super.setItems(items);
    }

    /**
     * 加载更多时，若新数据与已有数据的首项都是普通条目，则去掉新数据的首项
     */
    @Override
    public void addItems(List<OnlineHomeworkInfo.HomeworkItem> items) {
        // When the current list is empty nothing is added at all, not even the new items. The
        // first page must therefore arrive through setItems.
        if (!CollectionUtil.isEmpty(getItems())) {
            if (null != items && !items.isEmpty() && items.get(0).itemType != 0
                    && getItem(0).itemType != 0
                    && items.get(0).itemType != 8
                    && getItem(0).itemType != 8
                    && items.get(0).itemType != 9
                    && getItem(0).itemType != 9
                    && items.get(0).itemType != 30000
                    && getItem(0).itemType != 30000
                    && items.get(0).itemType != 30001
                    && getItem(0).itemType != 30001
                    && items.get(0).itemType != 1100
                    && getItem(0).itemType != 1100
                    && items.get(0).itemType != 15
                    && getItem(0).itemType != 15) {
                // Removes from the caller's list object itself, so the caller sees it one element
                // shorter after this call.
                items.remove(0);
            }
            // If dropping the head left the batch empty, for example a one-item batch, no append
            // and no refresh take place.
            if (!CollectionUtil.isEmpty(items)) {
                getItems().addAll(items);
                notifyDataSetChanged();
            }
        }
    }

    public void setShowSubmitCount(boolean showSubmitCount) {
        this.showSubmitCount = showSubmitCount;
    }

    /**
     * Each itemType goes to one builder. Types 1100 and 30001 reuse createWeekReportView with
     * subject index 1 and 2, and any type not listed is drawn like type 0. Type 8 can produce two
     * different layouts under the same view type. That is why both weekly-report builders check
     * the tag's holder class before reusing convertView.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        OnlineHomeworkInfo.HomeworkItem item = getItem(position);
        switch (item.itemType) {
            case 0:
                convertView = createOtherSubjectView(position, convertView, parent);
                break;
            case 1:
                convertView = createRedEnvelopeView(position, convertView, parent);
                break;
            case 4:
                convertView = createTaskItemView(position, convertView, parent);
                break;
            case 5:
                convertView = createGroupClassView(position, convertView, parent);
                break;
            case 6:
                convertView = createEmptyView(position, convertView, parent);
                break;
            case 7:
                convertView = createAwaitAssignView(position, convertView, parent);
                break;
            case 8:
                // The config flag is read on every bind, not cached. If it changes while the list
                // is on screen, later binds switch type 8 rows to the other card style.
                if (configService.getNoticeInfo().settings.mathWeeklyReportCardStyle) {
                    convertView = createTeacherWeekReportView(position, convertView, parent);
                } else {
                    convertView = createWeekReportView(0, position, convertView, parent);
                }
                break;
            case 9:
                convertView = createHolidayView(position, convertView, parent);
                break;
            case 10:
                convertView = createInviteStairChainView(position, convertView, parent);
                break;
            case 11:
                convertView = createOcrView(position, convertView, parent);
                break;
            case 15:
                convertView = createHolidayRecommendView(position, convertView, parent);
                break;
            case 1100:
                convertView = createWeekReportView(1, position, convertView, parent);
                break;
            case 30000:
                convertView = createEnglishWeekReportView(position, convertView, parent);
                break;
            case 30001:
                convertView = createWeekReportView(2, position, convertView, parent);
                break;
            default:
                convertView = createOtherSubjectView(position, convertView, parent);
                break;
        }
        return convertView;
    }

    /**
     * 寒假作业推荐
     */
    private View createHolidayRecommendView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (null == convertView) {
            convertView = View.inflate(this.context, R.layout.layout_homework_list_item_holiday_recommand, null);
            holder = new Holder();
            holder.contentLayout = convertView.findViewById(R.id.homework_content_layout);
            holder.dateText = (TextView) convertView.findViewById(R.id.homework_date_text);
            holder.classNameText = (TextView) convertView.findViewById(R.id.homework_classname_text);
            holder.timeText = (TextView) convertView.findViewById(R.id.time);//活动日期
            holder.statusText = (TextView) convertView.findViewById(R.id.submit_status_text);//状态
            holder.itemContainer = convertView.findViewById(R.id.ll_item_container);
            holder.nameText = (TextView) convertView.findViewById(R.id.homework_section_name_text);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        final OnlineHomeworkInfo.HomeworkItem item = getItem(position);
        // A new listener is attached on each bind so that it captures this position's item. A
        // recycled view would otherwise still report the item it showed before.
        holder.contentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != itemClickListener) {
                    itemClickListener.onItemClick(11, item);
                }
            }
        });
        // dip2px turns these density-independent sizes into pixels: 15 for the sides, 8 for the
        // top, and 13 for the top when a date header is shown.
        int paddingLeftRight = UIUtils.dip2px(15f);
        int paddingTop = UIUtils.dip2px(8f);
        int paddingTopDate = UIUtils.dip2px(13f);
        // The top padding is reset to 8dp before the header check. Without this, a recycled row
        // that used to carry a header would keep the 13dp padding.
        holder.contentLayout.setPadding(paddingLeftRight, paddingTop, paddingLeftRight, 0);
        if (shouldShowDate(position)) {
            holder.dateText.setVisibility(View.VISIBLE);
            // startTime is in seconds, and multiplying by the long literal 1000L turns it into
            // epoch milliseconds computed in long arithmetic. If getDateTitle returns an empty
            // title, the header is hidden even though shouldShowDate asked for it.
            String dateText = DateUtils.getDateTitle(item.startTime * 1000L);
            if (!TextUtils.isEmpty(dateText)) {
                holder.dateText.setText(dateText);
                holder.contentLayout.setPadding(paddingLeftRight, paddingTopDate, paddingLeftRight, 0);
            } else {
                holder.dateText.setVisibility(View.GONE);
            }
        } else {
            holder.dateText.setVisibility(View.GONE);
        }

        // The start pattern already ends in " - ", so joining the two strings gives one range such
        // as "MM月dd日 - MM月dd日".
        String startDate = DateUtils.format(item.startTime * 1000L, "MM月dd日 - ");
        String endDate = DateUtils.format(item.endTime * 1000L, "MM月dd日");
        holder.timeText.setText("活动日期：" + startDate + endDate);
        holder.classNameText.setText(item.className);
        holder.nameText.setText(item.homeworkName);
        if (item.holidayStatus == 0) {
            holder.statusText.setText("暂未开始");
        } else if (item.holidayStatus == 1) {
            holder.statusText.setText("进行中");
        } else if (item.holidayStatus == 2) {
            holder.statusText.setText("已结束");
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("event", "2");
        BoxLogUtils.logEventWithParams("hzxx722", params, false);
        return convertView;
    }

    /**
     * 邀请接龙
     */
    private View createInviteStairChainView(final int position, View convertView, ViewGroup parent) {
        OnlineHomeworkInfo.HomeworkItem item = getItem(position);
        final OnlineDialogInfo.MissionInfo missionInfo = new OnlineDialogInfo.MissionInfo();
        try {
            missionInfo.parse(new JSONObject(item.missionJson));
        } catch (JSONException e) {
            e.printStackTrace();
        }


        TaskProgressHolder holder;
        if (null == convertView) {
            convertView = View.inflate(context, R.layout.layout_homework_list_invite_stair_chain_task, null);
            holder = new TaskProgressHolder();
            holder.closeIcon = (ImageView) convertView.findViewById(R.id.iv_close);
            holder.titleText = (TextView) convertView.findViewById(R.id.tv_title);
            holder.infoText = (TextView) convertView.findViewById(R.id.iv_info);
            holder.contentRecycler = (RecyclerView) convertView.findViewById(R.id.rv_content);
            holder.descText = (TextView) convertView.findViewById(R.id.tv_desc);
            holder.extraIconLayout = (LinearLayout) convertView.findViewById(R.id.ll_extra_icon);
            holder.extraCoinText = (TextView) convertView.findViewById(R.id.tv_extra_coin);
            holder.rootView = (LinearLayout) convertView.findViewById(R.id.root_view);
            holder.limitedWelfareIcon = (ImageView) convertView.findViewById(R.id.iv_limited_welfare_icon);
            convertView.setTag(holder);
        } else {
            holder = (TaskProgressHolder) convertView.getTag();
        }
        // findViewById returns null when the inflated layout has no view with that id. The null
        // check lets this holder code work with a layout that lacks the limited-welfare icon.
        if (holder.limitedWelfareIcon != null) {
            holder.limitedWelfareIcon.setVisibility(missionInfo.limitedWelfare == 1 ? View.VISIBLE : View.GONE);
        }
        // Both optional views are hidden first, and the inviteType branches below show them again
        // only when needed. This keeps a recycled card from carrying over the badge or description
        // of the mission it showed before.
        holder.extraIconLayout.setVisibility(View.GONE);
        holder.descText.setVisibility(View.GONE);
        // inviteType 3 and 2 choose different backgrounds. Any other inviteType leaves the
        // background and infoText from the view's last bind.
        if (missionInfo.inviteType == 3) {
            holder.rootView.setBackgroundResource(R.drawable.homework_list_task_stair_bg);

            holder.infoText.setText(missionInfo.subtitle);

            // The coin badge appears only for inviteType 3 with a positive extraCoin. For example,
            // 50 is shown as "50金币".
            if (missionInfo.award.extraCoin > 0) {
                holder.extraIconLayout.setVisibility(View.VISIBLE);
                holder.extraCoinText.setText(missionInfo.award.extraCoin + "金币");
            }
        } else if (missionInfo.inviteType == 2) {
            holder.rootView.setBackgroundResource(R.drawable.homework_list_task_chain_bg);

            holder.infoText.setText(missionInfo.subtitle);
            holder.descText.setVisibility(View.VISIBLE);
        }


        holder.titleText.setText(missionInfo.title);

        // A new adapter is built for each bind from the freshly parsed MissionInfo. It also
        // receives the click listener, so step taps inside the strip reach the same callback.
        TaskProcessAdapter adapter = new TaskProcessAdapter(missionInfo, itemClickListener);
        if (missionInfo.inviteType == 2 || missionInfo.inviteType == 3) {
            adapter.setInviteChainMode(true);
        }

        // This uses the same condition that shows the coin badge at the card's left edge, so the
        // step strip gets 80dp of left padding only when the badge is there.
        if (missionInfo.inviteType == 3 && missionInfo.award.extraCoin > 0) {
            adapter.setLeftPadding(com.cyvorio.base.utils.UIUtils.dip2px(80.0F));
        }

        // The strip scrolls horizontally and is not reversed. A new layout manager is set on each
        // bind along with the new adapter.
        holder.contentRecycler.setLayoutManager(new LinearLayoutManager(convertView.getContext(), LinearLayoutManager.HORIZONTAL, false));
        holder.contentRecycler.setAdapter(adapter);

        // For type 7 the close tap logs an event chosen by inviteType, then opens the confirmation
        // dialog. The dialog receives this bind's position so that it can change or remove this
        // row.
        holder.closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (missionInfo.type == 7) {
                    if (missionInfo.inviteType == 3) {
                        BoxLogUtils.logEvent("SCL3");
                    } else if (missionInfo.inviteType == 2) {
                        BoxLogUtils.logEvent("LSL3");
                    }
                }
                showCloseTaskDialog(v.getContext(), missionInfo, position);
            }
        });
        // INVISIBLE rather than GONE keeps the icon's space in the layout, so the title does not
        // move when a mission cannot be closed.
        if (missionInfo.closable == 0) {
            holder.closeIcon.setVisibility(View.INVISIBLE);
        } else {
            holder.closeIcon.setVisibility(View.VISIBLE);
        }

        // Logs an analytics event chosen by mission type, then sends action 14. The item sent is a
        // new HomeworkItem that holds only missionJumpData, not the list item itself. Types 9 and
        // 10 report the mission through TaskProcessManager instead of logging an event.
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != itemClickListener) {
                    switch (missionInfo.type) {
                        case 4:
                            //接受班级任务
                            UmengUtils.onEvent(UmengUtils.recommendClasstransferDetail);
                            break;
                        case 5:
                            //新手任务
                            BoxLogUtils.logEvent("xsrw12");
                            UmengUtils.onEvent(UmengUtils.recommendClasssetupDetail);
                            break;
                        case 7:
                            UmengUtils.onEvent(UmengUtils.recommendInvitationDetail);
                            if (missionInfo.inviteType == 2) {
                                BoxLogUtils.logEvent("LSL2");
                            } else if (missionInfo.inviteType == 3) {
                                BoxLogUtils.logEvent("SCL2");
                            }
                            break;
                        case 9:
                        case 10:
                            TaskProcessManager.reportMissionDisplay(missionInfo);
                            break;
                        case 19:
                            BoxLogUtils.logEvent("zjb13");
                            break;
                    }
                    OnlineHomeworkInfo.HomeworkItem item = new OnlineHomeworkInfo.HomeworkItem();
                    item.missionJumpData = missionInfo.jumpData;
                    itemClickListener.onItemClick(14, item);
                }
            }
        });
        // This impression event is logged on every bind of a type 7 invite card, not once per
        // card.
        if (missionInfo.type == 7) {
            if (missionInfo.inviteType == 3) {
                BoxLogUtils.logEvent("SCL1");
            } else if (missionInfo.inviteType == 2) {
                BoxLogUtils.logEvent("LSL1");
            }
        }

        return convertView;
    }

    /**
     * 任务卡片
     */
    private View createTaskItemView(final int position, View convertView, ViewGroup parent) {
        final OnlineHomeworkInfo.HomeworkItem item = getItem(position);
        final OnlineDialogInfo.MissionInfo missionInfo = new OnlineDialogInfo.MissionInfo();
        try {
            missionInfo.parse(new JSONObject(item.missionJson));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        TaskProgressHolder holder;
        if (null == convertView) {
            convertView = View.inflate(context, R.layout.layout_homework_list_item_task, null);
            holder = new TaskProgressHolder();
            holder.closeIcon = (ImageView) convertView.findViewById(R.id.iv_close);
            holder.titleText = (TextView) convertView.findViewById(R.id.tv_title);
            holder.infoText = (TextView) convertView.findViewById(R.id.iv_info);
            holder.contentRecycler = (RecyclerView) convertView.findViewById(R.id.rv_content);
            holder.endTimeText = (TextView) convertView.findViewById(R.id.tv_end_time);
            holder.descText = (TextView) convertView.findViewById(R.id.tv_desc);
            holder.extraIconLayout = (LinearLayout) convertView.findViewById(R.id.ll_extra_icon);
            holder.extraCoinText = (TextView) convertView.findViewById(R.id.tv_extra_coin);
            holder.rootView = (LinearLayout) convertView.findViewById(R.id.root_view);
            holder.bottomLeftText = (TextView) convertView.findViewById(R.id.task_item_bottom_left_tv);
            holder.limitedWelfareIcon = (ImageView) convertView.findViewById(R.id.iv_limited_welfare_icon);
            convertView.setTag(holder);
        } else {
            holder = (TaskProgressHolder) convertView.getTag();
        }

        if (holder.limitedWelfareIcon != null) {
            holder.limitedWelfareIcon.setVisibility(missionInfo.limitedWelfare == 1 ? View.VISIBLE : View.GONE);
        }

        // Type 40 logs its impression event on every bind.
        if (missionInfo.type == 40) {
            BoxLogUtils.logEventWithParams("jz0174", null, true);
        }

        // The first rule: showEndTime 1 shows a deadline from formatMonthDayTime. It is then
        // overridden for types 5, 33 and 40, which always show a start-to-end range, and the
        // end-time line is hidden for types 50 and 51. For example, a type 50 mission with
        // showEndTime 1 ends up with no end-time line.
        if (missionInfo.showEndTime == 1) {
            holder.endTimeText.setVisibility(View.VISIBLE);
            holder.endTimeText.setText("截止时间：" + DateUtils.formatMonthDayTime(missionInfo.endTime));
        } else {
            holder.endTimeText.setVisibility(View.GONE);
        }

        if (missionInfo.type == 5 || missionInfo.type == 33 || missionInfo.type == 40) {
            holder.endTimeText.setVisibility(View.VISIBLE);
            holder.endTimeText.setText(DateUtils.format(missionInfo.startTime * 1000L, "yyyy.MM.dd") + " - " + DateUtils.format(missionInfo.endTime * 1000L, "yyyy.MM.dd"));
        }

        holder.titleText.setText(missionInfo.title);
        holder.infoText.setText(missionInfo.subtitle);

        // Hidden on every bind. Only a type 40 mission whose first step exists shows it again
        // further down.
        holder.bottomLeftText.setVisibility(View.GONE);

        holder.rootView.setBackgroundResource(R.drawable.bg_task_top);
        if (isStandardTask(missionInfo)) {
            holder.rootView.setBackgroundResource(R.drawable.standard_task_top_bg);
            holder.endTimeText.setVisibility(View.GONE);
            // Standard tasks get fixed brown title and subtitle colours. The cast of the layout
            // params to LinearLayout.LayoutParams assumes that infoText and contentRecycler sit
            // inside a LinearLayout in this layout.
            holder.titleText.setTextColor(0xFF7F3900);
            holder.infoText.setTextColor(0xFFA65B1D);
            LinearLayout.LayoutParams infoLayoutParams = (LinearLayout.LayoutParams) holder.infoText.getLayoutParams();
            infoLayoutParams.bottomMargin = 0;
            holder.infoText.setLayoutParams(infoLayoutParams);

            LinearLayout.LayoutParams recyclerViewLayoutParams = (LinearLayout.LayoutParams) holder.contentRecycler.getLayoutParams();
            // Both side margins are 20dp, converted to pixels with this activity's display
            // density.
            recyclerViewLayoutParams.setMargins(DensityUtil.dip2px(context, 20.0F), 0, DensityUtil.dip2px(context, 20.0F), 0);
            holder.contentRecycler.setLayoutParams(recyclerViewLayoutParams);
        }

        // Type 39 uses the red close icon. If its subtitle is empty, the line shows a fixed "查看详情"
        // text in its place.
        if (missionInfo.type == 39) {
            holder.closeIcon.setImageResource(R.drawable.card_icon_close_red);

            if (TextUtils.isEmpty(missionInfo.subtitle)) {
                holder.infoText.setText("查看详情");
            }
        }

        // Type 40 gets its own step adapter. For other types the standard-task mode is switched on
        // after setAdapter, on the adapter the strip is already using.
        if (missionInfo.type == 40) {
            TaskProcessMathReportAdapter adapter = new TaskProcessMathReportAdapter(missionInfo, itemClickListener);
            holder.contentRecycler.setLayoutManager(new LinearLayoutManager(convertView.getContext(), LinearLayoutManager.HORIZONTAL, false));
            holder.contentRecycler.setAdapter(adapter);
        } else {
            TaskProcessAdapter adapter = new TaskProcessAdapter(missionInfo, itemClickListener);
            holder.contentRecycler.setLayoutManager(new LinearLayoutManager(convertView.getContext(), LinearLayoutManager.HORIZONTAL, false));
            holder.contentRecycler.setAdapter(adapter);
            if (isStandardTask(missionInfo)) {
                adapter.setStandardTaskMode(true);
            }
        }

        // The events logged depend on type: 7 and 40 each log one, and 50 and 51 log their own.
        // The confirmation dialog opens in every case.
        holder.closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (missionInfo.type == 7) {
                    BoxLogUtils.logEvent("JCL3");
                } else if (missionInfo.type == 40) {
                    BoxLogUtils.logEventWithParams("jz0197", null, true);
                }
                if (missionInfo.type == 50) {
                    BoxLogUtils.logEvent("dbrw06");
                }
                if (missionInfo.type == 51) {
                    BoxLogUtils.logEvent("dbrw18");
                }
                showCloseTaskDialog(v.getContext(), missionInfo, position);
            }
        });
        if (missionInfo.closable == 0) {
            // The close icon sits in one cell with its word 关闭; the cell hides both.
            ((View) holder.closeIcon.getParent()).setVisibility(View.INVISIBLE);
        } else {
            ((View) holder.closeIcon.getParent()).setVisibility(View.VISIBLE);
        }

        // This type 40 background is set after the earlier ones, so it wins. The bottom-left text
        // shows the desc of the first step, but only when steps is non-null, non-empty and its
        // first entry is not null.
        if (missionInfo.type == 40) {
            holder.rootView.setBackgroundResource(R.drawable.bg_math_report_task);
            if (missionInfo.steps != null && missionInfo.steps.size() > 0
                    && missionInfo.steps.get(0) != null) {
                holder.bottomLeftText.setVisibility(View.VISIBLE);
                holder.bottomLeftText.setText(missionInfo.steps.get(0).desc);
            }
        }

        // Works like the invite card's root tap, with extra events for types 33, 40, 50 and 51. In
        // every case it sends action 14 with a new item that carries only missionJumpData.
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != itemClickListener) {
                    switch (missionInfo.type) {
                        case 4:
                            //接受班级任务
                            UmengUtils.onEvent(UmengUtils.recommendClasstransferDetail);
                            break;
                        case 5:
                            //新手任务
                            BoxLogUtils.logEvent("xsrw12");
                            UmengUtils.onEvent(UmengUtils.recommendClasssetupDetail);
                            break;
                        case 7:
                            UmengUtils.onEvent(UmengUtils.recommendInvitationDetail);
                            BoxLogUtils.logEvent("JCL2");
                            break;
                        case 9:
                        case 10:
                            TaskProcessManager.reportMissionDisplay(missionInfo);
                            break;
                        case 19:
                            BoxLogUtils.logEvent("zjb13");
                            break;
                        case 33:
                            BoxLogUtils.logEvent("jxhd05");
                            break;
                        case 40:
                            //周报
                            BoxLogUtils.logEventWithParams("jz0175", null, true);
                            break;
                        case 50:
                            BoxLogUtils.logEvent("dbrw04");
                            break;
                        case 51:
                            BoxLogUtils.logEvent("dbrw16");
                            break;
                    }
                    OnlineHomeworkInfo.HomeworkItem item = new OnlineHomeworkInfo.HomeworkItem();
                    item.missionJumpData = missionInfo.jumpData;
                    itemClickListener.onItemClick(14, item);
                }
            }
        });
        if (missionInfo.type == 7) {
            BoxLogUtils.logEvent("JCL1");
        }
        return convertView;
    }

    //达标作业任务
    private boolean isStandardTask(OnlineDialogInfo.MissionInfo missionInfo) {
        return (missionInfo.type == 50 || missionInfo.type == 51);
    }

    /**
     * The row for itemType 7. A tap sends action 18 with a null item, so the listener must not
     * dereference the item for this code.
     */
    private View createAwaitAssignView(int position, View convertView, ViewGroup parent) {
        UnpubClassHolder holder;
        if (null == convertView) {
            convertView = View.inflate(context, R.layout.layout_await_assign_layout, null);
            holder = new UnpubClassHolder();
            holder.awaitAssignLayout = (RelativeLayout) convertView.findViewById(R.id.await_assign_layout);
            holder.countText = (TextView) convertView.findViewById(R.id.unpub_homework_count_text);
            convertView.setTag(holder);
        } else {
            holder = (UnpubClassHolder) convertView.getTag();
        }
        final OnlineHomeworkInfo.HomeworkItem item = getItem(position);
        holder.awaitAssignLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != itemClickListener) {
                    itemClickListener.onItemClick(18, null);
                }
            }
        });
        // homeworkNum is shown with a "次" suffix, for example 3 becomes "3次".
        holder.countText.setText(item.homeworkNum + "次");
        return convertView;
    }

    /**
     * This layout has nothing to bind. The empty holder only marks the recycled view's tag.
     */
    private View createEmptyView(int position, View convertView, ViewGroup parent) {
        EmptyClassHolder holder;
        if (null == convertView) {
            convertView = View.inflate(context, R.layout.layout_homework_list_item_empty, null);
            holder = new EmptyClassHolder();
            convertView.setTag(holder);
        } else {
            holder = (EmptyClassHolder) convertView.getTag();
        }
        return convertView;
    }

    /**
     * A tap on the text sends action 20 with a null item.
     */
    private View createOcrView(int position, View convertView, ViewGroup parent) {
        OCRHolder holder;
        if (null == convertView) {
            convertView = View.inflate(context, R.layout.layout_homework_list_item_ocr, null);
            holder = new OCRHolder();
            holder.ocrText = (TextView) convertView.findViewById(R.id.txt_ocr);
            convertView.setTag(holder);
        } else {
            holder = (OCRHolder) convertView.getTag();
        }
        holder.ocrText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null)
                    itemClickListener.onItemClick(20, null);
            }
        });
        return convertView;
    }

    /**
     * The create tab sends action 16 and the join tab action 17, both with a null item. These
     * handlers call itemClickListener without a null check, so setItemClickListener must be called
     * before the user can tap this row.
     */
    private View createGroupClassView(int position, View convertView, ViewGroup parent) {
        CreateClassHolder holder;
        if (null == convertView) {
            convertView = View.inflate(context, R.layout.layout_homework_list_item_group_class, null);
            holder = new CreateClassHolder();
            holder.classGroupIcon = (LinearLayout) convertView.findViewById(R.id.class_group_icon);
            holder.createClassTab = (LinearLayout) convertView.findViewById(R.id.create_class_tab);
            holder.joinClassTab = (LinearLayout) convertView.findViewById(R.id.join_class_tab);
            convertView.setTag(holder);
        } else {
            holder = (CreateClassHolder) convertView.getTag();
        }

        holder.createClassTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemClickListener.onItemClick(16, null);
            }
        });
        holder.joinClassTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemClickListener.onItemClick(17, null);
            }
        });

        return convertView;
    }

    /**
     * Asks the user to confirm closing a mission card. The title and body come from type. A
     * type not listed here leaves both strings empty and the dialog still appears.
     */
    private void showCloseTaskDialog(Context context, final OnlineDialogInfo.MissionInfo info, final int position) {
        String title = "";
        String content = "";

        switch (info.type) {
            case 4:
                title = "关闭接受班级任务提醒\n";
                content = "关闭接收班级任务提醒后，您将无法及时看到任务进度提醒，确定关闭吗？";
                break;
            case 5:
                title = "关闭新手任务提醒";
                content = "关闭新手任务提醒后，您将无法及时看到任务进度提醒，确定关闭吗？";
                break;
            case 7:
                title = "关闭邀请任务提醒";
                content = "关闭邀请任务提醒后，您将无法及时看到任务进度提醒，确定关闭吗？\n";
                break;
            case 9:
            case 50:
            case 51:
                //达标练习任务
                title = "关闭达标练习任务提醒";
                content = "关闭达标练习任务提醒后，您将无法及时看到任务进度提醒，确定关闭吗？";
                break;
            case 10:
                //练习周
                title = "关闭练习周任务提醒";
                content = "关闭练习周任务提醒后，您将无法及时看到任务进度提醒，确定关闭吗？";
                break;
            case 16:
                //连续练习周
                title = "关闭连续练习周任务提醒";
                content = "关闭连续练习周任务提醒后，您将无法及时看到任务进度提醒，确定关闭吗？";
                break;
            case 19:
                title = "关闭后则不能及时看到进度,确认关闭吗?";
                content = "";
                break;
            case 33:
                title = "关闭家校新手任务提醒";
                content = "关闭家校新手任务提醒后，您将无法及时看到任务进度提醒，确定关闭吗？";
                break;
            case 39:
                //寒假任务提醒
                title = "关闭寒假任务提醒";
                content = "关闭寒假任务提醒后，您将无法及时看到任务进度提醒，确定关闭吗?";
                break;
            case 40:
                //周报
                title = "关闭周报任务提醒";
                content = "关闭周报任务提醒后，您将无法及时看到任务进度提醒，确定关闭吗?";
                break;
        }

        // The dialog reads title and body through these keys. Both are always put, and they are
        // empty strings for mission types not listed in the switch.
        Bundle args = new Bundle();
        args.putSerializable("CUSTOM_TITLE", title);
        args.putSerializable("CONTENT", content);

        // Standard tasks, types 50 and 51, also ask the dialog for its yellow style. The key is
        // left out otherwise, not set to false.
        if (isStandardTask(info)) {
            args.putBoolean("YELLOW_STYLE", true);
        }

        // The dialog is built from the fragment's activity and shown with the fragment as host, so
        // the fragment must be attached when the close icon is tapped.
        MathReportTaskCloseDialog closeDialog =
                FrameDialog.createCenterDialog(fragment.getActivity(), MathReportTaskCloseDialog.class, 0, args);
        closeDialog.setListener(new MathReportTaskCloseDialog.OnClickListener() {
            @Override
            public void onConfirm() {
                // The mission is marked closed first, then the confirm-close event is logged by
                // type, and only after that is the next unfinished task looked up.
                TaskProcessManager.getInstance().markMissionClosed(info);

                switch (info.type) {
                    case 4:
                        //接受班级任务
                        UmengUtils.onEvent(UmengUtils.recommendClassTransferClose);
                        break;
                    case 5:
                        //新手任务
                        UmengUtils.onEvent(UmengUtils.recommendClasssetupClose);
                        break;
                    case 7:
                        UmengUtils.onEvent(UmengUtils.recommendInvitationClose);
                        break;
                    case 19:
                        BoxLogUtils.logEvent("zjb12");
                        break;
                    case 40:
                        BoxLogUtils.logEventWithParams("jz0198", null, true);
                        break;
                }

                // A non-empty JSON string means another unfinished mission exists. The same row is
                // then reused: its missionJson is replaced and its itemType may be changed, so the
                // next getView draws the new card in place of the closed one.
                String json = TaskProcessManager.getInstance().getFirstUnfinishedTask();
                if (!TextUtils.isEmpty(json)) {
                    OnlineDialogInfo.MissionInfo missionInfo = new OnlineDialogInfo.MissionInfo();
                    try {
                        missionInfo.parse(new JSONObject(json));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // position is the index captured when the card was last bound, so this
                    // rewrites whichever item is at that index at confirm time.
                    OnlineHomeworkInfo.HomeworkItem item = getItem(position);
                    item.missionJson = json;
                    // Type 7 with inviteType 2 or 3 becomes itemType 10, the invite card, and
                    // other type 7 missions become itemType 4. Types 5, 33, 39 and 40 become
                    // itemType 4. Any other mission type keeps the row's current itemType while
                    // its missionJson still changes.
                    if (missionInfo.type == 7) {
                        if (missionInfo.inviteType == 2 || missionInfo.inviteType == 3) {
                            item.itemType = 10;
                        } else {
                            item.itemType = 4;
                        }
                    } else if (missionInfo.type == 5 || missionInfo.type == 33 || missionInfo.type == 39 || missionInfo.type == 40) {
                        item.itemType = 4;
                    }
                    notifyDataSetChanged();
                } else {
                    // With no unfinished mission left, the row is taken out of the backing list at
                    // the captured position and the list is refreshed.
                    HomeworkListAdapter.this.getItems().remove(position);
                    notifyDataSetChanged();
                }
            }

            @Override
            public void onCancel() {

            }
        });
        closeDialog.show(fragment);
    }

    /**
     * prizeType 1 selects the normal background, and any other value, including 0, selects the
     * super one. A tap on the envelope sends action 13 with the item.
     */
    private View createRedEnvelopeView(int position, View convertView, ViewGroup parent) {
        RedEnvelopeHolder holder;
        if (null == convertView) {
            convertView = View.inflate(context, R.layout.layout_homework_list_item_redenvelope, null);
            holder = new RedEnvelopeHolder();
            holder.envelopeView = convertView.findViewById(R.id.red_envelope);
            holder.bgImage = (ImageView) convertView.findViewById(R.id.iv_bg);
            holder.submitCountText = (TextView) convertView.findViewById(R.id.submit_count);
            holder.descriptionText = (TextView) convertView.findViewById(R.id.description_text);
            convertView.setTag(holder);
        } else {
            holder = (RedEnvelopeHolder) convertView.getTag();
        }
        final OnlineHomeworkInfo.HomeworkItem item = getItem(position);

        if (item.prizeType != 1) {
            holder.bgImage.setImageResource(R.drawable.bg_prize_super);
        } else {
            holder.bgImage.setImageResource(R.drawable.bg_prize_normal);
        }
        holder.submitCountText.setText(item.getSubmitCountText());
        holder.descriptionText.setText(item.description);
        holder.envelopeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != itemClickListener) {
                    itemClickListener.onItemClick(13, item);
                }
            }
        });
        return convertView;
    }

    /**
     * Returns publishStatus unchanged. The homeworkType 7 and fallback branches treat 0 as not yet
     * published.
     */
    public int getItemStatus(OnlineHomeworkInfo.HomeworkItem item) {
        return item.publishStatus;
    }

    /**
     * Builds the ordinary homework row, which is also the fallback for unknown itemTypes. Shared
     * parts are bound first, and then one branch per homeworkType sets the label, name, time line
     * and status. Some branches overwrite fields set earlier, such as timeText or the delete
     * button.
     */
    private View createOtherSubjectView(final int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (null == convertView) {
            convertView = View.inflate(context, R.layout.layout_homework_list_item_other_subject, null);
            holder = new Holder();
            holder.contentLayout = convertView.findViewById(R.id.homework_content_layout);
            holder.dateText = (TextView) convertView.findViewById(R.id.homework_date_text);
            holder.typeText = (TextView) convertView.findViewById(R.id.homework_type_text);
            holder.nameText = (TextView) convertView.findViewById(R.id.homework_name_text);
            holder.classNameText = (TextView) convertView.findViewById(R.id.homework_classname_text);
            holder.timeText = (TextView) convertView.findViewById(R.id.homework_assign_time_text);
            holder.allowTimeText = (TextView) convertView.findViewById(R.id.tv_test_allow_time);
            holder.deleteBtn = convertView.findViewById(R.id.homework_delete_btn);
            holder.statusText1 = (TextView) convertView.findViewById(R.id.submit_status_text1);
            holder.statusText2 = (TextView) convertView.findViewById(R.id.submit_status_text2);
            holder.rankText = (TextView) convertView.findViewById(R.id.rank_text);
            holder.subjectText = (TextView) convertView.findViewById(R.id.homework_subject);
            holder.statusText = (TextView) convertView.findViewById(R.id.submit_status_text);
            holder.itemContainer = convertView.findViewById(R.id.ll_item_container);
            holder.examAreaText = (TextView) convertView.findViewById(R.id.homework_exam_area);
            holder.coinIcon = (ImageView) convertView.findViewById(R.id.assign_homework_coin);
            holder.teacherNameText = (TextView) convertView.findViewById(R.id.homework_teacher_name);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        final OnlineHomeworkInfo.HomeworkItem item = getItem(position);

        //科目绑定
        bindSubjectTag(item, holder.subjectText);
        // rewardCoin is a string that must parse as an int. Integer.parseInt throws
        // NumberFormatException for null or non-numeric text. Any value above 0, for example "5",
        // shows the coin icon.
        int coin = Integer.parseInt(item.rewardCoin);
        if (coin > 0) {
            holder.coinIcon.setVisibility(View.VISIBLE);
        } else {
            holder.coinIcon.setVisibility(View.GONE);
        }

        // The assigner's name shows only when it is non-empty and the item is not self-assigned.
        // It gets a "布置" suffix.
        if (TextUtils.isEmpty(item.assignTeacherName)) {
            holder.teacherNameText.setVisibility(View.GONE);
        } else {
            if (item.isSelfAssigned) {
                holder.teacherNameText.setVisibility(View.GONE);
            } else {
                holder.teacherNameText.setVisibility(View.VISIBLE);
                holder.teacherNameText.setText(item.assignTeacherName + "布置");
            }
        }

        holder.contentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != itemClickListener) {
                    itemClickListener.onItemClick(11, item);
                }
            }
        });
        int paddingLeftRight = UIUtils.dip2px(15f);
        int paddingTop = UIUtils.dip2px(8f);
        int paddingTopDate = UIUtils.dip2px(13f);
        holder.contentLayout.setPadding(paddingLeftRight, paddingTop, paddingLeftRight, 0);
        if (shouldShowDate(position)) {
            holder.dateText.setVisibility(View.VISIBLE);
            String dateText = DateUtils.getDateTitle(item.startTime * 1000L);
            if (!TextUtils.isEmpty(dateText)) {
                holder.dateText.setText(dateText);
                holder.contentLayout.setPadding(paddingLeftRight, paddingTopDate, paddingLeftRight, 0);
            } else {
                holder.dateText.setVisibility(View.GONE);
            }
        } else {
            holder.dateText.setVisibility(View.GONE);
        }

        // An endTime of -1 stands for "no deadline" in the text shown. Otherwise endTime is passed
        // in seconds together with the current time in seconds, with no ×1000 as used for
        // startTime, and "(已截止)" is added when deadlineStatus is 1.
        String submitDate;
        if (item.endTime == -1) {
            submitDate = "截止时间不限";
        } else {
            submitDate = DateUtils.formatRelativeTime(item.endTime, System.currentTimeMillis() / 1000) + "截止";
            if (item.deadlineStatus == 1) {
                submitDate += "(已截止)";
            }
        }
        // Written here as "assigned | deadline". The homeworkType 1/4, 2, 3, 6, 8 and 11 branches
        // replace it later with their own time text.
        String tips = DateUtils.getAssignTimeText(item.startTime * 1000L) + "布置";
        holder.timeText.setText(tips + "  |  " + submitDate);
        // Only the part before the first "(" is shortened, and only if it is longer than 10
        // characters. Its first 11 characters are kept and "..." is added. For example,
        // "ABCDEFGHIJKL(3)" becomes "ABCDEFGHIJK...(3)". A name without "(" is shown whole, and an
        // empty or null name is shown as "未知班级".
        String classNameText = item.className;
        if (!TextUtils.isEmpty(classNameText)) {
            if (classNameText.contains("(")) {
                String className = classNameText.substring(0, classNameText.indexOf("("));
                if (className.length() > 10) {
                    className = className.substring(0, 11) + "...";
                }
                classNameText = className + classNameText.substring(classNameText.indexOf("("), classNameText.length());
            }
            holder.classNameText.setText(classNameText);
        } else {
            holder.classNameText.setText("未知班级");
        }
        holder.deleteBtn.setOnClickListener(new OnBaseClickListener() {
            @Override
            public void onBaseClick(View view) {
                if (null != itemClickListener) {
                    itemClickListener.onItemClick(12, item);
                }
            }
        });

        // Workbook types 1 and 4 get the gathered background. The workbook branch below sets the
        // same background again.
        if (item.homeworkType == 1 || item.homeworkType == 4) {
            holder.itemContainer.setBackgroundResource(R.drawable.bg_homework_list_item_gather);
        } else {
            holder.itemContainer.setBackgroundResource(R.drawable.homework_list_item_bg_normal);
        }

        // Reset to blue on every bind because the match branches may turn it grey for "结果统计中...".
        // Without this, a recycled row would keep the grey colour.
        holder.statusText1.setTextColor(ContextCompat.getColor(context, R.color.blue_default));
        // Later branches for homeworkType 6, 8, 11 and 1001 to 1003 force the button to GONE
        // whatever this rule chose.
        if (deleteButtonHidden && item.publishStatus != 0) {
            holder.deleteBtn.setVisibility(View.GONE);
        } else if (item.isSelfAssigned) {
            holder.deleteBtn.setVisibility(View.VISIBLE);
        } else {
            holder.deleteBtn.setVisibility(View.GONE);
        }
        // Both lines are hidden on every bind, and only the exam branch, homeworkType 3, shows
        // them again.
        holder.examAreaText.setVisibility(View.GONE);
        holder.allowTimeText.setVisibility(View.GONE);
        // homeworkCount is formatted into an HTML string resource and shown through Html.fromHtml.
        // The time line is cut back to the assignment time alone, with no deadline.
        if (item.homeworkType == 1 || item.homeworkType == 4) {
            holder.statusText2.setVisibility(View.GONE);
            holder.statusText1.setVisibility(View.GONE);
            holder.typeText.setText("练习册");
            holder.nameText.setText(item.workbookName != null ? item.workbookName : "未知习题册");
            holder.statusText.setTextColor(Color.rgb(161, 175, 180));
            holder.statusText.setText(Html.fromHtml(String.format(context.getResources().getString(R.string.hw_workbook_item_txt), "" + item.homeworkCount)));
            setRoundedBackground(holder.typeText, Color.rgb(1, 175, 253));
            holder.itemContainer.setBackgroundResource(R.drawable.bg_homework_list_item_gather);
            holder.timeText.setText(tips);//时间
        } else if (item.homeworkType == 2) {
            holder.statusText1.setVisibility(View.GONE);
            holder.statusText2.setVisibility(View.GONE);

            // The cast needs the item to be a HomeworkMatchesItem at runtime. Otherwise it throws
            // ClassCastException. The same holds for the casts in the type 3, 6, 8 and 11
            // branches.
            OnlineHomeworkInfo.HomeworkMatchesItem homeworkMatchesItem = (OnlineHomeworkInfo.HomeworkMatchesItem) item;
            holder.typeText.setText("口算比赛");
            setRoundedBackground(holder.typeText, Color.rgb(255, 185, 36));
            holder.nameText.setText(homeworkMatchesItem.matchTitle == null ? "未设置比赛名称" : homeworkMatchesItem.matchTitle);
            // The match start and end times are in seconds and are scaled to milliseconds for
            // formatTimeRange.
            holder.timeText.setText("比赛时段：" + formatTimeRange(homeworkMatchesItem.startTime * 1000L, homeworkMatchesItem.endTime * 1000L));
            // matchStatus 0, 1 and 2 map to red, blue and grey labels. Any other value leaves
            // statusText as it was.
            if (homeworkMatchesItem.matchStatus == 0) {
                holder.statusText.setText("未开始");
                holder.statusText.setTextColor(Color.rgb(255, 102, 102));
            } else if (homeworkMatchesItem.matchStatus == 1) {
                holder.statusText.setText("进行中");
                holder.statusText.setTextColor(Color.rgb(0, 176, 255));
            } else if (homeworkMatchesItem.matchStatus == 2) {
                holder.statusText.setText("已结束");
                holder.statusText.setTextColor(Color.rgb(161, 175, 180));
            }
        } else if (item.homeworkType == 3) {
            holder.statusText1.setVisibility(View.GONE);
            holder.statusText2.setVisibility(View.GONE);
            holder.allowTimeText.setVisibility(View.VISIBLE);
            OnlineHomeworkInfo.HomeworkExamItem homeworkExamItem = (OnlineHomeworkInfo.HomeworkExamItem) item;
            if ("2".equals(homeworkExamItem.subject)) {
                holder.typeText.setText("能力调研");
            } else {
                holder.typeText.setText("能力调研");
            }

            setRoundedBackground(holder.typeText, Color.rgb(255, 107, 121));
            holder.nameText.setText(homeworkExamItem.examTitle == null ? "未设置活动名称" : homeworkExamItem.examTitle);
            holder.allowTimeText.setText("活动时段：" + formatTimeRange(homeworkExamItem.examStartTime * 1000L, homeworkExamItem.examEndTime * 1000L));
            // timeLimit is in seconds and is shown in whole minutes using integer division. For
            // example, 1800 gives "30分钟" and 90 gives "1分钟". A value of 0 or less shows "未知".
            holder.timeText.setText("答题限时：" + (homeworkExamItem.timeLimit > 0 ? ((homeworkExamItem.timeLimit / 60) + "分钟") : "未知"));

            // The area tag appears only for subjects "0" and "2" with areaLevel 1, 2 or 3, and
            // each level has its own text, colour and background. Every other combination hides
            // it.
            if ("0".equals(homeworkExamItem.subject) || "2".equals(homeworkExamItem.subject)) {
                holder.examAreaText.setVisibility(View.VISIBLE);
                if (homeworkExamItem.areaLevel == 1) {
                    holder.examAreaText.setText("区域");
                    holder.examAreaText.setTextColor(Color.parseColor("#00b0ff"));
                    holder.examAreaText.setBackgroundResource(R.drawable.bg_area_district);
                } else if (homeworkExamItem.areaLevel == 2) {
                    holder.examAreaText.setText("校级");
                    holder.examAreaText.setTextColor(Color.parseColor("#ffb312"));
                    holder.examAreaText.setBackgroundResource(R.drawable.bg_area_school);
                } else if (homeworkExamItem.areaLevel == 3) {
                    holder.examAreaText.setText("全国");
                    holder.examAreaText.setTextColor(Color.parseColor("#e06374"));
                    holder.examAreaText.setBackgroundResource(R.drawable.bg_area_nation);
                } else {
                    holder.examAreaText.setVisibility(View.GONE);
                }
            } else {
                holder.examAreaText.setVisibility(View.GONE);
            }

            // examStatus counts from 1, unlike matchStatus above which counts from 0. Values other
            // than 1, 2 and 3 show "未知状态" in grey.
            if (homeworkExamItem.examStatus == 1) {
                holder.statusText.setText("未开始");
                holder.statusText.setTextColor(Color.rgb(255, 102, 102));
            } else if (homeworkExamItem.examStatus == 2) {
                holder.statusText.setText("进行中");
                holder.statusText.setTextColor(Color.rgb(0, 176, 255));
            } else if (homeworkExamItem.examStatus == 3) {
                holder.statusText.setText("已结束");
                holder.statusText.setTextColor(Color.rgb(161, 175, 180));
            } else {
                holder.statusText.setText("未知状态");
                holder.statusText.setTextColor(Color.rgb(161, 175, 180));
            }
        } else if (item.homeworkType == 5) {
            // equals is called on the field, so type 5 items must have a non-null questionType.
            // The label chosen here can still be replaced by the 306, 307 and 305 checks below.
            if (item.questionType.equals("127")) {
                holder.typeText.setText("期末复习");
            } else if ("126".equals(item.questionType)) {
                holder.typeText.setText("期中复习");
            } else {
                holder.typeText.setText("单元复习");
            }
            // A Java switch on a null String throws NullPointerException, so subject must be
            // non-null here. Unlisted subjects get the same colour as "0".
            switch (item.subject) {
                case "0":
                    setRoundedBackground(holder.typeText, Color.rgb(0, 204, 191));
                    break;
                case "1":
                    setRoundedBackground(holder.typeText, Color.rgb(255, 130, 91));
                    break;
                case "2":
                    setRoundedBackground(holder.typeText, Color.rgb(210, 123, 213));
                    break;
                case "10":
                    setRoundedBackground(holder.typeText, Color.rgb(124, 117, 251));
                    break;
                default:
                    setRoundedBackground(holder.typeText, Color.rgb(0, 204, 191));
                    break;
            }
            if ("306".equals(item.questionType)) {
                holder.typeText.setText("期中复习");
            } else if ("307".equals(item.questionType)) {
                holder.typeText.setText("期末复习");
            } else if ("305".equals(item.questionType)) {
                holder.typeText.setText("单元小测");
            }
            holder.nameText.setText(item.homeworkName != null ? item.homeworkName : "未知练习名称");

            holder.classNameText.setVisibility(showSubmitCount ? View.VISIBLE : View.GONE);
            holder.statusText1.setVisibility(View.VISIBLE);
            holder.statusText2.setVisibility(View.VISIBLE);
            // The counts show as two views, for example submitNum 12 and totalNum 30 become "12"
            // and "/30".
            holder.statusText1.setText(item.submitNum + "");
            holder.statusText2.setText("/" + item.totalNum);
            setStatusText(holder.statusText, item);
        } else if (item.homeworkType == 6) {
            // Only subtypes 0, 1, 2 and 12 set a label. Any other subtype keeps the label text
            // from the view's last bind.
            switch (item.matchSubType) {
                case 0:
                    holder.typeText.setText("口算");
                    break;
                case 1:
                    holder.typeText.setText("24点");
                    break;
                case 2:
                    holder.typeText.setText("数独");
                    break;
                case 12:
                    holder.typeText.setText("七巧板");
                    break;
            }
            setRoundedBackground(holder.typeText, Color.rgb(255, 185, 36));
            holder.statusText1.setVisibility(View.VISIBLE);
            holder.statusText2.setVisibility(View.GONE);
            OnlineHomeworkInfo.HomeworkMatchesItem homeworkMatchesItem = (OnlineHomeworkInfo.HomeworkMatchesItem) item;
            holder.nameText.setText(!TextUtils.isEmpty(homeworkMatchesItem.matchTitle) ? homeworkMatchesItem.matchTitle : "未设置比赛名称");

            // matchEndTime is a string of epoch seconds. An empty string leaves endTime at 0, and
            // the end part then shows "结束时间未知". Non-numeric text makes Long.parseLong throw.
            long endTime = 0;
            if (!TextUtils.isEmpty(homeworkMatchesItem.matchEndTime)) {
                endTime = Long.parseLong(homeworkMatchesItem.matchEndTime);
            }

            String startString = DateUtils.format(item.matchStartTime * 1000L, "yyyy.MM.dd开始");
            String endString = endTime > 0 ? DateUtils.format(endTime * 1000L, "yyyy.MM.dd结束") : "结束时间未知";

            holder.timeText.setText(startString + "  |  " + endString);

            if (homeworkMatchesItem.matchStatus == 1) {
                holder.statusText.setText("进行中");
                holder.statusText.setTextColor(Color.rgb(1, 175, 254));
                holder.statusText1.setText("查看排行榜");
            } else if (homeworkMatchesItem.matchStatus == 2) {
                holder.statusText.setText("已结束");
                holder.statusText.setTextColor(Color.rgb(143, 150, 158));
                // After the match ends, subtype 12 or any resultMode other than 1 shows the
                // ranking link. With resultMode 1, rankFlag 1 still shows the ranking link.
                // Otherwise the text is "查看结果" once isResultReady is true, or a grey "结果统计中..."
                // before that.
                if (homeworkMatchesItem.resultMode != 1 || item.matchSubType == 12) {
                    holder.statusText1.setText("查看排行榜");
                } else {
                    if (homeworkMatchesItem.isResultReady) {
                        holder.statusText1.setText(homeworkMatchesItem.rankFlag == 1 ? "查看排行榜" : "查看结果");
                    } else {
                        holder.statusText1.setText(homeworkMatchesItem.rankFlag == 1 ? "查看排行榜" : "结果统计中...");
                        holder.statusText1.setTextColor(ContextCompat.getColor(context, R.color.color_8f969e));
                    }
                }
            }

            holder.deleteBtn.setVisibility(View.GONE);
        } else if (item.homeworkType == 8) {
            holder.typeText.setText("英语比赛");
            setRoundedBackground(holder.typeText, Color.rgb(209, 122, 218));
            holder.statusText1.setVisibility(View.VISIBLE);
            holder.statusText2.setVisibility(View.GONE);

            OnlineHomeworkInfo.HomeworkMatchesItem homeworkMatchesItem = (OnlineHomeworkInfo.HomeworkMatchesItem) item;
            holder.nameText.setText(!TextUtils.isEmpty(homeworkMatchesItem.matchTitle) ? homeworkMatchesItem.matchTitle : "未设置比赛名称");

            long endTime = 0;
            if (!TextUtils.isEmpty(homeworkMatchesItem.matchEndTime)) {
                endTime = Long.parseLong(homeworkMatchesItem.matchEndTime);
            }

            String startString = DateUtils.format(item.matchStartTime * 1000L, "yyyy.MM.dd开始");
            String endString = endTime > 0 ? DateUtils.format(endTime * 1000L, "yyyy.MM.dd结束") : "结束时间未知";

            holder.timeText.setText(startString + "  |  " + endString);

            if (homeworkMatchesItem.matchStatus == 1) {
                holder.statusText.setText("进行中");
                holder.statusText.setTextColor(Color.rgb(1, 175, 254));
                holder.statusText1.setText("查看排行榜");
            } else if (homeworkMatchesItem.matchStatus == 2) {
                holder.statusText.setText("已结束");
                holder.statusText.setTextColor(Color.rgb(143, 150, 158));
                // Here the order differs from type 6: rankFlag 1 is checked first and gives
                // "查看结果", not the ranking link. Only after that does resultMode 1 with
                // isResultReady decide between a result and the grey pending text.
                if (homeworkMatchesItem.rankFlag == 1) {
                    holder.statusText1.setText("查看结果");
                } else {
                    if (homeworkMatchesItem.resultMode == 1) {
                        if (homeworkMatchesItem.isResultReady) {
                            holder.statusText1.setText("查看结果");
                        } else {
                            holder.statusText1.setText("结果统计中...");
                            holder.statusText1.setTextColor(ContextCompat.getColor(context, R.color.color_8f969e));
                        }
                    } else {
                        holder.statusText1.setText("查看排行榜");
                    }
                }
            }

            holder.deleteBtn.setVisibility(View.GONE);
        } else if (item.homeworkType == 7) {
            if ("50".equals(item.questionType)) {
                holder.typeText.setText("口算练习");
            } else {
                holder.typeText.setText("纸质口算");
            }
            setRoundedBackground(holder.typeText, Color.rgb(0, 204, 191));
            holder.nameText.setText(item.homeworkName != null ? item.homeworkName : "未知练习名称");
            holder.classNameText.setVisibility(showSubmitCount ? View.VISIBLE : View.GONE);

            // statusText is set to "待发布" for unpublished rows, but setStatusText runs after this
            // branch either way. The status text finally shown is therefore the one setStatusText
            // chooses.
            if (getItemStatus(item) == 0) {
                holder.statusText1.setVisibility(View.GONE);
                holder.statusText2.setVisibility(View.GONE);
                holder.statusText.setText("待发布");
            } else {
                holder.statusText1.setVisibility(View.VISIBLE);
                holder.statusText2.setVisibility(View.VISIBLE);
                holder.statusText1.setText(item.submitNum + "");
                holder.statusText2.setText("/" + item.totalNum);
            }
            setStatusText(holder.statusText, item);
        } else if (item.homeworkType == 11 || item.homeworkType == 1001 || item.homeworkType == 1002 || item.homeworkType == 1003) {
            // Subtypes 6 and 10 both show "诗词大会". Other subtypes keep the previous label text.
            switch (item.matchSubType) {
                case 3:
                    holder.typeText.setText("成语消消乐");
                    break;
                case 6:
                    holder.typeText.setText("诗词大会");
                    break;
                case 7:
                    holder.typeText.setText("知识星球");
                    break;
                case 10:
                    holder.typeText.setText("诗词大会");
                    break;
            }
            setRoundedBackground(holder.typeText, Color.rgb(255, 185, 79));
            holder.statusText1.setVisibility(View.VISIBLE);
            holder.statusText2.setVisibility(View.GONE);
            OnlineHomeworkInfo.HomeworkMatchesItem homeworkMatchesItem = (OnlineHomeworkInfo.HomeworkMatchesItem) item;
            holder.nameText.setText(!TextUtils.isEmpty(homeworkMatchesItem.matchTitle) ? homeworkMatchesItem.matchTitle : "未设置比赛名称");

            long endTime = 0;
            if (!TextUtils.isEmpty(homeworkMatchesItem.matchEndTime)) {
                endTime = Long.parseLong(homeworkMatchesItem.matchEndTime);
            }

            // This branch formats the generic startTime, where types 6 and 8 use matchStartTime.
            String startString = DateUtils.format(item.startTime * 1000L, "yyyy.MM.dd开始");
            String endString = endTime > 0 ? DateUtils.format(endTime * 1000L, "yyyy.MM.dd结束") : "结束时间未知";

            holder.timeText.setText(startString + "  |  " + endString);

            if (homeworkMatchesItem.matchStatus == 1) {
                holder.statusText.setText("进行中");
                holder.statusText.setTextColor(Color.rgb(1, 175, 254));
                // Type 1001 links to a report both while running and after the end. Types 1002 and
                // 1003 show the ranking link after the end, and type 11 follows the resultMode,
                // isResultReady and rankFlag rules.
                if (item.homeworkType == 1001) {
                    holder.statusText1.setText("查看报告");
                } else {
                    holder.statusText1.setText("查看排行榜");
                }
            } else if (homeworkMatchesItem.matchStatus == 2) {
                holder.statusText.setText("已结束");
                holder.statusText.setTextColor(Color.rgb(143, 150, 158));
                if (item.homeworkType != 1001 && item.homeworkType != 1002 && item.homeworkType != 1003) {
                    if (homeworkMatchesItem.resultMode == 1) {
                        if (homeworkMatchesItem.isResultReady) {
                            holder.statusText1.setText(homeworkMatchesItem.rankFlag == 1 ? "查看排行榜" : "查看结果");
                        } else {
                            holder.statusText1.setText(homeworkMatchesItem.rankFlag == 1 ? "查看排行榜" : "结果统计中...");
                            holder.statusText1.setTextColor(ContextCompat.getColor(context, R.color.color_8f969e));
                        }
                    } else {
                        holder.statusText1.setText("查看排行榜");
                    }
                } else if (item.homeworkType == 1001) {
                    holder.statusText1.setText("查看报告");
                } else {
                    holder.statusText1.setText("查看排行榜");
                }
            }

            holder.deleteBtn.setVisibility(View.GONE);
        } else {
            // The label is chosen from questionType by the first matching test.
            // Utils.isThirteenCode and Utils.isClassicPoemType decide two groups by code. An
            // unmatched value falls back to "课后巩固" for subject "2" and to "综合训练" otherwise.
            if ("2001".equals(item.questionType)) {
                holder.typeText.setText("口算比赛");
            } else if ("2002".equals(item.questionType)) {
                holder.typeText.setText("24点比赛");
            } else if ("0".equals(item.questionType)) {
                holder.typeText.setText("口算练习");
            } else if ("1281".equals(item.questionType)) {
                holder.typeText.setText("期初检测");
            } else if ("1283".equals(item.questionType)) {
                holder.typeText.setText("期中检测");
            } else if ("1282".equals(item.questionType)) {
                holder.typeText.setText("课时练习");
            } else if ("1284".equals(item.questionType)) {
                holder.typeText.setText("期末检测");
            } else if ("1".equals(item.questionType)) {
                holder.typeText.setText("基础训练");
            } else if ("5".equals(item.questionType)) {
                holder.typeText.setText("智能练习");
            } else if ("10".equals(item.questionType)) {
                holder.typeText.setText("字词练习");
            } else if ("11".equals(item.questionType)) {
                holder.typeText.setText("拼音");
            } else if ("20".equals(item.questionType)) {
                holder.typeText.setText("词汇");
            } else if ("21".equals(item.questionType)) {
                holder.typeText.setText("听说练习");
            } else if ("22".equals(item.questionType)) {
                holder.typeText.setText("句型");
            } else if ("23".equals(item.questionType)) {
                holder.typeText.setText("朗读背诵");
            } else if ("24".equals(item.questionType)) {
                holder.typeText.setText("朗读背诵");
            } else if ("31".equals(item.questionType)) {
                holder.typeText.setText("专题训练");
            } else if ("12".equals(item.questionType)) {
                holder.typeText.setText("诗词练习");
            } else if ("3".equals(item.questionType)) {
                holder.typeText.setText("分步解题");
            } else if (Utils.isThirteenCode(item.questionType)) {
                holder.typeText.setText("阅读练习");
            } else if ("14".equals(item.questionType)) {
                if (TextUtils.equals(item.subject, "2")) {
                    holder.typeText.setText("随堂练");
                } else {
                    holder.typeText.setText("精选练习");
                }
            } else if ("35".equals(item.questionType)) {
                holder.typeText.setText("课前预习");
            } else if ("36".equals(item.questionType)) {
                holder.typeText.setText("听说");
            } else if ("37".equals(item.questionType)) {
                holder.typeText.setText("强化训练");
            } else if ("39".equals(item.questionType)) {
                holder.typeText.setText("课后习题");
            } else if ("306".equals(item.questionType)) {
                holder.typeText.setText("期中复习");
            } else if ("307".equals(item.questionType)) {
                holder.typeText.setText("期末复习");
            } else if ("305".equals(item.questionType)) {
                holder.typeText.setText("单元小测");
            } else if ("40".equals(item.questionType)) {
                holder.typeText.setText("纸质口算");
            } else if ("18".equals(item.questionType)) {
                holder.typeText.setText("视频精练");
            } else if ("38".equals(item.questionType)) {
                holder.typeText.setText("情景对话");
            } else if ("34".equals(item.questionType)) {
                holder.typeText.setText("猜字谜");
            } else if ("18".equals(item.questionType)) {
                holder.typeText.setText("视频精练");
            } else if ("44".equals(item.questionType)) {
                holder.typeText.setText("成语消消乐");
            } else if ("48".equals(item.questionType)) {
                holder.typeText.setText("听写");
            } else if ("47".equals(item.questionType)) {
                holder.typeText.setText("趣味配音");
            } else if ("49".equals(item.questionType)) {
                holder.typeText.setText("自由组题");
            } else if ("50".equals(item.questionType)) {
                holder.typeText.setText("口算练习");
            } else if (Utils.isClassicPoemType(item.questionType)) {
                holder.typeText.setText("精选古诗");
            } else if ("3002".equals(item.questionType)) {
                holder.typeText.setText("单元检测");
            } else if ("3003".equals(item.questionType)) {
                holder.typeText.setText("期中检测");
            } else if ("3004".equals(item.questionType)) {
                holder.typeText.setText("期末检测");
            } else if ("3001".equals(item.questionType)) {
                holder.typeText.setText("自然拼读");
            } else if ("1001".equals(item.questionType)) {
                holder.typeText.setText("个性阅读");
            } else if ("1002".equals(item.questionType)) {
                holder.typeText.setText("班级阅读");
            } else if ("1055".equals(item.questionType)) {
                holder.typeText.setText("能力调研");
            } else if ("3005".equals(item.questionType)) {
                holder.typeText.setText("在线听写");
            } else if ("3006".equals(item.questionType) || "3009".equals(item.questionType)) {
                holder.typeText.setText("纸质听写");
            } else if ("3007".equals(item.questionType)) {
                holder.typeText.setText("单词英雄");
            } else if ("1003".equals(item.questionType)) {
                holder.typeText.setText("文学园地");
            } else if ("46".equals(item.questionType)) {
                holder.typeText.setText("假期练习");
            } else if ("64".equals(item.questionType)) {
                holder.typeText.setText("假期练习");
            } else if ("1006".equals(item.questionType)) {
                holder.typeText.setText("假期练习");
            } else if ("2003".equals(item.questionType)) {
                holder.typeText.setText("数独比赛");
            } else if ("2004".equals(item.questionType)) {
                holder.typeText.setText("AI助教");
            } else if (item.questionType.equals("127")) {
                holder.typeText.setText("期末复习");
            } else if ("126".equals(item.questionType)) {
                holder.typeText.setText("期中复习");
            } else {
                if (TextUtils.equals(item.subject, "2")) {
                    holder.typeText.setText("课后巩固");
                } else {
                    holder.typeText.setText("综合训练");
                }
            }

            // The colour is chosen by subject alone, so two rows with the same label can have
            // different colours.
            switch (item.subject) {
                case "0":
                    setRoundedBackground(holder.typeText, Color.rgb(0, 204, 191));
                    break;
                case "1":
                    setRoundedBackground(holder.typeText, Color.rgb(255, 130, 91));
                    break;
                case "2":
                    setRoundedBackground(holder.typeText, Color.rgb(210, 123, 213));
                    break;
                case "10":
                    setRoundedBackground(holder.typeText, Color.rgb(124, 117, 251));
                    break;
                default:
                    setRoundedBackground(holder.typeText, Color.rgb(0, 204, 191));
                    break;
            }

            // Applied after the label and colour, so for subject "1" it may replace the label text
            // or the background set just above.
            bindLabelStyle(item.subject, item.questionType, holder.typeText);

            // Competition codes 2001, 2002 and 2003 show competitionName, or a fixed placeholder
            // when it is empty. All other codes show homeworkName.
            if ("2002".equals(item.questionType) || "2001".equals(item.questionType) || "2003".equals(item.questionType)) {
                holder.nameText.setText(!TextUtils.isEmpty(item.competitionName) ? item.competitionName : "未设置比赛名称");
            } else {
                holder.nameText.setText(item.homeworkName != null ? item.homeworkName : "未知练习名称");
            }

            holder.classNameText.setVisibility(showSubmitCount ? View.VISIBLE : View.GONE);
            if (getItemStatus(item) == 0) {
                holder.statusText1.setVisibility(View.GONE);
                holder.statusText2.setVisibility(View.GONE);
                holder.statusText.setText("待发布");
            } else {
                holder.statusText1.setVisibility(View.VISIBLE);
                holder.statusText2.setVisibility(View.VISIBLE);
                holder.statusText1.setText(item.submitNum + "");
                holder.statusText2.setText("/" + item.totalNum);
            }
            setStatusText(holder.statusText, item);
        }
        return convertView;
    }

    /**
     * type is the subject index from getView: 0 for itemType 8 in the plain style, 1 for itemType
     * 1100 and 2 for itemType 30001. It picks the title and background and is captured by the
     * click handler to choose the analytics event.
     */
    private View createWeekReportView(final int type, final int position, View contentView, ViewGroup parent) {
        WeekReportHolder weekReportHolder;
        // The tag is checked by class, not just for null, because an itemType 8 view may have been
        // built by createTeacherWeekReportView with a plain Holder in its tag. In that case a new
        // layout is inflated.
        if (contentView == null || !(contentView.getTag() instanceof WeekReportHolder)) {
            contentView = View.inflate(context, R.layout.layout_weekly_report_item, null);
            weekReportHolder = new WeekReportHolder();
            weekReportHolder.titleText = (TextView) contentView.findViewById(R.id.week_report_item_title);
            weekReportHolder.rootLayout = (RelativeLayout) contentView.findViewById(R.id.week_report_item_root_rl);
            weekReportHolder.contentLayout = contentView.findViewById(R.id.homework_content_layout);
            weekReportHolder.dateText = (TextView) contentView.findViewById(R.id.homework_date_text);
            weekReportHolder.classText = (TextView) contentView.findViewById(R.id.week_report_item_class);
            weekReportHolder.dataText = (TextView) contentView.findViewById(R.id.week_report_item_data);
            weekReportHolder.stateText = (TextView) contentView.findViewById(R.id.week_report_item_state);
            weekReportHolder.reviewText = (TextView) contentView.findViewById(R.id.week_report_item_review);
            weekReportHolder.deleteText = (TextView) contentView.findViewById(R.id.week_report_item_delete);
            contentView.setTag(weekReportHolder);
        } else {
            weekReportHolder = (WeekReportHolder) contentView.getTag();
        }
        switch (type) {
            case 0:
                weekReportHolder.titleText.setText("数学练习周报");
                weekReportHolder.rootLayout.setBackgroundResource(R.drawable.math_week_report_bg);
                break;
            case 1:
                weekReportHolder.titleText.setText("语文练习周报");
                weekReportHolder.rootLayout.setBackgroundResource(R.drawable.chinese_week_report_bg);
                break;
            case 2:
                weekReportHolder.titleText.setText("英语练习周报");
                weekReportHolder.rootLayout.setBackgroundResource(R.drawable.english_week_report_bg);
                break;
        }
        final OnlineHomeworkInfo.HomeworkItem item = getItem(position);
        weekReportHolder.contentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null != itemClickListener) {
                    // The listener is called with action 11 before the per-subject event is
                    // logged, so both happen on one tap.
                    itemClickListener.onItemClick(11, item);
                    switch (type) {
                        case 0:
                            //数学周报
                            BoxLogUtils.logEvent("hzxx357");
                            break;
                        case 1:
                            //语文周报
                            BoxLogUtils.logEvent("hzxx358");
                            break;
                        case 2:
                            //英语周报
                            BoxLogUtils.logEvent("hzxx359");
                            break;
                    }
                }
            }
        });
        int paddingLeftRight = UIUtils.dip2px(15f);
        int paddingTop = UIUtils.dip2px(8f);
        int paddingTopDate = UIUtils.dip2px(13f);
        weekReportHolder.contentLayout.setPadding(paddingLeftRight, paddingTop, paddingLeftRight, 0);
        if (shouldShowDate(position)) {
            weekReportHolder.dateText.setVisibility(View.VISIBLE);
            String dateText = DateUtils.getDateTitle(item.startTime * 1000L);
            if (!TextUtils.isEmpty(dateText)) {
                weekReportHolder.dateText.setText(dateText);
                weekReportHolder.contentLayout.setPadding(paddingLeftRight, paddingTopDate, paddingLeftRight, 0);
            } else {
                weekReportHolder.dateText.setVisibility(View.GONE);
            }
        } else {
            weekReportHolder.dateText.setVisibility(View.GONE);
        }
        // The range runs from weekStartTime, not startTime, to endTime, and both are in seconds.
        String startDate = DateUtils.format(item.weekStartTime * 1000L, "MM月dd日 - ");
        String endDate = DateUtils.format(item.endTime * 1000L, "MM月dd日");
        weekReportHolder.dataText.setText(startDate + endDate);
        // Class names are joined with ", " and nothing follows the last one. For example, ["A",
        // "B", "C"] becomes "A, B, C". A null or empty list shows "未知班级".
        if (CollectionUtil.isEmpty(item.classNames)) {
            weekReportHolder.classText.setText("未知班级");
        } else {
            StringBuilder stringBuilder = new StringBuilder();
            for (int i = 0; i < item.classNames.size(); i++) {
                stringBuilder.append(item.classNames.get(i));
                if (i < item.classNames.size() - 1) {
                    stringBuilder.append(", ");
                }
            }
            weekReportHolder.classText.setText(stringBuilder.toString());
        }
        // Only notifyStatus 1 counts as notified. Any other value shows the pending label in a
        // darker grey.
        if (item.notifyStatus == 1) {
            weekReportHolder.stateText.setText("已通知");
            weekReportHolder.stateText.getPaint().setFakeBoldText(false);
            weekReportHolder.stateText.setTextColor(Color.parseColor("#66000000"));
        } else {
            weekReportHolder.stateText.setText("待通知");
            weekReportHolder.stateText.getPaint().setFakeBoldText(false);
            weekReportHolder.stateText.setTextColor(Color.parseColor("#b3000000"));
        }
        // An empty count string is shown as "0", so "" and "40" give "0/40位家长已查看". equals is
        // called on both fields, so they must be non-null.
        String checkNum = item.viewedParentCount.equals("") ? "0" : item.viewedParentCount;
        String totalNum = item.totalParentCount.equals("") ? "0" : item.totalParentCount;
        SpannableString spannableString = new SpannableString(checkNum + "/" + totalNum + "位家长已查看");
        weekReportHolder.reviewText.setText(spannableString);
        weekReportHolder.deleteText.setOnClickListener(new OnBaseClickListener() {
            @Override
            public void onBaseClick(View view) {
                if (null != itemClickListener) {
                    itemClickListener.onItemClick(12, item);
                }
            }
        });
        return contentView;
    }

    /**
     * 综合周报
     */
    private View createTeacherWeekReportView(final int position, View convertView, ViewGroup parent) {
        Holder holder;
        // The class check mirrors the one in createWeekReportView: an itemType 8 view built by
        // that method holds a WeekReportHolder, so a fresh layout is inflated here.
        if (null != convertView && convertView.getTag() instanceof Holder) {
            holder = (Holder) convertView.getTag();
        } else {
            convertView = View.inflate(context, R.layout.layout_homework_list_item_week_report, null);
            holder = new Holder();
            holder.contentLayout = convertView.findViewById(R.id.homework_content_layout);
            holder.dateText = (TextView) convertView.findViewById(R.id.homework_date_text);
            holder.classNameText = (TextView) convertView.findViewById(R.id.homework_classname_text);
            holder.timeText = (TextView) convertView.findViewById(R.id.time);
            holder.deleteBtn = convertView.findViewById(R.id.homework_delete_btn);
            holder.statusText = (TextView) convertView.findViewById(R.id.submit_status_text);
            holder.watchNumberText = (TextView) convertView.findViewById(R.id.week_report_watch_number);
            holder.itemContainer = convertView.findViewById(R.id.ll_item_container);

            convertView.setTag(holder);
        }

        final OnlineHomeworkInfo.HomeworkItem item = getItem(position);
        holder.contentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != itemClickListener) {
                    itemClickListener.onItemClick(11, item);
                    BoxLogUtils.logEvent("hzxx356");
                }
            }
        });

        int paddingLeftRight = UIUtils.dip2px(15f);
        int paddingTop = UIUtils.dip2px(8f);
        int paddingTopDate = UIUtils.dip2px(13f);
        holder.contentLayout.setPadding(paddingLeftRight, paddingTop, paddingLeftRight, 0);
        if (shouldShowDate(position)) {
            holder.dateText.setVisibility(View.VISIBLE);
            String dateText = DateUtils.getDateTitle(item.startTime * 1000L);
            if (!TextUtils.isEmpty(dateText)) {
                holder.dateText.setText(dateText);
                holder.contentLayout.setPadding(paddingLeftRight, paddingTopDate, paddingLeftRight, 0);
            } else {
                holder.dateText.setVisibility(View.GONE);
            }
        } else {
            holder.dateText.setVisibility(View.GONE);
        }

        //时间
        String startDate = DateUtils.format(item.weekStartTime * 1000L, "MM.dd ~ ");
        String endDate = DateUtils.format(item.endTime * 1000L, "MM.dd");
        holder.timeText.setText(startDate + endDate);

        //布置班级
        if (CollectionUtil.isEmpty(item.classNames)) {
            holder.classNameText.setText("未知班级");
        } else {
            StringBuilder stringBuilder = new StringBuilder();
            for (int i = 0; i < item.classNames.size(); i++) {
                stringBuilder.append(item.classNames.get(i));
                if (i < item.classNames.size() - 1) {
                    stringBuilder.append(", ");
                }
            }
            holder.classNameText.setText(stringBuilder.toString());
        }

        //状态
        if (item.notifyStatus == 1) {
            holder.statusText.setText("已通知");
            holder.statusText.getPaint().setFakeBoldText(false);
            holder.statusText.setTextColor(Color.WHITE);
            holder.statusText.setBackgroundResource(0);
        } else {
            holder.statusText.setText("待通知");
            holder.statusText.getPaint().setFakeBoldText(true);
            holder.statusText.setTextColor(Color.parseColor("#ff4545"));
            holder.statusText.setBackgroundResource(R.drawable.bg_corner_10_66ffffff);
        }

        //家长已查看
        SpannableString spannableString = new SpannableString(item.viewedParentCount + "/" + item.totalParentCount + "位家长已查看本周周报");
        // Both spans cover only the viewed count's characters. For "12/40…", indices 0 to 2 are
        // coloured and sized at 18dp. An empty viewedParentCount gives a zero-length span range.
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#5b87ff")), 0, item.viewedParentCount.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        spannableString.setSpan(new AbsoluteSizeSpan(UIUtils.dip2px(18.0F)), 0, item.viewedParentCount.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        holder.watchNumberText.setText(spannableString);

        holder.deleteBtn.setOnClickListener(new OnBaseClickListener() {
            @Override
            public void onBaseClick(View view) {
                if (null != itemClickListener) {
                    itemClickListener.onItemClick(12, item);
                }
            }
        });

        return convertView;
    }

    /**
     * Draws itemType 30000. A tap sends action 11 and delete sends action 12. It shows a week
     * range from weekStartTime to endTime, a title chosen by reportWeekFlag, and a viewed or
     * pending label chosen by isViewed.
     */
    private View createEnglishWeekReportView(final int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (null == convertView) {
            convertView = View.inflate(context, R.layout.layout_homework_list_item_eng_week_report, null);
            holder = new Holder();
            holder.contentLayout = convertView.findViewById(R.id.homework_content_layout);
            holder.titleText = (TextView) convertView.findViewById(R.id.tv_week_report_title);
            holder.dateText = (TextView) convertView.findViewById(R.id.homework_date_text);
            holder.timeText = (TextView) convertView.findViewById(R.id.time);
            holder.deleteBtn = convertView.findViewById(R.id.homework_delete_btn);
            holder.statusText = (TextView) convertView.findViewById(R.id.submit_status_text);
            holder.itemContainer = convertView.findViewById(R.id.ll_item_container);
            holder.watchNumberText = (TextView) convertView.findViewById(R.id.week_report_watch_number);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        final OnlineHomeworkInfo.HomeworkItem item = getItem(position);
        holder.contentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != itemClickListener) {
                    itemClickListener.onItemClick(11, item);
                }
            }
        });

        int paddingLeftRight = UIUtils.dip2px(15f);
        int paddingTop = UIUtils.dip2px(8f);
        int paddingTopDate = UIUtils.dip2px(13f);
        holder.contentLayout.setPadding(paddingLeftRight, paddingTop, paddingLeftRight, 0);
        if (shouldShowDate(position)) {
            holder.dateText.setVisibility(View.VISIBLE);
            String dateText = DateUtils.getDateTitle(item.startTime * 1000L);
            if (!TextUtils.isEmpty(dateText)) {
                holder.dateText.setText(dateText);
                holder.contentLayout.setPadding(paddingLeftRight, paddingTopDate, paddingLeftRight, 0);
            } else {
                holder.dateText.setVisibility(View.GONE);
            }
        } else {
            holder.dateText.setVisibility(View.GONE);
        }

        String startDate = DateUtils.format(item.weekStartTime * 1000L, "MM.dd ~ ");
        String endDate = DateUtils.format(item.endTime * 1000L, "MM.dd");
        holder.timeText.setText(startDate + endDate);

        // TextUtils.equals tolerates null, so a null flag selects the last-week title, the same as
        // any value other than "0".
        if (TextUtils.equals(item.reportWeekFlag, "0")) {
            holder.titleText.setText("英语学情报告");
        } else {
            holder.titleText.setText("上周英语学情报告");
        }

        if (item.isViewed) {
            holder.statusText.setText("已查看");
        } else {
            holder.statusText.setText("待查看");
        }

        holder.deleteBtn.setOnClickListener(new OnBaseClickListener() {
            @Override
            public void onBaseClick(View view) {
                if (null != itemClickListener) {
                    itemClickListener.onItemClick(12, item);
                }
            }
        });
        return convertView;
    }

    /**
     * Draws itemType 9. holidayStatus 0 to 2 are shown as activity states. Status 3 turns the row
     * into a prompt: the section line is hidden, the texts are fixed, the assign button shows, and
     * a tap sends action 21 in place of 11.
     */
    private View createHolidayView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (null == convertView) {
            convertView = View.inflate(context, R.layout.layout_homework_list_item_holiday, null);
            holder = new Holder();
            holder.contentLayout = convertView.findViewById(R.id.homework_content_layout);
            holder.sectionNameContainer = convertView.findViewById(R.id.layout_section_name_container);
            holder.dateText = (TextView) convertView.findViewById(R.id.homework_date_text);
            holder.classNameText = (TextView) convertView.findViewById(R.id.homework_classname_text);
            holder.timeText = (TextView) convertView.findViewById(R.id.time);
            holder.statusText = (TextView) convertView.findViewById(R.id.submit_status_text);//状态
            holder.itemContainer = convertView.findViewById(R.id.ll_item_container);

            holder.nameText = (TextView) convertView.findViewById(R.id.homework_section_name_text);
            holder.lookReportText = (TextView) convertView.findViewById(R.id.look_report);
            holder.teacherNameText = (TextView) convertView.findViewById(R.id.homework_teacher_name);
            holder.assignHolidayText = (TextView) convertView.findViewById(R.id.assign_holiday_homework);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        final OnlineHomeworkInfo.HomeworkItem item = getItem(position);
        holder.contentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != itemClickListener) {
                    if (item.holidayStatus == 3) {
                        itemClickListener.onItemClick(21, item);
                    } else {
                        itemClickListener.onItemClick(11, item);
                    }
                }
            }
        });

        if (TextUtils.isEmpty(item.assignTeacherName)) {
            holder.teacherNameText.setVisibility(View.GONE);
        } else {
            if (item.isSelfAssigned) {
                holder.teacherNameText.setVisibility(View.GONE);
            } else {
                holder.teacherNameText.setVisibility(View.VISIBLE);
                holder.teacherNameText.setText(item.assignTeacherName + "布置");
            }
        }

        // The report link shows and sends action 19 only when reportUrl is non-empty.
        if (TextUtils.isEmpty(item.reportUrl)) {
            holder.lookReportText.setVisibility(View.GONE);
        } else {
            holder.lookReportText.setVisibility(View.VISIBLE);
            holder.lookReportText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != itemClickListener) {
                        itemClickListener.onItemClick(19, item);
                    }
                }
            });
        }

        int paddingLeftRight = UIUtils.dip2px(15f);
        int paddingTop = UIUtils.dip2px(8f);
        int paddingTopDate = UIUtils.dip2px(13f);
        holder.contentLayout.setPadding(paddingLeftRight, paddingTop, paddingLeftRight, 0);
        if (shouldShowDate(position)) {
            holder.dateText.setVisibility(View.VISIBLE);
            String dateText = DateUtils.getDateTitle(item.startTime * 1000L);
            if (!TextUtils.isEmpty(dateText)) {
                holder.dateText.setText(dateText);
                holder.contentLayout.setPadding(paddingLeftRight, paddingTopDate, paddingLeftRight, 0);
            } else {
                holder.dateText.setVisibility(View.GONE);
            }
        } else {
            holder.dateText.setVisibility(View.GONE);
        }

        String startDate = DateUtils.format(item.startTime * 1000L, "MM月dd日 - ");
        String endDate = DateUtils.format(item.endTime * 1000L, "MM月dd日");
        holder.timeText.setText("时间：" + startDate + endDate);
        holder.classNameText.setText(item.className);
        holder.nameText.setText(item.homeworkName);

        if (item.holidayStatus == 0) {
            holder.statusText.setText("暂未开始");
        } else if (item.holidayStatus == 1) {
            holder.statusText.setText("进行中");
        } else if (item.holidayStatus == 2) {
            holder.statusText.setText("已结束");
        }

        // This runs after the generic text binding above, so for status 3 the class and name lines
        // are overwritten with the fixed prompt texts.
        if (item.holidayStatus == 3) {
            holder.sectionNameContainer.setVisibility(View.GONE);
            holder.classNameText.setText("一键定制   合理规划");
            holder.nameText.setText("寒假练习来啦!");
            holder.assignHolidayText.setVisibility(View.VISIBLE);
        } else {
            holder.sectionNameContainer.setVisibility(View.VISIBLE);
            holder.assignHolidayText.setVisibility(View.GONE);
        }

        // The preference key includes the current user id, so each user has a separate flag. It
        // starts true, and the first bind of a status 3 row for that user sets it false and logs
        // the event once.
        boolean isShowStartReadyTips = AppPreferences.getBoolean(
                "KEY_HOLIDAY_ITEM_SHOW" + Utils.getCurrentUserId(), true);
        if (isShowStartReadyTips && item.holidayStatus == 3) {
            AppPreferences.setValue("KEY_HOLIDAY_ITEM_SHOW" + Utils.getCurrentUserId(), false);
            BoxLogUtils.logEvent("hzxx889");

        }
        return convertView;
    }

    /**
     * Checked in priority order. A start time in the future, compared in seconds, gives the red
     * "待发布" label. Otherwise checkMode 1 gives "已查看" or "待查看" depending on isViewed. Anything else
     * gives blue "进行中". For example, a startTime 100 seconds from now is still pending even if
     * checkMode is 1.
     */
    private void setStatusText(TextView textView, OnlineHomeworkInfo.HomeworkItem item) {
        String status = "";
        int color;
        if (item.startTime > System.currentTimeMillis() / 1000) {
            status = "待发布";
            color = Color.rgb(255, 102, 102);
        } else if (item.checkMode == 1) {
            if (item.isViewed) {
                status = "已查看";
                color = Color.rgb(161, 175, 180);
            } else {
                status = "待查看";
                color = Color.rgb(255, 102, 102);
            }
        } else {
            status = "进行中";
            color = Color.rgb(0, 176, 255);
        }
        textView.setTextColor(color);
        textView.setText(status);
    }

    public void setDeleteButtonHidden(boolean deleteButtonHidden) {
        this.deleteButtonHidden = deleteButtonHidden;
    }

    /**
     * A pinned row never gets a header. The first row does, and so does the row right after a
     * pinned one. Otherwise a header appears when the calendar day of startTime differs from the
     * previous row's, in the device's default time zone. So times a few minutes apart on either
     * side of midnight still produce a header.
     */
    protected boolean shouldShowDate(int position) {
        if (getItem(position).isPinned) {
            return false;
        }

        if (position == 0) {
            return true;
        }

        if (getItem(position - 1).isPinned) {
            return true;
        }

        Calendar currentDay = Calendar.getInstance();
        currentDay.setTimeInMillis(getItem(position).startTime * 1000L);

        Calendar previousDay = Calendar.getInstance();
        previousDay.setTimeInMillis(getItem(position - 1).startTime * 1000L);
        boolean shouldShow = !(previousDay.get(Calendar.YEAR) == currentDay.get(Calendar.YEAR)
                && currentDay.get(Calendar.MONTH) == previousDay.get(Calendar.MONTH)
                && currentDay.get(Calendar.DAY_OF_MONTH) == previousDay.get(Calendar.DAY_OF_MONTH));

        return shouldShow;
    }

    /**
     * Both arguments are epoch milliseconds. When start and end fall on the same calendar day, the
     * date is written once, or replaced by "今天" if that day is today. Otherwise both dates are
     * written.
     */
    private String formatTimeRange(long startTimeMillis, long endTimeMillis) {

        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date(startTimeMillis));
        Calendar end = Calendar.getInstance();
        end.setTime(new Date(endTimeMillis));

        String time = "";
        if (cal.get(Calendar.DAY_OF_MONTH) == end.get(Calendar.DAY_OF_MONTH)
                && cal.get(Calendar.MONTH) == end.get(Calendar.MONTH)
                && cal.get(Calendar.YEAR) == end.get(Calendar.YEAR)) {
            Calendar todayCalendar = Calendar.getInstance();
            if (cal.get(Calendar.DAY_OF_MONTH) == todayCalendar.get(Calendar.DAY_OF_MONTH)
                    && cal.get(Calendar.MONTH) == todayCalendar.get(Calendar.MONTH)
                    && cal.get(Calendar.YEAR) == todayCalendar.get(Calendar.YEAR)) {
                time = "今天 " + DateUtils.format(startTimeMillis, "HH:mm") + " - "
                        + DateUtils.format(endTimeMillis, "HH:mm");
            } else {
                // Calendar.MONTH counts from zero, so 1 is added. Month index 2 prints as "3月".
                time = (cal.get(Calendar.MONTH) + 1) + "月"
                        + cal.get(Calendar.DAY_OF_MONTH) + "日 "
                        + DateUtils.format(startTimeMillis, "HH:mm") + " - "
                        + DateUtils.format(endTimeMillis, "HH:mm");
            }
        } else {
            time = (cal.get(Calendar.MONTH) + 1) + "月"
                    + cal.get(Calendar.DAY_OF_MONTH) + "日 "
                    + DateUtils.format(startTimeMillis, "HH:mm") + " - "
                    + (end.get(Calendar.MONTH) + 1) + "月"
                    + end.get(Calendar.DAY_OF_MONTH) + "日 "
                    + DateUtils.format(endTimeMillis, "HH:mm");
        }

        return time;
    }

    /**
     * Fills the view's background with the given colour, using 4dp rounded corners.
     */
    private void setRoundedBackground(View view, int color) {
        GradientDrawable drawable = new GradientDrawableBuilder().
                start(context).
                setColor(color).
                setCornerRadius(UIUtils.dip2px(4f)).
                build();
        // View.setBackground exists from API 16 (JELLY_BEAN). Older releases only have
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackground(drawable);
        } else {
            view.setBackgroundDrawable(drawable);
        }
    }

    /**
     * Codes sent by this adapter: 11 from item bodies, 12 from delete buttons, 13 from red
     * envelopes, 14 from mission cards, 16 and 17 from the class tabs, 18 from the
     * awaiting-assignment row, 19 from holiday reports, 20 from the OCR row and 21 from holiday
     * status 3.
     */
    public void setItemClickListener(OnHomeworkItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Shared by the other-subject, holiday, holiday recommendation and the two week-report card
     * layouts. Each builder fills only the fields its layout has, and the rest stay null.
     */
    class Holder {
        public View contentLayout;
        public View deleteBtn;
        public TextView dateText;
        public TextView typeText;
        public TextView nameText;
        public TextView classNameText;
        public TextView timeText;
        public TextView allowTimeText;
        public TextView statusText1;
        public TextView statusText2;
        public TextView rankText;
        public TextView statusText;
        public View itemContainer;
        public TextView examAreaText;
        public TextView subjectText;//科目标签
        public TextView watchNumberText;
        public ImageView coinIcon;
        public TextView teacherNameText;//布置人
        public TextView lookReportText;//查看报告

        public TextView assignHolidayText;
        public View sectionNameContainer;
        public TextView titleText;
    }

    class RedEnvelopeHolder {
        public View envelopeView;
        public ImageView bgImage;
        public TextView submitCountText;
        public TextView descriptionText;
    }

    class CreateClassHolder {
        public LinearLayout classGroupIcon;
        public LinearLayout createClassTab;
        public LinearLayout joinClassTab;
    }

    class EmptyClassHolder {
    }

    class OCRHolder {
        public TextView ocrText;
    }

    class UnpubClassHolder {
        public RelativeLayout awaitAssignLayout;
        public TextView countText;
    }

    /**
     * Shared by the invite and mission card builders. The invite card does not fill endTimeText or
     * bottomLeftText, and limitedWelfareIcon may be null in either layout.
     */
    class TaskProgressHolder {
        public LinearLayout rootView;
        public TextView titleText;
        public TextView infoText;
        public TextView endTimeText;
        public ImageView closeIcon;
        public RecyclerView contentRecycler;
        public TextView descText;
        public LinearLayout extraIconLayout;
        public TextView extraCoinText;
        public TextView bottomLeftText;
        public ImageView limitedWelfareIcon;
    }

    class WeekReportHolder {
        public View contentLayout;
        public TextView dateText;
        public RelativeLayout rootLayout;
        public TextView titleText;
        public TextView dataText;//日期
        public TextView classText;//班级
        public TextView stateText;//状态
        public TextView deleteText;//删除
        public TextView reviewText;//查看人数
    }

    /**
     * Static, so other screens can reuse it. A non-VIP user gets the tag hidden. An empty subject
     * shows "未知科目" without resetting the colour or background. Subjects "0", "1", "2" and "10"
     * each have a letter, colour and background, and any other value is drawn like "0".
     */
    public static void bindSubjectTag(OnlineHomeworkInfo.HomeworkItem item, TextView tagTextView) {
        if (!Utils.isVipUser()) {
            tagTextView.setVisibility(View.GONE);
            return;
        }
        tagTextView.setVisibility(View.VISIBLE);
        if (TextUtils.isEmpty(item.subject)) {
            tagTextView.setText("未知科目");
            return;
        }

        switch (item.subject) {
            case "0":
                tagTextView.setText("数");
                tagTextView.setTextColor(Color.parseColor("#00ccbf"));
                tagTextView.setBackgroundResource(R.drawable.bg_subject_math);
                break;
            case "1":
                tagTextView.setText("语");
                tagTextView.setTextColor(Color.parseColor("#ff825b"));
                tagTextView.setBackgroundResource(R.drawable.bg_subject_cn);
                break;
            case "2":
                tagTextView.setText("英");
                tagTextView.setTextColor(Color.parseColor("#d27cd6"));
                tagTextView.setBackgroundResource(R.drawable.bg_subject_eng);
                break;
            case "10":
                tagTextView.setText("科");
                tagTextView.setTextColor(Color.parseColor("#7c75fb"));
                tagTextView.setBackgroundResource(R.drawable.bg_subject_sci);
                break;
            default:
                tagTextView.setText("数");
                tagTextView.setTextColor(Color.parseColor("#00ccbf"));
                tagTextView.setBackgroundResource(R.drawable.bg_subject_math);
                break;
        }
    }

    /**
     * Acts only on subject "1" and does nothing when either argument is empty. It overrides text
     * and background that the caller set before.
     */
    public static void bindLabelStyle(String subject, String label, TextView labelView) {
        if (TextUtils.isEmpty(subject) || TextUtils.isEmpty(label)) {
            return;
        }
        // 语文的这些练习类型统一显示为“日常练习”
        if (subject.equals("1") && ("12".equals(label)
                || "11".equals(label)
                || "10".equals(label)
                || "23".equals(label)
                || "20".equals(label)
                || "14".equals(label)
                || "24".equals(label)
                || "1062".equals(label)
                || Utils.isThirteenCode(label)
                || label.length() > 4)) {
            // Any label longer than four characters is relabelled as well. For example, "1055"
            // (four characters) keeps its text, while a five-character code such as "12345"
            // becomes "日常练习".
            labelView.setText("日常练习");
        }

        // 语文能力调研使用单独的背景色
        if (subject.equals("1") && "1055".equals(label)) {
            // The same rose colour as the exam tag in createOtherSubjectView. "1055" is not caught
            // by the relabel rule above, so it keeps the text the caller set and only its
            // background changes.
            GradientDrawable drawable = new GradientDrawableBuilder().
                    start(labelView.getContext()).
                    setColor(Color.rgb(255, 107, 121)).
                    setCornerRadius(UIUtils.dip2px(4f)).
                    build();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                labelView.setBackground(drawable);
            } else {
                labelView.setBackgroundDrawable(drawable);
            }
        }
    }
}
