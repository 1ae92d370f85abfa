/*
 * Binds a list of courses into a RecyclerView, each row a cover image with its name, and reports a
 * tap on a cover to one listener. setCourseList replaces the data and the listener in one call and
 * refreshes every row.
 */
package com.cyvorio.bukelistening.fragment.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solsabex.framework.utils.ImageFetcher;
import com.solsabex.framework.utils.UIUtils;
import com.cyvorio.bukelistening.R;
import com.cyvorio.bukelistening.bean.BukeHomeInfo;
import com.cyvorio.rc.commons.widgets.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

public class BukeCourseAdapter extends RecyclerView.Adapter {

    private CourseViewClickListener clickListener;

    public interface CourseViewClickListener {
        void onCourseClick(BukeHomeInfo.CourseList course);
    }

    /**
     * Owned by the adapter, because callers' lists are copied in rather than kept.
     */
    private List<BukeHomeInfo.CourseList> courses = new ArrayList<>();

    @Override
    public int getItemCount() {
        return this.courses.size();
    }

    public void setCourseList(List<BukeHomeInfo.CourseList> courseList, CourseViewClickListener clickListener) {
        this.courses.clear();
        // addAll with a null list throws NullPointerException, so callers pass an empty list when
        // there are no courses.
        this.courses.addAll(courseList);
        this.clickListener = clickListener;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // Inflated without a parent, so the root layout params from the XML are not applied.
        return new CourseViewHolder(View.inflate(viewGroup.getContext(), R.layout.item_buke_home_course, null));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        if (viewHolder instanceof CourseViewHolder) {
            // Guards against a position past the end of the list.
            if (i < courses.size()) {
                final BukeHomeInfo.CourseList coursesList = courses.get(i);
                CourseViewHolder holder = (CourseViewHolder) viewHolder;
                holder.nameText.setText(coursesList.courseName);

                ImageFetcher.getInstance().loadImage(coursesList.coverUrl,
                        new RoundedBitmapDisplayer(holder.coverImage, UIUtils.dip2px(5f)),
                        R.drawable.buke_default_song_cover_icon);

                // Re-set on each bind so a recycled holder reports the course bound last. The null
                // check covers taps that arrive before setCourseList has set a listener.
                holder.coverImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (clickListener != null) {
                            clickListener.onCourseClick(coursesList);
                        }
                    }
                });
            }

        }
    }

    class CourseViewHolder extends RecyclerView.ViewHolder {

        ImageView coverImage;
        ImageView playIcon;
        TextView nameText;

        public CourseViewHolder(View itemView) {
            super(itemView);

            coverImage = (ImageView) itemView.findViewById(R.id.img_course_cover);
            nameText = (TextView) itemView.findViewById(R.id.tv_course_name);
            playIcon = (ImageView) itemView.findViewById(R.id.img_song_play);
        }
    }
}
