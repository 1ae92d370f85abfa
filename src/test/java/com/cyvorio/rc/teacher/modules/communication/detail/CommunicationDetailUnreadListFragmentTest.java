package com.cyvorio.rc.teacher.modules.communication.detail;

import com.cyvorio.rc.teacher.Teacher;
import com.cyvorio.rc.teacher.Touch;
import static org.junit.Assert.assertEquals;

import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.cyvorio.rc.teacher.MainActivity;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.login.AppDriver;
import com.cyvorio.rc.teacher.modules.schoolservice.homeschool.NoticeTipDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * 通知的未读列表: 家长会通知李明家长读了, 张丽家长没读; 王芳给张丽家长发短信提醒, 她那一行记为已提醒, 再打开也是
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class CommunicationDetailUnreadListFragmentTest {

    private MainActivity activity;

    @After
    public void closeApp() {
        AppDriver.started.pause().stop().destroy();
    }

    /** 未读列表里张丽家长那一行 (列表重绘后是新的一行) */
    private View row() {
        View name = Touch.find(activity.getTopFragment().getView(), "张丽家长");
        return name == null ? null : (View) name.getParent();
    }

    /** 点开沟通页上这条通知, 切到未读, 等张丽家长那一行显示 */
    private View openNotice() throws Exception {
        View notice = Touch.find(activity.getTopFragment().getView(), "周五下午开家长会，请准时参加。");
        while (!notice.hasOnClickListeners()) {
            notice = (View) notice.getParent();
        }
        Touch.tap(notice);
        Touch.waitFor(() -> activity.getTopFragment() instanceof CommunicationDetailNoticeFragment && row() != null);
        Touch.tap(activity.getTopFragment().getView().findViewById(R.id.ll_tab_right));
        // 未读页滑进来 (宿主不画帧, 由这里推动翻页的动画)
        View pager = activity.getTopFragment().getView().findViewById(R.id.viewPager);
        Touch.waitFor(() -> {
            pager.computeScroll();
            return row() != null && row().getGlobalVisibleRect(new android.graphics.Rect());
        });
        return row();
    }

    @Test
    public void anUnreadParentIsRemindedBySms() throws Exception {
        activity = Teacher.start();
        Teacher.openTab(activity, "沟通");
        Teacher.closeGuide(activity, "点这里发布通知、口语作业和调查");
        Touch.waitFor(() -> Touch.find(activity.getTopFragment().getView(), "周五下午开家长会，请准时参加。") != null);
        View row = openNotice();
        assertEquals("未读(1)", ((TextView) activity.getTopFragment().getView().findViewById(R.id.tv_tab_right)).getText().toString());
        assertEquals("未读", ((TextView) row.findViewById(R.id.tv_status)).getText().toString());
        Touch.tap(row.findViewById(R.id.tv_remind));
        View root = activity.getTopFragment().getView().getRootView();
        Touch.waitFor(() -> root.findViewById(R.id.rl_remind_note) != null
                && root.findViewById(R.id.rl_remind_note).getGlobalVisibleRect(new android.graphics.Rect()));
        Touch.tap(root.findViewById(R.id.rl_remind_note));
        Touch.waitFor(() -> ShadowToast.showedToast("提醒成功")
                && "已提醒".equals(((TextView) row().findViewById(R.id.tv_status)).getText().toString()));

        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Touch.waitFor(() -> !(activity.getTopFragment() instanceof CommunicationDetailNoticeFragment));
        assertEquals("已提醒", ((TextView) openNotice().findViewById(R.id.tv_status)).getText().toString());
    }
    /** 李华的四年级1班有两位学生的家长还没绑定: 打开通知时提示绑定率, 从提示邀请; 通知的未读里他们写着未绑定, 点邀请, 把通知分享到微信 */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void anUnboundParentIsInvitedToBind() throws Exception {
        activity = Teacher.logIn("10011");
        Teacher.openTab(activity, "沟通");
        Teacher.closeGuide(activity, "点这里发布通知、口语作业和调查");
        Touch.waitFor(() -> Touch.find(activity.getTopFragment().getView(), "下周一交春游回执。") != null);
        View notice = Touch.find(activity.getTopFragment().getView(), "下周一交春游回执。");
        while (!notice.hasOnClickListeners()) {
            notice = (View) notice.getParent();
        }
        Touch.tap(notice);
        // 打开时提示绑定率: 三位学生的家长里两位没绑定; 点微信邀请, 把通知分享到微信, 关上提示
        Touch.waitFor(() -> activity.getTopFragment() instanceof NoticeTipDialog && Touch.find(activity.getTopFragment().getView(), "2位家长未绑定") != null);
        View tip = activity.getTopFragment().getView();
        Touch.waitFor(() -> tip.findViewById(R.id.share_weixin_btn).getGlobalVisibleRect(new android.graphics.Rect()));
        Touch.assertShown(Touch.find(tip, "绑定率 33%"));
        // 弹框放大出来
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(800));
        Touch.screenshot(activity, "notice_bind_tip");
        Touch.tap(tip.findViewById(R.id.share_weixin_btn));
        android.content.Intent invited = org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity();
        android.content.Intent invite = invited.getParcelableExtra(android.content.Intent.EXTRA_INTENT, android.content.Intent.class);
        assertEquals("请家长加入班级查看通知 " + server.StandInServer.url() + "/share/home-school?from=teacher",
                (invite != null ? invite : invited).getStringExtra(android.content.Intent.EXTRA_TEXT));
        Touch.waitFor(() -> server.Store.find("notices", "noticeId", "60003").optInt("invitedToBind") == 1);
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Touch.waitFor(() -> !tip.isShown() && activity.getTopFragment() instanceof CommunicationDetailNoticeFragment && activity.getTopFragment().getView() != null
                && "未读(2)".equals(((TextView) activity.getTopFragment().getView().findViewById(R.id.tv_tab_right)).getText().toString()));
        Touch.tap(activity.getTopFragment().getView().findViewById(R.id.ll_tab_right));
        View pager = activity.getTopFragment().getView().findViewById(R.id.viewPager);
        Touch.waitFor(() -> {
            pager.computeScroll();
            View name = Touch.find(activity.getTopFragment().getView(), "刘洋");
            return name != null && name.getGlobalVisibleRect(new android.graphics.Rect());
        });
        View row = (View) Touch.find(activity.getTopFragment().getView(), "刘洋").getParent();
        assertEquals("未绑定", ((TextView) row.findViewById(R.id.tv_status)).getText().toString());
        Touch.screenshot(activity, "notice_unbound");
        Touch.tap(row.findViewById(R.id.tv_invite_bind));
        View root = activity.getTopFragment().getView().getRootView();
        Touch.waitFor(() -> root.findViewById(R.id.share_weixin_btn) != null
                && root.findViewById(R.id.share_weixin_btn).getGlobalVisibleRect(new android.graphics.Rect()));
        Touch.screenshot(activity, "notice_invite_share");
        Touch.tap(root.findViewById(R.id.share_weixin_btn));
        Touch.waitFor(() -> activity.getTopFragment() instanceof CommunicationDetailNoticeFragment);
        android.content.Intent shared = org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity();
        android.content.Intent sent = shared.getParcelableExtra(android.content.Intent.EXTRA_INTENT, android.content.Intent.class);
        assertEquals("请家长加入班级查看通知 " + server.StandInServer.url() + "/share/home-school?from=teacher",
                (sent != null ? sent : shared).getStringExtra(android.content.Intent.EXTRA_TEXT));
    }
}
