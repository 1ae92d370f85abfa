/*
 * Shows a mission's steps as equal-width cells, each with a progress image and text, joined by
 * left and right lines. For missions of type 40 the constructor rebuilds the step list and puts it
 * back on the shared MissionInfo. calculateItemWidth then divides the screen width among the steps
 * that remain. Each bound cell reports the mission through the listener with code 15 when clicked,
 * and the lines at the two ends of the row are hidden.
 */
package com.cyvorio.rc.teacher.modules.homework.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.solsabex.framework.utils.UIUtils;
import com.cyvorio.rc.teacher.App;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.beans.OnlineDialogInfo;
import com.cyvorio.rc.teacher.modules.beans.OnlineHomeworkInfo;
import com.cyvorio.rc.teacher.modules.homework.OnHomeworkItemClickListener;

import java.util.ArrayList;

public class TaskProcessMathReportAdapter extends RecyclerView.Adapter {
    private OnHomeworkItemClickListener itemClickListener;

    private OnlineDialogInfo.MissionInfo missionInfo;

    /**
     * Cell width in pixels; it stays 0 when the mission has no steps.
     */
    public int maxItemWidth;

    private boolean showLeadingLine = true;

    public TaskProcessMathReportAdapter(OnlineDialogInfo.MissionInfo missionInfo, OnHomeworkItemClickListener itemClickListener) {
        this.missionInfo = missionInfo;
        // drop the award steps and turn escaped line breaks into real ones
        if(missionInfo != null && missionInfo.steps != null && missionInfo.type == 40){
            ArrayList<OnlineDialogInfo.StepInfo> newList = new ArrayList<>();
            for(OnlineDialogInfo.StepInfo stepInfo:missionInfo.steps){
                if(stepInfo != null && stepInfo.status != 10){
                    if(stepInfo.desc != null){
                        // The Java literal "\\n" is a backslash followed by n, so escaped line
                        // breaks from the data become real newlines.
                        stepInfo.desc = stepInfo.desc.replace("\\n" ,"\n");
                    }
                    newList.add(stepInfo);
                }
            }
            missionInfo.steps = newList;
        }

        this.itemClickListener = itemClickListener;
        // Runs after the filtering so the width is divided by the number of kept steps.
        calculateItemWidth();
    }


    private void calculateItemWidth() {
        WindowManager windowManager = (WindowManager) App.getAppContext().getSystemService(App.getAppContext().WINDOW_SERVICE);
        int windowWidth = windowManager.getDefaultDisplay().getWidth();
        if (missionInfo != null && missionInfo.steps != null && missionInfo.steps.size() > 0) {
            int spaceWidth = UIUtils.dip2px(10F);
            // Example: width 1080 and 10 dip at density 3 (30 px) leave 1080-120 = 960, so 4 steps
            // get 240 px each. Integer division drops any remainder.
            maxItemWidth = (windowWidth - 4 * spaceWidth) / missionInfo.steps.size();
        }
    }

    @Override
    public int getItemCount() {
        if (missionInfo != null && missionInfo.steps != null) {
            return missionInfo.steps.size();
        }
        return 0;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createTaskHolder(parent, viewType);
    }

    @NonNull
    public TaskHolder createTaskHolder(@NonNull ViewGroup parent, int viewType) {
        View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_math_report_task_item, parent, false);
        return new TaskHolder(rootView);
    }


    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindTaskHolder((TaskHolder) holder, position);
    }

    public void bindTaskHolder(@NonNull TaskHolder taskHolder, final int position) {
        if (missionInfo != null && missionInfo.steps != null) {
            taskHolder.bindStep(missionInfo.steps.get(position), position, maxItemWidth);
            // Every cell is clickable here, whatever its status.
            taskHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (itemClickListener != null) {
                        OnlineHomeworkInfo.HomeworkItem homeworkItem = new OnlineHomeworkInfo.HomeworkItem();
                        homeworkItem.homeworkId = missionInfo.homeworkInfo.homeworkId;
                        homeworkItem.sceneUrl = missionInfo.action.url;
                        // The one-based position becomes the title stored on the shared mission,
                        // as in TaskProcessAdapter.
                        missionInfo.stepTitle = "第"+String.valueOf(position+1)+"份";
                        homeworkItem.missionInfo = missionInfo;
                        itemClickListener.onItemClick(15, homeworkItem);
                    }
                }
            });

            // the first item hides its left line, the last item its right line
            int hiddenLeft, hiddenRight;
            int itemCount = getItemCount();
            // A single item is both first and last, so it hides both lines. Each line is set to
            // VISIBLE or INVISIBLE explicitly, which resets holders that were recycled from other
            // positions.
            if (position == itemCount - 1) {
                hiddenLeft = position == 0 ? 1 : 0;
                hiddenRight = 1;
            } else {
                hiddenLeft = position == 0 ? 1 : 0;
                hiddenRight = 0;
            }
            if (hiddenLeft > 0) {
                taskHolder.leftLine.setVisibility(View.INVISIBLE);
            } else {
                taskHolder.leftLine.setVisibility(View.VISIBLE);
            }
            if (hiddenRight > 0) {
                taskHolder.rightLine.setVisibility(View.INVISIBLE);
            } else {
                taskHolder.rightLine.setVisibility(View.VISIBLE);
            }
        }
    }


    public static class TaskHolder extends RecyclerView.ViewHolder {

        public View leftLine;
        public View rightLine;
        private ImageView reportImage;
        private TextView reportText;
        OnlineDialogInfo.StepInfo stepInfo;

        public TaskHolder(View itemView) {
            super(itemView);
            leftLine = itemView.findViewById(R.id.math_report_task_item_line_l);
            rightLine = itemView.findViewById(R.id.math_report_task_item_line_r);
            reportImage = itemView.findViewById(R.id.math_report_task_item_iv);
            reportText = itemView.findViewById(R.id.math_report_task_item_tv);
        }

        /**
         * The third argument is used directly as the cell's width. A null step leaves the recycled
         * views as they were.
         */
        public void bindStep(OnlineDialogInfo.StepInfo stepInfo, int position, int itemSpacing) {
            this.stepInfo = stepInfo;
            if (this.stepInfo != null) {
                ViewGroup.LayoutParams lp = itemView.getLayoutParams();
                lp.width = itemSpacing;
                itemView.setLayoutParams(lp);

                // Completed steps (status 2) share one image. Other steps pick an image by
                // position, and every position from 2 on uses the third image.
                if (this.stepInfo.status == 2) {
                    reportImage.setImageResource(R.drawable.icon_math_report_progress_complete);
                } else {
                    if (position == 0) {
                        reportImage.setImageResource(R.drawable.icon_math_report_progress_1);
                    } else if (position == 1) {
                        reportImage.setImageResource(R.drawable.icon_math_report_progress_2);
                    } else {
                        reportImage.setImageResource(R.drawable.icon_math_report_progress_3);
                    }
                }
                reportText.setText(this.stepInfo.desc);
            }

        }
    }
}
