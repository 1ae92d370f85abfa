/*
 * Renders one chapter row of the section tree. createView inflates the chapter layout, fills the
 * name and a count badge from the bound chapter, and keeps references to the views.
 * onSelectedChanged later mirrors the node's selected state onto the expand icon, so createView
 * must run before it, because that is where the icon reference is assigned.
 */
package com.cyvorio.rc.teacher.modules.homework.assignew.sectiontree;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.beans.OnlineSectionTree;
import com.cyvorio.rc.teacher.widgets.treeview.BaseNodeViewHolder;
import com.cyvorio.rc.teacher.widgets.treeview.TreeNode;

public class ChapterHolder extends BaseNodeViewHolder<OnlineSectionTree.Chapter> {

    private TextView nameText;

    private TextView countText;

    private View expandIcon;

    public ChapterHolder(Context context) {
        super(context);
    }

    @Override
    public View createView(TreeNode node, OnlineSectionTree.Chapter data) {

        View rootView = View.inflate(context, R.layout.layout_holder_chapter, null);

        nameText = (TextView) rootView.findViewById(R.id.chapter_name_text);
        countText = (TextView) rootView.findViewById(R.id.assign_count_text);

        expandIcon = rootView.findViewById(R.id.expand_collapse_icon);

        // A null name leaves the TextView's text untouched.
        if (data.name != null) {
            nameText.setText(data.name);
        }

        countText.setText("" + data.count);
        // A count of zero or less hides the badge. For example, 0 is written as "0" but set GONE,
        // while 3 shows "3".
        int countVisibility = data.count > 0 ? View.VISIBLE : View.GONE;
        countText.setVisibility(countVisibility);
        VdsAgent.onSetViewVisibility(countText, countVisibility);

        return rootView;
    }

    @Override
    public void onSelectedChanged(boolean isSelected) {
        super.onSelectedChanged(isSelected);

        expandIcon.setSelected(isSelected);
    }
}
