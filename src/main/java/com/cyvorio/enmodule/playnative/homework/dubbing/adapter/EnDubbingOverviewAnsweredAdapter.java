/*
 * Binds one answered-student entry per row in a ranked list: avatar, rank, name, score, total
 * time, an overtime tag, a top icon and an arrow. Two settings are read on every bind: setDeadline
 * turns on the overtime tag and setHideArrow hides the arrow. Set them before the list draws or
 * refreshes, or rows already shown keep the old state.
 */
package com.cyvorio.enmodule.playnative.homework.dubbing.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solsabex.framework.app.adapter.SingleTypeAdapter;
import com.solsabex.framework.imageloader.base.displayer.RoundDisplayer;
import com.solsabex.framework.utils.ImageFetcher;
import com.cyvorio.enmodule.R;
import com.cyvorio.rc.commons.bean.OnlineRankInfo;
import com.cyvorio.rc.commons.xutils.DateUtil;

public class EnDubbingOverviewAnsweredAdapter extends SingleTypeAdapter<OnlineRankInfo.RankUserInfo> {

    /**
     * When true, the arrow is made INVISIBLE rather than GONE, so the row keeps its space.
     */
    private boolean hideArrow;

    public void setHideArrow(boolean hideArrow) {
        this.hideArrow = hideArrow;
    }

    public EnDubbingOverviewAnsweredAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        OnlineRankInfo.RankUserInfo item = getItem(position);
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(context, R.layout.item_en_dubbing_student_answered, null);
            holder.avatarView = (ImageView) convertView.findViewById(R.id.iv_head_photo);
            holder.rankNumView = (TextView)convertView.findViewById(R.id.tv_rank_num);
            holder.overtimeTagView = (TextView)convertView.findViewById(R.id.tv_overtime_tag);
            holder.topIconView = (ImageView)convertView.findViewById(R.id.iv_icon_top);
            holder.nameView = (TextView)convertView.findViewById(R.id.tv_student_name);
            holder.scoreView = (TextView) convertView.findViewById(R.id.tv_score);
            holder.timeView = (TextView) convertView.findViewById(R.id.tv_time);
            holder.arrowView = convertView.findViewById(R.id.icon_arrow);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ImageFetcher.getInstance().loadImage(item.headPhoto, new RoundDisplayer
                        (holder.avatarView),
                R.drawable.default_student_knowboxboy);
        // rank is parsed from a string, and Integer.parseInt throws NumberFormatException if it is
        // not a whole number.
        holder.rankNumView.setText(context.getString(R.string.en_dubbing_index, Integer.parseInt(item.rank)));
        holder.nameView.setText(item.userName);
        // The cast drops the fraction of rightRate, so 87.9 is shown as 87.
        holder.scoreView.setText(context.getString(R.string.hw_en_spoken_contest_score, (int)item.rightRate));
        holder.timeView.setText(context.getString(R.string.en_dubbing_answer_total_time, DateUtil.formatMinutesSeconds(item.spendTime)));
        // A deadline of 0 turns the check off. Otherwise the tag shows only when addTime is after
        // the deadline. Both branches set visibility so a recycled row does not keep the last
        // state.
        if (deadline != 0 && item.addTime > deadline) {
            holder.overtimeTagView.setVisibility(View.VISIBLE);
        } else {
            holder.overtimeTagView.setVisibility(View.GONE);
        }
        if(item.sticky){//显示第一标签
            holder.topIconView.setVisibility(View.VISIBLE);
        }else{
            holder.topIconView.setVisibility(View.GONE);
        }
        holder.arrowView.setVisibility(hideArrow ? View.INVISIBLE : View.VISIBLE);
        return convertView;
    }

    class ViewHolder {
        ImageView avatarView;
        TextView rankNumView;
        TextView overtimeTagView;
        TextView nameView;
        TextView scoreView;
        TextView timeView;
        View arrowView;
        ImageView topIconView;
    }

    /**
     * Zero until setDeadline is called, which leaves the overtime tag hidden.
     */
    private long deadline;

    public void setDeadline(long deadline) {
        this.deadline = deadline;
    }
}
