/*
 * Renders a volume row, the top level under the section tree's root, showing only the volume name.
 */
package com.cyvorio.rc.teacher.modules.homework.assignew.sectiontree;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.beans.OnlineSectionTree;
import com.cyvorio.rc.teacher.widgets.treeview.BaseNodeViewHolder;
import com.cyvorio.rc.teacher.widgets.treeview.TreeNode;

public class VolumeHolder extends BaseNodeViewHolder<OnlineSectionTree.Volume> {

    private TextView nameText;

    public VolumeHolder(Context context) {
        super(context);
    }

    @Override
    public View createView(TreeNode node, OnlineSectionTree.Volume data) {

        View rootView = View.inflate(context, R.layout.layout_holder_volume, null);

        nameText = (TextView) rootView.findViewById(R.id.volume_name_text);

        // createView inflates a fresh layout on every call and leaves the name TextView unchanged
        // when the volume has no name.
        if (data.name != null) {
            nameText.setText(data.name);
        }

        return rootView;
    }
}
