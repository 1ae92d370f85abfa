/*
 * Sets a list view's layout height to the full height of all its rows, so that it can show every
 * item without scrolling inside itself.
 */
package com.cyvorio.rc.teacher.widgets;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

import com.cyvorio.rc.commons.widgets.AccuracListView;

public class Utility {

    /**
     * Each row view is built and measured with UNSPECIFIED specs, and the heights are summed with
     * one divider between each pair. For example, three rows of 50 px with a 2 px divider give 150
     * + 2×2 = 154. A list with no adapter is left unchanged.
     */
    public static void fitListViewHeight(AccuracListView listView) {
        ListAdapter adapter = listView.getAdapter();

        if (adapter == null) {
            return;
        }
        int totalHeight = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            View listItem = adapter.getView(i, null, listView);

            int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            listItem.measure(w, w);

            totalHeight += listItem.getMeasuredHeight();
        }

        ViewGroup.LayoutParams lp = listView.getLayoutParams();
        lp.height = totalHeight + (listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1));
        listView.setLayoutParams(lp);
    }
}
