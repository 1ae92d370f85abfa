/*
 * Recycler adapter for common question types, split into groups with sticky headers by
 * BaseRecyclerViewAdapter. The group position is passed straight to getLayoutForViewType to pick a
 * layout: group 1 gets the type cell, group 2 the sticky head, and any other value 0. bindSticky
 * fills type cells through bindTypeItem, while bindChild goes to bindStickyHead, which binds
 * nothing.
 */
package com.cyvorio.rc.teacher.modules.homework.assignew;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.beans.OnlineMainAssignInfo;
import com.cyvorio.rc.teacher.modules.utils.ImageUtil;
import com.cyvorio.rc.teacher.modules.utils.SubjectUtil;
import com.cyvorio.rc.teacher.widgets.stickyrecycler.BaseRecyclerViewAdapter;
import com.cyvorio.rc.teacher.widgets.stickyrecycler.RecyclerViewHolder;

public class UsuallySelectAdapter extends BaseRecyclerViewAdapter {

    @Override
    protected void bindChild(RecyclerViewHolder holder, int groupPosition, int childPosition, Object data) {
        // The data is cast without a check, so every item given to this adapter must be an
        // AssignTypeData.
        OnlineMainAssignInfo.AssignTypeData typeData = (OnlineMainAssignInfo.AssignTypeData) data;
        bindStickyHead(holder, groupPosition, childPosition, typeData);
    }

    @Override
    public void bindSticky(RecyclerViewHolder holder, int groupPosition, int childPosition, Object data) {
        OnlineMainAssignInfo.AssignTypeData typeData = (OnlineMainAssignInfo.AssignTypeData) data;
        bindTypeItem(holder, groupPosition, childPosition, typeData);
    }

    @Override
    protected int getItemLayoutId(int groupPosition) {
        return getLayoutForViewType(groupPosition);
    }

    protected void bindTypeItem(RecyclerViewHolder holder, int groupPosition, int childPosition, OnlineMainAssignInfo.AssignTypeData data) {
        // Only holders of view type 1 are filled; holders of any other type are left as they are.
        if (holder.getItemViewType() == 1) {
            holder.setText(R.id.assign_type_name, data.typeName);
            TextView subjectNameView = holder.getView(R.id.assign_type_subject_name);
            // The subject label is always shown here, whereas the grid cell in UsuallyAdapter
            // shows it only for subject "-1".
            subjectNameView.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(subjectNameView, View.VISIBLE);
            holder.setText(R.id.assign_type_subject_name, SubjectUtil.getSubjectName(data.subject));
            TextView flagView = holder.getView(R.id.tv_flag);
            if (!TextUtils.isEmpty(data.flagText) && !data.flagHidden) {
                flagView.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(flagView, View.VISIBLE);
                flagView.setText(data.flagText);
            } else {
                flagView.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(flagView, View.GONE);
            }
            ImageView typeImage = holder.getView(R.id.assign_type_img);
            // The image is requested on every bind, with no URL check held in the view's tag.
            ImageUtil.displayImage(data.imageUrl, typeImage, R.drawable.hd_default_image);
            ImageView selectFlagImage = holder.getView(R.id.iv_select_flag);
            // Every bound item shows the delete icon, whatever its added flag.
            selectFlagImage.setImageResource(R.drawable.icon_assign_usually_delete);
        }
    }

    protected void bindStickyHead(RecyclerViewHolder holder, int groupPosition, int childPosition, OnlineMainAssignInfo.AssignTypeData data) {
        holder.getItemViewType();
    }

    @Override
    public int getLayoutForViewType(int type) {
        switch (type) {
            case 2:
                return R.layout.item_assign_usually_sticky_head;
            case 1:
                return R.layout.item_main_assign_type_usually;

        }
        // Any type other than 1 or 2 maps to 0, so no layout is given for it.
        return 0;
    }

    /**
     * Passes null to BaseRecyclerViewAdapter as the initial data. Only subclasses or classes in
     * this package can create it.
     */
    protected UsuallySelectAdapter() {
        super(null);
    }
}
