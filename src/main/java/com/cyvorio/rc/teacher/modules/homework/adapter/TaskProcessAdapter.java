/*
 * Lays out a mission's steps as a horizontal RecyclerView row, each step a circle or icon with a
 * label, joined by connector lines. calculateLayout rewrites each step's desc by appending award
 * text and padding short labels. It measures every label with a detached TextView and splits the
 * screen width left over into the shared itemSpacing gap. The constructor and each setter rerun
 * it, so the setters should be called before the list binds. createTaskHolder picks one of three
 * item layouts from the mode flags, and bindTaskHolder hands itemSpacing and allLabelsEmpty to the
 * holder, making only status-1 steps clickable.
 */
package com.cyvorio.rc.teacher.modules.homework.adapter;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solsabex.framework.utils.UIUtils;
import com.cyvorio.rc.teacher.App;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.beans.OnlineDialogInfo;
import com.cyvorio.rc.teacher.modules.beans.OnlineHomeworkInfo;
import com.cyvorio.rc.teacher.modules.homework.OnHomeworkItemClickListener;
import com.cyvorio.rc.teacher.modules.utils.BoxLogUtils;
import com.sunyy.qrcode.mylibrary.LogUtils;

public class TaskProcessAdapter extends RecyclerView.Adapter {
    private OnHomeworkItemClickListener itemClickListener;

    private OnlineDialogInfo.MissionInfo missionInfo;

    /**
     * Pixels subtracted from the window width before the gaps are computed; change it through
     * setLeftPadding so itemSpacing is recomputed.
     */
    public int leftPadding = 0;

    /**
     * Width in pixels given to the connector (holderLine) after each non-last item. It is negative
     * when the labels are wider than the screen, and the holders clamp it to zero.
     */
    public int itemSpacing;

    /**
     * Starts true and is only ever cleared, when some step has a tipText or progress.
     * Recalculations never set it back to true.
     */
    private boolean allLabelsEmpty = true;

    /**
     * Each step's desc as it was on the first calculateLayout call. It is restored at the start of
     * every pass, so repeated passes from the setters do not append award text or padding twice.
     */
    private String[] originalDescs;

    public boolean inviteChainMode = false;

    public boolean standardTaskMode = false;

    public TaskProcessAdapter(OnlineDialogInfo.MissionInfo missionInfo, OnHomeworkItemClickListener itemClickListener) {
        this.missionInfo = missionInfo;
        this.itemClickListener = itemClickListener;
        // The first pass runs with both modes off and leftPadding 0; each setter repeats the whole
        // pass.
        calculateLayout();
    }

    public void setLeftPadding(int leftPadding) {
        this.leftPadding = leftPadding;
        calculateLayout();
    }

    public void setInviteChainMode(boolean inviteChainMode) {
        this.inviteChainMode = inviteChainMode;
        calculateLayout();
    }

    public void setStandardTaskMode(boolean standardTaskMode) {
        this.standardTaskMode = standardTaskMode;
        calculateLayout();
    }

