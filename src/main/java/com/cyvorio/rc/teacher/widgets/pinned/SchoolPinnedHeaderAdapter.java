/*
 * Binds school rows and letter section rows of a pinned-header list from one shared list of school
 * items. It keeps the pinned header showing the letter of the section that holds the current
 * position. Section rows sit in the same list as school rows and carry their letter in schoolName.
 */
package com.cyvorio.rc.teacher.widgets.pinned;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.cyvorio.rc.teacher.modules.beans.OnlineSchoolInfo;

import java.util.ArrayList;
import java.util.List;

public class SchoolPinnedHeaderAdapter extends SamplePinnedHeaderAdapter {

    private List<OnlineSchoolInfo.SchoolItem> items2;

    public SchoolPinnedHeaderAdapter(Context context, List<OnlineSchoolInfo.SchoolItem> items, ArrayList<Integer> sectionList) {
        super(context, items, sectionList);
        this.items2 = items;
    }

    @Override
    public void bindItem(final int position, ViewHolder ih) {
        ItemViewHolder ivh = (ItemViewHolder) ih;
        ivh.title.setText(items2.get(position).schoolName);
    }

    @Override
    public void bindSection(int section, ViewHolder vh) {
        SectionViewHolder ivh = (SectionViewHolder) vh;
        ivh.title.setText(items2.get(section).schoolName);
    }

    /**
     * Finds the section row with a probe item: empty id, and the row's firstLetter as its name.
     * The search uses indexOf, which compares by SchoolItem's equals, so the result depends on how
     * that type defines equality. It is -1 when nothing matches.
     */
    @Override
    public int getSectionPosition(int position) {
        OnlineSchoolInfo.SchoolItem item = new OnlineSchoolInfo.SchoolItem();
        item.schoolId = "";
        item.schoolName = items2.get(position).firstLetter;
        return items2.indexOf(item);
    }

    @Override
    public void configureHeader(View header, int position) {
        TextView textView = (TextView) header;
        // The result is stored in the inherited pinnedPosition before its firstLetter is shown.
        pinnedPosition = getSectionPosition(position);
        textView.setText(items2.get(pinnedPosition).firstLetter);
    }
}
