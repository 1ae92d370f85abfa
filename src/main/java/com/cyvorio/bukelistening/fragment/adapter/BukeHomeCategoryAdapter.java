/*
 * Builds the home screen's category sections as an outer list, where each row has a title and its
 * own two-column grid of courses driven by a nested CourseAdapter. The outer adapter hands each
 * row its category's courses with the category's cateId as a tag. Both levels report taps to the
 * single listener given to setCategories: titles through onCategoryClick, and course covers
 * through onCourseClick with the tag and the grid position. Column spacing comes from
 * containerWidth, which is read when a row's holder is built, so setContainerWidth has to come
 * before rows are created.
 */
package com.cyvorio.bukelistening.fragment.adapter;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solsabex.framework.utils.ImageFetcher;
import com.solsabex.framework.utils.UIUtils;
import com.cyvorio.bukelistening.R;
import com.cyvorio.bukelistening.bean.BukeHomeInfo;
import com.cyvorio.rc.commons.widgets.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

public class BukeHomeCategoryAdapter extends RecyclerView.Adapter {

    private CategoryViewClickListener clickListener;

    public interface CategoryViewClickListener {
        void onCategoryClick(BukeHomeInfo.CateList category);

        void onCourseClick(BukeHomeInfo.CourseList course, String tag, int position);
    }

    /**
     * Public, and cleared and refilled in place by setCategories.
     */
    public List<BukeHomeInfo.CateList> categories = new ArrayList<>();
    /**
     * Width in pixels of the area the grids sit in; it stays 0 until set, which gives no column
     * gap.
     */
    private int containerWidth;

    @Override
    public int getItemCount() {
        return this.categories.size();
    }

    public void setCategories(List<BukeHomeInfo.CateList> cateList, CategoryViewClickListener clickListener) {
        this.categories.clear();
        // addAll with a null list throws NullPointerException.
        this.categories.addAll(cateList);
        this.clickListener = clickListener;
        notifyDataSetChanged();
    }

    public void setContainerWidth(int containerWidth) {
        this.containerWidth = containerWidth;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return new CategoryViewHolder(View.inflate(viewGroup.getContext(), R.layout.item_buke_home_category, null));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        if (viewHolder instanceof CategoryViewHolder) {
            if (i < categories.size()) {
                final BukeHomeInfo.CateList category = categories.get(i);
                // Only the first two rows set an icon background. Other rows get back the
                // background the holder's layout gave it.
                if (i == 0) {
                    ((CategoryViewHolder) viewHolder).iconImage.setBackgroundResource(R.drawable.bg_corner_2_ff7c79);
                } else if (i == 1) {
                    ((CategoryViewHolder) viewHolder).iconImage.setBackgroundResource(R.drawable.bg_corner_2_ffdd3c);
                } else {
                    ((CategoryViewHolder) viewHolder).iconImage.setBackgroundDrawable(((CategoryViewHolder) viewHolder).defaultIconBackground);
                }
                CategoryViewHolder holder =  (CategoryViewHolder)viewHolder;
                holder.titleText.setText(category.name);
                if (holder.courseAdapter != null) {
                    // Hands the category's courses, plus category.cateId as the tag, to that row's
                    // nested grid.
                    holder.courseAdapter.setCourses(category.courseList, category.cateId);
                }

                // Set on every bind so a recycled row reports its current category.
                holder.titleLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (clickListener != null) {
                            clickListener.onCategoryClick(category);
                        }
                    }
                });
            }
        }
    }

    class CategoryViewHolder extends RecyclerView.ViewHolder {

        ImageView iconImage;
        Drawable defaultIconBackground;
        TextView titleText;
        TextView moreText;
        LinearLayout titleLayout;
        RecyclerView coursesList;
        CourseAdapter courseAdapter;

        public CategoryViewHolder(View itemView) {
            super(itemView);
            iconImage = (ImageView) itemView.findViewById(R.id.img_category_icon);
            // Saved before any bind changes it, so rows after the first two can restore the
            // layout's own background.
            defaultIconBackground = iconImage.getBackground();
            titleText = (TextView) itemView.findViewById(R.id.tv_category_title);
            titleLayout = (LinearLayout) itemView.findViewById(R.id.ll_category_title);
            coursesList = (RecyclerView) itemView.findViewById(R.id.rcl_category_courses);
            moreText = (TextView) itemView.findViewById(R.id.tv_more_course);
            // The decoration and its offsets are fixed when the holder is created, so a later
            // setContainerWidth affects only holders built after it.
            coursesList.addItemDecoration(new CourseItemDecoration(getSidePadding(), UIUtils.dip2px(30f)));
            // Two columns: even positions form the left column and odd positions the right.
            coursesList.setLayoutManager(new GridLayoutManager(itemView.getContext(), 2));
            courseAdapter = new CourseAdapter();
            coursesList.setAdapter(courseAdapter);
        }

        class CourseItemDecoration extends RecyclerView.ItemDecoration {

            private int leftOffset;
            private int bottomOffset;

            public CourseItemDecoration(int leftOffset, int bottomOffset) {

                this.leftOffset = leftOffset;
                this.bottomOffset = bottomOffset;
            }

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.bottom = bottomOffset;
                outRect.left = leftOffset;
                // Left-column items get no left offset, so only right-column items are pushed
                // right, which makes the side padding the gap between the columns. Every item gets
                // the bottom offset.
                if (parent.getChildLayoutPosition(view) % 2 == 0) {
                    outRect.left = 0;
                }
            }
        }
    }

    private int getSidePadding() {
        // Centres a 332dp-wide grid: if containerWidth is 1080 and 332dp converts to 996px, the
        // result is (1080 - 996) / 2 = 42. A container no wider than 332dp gets 0.
        if (containerWidth > UIUtils.dip2px(332f)) {
            return (containerWidth - UIUtils.dip2px(332f)) / 2;
        }
        return 0;
    }

    class CourseAdapter extends RecyclerView.Adapter {
        private List<BukeHomeInfo.CourseList> courses = new ArrayList<>();
        /**
         * The parent category's cateId, passed back with each course click.
         */
        private String tag;

        @Override
        public int getItemCount() {
            return courses.size();
        }

        public void setCourses(List<BukeHomeInfo.CourseList> courses, String tag) {

            this.courses.clear();
            // A category whose courseList is null throws NullPointerException here.
            this.courses.addAll(courses);
            this.tag = tag;
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            return new CourseViewHolder(View.inflate(viewGroup.getContext(), R.layout.item_buke_home_course, null));
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
            if (holder instanceof CourseViewHolder && position < courses.size()) {
                final BukeHomeInfo.CourseList course = courses.get(position);
                CourseViewHolder courseViewHolder = (CourseViewHolder) holder;
                courseViewHolder.nameText.setText(course.courseName);
                ImageFetcher.getInstance().loadImage(course.coverUrl,
                        new RoundedBitmapDisplayer(courseViewHolder.coverImage, UIUtils.dip2px(5f)),
                        R.drawable.buke_default_song_cover_icon);

                courseViewHolder.coverImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (clickListener != null) {
                            // position is the course's index within this category's grid at bind
                            // time, not its index in the outer list.
                            clickListener.onCourseClick(course, tag, position);
                        }
                    }
                });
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
}
