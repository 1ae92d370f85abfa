/*
 * Walks the other assign kinds to publishing or sign-up: speed matches (with a timed trial, a
 * tangram trial solved by dragging, and a 24-point match with no trial), a speed-match task card
 * for a teacher of another subject, a 24-point class match set up with wheel pickers, and two
 * monthly papers. Each walk that can be refused checks its toast for a missing class or a
 * too-short name, then checks the homework rows in the store and their listing on the homework
 * tab. Drag targets for the tangram pieces are given as percentages of the canvas size and turned
 * into pixels only when a drag is made.
 */
package com.cyvorio.rc.teacher.modules.homework.matches;

import com.cyvorio.rc.teacher.Touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvorio.mathmodule.playnative.guide.NevesGuideCompleteDialog;
import com.cyvorio.mathmodule.playnative.guide.NevesQuestionGuideFragment;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.homework.notification.MathNineMatchNotificationFragment;
import com.hyphenate.chat.EMClient;
import com.solsabex.framework.app.activity.Screens;
import com.solsabex.framework.utils.MsgCenter;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

import server.Store;

/**
 * 其他作业类型(数学比赛与月考卷)：从布置页的卡片走到发布，每种一次被代码拒绝的小错；发布的在作业页列出
 */
@RunWith(RobolectricTestRunner.class)
public class OtherKindsTest extends KindsScreens {

