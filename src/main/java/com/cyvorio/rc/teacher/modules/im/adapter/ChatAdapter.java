/*
 * Binds chat messages to a RecyclerView, one item view class per view type. onCreateDefViewHolder
 * turns each type number into a left or right bubble view, or a system, revoke or fallback view.
 * convert then binds the item's message together with the message just before it in the same list.
 * It also passes the click listener handed to the constructor, and adds read status for group
 * messages. Binding errors are caught and printed, so one bad item does not stop the list from
 * drawing.
 */
package com.cyvorio.rc.teacher.modules.im.adapter;

import android.view.ViewGroup;

import com.solsabex.framework.clientlog.LogUtil;
import com.cyvorio.rc.teacher.modules.im.IMUIMessage2;
import com.cyvorio.rc.teacher.modules.im.chat.ChatOnClickListener;
import com.cyvorio.rc.teacher.modules.im.chat.itemview.BaseChatItemView;
import com.cyvorio.rc.teacher.modules.im.chat.itemview.ChatHomeworkItemView;
import com.cyvorio.rc.teacher.modules.im.chat.itemview.ChatHomeworkRightItemView;
import com.cyvorio.rc.teacher.modules.im.chat.itemview.ChatImageLeftItemView;
import com.cyvorio.rc.teacher.modules.im.chat.itemview.ChatImageRightItemView;
import com.cyvorio.rc.teacher.modules.im.chat.itemview.ChatNoticeLeftView;
import com.cyvorio.rc.teacher.modules.im.chat.itemview.ChatNoticeRightView;
import com.cyvorio.rc.teacher.modules.im.chat.itemview.ChatRevokeItemView;
import com.cyvorio.rc.teacher.modules.im.chat.itemview.ChatSystemItemView;
import com.cyvorio.rc.teacher.modules.im.chat.itemview.ChatTxtLeftItemView;
import com.cyvorio.rc.teacher.modules.im.chat.itemview.ChatTxtRightItemView;
import com.cyvorio.rc.teacher.modules.im.chat.itemview.ChatUnkownLeftItemView;
import com.cyvorio.rc.teacher.modules.im.chat.itemview.ChatUnkownRightItemView;
import com.cyvorio.rc.teacher.modules.im.chat.itemview.ChatVideoLeftItemView;
import com.cyvorio.rc.teacher.modules.im.chat.itemview.ChatVideoRightItemView;
import com.cyvorio.rc.teacher.modules.im.chat.itemview.ChatVoiceLeftItemView;
import com.cyvorio.rc.teacher.modules.im.chat.itemview.ChatVoiceRightItemView;
import com.cyvorio.rc.teacher.modules.im.chat.itemview.ChatWebLeftView;
import com.cyvorio.rc.teacher.modules.im.chat.itemview.ChatWebRightView;
import com.cyvorio.rc.teacher.widgets.recyclerviewadapter.BaseMultiItemQuickAdapter;
import com.cyvorio.rc.teacher.widgets.recyclerviewadapter.BaseViewHolder;

import java.util.List;

/**
 * 聊天详情列表
 */
public class ChatAdapter extends BaseMultiItemQuickAdapter<IMUIMessage2, BaseViewHolder> {

	private static final String TAG = "ChatAdapter";
	/**
	 * The same list that is handed to the base adapter, kept here so convert can look up the
	 * message just before each item.
	 */
	private List<IMUIMessage2> mData;
	/**
	 * Passed unchanged to every item view as it is bound.
	 */
	private ChatOnClickListener mChatOnClickLongClick;

	public ChatAdapter(List<IMUIMessage2> data, ChatOnClickListener chatOnClickLongClick) {
		super(data);
		mData = data;
		mChatOnClickLongClick = chatOnClickLongClick;
	}

	@Override
	protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int type) {
		// For types 1 to 8, odd numbers are incoming (left) bubbles and even numbers are outgoing
		// (right) bubbles.
		LogUtil.d(TAG, " onCreateDefViewHolder --> viewType" + type);
		switch (type) {
			// Negative types are the unknown-message views: -1 goes on the left and -2 on the
			// right.
			case -1:
				return createBaseViewHolder(new ChatUnkownLeftItemView(mContext));

			case -2:
				return createBaseViewHolder(new ChatUnkownRightItemView(mContext));

			case 1:
				return createBaseViewHolder(new ChatTxtLeftItemView(mContext));

			case 2:
				return createBaseViewHolder(new ChatTxtRightItemView(mContext));

			case 3:
				return createBaseViewHolder(new ChatImageLeftItemView(mContext));

			case 4:
				return createBaseViewHolder(new ChatImageRightItemView(mContext));

			case 5:
				return createBaseViewHolder(new ChatVoiceLeftItemView(mContext));

			case 6:
				return createBaseViewHolder(new ChatVoiceRightItemView(mContext));

			case 7:
				return createBaseViewHolder(new ChatVideoLeftItemView(mContext));

			case 8:
				return createBaseViewHolder(new ChatVideoRightItemView(mContext));

			// Types 9 and 10 share the system item view.
			case 9:
			case 10:
				return createBaseViewHolder(new ChatSystemItemView(mContext));

			case 11:
				return createBaseViewHolder(new ChatRevokeItemView(mContext));

			case 12:
				return createBaseViewHolder(new ChatHomeworkRightItemView(mContext));

			case 13:
				return createBaseViewHolder(new ChatHomeworkItemView(mContext));

			// Notice and web types reverse the odd/even pattern. 15 and 17 are left views, while
			// 14 and 16 are right views.
			case 15:
				return createBaseViewHolder(new ChatNoticeLeftView(mContext));

			case 14:
				return createBaseViewHolder(new ChatNoticeRightView(mContext));

			case 16:
				return createBaseViewHolder(new ChatWebRightView(mContext));

			case 17:
				return createBaseViewHolder(new ChatWebLeftView(mContext));

			default:
				// Any type not listed, such as 0 or 18, falls back to the right-hand unknown view.
				return createBaseViewHolder(new ChatUnkownRightItemView(mContext));
		}
	}

	@Override
	protected void convert(BaseViewHolder helper, IMUIMessage2 item) {
		LogUtil.d(TAG, " convert --> position" + helper.getLayoutPosition());
		// Every item view is cast to BaseChatItemView inside this try, so a failed cast or a
		// binding error is only printed and the row keeps what it had.
		try {
			// The first row has no predecessor, so it gets null. Row 5, for instance, gets the
			// message from mData.get(4).
			if (helper.getLayoutPosition() == 0) {
				((BaseChatItemView) helper.itemView)
						.bindMessage(item.getMessage(),
								null,
								helper.getLayoutPosition(), mChatOnClickLongClick);
			} else {
				((BaseChatItemView) helper.itemView)
						.bindMessage(item.getMessage(),
								mData.get(helper.getLayoutPosition() - 1).getMessage(),
								helper.getLayoutPosition(), mChatOnClickLongClick);
			}
			// Read status is bound only for group messages. Other messages keep whatever
			// read-status state the recycled view last had.
			if (item.getMessage().isGroup()) {
				((BaseChatItemView) helper.itemView).bindReadStatus(item.getReadStatus());
			}
			((BaseChatItemView) helper.itemView).updateExtraInfo();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
