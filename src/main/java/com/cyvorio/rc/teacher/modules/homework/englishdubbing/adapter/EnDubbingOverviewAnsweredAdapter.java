/*
 * Binds each student item to a recycled list row that holds two alternative layouts. One shows an
 * unsubmitted student with only a photo and name. The other shows a submitted student with rank or
 * a top icon, an overtime tag, score and time taken. Views are found once and cached in a
 * ViewHolder stored as the row's tag.
 */
package com.cyvorio.rc.teacher.modules.homework.englishdubbing.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solsabex.framework.app.adapter.SingleTypeAdapter;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.beans.OnlineDubbingOverviewDetailInfo;
import com.cyvorio.rc.teacher.modules.utils.DateUtils;
import com.cyvorio.rc.teacher.modules.utils.ImageUtil;

public class EnDubbingOverviewAnsweredAdapter extends SingleTypeAdapter<OnlineDubbingOverviewDetailInfo.StudentItem> {
    public EnDubbingOverviewAnsweredAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated and its views cached only on first use. A recycled row gets its
        // holder back from the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(context, R.layout.item_en_dubbing_student_answered, null);
            holder.noCommitLayout = convertView.findViewById(R.id.rl_nocommit);
            holder.commitLayout = convertView.findViewById(R.id.rl_commit);
            holder.noCommitHead = (ImageView) convertView.findViewById(R.id.iv_head_photo_nocommit);
            holder.noCommitName = (TextView) convertView.findViewById(R.id.tv_student_name_nocommit);
            holder.headPhoto = (ImageView) convertView.findViewById(R.id.iv_head_photo);
            holder.rankNum = (TextView) convertView.findViewById(R.id.tv_rank_num);
            holder.overtimeTag = convertView.findViewById(R.id.tv_overtime_tag);
            holder.topIcon = convertView.findViewById(R.id.icon_top);
            holder.studentName = (TextView) convertView.findViewById(R.id.tv_student_name);
            holder.score = (TextView) convertView.findViewById(R.id.tv_score);
            holder.time = (TextView) convertView.findViewById(R.id.tv_time);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        OnlineDubbingOverviewDetailInfo.StudentItem item = getItem(position);
        // Both layouts are hidden first because a recycled row may still show the previous
        // student's layout.
        holder.noCommitLayout.setVisibility(View.GONE);
        holder.commitLayout.setVisibility(View.GONE);

        // An empty rightRate or the value "-1" means the work was not submitted. In that case only
        // the photo and name are filled in.
        if (TextUtils.isEmpty(item.rightRate) || "-1".equals(item.rightRate)) {
            holder.noCommitLayout.setVisibility(View.VISIBLE);
            ImageUtil.displayImage(item.headPhoto, holder.noCommitHead, R.drawable.default_headphoto_img);
            holder.noCommitName.setText(item.userName);
        } else {
            holder.commitLayout.setVisibility(View.VISIBLE);
            ImageUtil.displayImage(item.headPhoto, holder.headPhoto, R.drawable.default_headphoto_img);
            holder.studentName.setText(item.userName);
            // A sticky value of "1" replaces the rank number with the top icon. Any other value
            // shows item.rank.
            if ("1".equals(item.sticky)) {
                holder.topIcon.setVisibility(View.VISIBLE);
                holder.rankNum.setVisibility(View.GONE);
            } else {
                holder.topIcon.setVisibility(View.GONE);
                holder.rankNum.setVisibility(View.VISIBLE);
                holder.rankNum.setText(item.rank);
            }
            // Only an onTime value of "0" shows the overtime tag. Any other value, including null,
            // hides it.
            if ("0".equals(item.onTime)){
                holder.overtimeTag.setVisibility(View.VISIBLE);
            } else {
                holder.overtimeTag.setVisibility(View.GONE);
            }
            holder.score.setText(item.rightRate + "分");
            // spendTime is parsed with Long.valueOf, so a null or non-numeric value throws
            // NumberFormatException. The parsed number is passed to DateUtils.formatDuration.
            holder.time.setText("用时:" + DateUtils.formatDuration(Long.valueOf(item.spendTime)));
        }

        return convertView;
    }

    /**
     * Groups the views of both layouts so that getView can switch between them without calling
     * findViewById again.
     */
    class ViewHolder{
        View noCommitLayout;
        View commitLayout;
//        noCommit
        public ImageView noCommitHead;
        public TextView noCommitName;

//        commit
        public ImageView headPhoto;
        public TextView rankNum;
        public View overtimeTag;
        public View topIcon;
        public TextView studentName;
        public TextView score;
        public TextView time;
    }
}
