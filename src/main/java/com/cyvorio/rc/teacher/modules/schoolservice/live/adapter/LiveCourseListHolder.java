/*
 * Finds each child view of a course row once, when the holder is built, and keeps them in public
 * fields that LiveCourseListAdapter.convert writes on every bind. findViewById returns null for an
 * id missing from the inflated layout, and a cast throws ClassCastException if the layout holds a
 * different view type.
 */
package com.cyvorio.rc.teacher.modules.schoolservice.live.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.widgets.recyclerviewadapter.BaseViewHolder;

public class LiveCourseListHolder extends BaseViewHolder{

    public View mItemBottomLine;
    public ImageView mItemImg;
    public ImageView mItemRecommentIcon;
    public ImageView mItemPlayIcon;
    public TextView mItemTitle;
    public TextView mItemDesc;
    public TextView mItemPeoPleNumber;
    public ImageView mItemLivePayState;
    public TextView mItemCoin;
    public TextView mItemYetBuy;


    public LiveCourseListHolder(View itemView) {
        super(itemView);

        // Kept as a plain View because only its visibility is changed.
        mItemBottomLine =  itemView.findViewById(R.id.view_bottom_line);
        mItemImg = (ImageView) itemView.findViewById(R.id.iv_item_img);
        mItemRecommentIcon =  (ImageView) itemView.findViewById(R.id.iv_item_recomment_icon);
        mItemPlayIcon =  (ImageView) itemView.findViewById(R.id.iv_play_icon);
        mItemTitle = (TextView) itemView.findViewById(R.id.tv_item_title);
        mItemDesc = (TextView) itemView.findViewById(R.id.tv_item_desc);
        mItemPeoPleNumber = (TextView) itemView.findViewById(R.id.tv_people_number);
        // An ImageView whose background, not its source, is swapped for the state drawables.
        mItemLivePayState = (ImageView) itemView.findViewById(R.id.iv_item_live_pay_state);
        mItemCoin = (TextView) itemView.findViewById(R.id.tv_item_coin);
        mItemYetBuy = (TextView) itemView.findViewById(R.id.tv_yet_buy);
    }
}
