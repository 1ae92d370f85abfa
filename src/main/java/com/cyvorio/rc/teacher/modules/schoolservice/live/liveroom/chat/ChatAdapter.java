/*
 * Renders live-room chat messages in a RecyclerView by choosing a custom item view for each view
 * type and letting that view bind the message. The base adapter calls onCreateDefViewHolder with
 * the item's type when it needs a new holder, and calls convert each time a holder is bound. Every
 * item view created here must implement IChatItemView, because convert casts the holder's root
 * view to that interface.
 */
package com.cyvorio.rc.teacher.modules.schoolservice.live.liveroom.chat;

import android.view.ViewGroup;

import com.cyvorio.rc.teacher.modules.schoolservice.live.bean.LiveMessage;
import com.cyvorio.rc.teacher.modules.schoolservice.live.liveroom.chat.itemview.ChatReplyTxtItemView;
import com.cyvorio.rc.teacher.modules.schoolservice.live.liveroom.chat.itemview.ChatReplyVoiceItemView;
import com.cyvorio.rc.teacher.modules.schoolservice.live.liveroom.chat.itemview.ChatRewardCoinItemView;
import com.cyvorio.rc.teacher.modules.schoolservice.live.liveroom.chat.itemview.ChatTxtItemView;
import com.cyvorio.rc.teacher.modules.schoolservice.live.liveroom.chat.itemview.ChatVoiceItemView;
import com.cyvorio.rc.teacher.modules.schoolservice.live.liveroom.chat.itemview.IChatItemView;
import com.cyvorio.rc.teacher.widgets.recyclerviewadapter.BaseMultiItemQuickAdapter;
import com.cyvorio.rc.teacher.widgets.recyclerviewadapter.BaseViewHolder;

import java.util.List;

public class ChatAdapter extends BaseMultiItemQuickAdapter<LiveMessage,BaseViewHolder>  {

    public ChatAdapter(List<LiveMessage> data) {
        super(data);
    }

    @Override
    protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {

        // Each case creates the item view directly as the holder's root, so no layout file is
        // inflated.
        switch (viewType){
            //0, 2 文本
            case 0:
            case 2:
                return createBaseViewHolder(new ChatTxtItemView(mContext));
            //1 语音
            case 1:
                return createBaseViewHolder(new ChatVoiceItemView(mContext));
            //3 回复,文本
            case 3:
                return createBaseViewHolder(new ChatReplyTxtItemView(mContext));
            //4 回复,语音
            case 4:
                return createBaseViewHolder(new ChatReplyVoiceItemView(mContext));
            //5 打赏
            case 5:
                return createBaseViewHolder(new ChatRewardCoinItemView(mContext));
        }

        // Any type not listed above, such as a new server type, falls back to the plain text view
        // instead of failing.
        return createBaseViewHolder(new ChatTxtItemView(mContext));
    }

    @Override
    protected void convert(BaseViewHolder helper, LiveMessage item) {
        // The cast works only because every view created in onCreateDefViewHolder implements
        // IChatItemView.
        IChatItemView itemView = (IChatItemView) helper.itemView;
        // The layout position is passed along so the item view knows where it sits in the list
        // while binding.
        itemView.bindMessage(item,helper.getLayoutPosition());
    }
}
