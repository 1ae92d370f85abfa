/*
 * Shows a list of grade key-value pairs as a single-choice grid and reports taps to a listener.
 * setGrades stores the list and calls bindGrades, which looks up the grid child, attaches a new
 * adapter and checks the item whose value matches the given selection. The adapter colors each
 * cell from the grid's checked state, so every change of the check is followed by
 * notifyDataSetChanged to redraw. A tap passes the tapped pair to OnGradeSelectedListener if one
 * is set.
 */
package com.cyvorio.rc.teacher.modules.classgroup.create;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.app.adapter.SingleTypeAdapter;
import com.solsabex.framework.bean.KeyValuePair;
import com.cyvorio.rc.teacher.R;

import java.util.ArrayList;
import java.util.List;

public class PoemSelectGradeBookLayout extends LinearLayout {

    private GridView gradeGridView;

    /**
     * Holds the last non-null list passed to setGrades; the adapter receives its items separately
     * through addItems.
     */
    private List<KeyValuePair> grades = new ArrayList<KeyValuePair>();

    private GradeListAdapter gradeAdapter;

    private OnGradeSelectedListener gradeSelectedListener;

    public PoemSelectGradeBookLayout(Context context) {
        super(context);
        init();
    }

    /**
     * Unlike the one-argument constructor this one does not call init, which is empty, so the grid
     * stays unresolved until setGrades is called.
     */
    public PoemSelectGradeBookLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (isInEditMode())
            return;
    }

    /**
     * 绑定年级
     *
     * @param grades
     */
    private void bindGrades(List<KeyValuePair> grades, KeyValuePair select) {
        // Looked up on every bind, so the layout must already contain a child with gv_grade; each
        // call also builds a fresh adapter, replacing any earlier items.
        gradeGridView = (GridView) findViewById(R.id.gv_grade);
        gradeGridView.setOnItemClickListener(itemClickListener);
        gradeGridView.setChoiceMode(GridView.CHOICE_MODE_SINGLE);
        gradeAdapter = new GradeListAdapter(getContext());
        gradeAdapter.addItems(grades);
        gradeGridView.setAdapter(gradeAdapter);
        // Falls back to the first cell when select is null or no value matches.
        int checkGrade = 0;
        if (select != null && grades != null) {
            for (int i = 0; i < grades.size(); i++) {
                KeyValuePair grade = grades.get(i);
                // Matches by value text, not key; TextUtils.equals treats two null values as
                // equal.
                if (TextUtils.equals(select.getValue(), grade.getValue())) {
                    checkGrade = i;
                    break;
                }
            }
        }
        // In single-choice mode this clears any other checked cell, and the following notify makes
        // getView repaint with the new colors.
        gradeGridView.setItemChecked(checkGrade, true);
        refreshGrades();
    }

    private void refreshGrades() {
        gradeAdapter.notifyDataSetChanged();
    }

    public void setOnGradeSelectedListener(OnGradeSelectedListener l) {
        this.gradeSelectedListener = l;
    }

    /**
     * 设置年级列表
     *
     * @param grades
     */
    public void setGrades(List<KeyValuePair> grades, KeyValuePair selectGrade) {
        if (grades == null)
            return;

        this.grades = grades;

        bindGrades(grades, selectGrade);
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {


        @Override
        @Instrumented
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            VdsAgent.onItemClick(this, parent, view, position, id);
            // Single-choice mode has already moved the check to the tapped cell, so the refresh
            // only repaints; the listener fires even when the tapped grade was already checked.
            if (parent == gradeGridView) {
                refreshGrades();
                KeyValuePair grade = gradeAdapter.getItem(position);
                if (gradeSelectedListener != null) {
                    gradeSelectedListener.onGradeSelected(grade);
                }
            }
        }
    };

    private class GradeListAdapter extends SingleTypeAdapter<KeyValuePair> {

        public GradeListAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses the recycled cell's Holder from its tag to skip another findViewById.
            Holder holder = null;
            if (convertView == null) {
                holder = new Holder();
                convertView = View.inflate(context, R.layout.layout_poem_select_gradelist_item, null);
                holder.nameView = (TextView) convertView.findViewById(R.id.tv_grade_name);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }

            KeyValuePair keyValuePair = getItem(position);

            if (keyValuePair.getValue() != null) {
                holder.nameView.setText(keyValuePair.getValue());
            }

            // Color depends only on the grid's checked state, which is why every change of the
            // check is followed by notifyDataSetChanged.
            if (gradeGridView.isItemChecked(position)) {
                holder.nameView.setTextColor(getResources().getColor(R.color.white));
                convertView.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_select_button_blue_radius_4));
            } else {
                holder.nameView.setTextColor(getResources().getColor(R.color.color_bcbcbc));
                convertView.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_select_button_grey_radius_4));
            }

            return convertView;
        }

        class Holder {
            TextView nameView;
        }
    }

    private void init() {
    }

    public interface OnGradeSelectedListener {
        public void onGradeSelected(KeyValuePair grade);


    }
}
