/*
 * Binds assignment types in a sectioned, sticky-header recycler list, using view type 1 for a type
 * cell and 2 for a subject header. bindSticky does the full bind for both kinds. bindChild only
 * redraws the added/not-added icon of type cells, so a change to isAdded can be shown without
 * rebinding text and image. Headers read only the subject code of the same AssignTypeData.
 */
package com.cyvorio.rc.teacher.modules.homework.assignew;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.beans.OnlineMainAssignInfo;
import com.cyvorio.rc.teacher.modules.utils.ImageUtil;
import com.cyvorio.rc.teacher.modules.utils.SubjectUtil;
import com.cyvorio.rc.teacher.widgets.stickyrecycler.BaseRecyclerViewAdapter;
import com.cyvorio.rc.teacher.widgets.stickyrecycler.RecyclerViewHolder;

public class AssignUsuallyAdapter extends BaseRecyclerViewAdapter<OnlineMainAssignInfo.AssignTypeData> {

    @Override
    protected int getItemLayoutId(int sectionIndex) {
        return getLayoutForViewType(sectionIndex);
    }

    @Override
    public int getLayoutForViewType(int viewType) {
        switch (viewType) {
            case 1:
                return R.layout.item_main_assign_type_usually;
            case 2:
                return R.layout.item_assign_usually_sticky_head;
        }
        // Any view type other than 1 or 2 yields 0.
        return 0;
    }

    @Override
    public void bindSticky(RecyclerViewHolder holder, int sectionIndex, int relativePosition, OnlineMainAssignInfo.AssignTypeData data) {
        switch (holder.getItemViewType()) {
            case 1:
                holder.setText(R.id.assign_type_name, data.typeName);
                TextView flagTV = holder.getView(R.id.tv_flag);
                // The flag is hidden when showSubject is set, even though this layout shows no
                // subject name.
                if (TextUtils.isEmpty(data.flag) || data.showSubject) {
                    flagTV.setVisibility(View.GONE);
                } else {
                    flagTV.setVisibility(View.VISIBLE);
                    flagTV.setText(data.flag);
                }
                ImageView iconIV = holder.getView(R.id.assign_type_img);
                ImageUtil.displayImage(data.iconUrl, iconIV, R.drawable.hd_default_image);

                ImageView flagIV = holder.getView(R.id.iv_select_flag);
                // Same icon choice as in bindChild, so a full bind and a partial refresh show the
                // same state.
                if (data.isAdded) {
                    flagIV.setImageResource(R.drawable.icon_assign_usually_edded);
                } else {
                    flagIV.setImageResource(R.drawable.icon_assign_usually_add);
                }
                break;
            case 2:
                holder.setText(R.id.tv_title, SubjectUtil.getSubjectName(data.subject));
                break;
        }
    }

    // 仅刷新选中状态图标
    @Override
    protected void bindChild(RecyclerViewHolder holder, int sectionIndex, int relativePosition, OnlineMainAssignInfo.AssignTypeData data) {
        // Header rows (type 2) are left untouched by the partial refresh.
        if (holder.getItemViewType() == 1) {
            ImageView flagIV = holder.getView(R.id.iv_select_flag);
            if (data.isAdded) {
                flagIV.setImageResource(R.drawable.icon_assign_usually_edded);
            } else {
                flagIV.setImageResource(R.drawable.icon_assign_usually_add);
            }
        }
    }

    /**
     * Protected, so only classes in this package or subclasses can create one.
     */
    protected AssignUsuallyAdapter() {
        super(null);
    }

}
