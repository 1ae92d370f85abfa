/*
 * Shows the message recipients handed in through the arguments, and lets the user send them a note
 * or voice reminder. A bottom bar appears only for read status 101 with a non-empty list. Tapping
 * it opens a bottom dialog, seeded with which reminder kinds were already sent. Picking a type
 * stores it in remindType and starts framework loader 4098. Then onProcess posts the reminder
 * request, and onGet or onFail clears the in-flight flag. Only a successful send marks the chosen
 * kind as sent, so the next dialog opened from this screen gets the updated flags.
 */
package com.cyvorio.rc.teacher.modules.im;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.annotation.AttachViewId;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.OnlineServices;
import com.cyvorio.rc.teacher.modules.beans.OnLineIMSingleMessageReadResultInfo;
import com.cyvorio.rc.teacher.modules.im.adapter.MessageReadListMemberAdapter;
import com.cyvorio.rc.teacher.modules.im.dialog.RemindMessageReadDialog;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.widgets.dialog.FrameDialog;

import java.util.ArrayList;

/**
 * 消息接收人详情
 */
public class MessageReadDetailFragment extends BaseUIFragment<UIFragmentHelper> implements  View.OnClickListener {

    public static final String TAG = "MessageReadDetailFragment";
    //参数
    private int readStatusType;//消息已读状态
    /**
     * Starts as an empty list, so that when the fragment has no arguments the size check and the
     * adapter still get a list object.
     */
    public ArrayList<OnLineIMSingleMessageReadResultInfo.ReadMemberInfo> memberList= new ArrayList<OnLineIMSingleMessageReadResultInfo.ReadMemberInfo>();

    private String groupId;//讨论组id
    private String messageId;//消息id
    /**
     * Set by the dialog callback just before loader 4098 starts. onProcess reads it to build the
     * request parameters, and onGet reads it to pick which flag to set (1 is the note, 2 is
     * voice).
     */
    private int remindType;//提醒类型

    //View
    @AttachViewId(R.id.rv_group_members)
    private RecyclerView memberRecyclerView;
    @AttachViewId(R.id.ll_bottom_layout)
    private LinearLayout bottomLayout;
    @AttachViewId(R.id.rl_remind_parent)
    private RelativeLayout remindParentLayout;


    //状态
    private boolean isRemindSending = false;//消息提醒发送中
    /**
     * Seeded from the arguments and set again after a successful note reminder. Its value is
     * copied into the dialog bundle each time the dialog opens.
     */
    private boolean noteRemindSent = false;//是否发送了文字提示
    /**
     * Same role as noteRemindSent, but for the voice reminder, which is remindType 2.
     */
    private boolean voiceRemindSent = false;//是否发送了音频提示


