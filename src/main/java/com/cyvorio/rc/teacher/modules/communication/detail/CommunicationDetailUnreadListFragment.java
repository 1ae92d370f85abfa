/*
 * Lists a notice's parents and sends reminders. Each bound row opens a remind dialog offering only
 * the methods not yet used for that parent, and remindAllReaders does the same for everyone using
 * the notice-wide flags. A chosen method goes through remind to a load whose onProcess calls the
 * remind URL with the method and user id, and onGet marks readers as reminded and refreshes the
 * list. Unbound rows call the invite listener captured when each row is bound.
 */
package com.cyvorio.rc.teacher.modules.communication.detail;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solsabex.framework.app.fragment.AnimType;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.OnlineServices;
import com.cyvorio.rc.teacher.modules.beans.OnlineNoticeDetailInfoBase;
import com.cyvorio.rc.teacher.modules.communication.notice.CommunicationRemindDialog;
import com.cyvorio.rc.teacher.modules.homework.rvadapter.BaseQuickAdapter;
import com.cyvorio.rc.teacher.modules.homework.rvadapter.BaseViewHolder;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.modules.utils.ImageUtil;
import com.cyvorio.rc.teacher.modules.utils.ToastUtil;
import com.cyvorio.rc.teacher.widgets.dialog.FrameDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 通知详情的未读列表: 未读的家长可单独或一键提醒(短信 1, 语音 2), 未绑定的家长只能邀请绑定.
 * 参数: "type", "detail", "readers"
 */
public class CommunicationDetailUnreadListFragment extends BaseUIFragment<UIFragmentHelper> {

    /**
     * Action codes that tell onGet whether the reminder went to one parent or to all.
     */
    private static final int ACTION_REMIND = 1089;
    private static final int ACTION_REMIND_ALL = 1090;

