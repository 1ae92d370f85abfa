/*
 * Binds group-member rows for a recycler list in which each row is either a member with an avatar
 * and name, or a single "查看全部" entry showing the total member count. The base adapter chooses the
 * item layout from each item's itemType, and convert fills the row each time a view holder is
 * bound. Row clicks go to the listener given at construction, which receives the bound MemberInfo.
 * Both row types share one layout, so each branch of convert sets every view it shows or hides.
 */
package com.cyvorio.rc.teacher.modules.im.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.utils.ImageFetcher;
import com.solsabex.framework.utils.UIUtils;
import com.cyvorio.im.utils.DefaultAvatarUtils;
import com.cyvorio.im.widgets.DingDefaultImageView;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.beans.OnLineIMChatGroupInfoList;
import com.cyvorio.rc.teacher.modules.im.chat.GroupManagerMemberItemClickListener;
import com.cyvorio.rc.teacher.modules.utils.RoundedBitmapDisplayer;
import com.cyvorio.rc.teacher.widgets.recyclerviewadapter.BaseMultiItemQuickAdapter;
import com.cyvorio.rc.teacher.widgets.recyclerviewadapter.BaseViewHolder;

import java.util.List;

public class GroupManagerMemberAdapter extends BaseMultiItemQuickAdapter<OnLineIMChatGroupInfoList.MemberInfo, BaseViewHolder> {
    private Context mContext;
    private GroupManagerMemberItemClickListener mMemberItemClickListener;
    public GroupManagerMemberAdapter(Context context,
                                     List<OnLineIMChatGroupInfoList.MemberInfo> data,
                                     GroupManagerMemberItemClickListener listener) {
        super(data);
        // Both item types use the same layout, so convert must set the avatar, the count block and
        // the text colour on every bind for a recycled row to come out right.
        addItemType(-20, R.layout.item_group_manager_member);
        addItemType(-21, R.layout.item_group_manager_member);
        mContext = context;
        mMemberItemClickListener = listener;
    }

    @Override
    protected void convert(BaseViewHolder helper, final OnLineIMChatGroupInfoList.MemberInfo item) {
        // The final alias is what the anonymous click listener captures, so each click reports the
        // item bound at that moment and not a later one.
        final OnLineIMChatGroupInfoList.MemberInfo info = item;

        // 点击事件
        helper.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                // The analytics hook runs before the callback is delegated.
                VdsAgent.onClick(this, v);
                if (mMemberItemClickListener != null) {
                    mMemberItemClickListener.onMemberClick(info);
                }
            }
        });

        TextView memberName;
        DingDefaultImageView headPhoto;

        memberName = helper.getView(R.id.tv_member_name);
        headPhoto = helper.getView(R.id.iv_member_head_photo);

        // -21 is the "show all" entry
        if (item.itemType == -21) {
            // The two branches pass opposite flags to setGone for the count block, so a row
            // recycled from the other type never keeps the wrong state.
            helper.setGone(R.id.ll_center_number_count, true);

            // 隐藏头像
            headPhoto.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(headPhoto, View.GONE);
            TextView tvCount = helper.getView(R.id.tv_member_count);
            // Concatenating with an empty string turns the count into text before it is set.
            tvCount.setText(info.memberCount + "");
            memberName.setTextColor(mContext.getResources().getColor(R.color.color_b2b1b6));
            memberName.setText("查看全部");
        } else {
            helper.setGone(R.id.ll_center_number_count, false);

            // 显示头像
            headPhoto.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(headPhoto, View.VISIBLE);

            // An empty or null photo URL shows a text avatar built from the user name; otherwise
            // the photo is loaded with 4dp corners converted to pixels, using the default head
            // image as placeholder.
            if (TextUtils.isEmpty(item.headPhoto)) {
                headPhoto.setImageMode(false);
                headPhoto.setDefaultText(DefaultAvatarUtils.getAvatarName(item.userName));
            } else {
                headPhoto.setImageMode(true);
                ImageFetcher.getInstance().loadImage(item.headPhoto,
                        new RoundedBitmapDisplayer(headPhoto.getImageView(), UIUtils.dip2px(4)),
                        R.drawable.default_headphoto_img);
            }


            // The colour is reset here because a recycled view may still carry the grey used by
            // the show-all entry.
            memberName.setTextColor(mContext.getResources().getColor(R.color.color_7c7b81));
            memberName.setText(item.userName);
        }


    }
}
