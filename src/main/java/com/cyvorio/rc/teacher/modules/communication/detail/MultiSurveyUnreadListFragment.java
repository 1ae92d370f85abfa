/*
 * Shows the readers who have not taken part in a multi-choice survey and lets the teacher remind
 * them one at a time or all at once. The survey detail and the reader list arrive as serialized
 * fragment arguments. The list is shared by the adapter and by onGet, which marks a reader as
 * reminded in place and refreshes the rows. Each remind path goes from a choice dialog to a
 * confirm dialog to loadData, whose request id (1089 for one reader, 1090 for everyone) selects
 * the URL built in onProcess. An invite-all click is logged and forwarded to the listener set
 * through setClickListener.
 */
package com.cyvorio.rc.teacher.modules.communication.detail;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.annotation.AttachViewId;
import com.solsabex.framework.app.fragment.AnimType;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.OnlineServices;
import com.cyvorio.rc.teacher.modules.beans.OnlineMultiSurveyDetailInfoBase;
import com.cyvorio.rc.teacher.modules.communication.notice.CommunicationRemindDialog;
import com.cyvorio.rc.teacher.modules.homework.rvadapter.BaseQuickAdapter;
import com.cyvorio.rc.teacher.modules.homework.rvadapter.BaseViewHolder;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.modules.utils.BoxLogUtils;
import com.cyvorio.rc.teacher.modules.utils.DialogUtils;
import com.cyvorio.rc.teacher.modules.utils.ImageUtil;
import com.cyvorio.rc.teacher.modules.utils.ToastUtil;
import com.cyvorio.rc.teacher.widgets.dialog.FrameDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MultiSurveyUnreadListFragment extends BaseUIFragment<UIFragmentHelper> implements View.OnClickListener {

    @AttachViewId(R.id.recycleView)
    private RecyclerView recyclerView;

    /**
     * Row adapter over readers; its rows also read detailInfo, so both must be set in
     * onViewCreatedImpl before any row is bound.
     */
    private BaseQuickAdapter<OnlineMultiSurveyDetailInfoBase.Reader, BaseViewHolder> adapter;

    private OnlineMultiSurveyDetailInfoBase detailInfo;

    /**
     * Read from the "type" argument and only attached to analytics events; Bundle.getInt gives 0
     * when the key is absent.
     */
    private int type;
    private View.OnClickListener clickListener; // 邀请全部的点击回调
    /**
     * The same list instance backs the adapter, so onGet can flip remind flags on its entries and
     * then only needs to call notifyDataSetChanged.
     */
    private List<OnlineMultiSurveyDetailInfoBase.Reader> readers;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setAnimationType(AnimType.ANIM_NONE);
        type = getArguments().getInt("type");
    }

    @Override
    public void setVisibleToUser(boolean isVisibleToUser) {
        super.setVisibleToUser(isVisibleToUser);
        // The analytics event is logged each time the page becomes visible, never when it is
        // hidden.
        if (isVisibleToUser) {
            HashMap<String, String> argus = BoxLogUtils.createParams();
            argus.put("type", "" + type);
            BoxLogUtils.logEventWithParams("jxgt32", argus, false);
        }
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.layout_multi_survey_unread_list, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);

        // detailInfo must be read before the adapter is built, because every bound row reads its
        // flags and both remind URLs read its noticeId.
        detailInfo = (OnlineMultiSurveyDetailInfoBase) getArguments().getSerializable("detail");
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        readers = (ArrayList<OnlineMultiSurveyDetailInfoBase.Reader>)getArguments().getSerializable("readers");
        adapter = new BaseQuickAdapter<OnlineMultiSurveyDetailInfoBase.Reader, BaseViewHolder>(R.layout.item_notice_unread, readers) {
            @Override
            protected void convert(final BaseViewHolder helper, final OnlineMultiSurveyDetailInfoBase.Reader item) {
                // The divider under a row is hidden only on the last row: with 3 readers, position
                // 2 hides it and positions 0 and 1 show it.
                if (helper.getAdapterPosition() == readers.size() - 1) {
                    helper.getView(R.id.view_line).setVisibility(View.GONE);
                } else {
                    helper.getView(R.id.view_line).setVisibility(View.VISIBLE);
                }
                ImageView headImage = (ImageView) helper.getView(R.id.iv_headImage);
                ImageUtil.displayImage(item.headPhoto, headImage, 0);

                TextView nameText = (TextView) helper.getView(R.id.tv_name);
                nameText.setText(item.name);

                TextView statusText = (TextView) helper.getView(R.id.tv_status);
                TextView inviteBindText = (TextView) helper.getView(R.id.tv_invite_bind);
                // The invite-bind label is hidden on every row.
                inviteBindText.setVisibility(View.GONE);

                TextView remindText = (TextView) helper.getView(R.id.tv_remind);
                // When bit 1 of flags is set, the status text and the remind button are hidden on
                // every row. For example, flags 5 gives 5 & 1 = 1 and hides them, while flags 4
                // gives 0 and shows them.
                if ((detailInfo.flags & 1) == 1) {
                    statusText.setVisibility(View.GONE);
                    remindText.setVisibility(View.GONE);
                } else {
                    statusText.setVisibility(View.VISIBLE);
                    remindText.setVisibility(View.VISIBLE);
                }

                remindText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The flags are negated so that an option already used for this reader is
                        // passed to the dialog as not allowed: a reader with isMessageRemind true
                        // gets allowNote false.
                        showRemindDialog(!item.isMessageRemind, !item.isPhoneRemind, item.name, item.userId, item.mobile);
                    }
                });
            }
        };
        adapter.openLoadAnimation();
        adapter.bindToRecyclerView(recyclerView);
        adapter.setEmptyView(R.layout.layout_empty_notice);
        recyclerView.setAdapter(adapter);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_invite_all:
            case R.id.tv_invite_all: {
                HashMap<String, String> argus = BoxLogUtils.createParams();
                argus.put("type", "" + type);
                BoxLogUtils.logEventWithParams("jxgt10", argus, false);
                // When no listener has been set, the click is only logged.
                if (clickListener != null) {
                    clickListener.onClick(v);
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    public BaseObject onProcess(int what, int type, Object... params) {
        switch (what) {
            case 1089: {
                // params[0] is the remind type, 1 from sendSmsRemind or 2 from sendVoiceRemind,
                // and params[1] is the reader's user id.
                String url = OnlineServices.getRemindUrl(detailInfo.noticeId, (int)params[0], (String)params[1]);
                return new DataAcquirer<BaseObject>().get(url, new BaseObject());
            }
            case 1090:
                // The all-readers request sends the literal user id "0", the same value
                // showRemindAllDialog passes.
                String url = OnlineServices.getRemindUrl(detailInfo.noticeId, (int)params[0], "0");
                return new DataAcquirer<BaseObject>().get(url, new BaseObject());
            default:
                break;
        }
        // Any other request id produces no data.
        return null;
    }

    @Override
    public void onGet(int what, int type, BaseObject baseObject, Object... params) {
        super.onGet(what, type, baseObject, params);
        // Only the single-reader result is handled here; a 1090 result reaches only the superclass
        // handler.
        switch (what) {
            case 1089: {
                ToastUtil.showToast(getContext(), "提醒成功");
                int remindType = (int)params[0];
                String userId = (String)params[1];
                // Finds the first reader with the reminded user id; if none matches, nothing is
                // marked or refreshed. Type 1 sets the message flag and type 2 the phone flag, so
                // the next dialog for that reader disallows that option.
                for (int i = 0; i < readers.size(); i++) {
                    if (readers.get(i).userId.equals(userId)) {
                        if (remindType == 1) {
                            readers.get(i).isMessageRemind = true;
                        } else if (remindType == 2){
                            readers.get(i).isPhoneRemind = true;
                        }
                        adapter.notifyDataSetChanged();
                        break;
                    }
                }
                break;
            }
            default:
                break;
        }
    }


    public void showRemindDialog(boolean allowNote, boolean allowVoice, final String name, final String userId, final String phone) {

        Bundle bundle = new Bundle();
        // dialog_type 0 is the single-reader form; its phone option opens the dialer for this
        // reader instead of sending a request.
        bundle.putInt("dialog_type", 0);
        bundle.putBoolean("dialog_can_note", allowNote);
        bundle.putBoolean("dialog_can_voice", allowVoice);
        CommunicationRemindDialog dialog = FrameDialog.createBottomDialog(getActivity(),
                CommunicationRemindDialog.class, 0, bundle);
        dialog.setOnClickRemindListener(new CommunicationRemindDialog.OnClickRemindLintener() {

            @Override
            public void onNoteRemind() {
                sendSmsRemind(false, userId);
            }

            @Override
            public void onVoiceRemind() {
                sendVoiceRemind(false, userId);
            }

            @Override
            public void onPhoneRemind() {
                callParent(name, phone);
            }
        });
        dialog.show(MultiSurveyUnreadListFragment.this);
    }

    public void showRemindAllDialog(boolean allowNote, boolean allowVoice) {
        Bundle bundle = new Bundle();
        // dialog_type 1 is the remind-all form; its phone option does nothing, and its other two
        // options pass isAll true with user id "0".
        bundle.putInt("dialog_type", 1);
        bundle.putBoolean("dialog_can_note", allowNote);
        bundle.putBoolean("dialog_can_voice", allowVoice);
        CommunicationRemindDialog dialog = FrameDialog.createBottomDialog(getActivity(),
                CommunicationRemindDialog.class, 0, bundle);
        dialog.setOnClickRemindListener(new CommunicationRemindDialog.OnClickRemindLintener() {

            @Override
            public void onNoteRemind() {
                sendSmsRemind(true, "0");
            }

            @Override
            public void onVoiceRemind() {
                sendVoiceRemind(true, "0");
            }

            @Override
            public void onPhoneRemind() {
            }
        });
        dialog.show(MultiSurveyUnreadListFragment.this);
    }


    /**
     * 确认后拨打家长电话
     */
    private void callParent(final String name, final String phone) {
        DialogUtils.showMessageDialog(getActivity(), "要拨打\"" + name + "\"的电话吗?", "确认", "取消", "",
                new DialogUtils.OnDialogListener() {
                    @Override
                    public void onDialogResult(FrameDialog dialog, int which) {
                        // Only which 0 acts: ACTION_DIAL opens the dialer with the number filled
                        // in but does not place the call. The dialog is dismissed for any result.
                        if (which == 0) {
                            Intent intent = new Intent(Intent.ACTION_DIAL);
                            Uri data = Uri.parse("tel:" + phone);
                            intent.setData(data);
                            startActivity(intent);

                        }
                        dialog.dismiss();
                    }
                }).show(MultiSurveyUnreadListFragment.this);
    }

    public void sendSmsRemind(final boolean isAll, final String userId) {
        DialogUtils.showMessageDialog(getActivity(), "免费短信提醒家长?", "确认", "取消", "",
                new DialogUtils.OnDialogListener() {
                    @Override
                    public void onDialogResult(FrameDialog dialog, int which) {
                        // On which 0, remind type 1 is requested either for all readers (1090) or
                        // for userId alone (1089); the dialog closes either way.
                        if (which == 0) {
                            if (which == 0) {
                                if (isAll) {
                                    loadData(1090, 2, 1);
                                } else {
                                    loadData(1089, 2, 1, userId);
                                }
                            }
                        }
                        dialog.dismiss();
                    }
                }).show(MultiSurveyUnreadListFragment.this);
    }


    public void remindNotVoted() {
        // Does nothing until onViewCreatedImpl has read detailInfo. Flag bit 0x08 turns off the
        // SMS option and 0x10 the voice option: flags 0x18 disables both, flags 0 enables both.
        if (detailInfo != null) {
            showRemindAllDialog((detailInfo.flags & 0x08) != 0x08, (detailInfo.flags & 0x10) != 0x10);
        }
    }

    public void sendVoiceRemind(final boolean isAll, final String userId) {
        DialogUtils.showMessageDialog(getActivity(), "免费语音电话提醒家长?", "确认", "取消", "",
                new DialogUtils.OnDialogListener() {
                    @Override
                    public void onDialogResult(FrameDialog dialog, int which) {
                        // Same flow as sendSmsRemind, but with remind type 2.
                        if (which == 0) {
                            if (isAll) {
                                loadData(1090, 2, 2);
                            } else {
                                loadData(1089, 2, 2, userId);
                            }
                        }
                        dialog.dismiss();
                    }
                }).show(MultiSurveyUnreadListFragment.this);
    }

    /**
     * Receives the invite-all clicks forwarded by onClick; passing null turns the forwarding off.
     */
    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }
}
