/*
 * Robolectric end-to-end tests of the resource screens for a logged-in teacher. They cover live
 * lessons (replay, joining, gifts, answering questions), the recommended banner with its
 * courseware web page and computer scan login, library filtering, deleting saved courseware and
 * saving textbook editions. The @Before method starts the server, grants permissions and logs in.
 * Each test then moves through tabs and rows by their visible text. Helpers find views by text, id
 * or class and imitate fingers by tapping, injecting drags and settling layouts. Results are
 * checked on screen, through toasts and screenshots, and in the server.Store records that the
 * app's requests change.
 */
package com.cyvorio.rc.teacher.modules.schoolservice.teachresource;

import com.cyvorio.rc.teacher.Touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.cyvorio.rc.teacher.MainActivity;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.homework.matches.KindsScreens;
import com.cyvorio.rc.teacher.modules.login.AppDriver;
import com.cyvorio.rc.teacher.modules.main.MainFragment;
import com.cyvorio.rc.teacher.modules.schoolservice.live.liveroom.LiveRoomFragment;

import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowUiAutomation;

/**
 * 资源: 登录的老师在"我的"里保存教材版本, 再次打开时选中的版本回来了
 */
@RunWith(RobolectricTestRunner.class)
public class TeachResourceTest {

    /**
     * Set by startLoggedIn before every test and used by each test and the instance helpers.
     */
    private MainActivity activity;

    @Before
    public void startLoggedIn() throws Exception {
        // Started before the activity is launched, so the login below has a server to reach.
        server.StandInServer.start();
        // Robolectric then reports these permissions as granted, so permission checks pass with no
        // prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // 种子老师(10001)在登录页登录
        activity = com.cyvorio.rc.teacher.Teacher.start();
        // Login is finished only when the main screen is on top.
        waitFor(() -> activity.getTopFragment() instanceof MainFragment);
    }

