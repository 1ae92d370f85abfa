/*
 * Covers the popups that the online config lists for a user. Each test logs in a seeded user
 * through Teacher.logIn and waits for each dialog to reach the top. It screenshots the dialog once
 * its open animation has stopped, then taps its button. It then checks the page that opened or the
 * record the server's Store kept, before the queue shows the next popup. The helpers work across
 * the whole fragment stack, because a popup can already cover the page that the previous one
 * opened. Screenshots use native graphics on a 360×640 dp screen.
 */
package com.cyvorio.rc.teacher.modules.main;

import static com.cyvorio.rc.teacher.Teacher.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;

import com.cyvorio.rc.teacher.MainActivity;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.Teacher;
import com.cyvorio.rc.teacher.Touch;
import com.cyvorio.rc.commons.widgets.RoundedBitmapDisplayer;
import com.cyvorio.rc.teacher.modules.OnlineServices;
import com.cyvorio.rc.teacher.modules.classgroup.settings.SelectTransferClassFragment;
import com.cyvorio.rc.teacher.modules.dialog.AcceptProtocolNewDialog;
import com.cyvorio.rc.teacher.modules.dialog.ClassUpgradeDialog;
import com.cyvorio.rc.teacher.modules.dialog.CreateClassRewardDialog;
import com.cyvorio.rc.teacher.modules.dialog.CreateClassTeacherRewardDialog;
import com.cyvorio.rc.teacher.modules.dialog.EnhanceActivityDialog;
import com.cyvorio.rc.teacher.modules.dialog.MathReportPrizeRewardDialog;
import com.cyvorio.rc.teacher.modules.dialog.MathReportShareDialog;
import com.cyvorio.rc.teacher.modules.dialog.SummerHolidayDialog;
import com.cyvorio.rc.teacher.modules.dialog.TransferClassDialog;
import com.cyvorio.rc.teacher.modules.dialog.TransferClassProcessDialog;
import com.cyvorio.rc.teacher.modules.dialog.TransferClassResultDialog;
import com.cyvorio.rc.teacher.modules.homework.practice.SelectClassForPracticeFragment;
import com.solsabex.framework.app.fragment.DialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

import server.StandInServer;
import server.Store;

