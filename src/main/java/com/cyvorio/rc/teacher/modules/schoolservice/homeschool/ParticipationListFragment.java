/*
 * Shows one of three parent lists, chosen by list_type: 1 for unbound, 2 for not yet participated,
 * 3 for participated. The list arrives in the arguments, and an empty-state message replaces it
 * when it is null or empty. Invite taps on type-1 rows go to the listener the parent page set.
 * Type 2 also shows a remind button whose state depends on endTime, remindTime and
 * isSchoolService. Tapping it logs an event and calls loadData(2, 2, "0"); onProcess turns that
 * into a POST, and onGet marks the button as reminded.
 */
package com.cyvorio.rc.teacher.modules.schoolservice.homeschool;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.app.fragment.AnimType;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.bean.KeyValuePair;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.solsabex.framework.utils.BaseApp;
import com.solsabex.framework.utils.ToastUtils;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.OnlineServices;
import com.cyvorio.rc.teacher.modules.beans.OnlineParticipationInfo;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.modules.schoolservice.homeschool.adapter.ParticipationListAdapter;
import com.cyvorio.rc.teacher.modules.utils.BoxLogUtils;
import com.cyvorio.rc.teacher.modules.utils.TimeUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * @desc: 参与情况列表  未绑定、未参与、已参与
 */
public class ParticipationListFragment extends BaseUIFragment<UIFragmentHelper> {

    /**
     * Passed to the adapter; it also selects the empty-state text and icon and whether the remind
     * button appears.
     */
    private int listType;
    private TextView timeText, remindText;
    private ListView listView;
    private ParticipationListAdapter adapter;
    private String noticeId;
    private int noticeType;
    private List<OnlineParticipationInfo.ParentInfo> parents;
    /**
     * Set by the parent page before the view is built, and used only when listType is 1.
     */
    private OnInviteClickListener inviteListener;
    /**
     * Read from the arguments only for type 2; the other types keep 0 and false.
     */
    private long endTime, remindTime;
    private boolean isSchoolService;

    public interface OnInviteClickListener {
        void onInvite();
    }

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setAnimationType(AnimType.ANIM_NONE);
        // Only type 2 reads noticeId and the timing values; the other list types never send
        // reminders.
        if (getArguments() != null) {
            noticeType = getArguments().getInt("notice_type");
            listType = getArguments().getInt("list_type");
            parents = (ArrayList<OnlineParticipationInfo.ParentInfo>) getArguments().getSerializable("parent_list");
            if (listType == 2) {
                noticeId = getArguments().getString("noticeId");
                endTime = getArguments().getLong("end_time");
                remindTime = getArguments().getLong("remind_time");
                isSchoolService = getArguments().getBoolean("is_school_service");
            }
        }
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        View view = View.inflate(getActivity(), R.layout.fragment_participation_list, null);
        return view;
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        timeText = (TextView) view.findViewById(R.id.text_time);
        listView = (ListView) view.findViewById(R.id.oneKeyList);
        remindText = (TextView) view.findViewById(R.id.text_remind);
        adapter = new ParticipationListAdapter(getContext(), listType);
        // Only the unbound list forwards row invite taps; the other adapters get no listener.
        if (listType == 1) {
            adapter.setInviteListener(new ParticipationListAdapter.OnInviteClickListener() {
                @Override
                public void onInviteClick() {
                    if (inviteListener != null) {
                        inviteListener.onInvite();
                    }
                }
            });
        }
        listView.setAdapter(adapter);
        // A null or empty list shows the framework's empty view instead of rows.
        if (parents != null && parents.size() > 0) {
            adapter.setItems(parents);
        } else {
            // A listType outside 1 to 3 matches no case, so the empty view gets blank text and
            // icon 0.
            String text = "";
            int icon = 0;
            switch (listType) {
                case 1:
                    text = "家长已全部加入班级哦～";
                    icon = R.drawable.icon_participation_unbind_list_empty;
                    break;
                case 2:
                    // For example, noticeType 3 produces the read wording; any other type produces
                    // the participated wording.
                    text = "加入班级的家长都" + (noticeType != 3 ? "已参与" : "已读") + "哦～";
                    icon = R.drawable.icon_participation_unread_list_empty;
                    break;
                case 3:
                    text = "还没有家长" + (noticeType != 3 ? "参与" : "查看") + "哦，赶快去提醒家长吧！";
                    icon = R.drawable.icon_participation_read_list_empty;
                    break;
            }
            getUIFragmentHelper().getBoxEmptyView().showEmpty(icon, text);
        }