    /** The trial's clock once it shows a time: its seconds left; dark grey while it runs (it flashes in its last 10 seconds). */
    private int secondsLeft() throws Exception {
        // A one-element array lets the wait lambda keep the clock view it finds; the wait ends
        // only once the text holds a colon, that is, once a time is shown.
        TextView[] clock = {null};
        Touch.waitFor(() -> activity.getTopFragment().getView() != null
                && (clock[0] = activity.getTopFragment().getView().findViewById(com.cyvorio.mathmodule.R.id.tv_play_homework_cost_time)) != null
                && clock[0].isShown() && clock[0].getText().toString().contains(":"));
        assertEquals(clock[0].getResources().getColor(com.cyvorio.mathmodule.R.color.color_5e5e5e), clock[0].getCurrentTextColor());
        // The text is read as minutes:seconds, so 1:58 gives 60 + 58 = 118 seconds left.
        String[] time = clock[0].getText().toString().split(":");
        return Integer.parseInt(time[0]) * 60 + Integer.parseInt(time[1]);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void speedMatchCannotBeJoinedWithoutClassAndIsJoinedByTwoClasses() throws Exception {
        openAssignTab();
        tap(null, "九九速算");
        tap("三年级口算挑战赛", "加入");
        shows("三年级组");
        // the trial: its clock starts at the match's trial time (2 minutes) and counts down; left, the match shows again
        tap("体验");
        int started = secondsLeft();
        // The trial time is 2 minutes, so a freshly started clock reads just under 120 seconds;
        // more than 100 leaves room for the time spent before the first read.
        assertTrue(started > 100 && started <= 120);
        // Advancing the system clock by 3 seconds and settling lets the countdown tick, so the
        // clock must read less than it did at the start.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(3));
        settle();
        assertTrue(secondsLeft() < started);
        Touch.screenshot(activity, "speed_match_trial_clock");
        // The back key leaves the trial; the match's class choice shows again with its bottom
        // button off until a class is ticked.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shows("三年级组");
        assertFalse(top(R.id.rl_bottom).isEnabled());
        ListView classes = listed(R.id.lv_available_class);
        Touch.tapItem(classes, 0);
        Touch.tapItem(classes, 1);
        assertTrue(top(R.id.rl_bottom).isEnabled());
        tap(R.id.rl_bottom);

        shown(MathNineMatchNotificationFragment.class);
        shows("三年级1班,三年级2班");
        shows("2道");
        // the letter to the parents, previewed on its panel: the teacher's name, the count of questions
        tap("预览");
        shows("我为学生报名了数学口算比赛活动，");
        shows("王芳");
        settle();
        Touch.screenshot(activity, "speed_match_letter_preview");
        tap(R.id.letter_dialog_close);
        shown(MathNineMatchNotificationFragment.class);
        List<JSONObject> joined = Store.where("homeworks", "matchId", "9101");
        assertEquals(2, joined.size());
        assertEquals("三年级口算挑战赛", joined.get(0).getString("homeworkName"));
        homeworkTabShows("三年级口算挑战赛");
    }

    /** 九九速算的报名通知页: 开着时收抽奖的广播, 关上后不再收 */
    @Test
    public void closedSpeedMatchNoticeNoLongerReceivesTheLotteryBroadcast() {
        MathNineMatchNotificationFragment screen = Screens.open(MathNineMatchNotificationFragment.class, new Bundle());
        // The first send is expected to return true because the open screen listens for this
        // action; after the screen is finished and the main looper has idled for 100 ms, the same
        // send is expected to return false.
        assertTrue(MsgCenter.sendLocalBroadcast(new Intent("com.cyvorio.rc.action_mathmatchlotterystatechange")));
        screen.finishWithOutAnim();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertFalse(MsgCenter.sendLocalBroadcast(new Intent("com.cyvorio.rc.action_mathmatchlotterystatechange")));
    }

    /** 引导题的七块 (引导页自带的题): 每块开头的各点, 末一个是它在框里的第一点 (都按画布宽、高的百分之几) */
    private static final double[][][] TANGRAM = {
            {{23.78, 21.65}, {2.48, 25.63}, {8.2, 40.34}, {65.779, 16.652}},
            {{91.2, 44.97}, {80.15, 52.56}, {80.15, 67.73}, {91.2, 60.05}, {50.2, 50.972}},
            {{3.2, 75.34}, {45.94, 83.39}, {30.23, 64.61}, {50.2, 35.338}},
            {{97.2, 75.34}, {70.17, 64.61}, {54.59, 83.39}, {50.2, 35.338}},
            {{83.25, 48.73}, {72.2, 41.05}, {61.15, 48.73}, {61.252, 73.729}},
            {{20.2, 46.62}, {9.15, 54.11}, {20.2, 61.97}, {31.25, 54.11}, {50.2, 35.616}},
            {{60.15, 50.39}, {60.15, 65.56}, {71.2, 57.97}, {39.148, 43.386}}};

    /** 九九速算里的七巧板比赛: 头一回体验先看引导 (倒数, 蒙层点掉), 七块从各自中间拖进框里, 拼好了弹出完成框 */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void tangramMatchTrialGuideIsSolvedByDraggingItsPieces() throws Exception {
        openAssignTab();
        tap(null, "九九速算");
        tap("六年级七巧板挑战赛", "加入");
        tap("体验");
        shown(NevesQuestionGuideFragment.class);
        View countDown = top(com.cyvorio.mathmodule.R.id.rl_count_down);
        Touch.waitFor(() -> countDown.getVisibility() == View.GONE);
        Touch.waitFor(() -> find(activity.getWindow().getDecorView(), "把彩色的图形拖到框里相同形状的位置") != null);
        Touch.screenshot(activity, "tangram_guide");
        settle();
        View puzzle = top(com.cyvorio.rc.commons.R.id.canvasPuzzle);
        Touch.screenshot(activity, "tangram_pieces");
        // 七块画在各自的起点: 绿的那块的中间是绿色
        Bitmap drawn = Bitmap.createBitmap(puzzle.getWidth(), puzzle.getHeight(), Bitmap.Config.ARGB_8888);
        puzzle.draw(new Canvas(drawn));
        // drag reaches the same point for the first piece: with the three corners averaged it
        // starts at 11.49% of the width and 29.21% of the height.
        assertEquals(0xFF7EFF5F, drawn.getPixel((int) (puzzle.getWidth() * 0.1149), (int) (puzzle.getHeight() * 0.2921)));
        for (double[][] piece : TANGRAM) {
            drag(puzzle, piece, 1);
        }
        shown(NevesGuideCompleteDialog.class);
        shows("恭喜你，七巧板拼好了！");
        // 框缩放着淡入: 等它停下再看
        View panel = (View) top(com.cyvorio.mathmodule.R.id.btn_confirm).getParent().getParent().getParent();
        // The dialog scales and fades in, so the screenshot waits until the panel's alpha reaches
        // 1.
        Touch.waitFor(() -> panel.getAlpha() == 1f);
        Touch.screenshot(activity, "tangram_complete");
        // 确定结束引导: 引导页关上, 接着打开七巧板的体验
        tap("确定");
        shown(com.cyvorio.mathmodule.playnative.MainPlayFragment.class);
        // Confirming closes the guide and opens the play screen; the test waits until no guide
        // fragment is left before it looks up the match's canvas.
        Touch.waitFor(() -> activity.getSupportFragmentManager().getFragments().stream().noneMatch(f -> f instanceof NevesQuestionGuideFragment));
        // 比赛的题 (引导题左右翻过来): 七块画在画布上, 下面是已完成的题数; 拖一块进框
        Touch.waitFor(() -> {
            View next = top(com.cyvorio.rc.commons.R.id.canvasPuzzle);
            return next != null && next.isShown() && next.getHeight() > next.getWidth();
        });
        View match = top(com.cyvorio.rc.commons.R.id.canvasPuzzle);
        Touch.assertShown(shows("已完成 0 个"));
        // 七巧板不用键盘: 没有手写切换键
        assertFalse(top(com.cyvorio.mathmodule.R.id.tv_play_common_hwr).isShown());
        Touch.screenshot(activity, "tangram_match_trial");
        drag(match, TANGRAM[0], -1);
        // 绿的那块落在框的左上角: 那里的中间是绿色
        Bitmap placed = Bitmap.createBitmap(match.getWidth(), match.getHeight(), Bitmap.Config.ARGB_8888);
        match.draw(new Canvas(placed));
        // The first piece, dragged mirrored, ends at 100.4 − 11.49 − 42.00 = 46.91% of the width
        // and 29.21 − 5.00 = 24.21% of the height.
        assertEquals(0xFF7EFF5F, placed.getPixel((int) (match.getWidth() * 0.4692), (int) (match.getHeight() * 0.2421)));
        Touch.screenshot(activity, "tangram_match_piece");
        // 其余六块也拼好: 体验只有这一题, 做完回到比赛详情
        for (int i = 1; i < TANGRAM.length; i++) {
            drag(match, TANGRAM[i], -1);
        }
        shown(NewMatchClassSelectFragment.class);
        shows("六年级七巧板挑战赛");
    }

    /** 把一块从它各点的中间拖到框里 (mirror -1: 左右翻过来的题) */
    private static void drag(View puzzle, double[][] piece, int mirror) throws Exception {
        // The start point is the average of every point but the last; the move is the last point
        // minus the first. For the first piece this gives (23.78 + 2.48 + 8.2) / 3 = 11.49 and
        // (21.65 + 25.63 + 40.34) / 3 = 29.21, and a move of 42.00 right and 5.00 up.
        double x = 0;
        double y = 0;
        int corners = piece.length - 1;
        for (int i = 0; i < corners; i++) {
            x += piece[i][0] / corners;
            y += piece[i][1] / corners;
        }
        double dx = piece[corners][0] - piece[0][0];
        // For a mirrored puzzle the start is reflected about 100.4 and the sideways move is
        // reversed by the mirror factor; the vertical move is kept as it is.
        x = mirror < 0 ? 100.4 - x : x;
        float w = puzzle.getWidth() / 100f;
        float h = puzzle.getHeight() / 100f;
        Touch.drag(puzzle, (float) x * w, (float) y * h, (float) (x + mirror * dx) * w, (float) (y + piece[corners][1] - piece[0][1]) * h);
    }

    /** 九九速算里的24点比赛 (没有体验): 一个班报名, 报名成功页写着班级、老师、科目、比赛类型和题数, 没有抽奖 */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void twentyFourPointSpeedMatchIsJoinedByOneClass() throws Exception {
        openAssignTab();
        tap(null, "九九速算");
        tap("三年级24点挑战赛", "加入");
        shows("三年级组");
        // This match has no trial, so the trial button is hidden; one ticked class is enough to
        // sign up.
        assertFalse(top(R.id.experience_btn).isShown());
        Touch.tapItem(listed(R.id.lv_available_class), 0);
        tap(R.id.rl_bottom);

        shown(com.cyvorio.rc.teacher.modules.homework.notification.MathMatchNotificationFragment.class);
        shows("三年级1班");
        shows("王芳");
        shows("数学");
        shows("24点");
        shows("3道");
        // The lottery button is hidden on this match's sign-up page.
        assertFalse(top(R.id.tv_lottery_btn).isShown());
        settle();
        Touch.screenshot(activity, "point24_speed_match_joined");
        List<JSONObject> joined = Store.where("homeworks", "matchId", "9103");
        assertEquals(1, joined.size());
        assertEquals("三年级1班", joined.get(0).getString("className"));
    }

    /**
     * 语文老师 (田甜) 作业页的任务卡片 "速算比赛报名任务": 布置练习带到九九速算的比赛, 一个班报名; 不是数学的报名没有通知页, 弹框说出报名的班,
     * 确定回到首页
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void speedMatchTaskOfAChineseTeacherSignsUpAClassAndNamesIt() throws Exception {
        activity = com.cyvorio.rc.teacher.Teacher.logIn("10037");
        tap("布置练习");
        tap("五年级口算挑战赛", "加入");
        shows("五年级组");
        Touch.tapItem(listed(R.id.lv_available_class), 0);
        tap(R.id.rl_bottom);
        shows("五年级8班的学生已经可以在晨星App参赛了，您可以在首页的练习列表中查看学生比赛排名。");
        settle();
        Touch.screenshot(activity, "speed_match_signed_up_dialog");
        // The sign-up is stored under the class id, and the class's chat conversation, looked up
        // under its "g"-prefixed id, must then hold exactly one message.
        assertEquals("9102", Store.find("matchSignups", "classId", "20037").getString("matchId"));
        // the class's chat group gets the match's card
        Touch.waitFor(() -> EMClient.getInstance().chatManager().getConversation("g20037") != null
                && EMClient.getInstance().chatManager().getConversation("g20037").getAllMessages().size() == 1);
        tap("确定");
        shown(com.cyvorio.rc.teacher.modules.main.MainFragment.class);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void twentyFourPointMatchWithAOneLetterNameIsRefusedAndIsCreatedForTwoClasses() throws Exception {
        openAssignTab();
        tap(null, "随堂测试");
        tap(R.id.item_3);
        shows("三年级上册");
        // 年级滚轮转到四年级, 难度选困难, 题数滚轮从 1 转到 2: 页上都记下了
        tap("三年级上册");
        // Each wheel is turned and then confirmed, and the page must show the new grade,
        // difficulty and count before it goes on.
        turn(R.id.dialog_grade_picker);
        settle();
        Touch.screenshot(activity, "point24_grade_picker");
        tap("确定");
        shows("四年级上册");
        tap("简单");
        tap("困难");
        settle();
        Touch.screenshot(activity, "point24_difficulty_picker");
        tap("确定");
        reads(R.id.tv_difficulty_level, "困难");
        tap(R.id.rl_select_question_num);
        turn(R.id.dialog_number_picker);
        settle();
        Touch.screenshot(activity, "point24_number_picker");
        tap("确定");
        shows("已选2题");
        // Creating the match leads to the naming and class step, where the recommended time is 2
        // minutes for the 2 questions.
        tap(R.id.tv_create_match);
        // 用时: 推荐的是题数的分钟数; 滚轮从 1 分转一格, 选的是 2 分钟
        tap("推荐用时2分钟");
        turn(R.id.dialog_datepicker_datetime_minutes);
        settle();
        Touch.screenshot(activity, "point24_minute_picker");
        tap("确定");
        shows("2分钟");
        Touch.type(((EditText) top(R.id.matches_name_edit)), "赛");
        ListView classes = listed(R.id.class_listview);
        Touch.tapItem(classes, 0);
        Touch.tapItem(classes, 1);
        tap(R.id.tv_btn);
        assertEquals("比赛名称在2-10个字符", ShadowToast.getTextOfLatestToast());
        Touch.type(((EditText) top(R.id.matches_name_edit)), "周五24点赛");
        tap(R.id.tv_btn);
        tap(null, "确认");
        waitForNotification();
        // Both class rows are checked through the first one: its two questions, the section id the
        // test expects and a match time of 120 seconds for the 2 minutes chosen.
        List<JSONObject> matches = Store.where("homeworks", "homeworkType", 52);
        assertEquals(2, matches.size());
        assertEquals(2, matches.get(0).getInt("questionNum"));
        assertTrue(matches.get(0).toString(), matches.get(0).getString("courseSectionIds").contains("52043"));
        assertEquals(matches.get(0).toString(), 120, matches.get(0).getInt("matchTime"));
        homeworkTabShows("周五24点赛");
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void englishMonthlyPaperIsRefusedWithoutClassAndIsSetToTwoClasses() throws Exception {
        openAssignTab();
        tap(null, "英语月考卷");
        shows("三年级");
        // The first paper in the list opens its monthly papers, and the December paper is chosen
        // from them.
        Touch.tapItem(((ListView) listed(R.id.paper_list)), 0);
        tap(null, "十二月卷");
        shows("三年级英语十二月调研");
        // 说明: 答题限时是这份卷子的 40 分钟
        tap("说明");
        shows("1、开始时间至结束时间为活动时间段，学生可在该时间段内答题。一旦开始答题，必须在规定答题限时内完成。本次活动答题限时为40分钟\n\n2、活动结束后，学生可以补答。补答时长为答题限时时长");
        settle();
        Touch.screenshot(activity, "en_paper_time_limit");
        tap("确定");
        shows("三年级英语十二月调研");
        tap(R.id.tv_btn);
        assertEquals("请选择发布活动的班级", ShadowToast.getTextOfLatestToast());
        ListView classes = listed(R.id.examination_select_class_listview);
        Touch.tapItem(classes, 1);
        Touch.tapItem(classes, 2);
        tap(R.id.tv_btn);
        tap(null, "确定");

        // Publishing ends with a success toast, so the test waits for that toast before it counts
        // the two rows stored under the paper id.
        Touch.waitFor(() -> "发布活动成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, Store.where("homeworks", "paperId", "9401").size());
        homeworkTabShows("三年级英语十二月调研");
    }

    @Test
    public void chinesePaperIsRefusedWithoutClassAndIsSetToTwoClasses() throws Exception {
        openAssignTab();
        tap(null, "语文能力调研");
        // grouped by category, every group open
        shows("月考");
        tap(null, "十二月卷");
        shows("三年级语文能力调研");
        // the classes chosen in this assign session come ticked; both unticked, publishing is refused
        ListView classes = listed(R.id.examination_select_class_listview);
        Touch.tapItem(classes, 1);
        Touch.tapItem(classes, 2);
        tap(R.id.tv_btn);
        assertEquals("请选择发布活动的班级", ShadowToast.getTextOfLatestToast());
        Touch.tapItem(classes, 1);
        Touch.tapItem(classes, 2);
        tap(R.id.tv_btn);
        tap(null, "确定");

        Touch.waitFor(() -> "发布活动成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, Store.where("homeworks", "paperId", "9403").size());
        homeworkTabShows("三年级语文能力调研");
    }
}