/**
 * 在线配置列出的弹框: 登录后首页逐个弹出, 点弹框的按钮到下一页, 关掉一个弹下一个
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class ConfigPopupsTest {

    /** 等这个弹框(或页面)显示在最上面 */
    @SuppressWarnings("unchecked")
    private static <T extends Fragment> T shown(MainActivity activity, Class<T> screen) throws Exception {
        // Requires isShown as well as the class and the view, so a dialog whose view exists but is
        // not yet visible does not count. The unchecked cast is backed by the isInstance test
        // inside the wait.
        waitFor(() -> screen.isInstance(activity.getTopFragment()) && activity.getTopFragment().getView() != null
                && activity.getTopFragment().getView().isShown());
        return (T) activity.getTopFragment();
    }

    /** 弹框缩放淡入完了再截图: 用户看到的是停下来的面板 */
    private static void screenshot(MainActivity activity, DialogFragment<?> dialog, String name) throws Exception {
        // The first child of the dialog root is the panel that scales and fades in. The screenshot
        // waits until its alpha and horizontal scale have both reached 1.
        View panel = dialog.getRootView().getChildAt(0);
        waitFor(() -> panel.getAlpha() == 1 && panel.getScaleX() == 1);
        Touch.screenshot(activity, name);
    }

    private static View text(Fragment screen, String text) {
        // Fails with the missing text and the screen's class name, rather than passing a null to a
        // later tap.
        View view = Touch.find(screen.getView(), text);
        assertNotNull("no \"" + text + "\" on " + screen.getClass().getSimpleName(), view);
        return view;
    }

    private static WebView webView(View view) {
        // Depth-first: the view itself first, then each child in order. Returns the first WebView
        // found, or null for a tree without one.
        if (view instanceof WebView) {
            return (WebView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = webView(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** 打开了的页面(队列里的下一个弹框可能已盖在上面), 页面上有text */
    private static Fragment opened(MainActivity activity, Class<?> screen, String text) throws Exception {
        // Searches every sub-fragment, not only the top one, because the queue may already have
        // put the next popup over the page. The same filter runs again after the wait to return
        // the match.
        waitFor(() -> activity.getSubFragments().stream()
                .anyMatch(page -> screen.isInstance(page) && Touch.find(page.getView(), text) != null));
        return activity.getSubFragments().stream()
                .filter(page -> screen.isInstance(page) && Touch.find(page.getView(), text) != null).findFirst().get();
    }

    /** 网页打开: 标题栏是title, 页面是替身服务器上的path */
    private static String pageShown(MainActivity activity, String title, String path) throws Exception {
        // 页面回到前台时执行脚本 (javascript:handleJSByNative), 最后加载的不一定是页面: 读页面打开的地址
        String url = OnlineServices.appendCommonParams(opened(activity, WebFragment.class, title).getArguments().getString(WebFragment.WEBURL));
        // The URL is checked by prefix, so the parameters that appendCommonParams adds do not
        // affect the check. The full URL is returned so a test can check them itself.
        assertTrue(url, url.startsWith(StandInServer.url() + path));
        return url;
    }

    @Test
    public void queueShowsTheSecondPopUpWhenTheFirstCloses() throws Exception {
        // User 10031's config queues the teacher reward popup first and the math report share
        // popup second. The second must not exist while the first is open.
        MainActivity activity = Teacher.logIn("10031");
        CreateClassTeacherRewardDialog reward = shown(activity, CreateClassTeacherRewardDialog.class);
        text(reward, "创建班级并邀请学生加入, 可领50金币");
        screenshot(activity, reward, "popup_teacher_reward");
        assertFalse(activity.getSubFragments().stream().anyMatch(page -> page instanceof MathReportShareDialog));
        // The share dialog comes up only after the reward's page has opened, which shows the queue
        // moving on once the first popup closes.
        Touch.tap(text(reward, "查看更多"));
        pageShown(activity, "建班奖励", "/h5/reward/create-class");

        MathReportShareDialog share = shown(activity, MathReportShareDialog.class);
        screenshot(activity, share, "popup_math_report_share");
        // The share dialog has no button text to search for, so its content image is the tap
        // target.
        Touch.tap(share.getView().findViewById(R.id.math_report_share_content_image));
        pageShown(activity, "数学学情报告", "/h5/math-report/share");
    }

    @Test
    public void rewardAndUpgradePopUpsOpenTheirPages() throws Exception {
        MainActivity activity = Teacher.logIn("10032");
        CreateClassRewardDialog reward = shown(activity, CreateClassRewardDialog.class);
        text(reward, "您已完成创建班级任务, 奖励已发放");
        screenshot(activity, reward, "popup_new_user_reward");
        Touch.tap(text(reward, "查看奖励"));
        // The reward page URL carries the user's token, and the server records a dialog event with
        // id 6001 for this user.
        assertTrue(pageShown(activity, "新手任务奖励", "/h5/task/reward?").contains("token=10032"));
        waitFor(() -> Store.find("dialogEvents", "userId", "10032") != null);
        assertEquals("6001", Store.find("dialogEvents", "userId", "10032").getString("id"));

        ClassUpgradeDialog upgrade = shown(activity, ClassUpgradeDialog.class);
        text(upgrade, "新学期到了, 您的班级将升入新年级");
        // The class name inside the upgrade dialog arrives after the dialog opens, so the
        // screenshot waits for it.
        waitFor(() -> Touch.find(upgrade.getView(), "三年级5班") != null);
        screenshot(activity, upgrade, "popup_class_upgrade");
        Touch.tap(text(upgrade, "一键升级"));
        pageShown(activity, "班级升级", "/h5/class/upgrade");
    }

    @Test
    public void prizeAndSummerPopUpsOpenTheirPages() throws Exception {
        MainActivity activity = Teacher.logIn("10033");
        MathReportPrizeRewardDialog prize = shown(activity, MathReportPrizeRewardDialog.class);
        text(prize, "分享数学报告获得20金币");
        screenshot(activity, prize, "popup_math_report_prize");
        // The prize dialog's confirm is found by id rather than by text.
        Touch.tap(prize.getView().findViewById(R.id.math_report_reward_confirm));
        pageShown(activity, "恭喜获得奖励", "/h5/math-report/prize");

        SummerHolidayDialog summer = shown(activity, SummerHolidayDialog.class);
        // 海报 (600×300) 载入后占着弹框的宽, 高为宽的一半
        ImageView poster = summer.getView().findViewById(R.id.iv_center_img);
        waitFor(() -> poster.getDrawable() instanceof RoundedBitmapDisplayer.RoundedDrawable);
        Touch.assertShown(poster);
        // With the poster's 2:1 shape, a 300-pixel width must give a 150-pixel height. Integer
        // division rounds an odd width down.
        assertEquals(poster.getWidth() / 2, poster.getHeight());
        screenshot(activity, summer, "popup_summer_holiday");
        Touch.tap(text(summer, "去布置暑假练习"));
        pageShown(activity, "暑假练习", "/h5/holiday/summer");
    }

    @Test
    public void transferPopUpsAskAcceptAndReport() throws Exception {
        MainActivity activity = Teacher.logIn("10034");
        TransferClassDialog ask = shown(activity, TransferClassDialog.class);
        text(ask, "亲爱的老师：\n新学期，您要继续带原来的班吗？");
        screenshot(activity, ask, "popup_transfer_ask");
        Touch.tap(text(ask, "要换班"));
        // Choosing to change class opens the class selection page, which lists one class. The
        // server then records selection "2" for this teacher.
        Fragment select = opened(activity, SelectTransferClassFragment.class, "四年级1班");
        assertEquals(1, ((ListView) select.getView().findViewById(R.id.lv_class_list)).getCount());
        waitFor(() -> Store.find("teacherSelections", "userId", "10034") != null);
        assertEquals("2", Store.find("teacherSelections", "userId", "10034").getString("selection"));

        TransferClassProcessDialog process = shown(activity, TransferClassProcessDialog.class);
        text(process, "四年级2班");
        text(process, "　　朱峰将四年级2班移交给您");
        // 没有空的标题行; 说明在按钮之上
        assertFalse(process.getView().findViewById(R.id.tv_title).isShown());
        // The transfer description must end no lower than the top of the decline button.
        assertTrue(text(process, "　　朱峰将四年级2班移交给您").getBottom() <= text(process, "暂不接收").getTop());
        screenshot(activity, process, "popup_transfer_process");
        Touch.tap(text(process, "接收班级"));
        // Accepting moves class 20035 to this teacher in the server's records before the result
        // dialog is awaited.
        waitFor(() -> "10034".equals(Store.find("classes", "classId", "20035").optString("teacherId")));

        TransferClassResultDialog result = shown(activity, TransferClassResultDialog.class);
        text(result, "班级转让成功");
        screenshot(activity, result, "popup_transfer_result");
        Touch.tap(text(result, "查看更多新学期活动"));
        pageShown(activity, "班级转让成功", "/h5/term/activities");
    }

    @Test
    public void privacyPopUpAgreesOnce() throws Exception {
        MainActivity activity = Teacher.logIn("10036");
        AcceptProtocolNewDialog privacy = shown(activity, AcceptProtocolNewDialog.class);
        // Robolectric 的 WebView 不加载页面: 由测试报告协议页加载完
        WebView page = webView(privacy.getView());
        shadowOf(page).getWebChromeClient().onProgressChanged(page, 100);
        Touch.screenshot(activity, "popup_privacy");
        // Agreeing closes the dialog back to the main screen and sets this user's privacy status
        // to "1" on the server.
        Touch.tap(text(privacy, "同意"));
        shown(activity, MainFragment.class);
        waitFor(() -> "1".equals(Store.find("users", "userId", "10036").optString("privacyStatus")));
    }

    /** 东城第一小学办着数学期中复习: 教数学的李明打开布置页签弹出期中复习, 点去布置到数学的期中复习 */
    @Test
    public void midtermPopUpOnTheAssignTabOpensTheReview() throws Exception {
        MainActivity activity = Teacher.logIn("10002");
        // This popup belongs to the assign tab, so it shows only after that tab is opened, not
        // right after login.
        Teacher.openTab(activity, "布置");
        EnhanceActivityDialog pop = shown(activity, EnhanceActivityDialog.class);
        // 弹框淡入 (200 ms) 后截图
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        Touch.screenshot(activity, "popup_midterm");
        // The dialog's confirm leads to the class selection page for practice.
        Touch.tap(pop.getView().findViewById(R.id.dialog_confirm));
        shown(activity, SelectClassForPracticeFragment.class);
        Touch.screenshot(activity, "popup_midterm_review");
    }
}
