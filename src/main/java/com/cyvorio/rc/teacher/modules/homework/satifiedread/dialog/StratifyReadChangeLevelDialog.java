/*
 * Shows a full-width popup that lists reading levels in a grid, and draws as selected the level
 * whose itemId equals the default course's itemId. The constructor takes the level list and the
 * default course out of a Bundle. setupView then inflates the layout, binds an adapter over that
 * list and installs the click handling. setItemClickListener has to be called before setupView,
 * because the listener is copied onto the grid only there.
 */
package com.cyvorio.rc.teacher.modules.homework.satifiedread.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.app.widget.AccuracGridView;
import com.cyvorio.rc.commons.widgets.PopupWindowCompat;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.homework.satifiedread.bean.StratifyReadArticleList;

import java.util.ArrayList;

public class StratifyReadChangeLevelDialog extends PopupWindowCompat {
    /**
     * getCount and getView read this on every layout pass, so the bundle must supply a non-null
     * list before setupView runs.
     */
    private ArrayList<StratifyReadArticleList.ReadCourse> levelList;
    /**
     * Each getView call compares this course's itemId against the row's course, so the bundle must
     * also supply a default course.
     */
    private StratifyReadArticleList.ReadCourse defaultCourse;
    private AccuracGridView gridView;
    private AdapterView.OnItemClickListener itemClickListener;
    private Context context;

    public StratifyReadChangeLevelDialog(Context context, Bundle bundle) {
        this.context = context;
        // Both values come back through getSerializable under these exact keys, so the caller must
        // store them with the same keys.
        this.levelList = (ArrayList<StratifyReadArticleList.ReadCourse>) bundle.getSerializable("bundle.key.mLevel.list");
        this.defaultCourse = (StratifyReadArticleList.ReadCourse) bundle.getSerializable("bundle.key.mLevel.default");
    }

    public void setupView() {
        View mView = View.inflate(context, R.layout.stratify_read_change_level_dialog, null);
        //列表
        gridView = (AccuracGridView) mView.findViewById(R.id.stratify_read_change_level_dialog_grid);
        gridView.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return levelList.size();
            }

            @Override
            public Object getItem(int position) {
                // Returns the position rather than the course, so a click handler that needs the
                // course has to index levelList itself.
                return position;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A new row is inflated on every call and convertView is ignored, so each refresh
                // rebuilds every row view.
                View view = View.inflate(context, R.layout.dialog_read_arrange_item, null);
                TextView textView = (TextView) view.findViewById(R.id.text);
                StratifyReadArticleList.ReadCourse course = levelList.get(position);
                textView.setText(course.itemName);
                // equals is called on the default's itemId, so the default's id must be non-null.
                // A row whose own itemId is null is simply shown unselected.
                if (defaultCourse.itemId.equals(course.itemId)) {
                    textView.setSelected(true);
                } else {
                    textView.setSelected(false);
                }
                return view;
            }
        });
        // Only the listener held at this moment is attached, so a later setItemClickListener call
        // does not reach the grid.
        gridView.setOnItemClickListener(itemClickListener);
        setContentView(mView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setTouchable(true);
        //背景点击事件
        mView.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                dismiss();
            }
        });
    }

    public void setItemClickListener(AdapterView.OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }
}
