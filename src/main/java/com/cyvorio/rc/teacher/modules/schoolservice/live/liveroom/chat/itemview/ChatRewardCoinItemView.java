/*
 * Chat row for a coin reward. It hides the base header and shows the sender's nickname, the live
 * info's liveId after a fixed prefix, and the reward value with a coin suffix.
 */
package com.cyvorio.rc.teacher.modules.schoolservice.live.liveroom.chat.itemview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.schoolservice.live.bean.LiveMessage;

public class ChatRewardCoinItemView extends BaseChatItemView{
    private TextView fromView;
    private TextView toView;
    private TextView valueView;
    public ChatRewardCoinItemView(Context context) {
        super(context);
    }

    public ChatRewardCoinItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChatRewardCoinItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.layout_live_chat_item_reward_coin;
    }

    public void initViews(View rootView){
        super.initViews(rootView);
        // topLayout is hidden once, at creation, so the name and role tag that the base
        // bindMessage still fills stay invisible. VdsAgent is told of the visibility change.
        RelativeLayout topLayout = this.topLayout;
        topLayout.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility((View) topLayout, View.GONE);
        fromView = (TextView) rootView.findViewById(R.id.tv_from);
        toView = (TextView) rootView.findViewById(R.id.tv_to);
        valueView = (TextView) rootView.findViewById(R.id.tv_value);
    }

    @Override
    public void bindMessage(LiveMessage message,int position){
        super.bindMessage(message,position);
        fromView.setText(""+message.nickName);
        toView.setText("赞赏"+liveMessageService.getLiveInfo().liveId);
        // rewardValue is concatenated, so a null value prints "null" before the suffix.
        valueView.setText(message.rewardValue+"金币");
    }
}
