/*
 * RecyclerView adapter that lists the videos in a dubbing package, binding each QuestionItem's
 * name, duration and cover into the same item layout the package list uses. Items reach
 * onBindItemViewHolder from BaseRecyclerAdapter, and this class only creates and fills the
 * holders.
 */
package com.cyvorio.rc.teacher.modules.homework.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.beans.OnlinePackageDetailInfo;
import com.cyvorio.rc.teacher.modules.utils.DateUtils;
import com.cyvorio.rc.teacher.modules.utils.ImageUtil;

public class EnDubbingPackageDetailAdapter extends BaseRecyclerAdapter {

    @Override
    public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent without attaching, so the RecyclerView supplies the layout
        // params and attaches the view itself.
        View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_en_dubbing_package_item, parent, false);
        return new MyViewHolder(root);
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position, Object item) {
        // Only MyViewHolder rows are filled, and the item is cast to QuestionItem, so items bound
        // to these rows must be of that type.
        if (holder instanceof MyViewHolder) {
            OnlinePackageDetailInfo.QuestionItem object = (OnlinePackageDetailInfo.QuestionItem) item;
            MyViewHolder myViewHolder = (MyViewHolder) holder;
            myViewHolder.tvName.setText(object.videoName);
            // Integer division by 1000 turns, for example, 61500 into 61 before formatting.
            myViewHolder.tvDuration.setText(DateUtils.formatClock(Integer.valueOf(object.videoDuration)/1000));
            ImageUtil.displayRoundedImage(object.videoCoverImg,
                    10 , myViewHolder.ivIcon, R.drawable.video_default_small);
        }
    }

    /**
     * Looks up its views once in the constructor; unlike the package list, this adapter fills the
     * duration label instead of hiding it.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tvName;
        TextView tvDuration;
        ImageView ivIcon;

        public MyViewHolder(View itemView) {
            super(itemView);
            tvName = (TextView) itemView.findViewById(R.id.tips_model_name);
            tvDuration = (TextView) itemView.findViewById(R.id.tv_dubbing_time);
            ivIcon = (ImageView) itemView.findViewById(R.id.iv_package_icon);
        }
    }
}
