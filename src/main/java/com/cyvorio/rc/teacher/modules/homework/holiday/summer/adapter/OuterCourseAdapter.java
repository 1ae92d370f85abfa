/*
 * ListView adapter that lists courses under a single subject heading. Only the first row shows the
 * heading text; later rows hide it. Each row shows the course title with optional tips in
 * parentheses, the number followed by "关", the description and the rules.
 */
package com.cyvorio.rc.teacher.modules.homework.holiday.summer.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.homework.holiday.summer.bean.OuterCourseBean;

import java.util.List;

/**
 *
 * 课程列表
 */

public class OuterCourseAdapter extends BaseAdapter {
    /**
     * Kept by reference and read on each getView.
     */
    private List<OuterCourseBean> courses;
    /**
     * Shown only on the row at position 0.
     */
    private String subjectTitle;

    public OuterCourseAdapter(String subjectTitle, List<OuterCourseBean> courses) {
        this.courses = courses;
        this.subjectTitle = subjectTitle;
    }

    @Override
    public int getCount() {
        return courses.size();
    }

    @Override
    public Object getItem(int position) {
        return courses.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;

        // Reuses convertView when one is given; the child views are still looked up on every call.
        if (view == null) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_outer_course, null);
        }

        TextView subjectTitleView = (TextView) view.findViewById(R.id.text_subject_title);
        // Visibility is set in both branches because a recycled view may come from position 0 with
        // the heading shown.
        if (position == 0) {
            subjectTitleView.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(subjectTitleView, View.VISIBLE);
            subjectTitleView.setText(subjectTitle);
        } else {
            subjectTitleView.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(subjectTitleView, View.GONE);

        }
        TextView nameView = (TextView) view.findViewById(R.id.text_outer_name);
        TextView positionView = (TextView) view.findViewById(R.id.text_outer_position);
        TextView detailView = (TextView) view.findViewById(R.id.text_outer_detail);
        TextView dateView = (TextView) view.findViewById(R.id.text_outer_date);
        OuterCourseBean course = courses.get(position);
        // Title "A" with tips "B" shows "A(B)"; null or empty tips show just "A".
        if (!TextUtils.isEmpty(course.tips)) {
            nameView.setText(course.title + "(" + course.tips + ")");
        } else {
            nameView.setText(course.title);
        }
        // e.g. number 5 shows as "5关".
        positionView.setText(course.number + "关");
        detailView.setText(course.description);
        dateView.setText(course.rules);

        return view;
    }
}
