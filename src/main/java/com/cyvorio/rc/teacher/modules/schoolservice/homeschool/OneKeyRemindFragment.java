/*
 * Lists parents who have not read or not joined a notice and lets the teacher send them a phone
 * voice reminder with one tap. onViewCreatedImpl sets the title from the remind type and requests
 * the unread list (type 1). onGet for that type sets the button state from the notice end time and
 * any earlier reminder, then fills the list through the adapter that shares remindBeans. Tapping
 * the button logs an event and posts the reminder (type 2), and success shows a toast and closes
 * the screen.
 */
package com.cyvorio.rc.teacher.modules.schoolservice.homeschool;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.solsabex.framework.utils.BaseApp;
import com.solsabex.framework.utils.ToastUtils;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.OnlineServices;
import com.cyvorio.rc.teacher.modules.schoolservice.homeschool.adapter.OneKeyRemindAdapter;
import com.cyvorio.rc.teacher.modules.schoolservice.homeschool.beans.OneKeyRemindBean;
import com.cyvorio.rc.teacher.modules.schoolservice.homeschool.beans.OnlineOneKeyRemindInfo;
import com.cyvorio.rc.teacher.modules.schoolservice.homeschool.interfaces.SSBaseUIFragment;
import com.cyvorio.rc.teacher.modules.utils.BoxLogUtils;
import com.cyvorio.rc.teacher.modules.utils.TimeUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class OneKeyRemindFragment extends SSBaseUIFragment {

    /**
     * The adapter holds this same list, so rows added to it show up after notifyDataSetChanged.
     */
    private List<OneKeyRemindBean> remindBeans = new ArrayList<>(0);
    private OneKeyRemindAdapter remindAdapter;

    private ListView remindList;
    private TextView remindButton;
    private TextView timeText;

    private String noticeId;
    private int remindType;
    private String unreadCount;

    public void onCreateImpl(Bundle bundle) {
        super.onCreateImpl(bundle);
        remindAdapter = new OneKeyRemindAdapter(this, remindBeans);
    }

    public View onCreateViewImpl(Bundle bundle) {
        // Arguments are read here, before onViewCreatedImpl, which needs remindType for the title
        // and noticeId for the first request. Without arguments, noticeId and unreadCount stay
        // null and remindType is 0, which gives the default title.
        if (getArguments() != null) {
            noticeId = getArguments().getString("noticeId");
            remindType = getArguments().getInt("type");
            unreadCount = getArguments().getString("unReadCount");
        }
        return View.inflate(getActivity(), R.layout.activity_onekey_remind, null);
    }

    public void onViewCreatedImpl(View view, Bundle bundle) {
        super.onViewCreatedImpl(view, bundle);
        getUIFragmentHelper().getTitleBar().setBackBtnVisible(true);

        String title;
        // Types 1 and 2 share one title, type 3 has its own, and any other value falls to the
        // default.
        switch (this.remindType) {
        case 1:
            title = "未参与家长";
            break;
        case 2:
            title = "未参与家长";
            break;
        case 3:
            title = "未读家长";
            break;
        default:
            title = "未读消息";
            break;
        }
        getUIFragmentHelper().getTitleBar().setTitle(title);
        this.timeText = (TextView) view.findViewById(R.id.text_time);
        this.remindList = (ListView) view.findViewById(R.id.oneKeyList);
        this.remindButton = (TextView) view.findViewById(R.id.text_remind);
        this.remindButton.setOnClickListener(remindClickListener);
        this.remindList.setAdapter(this.remindAdapter);
        // Starts the type 1 request; its result arrives in onGet.
        loadData(1, 1);
    }

    /**
     * Type 1 fetches the unread list for noticeId. Type 2 posts the reminder with data[0] as the
     * unread ids, so the caller must pass a String first. Any other type returns null.
     */
    public BaseObject onProcess(int type, int action, Object... data) {
        if (type == 1) {
            return new DataAcquirer<OnlineOneKeyRemindInfo>().get(OnlineServices.getUnreadNoticeListUrl(this.noticeId), new OnlineOneKeyRemindInfo());
        }else if (type == 2) {
            String unreadIds = (String) data[0];
            return new DataAcquirer<BaseObject>().post(OnlineServices.getVoiceRemindUrl(), OnlineServices.buildNoticeParams(this.noticeId, unreadIds), new BaseObject());
        }
        return null;
    }

    public void onGet(int type, int action, BaseObject baseObject, Object... data) {
        super.onGet(type, action, baseObject, data);
        if (type == 1) {
            OnlineOneKeyRemindInfo oneKeyRemindInfo = (OnlineOneKeyRemindInfo) baseObject;
            if (oneKeyRemindInfo != null) {

                // endTime is compared with the current time in milliseconds, so it must be an
                // epoch time in ms. Before the end with no reminder yet (remindTime 0), the button
                // is enabled only for school-service users, and other users see an explanation.
                // Before the end with a reminder already sent, its time is shown as HH:mm and the
                // button is disabled. After the end, the button shows ended and is disabled.
                if (System.currentTimeMillis() < oneKeyRemindInfo.endTime) {
                    this.remindButton.setText("一键提醒");
                    if (oneKeyRemindInfo.remindTime == 0) {
                        if (oneKeyRemindInfo.isSchoolService) {
                            this.remindButton.setEnabled(true);
                            this.timeText.setVisibility(View.GONE);
                            VdsAgent.onSetViewVisibility((View) this.timeText, View.GONE);
                        } else {
                            this.timeText.setVisibility(View.VISIBLE);
                            VdsAgent.onSetViewVisibility((View) this.timeText, View.VISIBLE);
                            this.timeText.setText("此功能当前仅支持校级用户");
                            this.remindButton.setEnabled(false);
                        }
                    } else {
                        this.timeText.setVisibility(View.VISIBLE);
                        VdsAgent.onSetViewVisibility((View) this.timeText, View.VISIBLE);
                          this.timeText.setText(new StringBuilder("已于").append(TimeUtils.formatTime(oneKeyRemindInfo.remindTime, "HH:mm")).append("发送电话语音提醒").toString());
                        this.remindButton.setText("已提醒");
                        this.remindButton.setEnabled(false);
                    }
                } else {
                    this.remindButton.setText("已结束");
                    this.remindButton.setEnabled(false);
                    this.timeText.setVisibility(View.GONE);
                    VdsAgent.onSetViewVisibility((View) this.timeText, View.GONE);
                }

                // Appended, not replaced; loading type 1 again would duplicate the rows. A null
                // reminders list would throw here.
                this.remindBeans.addAll(oneKeyRemindInfo.reminders);
                this.remindAdapter.notifyDataSetChanged();
            }
            return;
        } else if (type == 2) {
            // On success the screen shows a toast and closes; the list is not reloaded.
            ToastUtils.showShortToast(getContext(), "已经通知家长～");
            finish();
        }
    }

    /**
     * Logs the user id (an empty string when there is no user info), the notice id, the tap time
     * and unreadCount from the arguments. It then starts the type 2 request with "0" as its data.
     */
    private View.OnClickListener remindClickListener = new View.OnClickListener() {
        @Override
        @Instrumented
        public void onClick(View view) {
            VdsAgent.onClick(this, view);
            HashMap<String, String> map = new HashMap<>();
            map.put("user_id", BaseApp.getUserInfo() == null?"":BaseApp.getUserInfo().userId);
            map.put("notice_id", noticeId);
            map.put("reminding_time", System.currentTimeMillis() + "");
            map.put("reminding_users", unreadCount);
            BoxLogUtils.logEventWithParams("jxtb01", map, false);

            loadData(2, 1, "0");
        }
    };
}