    /**
     * An instance method, so the static helpers below use Touch.waitFor instead.
     */
    private void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The deadline is wall-clock time, Touch.LIMIT milliseconds from now.
        long end = System.currentTimeMillis() + Touch.LIMIT;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            // The real sleep lets background threads (network, image loading) make progress.
            Thread.sleep(50);
            // This advances the paused main looper by 50 ms of virtual time, so posted UI work and
            // animations run between checks.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
        }
        // The condition is checked once more after the deadline; if it is still false the test
        // fails here rather than carrying on.
        assertTrue(condition.getAsBoolean());
    }

    /** 点击显示这段文字的控件(或接收点击的上层控件) */
    static void tapText(View root, String text) throws InterruptedException {
        ArrayList<View> found = new ArrayList<View>();
        // findViewsWithText matches text that contains the string, ignoring case, so a longer
        // label containing it also counts.
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // The first match in tree order wins; if nothing shows the text, get(0) throws.
        View view = found.get(0);
        // It climbs to the nearest ancestor with a click listener, so the tap reaches the view
        // that handles it.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        // 刚显示的页面排好版后才点得到
        View target = view;
        // target is a final copy of view for the lambda, since view was reassigned while climbing.
        Touch.waitFor(() -> target.getWidth() > 0 && target.getHeight() > 0);
        KindsScreens.settle(view);
        Touch.tap(view);
    }

    /** 资源页的第几页滑进屏幕 */
    static void pageShown(MainFragment main, int page) throws InterruptedException {
        // Looks for the resource fragment in every nested fragment manager and delegates to
        // AppDriver.pageShown with its pager; page is the zero-based pager index (1 for the
        // library, 3 for live lessons in these tests).
        AppDriver.pageShown((android.support.v4.view.ViewPager) find(main.getChildFragmentManager(), MainTeachResouceFragment.class)
                .getView().findViewById(R.id.pager), page);
    }

    private SettingTextBookFragment openTextBookSetting() throws InterruptedException {
        // Each call starts from the main screen, so textbookVersionIsSavedAndComesBack can reopen
        // the setting screen after saving.
        MainFragment main = (MainFragment) activity.getTopFragment();
        tapText(main.getView(), "我的");
        // The mine fragment is found by its tag, and its view must exist before the item inside it
        // can be looked up.
        waitFor(() -> main.getChildFragmentManager().findFragmentByTag("mine") != null
                && main.getChildFragmentManager().findFragmentByTag("mine").getView() != null);
        Touch.tap(main.getChildFragmentManager().findFragmentByTag("mine").getView().findViewById(R.id.profile_item_setting_resource));
        // The setting screen counts as loaded once an edition label is shown, not when the
        // fragment is merely on top.
        waitFor(() -> activity.getTopFragment() instanceof SettingTextBookFragment
                && activity.getTopFragment().getView() != null && hasText(activity.getTopFragment().getView(), "北师大版"));
        return (SettingTextBookFragment) activity.getTopFragment();
    }

    private static boolean hasText(View root, String text) {
        // True when AppDriver.text finds a view with this text anywhere under root.
        return AppDriver.text(root, text) != null;
    }

    private static boolean isSelected(View root, String text) {
        ArrayList<View> found = new ArrayList<View>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // Reads the selected state of the first view containing the text; get(0) throws if there
        // is none.
        return found.get(0).isSelected();
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void endedLiveLessonReplaysItsMessages() throws Exception {
        // Cast once at the start of each test; the same MainFragment instance is reused after
        // returning from other screens.
        MainFragment main = (MainFragment) activity.getTopFragment();
        tapText(main.getView(), "资源");
        waitFor(() -> hasText(main.getView(), "名师直播课"));
        tapText(main.getView(), "名师直播课");
        // Page 3 of the resource pager holds the live lessons.
        pageShown(main, 3);
        // visibleView is used because several pager pages can hold views with this id; only a
        // shown one can be tapped.
        waitFor(() -> visibleView(main.getView(), R.id.iv_head_img) != null);
        Touch.tap(visibleView(main.getView(), R.id.iv_head_img));
        // 手机屏上聊天区只有几行高: 像用户一样把消息列表滚到那一行再读
        waitFor(() -> activity.getTopFragment() instanceof LiveRoomFragment && activity.getTopFragment().getView() != null
                && Touch.find(activity.getTopFragment().getView(), "把一个蛋糕平均分成两份") != null);
        // Later steps keep using this view after coming back from the full-screen page.
        View room = activity.getTopFragment().getView();
        Touch.assertShown(Touch.find(room, "把一个蛋糕平均分成两份"));
        Touch.assertShown(Touch.find(room, "同学们好，今天认识分数"));
        Touch.assertShown(Touch.find(room, "二分之一怎么写？"));
        // The slide counter shows the total pages, here "/2".
        assertEquals("/2", ((TextView) room.findViewById(R.id.tv_ppt_maxIndex)).getText().toString());
        // 听张老师的语音 (1秒): 听过的没有红点 (宿主的播放器不解码: 告诉它这段录音有多长)
        org.robolectric.shadows.ShadowMediaPlayer.addMediaInfo(org.robolectric.shadows.util.DataSource.toDataSource(
                server.StandInServer.fileUrl("reading.wav")), new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(1000, 0));
        Touch.tap(Touch.find(room, "1\""));
        // Two levels up from the duration label is the message row that also holds the unread dot.
        View voice = (View) Touch.find(room, "1\"").getParent().getParent();
        // Playing the voice message hides its dot.
        waitFor(() -> !voice.findViewById(R.id.iv_dot).isShown());

        // 全屏看课件: 下面一排是各页的缩略图, 点返回回到直播间
        Touch.tap(room.findViewById(R.id.iv_fullscreen));
        waitFor(() -> activity.getTopFragment() instanceof FullScreenImageFragment && activity.getTopFragment().getView() != null);
        // 500 ms of virtual time lets the page transition finish before the screenshot.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        Touch.screenshot(activity, "live_fullscreen_ppt");
        Touch.tap(Touch.find(activity.getTopFragment().getView(), "返回"));
        waitFor(() -> activity.getTopFragment() instanceof LiveRoomFragment);

        // 分享到微信
        Touch.tap(room.findViewById(R.id.iv_share));
        // The share panel and the leave dialog are searched from the root of the room's view tree,
        // not from room.
        View root = room.getRootView();
        // getGlobalVisibleRect returns true only when part of the button is on screen, so the
        // panel has started sliding in.
        waitFor(() -> root.findViewById(R.id.share_weixin_btn) != null
                && root.findViewById(R.id.share_weixin_btn).getGlobalVisibleRect(new Rect()));
        // 分享框从下面滑上来
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        Touch.screenshot(activity, "live_share");
        Touch.tap(root.findViewById(R.id.share_weixin_btn));
        // Peeking first waits without taking the intent; getNextStartedActivity then takes it.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        android.content.Intent shared = shadowOf(activity).getNextStartedActivity();
        // A chooser puts the real share intent in EXTRA_INTENT; when that extra is absent the
        // started intent itself carries the text.
        android.content.Intent sent = shared.getParcelableExtra(android.content.Intent.EXTRA_INTENT, android.content.Intent.class);
        assertTrue((sent != null ? sent : shared).getStringExtra(android.content.Intent.EXTRA_TEXT).contains("https://site.example/live/601"));

        // 返回时先问是否退出: 取消留在直播间, 确定才离开
        waitFor(() -> activity.getTopFragment() instanceof LiveRoomFragment);
        Touch.tap(room.findViewById(R.id.iv_back));
        waitFor(() -> Touch.find(root, "确定退出直播么？") != null && Touch.find(root, "确定退出直播么？").getGlobalVisibleRect(new Rect()));
        // 弹框淡入
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        Touch.screenshot(activity, "live_leave");
        Touch.tap(Touch.find(root, "取消"));
        // Cancel keeps the room on top and the dialog is gone.
        waitFor(() -> activity.getTopFragment() instanceof LiveRoomFragment && Touch.find(root, "确定退出直播么？") == null);
        Touch.tap(room.findViewById(R.id.iv_back));
        waitFor(() -> Touch.find(root, "确定退出直播么？") != null && Touch.find(root, "确定退出直播么？").getGlobalVisibleRect(new Rect()));
        Touch.tap(Touch.find(root, "确定"));
        // Confirming leaves the room and returns to the main screen.
        waitFor(() -> activity.getTopFragment() instanceof MainFragment);

        // 再进这节课: 问从上次听到的语音接着看, 还是直接进入
        android.support.v4.view.ViewPager banner = (android.support.v4.view.ViewPager) visibleView(main.getView(), R.id.vp_live_banner_pager);
        // An odd current position is moved forward by one swipe, so the tap below lands on an item
        // at an even position.
        if (banner.getCurrentItem() % 2 != 0) {
            swipeLeft(banner);
            KindsScreens.settle(banner);
        }
        View page = null;
        for (int i = 0; i < banner.getChildCount(); i++) {
            Rect shown = new Rect();
            // A child counts as the shown page when more than half the banner's width is visible;
            // with a 360 px banner, a page showing 300 px qualifies and a neighbour peeking 40 px
            // does not. The last child that qualifies wins, and page stays null if none does.
            page = banner.getChildAt(i).getGlobalVisibleRect(shown) && shown.width() > banner.getWidth() / 2 ? banner.getChildAt(i) : page;
        }
        Touch.tap(page.findViewById(R.id.iv_head_img));
        // Re-entering an ended lesson offers two choices: resume from the last voice message or
        // enter directly.
        waitFor(() -> Touch.find(root, "回到上次观看位置") != null && Touch.find(root, "直接进入直播间") != null);
        Touch.assertShown(Touch.find(root, "直播结束"));
        // 宿主不画帧: 弹框的淡入从第一次画它时算起, 画一帧后等它淡入完再截图
        Touch.screenshot(activity, "live_join_again");
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));
        Touch.screenshot(activity, "live_join_again");
        Touch.tap(Touch.find(root, "回到上次观看位置"));
        // Choosing resume closes the dialog and brings the room back with the voice message in it.
        waitFor(() -> Touch.find(root, "回到上次观看位置") == null && Touch.find(activity.getTopFragment().getView(), "1\"") != null);
        Touch.assertShown(Touch.find(activity.getTopFragment().getView(), "1\""));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void liveLessonInProgressJoinsItsRoomFromRecommended() throws Exception {
        MainFragment main = (MainFragment) activity.getTopFragment();
        tapText(main.getView(), "资源");
        // 推荐页: 当前单元的精品课件和正在直播的课
        waitFor(() -> visibleView(main.getView(), R.id.tv_head_child_4_subscribe) != null && hasText(main.getView(), "进入直播"));
        // visibleView again picks the shown copy of the title, not a hidden one with the same id.
        assertEquals("认识人民币", ((TextView) visibleView(main.getView(), R.id.tv_head_child_4_title)).getText().toString());
        // 精品课件的格子在下一帧排好版后才有行
        waitFor(() -> hasText(main.getView(), "秒的认识 课件"));
        assertEquals("数学 · 三年级 · 上册", ((TextView) visibleView(main.getView(), R.id.tv_head_child_2_subject)).getText().toString());
        // In the header, this button joins the lesson that is live.
        Touch.tap(visibleView(main.getView(), R.id.tv_head_child_4_subscribe));
        // 登录聊天后进入直播间, 已有的消息显示出来
        waitFor(() -> activity.getTopFragment() instanceof LiveRoomFragment && activity.getTopFragment().getView() != null
                && Touch.find(activity.getTopFragment().getView(), "一角等于十分") != null);
        Touch.assertShown(Touch.find(activity.getTopFragment().getView(), "一角等于十分"));
        Touch.assertShown(Touch.find(activity.getTopFragment().getView(), "一元等于十角"));
        // The chat client's current user is the seeded teacher id, which proves the chat login
        // happened before the room opened.
        assertEquals("10001", com.hyphenate.chat.EMClient.getInstance().getCurrentUser());

        // 赞赏老师: 金币不够的送不了; 送 10 金币, 自己的金币少 10, 聊天里出现这条赞赏
        int coins = server.Store.find("users", "userId", "10001").optInt("coin");
        View room = activity.getTopFragment().getView();
        Touch.tap(room.findViewById(R.id.tv_gift));
        View root = room.getRootView();
        // The balance is shown as a bare number, so "" + coins is the text looked for.
        waitFor(() -> Touch.find(root, "50金币") != null && Touch.find(root, "" + coins) != null);
        // 框从下面滑上来
        KindsScreens.settle(root);
        Touch.tap(Touch.find(root, "50金币"));
        KindsScreens.settle(root);
        Touch.screenshot(activity, "live_gift");
        Touch.tap(Touch.find(root, "赠送"));
        // The test needs the seeded balance to be below 50: this attempt must fail with the
        // low-balance toast and change nothing.
        assertEquals("赠送失败，金币不足~", ShadowToast.getTextOfLatestToast());
        Touch.tap(Touch.find(root, "10金币"));
        Touch.tap(Touch.find(root, "赠送"));
        // The 10-coin gift then succeeds, so the balance must be at least 10.
        assertEquals("赠送成功，感谢您的支持~", ShadowToast.getTextOfLatestToast());
        // The panel shows the reduced balance at once.
        Touch.assertShown(Touch.find(root, "" + (coins - 10)));
        // The stored balance is polled, since the server write may finish after the screen
        // changes.
        waitFor(() -> server.Store.find("users", "userId", "10001").optInt("coin") == coins - 10);
        Touch.tap(Touch.find(root, "关闭"));
        // Closing the panel removes its send button, and the gift message then shows in the chat.
        waitFor(() -> Touch.find(root, "赠送") == null && Touch.find(room, "赞赏王老师") != null);
        KindsScreens.settle(room);
        Touch.assertShown(Touch.find(room, "赞赏王老师"));
        Touch.screenshot(activity, "live_gift_sent");
    }

    /**
     * 王芳主讲的直播课 (名师直播课轮播的第二页): 问题 列出学员的提问, 点一条用文字回答, 回答进了直播的消息, 这条提问标为已回复
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void lecturerAnswersAQuestionInHerLiveRoom() throws Exception {
        MainFragment main = (MainFragment) activity.getTopFragment();
        tapText(main.getView(), "资源");
        waitFor(() -> hasText(main.getView(), "名师直播课"));
        tapText(main.getView(), "名师直播课");
        pageShown(main, 3);
        waitFor(() -> visibleView(main.getView(), R.id.vp_live_banner_pager) != null);
        android.support.v4.view.ViewPager banner = (android.support.v4.view.ViewPager) visibleView(main.getView(), R.id.vp_live_banner_pager);
        // The first position is kept so the wait below can check that exactly one page was turned.
        int first = banner.getCurrentItem();
        swipeLeft(banner);
        waitFor(() -> banner.getCurrentItem() == first + 1);
        // 滑到屏幕上的这一页 (翻页停稳后才点得到)
        KindsScreens.settle(banner);
        View page = null;
        // Same rule as in the replay test: the child showing more than half the banner's width is
        // the page to tap.
        for (int i = 0; i < banner.getChildCount(); i++) {
            Rect shown = new Rect();
            page = banner.getChildAt(i).getGlobalVisibleRect(shown) && shown.width() > banner.getWidth() / 2 ? banner.getChildAt(i) : page;
        }
        Touch.tap(page.findViewById(R.id.iv_head_img));
        waitFor(() -> activity.getTopFragment() instanceof LiveRoomFragment && activity.getTopFragment().getView() != null
                && Touch.find(activity.getTopFragment().getView(), "小数的加法") != null);
        View room = activity.getTopFragment().getView();
        // 消息载入后, 下面出来主讲的输入栏
        waitFor(() -> room.findViewById(R.id.fl_area_input_container) != null && Touch.find(room.findViewById(R.id.fl_area_input_container), "文字/语音") != null);
        KindsScreens.settle(room);
        Touch.assertShown(Touch.find(room, "小数的加法"));

        // Opens the question panel.
        Touch.tap(room.findViewById(R.id.ll_questions));
        View root = room.getRootView();
        // 问题也在聊天里: 等问题框自己的列表列出它
        waitFor(() -> Touch.find(root, "学员提问") != null
                && Touch.find((View) Touch.find(root, "学员提问").getParent().getParent(), "0.1加0.2等于多少？") != null);
        // 问题框 (标题行下面是提问列表)
        View questions = (View) Touch.find(root, "学员提问").getParent().getParent();
        KindsScreens.settle(root);
        Touch.assertShown(Touch.find(questions, "李明"));
        Touch.assertShown(Touch.find(questions, "0.1加0.2等于多少？"));
        // Before answering, the question is not yet marked as replied.
        assertTrue(Touch.find(questions, "已回复") == null);
        // 宿主不画帧: 新行淡入的动画停在第一帧 (全透明), 截图前像设备上一样让它走完
        ((android.support.v7.widget.RecyclerView) questions.findViewById(R.id.recycleView)).getItemAnimator().endAnimations();
        Touch.screenshot(activity, "live_questions");
        // Tapping a question opens its answer box inside the panel.
        Touch.tap(Touch.find(questions, "0.1加0.2等于多少？"));
        // 回答框出来, 换成打字, 输入后按发送
        Touch.tap(Touch.find(questions, "文字/语音"));
        // The text field is looked up inside the panel's input view, since the room has its own
        // input bar.
        android.widget.EditText answer = (android.widget.EditText) questions.findViewById(R.id.inputView).findViewById(R.id.ed_input);
        Touch.type(answer, "等于0.3");
        // The answer is sent through the keyboard's send action, the same path as pressing send on
        // a soft keyboard.
        answer.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEND);
        waitFor(() -> Touch.find(questions, "已回复") != null);
        KindsScreens.settle(root);
        Touch.assertShown(Touch.find(questions, "已回复"));
        Touch.screenshot(activity, "live_question_answered");
        org.json.JSONObject reply = null;
        // The loop ends on the last record whose srcMessageId matches, so the newest reply is the
        // one checked.
        for (org.json.JSONObject message : server.Store.where("liveMessages", "srcMessageId", "9201")) {
            reply = message;
        }
        assertEquals("reply_txt", reply.getString("type"));
        assertEquals("等于0.3", reply.getString("text"));
        // The reply must be stored under this lecture's live id.
        assertEquals("604", reply.getString("liveId"));
        Touch.tap(Touch.find(root, "关闭"));
        waitFor(() -> Touch.find(root, "学员提问") == null);
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void recommendedBannerShowsItsPictureAndOpensItsPage() throws Exception {
        MainFragment main = (MainFragment) activity.getTopFragment();
        tapText(main.getView(), "资源");
        // 推荐页顶上的轮播图: 图片从文件服务器取来 (橙色的占位图)
        waitFor(() -> visibleView(main.getView(), R.id.vp_recommend_banner_pager) != null
                && ((android.view.ViewGroup) visibleView(main.getView(), R.id.vp_recommend_banner_pager)).getChildCount() > 0);
        android.widget.ImageView banner = (android.widget.ImageView)
                ((android.view.ViewGroup) visibleView(main.getView(), R.id.vp_recommend_banner_pager)).getChildAt(0);
        // The image counts as loaded when it is a bitmap whose top-left pixel has the color of the
        // served image, not the default drawable.
        waitFor(() -> banner.getDrawable() instanceof android.graphics.drawable.BitmapDrawable
                && ((android.graphics.drawable.BitmapDrawable) banner.getDrawable()).getBitmap().getPixel(0, 0) == 0xFFF5C26B);
        Touch.assertShown(banner);
        Touch.screenshot(activity, "resource_banner");
        Touch.tap(banner);
        waitFor(() -> activity.getTopFragment() instanceof SSWebFragment);
        // The banner's link reaches the web page as its WEBURL argument.
        assertEquals("https://site.example/courseware/5001",
                activity.getTopFragment().getArguments().getString(com.cyvorio.rc.teacher.modules.main.WebFragment.WEBURL));

        // 课件页的"下载到电脑" (页面的链接; 宿主的网页不跑脚本): 扫电脑网页版上的码, 确认后电脑下载这份课件
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        android.webkit.WebView web = (android.webkit.WebView) find(activity.getTopFragment().getView(), android.webkit.WebView.class);
        // The test calls the web view client's URL hook directly with the page's link, as the page
        // would on a click. The query passes the courseware id and its subject, grade, volume,
        // unit and edition ids.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "hybird://method/callQr?action=download_courseware&primaryId=5001"
                + "&subjectId=1&gradeId=3&volumeId=1&unitId=1&textbookVersionId=1");
        waitFor(() -> activity.getTopFragment() instanceof CoursewareScanCodeFragment && activity.getTopFragment().getView() != null);
        KindsScreens.settle(activity.getTopFragment().getView());
        Touch.screenshot(activity, "courseware_scan");
        // 相机扫到电脑上的码 (扫码的替身认不出码, 由测试代它报出)
        ((CoursewareScanCodeFragment) activity.getTopFragment()).onScanResult("cyvorio-pc-7101");
        waitFor(() -> activity.getTopFragment() instanceof com.cyvorio.rc.teacher.modules.homework.detail.PCProjectionLoginFragment
                && activity.getTopFragment().getView() != null);
        View login = activity.getTopFragment().getView();
        KindsScreens.settle(login);
        Touch.assertShown(Touch.find(login, "课堂助手 教学资源”网页版确认登录"));
        Touch.screenshot(activity, "courseware_pc_login");
        Touch.tap(Touch.find(login, "确认登录"));
        // The record must also have primaryId, not only exist, so the wait lasts until the
        // confirmation has written its fields.
        waitFor(() -> server.Store.find("pcLogins", "uuid", "cyvorio-pc-7101") != null
                && server.Store.find("pcLogins", "uuid", "cyvorio-pc-7101").has("primaryId"));
        assertEquals("download_courseware", server.Store.find("pcLogins", "uuid", "cyvorio-pc-7101").getString("action"));
        assertEquals("5001", server.Store.find("pcLogins", "uuid", "cyvorio-pc-7101").getString("primaryId"));
        // After confirming, the app returns to the courseware web page.
        waitFor(() -> activity.getTopFragment() instanceof SSWebFragment);
    }

    /** 控件树里这一类的第一个控件 */
    private static View find(View view, Class<?> type) {
        // Depth-first and root first: the first view in tree order that is an instance of type is
        // returned, or null.
        if (type.isInstance(view)) {
            return view;
        }
        // The instanceof check in the loop condition makes leaf views skip the loop.
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            View found = find(((android.view.ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Depth-first through every nested child fragment manager. A matching fragment with no view is
     * skipped, but its children are still searched.
     */
    static android.support.v4.app.Fragment find(android.support.v4.app.FragmentManager manager, Class<?> type) {
        for (android.support.v4.app.Fragment fragment : manager.getFragments()) {
            if (type.isInstance(fragment) && fragment.getView() != null) {
                return fragment;
            }
            android.support.v4.app.Fragment child = find(fragment.getChildFragmentManager(), type);
            if (child != null) {
                return child;
            }
        }
        return null;
    }

    /** 点击列表里显示这段文字的一行 */
    private static void tapRow(View root, int listId, String text) throws InterruptedException {
        // Only rows that are laid out are scanned, so a matching row scrolled off screen is not
        // found.
        android.widget.AbsListView list = (android.widget.AbsListView) root.findViewById(listId);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (hasText(list.getChildAt(i), text)) {
                KindsScreens.settle(list);
                // Child index and adapter position differ by the first visible position; with
                // first visible 3 and a match at child 2, position 5 is tapped.
                int position = list.getFirstVisiblePosition() + i;
                Touch.tapItem(list, position);
                return;
            }
        }
        // Fails the test when no visible row shows the text.
        throw new AssertionError("no row " + text);
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void coursewareListIsFilteredByGradeAndUnit() throws Exception {
        MainFragment main = (MainFragment) activity.getTopFragment();
        tapText(main.getView(), "资源");
        waitFor(() -> hasText(main.getView(), "课件库"));
        tapText(main.getView(), "课件库");
        // Page 1 of the resource pager is the courseware library.
        pageShown(main, 1);
        // The library is ready once its default unit header appears.
        waitFor(() -> find(main.getChildFragmentManager(), CoursewareFragment.class) != null
                && hasText(find(main.getChildFragmentManager(), CoursewareFragment.class).getView(), "第一单元 时分秒"));
        View library = find(main.getChildFragmentManager(), CoursewareFragment.class).getView();
        assertTrue(hasText(library, "秒的认识 课件"));

        Touch.tap(library.findViewById(R.id.layout_select_grade));
        waitFor(() -> hasText(library.findViewById(R.id.list_grade), "四年级上册"));
        // Picking a grade opens the edition grid for that grade.
        tapRow(library, R.id.list_grade, "四年级上册");
        // 版本格子只显示封面: 第一格是人教版
        android.widget.GridView versions = (android.widget.GridView) library.findViewById(R.id.grid_version);
        // The grid must have both cells laid out before an index can be tapped.
        waitFor(() -> versions.getChildCount() == 2);
        KindsScreens.settle(versions);
        Touch.tapItem(versions, 0);
        waitFor(() -> hasText(library, "亿以内数的认识 课件"));
        // The filter label combines grade and edition with " · ".
        assertEquals("四年级上册 · 人教版", ((TextView) library.findViewById(R.id.text_grade)).getText().toString());
        // Changing grade removes the previous grade's courseware from the list.
        assertFalse(hasText(library, "秒的认识 课件"));

        Touch.tap(library.findViewById(R.id.layout_select_lession));
        waitFor(() -> hasText(library.findViewById(R.id.list_lession), "第二单元 公顷和平方千米"));
        // Picking a unit narrows the list to that unit's courseware.
        tapRow(library, R.id.list_lession, "第二单元 公顷和平方千米");
        waitFor(() -> hasText(library, "公顷 课件"));
        assertFalse(hasText(library, "亿以内数的认识 课件"));

        // the courseware opens by its title
        Touch.screenshot(activity, "courseware_library");
        // tapText climbs from the title to the clickable row.
        tapText(library, "公顷 课件");
        waitFor(() -> activity.getTopFragment() instanceof SSWebFragment && activity.getTopFragment().getView() != null);
        // The opened page's WEBURL names the tapped courseware.
        assertEquals("https://site.example/courseware/5004",
                activity.getTopFragment().getArguments().getString(com.cyvorio.rc.teacher.modules.main.WebFragment.WEBURL));
        // 页面画出来时滑进屏幕
        Touch.screenshot(activity, "courseware_opened");
        // Settling lets the page finish sliding in, so the second screenshot shows it in place.
        KindsScreens.settle(activity.getTopFragment().getView());
        Touch.screenshot(activity, "courseware_opened");
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void bookWithoutUnitsShowsAnEmptyListAndAnotherBookIsPicked() throws Exception {
        MainFragment main = (MainFragment) activity.getTopFragment();
        tapText(main.getView(), "资源");
        waitFor(() -> hasText(main.getView(), "课件库"));
        tapText(main.getView(), "课件库");
        pageShown(main, 1);
        waitFor(() -> find(main.getChildFragmentManager(), CoursewareFragment.class) != null
                && hasText(find(main.getChildFragmentManager(), CoursewareFragment.class).getView(), "第一单元 时分秒"));
        View library = find(main.getChildFragmentManager(), CoursewareFragment.class).getView();
        // The grade label is read at both steps below to confirm which book is picked.
        TextView grade = (TextView) library.findViewById(R.id.text_grade);

        // 四年级上册的北师大版还没有单元: 列表是空的, 筛选条还在
        android.widget.GridView versions = books(library, "四年级上册");
        // 两个版本的封面颜色不同, 看得出是两本书
        waitFor(() -> cover(versions, 0) != cover(versions, 1));
        KindsScreens.settle(versions);
        Touch.screenshot(activity, "courseware_editions");
        // Position 1 is the second edition cell.
        Touch.tapItem(versions, 1);
        waitFor(() -> "四年级上册 · 北师大版".equals(grade.getText().toString()));
        // A book with no units shows the empty message instead of courseware.
        Touch.assertShown(Touch.find(library, "暂时没有课件内容呦"));
        assertFalse(hasText(library, "秒的认识 课件"));
        // The grade filter stays visible, so another book can still be picked.
        Touch.assertShown(library.findViewById(R.id.layout_select_grade));
        // Ends finished entry animations so the screenshot shows the page in place.
        slidIn(main);
        Touch.screenshot(activity, "courseware_no_units");

        // 换一本书: 三年级上册的北师大版
        Touch.tapItem(books(library, "三年级上册"), 1);
        waitFor(() -> Touch.find(library, "秒的认识 课件（北师大版）") != null);
        Touch.assertShown(Touch.find(library, "秒的认识 课件（北师大版）"));
        // The label now names the second grade and its second edition.
        assertEquals("三年级上册 · 北师大版", grade.getText().toString());
    }

    /**
     * 宿主不画帧: 资源页各页的进入动画停在第一帧 (整页右移一页, 左边一页盖在这一页上). 截图前像设备上一样让走完了的动画结束
     * (这一页和它左边的页)
     */
    private static void slidIn(MainFragment main) {
        // The pager is found the same way as in pageShown.
        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) find(main.getChildFragmentManager(),
                MainTeachResouceFragment.class).getView().findViewById(R.id.pager);
        // Child indexes 0 through the current item are checked, the current page and those to its
        // left.
        for (int i = 0; i <= pager.getCurrentItem(); i++) {
            android.view.animation.Animation in = pager.getChildAt(i).getAnimation();
            // Only animations whose end is in the past on the uptime clock are cleared; with start
            // 1000, duration 300 and now 1400, it is cleared, while one still running is left
            // alone.
            if (in != null && SystemClock.uptimeMillis() > in.getStartTime() + in.getDuration()) {
                pager.getChildAt(i).clearAnimation();
            }
        }
    }

    /** 打开年级弹窗, 点这个年级: 它的版本格子 */
    private static android.widget.GridView books(View library, String grade) throws InterruptedException {
        // Static helper, so it waits through Touch.waitFor.
        Touch.tap(library.findViewById(R.id.layout_select_grade));
        Touch.waitFor(() -> hasText(library.findViewById(R.id.list_grade), grade));
        tapRow(library, R.id.list_grade, grade);
        android.widget.GridView versions = (android.widget.GridView) library.findViewById(R.id.grid_version);
        // Both edition cells must exist before the caller taps an index.
        Touch.waitFor(() -> versions.getChildCount() == 2);
        KindsScreens.settle(versions);
        return versions;
    }

    /** 版本格子第几格封面中间画出的颜色 */
    private static int cover(android.widget.GridView versions, int position) {
        // Each cell's image is found through the grid's child at that index, so position counts
        // laid-out children.
        View image = versions.getChildAt(position).findViewById(R.id.version_img);
        // The view must already be laid out: createBitmap throws for a zero width or height.
        android.graphics.Bitmap drawn = android.graphics.Bitmap.createBitmap(image.getWidth(), image.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
        image.draw(new android.graphics.Canvas(drawn));
        // With a 100 by 80 image, the pixel read is at (50, 40).
        return drawn.getPixel(image.getWidth() / 2, image.getHeight() / 2);
    }

    /** 像手指一样按住一行的右端向左拖过半行, 松开 */
    private static void swipeLeft(View row) throws InterruptedException {
        // The row must be settled and shown before its on-screen rectangle is measured.
        KindsScreens.settle(row);
        Touch.assertShown(row);
        Rect visible = new Rect();
        row.getGlobalVisibleRect(visible);
        int[] window = new int[2];
        // getGlobalVisibleRect is in window coordinates; adding the root's screen location gives
        // screen coordinates for injected events.
        row.getRootView().getLocationOnScreen(window);
        // The press starts 10 px inside the right edge, halfway down the row.
        float x = window[0] + visible.right - 10;
        float y = window[1] + visible.exactCenterY();
        long down = SystemClock.uptimeMillis();
        ShadowUiAutomation.injectInputEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten moves of width/20 each add up to half the row; for a 360 px row starting at x 350,
        // the moves reach 332, 314, up to 170.
        for (int step = 1; step <= 10; step++) {
            ShadowUiAutomation.injectInputEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
                    x - step * visible.width() / 20f, y, 0));
        }
        // The release lands half a row left of the start, the same end point as the last move.
        ShadowUiAutomation.injectInputEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP,
                x - visible.width() / 2f, y, 0));
        KindsScreens.settle(row);
    }

    private static View visibleView(View root, int id) {
        ArrayList<View> all = new ArrayList<View>();
        all.add(root);
        // all is used as a queue, so the tree is walked breadth-first and ids nearer the root are
        // found first.
        for (int i = 0; i < all.size(); i++) {
            View view = all.get(i);
            // isShown also requires every ancestor to be visible, so a hidden copy with the same
            // id is passed over, which findViewById alone would not do.
            if (view.getId() == id && view.isShown()) {
                return view;
            }
            if (view instanceof android.view.ViewGroup) {
                for (int c = 0; c < ((android.view.ViewGroup) view).getChildCount(); c++) {
                    all.add(((android.view.ViewGroup) view).getChildAt(c));
                }
            }
        }
        // Null when no shown view has this id.
        return null;
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void savedCoursewareIsDeleted() throws Exception {
        MainFragment main = (MainFragment) activity.getTopFragment();
        tapText(main.getView(), "我的");
        waitFor(() -> main.getChildFragmentManager().findFragmentByTag("mine") != null
                && main.getChildFragmentManager().findFragmentByTag("mine").getView() != null);
        // This item opens the saved courseware list.
        Touch.tap(main.getChildFragmentManager().findFragmentByTag("mine").getView().findViewById(R.id.profile_item_saving_resource));
        waitFor(() -> activity.getTopFragment() instanceof SavingTextBookFragment && activity.getTopFragment().getView() != null
                && hasText(activity.getTopFragment().getView(), "亿以内数的认识 课件"));
        View saved = activity.getTopFragment().getView();
        // 删除藏在这一行右边: 把行向左滑开
        swipeLeft(visibleView(saved, R.id.swipemenu));
        Touch.tap(visibleView(saved, R.id.text_delete));
        waitFor(() -> activity.getTopFragment().getView() != null && hasText(activity.getTopFragment().getView(), "要删除该资源吗？"));
        // Delete asks for confirmation first; tapping confirm removes the row.
        tapText(activity.getTopFragment().getView(), "确定");
        waitFor(() -> !hasText(saved, "亿以内数的认识 课件"));
        // The store must have no saved courseware left for the teacher.
        assertTrue(server.Store.where("savedCoursewares", "userId", "10001").isEmpty());
    }

    @Test
    public void textbookVersionIsSavedAndComesBack() throws Exception {
        SettingTextBookFragment setting = openTextBookSetting();
        // 只选了数学就提交: 语文还没有版本
        tapText(setting.getView(), "北师大版");
        // Submitting with only one subject's edition chosen must be rejected with this toast.
        Touch.tap(setting.getView().findViewById(R.id.text_submit));
        assertEquals("请选择教材版本", ShadowToast.getTextOfLatestToast());

        // The second subject's edition is chosen, which makes the form complete.
        tapText(setting.getView(), "苏教版");
        Touch.tap(setting.getView().findViewById(R.id.text_submit));
        waitFor(() -> ShadowToast.showedToast("保存成功！"));
        // Saving returns to the main screen.
        waitFor(() -> activity.getTopFragment() instanceof MainFragment);

        // Reopening reads the saved choice back.
        SettingTextBookFragment again = openTextBookSetting();
        assertTrue(isSelected(again.getView(), "北师大版"));
        assertTrue(isSelected(again.getView(), "苏教版"));
        // Another edition label must stay unselected, so the check shows the saved choice and not
        // every label being selected.
        assertFalse(isSelected(again.getView(), "人教版"));
    }
}
