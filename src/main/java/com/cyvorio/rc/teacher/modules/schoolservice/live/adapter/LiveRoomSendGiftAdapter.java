/*
 * Binds gift choices: each row shows the gift's coin price followed by 金币, and its container
 * copies the item's selected flag. The view's selected state is rewritten on every bind, so the
 * row follows the data once the adapter rebinds.
 */
package com.cyvorio.rc.teacher.modules.schoolservice.live.adapter;

import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;

import com.cyvorio.rc.teacher.modules.schoolservice.live.bean.OnlineLiveRoomGiftListInfo;
import com.cyvorio.rc.teacher.widgets.recyclerviewadapter.BaseQuickAdapter;
import com.sunyy.qrcode.mylibrary.LogUtils;

import java.util.List;

/**
 * 礼物列表
 */
public class LiveRoomSendGiftAdapter extends BaseQuickAdapter<OnlineLiveRoomGiftListInfo.GiftItem,LiveRoomSendGiftHolder> {

    private final static String TAG = LiveRoomSendGiftAdapter.class.getSimpleName();
    public LiveRoomSendGiftAdapter(@LayoutRes int layoutResId, @Nullable List<OnlineLiveRoomGiftListInfo.GiftItem> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(LiveRoomSendGiftHolder helper, OnlineLiveRoomGiftListInfo.GiftItem item) {
        if(helper != null && item != null){
            helper.mItemCoin.setText(item.coins+"金币");
            // Debug log of the selected flag and coin value on each bind.
            LogUtils.d(TAG,"item.selected:"+item.selected + " id:" + item.coins );
            helper.mItemContextView.setSelected(item.selected);
        }
    }
}
