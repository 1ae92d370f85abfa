/*
 * Base for live-room chat rows: each constructor inflates the layout from getLayoutRes, adds it as
 * the only child and calls initViews, which fetches three services from the context by name, finds
 * the shared header views and installs a long-click handler. Subclasses extend initViews and
 * bindMessage, calling super first. bindMessage stores the message that the handlers read later,
 * so a row acts on the message bound last. A long-press either opens a two-item popup or a confirm
 * dialog, and both paths end in message-service calls.
 */
package com.cyvorio.rc.teacher.modules.schoolservice.live.liveroom.chat.itemview;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solsabex.framework.app.fragment.DialogFragment;
import com.solsabex.framework.service.audio.PlayerBusService;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.schoolservice.live.bean.LiveMessage;
import com.cyvorio.rc.teacher.modules.schoolservice.live.dailog.LiveSimpleDialog;
import com.cyvorio.rc.teacher.modules.schoolservice.live.dailog.PopupWindowLiveRoom;
import com.cyvorio.rc.teacher.modules.schoolservice.live.liveroom.service.LiveMessageService;
import com.cyvorio.rc.teacher.modules.services.audio.AudioService;
import com.cyvorio.rc.teacher.widgets.dialog.FrameDialog;

public abstract class BaseChatItemView extends RelativeLayout implements IChatItemView {

    protected View rootView;

    /**
     * 顶部布局
     */
    protected RelativeLayout topLayout;

    private ImageView roleTagView;
    private TextView nameView;
    protected PlayerBusService playerBusService;
    protected AudioService audioService;
    protected LiveMessageService liveMessageService;
    /**
     * Last message passed to bindMessage; it is null until the first bind, which the handlers
     * check before acting.
     */
    protected LiveMessage message;

    public BaseChatItemView(Context context) {
        super(context);
        // getLayoutRes and initViews run inside the super constructor, before subclass field
        // initializers, so overrides must not rely on subclass state, and subclass fields assigned
        // in initViews must not carry explicit initializers or they are reset afterwards.
        rootView = View.inflate(getContext(),getLayoutRes(),null);
        addView(rootView);
        initViews(rootView);
    }

    public BaseChatItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        rootView = View.inflate(getContext(),getLayoutRes(),null);
        addView(rootView);
        initViews(rootView);
    }

    public BaseChatItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        rootView = View.inflate(getContext(),getLayoutRes(),null);
        addView(rootView);
        initViews(rootView);
    }

    public void initViews(View rootView){
        // Each service is looked up by its string name, and the casts assume the context returns
        // these types for those names.
        playerBusService = (PlayerBusService) getContext().getSystemService("player_bus");
        audioService = (AudioService) getContext().getSystemService("srv_bg_audio");
        liveMessageService = (LiveMessageService) getContext().getSystemService("service_live_message");
        topLayout = (RelativeLayout) rootView.findViewById(R.id.rl_top);
        roleTagView = (ImageView) rootView.findViewById(R.id.iv_role_tag);
        nameView = (TextView) rootView.findViewById(R.id.tv_name);
        rootView.setOnLongClickListener(new OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                if(message==null)return false;
                // When the live info's status is 3 there are no actions, and the long-press is
                // left unconsumed.
                if (liveMessageService.getLiveInfo().status == 3) return false;
                // The popup branch needs message.role "3" and the live info's teacherId "2". Its
                // left item silences the message's userId and its right item deletes the message
                // by messageId. The context must be a FragmentActivity for the cast.
                if ("3".equals(message.role)
                        && "2".equals(liveMessageService.getLiveInfo().teacherId)) {
                    PopupWindowLiveRoom popupWindowLiveRoom = new PopupWindowLiveRoom((FragmentActivity) getContext(),BaseChatItemView.this);
                    popupWindowLiveRoom.setOnClickItemListener(new PopupWindowLiveRoom.OnClickItemListener() {
                        @Override
                        public void onLeftClick() {
                            liveMessageService.silenceUser(message.userId);
                        }

                        @Override
                        public void onRightClick() {
                            liveMessageService.deleteMessage(message.messageId);
                        }
                    });
                    popupWindowLiveRoom.show("", "禁言", "删除");
                    return true;
                } else if (message.from.equals(liveMessageService.getLiveInfo().courseId)) {
                    // 自己发的消息可撤回
                    showConfirmDialog("是否撤回该消息?", new LiveSimpleDialog.OnSimpleListener() {
                        @Override
                        public void onConfirm() {
                            // Recall uses the same deleteMessage call as the popup's right item,
                            // and cancel does nothing.
                            liveMessageService.deleteMessage(message.messageId);
                        }

                        @Override
                        public void onCancel() {
                        }
                    });
                    return true;
                } else {
                    return false;
                }
            }
        });
    }

    @LayoutRes
    public abstract int getLayoutRes();

    @Override
    public void bindMessage(LiveMessage message, int position) {
        this.message = message;
        // Every branch sets visibility explicitly, so a reused row never keeps the previous
        // message's role tag.
        if("2".equals(message.role)){
            roleTagView.setVisibility(View.VISIBLE);
            roleTagView.setImageResource(R.drawable.live_icon_host);
        }else if("1".equals(message.role)){
            roleTagView.setImageResource(R.drawable.live_icon_jiangshi);
            roleTagView.setVisibility(View.VISIBLE);
        }else{
            roleTagView.setVisibility(View.GONE);
        }
        // String concatenation shows "null" instead of throwing when nickName is null.
        nameView.setText(""+message.nickName);
    }
    /**
     * The title travels in a Bundle under the key "title". The context must be an Activity, and
     * the centered dialog gets its scale animation and listener before show is called.
     */
    public void showConfirmDialog(String title, LiveSimpleDialog.OnSimpleListener onSimpleListener) {
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        LiveSimpleDialog liveSimpleDialog = FrameDialog.createCenterDialog((Activity) getContext(), LiveSimpleDialog.class, 0, bundle);
        liveSimpleDialog.setAnimStyle(DialogFragment.AnimStyle.STYLE_SCALE);
        liveSimpleDialog.setOnSimpleListener(onSimpleListener);
        liveSimpleDialog.show(null);
    }
}
