/*
 * Looks up the avatar, name, rest-status and arrow views of a contact-group row once, in the
 * constructor. getGroupViewId and getChildViewId tell the expandable-list base holder which layout
 * ids mark the group part and the child part of the row.
 */
package com.cyvorio.rc.teacher.modules.im.holder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.widgets.expandableRecyclerView.holder.BaseViewHolder;

public class ContactGroupViewHolder extends BaseViewHolder {

    public ImageView avatarView;
    public TextView nameView;
    public TextView restStatusView;
    public ImageView arrowView;

    public ContactGroupViewHolder(Context context, View itemView, int viewType) {
        super(context, itemView, viewType);
        avatarView = (ImageView) itemView.findViewById(R.id.iv_head);
        nameView = (TextView) itemView.findViewById(R.id.tv_name);
        restStatusView = (TextView) itemView.findViewById(R.id.tv_rest_status);
        arrowView = (ImageView) itemView.findViewById(R.id.iv_arrow);
    }

    @Override
    public int getGroupViewId() {
        return R.id.group;
    }

    @Override
    public int getChildViewId() {
        return R.id.child;
    }
}
