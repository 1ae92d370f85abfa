/*
 * Index bar for the school list that takes each section name from the schoolName of the school
 * item at that position.
 */
package com.cyvorio.rc.teacher.widgets.pinned;

import android.content.Context;
import android.util.AttributeSet;

import com.cyvorio.rc.teacher.modules.beans.OnlineSchoolInfo;

import java.util.List;

public class ShcoolIndexBarView extends IndexBarView {
    private List<OnlineSchoolInfo.SchoolItem> items3;

    public ShcoolIndexBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setup(PinnedHeaderListView list, List items, List<Integer> sectionList) {
        super.setup(list, items, sectionList);
        // The raw list from setup is kept as school items so getSectionName can read schoolName.
        // setup must run before any name is requested.
        this.items3 = items;
    }

    @Override
    public String getSectionName(int position) {
        return items3.get(position).schoolName;
    }
}
