/*
 * Drives the listening module end to end under Robolectric. Each test logs in as teacher 10001 and
 * opens a module scene through the ModuleManager system service. It then taps views with Touch and
 * polls the activity's top fragment with waitFor until the expected screen and text appear. The
 * MediaPlayer shadow gets a media-info provider that records every data source into played, so a
 * test can check which audio file the player was handed. Results outside the UI, such as history
 * rows, favourites, shares and orders, are checked by querying server.Store for user 10001. The
 * @After broadcast unloads the player so the next test starts with a new one.
 */
package com.cyvorio.bukelistening;

import com.cyvorio.rc.teacher.Touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import com.cyvorio.bukelistening.fragment.CourseDetailFragment;
import com.cyvorio.bukelistening.dialog.CoursePaymentDialog;
import com.cyvorio.bukelistening.fragment.CoursePaymentFragment;
import com.cyvorio.bukelistening.fragment.PlayAudioFragment;
import com.cyvorio.bukelistening.dialog.ShareToUserDialog;
import com.cyvorio.bukelistening.mine.BukeListenFavoritFragment;
import com.cyvorio.bukelistening.fragment.BukeListenHistoryFragment;
import com.cyvorio.bukelistening.mine.ListenDownloadFragment;
import com.cyvorio.bukelistening.mine.MineListenFragment;
import com.cyvorio.bukelistening.download.ListenDownloadManager;
import com.cyvorio.rc.commons.payment.NewPayFragment;
import com.cyvorio.rc.commons.services.module.ModuleManager;
import com.cyvorio.rc.teacher.MainActivity;
import com.cyvorio.rc.teacher.modules.login.AppDriver;
import com.cyvorio.rc.teacher.modules.main.MainFragment;
import com.solsabex.framework.app.activity.Screens;
import com.solsabex.framework.utils.MsgCenter;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/**
 * 听力课程: 老师从模块入口打开课程, 免费的一节经Android的播放器播放并记入播放记录, 收藏再取消, 下载再清空, 送给同学,
 * "我的"里看订阅、消息和收听足迹, 购买时支付页答未支付
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class ListeningTest {

    private MainActivity activity;
    /**
     * Data sources handed to MediaPlayer, one entry each time the provider is asked, duplicates
     * kept; JUnit makes a new test instance per test, so the list starts empty in each test.
     */
    private final List<String> played = new ArrayList<String>();

    @Before
    public void startLoggedIn() throws Exception {
        // Order matters here: the media-info provider below is installed before login, so it is
        // already in place when any screen starts playback.
        server.StandInServer.start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // The media service is bound before any module screen opens, since the player screens play
        // through it.
        Screens.bindMediaService();
        // 宿主的MediaPlayer: 每个音频90分钟. 播放位置存在应用的数据库里, 同一JVM的各用例接着上次的位置播,
        // 音频要长到这些用例都播不完 (播完时播放页上弹出结束框); 只有一个用例播的"天为什么是蓝的"是它本来的2秒, 播得完
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            // Records the source before answering, so waitFor on played can prove a given file was
            // opened even if playback later fails.
            played.add(dataSource(source));
            // MediaInfo takes the duration and the preparation delay in ms; for example
            // ".../section_3021.wav" gets 2000 ms (shown as 00:02), any other source 5,400,000 ms
            // (90 minutes), and both prepare with no delay.
            return new ShadowMediaPlayer.MediaInfo(dataSource(source).contains("section_3021.wav") ? 2000 : 5400000, 0);
        });
        // 种子老师(10001)在登录页登录
        activity = com.cyvorio.rc.teacher.Teacher.start();
        // openScene passes the top fragment as the MainFragment host, so login must have landed on
        // MainFragment before any test opens a scene.
        waitFor(() -> activity.getTopFragment() instanceof MainFragment);
    }

    /** 模块卸载时播放管理放下这次的播放器, 下一个用例重新建立(如同新的进程) */
    @After
    public void unloadPlayer() {
        MsgCenter.sendLocalBroadcast(new Intent("action_buke_listening_manager_unload"));
        // 广播的消息排在下一帧的排版之后: 推进一帧的时钟它才送到
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** 交给MediaPlayer的地址 */
    private static String dataSource(DataSource source) {
        // Reads the private dataSource field by reflection; a reflection failure is rethrown as
        // IllegalStateException, which fails whatever playback asked for the media info.
        try {
            java.lang.reflect.Field field = DataSource.class.getDeclaredField("dataSource");
            field.setAccessible(true);
            return (String) field.get(source);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Polls for up to Touch.LIMIT ms of wall time; each round sleeps 50 ms of real time and
     * advances the main looper clock by 50 ms, so posted work, network callbacks and animations
     * run in between. The final assert checks the condition once more, so a condition that turns
     * true right at the deadline still passes, and a timeout fails as a plain assertion.
     */
    private void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + Touch.LIMIT;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue(condition.getAsBoolean());
    }

    private static boolean hasText(View root, String text) {
        // AppDriver.text returns null when no view under root shows the text, so this is a
        // presence check that never throws on absent text.
        return AppDriver.text(root, text) != null;
    }

    private <T> T openScene(String scene, Bundle args, Class<T> screen) throws InterruptedException {
        // The module manager is looked up under its system service name; any other name returns
        // nothing to cast.
        ModuleManager moduleManager = (ModuleManager) activity.getSystemService("com.cyvorio.module_manager");
        moduleManager.showModuleWithArg((MainFragment) activity.getTopFragment() instanceof MainFragment
                ? (MainFragment) activity.getTopFragment() : null, "bukelistening", scene, args);
        // Waiting for the view as well as the type keeps callers from calling getView() on a
        // fragment that is on top but not yet inflated.
        waitFor(() -> screen.isInstance(activity.getTopFragment()) && activity.getTopFragment().getView() != null);
        return screen.cast(activity.getTopFragment());
    }

    /**
     * Opens course 301's detail, starts listening and returns the player page; four tests begin
     * this way.
     */
    private PlayAudioFragment playCourse301() throws InterruptedException {
        Bundle args = new Bundle();
        args.putString("bundle_args_course_id", "301");
        CourseDetailFragment detail = openScene("courseDetail", args, CourseDetailFragment.class);
        // 等课程信息("人在学"与开始听的一节一起填上): 听过一次后底部播放条也显示"守株待兔", 课程信息回来前点"开始听"没有反应 (原先在这里等满5分钟)
        waitFor(() -> hasText(detail.getView(), "守株待兔") && hasText(detail.getView(), "人在学"));
        Touch.tap(detail.getView().findViewById(R.id.tv_begin_listen));
        // The player instance is captured only after its view exists, so callers can search it at
        // once.
        waitFor(() -> activity.getTopFragment() instanceof PlayAudioFragment && activity.getTopFragment().getView() != null);
        return (PlayAudioFragment) activity.getTopFragment();
    }

    /** 点播放页写着返回的返回键回到课程详情, 再点详情的返回回到首页 (各页滑出屏幕后露出下面的一页) */
    private void leavePlayerAndCourse(PlayAudioFragment player) throws InterruptedException {
        Touch.tap(Touch.find(player.getView(), "返回"));
        // Checking that the old view is gone as well as the top fragment means the next tap lands
        // only after the slide-out ends, not on the page that is still leaving.
        waitFor(() -> activity.getTopFragment() instanceof CourseDetailFragment && player.getView() == null);
        CourseDetailFragment course = (CourseDetailFragment) activity.getTopFragment();
        Touch.tap(Touch.find(course.getView(), "返回"));
        waitFor(() -> activity.getTopFragment() instanceof MainFragment && course.getView() == null);
    }

    /** 播放页收藏图标的资源, 节目信息回来前没有图标(0) */
    private static int collectIcon(PlayAudioFragment player) {
        android.graphics.drawable.Drawable icon = ((android.widget.ImageView) player.getView().findViewById(R.id.iv_collection)).getDrawable();
        // The shadow gives the drawable resource id the icon was created from, so tests compare it
        // directly with R.drawable ids.
        return icon == null ? 0 : shadowOf(icon).getCreatedFromResId();
    }

    private static String text(View root, int id) {
        // A missing id makes findViewById return null and this throw NullPointerException, which
        // ends the surrounding waitFor with an error instead of a timeout.
        return ((android.widget.TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void freeSectionPlaysToItsEndAndShowsFinishedInHistory() throws Exception {
        Bundle args = new Bundle();
        args.putString("bundle_args_course_id", "302");
        CourseDetailFragment detail = openScene("courseDetail", args, CourseDetailFragment.class);
        waitFor(() -> hasText(detail.getView(), "天为什么是蓝的") && hasText(detail.getView(), "人在学"));
        Touch.tap(detail.getView().findViewById(R.id.tv_begin_listen));
        waitFor(() -> activity.getTopFragment() instanceof PlayAudioFragment && activity.getTopFragment().getView() != null);
        PlayAudioFragment player = (PlayAudioFragment) activity.getTopFragment();
        // Course 302's first section is section_3021.wav, the only source the provider gives a
        // 2-second length, so this wait proves the short file was opened.
        waitFor(() -> played.stream().anyMatch(source -> source.contains("section_3021.wav")));
        // 播到结尾 (2秒): 试听的一节听完时弹出结束框, 关掉它
        waitFor(() -> "00:02".equals(text(player.getView(), R.id.tv_total_time)));
        // With a 2-second track, the looper steps in waitFor move playback to the end, which pops
        // up the end dialog on top of the player.
        waitFor(() -> activity.getTopFragment() instanceof com.cyvorio.bukelistening.dialog.PlayEndDialog);
        // 结束框的面板缩放淡入后: 试听已结束
        View end = activity.getTopFragment().getView();
        // The panel is the title's grandparent; waiting for its alpha to reach 1 keeps the
        // assertion and screenshot from running mid-fade.
        View panel = (View) end.findViewById(R.id.tv_giving_title).getParent().getParent();
        waitFor(() -> panel.getAlpha() == 1f);
        Touch.assertShown(Touch.find(end, "试听已结束"));
        Touch.screenshot(activity, "listen_play_end");
        Touch.tap(activity.getTopFragment().getView().findViewById(R.id.iv_close));
        // Comparing with the same player instance shows that closing the dialog returned to that
        // page and did not create a new one.
        waitFor(() -> activity.getTopFragment() == player);

        leavePlayerAndCourse(player);
        MineListenFragment mine = openScene("BukeMineListenFragment", new Bundle(), MineListenFragment.class);
        Touch.tap(mine.getView().findViewById(R.id.mine_listen_play_record));
        // 播放记录里这一节记为听完, 收听时长是播放的约2秒
        waitFor(() -> activity.getTopFragment() instanceof BukeListenHistoryFragment && activity.getTopFragment().getView() != null
                && hasText(activity.getTopFragment().getView(), "天为什么是蓝的"));
        Touch.assertShown(Touch.find(activity.getTopFragment().getView(), "完成"));
        // findFirst().get() throws NoSuchElementException if no history row for section 3021
        // exists, so a missing row fails here.
        org.json.JSONObject row = server.Store.where("listenHistory", "userId", "10001").stream()
                .filter(history -> "3021".equals(history.optString("sectionId"))).findFirst().get();
        // The row itself is the failure message, so a short listenTime shows the whole stored
        // record.
        assertTrue(String.valueOf(row), row.getLong("listenTime") >= 1);
        Touch.screenshot(activity, "listen_history_finished");
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void sectionIsFavouritedAndUnfavourited() throws Exception {
        PlayAudioFragment player = playCourse301();
        View collect = player.getView().findViewById(R.id.iv_collection);
        // 节目信息回来前收藏图标还没有, 点了不算 (原先这里点早了就等满5分钟)
        waitFor(() -> collectIcon(player) == R.drawable.play_page_uncollect_icon);
        Touch.tap(collect);
        // The toast confirms the server accepted the favourite before the test leaves the player.
        waitFor(() -> ShadowToast.showedToast("收藏成功"));
        leavePlayerAndCourse(player);
        BukeListenFavoritFragment favourites = openScene("BukeListenFavoritFragment", new Bundle(), BukeListenFavoritFragment.class);
        waitFor(() -> hasText(favourites.getView(), "守株待兔"));
        // 收藏的一节打开播放页, 点"课程"打开这门课的详情, 返回回到播放页, 在那里取消收藏
        Touch.tapItem((android.widget.AdapterView<?>) favourites.getView().findViewById(R.id.buke_listen_favorit_fragment_list), 0);
        waitFor(() -> activity.getTopFragment() instanceof PlayAudioFragment && activity.getTopFragment().getView() != null);
        PlayAudioFragment again = (PlayAudioFragment) activity.getTopFragment();
        // The reopened player must show the collected icon, proving the state came back from the
        // server and not from the old page.
        waitFor(() -> collectIcon(again) == R.drawable.play_page_collect_icon);
        // 上面的返回写着它是什么; 进度条不盖着课程
        Touch.assertShown(Touch.find(again.getView(), "返回"));
        Touch.assertShown(Touch.find(again.getView(), "课程"));
        // Both rects are in window coordinates, so intersects() compares the label and the
        // progress bar as drawn on screen.
        Rect word = new Rect();
        Rect bar = new Rect();
        Touch.find(again.getView(), "课程").getGlobalVisibleRect(word);
        again.getView().findViewById(R.id.play_progress_bar).getGlobalVisibleRect(bar);
        assertFalse(Rect.intersects(word, bar));
        Touch.screenshot(activity, "listen_player");
        Touch.tap(again.getView().findViewById(R.id.iv_goto_course_detail));
        waitFor(() -> activity.getTopFragment() instanceof CourseDetailFragment && activity.getTopFragment().getView() != null
                && hasText(activity.getTopFragment().getView(), "成语故事"));
        // The title joins the course status and name with " | ".
        assertEquals("已完结 | 成语故事", text(activity.getTopFragment().getView(), R.id.tv_course_name));
        CourseDetailFragment course = (CourseDetailFragment) activity.getTopFragment();
        Touch.screenshot(activity, "listen_player_course");
        // 点写着返回的返回键: 详情滑出屏幕后露出播放页
        Touch.tap(Touch.find(course.getView(), "返回"));
        waitFor(() -> activity.getTopFragment() == again && course.getView() == null);
        Touch.tap(again.getView().findViewById(R.id.iv_collection));
        // Unfavouriting deletes the stored row, so the wait ends when user 10001 has no
        // listenCollections rows at all.
        waitFor(() -> server.Store.where("listenCollections", "userId", "10001").isEmpty());
        // 播放页的返回回到收藏列表
        Touch.tap(Touch.find(again.getView(), "返回"));
        // The same favourites instance comes back, so the list was kept underneath the pages
        // opened from it.
        waitFor(() -> activity.getTopFragment() == favourites);
    }

    @Test
    public void mineShowsSubscriptionsMessagesAndRecord() throws Exception {
        MineListenFragment mine = openScene("BukeMineListenFragment", new Bundle(), MineListenFragment.class);
        waitFor(() -> hasText(mine.getView(), "十万个为什么"));
        // The unread badge counts the one update message read on the next page.
        assertEquals("1", ((android.widget.TextView) mine.getView().findViewById(R.id.mine_listen_msg_new)).getText().toString());
        Touch.tap(mine.getView().findViewById(R.id.mine_listen_msg));
        waitFor(() -> activity.getTopFragment() instanceof com.cyvorio.bukelistening.mine.MineMsgFragment && activity.getTopFragment().getView() != null
                && hasText(activity.getTopFragment().getView(), "《十万个为什么》更新了"));
        assertTrue(hasText(activity.getTopFragment().getView(), "第1期：天为什么是蓝的"));
        // 收听足迹: 还没听过
        ((com.cyvorio.bukelistening.mine.MineMsgFragment) activity.getTopFragment()).finish();
        waitFor(() -> activity.getTopFragment() == mine);
        Touch.tap(mine.getView().findViewById(R.id.mine_listen_listen_record));
        waitFor(() -> activity.getTopFragment() instanceof com.cyvorio.bukelistening.mine.ListenRecordFragment
                && activity.getTopFragment().getView() != null && hasText(activity.getTopFragment().getView(), "实验小学"));
        assertTrue(hasText(activity.getTopFragment().getView(), "王芳"));
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void classmateStudyingTheCourseShowsTheirRecord() throws Exception {
        Bundle args = new Bundle();
        args.putString("bundle_args_course_id", "301");
        CourseDetailFragment detail = openScene("courseDetail", args, CourseDetailFragment.class);
        // 老师班里听过这门课的李明和赵强
        waitFor(() -> hasText(detail.getView(), "2人在学"));
        // Position 0 is the first classmate head, 李明, whose record page the wait below names.
        Touch.tapItem((android.widget.AdapterView<?>) detail.getView().findViewById(R.id.hlv_student_head_portrait), 0);
        waitFor(() -> activity.getTopFragment() instanceof com.cyvorio.bukelistening.mine.ListenRecordFragment
                && activity.getTopFragment().getView() != null && hasText(activity.getTopFragment().getView(), "李明的收听记录"));
        View record = activity.getTopFragment().getView();
        waitFor(() -> hasText(record.findViewById(R.id.buke_listen_record_fragment_list), "成语故事"));
        // The classmate's rank value is 1.
        assertEquals("1", ((android.widget.TextView) record.findViewById(R.id.buke_listen_record_fragment_rank_value)).getText().toString());
        // 收听足迹的格子
        Touch.assertShown(AppDriver.text(record.findViewById(R.id.buke_listen_record_fragment_list), "成语故事"));
        Touch.screenshot(activity, "listen_record_classmate");
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void sectionIsGivenToClassmates() throws Exception {
        PlayAudioFragment player = playCourse301();
        // 节目信息回来前"送给同学"不显示, 回来后(可分享)才显示
        assertTrue(!player.getView().findViewById(R.id.tv_share_to_classmate).isShown() || hasText(player.getView(), "守株待兔"));
        waitFor(() -> hasText(player.getView(), "守株待兔"));
        Touch.assertShown(Touch.find(player.getView(), "送给同学"));
        Touch.screenshot(activity, "listen_player_give");
        // 四个学生里先显示三个, 都选中送出
        Touch.tap(Touch.find(player.getView(), "送给同学"));
        waitFor(() -> activity.getTopFragment() instanceof ShareToUserDialog && activity.getTopFragment().getView() != null
                && hasText(activity.getTopFragment().getView(), "赵强"));
        Touch.screenshot(activity, "listen_give_to_classmates");
        com.solsabex.framework.app.fragment.BaseSubFragment dialog = activity.getTopFragment();
        Touch.tap(dialog.getView().findViewById(R.id.tv_confirm));
        // 弹框滑出屏幕后才不再盖着播放页
        waitFor(() -> ShadowToast.showedToast("赠送成功") && activity.getTopFragment() == player && dialog.getView() == null);
        // One share row is stored for each of the three classmates selected in the dialog.
        assertEquals(3, server.Store.where("listenShares", "userId", "10001").size());
        // 再送时只剩没收到的那位
        Touch.tap(player.getView().findViewById(R.id.tv_share_to_classmate));
        waitFor(() -> activity.getTopFragment() instanceof ShareToUserDialog && activity.getTopFragment().getView() != null
                && hasText(activity.getTopFragment().getView(), "陈静"));
        // A classmate who already received the section is left out of the second dialog.
        assertTrue(!hasText(activity.getTopFragment().getView(), "李明"));
    }

    @Test
    public void sectionIsDownloadedAndCleared() throws Exception {
        PlayAudioFragment player = playCourse301();
        waitFor(() -> hasText(player.getView(), "守株待兔"));
        // 下一节换到亡羊补牢, 上一节再回到守株待兔
        Touch.tap(Touch.find(player.getView(), "下一节"));
        waitFor(() -> text(player.getView(), R.id.tv_play_title).endsWith("亡羊补牢"));
        Touch.tap(Touch.find(player.getView(), "上一节"));
        waitFor(() -> text(player.getView(), R.id.tv_play_title).endsWith("守株待兔"));
        // Nothing waits on the download here; the wait on the downloads page covers both its start
        // and its finish.
        Touch.tap(player.getView().findViewById(R.id.iv_download));
        leavePlayerAndCourse(player);
        // 下载完的一节在"下载"里, 清空后就没了
        ListenDownloadFragment downloads = openScene("BukeListenDownloadFragment", new Bundle(), ListenDownloadFragment.class);
        // findViewById returns the first row's status view; GONE there is what the test treats as
        // a finished download.
        waitFor(() -> hasText(downloads.getView(), "守株待兔")
                && downloads.getView().findViewById(R.id.listen_download_item_status).getVisibility() == View.GONE);
        Touch.tap(downloads.getView().findViewById(R.id.listen_download_fragment_clear));
        waitFor(() -> activity.getTopFragment().getView() != null
                && activity.getTopFragment().getView().findViewById(R.id.listen_download_clear_dialog_confirm) != null);
        Touch.tap(activity.getTopFragment().getView().findViewById(R.id.listen_download_clear_dialog_confirm));
        waitFor(() -> downloads.getView().findViewById(R.id.listen_download_fragment_empty).getVisibility() == View.VISIBLE);
        // The persisted list is checked too, so clearing removed the stored records, not only the
        // shown rows.
        assertTrue(ListenDownloadManager.loadDownloadItems().isEmpty());
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void buyingACourseEndsUnpaid() throws Exception {
        Bundle args = new Bundle();
        args.putString("bundle_args_course_id", "301");
        CourseDetailFragment detail = openScene("courseDetail", args, CourseDetailFragment.class);
        waitFor(() -> hasText(detail.getView(), "画蛇添足"));
        // 内容介绍: 弹框写着课程名、几节和简介, 点关闭
        Touch.tap(detail.getView().findViewById(R.id.iv_introduce));
        waitFor(() -> activity.getTopFragment() instanceof CoursePaymentDialog && activity.getTopFragment().getView() != null);
        View intro = activity.getTopFragment().getView();
        assertTrue(hasText(intro, "成语故事"));
        // Advances the main clock 500 ms so posted dialog work has run before the screenshot.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        Touch.screenshot(activity, "course_introduction");
        Touch.tap(intro.findViewById(R.id.iv_course_payment_close));
        waitFor(() -> activity.getTopFragment() == detail);
        Touch.tap(detail.getView().findViewById(R.id.tv_unlock_course));
        waitFor(() -> activity.getTopFragment() instanceof CoursePaymentFragment && activity.getTopFragment().getView() != null && hasText(activity.getTopFragment().getView(), "19.9"));
        // 购买页的简介也打开这个弹框
        CoursePaymentFragment payment = (CoursePaymentFragment) activity.getTopFragment();
        Touch.tap(Touch.find(payment.getView(), "简介"));
        waitFor(() -> activity.getTopFragment() instanceof CoursePaymentDialog && activity.getTopFragment().getView() != null
                && hasText(activity.getTopFragment().getView(), "成语故事"));
        Touch.tap(activity.getTopFragment().getView().findViewById(R.id.iv_course_payment_close));
        waitFor(() -> activity.getTopFragment() == payment);
        Touch.tap(activity.getTopFragment().getView().findViewById(R.id.ll_pay_container));
        // 支付页: 下单后服务端答未支付, 课程没有买到
        waitFor(() -> activity.getTopFragment() instanceof NewPayFragment && activity.getTopFragment().getView() != null);
        View pay = activity.getTopFragment().getView();
        assertTrue(hasText(pay, "¥19.9"));
        // The confirm button belongs to the commons payment page, so its id comes from that
        // package's R.
        Touch.tap(pay.findViewById(com.cyvorio.rc.commons.R.id.tv_pay_confirm));
        waitFor(() -> hasText(pay, "未支付"));
        // Exactly one order is stored, and since the server answers unpaid, no purchase row is
        // created.
        assertEquals(1, server.Store.where("payOrders", "userId", "10001").size());
        assertEquals(0, server.Store.where("listenPurchases", "userId", "10001").size());
    }
}