    private OnlineNoticeDetailInfoBase detailInfo;
    /**
     * The same list object is handed to the adapter and later updated by markReminded.
     */
    private List<OnlineNoticeDetailInfoBase.Reader> readers;
    private BaseQuickAdapter<OnlineNoticeDetailInfoBase.Reader, BaseViewHolder> adapter;
    private View.OnClickListener inviteClickListener;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setAnimationType(AnimType.ANIM_NONE);
        detailInfo = (OnlineNoticeDetailInfoBase) getArguments().getSerializable("detail");
        readers = (ArrayList<OnlineNoticeDetailInfoBase.Reader>) getArguments().getSerializable("readers");
        // An absent readers argument becomes an empty list, so the adapter and markReminded never
        // see null.
        if (readers == null) {
            readers = new ArrayList<>();
        }
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.layout_multi_survey_unread_list, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycleView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new BaseQuickAdapter<OnlineNoticeDetailInfoBase.Reader, BaseViewHolder>(R.layout.item_notice_unread, readers) {
            @Override
            protected void convert(BaseViewHolder helper, final OnlineNoticeDetailInfoBase.Reader item) {
                // The divider is hidden under the last row only.
                helper.getView(R.id.view_line).setVisibility(helper.getAdapterPosition() == readers.size() - 1 ? View.GONE : View.VISIBLE);
                ImageUtil.displayImage(item.headPhoto, (ImageView) helper.getView(R.id.iv_headImage), 0);
                ((TextView) helper.getView(R.id.tv_name)).setText(item.name);
                TextView statusText = (TextView) helper.getView(R.id.tv_status);
                TextView inviteBindText = (TextView) helper.getView(R.id.tv_invite_bind);
                TextView remindText = (TextView) helper.getView(R.id.tv_remind);
                if (!item.isBind) {
                    // 未绑定的家长收不到通知, 只能邀请绑定
                    statusText.setText("未绑定");
                    inviteBindText.setVisibility(View.VISIBLE);
                    remindText.setVisibility(View.GONE);
                    inviteBindText.setOnClickListener(inviteClickListener);
                } else {
                    // A bound parent shows as reminded once either method has been used, and as
                    // unread otherwise.
                    statusText.setText(item.isMessageRemind || item.isPhoneRemind ? "已提醒" : "未读");
                    inviteBindText.setVisibility(View.GONE);
                    remindText.setVisibility(View.VISIBLE);
                    remindText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Only methods not yet used are offered; e.g. after an SMS reminder
                            // the dialog offers voice only.
                            showRemindDialog(!item.isMessageRemind, !item.isPhoneRemind, item.userId);
                        }
                    });
                }
            }
        };
        adapter.bindToRecyclerView(recyclerView);
        adapter.setEmptyView(R.layout.layout_empty_notice);
        recyclerView.setAdapter(adapter);
    }

    public void setOnInviteClickListener(View.OnClickListener listener) {
        inviteClickListener = listener;
    }

    /**
     * 一键提醒全部未读的家长, 已全部提醒过的方式不再提供
     */
    public void remindAllReaders() {
        // Without a detail argument nothing happens.
        if (detailInfo != null) {
            showRemindDialog(!detailInfo.allMessageRemind, !detailInfo.allPhoneRemind, null);
        }
    }

    /**
     * userId 为空时提醒全部
     */
    private void showRemindDialog(boolean allowNote, boolean allowVoice, final String userId) {
        Bundle bundle = new Bundle();
        // Dialog type 1 marks the remind-all case and 0 a single parent.
        bundle.putInt("dialog_type", userId == null ? 1 : 0);
        bundle.putBoolean("dialog_can_note", allowNote);
        bundle.putBoolean("dialog_can_voice", allowVoice);
        CommunicationRemindDialog dialog = FrameDialog.createBottomDialog(getActivity(),
                CommunicationRemindDialog.class, 0, bundle);
        dialog.setOnClickRemindListener(new CommunicationRemindDialog.OnClickRemindLintener() {
            @Override
            public void onNoteRemind() {
                remind(1, userId);
            }

            @Override
            public void onVoiceRemind() {
                remind(2, userId);
            }

            // Phone reminders are not sent from this page.
            @Override
            public void onPhoneRemind() {
            }
        });
        dialog.show(this);
    }

    private void remind(int remindType, String userId) {
        if (userId == null) {
            // Remind-all sends the user id "0" to the remind URL.
            loadData(ACTION_REMIND_ALL, 2, remindType, "0");
        } else {
            // Both actions use load type 2. params carry the method and the user id, and onProcess
            // and onGet read them back by position.
            loadData(ACTION_REMIND, 2, remindType, userId);
        }
    }

    @Override
    public BaseObject onProcess(int action, int type, Object... params) {
        // params[0] is the method, 1 for SMS and 2 for voice, and params[1] is the user id.
        String url = OnlineServices.getRemindUrl(detailInfo.noticeId, (int) params[0], (String) params[1]);
        return new DataAcquirer<BaseObject>().get(url, new BaseObject());
    }

    @Override
    public void onGet(int action, int type, BaseObject result, Object... params) {
        super.onGet(action, type, result, params);
        ToastUtil.showToast(getContext(), "提醒成功");
        // For remind-all the user id passed on is null, so every bound reader is marked; e.g. a
        // voice remind-all sets allPhoneRemind and each bound reader's isPhoneRemind.
        markReminded(action == ACTION_REMIND_ALL ? null : (String) params[1], (int) params[0]);
        adapter.notifyDataSetChanged();
    }

    /**
     * 记下已用过的提醒方式: userId 为空时是全部已绑定的家长
     */
    void markReminded(String userId, int remindType) {
        // Only remind-all sets the notice-wide flags; any type other than 1 counts as voice.
        if (userId == null) {
            if (remindType == 1) {
                detailInfo.allMessageRemind = true;
            } else {
                detailInfo.allPhoneRemind = true;
            }
        }
        for (OnlineNoticeDetailInfoBase.Reader reader : readers) {
            // Unbound readers are skipped, matching rows that never offer a reminder.
            if (reader.isBind && (userId == null || userId.equals(reader.userId))) {
                if (remindType == 1) {
                    reader.isMessageRemind = true;
                } else {
                    reader.isPhoneRemind = true;
                }
            }
        }
    }
}