        if (listType == 2) {
            remindText.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(remindText, View.VISIBLE);
            remindText.setOnClickListener(remindClickListener);

            // Before endTime the button reads 一键提醒. It is enabled only if no reminder has been
            // sent (remindTime 0) and the user is a school-service user. A nonzero remindTime
            // shows the send time and disables the button. After endTime the button reads 已结束,
            // stays disabled and hides the time text.
            if (System.currentTimeMillis() < endTime) {
                remindText.setText("一键提醒");
                if (remindTime == 0) {
                    if (isSchoolService) {
                        remindText.setEnabled(true);
                        timeText.setVisibility(View.GONE);
                        VdsAgent.onSetViewVisibility(timeText, View.GONE);
                    } else {
                        timeText.setVisibility(View.VISIBLE);
                        VdsAgent.onSetViewVisibility(timeText, View.VISIBLE);
                        timeText.setText("此功能当前仅支持校级用户");
                        remindText.setEnabled(false);
                    }
                } else {
                    timeText.setVisibility(View.VISIBLE);
                    VdsAgent.onSetViewVisibility(timeText, View.VISIBLE);
                    timeText.setText("已于" + TimeUtils.formatTime(remindTime, "HH:mm") + "发送电话语音提醒");
                    remindText.setText("已提醒");
                    remindText.setEnabled(false);
                }
            } else {
                remindText.setText("已结束");
                remindText.setEnabled(false);
                timeText.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(timeText, View.GONE);
            }
        } else {
            remindText.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(remindText, View.GONE);
        }
    }

    @Override
    public BaseObject onProcess(int type, int bindId, Object... params) {
        // Only type 2, the remind request, is handled; any other type returns null.
        if (type == 2) {
            String status = (String) params[0];
            String url = OnlineServices.getVoiceRemindUrl();
            // status comes from params[0], which remindClickListener always passes as "0".
            ArrayList<KeyValuePair> kv = OnlineServices.buildNoticeParams(noticeId, status);
            return new DataAcquirer<BaseObject>().post(url, kv, new BaseObject());
        }
        return null;
    }

    @Override
    public void onGet(int type, int bindId, BaseObject object, Object... params) {
        super.onGet(type, bindId, object, params);
        // After the POST returns, the label changes to reminded and the button is disabled, so the
        // reminder cannot be sent again from this view.
        if (type == 2) {
            ToastUtils.showShortToast(getContext(), "已经通知家长～");
            timeText.setText("已于" + TimeUtils.formatTime(remindTime, "HH:mm") + "发送电话语音提醒");
            remindText.setText("已提醒");
            remindText.setEnabled(false);
        }
    }

    /**
     * Must be called before the view is created, because onViewCreatedImpl reads inviteListener
     * only when a row invite is tapped.
     */
    public void setInviteListener(OnInviteClickListener listener) {
        this.inviteListener = listener;
    }

    /**
     * Logs an event with the user id (empty when there is no user info), noticeId, the current
     * time and the number of listed parents. It then starts the type-2 load that sends the
     * reminder.
     */
    private View.OnClickListener remindClickListener = new View.OnClickListener() {
        @Override
        @Instrumented
        public void onClick(View v) {
            VdsAgent.onClick(this, v);
            //上报一键提醒统计
            HashMap<String, String> values = new HashMap<>();
            values.put("user_id", BaseApp.getUserInfo() == null ? "" : BaseApp.getUserInfo().userId);
            values.put("notice_id", noticeId);
            values.put("reminding_time", "" + System.currentTimeMillis());
            values.put("reminding_users", "" + parents.size());
            BoxLogUtils.logEventWithParams("jxtb01", values, false);

            String status = "0";
            loadData(2, 2, status);
        }
    };


}
