/*
 * Binds the members who read, or did not read, a message into a recycler list. Each row sets the
 * user's name and loads the head photo, with the default head image as placeholder. All items use
 * the single item type -30, so every item must carry that itemType for the base adapter to find a
 * layout.
 */
package com.cyvorio.rc.teacher.modules.im.adapter;

import android.widget.ImageView;
import android.widget.TextView;

import com.solsabex.framework.utils.ImageFetcher;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.beans.OnLineIMSingleMessageReadResultInfo;
import com.cyvorio.rc.teacher.widgets.recyclerviewadapter.BaseMultiItemQuickAdapter;
import com.cyvorio.rc.teacher.widgets.recyclerviewadapter.BaseViewHolder;

import java.util.List;

public class MessageReadListMemberAdapter extends BaseMultiItemQuickAdapter<OnLineIMSingleMessageReadResultInfo.ReadMemberInfo, BaseViewHolder> {

    public MessageReadListMemberAdapter(List<OnLineIMSingleMessageReadResultInfo.ReadMemberInfo> data) {
        super(data);
        // Only type -30 is registered; an item with any other itemType has no layout mapped here.
        addItemType(-30, R.layout.item_message_read_list_member);
    }

    @Override
    protected void convert(BaseViewHolder helper, OnLineIMSingleMessageReadResultInfo.ReadMemberInfo item) {
        OnLineIMSingleMessageReadResultInfo.ReadMemberInfo info = item;

        // 名字
        TextView tvMemberName = helper.getView(R.id.tv_member_name);
        tvMemberName.setText(info.userName);

        // 头像
        ImageView ivMemberHeadPhoto = helper.getView(R.id.iv_member_head_photo);
        // The URL is passed on without an empty check, so the fetcher handles a missing photo,
        // with the default head image as placeholder.
        ImageFetcher.getInstance().loadImage(info.headPhoto, ivMemberHeadPhoto, R.drawable.default_headphoto_img);
    }
}
