/*
 * Renders one section row, the leaf level of the section tree, from its bound section data.
 * createView sets the name and count the same way as the chapter row, and also shows or hides a
 * divider by the node's position among its siblings.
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

public class SectionHolder extends BaseNodeViewHolder<OnlineSectionTree.Section> {

    private TextView nameText;

    private TextView countText;

    private View dividerLine;

    public SectionHolder(Context context) {
        super(context);
    }

    @Override
    public View createView(TreeNode node, OnlineSectionTree.Section data) {

        View rootView = View.inflate(context, R.layout.layout_holder_section, null);

        nameText = (TextView) rootView.findViewById(R.id.section_name_text);
        countText = (TextView) rootView.findViewById(R.id.assign_count_text);

        dividerLine = rootView.findViewById(R.id.divider_line);

        if (data.name != null) {
            nameText.setText(data.name);
        }
        // The count text is written even when it is zero; the badge is then hidden for any count
        // of 0 or below.
        countText.setText("" + data.count);
        int countVisibility = data.count > 0 ? View.VISIBLE : View.GONE;
        countText.setVisibility(countVisibility);
        VdsAgent.onSetViewVisibility(countText, countVisibility);

        // The divider is hidden when the node reports it is the last child, so no line follows the
        // final section under a chapter. Every other section shows it.
        int dividerVisibility = node.isLastChild() ? View.GONE : View.VISIBLE;
        dividerLine.setVisibility(dividerVisibility);
        VdsAgent.onSetViewVisibility(dividerLine, dividerVisibility);

        return rootView;
    }
}
