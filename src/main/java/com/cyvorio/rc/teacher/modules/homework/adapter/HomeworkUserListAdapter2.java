/*
 * Binds submitted-user rows: submitted users show a spend time and a star strip clipped to their
 * right rate, and unsubmitted users show a remind label whose text depends on urge status. Taps on
 * the row or on the remind label report an index one below the layout position to the
 * OnUserClickListener, which is read at tap time and so may be set after binding.
 */
package com.cyvorio.rc.teacher.modules.homework.adapter;

import android.graphics.drawable.ClipDrawable;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.beans.OnlineHomeworkAIInfo;
import com.cyvorio.rc.teacher.modules.homework.rvadapter.BaseQuickAdapter;
import com.cyvorio.rc.teacher.modules.homework.rvadapter.BaseViewHolder;
import com.cyvorio.rc.teacher.modules.utils.DateUtils;
import com.cyvorio.rc.teacher.modules.utils.ImageUtil;

import java.util.List;

public class HomeworkUserListAdapter2 extends BaseQuickAdapter<OnlineHomeworkAIInfo.SubmitUser, BaseViewHolder> {


    /**
     * Holder with a back reference to the adapter, which the package's two click listener classes
     * read to reach the OnUserClickListener; it is built with a null item view.
     */
    class UserHolder extends BaseViewHolder {
        HomeworkUserListAdapter2 adapter;

        protected UserHolder() {
            super(null);
        }
    }

    public HomeworkUserListAdapter2(int layoutResId, @Nullable List<OnlineHomeworkAIInfo.SubmitUser> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder holder, OnlineHomeworkAIInfo.SubmitUser item) {
        TextView rankIndex = (TextView) holder.getView(R.id.rank_item_index);
        ImageView headPhoto = (ImageView) holder.getView(R.id.rank_item_headphoto);
        TextView name = (TextView) holder.getView(R.id.rank_item_name);
        TextView costTime = (TextView) holder.getView(R.id.rank_item_cost_time);
        ViewGroup mViewGroupSubmit = (ViewGroup) holder.getView(R.id.rank_item_submit_layout);
        ViewGroup mViewGroupUnSubmit = (ViewGroup) holder.getView(R.id.rank_item_unsubmit_layout);
        TextView remindText = (TextView) holder.getView(R.id.item_remind);
        ImageView stars = (ImageView) holder.getView(R.id.iv_stars);

        // The rank text is the raw layout position while the click callbacks subtract one, so the
        // row at layout position 3 shows 3 and reports index 2.
        rankIndex.setText(holder.getLayoutPosition() + "");
        name.setText(item.userName);
        // An empty photo shows the default image, and a recycled row's pending load is cancelled.
        ImageUtil.displayRoundImage(item.headPhoto, headPhoto, R.drawable.default_headphoto_img);
        // A negative rate marks an unsubmitted user; zero counts as submitted and shows an empty
        // star strip.
        if (item.rightRate >= 0) {
            mViewGroupSubmit.setVisibility(View.VISIBLE);
            mViewGroupUnSubmit.setVisibility(View.GONE);
            costTime.setText(DateUtils.formatDuration(item.spendTime));
            ((ClipDrawable) stars.getDrawable()).setLevel(toClipLevel(item.rightRate));
        } else {
            mViewGroupSubmit.setVisibility(View.GONE);
            mViewGroupUnSubmit.setVisibility(View.VISIBLE);
            // Only urge status 3 shows the reminded label; every other status offers the reminder.
            if (item.urgeStatus == 3) {
                remindText.setText("已提醒");
            } else {
                remindText.setText("提醒提交");
            }
        }
        // Both handlers are set on every bind and read the layout position at tap time, so the
        // index follows the row if it moves.
        remindText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onRemindClick(holder.getLayoutPosition() - 1);
                }
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(holder.getLayoutPosition() - 1);
                }
            }
        });
    }


    /**
     * Null until set; both click handlers check it and do nothing while it is null.
     */
    OnUserClickListener listener;

    public void setOnUserClickListener(OnUserClickListener lis) {
        this.listener = lis;
    }


    public interface OnUserClickListener {
        void onRemindClick(int pos);

        void onItemClick(int pos);
    }

    /**
     * Maps a 0 to 100 rate onto the ClipDrawable level range of 0 to 10000, e.g. 80 becomes 8000
     * and shows 80 percent of the stars; zero and negative rates give 0.
     */
    private int toClipLevel(int rightRate) {
        if (rightRate > 0) {
            return (int) ((rightRate / 100d) * 10000d);
        }
        return 0;
    }
}
