/*
 * Reuses the parent's exam-result rows and hides the user_right_rate view on every row returned.
 */
package com.cyvorio.rc.teacher.modules.homework.adapter;

import android.view.View;
import android.view.ViewGroup;

import com.cyvorio.rc.teacher.R;

public class EngExamFinishDetailListAdapter extends ExaminationFinishDetailListAdapter {
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);

        View user_right_rate_tv = view.findViewById(R.id.user_right_rate);
        user_right_rate_tv.setVisibility(View.GONE);
        return view;
    }

    /**
     * Passes null to the parent constructor.
     */
    protected EngExamFinishDetailListAdapter() {
        super(null);
    }
}
