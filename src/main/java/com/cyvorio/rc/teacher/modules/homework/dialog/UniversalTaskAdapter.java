/*
 * Turns a mission's list of steps into RecyclerView rows. Each row has connector lines, optional
 * progress text, a description or award line, and a status badge. The adapter builds TaskHolder
 * rows and passes each step plus the shared topOffset to TaskHolder.bind. bind sets line
 * visibility, margins, texts and colors. For step types other than 50 and 51, bind then calls
 * updateStatusIcon, which picks the badge from the step's type and status. When missionInfo or its
 * steps are null, the list shows no rows.
 */
package com.cyvorio.rc.teacher.modules.homework.dialog;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.cyvorio.base.utils.UIUtils;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.beans.OnlineDialogInfo;

public class UniversalTaskAdapter extends RecyclerView.Adapter {

    /**
     * Data source for every row. A null mission or a null steps list yields zero items.
     */
    private OnlineDialogInfo.MissionInfo missionInfo;

    /**
     * Vertical offset in dp given to every row. bind uses it only when it is at least 45.
     */
    private int topOffset;

    public UniversalTaskAdapter(OnlineDialogInfo.MissionInfo missionInfo, int topOffset) {
        this.missionInfo = missionInfo;
        this.topOffset = topOffset;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createHolder is the only place rows are built, and it always
        // returns a TaskHolder.
        bindHolder((TaskHolder) holder, position);
    }