    @Override
    @Instrumented
    public void onClick(View v) {
        // Reports the click to the GrowingIO agent before the view id is dispatched.
        VdsAgent.onClick(this, v);
        switch (v.getId()){
            case R.id.rl_remind_parent://消息提醒
                showRemindDialog();
                break;
        }
    }

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(false);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        View rootView = View.inflate(getActivity(),
                R.layout.fragment_message_read_detail, null);
        return rootView;
    }

    @SuppressLint("WrongConstant")
    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        // Every value comes from these argument keys. Without arguments, the fields keep their
        // defaults: status 0, both sent flags false and an empty member list.
        if (getArguments() != null) {
            readStatusType = getArguments().getInt("MESSAGE_READ_STATUS_TYPE");
            groupId = getArguments().getString("MESSAGE_READ_GROUP_ID");
            messageId = getArguments().getString("MESSAGE_READ_MESSAGE_ID");
            noteRemindSent = getArguments().getBoolean("MESSAGE_READ_REMIND_MSG");
            voiceRemindSent = getArguments().getBoolean("MESSAGE_READ_REMIND_VOICE");
            memberList = (ArrayList<OnLineIMSingleMessageReadResultInfo.ReadMemberInfo>)getArguments().getSerializable("MESSAGE_READ_MEMBER_LIST");
        }


        // The reminder bar needs both conditions. Status 101 with zero members hides it, and so
        // does any other status, whatever the member count.
        if(readStatusType == 101 && memberList.size() > 0){
            bottomLayout.setVisibility(View.VISIBLE);
            // Each visibility change is mirrored to the analytics agent with the same value that
            // was set on the view.
            VdsAgent.onSetViewVisibility(bottomLayout, View.VISIBLE);
        }else{
            bottomLayout.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(bottomLayout, View.GONE);
        }


        // The whole remind row is the click target. It is handled in onClick by its view id.
        remindParentLayout.setOnClickListener(this);
        //展示成员
        memberRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        // The adapter is built once over the argument list, so later changes here must go through
        // this same list object.
        MessageReadListMemberAdapter adapter = new MessageReadListMemberAdapter(memberList);
        memberRecyclerView.setAdapter(adapter);
    }

    @Override
    public void onDestroyViewImpl() {
        super.onDestroyViewImpl();
    }

    @Override
    public void onPreAction(int loader, int actionType) {
        super.onPreAction(loader, actionType);
    }

    @Override
    public BaseObject onProcess(int loader, int actionType, Object... objects) {
        switch (loader){
            case 4098:
                // The flag is raised inside the request path itself, so taps in the dialog are
                // ignored until onGet or onFail clears it.
                isRemindSending = true;
                // Posts the group id, message id and the remindType chosen in the dialog. An empty
                // BaseObject is passed in as the result holder.
                return new DataAcquirer<BaseObject>().post(OnlineServices.getRemindUserUrl(), OnlineServices.buildRemindParams(groupId, messageId, remindType), new BaseObject());
            default:
                return super.onProcess(loader, actionType, objects);
        }
    }

    @Override
    public void onGet(int loader, int actionType, BaseObject entity, Object... objects) {
        super.onGet(loader, actionType, entity, objects);
        switch (loader){
            case 4098:
                // On success the in-flight flag clears first. Only then is the sent flag for the
                // chosen kind set, so a remindType other than 1 or 2 marks nothing.
                isRemindSending = false;
                if(remindType == 1){//发送了文字提示
                    noteRemindSent = true;
                }else if(remindType == 2){//发送了音频提示
                    voiceRemindSent = true;
                }
                break;
        }
    }

    @Override
    public void onFail(int loader, int actionType, BaseObject entity, Object... objects) {
        super.onFail(loader, actionType, entity, objects);
        // A failure only clears the in-flight flag and leaves both sent flags as they were, so the
        // same reminder can be tried again.
        if(loader == 4098){
            isRemindSending = false;
        }
    }


    /**
     * 显示底部消息提醒窗口
     */
    private void showRemindDialog() {
        Bundle bundle = new Bundle();
        // The dialog gets the current sent state of each kind under its own keys, read once when
        // it opens.
        bundle.putBoolean("REMIND_MEMBER_NOTE_SEND", noteRemindSent);
        bundle.putBoolean("REMIND_MEMBER_VOICE_SEND", voiceRemindSent);
        RemindMessageReadDialog remindMessageReadDialog = FrameDialog
                .createBottomDialog(getActivity(), RemindMessageReadDialog.class, 0, bundle);
        remindMessageReadDialog.setRemindTypeClickListener(new RemindMessageReadDialog.OnRemindTypeClickListener() {
            @Override
            public void onRemindTypeClick(int type) {
                // Ignores any choice while a reminder request is still outstanding, so at most one
                // 4098 request runs at a time.
                if(isRemindSending){//发送中
                    return;
                }
                // remindType has to be stored before loadData, because onProcess and onGet both
                // read the field rather than a parameter.
                remindType = type;
                loadData(4098, 2);

            }
        });

        // The fragment itself is passed when showing the dialog.
        remindMessageReadDialog.show(MessageReadDetailFragment.this);
    }
}
