/*
 * Binds homework rank rows for a list view: each row shows a student's photo, a name where a
 * locally stored remark wins over the user name, and then either a rank with a score or completion
 * label or, for unsubmitted work, a remind action. The owner configures the adapter through its
 * setters (type code, submit mode, remind switch, listener, subject and homework type), and
 * getView reads those fields on every bind. Tapping an eligible remind action marks the item's
 * urge status as reminded, logs two events and passes the student id to the RemindListener.
 */
package com.cyvorio.rc.teacher.modules.homework.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solsabex.framework.app.adapter.SingleTypeAdapter;
import com.solsabex.framework.database.DataBaseManager;
import com.solsabex.framework.utils.MathUtils;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.beans.HomeworkRankItem;
import com.cyvorio.rc.teacher.modules.database.tables.RemarksTable;
import com.cyvorio.rc.teacher.modules.utils.BoxLogUtils;
import com.cyvorio.rc.teacher.modules.utils.DateUtils;
import com.cyvorio.rc.teacher.modules.utils.ImageUtil;

import java.util.HashMap;
import java.util.Map;

public class HomeworkRankListAdapter extends SingleTypeAdapter<HomeworkRankItem> {

    /**
     * Receives the student id after a tap on an unsubmitted row's remind action; by then the row
     * has already switched to its reminded label and disabled look.
     */
    public interface RemindListener {

        void onRemind(String studentId);
    }

    /**
     * When true, a submitted row's time line shows the submission time with a suffix instead of a
     * duration, whatever the type code.
     */
    private boolean submitMode;

    /**
     * Compared as a string against fixed codes to choose the score label, the time line and
     * whether reminders are suppressed; null matches none of them, which gives the percentage
     * label and the duration.
     */
    private String typeCode;

    /**
     * Shows or hides the remind label for urge statuses 1 and 2 only; status 3 shows its label
     * whatever this flag is.
     */
    private boolean remindEnabled;
    private RemindListener remindListener;
    /**
     * Student id to display name, loaded once in the constructor and never reloaded here.
     */
    private Map<String, String> remarks;

    /**
     * Subject and homework type are only sent as parameters of the statistics event logged after a
     * reminder, and are null if their setters were never called.
     */
    private String subject;

    private String homeworkType;

