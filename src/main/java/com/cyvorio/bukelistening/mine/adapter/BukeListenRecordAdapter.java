/*
 * Shows listening-history entries in a RecyclerView as a cover and a shortened course name, and
 * opens the course detail page when a row or its button is tapped. setRecords supplies the list,
 * and onBindViewHolder hands each holder to bindRecord, which fills it and attaches click handlers
 * that both lead to openCourseDetail. The hideButton flag, fixed at construction, decides whether
 * each row's extra button appears. Only a tap on that button also logs an analytics event.
 */
package com.cyvorio.bukelistening.mine.adapter;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.utils.ImageFetcher;
import com.cyvorio.base.utils.UIUtils;
import com.cyvorio.bukelistening.R;
import com.cyvorio.bukelistening.fragment.CourseDetailFragment;
import com.cyvorio.bukelistening.mine.bean.ListenRecordInfos;
import com.cyvorio.rc.commons.widgets.RoundedBitmapDisplayer;
import com.cyvorio.rc.commons.xutils.BoxLogUtils;

import java.util.HashMap;
import java.util.List;

public class BukeListenRecordAdapter extends RecyclerView.Adapter {
    private BaseUIFragment fragment;
    private boolean hideButton;
    /**
     * Null until setRecords runs; getItemCount reports 0 for null, so bindRecord is called only
     * once a list has been set.
     */
    private List<ListenRecordInfos.FootInfo> records;

    public BukeListenRecordAdapter(BaseUIFragment fragment, boolean hideButton) {
        this.fragment = fragment;
        this.hideButton = hideButton;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated with the fragment's activity and no parent, so the row is not attached here;
        // RecyclerView attaches it itself.
        View itemView = View.inflate(fragment.getActivity(), R.layout.buke_listen_record_item, null);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindRecord((ViewHolder) holder, position);
    }

    public void bindRecord(@NonNull ViewHolder holder, int position) {
        final ListenRecordInfos.FootInfo foot = records.get(position);
        String courseName = foot.courseName;
        // Names longer than 8 characters are cut to their first 8 with no ellipsis, e.g. a
        // 10-character name keeps characters 0 to 7; null and empty names pass through unchanged.
        if (!TextUtils.isEmpty(courseName) && courseName.length() > 8) {
            courseName = courseName.substring(0, 8);
        }
        holder.titleView.setText(courseName);

        ImageFetcher.getInstance().loadImage(foot.coverUrl, new RoundedBitmapDisplayer(holder.coverView,
                        UIUtils.dip2px(5.0F)), R.drawable.buke_default_song_cover_icon);

        // Visibility is set in both branches because holders are recycled and may carry the other
        // state; with hideButton true, no click listener is attached to the button.
        if (hideButton) {
            holder.btnView.setVisibility(View.GONE);
        } else {
            holder.btnView.setVisibility(View.VISIBLE);
            holder.btnView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openCourseDetail(foot.courseId);

                    HashMap<String, String> params = new HashMap<>();
                    params.put("courseid", foot.courseId);
                    // Logs the button tap with the course id as its only parameter, under the
                    // "courseid" key.
                    BoxLogUtils.logEventWithParams("stjl_wyx_pv", params, true);
                }
            });
        }

        // A tap on the row opens the same detail page but, unlike the button, logs nothing.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCourseDetail(foot.courseId);
            }
        });
    }

    /**
     * Builds the argument bundle the detail fragment reads by key, tags the entry point as "7",
     * creates the page with the hosting fragment's activity and shows it through that fragment.
     */
    private void openCourseDetail(String courseId) {
        Bundle bundle = new Bundle();
        bundle.putString("bundle_args_course_id", courseId);
        bundle.putString("bundle_args_come_from", "7");
        BaseUIFragment detailFragment = BaseUIFragment.newFragment(
                fragment.getActivity(), CourseDetailFragment.class);
        detailFragment.setArguments(bundle);
        fragment.showFragment(detailFragment);
    }

    @Override
    public int getItemCount() {
        return records == null ? 0 : records.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView coverView;
        TextView titleView;
        View btnView;

        public ViewHolder(View itemView) {
            super(itemView);
            coverView = (ImageView) itemView.findViewById(R.id.buke_listen_record_item_img);
            titleView = (TextView) itemView.findViewById(R.id.buke_listen_record_item_title);
            btnView = itemView.findViewById(R.id.buke_listen_record_item_btn);
        }
    }

    /**
     * Replaces the whole list and redraws every row, with no per-item diffing.
     */
    public void setRecords(List<ListenRecordInfos.FootInfo> records) {
        this.records = records;
        notifyDataSetChanged();
    }
}
