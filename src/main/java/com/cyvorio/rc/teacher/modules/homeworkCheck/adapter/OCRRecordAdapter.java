/*
 * Binds a sticky-header list of records with three view types. Type 1 is a record row, type 2 is a
 * date header and type 4 is the load-more footer. bindSticky runs the full bind through
 * bindRecordItem. bindChild only refreshes the check mark through updateCheckBox. setSelectMode
 * and refreshItem notify rows with the payload "check". selectMode is read on every bind, so it
 * must be set before those notifications for rows to show the new mode.
 */
package com.cyvorio.rc.teacher.modules.homeworkCheck.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.beans.OnlineRecordInfo;
import com.cyvorio.rc.teacher.modules.utils.ImageUtil;
import com.cyvorio.rc.teacher.modules.utils.StringUtils;
import com.cyvorio.rc.teacher.widgets.stickyrecycler.BaseRecyclerViewAdapter;
import com.cyvorio.rc.teacher.widgets.stickyrecycler.RecyclerViewHolder;

import java.util.List;

public class OCRRecordAdapter extends BaseRecyclerViewAdapter<OnlineRecordInfo.RecordItem> {
    //选择模式，为1时显示勾选框
    private int selectMode;
    public OCRRecordAdapter(List list) {
        super(list);
    }

    //设置选择模式
    public void setSelectMode(int selectMode){
        this.selectMode = selectMode;
        // Notifies every row in dataList with the "check" payload, so rows can be redrawn for the
        // new mode.
        notifyItemRangeChanged(0,dataList.size(),"check");
    }

    public void refreshItem(int position){
        // Redraws one row with the "check" payload, for example after the caller toggles
        // item.selected.
        notifyItemChanged(position,"check");
    }

    @Override
    protected int getItemLayoutId(int viewType) {
        // Footer type 4 is handled here. getLayoutForViewType returns 0 for any type other than 1
        // or 2.
        if (viewType == 4) {
            return R.layout.item_load_more_foot;
        } else {
            return getLayoutForViewType(viewType);
        }
    }

    public void bindRecordItem(RecyclerViewHolder holder, int section, int position, OnlineRecordInfo.RecordItem item) {
        switch (holder.getItemViewType()) {
            case 1:
                TextView questionCount = holder.getView(R.id.question_count);
                View v1 = holder.getView(R.id.v_1);
                View v2 = holder.getView(R.id.v_2);
                View splitLine = holder.getView(R.id.id_divider);
                // Multi-page records show "共N页" and the v_1/v_2 views. Single-page records show
                // question results instead. For example, 10 questions with 7 correct gives a red
                // "3" followed by "/10道错题".
                if (item.totalCnt > 1) {
                    v1.setVisibility(View.VISIBLE);
                    v2.setVisibility(View.VISIBLE);
                    questionCount.setText("共" + item.totalCnt + "页");

                } else {
                    if (item.totalQuestionCount == item.correctQuestionCount){
                        questionCount.setText("全对" + " (共" + item.totalQuestionCount + "道)");
                    }else {
                        StringUtils.setHtmlText(questionCount,"<font color=\"#e65448\">" + (item.totalQuestionCount - item.correctQuestionCount) + "</font>" + "/" + item.totalQuestionCount + "道错题");
                    }
                    v1.setVisibility(View.GONE);
                    v2.setVisibility(View.GONE);
                }
                ImageView imgMini = holder.getView(R.id.img_mini);
                ImageUtil.displayRoundedImage(item.picUrlMini, 5, imgMini, R.drawable.bg_ocr_record_pic);

                //选择部分
                ImageView ivCheck = holder.getView(R.id.iv_check);
                // The position is tagged even when the mark is hidden.
                ivCheck.setTag(position);
                if (selectMode == 1){
                    ivCheck.setVisibility(View.VISIBLE);
                    ivCheck.setSelected(item.selected);
                }else {
                    ivCheck.setVisibility(View.GONE);
                }

                // The divider shows only under the final row, and only once there is nothing more
                // to load.
                if (position == dataList.size() - 1 && !hasMore()) {

                        splitLine.setVisibility(View.VISIBLE);

                } else {
                splitLine.setVisibility(View.GONE);
            }
            break;
            case 2:

                // Dates that already contain "年" are shown as they are. Otherwise the weekday is
                // appended after a space.
                if (item.date.contains("年")) {
                    holder.setText(R.id.tv_date, item.date);
                } else {
                    holder.setText(R.id.tv_date, item.date + " " + item.week);
                }
                break;
            default:
                break;
        }


    }
    //仅仅更新checkbox使用
    protected void updateCheckBox(RecyclerViewHolder holder, int section, int position, OnlineRecordInfo.RecordItem item) {
        // Only record rows have a check mark. Headers and footers are skipped.
        switch (holder.getItemViewType()) {
            case 1:
                //选择部分
                ImageView ivCheck = holder.getView(R.id.iv_check);
                ivCheck.setTag(position);
                if (selectMode == 1){
                    ivCheck.setVisibility(View.VISIBLE);
                    ivCheck.setSelected(item.selected);
                }else {
                    ivCheck.setVisibility(View.GONE);
                }
            break;
            default:
                break;
        }


    }
    @Override
    public int getLayoutForViewType(int viewType) {
        switch (viewType) {
            case 1:
                return R.layout.item_ocr_record_item;
            case 2:
                return R.layout.item_ocr_record_sticky_head;
            default:
                return 0;
        }


    }

    @Override
    protected void bindChild(RecyclerViewHolder holder, int section, int position, OnlineRecordInfo.RecordItem item) {
        OnlineRecordInfo.RecordItem info = (OnlineRecordInfo.RecordItem) item;
        updateCheckBox(holder, section, position, info);
    }

    @Override
    public void bindSticky(RecyclerViewHolder stickyHolder, int section, int headPosition, OnlineRecordInfo.RecordItem item) {
        OnlineRecordInfo.RecordItem info = (OnlineRecordInfo.RecordItem) item;
        bindRecordItem(stickyHolder, section, headPosition, info);
    }
}
