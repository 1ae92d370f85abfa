/*
 * Holds a gift row's container, which carries the selected state, and its coin label.
 */
package com.cyvorio.rc.teacher.modules.schoolservice.live.adapter;

import android.view.View;
import android.widget.TextView;

import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.widgets.recyclerviewadapter.BaseViewHolder;

public class LiveRoomSendGiftHolder extends BaseViewHolder{

    public View mItemContextView;
    public TextView mItemCoin;

    public LiveRoomSendGiftHolder(View itemView) {
        super(itemView);
        mItemContextView = itemView.findViewById(R.id.ll_item_context);
        mItemCoin = (TextView) itemView.findViewById(R.id.tv_item_coin);
    }
}
