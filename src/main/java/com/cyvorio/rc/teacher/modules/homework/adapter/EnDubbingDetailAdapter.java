/*
 * Binds dubbing recommendation items from the SingleTypeAdapter's data into rows showing a cover,
 * duration, video name, difficulty stars and an assignment count. Rows are recycled through a
 * ViewHolder kept in the view's tag, and each item's isFirst flag decides whether its section name
 * is shown above it as a title.
 */
package com.cyvorio.rc.teacher.modules.homework.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.solsabex.framework.app.adapter.SingleTypeAdapter;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.beans.OnlinePackageSectionInfo;
import com.cyvorio.rc.teacher.modules.homework.englishdubbing.StarView;
import com.cyvorio.rc.teacher.modules.utils.DateUtils;
import com.cyvorio.rc.teacher.modules.utils.ImageUtil;

public class EnDubbingDetailAdapter extends SingleTypeAdapter<OnlinePackageSectionInfo.DubbingRecommendInfo> {

    private Context mContext;

    public EnDubbingDetailAdapter(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View view;
        // Views are looked up only for a fresh row; a recycled row hands back its cached holder.
        if (convertView == null) {
            view = View.inflate(mContext,R.layout.layout_en_dubbing_detail_item, null);
            holder = new ViewHolder();
            holder.tvModelName = (TextView) view.findViewById(R.id.tips_model_name);
            holder.ivCourse = (ImageView) view.findViewById(R.id.iv_course);
            holder.tvDubbingTime = (TextView) view.findViewById(R.id.tv_dubbing_time);
            holder.tvCourseName = (TextView) view.findViewById(R.id.tv_course_name);
            holder.starView = (StarView) view.findViewById(R.id.sv_starview);
            holder.tvIntro = (TextView) view.findViewById(R.id.tv_intro);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }
        OnlinePackageSectionInfo.DubbingRecommendInfo dubbingReportInfo = getItem(position);
        // Only 0 hides and 1 shows the section title; any other value keeps whatever visibility
        // the recycled row last had.
        switch (dubbingReportInfo.isFirst) {
            case 0:
                holder.tvModelName.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(holder.tvModelName, View.GONE);
                break;
            case 1:
                holder.tvModelName.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(holder.tvModelName, View.VISIBLE);
                break;
        }
        holder.tvModelName.setText(dubbingReportInfo.sectionName);
        ImageUtil.displayRoundedImage(dubbingReportInfo.videoCoverImg, 10 , holder.ivCourse,
                R.drawable.video_default_small);
        // videoDuration is divided by 1000 with integer division, so 95999 becomes 95, and that
        // whole number is what formatClock receives.
        holder.tvDubbingTime.setText(DateUtils.formatClock(Integer.valueOf(dubbingReportInfo.videoDuration)/1000));
        holder.tvCourseName.setText(dubbingReportInfo.videoName);
        // The intro line wraps totalTimes in a fixed Chinese caption saying how many times the
        // video has been assigned.
        holder.tvIntro.setText("被布置"+dubbingReportInfo.totalTimes+"次");
        // difficulty is converted the same way and passed to the StarView as its star count.
        holder.starView.setStar(Integer.valueOf(dubbingReportInfo.difficulty));
        return view;
    }

    private class ViewHolder {
        TextView tvModelName;
        ImageView ivCourse;
        TextView tvDubbingTime;
        TextView tvCourseName;
        StarView starView;
        TextView tvIntro;
    }
}