    public HomeworkRankListAdapter(Context context) {
        super(context);
        // getView calls get on this map for every row without a null check.
        remarks = DataBaseManager.getInstance().getTable(RemarksTable.class).loadAllRemarks();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Holder holder;
        View v = convertView;
        // View lookups run only for a freshly inflated row; a recycled row reuses the Holder
        // stored in its tag, so each widget state below has to be set on every path to avoid
        // showing a previous student's values.
        if (convertView == null) {
            v = View.inflate(context, R.layout.layout_homework_ranklist_item, null);
            holder = new Holder();
            holder.rankIndex = (TextView) v.findViewById(R.id.rank_item_index);
            holder.headPhoto = (ImageView) v.findViewById(R.id.rank_item_headphoto);
            holder.name = (TextView) v.findViewById(R.id.rank_item_name);
            holder.rightLayout = v.findViewById(R.id.rank_item_right_layout);
            holder.rightRate = (TextView) v.findViewById(R.id.rank_item_right_rate);
            holder.costTime = (TextView) v.findViewById(R.id.rank_item_cost_time);
            holder.unsubmitText = (TextView) v.findViewById(R.id.rank_item_unsubmit_text);
            holder.enterArrow = v.findViewById(R.id.list_item_enter_arrow);
            holder.dividerLine = v.findViewById(R.id.rank_item_divider_line);
            holder.overtimeTag = (TextView) v.findViewById(R.id.rank_item_overtime_tag);
            holder.feedbackTag = (TextView) v.findViewById(R.id.rank_item_has_feedback_tag);
            holder.reviseTag = (TextView) v.findViewById(R.id.rank_item_revise_tag);
            holder.remindText = (TextView) v.findViewById(R.id.rank_item_remind_text);
            holder.unsubmitLayout = (LinearLayout) v.findViewById(R.id.rank_item_unsubmit_layout);
            v.setTag(holder);
        } else {
            holder = (Holder) v.getTag();
        }
        final HomeworkRankItem item = getItem(position);
        // A null photo skips the image loader and shows the default image directly.
        if (item.headPhoto != null) {
            ImageUtil.displayRoundImage(item.headPhoto, holder.headPhoto, R.drawable.default_headphoto_img);
        } else {
            holder.headPhoto.setImageResource(R.drawable.default_headphoto_img);
        }
        // A non-empty remark for the student is shown in place of the user name; with neither, the
        // fallback label is shown.
        if (TextUtils.isEmpty(remarks.get(item.studentId))) {
            if (!TextUtils.isEmpty(item.userName)) {
                holder.name.setText(item.userName);
            } else {
                holder.name.setText("未知");
            }
        } else {
            holder.name.setText(remarks.get(item.studentId));
        }
        // For these four type codes the item itself is rewritten to urge status 0, so the row
        // never offers a reminder and the click handler below also sees 0.
        if (TextUtils.equals(typeCode, "48") || TextUtils.equals(typeCode, "46")
                || TextUtils.equals(typeCode, "64") || TextUtils.equals(typeCode, "1006")) {
            item.urgeStatus = 0;
        }
        // reDoType 0 hides the revise tag, while 1 and 2 each set their own text, colour and
        // background.
        if (item.reDoType == 0) {
            holder.reviseTag.setVisibility(View.GONE);
        } else {
            holder.reviseTag.setVisibility(View.VISIBLE);
            if (item.reDoType == 1) {
                holder.reviseTag.setText("部分订对");
                holder.reviseTag.setTextColor(context.getResources().getColor(R.color.blue_default));
                holder.reviseTag.setBackgroundResource(R.drawable.bg_corner_large_blue);
            } else if (item.reDoType == 2) {
                holder.reviseTag.setText("全部订对");
                holder.reviseTag.setTextColor(context.getResources().getColor(R.color.white));
                holder.reviseTag.setBackgroundResource(R.drawable.bg_rank_item_tag_blue);
            }
        }

        // The parsed rate is also used below to hide the overtime tag on unsubmitted rows.
        int rate = MathUtils.parseInt(item.rightRate);
        if (rate == -1) {
            //未提交的作业
            holder.rankIndex.setVisibility(View.GONE);
            holder.rightLayout.setVisibility(View.GONE);
            holder.unsubmitLayout.setVisibility(View.VISIBLE);
            // Status 0 hides the label and disables the area; 1 and 2 enable it with different
            // labels; 3 shows the greyed reminded label and disables the area.
            if (item.urgeStatus == 0) {
                holder.remindText.setVisibility(View.GONE);
                holder.unsubmitLayout.setEnabled(false);
            } else if (item.urgeStatus == 1) {
                if (remindEnabled) {
                    holder.remindText.setVisibility(View.VISIBLE);
                } else {
                    holder.remindText.setVisibility(View.GONE);
                }
                holder.remindText.setTextColor(Color.parseColor("#01affe"));
                holder.remindText.setText("提醒提交");
                holder.unsubmitLayout.setEnabled(true);
            } else if (item.urgeStatus == 2) {
                if (remindEnabled) {
                    holder.remindText.setVisibility(View.VISIBLE);
                } else {
                    holder.remindText.setVisibility(View.GONE);
                }
                holder.remindText.setTextColor(Color.parseColor("#01affe"));
                holder.remindText.setText("提醒补交");
                holder.unsubmitLayout.setEnabled(true);
            } else if (item.urgeStatus == 3) {
                holder.remindText.setVisibility(View.VISIBLE);
                holder.remindText.setTextColor(Color.parseColor("#b5b8bf"));
                holder.remindText.setText("已提醒");
                holder.unsubmitLayout.setEnabled(false);
            }
            // The listener is replaced on each bind and captures this bind's item and holder, so a
            // tap acts on the student currently shown.
            final Holder finalHolder1 = holder;
            holder.unsubmitLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only statuses 1 and 2 act; the item is set to 3 before the callback, so a
                    // rebind keeps the reminded look and a later tap does nothing.
                    if (item.urgeStatus == 2 || item.urgeStatus == 1) {
                        getItem(position).urgeStatus = 3;
                        finalHolder1.remindText.setText("已提醒");
                        finalHolder1.remindText.setTextColor(Color.parseColor("#b5b8bf"));
                        finalHolder1.unsubmitLayout.setEnabled(false);
                        BoxLogUtils.logEvent("hzxx133");
                        if (remindListener != null) {
                            remindListener.onRemind(item.studentId);
                        }
                        logStatistics();
                    }
                }
            });
            holder.enterArrow.setVisibility(View.GONE);
        } else {
            holder.rankIndex.setVisibility(View.VISIBLE);
            // Rank is the list position plus one, so position 0 shows 1, and positions 0 to 2 get
            // the selected state.
            holder.rankIndex.setText((position + 1) + "");
            if (position < 3) {
                holder.rankIndex.setSelected(true);
            } else {
                holder.rankIndex.setSelected(false);
            }
            holder.unsubmitLayout.setVisibility(View.GONE);
            holder.rightLayout.setVisibility(View.VISIBLE);
            // Code 38 shows the rate as points in the colour the remind label uses; 3006, 3009 and
            // 48 show only a submitted label; any other code shows a percentage, e.g. rate "85"
            // becomes "85%正确".
            if (TextUtils.equals(typeCode, "38")) {
                holder.rightRate.setText(item.rightRate + "分");
                holder.rightRate.setTextColor(0xff01affe);
            } else if (TextUtils.equals(typeCode, "3006") || TextUtils.equals(typeCode, "3009")
                    || TextUtils.equals(typeCode, "48")) {
                holder.rightRate.setText("已提交");
            } else {
                holder.rightRate.setText(item.rightRate + "%正确");
            }
            // Outside submit mode, codes 48 and 3009 show the raw time and every other code shows
            // the formatted spend time.
            if (submitMode) {
                holder.costTime.setText(item.addTime + "提交");
            } else {
                if (TextUtils.equals(typeCode, "48")) {
                    holder.costTime.setText(item.addTime);
                } else if (TextUtils.equals(typeCode, "3009")) {
                    holder.costTime.setText(item.addTime);
                } else {
                    holder.costTime.setText("用时:" + DateUtils.formatDuration(item.spendTime));
                }
            }
            holder.enterArrow.setVisibility(View.VISIBLE);
        }

        if (item.isFeedback) {
            holder.feedbackTag.setVisibility(View.VISIBLE);
        } else {
            holder.feedbackTag.setVisibility(View.GONE);
        }
        // The overtime tag appears only on submitted rows whose onTime is not 1.
        if (item.onTime == 1 || rate == -1) {
            holder.overtimeTag.setVisibility(View.GONE);
        } else {
            holder.overtimeTag.setVisibility(View.VISIBLE);
        }
        holder.dividerLine.setVisibility(View.VISIBLE);
        return v;
    }

    public void setSubmitMode(boolean submitMode) {
        this.submitMode = submitMode;
    }

    public void setTypeCode(String typeCode) {
        this.typeCode = typeCode;
    }

    public void setRemindListener(RemindListener remindListener) {
        this.remindListener = remindListener;
    }

    public void setRemindEnabled(boolean remindEnabled) {
        this.remindEnabled = remindEnabled;
    }

    /**
     * Called only after a successful remind tap, once the listener has run.
     */
    private void logStatistics() {
        HashMap<String,String> paramsMap = new HashMap<>();
        paramsMap.put("subject",subject);
        paramsMap.put("homeworkType" , homeworkType);
        BoxLogUtils.logEventWithParams("hzxx007", paramsMap, false);
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setHomeworkType(String homeworkType) {
        this.homeworkType = homeworkType;
    }

    /**
     * Stored as the row's tag so the view lookups run once per inflated row.
     */
    class Holder {
        public TextView rankIndex;
        public ImageView headPhoto;
        public TextView name;
        public View rightLayout;
        public TextView rightRate;
        public TextView costTime;
        public TextView unsubmitText;
        public View enterArrow;
        public View dividerLine;
        public TextView overtimeTag;
        public TextView feedbackTag;
        public TextView reviseTag;
        public LinearLayout unsubmitLayout;
        public TextView remindText;
    }
}