    private void calculateLayout() {
        // Takes the full display width in pixels from the application context, not the
        // RecyclerView's own width.
        WindowManager windowManager = (WindowManager) App.getAppContext().getSystemService(App.getAppContext().WINDOW_SERVICE);
        int windowWidth = windowManager.getDefaultDisplay().getWidth();

        int allItemWidth = 0;
        if (missionInfo != null && missionInfo.steps != null) {
            // Snapshot only once; later passes must start from these values, not from the already
            // rewritten desc.
            if (originalDescs == null) {
                originalDescs = new String[missionInfo.steps.size()];
                for (int i = 0; i < originalDescs.length; i++) {
                    originalDescs[i] = missionInfo.steps.get(i).desc;
                }
            }
            for (int i = 0; i < missionInfo.steps.size(); i++) {
                // This index is what bindStep shows as the one-based step number.
                missionInfo.steps.get(i).index = i;
                missionInfo.steps.get(i).desc = originalDescs[i];
                String temp = "";
                // temp is the label that gets measured: desc alone, awardText alone, or both
                // joined by three spaces. Only in the joined case is the combined text also
                // written back to desc.
                if(TextUtils.isEmpty(missionInfo.steps.get(i).awardText)){
                    temp = missionInfo.steps.get(i).desc;
                }else if(TextUtils.isEmpty(missionInfo.steps.get(i).desc)){
                    temp = missionInfo.steps.get(i).awardText;
                } else {
                    missionInfo.steps.get(i).desc = missionInfo.steps.get(i).desc + "   " + missionInfo.steps.get(i).awardText;
                    temp = missionInfo.steps.get(i).desc;
                }
                LogUtils.d("TaskProcessAdapter"," temp:" + temp +" temp.length:" + temp.length());
                // pad short labels with spaces so the items get a similar width
                if (temp.length() == 2){
                   if (missionInfo.steps.get(i).status == 10){
                       temp = "      " + temp + "      ";
                   } else {
                       temp = "    " + temp + "    ";
                   }
                    missionInfo.steps.get(i).desc = temp;
                }else if (temp.length() == 3){
                    temp = "  " + temp + "  ";
                    missionInfo.steps.get(i).desc = temp;
                }else if (temp.contains("1000金币")){
                    temp = "     " + temp + "     ";
                    missionInfo.steps.get(i).desc = temp;
                }
                // When the original desc was empty, desc is put back to empty even if temp came
                // from awardText and was padded. This lets bindStep still take its empty-desc
                // branch and show awardText; only the measured width keeps the padding.
                if (TextUtils.isEmpty(originalDescs[i])) {
                    missionInfo.steps.get(i).desc = originalDescs[i];
                }


                int itemWidth = 0;
                // A fresh TextView per step, used only for measuring and never attached to a
                // parent.
                TextView textView = new TextView(App.getAppContext());
                if (!TextUtils.isEmpty(missionInfo.steps.get(i).tipText)) {
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10F);
                    textView.setText(missionInfo.steps.get(i).tipText);
                    // An UNSPECIFIED spec lets the TextView report the natural width of its text
                    // with no limit from a parent.
                    int measureSpecWidth = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                    int measureSpecHeight = measureSpecWidth;
                    textView.measure(measureSpecWidth, measureSpecHeight);
                    itemWidth = textView.getMeasuredWidth();
                    allLabelsEmpty = false;
                }
                if (!TextUtils.isEmpty(missionInfo.steps.get(i).progress)) {
                    allLabelsEmpty = false;
                }

                int contentWidth = 0;
                // The same TextView is reused for the main label, so its text size must be reset
                // from 10 to 12 dip first.
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12F);
                textView.setText(temp);
                int measureSpecWidth = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                int measureSpecHeight = measureSpecWidth;
                textView.measure(measureSpecWidth, measureSpecHeight);
                contentWidth = textView.getMeasuredWidth();

                // Each step adds the wider of its tip label and its main label to the running
                // total.
                if (itemWidth > contentWidth) {
                    allItemWidth += itemWidth;
                } else {
                    allItemWidth += contentWidth;
                }
            }
            // Extra dip kept free besides the labels: 60 when either mode is on, 55 in the default
            // mode.
            float paddingWidth = 60F;
            if (!inviteChainMode && !standardTaskMode) {
                paddingWidth = 55F;
            }
            // distribute the remaining width over the gaps between the items
            if(missionInfo.steps.size() < 2){
                itemSpacing = windowWidth - leftPadding - UIUtils.dip2px(paddingWidth) - allItemWidth;
            }else{
                itemSpacing = (windowWidth - leftPadding - UIUtils.dip2px(paddingWidth) - allItemWidth) / (missionInfo.steps.size() - 1);
            }
        }
    }

    @Override
    public int getItemCount() {
        if (missionInfo != null && missionInfo.steps != null) {
            return missionInfo.steps.size();
        }
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createTaskHolder(parent, viewType);
    }

    public TaskHolder createTaskHolder(ViewGroup parent, int viewType) {
        // standardTaskMode wins when both flags are set; the holder class is the same for every
        // layout.
        if(standardTaskMode) {
            View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_universal_standard_task_item, parent, false);
            return new TaskHolder(rootView);
        }
        if(inviteChainMode) {
            View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_universal_invite_chian_task_item, parent, false);
            return new TaskHolder(rootView);
        }
        View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_universal_task_item, parent, false);
        return new TaskHolder(rootView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindTaskHolder((TaskHolder) holder, position);
    }

    /**
     * position is final so the click handlers below can capture it.
     */
    public void bindTaskHolder(TaskHolder taskHolder, final int position) {
        if (missionInfo != null && missionInfo.steps != null) {

            // Standard mode needs the whole mission because bindMission looks at the previous
            // step's status.
            if (standardTaskMode) {
                taskHolder.bindMission(missionInfo, position, itemSpacing, allLabelsEmpty);
            } else {
                taskHolder.bindStep(missionInfo.steps.get(position), itemSpacing, allLabelsEmpty, inviteChainMode);
            }

            // Only status-1 steps get a click handler. Every other status gets null, which clears
            // a handler a recycled holder may still carry. The click target is backgroundPanel in
            // invite mode and rootLayout otherwise.
            if (missionInfo.steps.get(position).status == 1) {
                if (inviteChainMode) {
                    taskHolder.backgroundPanel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (itemClickListener != null) {
                                OnlineHomeworkInfo.HomeworkItem homeworkItem = new OnlineHomeworkInfo.HomeworkItem();
                                // homeworkInfo and action are read from the mission when the click
                                // happens, not when the item is bound.
                                homeworkItem.homeworkId = missionInfo.homeworkInfo.homeworkId;
                                homeworkItem.sceneUrl = missionInfo.action.url;
                                // The title is built from the one-based position and stored on the
                                // shared mission object, so it reflects the step clicked last.
                                missionInfo.stepTitle = "第"+String.valueOf(position+1)+"份";
                                homeworkItem.missionInfo = missionInfo;
                                // The listener always receives code 15; missions of type 33 also
                                // log an analytics event.
                                itemClickListener.onItemClick(15, homeworkItem);
                                if(33 == missionInfo.type) {
                                    BoxLogUtils.logEvent("jxhd05");
                                }
                            }
                        }
                    });

                } else {
                    taskHolder.rootLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (itemClickListener != null) {
                                OnlineHomeworkInfo.HomeworkItem homeworkItem = new OnlineHomeworkInfo.HomeworkItem();
                                homeworkItem.homeworkId = missionInfo.homeworkInfo.homeworkId;
                                homeworkItem.sceneUrl = missionInfo.action.url;
                                missionInfo.stepTitle = "第"+String.valueOf(position+1)+"份";
                                homeworkItem.missionInfo = missionInfo;
                                itemClickListener.onItemClick(15, homeworkItem);
                                if(33 == missionInfo.type) {
                                    BoxLogUtils.logEvent("jxhd05");
                                }
                            }
                        }
                    });

                }

            } else if (inviteChainMode) {
                taskHolder.backgroundPanel.setOnClickListener(null);
            } else {
                taskHolder.rootLayout.setOnClickListener(null);
            }

        }
    }

    /**
     * Serves all three item layouts. findViewById returns null for any id the inflated layout
     * lacks, so some fields can be null depending on the mode.
     */
    public static class TaskHolder extends RecyclerView.ViewHolder {
        LinearLayout rootLayout;
        LinearLayout taskPkgLayout;
        FrameLayout backgroundPanel;
        FrameLayout holderLine;
        View holderLineView;

        View statusBackground;
        TextView statusText;
        TextView contentText;
        TextView progressText;

        View backgroundLeftLine;
        View backgroundRightLine;
        View backgroundAwardLine;

        View doubleLineLeft;
        View doubleLineRight;

        OnlineDialogInfo.StepInfo stepInfo;

        public TaskHolder(View itemView) {
            super(itemView);
            rootLayout = itemView.findViewById(R.id.ll_root);
            taskPkgLayout = itemView.findViewById(R.id.ll_task_pkg);
            backgroundPanel = itemView.findViewById(R.id.fl_background_panel);
            holderLine = itemView.findViewById(R.id.fl_holder_line);
            statusBackground = itemView.findViewById(R.id.tv_status_background);
            statusText = itemView.findViewById(R.id.tv_status);
            contentText = itemView.findViewById(R.id.tv_content);
            progressText = itemView.findViewById(R.id.tv_progress);

            backgroundLeftLine = itemView.findViewById(R.id.background_left_line);
            backgroundRightLine = itemView.findViewById(R.id.background_right_line);
            doubleLineLeft = itemView.findViewById(R.id.double_line_left);
            doubleLineRight = itemView.findViewById(R.id.double_line_right);
            holderLineView = itemView.findViewById(R.id.vw_holder_line);
            backgroundAwardLine = itemView.findViewById(R.id.background_award_line);
        }

        /**
         * Non-standard binding. End steps hide their outer connectors, and in invite mode an end
         * step hides the connectors on both sides.
         */
        public void bindStep(OnlineDialogInfo.StepInfo stepInfo, int itemSpacing, boolean allLabelsEmpty, boolean inviteChainMode) {
            this.stepInfo = stepInfo;

            if (this.stepInfo.isFirst) {
                backgroundLeftLine.setVisibility(View.INVISIBLE);
                doubleLineLeft.setVisibility(View.INVISIBLE);
                if(inviteChainMode){
                    backgroundRightLine.setVisibility(View.INVISIBLE);
                }

            }

            if (this.stepInfo.isLast) {
                backgroundRightLine.setVisibility(View.INVISIBLE);
                doubleLineRight.setVisibility(View.INVISIBLE);
                if(inviteChainMode){
                    backgroundLeftLine.setVisibility(View.INVISIBLE);
                }

            } else {
                // Only non-last items stretch their connector to itemSpacing, floored at zero.
                ViewGroup.LayoutParams lp = holderLine.getLayoutParams();
                lp.width = Math.max(0, itemSpacing);
                holderLine.setLayoutParams(lp);
            }

            contentText.setText(stepInfo.desc);
            if (TextUtils.isEmpty(stepInfo.progress)) {
                progressText.setVisibility(View.GONE);
            } else {
                progressText.setText(stepInfo.progress);
            }

            // A tipText takes over progressText even when progress is set, and makes it visible
            // again if it was hidden for an empty progress.
            if (!TextUtils.isEmpty(stepInfo.tipText)) {
                contentText.setText(stepInfo.desc);
                progressText.setText(stepInfo.tipText);
                progressText.setVisibility(View.VISIBLE);
            }
            // An empty desc here means the step carries only award text, because calculateLayout
            // left desc empty. The status view gets the award icon and the content shows
            // awardText.
            if (TextUtils.isEmpty(stepInfo.desc)) {
                taskPkgLayout.setVisibility(View.VISIBLE);
                statusText.setBackgroundResource(R.drawable.task_super_award_icon);
                contentText.setText(stepInfo.awardText);
            } else {
                if (!TextUtils.isEmpty(stepInfo.awardText)) {
                    taskPkgLayout.setVisibility(View.GONE);
                }
            }

            // The 32 dip content height for status 10 applies only when some step in the row has a
            // tip or progress line.
            if (!allLabelsEmpty) {
                if (stepInfo.status == 10) {
                    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) contentText.getLayoutParams();
                    lp.height = UIUtils.dip2px(32F);
                    contentText.setLayoutParams(lp);
                }
            }

            // The number may be cleared again below: for status 10 and 2, and for step types 10
            // and 7.
            statusText.setText(String.valueOf(stepInfo.index + 1));
            // Status values other than 10, 1, 2 and 0 keep only the number and the settings made
            // above.
            switch (stepInfo.status) {
                case 10:
                    backgroundLeftLine.setVisibility(View.VISIBLE);
                    if (!TextUtils.isEmpty(stepInfo.desc)) {
                        // Step types 5, 9 and 19 get the coin background instead of the award one
                        // and keep their connector lines as set.
                        if(stepInfo.type != 5 && stepInfo.type != 9 && stepInfo.type != 19){
                            backgroundPanel.setBackgroundResource(R.drawable.pop_award_icon);
                            backgroundAwardLine.setVisibility(View.VISIBLE);
                            backgroundLeftLine.setVisibility(View.INVISIBLE);
                            if(inviteChainMode){
                                backgroundAwardLine.setVisibility(View.GONE);
                                backgroundLeftLine.setVisibility(View.GONE);
                                backgroundRightLine.setVisibility(View.INVISIBLE);
                            }
                        }else{
                            backgroundPanel.setBackgroundResource(R.drawable.icon_task_phone_coin);

                        }
                        statusText.setText("");

                    } else {
                        backgroundPanel.setBackgroundResource(R.drawable.task_super_award_icon);
                        statusText.setText("");
                        contentText.setText(stepInfo.awardText);
                    }
                    break;
                case 1:
                    if (stepInfo.isFirst) {
                        backgroundLeftLine.setVisibility(View.INVISIBLE);
                    }
                    // Type 7 leaves the background untouched here because the type check after the
                    // switch sets its icon.
                    if(stepInfo.type == 39){
                        backgroundPanel.setBackgroundResource(R.drawable.summer_holiday_task_current);
                    }else if(stepInfo.type != 7){
                        backgroundPanel.setBackgroundResource(R.drawable.circle_select);
                    }
                    statusText.setTextColor(Color.parseColor("#ec7652"));
                    break;
                case 2:
                    if (stepInfo.isFirst) {
                        backgroundLeftLine.setVisibility(View.INVISIBLE);
                    }
                    if(stepInfo.type == 39){
                        backgroundPanel.setBackgroundResource(R.drawable.summer_holiday_task_reach);
                        statusText.setText("");
                    }else{
                        statusBackground.setBackgroundResource(R.drawable.task_process_reach);
                        statusText.setText("");
                        backgroundPanel.setBackgroundResource(R.drawable.circle_unselect);
                    }
                    break;
                case 0:
                    if(stepInfo.type == 39){
                        backgroundPanel.setBackgroundResource(R.drawable.summer_holiday_task_unreach);
                    }else{
                        backgroundPanel.setBackgroundResource(R.drawable.circle_unselect);
                    }
                    break;
            }
            // Runs after the status switch so these type icons replace whatever background the
            // status chose.
            if(stepInfo.type == 10){
                statusText.setText("");
                if(stepInfo.status == 10){
                    backgroundPanel.setBackgroundResource(R.drawable.icon_task_redpkg);
                }else{
                    backgroundPanel.setBackgroundResource(R.drawable.icon_task_homework);
                }
            }else if (stepInfo.type == 7){
                statusText.setText("");
                if(stepInfo.status == 10){
                    backgroundPanel.setBackgroundResource(R.drawable.icon_task_coin);
                }else{
                    backgroundPanel.setBackgroundResource(R.drawable.icon_task_teacher);
                }
            }

        }

        /**
         * Standard-mode binding. It takes the whole mission because the left double line depends
         * on the previous step.
         */
        public void bindMission(OnlineDialogInfo.MissionInfo missionInfo, int position, int itemSpacing, boolean allLabelsEmpty) {
            stepInfo = missionInfo.steps.get(position);

            if (stepInfo.isFirst) {
                backgroundLeftLine.setVisibility(View.INVISIBLE);
                doubleLineLeft.setVisibility(View.INVISIBLE);
            }
            if (stepInfo.isLast) {
                backgroundRightLine.setVisibility(View.INVISIBLE);
                doubleLineRight.setVisibility(View.INVISIBLE);
            } else {
                ViewGroup.LayoutParams lp = holderLine.getLayoutParams();
                lp.width = Math.max(0, itemSpacing);
                holderLine.setLayoutParams(lp);
            }

            contentText.setText(stepInfo.desc);
            if (TextUtils.isEmpty(stepInfo.progress)) {
                progressText.setVisibility(View.GONE);
            } else {
                progressText.setText(stepInfo.progress);
            }

            if (!TextUtils.isEmpty(stepInfo.tipText)) {
                contentText.setText(stepInfo.desc);
                progressText.setText(stepInfo.tipText);
                progressText.setVisibility(View.VISIBLE);
            }

            // the left double line is shown when the previous step is completed
            boolean isLeftLineHide = false;
            // Position 0 has no previous step, so prevInfo stays null and the line stays hidden.
            int prevInfoIndex = position - 1;
            OnlineDialogInfo.StepInfo prevInfo = null;
            if (prevInfoIndex >= 0) {
                prevInfo = missionInfo.steps.get(prevInfoIndex);
            }
            if (prevInfo != null && prevInfo.status == 2) {
                isLeftLineHide = true;
            }

            // Statuses 0, 1 and 10 share the unselected circle. Status 2 shows both double lines,
            // whitens the holder line and uses the selected circle. Any other status keeps the
            // previous background.
            switch (stepInfo.status) {
                case 0:
                case 1:
                case 10:
                    if (!stepInfo.isFirst && isLeftLineHide) {
                        doubleLineLeft.setVisibility(View.VISIBLE);
                    }
                    backgroundPanel.setBackgroundResource(R.drawable.circle_standard_task_unselect);
                    break;
                case 2:
                    if(!stepInfo.isFirst) {
                        doubleLineLeft.setVisibility(View.VISIBLE);
                    }
                    doubleLineRight.setVisibility(View.VISIBLE);
                    holderLineView.setBackgroundColor(Color.WHITE);
                    backgroundPanel.setBackgroundResource(R.drawable.circle_standard_task_select);
                    break;
            }
        }
    }

}