    public TaskHolder createHolder(ViewGroup parent, int viewType) {
        return new TaskHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_universal_step_item, parent, false));
    }

    public void bindHolder(TaskHolder holder, int position) {
        if (missionInfo != null && missionInfo.steps != null) {
            // The position comes from getItemCount, which reads the size of this same list, so
            // get(position) stays within it.
            holder.bind(missionInfo.steps.get(position), topOffset);
        }
    }

    @Override
    public int getItemCount() {
        // Uses the same null checks as bindHolder, so a missing list never produces rows to bind.
        return missionInfo != null && missionInfo.steps != null ? missionInfo.steps.size() : 0;
    }

    /**
     * Holds the views of one step row. Every visibility and color change in bind sets both
     * branches, so a recycled row does not carry over settings from an earlier step.
     */
    public static class TaskHolder extends RecyclerView.ViewHolder {

        TextView processView;

        TextView contentView;

        TextView awardView;

        View lineTop;

        View lineTopBelow;

        View lineBottom;

        TextView statusView;

        FrameLayout contentLayout;

        /**
         * Keeps the step from the most recent bind call.
         */
        OnlineDialogInfo.StepInfo stepInfo;

        public TaskHolder(View view) {
            super(view);
            processView = (TextView) view.findViewById(R.id.tv_process);
            contentView = (TextView) view.findViewById(R.id.tv_content);
            awardView = (TextView) view.findViewById(R.id.tv_award);
            lineTop = view.findViewById(R.id.line_top);
            lineTopBelow = view.findViewById(R.id.line_top_below);
            lineBottom = view.findViewById(R.id.line_bottom);
            statusView = (TextView) view.findViewById(R.id.iv_status);
            contentLayout = (FrameLayout) view.findViewById(R.id.fl_content);
        }

        public void bind(OnlineDialogInfo.StepInfo stepInfo, int topOffset) {
            this.stepInfo = stepInfo;
            // Lines are hidden for the first or last step and shown again otherwise, so a recycled
            // holder does not keep INVISIBLE lines from an earlier first or last step.
            if (stepInfo.isFirst) {
                lineTop.setVisibility(View.INVISIBLE);
                VdsAgent.onSetViewVisibility(lineTop, View.INVISIBLE);
                lineTopBelow.setVisibility(View.INVISIBLE);
                VdsAgent.onSetViewVisibility(lineTopBelow, View.INVISIBLE);
            } else {
                lineTop.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(lineTop, View.VISIBLE);
                lineTopBelow.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(lineTopBelow, View.VISIBLE);
            }
            if (stepInfo.isLast) {
                lineBottom.setVisibility(View.INVISIBLE);
                VdsAgent.onSetViewVisibility(lineBottom, View.INVISIBLE);
            } else {
                lineBottom.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(lineBottom, View.VISIBLE);
            }
            // Equivalent to topOffset >= 45. Example: 60 gives a 35dp left margin and a 15dp top
            // margin; 44 leaves the layout's margins as they are. The cast requires
            // contentLayout's parent to be a LinearLayout.
            if (topOffset > 45 || topOffset == 45) {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) contentLayout.getLayoutParams();
                params.setMargins(UIUtils.dip2px(35.0F), UIUtils.dip2px(topOffset - 45), 0, 0);
                contentLayout.setLayoutParams(params);
            }
            // contentView and awardView both receive desc. Which one is visible depends on status
            // below. awardView's text can still be replaced with award in updateStatusIcon.
            processView.setText(stepInfo.progress);
            contentView.setText(stepInfo.desc);
            awardView.setText(stepInfo.desc);

            // An empty or null progress hides the progress view entirely rather than leaving a
            // blank gap.
            if (TextUtils.isEmpty(stepInfo.progress)) {
                processView.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(processView, View.GONE);
            } else {
                processView.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(processView, View.VISIBLE);
            }

            // Status 10 shows awardView in place of contentView; every other status shows
            // contentView.
            if (stepInfo.status == 10) {
                awardView.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(awardView, View.VISIBLE);
                contentView.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(contentView, View.GONE);
            } else {
                awardView.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(awardView, View.GONE);
                contentView.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(contentView, View.VISIBLE);
            }

            // Types 50 and 51 set their badge here and skip updateStatusIcon. The badge number is
            // index + 1, so index 0 shows "1". Statuses 2 and 10 clear the number and show an icon
            // instead.
            if (stepInfo.type == 50 || stepInfo.type == 51) {
                switch (stepInfo.status) {
                    case 0:
                        contentView.setTextColor(0xff8f969e);
                        processView.setTextColor(0xff8f969e);
                        statusView.setBackgroundResource(R.drawable.bg_circle_stroke_ccd2d9);
                        statusView.setText(String.valueOf(stepInfo.index+1));
                        statusView.setTextColor(0xff8f969e);
                        break;
                    case 1:
                        contentView.setTextColor(0xff8b572a);
                        processView.setTextColor(0xff8b572a);
                        statusView.setBackgroundResource(R.drawable.bg_circle_stroke_ffc700);
                        statusView.setText(String.valueOf(stepInfo.index+1));
                        statusView.setTextColor(0xffffc700);
                        break;
                    case 2:
                        contentView.setTextColor(0xff8b572a);
                        processView.setTextColor(0xff8b572a);
                        statusView.setBackgroundResource(R.drawable.pop_reach_icon_yellow);
                        statusView.setText("");
                        statusView.setTextColor(0xffffc700);
                        break;
                    case 10:
                        awardView.setTextColor(0xff8f969e);
                        processView.setTextColor(0xff8f969e);
                        statusView.setBackgroundResource(R.drawable.standard_task_dialog_default);
                        statusView.setText("");
                        break;
                }
            } else {
                // For all other types this switch sets only text colors. Status 10 recolors only
                // awardView, since contentView is hidden for it. The badge is chosen afterwards by
                // updateStatusIcon.
                switch (stepInfo.status) {
                    case 0:
                        contentView.setTextColor(0xff8f969e);
                        processView.setTextColor(0xff8f969e);
                        break;
                    case 2:
                        contentView.setTextColor(0xff8f969e);
                        processView.setTextColor(0xff8f969e);
                        break;
                    case 1:
                        contentView.setTextColor(0xfffe6443);
                        processView.setTextColor(0xfffe6443);
                        break;
                    case 10:
                        awardView.setTextColor(0xff8f969e);
                        break;
                }
                updateStatusIcon(stepInfo);
            }
        }


        /**
         * Types 7, 10 and 12 get a fixed icon with no text, chosen by whether status is 10. Any
         * other type falls to the default branch, where status picks a numbered circle, a reached
         * icon or an award icon.
         */
        private void updateStatusIcon(OnlineDialogInfo.StepInfo stepInfo) {
            switch (stepInfo.type) {
                case 7:
                    statusView.setText("");
                    if (stepInfo.status == 10) {
                        statusView.setBackgroundResource(R.drawable.icon_task_coin);
                    } else {
                        statusView.setBackgroundResource(R.drawable.icon_task_teacher);
                    }
                    break;
                case 10:
                    statusView.setText("");
                    if (stepInfo.status == 10) {
                        statusView.setBackgroundResource(R.drawable.icon_task_redpkg);
                    } else {
                        statusView.setBackgroundResource(R.drawable.icon_task_homework);
                    }
                    break;
                case 12:
                    statusView.setText("");
                    if (stepInfo.status == 10) {
                        statusView.setBackgroundResource(R.drawable.icon_task_coin);
                    } else {
                        statusView.setBackgroundResource(R.drawable.icon_task_teacher);
                    }
                    break;
                // Statuses outside 0, 1, 2 and 10 match no case here, so the badge keeps whatever
                // it already had.
                default:
                    switch (stepInfo.status) {
                        case 0:
                            statusView.setBackgroundResource(R.drawable.bg_circle_stroke_ccd2d9);
                            statusView.setText(String.valueOf(stepInfo.index + 1));
                            statusView.setTextColor(0xffccd2d9);
                            break;
                        case 1:
                            statusView.setBackgroundResource(R.drawable.bg_circle_stroke_fd6343);
                            statusView.setText(String.valueOf(stepInfo.index + 1));
                            statusView.setTextColor(0xfffe6443);
                            break;
                        case 2:
                            statusView.setBackgroundResource(R.drawable.pop_reach_icon);
                            statusView.setText("");
                            break;
                        case 10:
                            // With an empty desc, the visible awardView shows award instead of the
                            // desc set in bind.
                            if (TextUtils.isEmpty(stepInfo.desc)) {
                                statusView.setBackgroundResource(R.drawable.task_super_award_icon);
                                statusView.setText("");
                                awardView.setText(stepInfo.award);
                            } else {
                                // Only the default branch reaches this point, so types 5 and 9 are
                                // handled here and get the bill icon; other types get the generic
                                // award icon.
                                if(stepInfo.type == 5 || stepInfo.type == 9){
                                    statusView.setBackgroundResource(R.drawable.icon_task_bill);
                                }else {
                                    statusView.setBackgroundResource(R.drawable.pop_award_icon);
                                }
                                statusView.setText("");
                            }
                            break;
                    }
                    break;
            }
        }
    }
}
