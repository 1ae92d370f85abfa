package com.cyvorio.rc.teacher.modules.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvorio.rc.teacher.MainActivity;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.beans.OnlineLoginInfo;
import com.cyvorio.rc.teacher.modules.database.tables.UserTable;
import com.cyvorio.rc.teacher.modules.main.MainFragment;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.solsabex.framework.app.fragment.BaseSubFragment;
import com.solsabex.framework.database.DataBaseManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;

import server.StandInServer;
import server.Store;

/**
 * 老师登录后的聊天: 从沟通页的消息进入班级群和家长单聊
 */
@RunWith(RobolectricTestRunner.class)
public class IMChatTest {

    private MainActivity activity;

    @Test
    public void teacherTextsClassGroupMutesItAndSeesWhoRead() throws Exception {
        startLoggedIn();
        IMChatFragment group = openConversation("三年级1班");
        EditText input = (EditText) group.getView().findViewById(R.id.ed_chat_input);
        waitFor(input::isEnabled);
        assertEquals("三年级1班", text(group, R.id.tv_title_name));
        send(group, "明天带直尺");
        send(group, "周五开家长会");
        List<EMMessage> sent = EMClient.getInstance().chatManager().getConversation("g20001").getAllMessages();
        assertEquals(2, sent.size());
        assertEquals(2, ((RecyclerView) group.getView().findViewById(R.id.recyclerview)).getAdapter().getItemCount());

        // 群设置: 全员禁言
        group.getView().findViewById(R.id.iv_title_more).performClick();
        waitFor(() -> top() instanceof IMChatGroupManagerFragment && top().getView() != null);
        View silent = top().getView().findViewById(R.id.iv_switch_silent_status);
        waitFor(() -> "三年级1班".equals(text(top(), R.id.tv_group_name)));
        silent.performClick();
        waitFor(silent::isSelected);
        assertEquals(1, Store.find("imGroups", "groupId", "g20001").getInt("isSilent"));
        ((IMChatGroupManagerFragment) top()).finish();
        waitFor(() -> top() == group);
        waitFor(() -> group.getView().findViewById(R.id.tv_title_silent).getVisibility() == View.VISIBLE);

        // 李明家长看了第一条; 再进群, 第一条显示已读人数, 点开看谁读了
        Store.table("imReads").add(new JSONObject().put("groupId", "g20001").put("messageId", sent.get(0).getMsgId())
                .put("userId", "50001"));
        group.getView().findViewById(R.id.iv_title_back).performClick();
        IMChatFragment again = openConversation("三年级1班");
        ((RecyclerView) again.getView().findViewById(R.id.recyclerview)).scrollToPosition(0);
        waitFor(() -> find(again.getView(), "1/2未读") != null);
        find(again.getView(), "1/2未读").performClick();
        waitFor(() -> top() instanceof MessageReadStatusFragment && top().getView() != null && "已读(1)".equals(text(top(), R.id.tv_read_title)));
        assertEquals("未读(1)", text(top(), R.id.tv_un_read_title));
        top().getView().findViewById(R.id.tv_read_title).performClick();
        waitFor(() -> find(top().getView(), "李明家长") != null);
    }

    private void startLoggedIn() throws Exception {
        StandInServer.start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        // 登录后应用存下的用户: 登录答复里的用户
        OnlineLoginInfo login = new OnlineLoginInfo();
        login.parse(StandInServer.ok(Store.find("users", "userId", "10001")));
        DataBaseManager.getInstance().getTable(UserTable.class).insertOrUpdate(login.userItem);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> top() instanceof MainFragment && find(activity.getWindow().getDecorView(), "沟通") != null);
        assertEquals("10001", EMClient.getInstance().getCurrentUser());
    }

    /** 沟通 → 消息, 点开一个会话 */
    private IMChatFragment openConversation(String title) throws Exception {
        waitFor(() -> top() instanceof MainFragment);
        find(activity.getWindow().getDecorView(), "沟通").performClick();
        idle();
        ((ViewPager) activity.getWindow().getDecorView().findViewById(R.id.pager)).setCurrentItem(1);
        waitFor(() -> row(title) >= 0);
        ((ListView) activity.getWindow().getDecorView().findViewById(R.id.lv_message)).performItemClick(null, row(title), 0);
        waitFor(() -> top() instanceof IMChatFragment && top().getView() != null);
        return (IMChatFragment) top();
    }

    private BaseSubFragment top() {
        return activity.getTopFragment();
    }

    private static String text(BaseSubFragment fragment, int id) {
        return ((TextView) fragment.getView().findViewById(id)).getText().toString();
    }

    private void send(IMChatFragment chat, String text) throws Exception {
        ((EditText) chat.getView().findViewById(R.id.ed_chat_input)).setText(text);
        chat.getView().findViewById(R.id.tv_send_btn).performClick();
        idle();
    }

    private int row(String title) {
        View view = activity.getWindow().getDecorView().findViewById(R.id.lv_message);
        if (!(view instanceof ListView)) {
            return -1;
        }
        ListView list = (ListView) view;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (String.valueOf(list.getAdapter().getItem(i)).startsWith(title)) {
                return i;
            }
        }
        return -1;
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString()) && view.isShown()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void idle() throws InterruptedException {
        for (int i = 0; i < 5; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call() && System.currentTimeMillis() < end) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.call());
    }
}
