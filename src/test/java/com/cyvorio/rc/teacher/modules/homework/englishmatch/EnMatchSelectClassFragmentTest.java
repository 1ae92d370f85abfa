/*
 * Robolectric UI tests for the teacher app's English contest trials: an ordinary checkpoint
 * contest, a word contest shared by two grades, and a dubbing contest. Each test starts the main
 * activity and moves through the app by tapping views found by exact text, tag or id. Before each
 * step it polls with Teacher.waitFor until the top fragment and the views it needs exist. The two
 * local helpers find views: withText by whole text, and level by the checkpoint cell that shows a
 * given number. Answers are checked by drawing the ScoreInfoBar into a bitmap and reading pixels
 * at fixed fractions of its width.
 */
package com.cyvorio.rc.teacher.modules.homework.englishmatch;

import com.cyvorio.rc.teacher.Touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyvorio.enmodule.R;
import com.cyvorio.enmodule.playnative.dialog.ChooseGradeDialog;
import com.cyvorio.enmodule.playnative.homework.PlayEnMatchWordFragment;
import com.cyvorio.enmodule.playnative.homework.dubbing.PlayEnMatchDubbingFragment;
import com.cyvorio.enmodule.playnative.match.checkpoint.EnCheckpointMatchMapFragment;
import com.cyvorio.rc.teacher.modules.homework.matches.KindsScreens;
import com.cyvorio.rc.commons.widgets.ScoreInfoBar;
import com.cyvorio.rc.teacher.MainActivity;
import com.cyvorio.rc.teacher.Teacher;
import com.solsabex.framework.app.fragment.BaseUIFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;

/**
 * 英语闯关赛题目试做: 比赛详情页点"题目试做", 关卡地图上点第1关(第2关未解锁), 选择题答对, 填空题答错, 得分条一格对一格错
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EnMatchSelectClassFragmentTest {

    /**
     * findViewsWithText collects every view whose text contains the search text, ignoring case, so
     * the loop keeps only an exact match: searching "q" skips a key showing "Q". It returns the
     * first such view in traversal order, or null when none matches.
     */
    private static View withText(View root, String text) {
        ArrayList<View> views = new ArrayList<>();
        root.findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
        for (View view : views) {
            if (text.equals(((TextView) view).getText().toString())) {
                return view;
            }
        }
        return null;
    }

    /** 关卡地图上关卡号为level的那一关 */
    static View level(View map, String level) {
        // A view counts only if it has the level cell id and its number child's text equals the
        // wanted level, so "1" does not match a cell showing "10". The cast assumes every such
        // cell holds that number TextView.
        if (map.getId() == R.id.fl_match_checkpoint_level
                && level.equals(((TextView) map.findViewById(R.id.tv_match_checkpoint_level_num)).getText().toString())) {
            return map;
        }
        // Depth-first search; the instanceof test in the loop condition makes leaf views skip the
        // loop and return null, so the whole search returns the first matching cell or null.
        for (int i = 0; map instanceof ViewGroup && i < ((ViewGroup) map).getChildCount(); i++) {
            View found = level(((ViewGroup) map).getChildAt(i), level);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void aLevelTrialShowsItsMarks() throws Exception {
        MainActivity activity = Teacher.start();
        // The detail fragment receives only the contest id in its arguments and is pushed on top
        // of whatever fragment the activity starts with.
        Bundle args = new Bundle();
        args.putString("matchId", "9202");
        BaseUIFragment<?> detail = BaseUIFragment.newFragment(activity, EnMatchSelectClassFragment.class);
        detail.setArguments(args);
        ((BaseUIFragment<?>) activity.getTopFragment()).showFragment(detail);
        View window = activity.getWindow().getDecorView();
        // Both texts must be present, so the detail page has loaded its data before the trial
        // button is tapped.
        Teacher.waitFor(() -> withText(window, "题目试做") != null && withText(window, "英语闯关赛") != null);
        Touch.tap(withText(window, "题目试做"));

        // The getView() null check comes before level(), which would otherwise be handed a null
        // view while the map is still being created.
        Teacher.waitFor(() -> activity.getTopFragment() instanceof EnCheckpointMatchMapFragment
                && activity.getTopFragment().getView() != null && level(activity.getTopFragment().getView(), "1") != null);
        // 页头的返回回到比赛详情, 再进关卡地图
        Touch.tap(activity.getTopFragment().getView().findViewById(R.id.tv_en_match_checkpoint_back));
        // After going back, the test waits for the detail page and its button again, then opens
        // the map a second time, so a map that cannot be reopened fails here.
        Teacher.waitFor(() -> activity.getTopFragment() instanceof EnMatchSelectClassFragment && withText(window, "题目试做") != null);
        Touch.tap(withText(window, "题目试做"));
        Teacher.waitFor(() -> activity.getTopFragment() instanceof EnCheckpointMatchMapFragment
                && activity.getTopFragment().getView() != null && level(activity.getTopFragment().getView(), "1") != null);
        Touch.tap(level(activity.getTopFragment().getView(), "1"));

        // Answer options are tagged by letter; tag "B" appearing is the signal that the question
        // page has rendered.
        Teacher.waitFor(() -> activity.getTopFragment().getView() != null
                && activity.getTopFragment().getView().findViewWithTag("B") != null);
        View page = activity.getTopFragment().getView();
        // The bar is fetched once and drawn only after both answers, so it shows the marks for
        // both questions.
        ScoreInfoBar marks = page.findViewById(R.id.sib_play_homework_progress);
        // 选择题 She __ a student.: 选B(is), 对
        Touch.tap(page.findViewWithTag("B"));
        Touch.tap(page.findViewById(R.id.tv_play_common_next));
        // 填空题 I like __ (apple).: 填apple(应为apples), 错
        Teacher.waitFor(() -> withText(page, "q") != null);
        // "apple".split("") yields a, p, p, l, e; each letter is tapped by its exact key text, so
        // p is tapped twice.
        for (String letter : "apple".split("")) {
            Touch.tap(withText(page, letter));
        }
        Touch.tap(page.findViewById(R.id.tv_play_common_next));

        // Row 0 of the bar is sampled at one quarter and three quarters of its width, which fall
        // in the first and second of its two segments.
        Bitmap drawn = Bitmap.createBitmap(marks.getWidth(), marks.getHeight(), Bitmap.Config.ARGB_8888);
        marks.draw(new Canvas(drawn));
        // The right answer must match the app's main colour resource, and the wrong one must match
        // the fixed colour value the bar draws for a wrong answer.
        assertEquals(page.getResources().getColor(R.color.color_main), drawn.getPixel(marks.getWidth() / 4, 0));
        assertEquals(0xFFFF6666, drawn.getPixel(marks.getWidth() * 3 / 4, 0));
    }

    /**
     * 三、四年级同场的英语单词大赛: 从布置页的英语比赛卡片进比赛详情, 题目试做先问年级, 没选年级时确定点不了; 选四年级,
     * 确定, 第1关是四年级的题, 选对
     */
    @Test
    public void aWordMatchOfTwoGradesAsksTheGradeFirst() throws Exception {
        KindsScreens screens = new KindsScreens() {
        };
        screens.openAssignTab();
        MainActivity activity = screens.activity;
        screens.tap(null, "英语比赛");
        screens.tap("英语单词大赛", "加入");
        screens.shows("三、四年级同场，各年级答本年级的单词。");
        screens.tap("题目试做");

        // The dialog counts as ready only when it is the top fragment, it has a view, and it shows
        // the fourth-grade option.
        Teacher.waitFor(() -> activity.getTopFragment() instanceof ChooseGradeDialog && activity.getTopFragment().getView() != null
                && withText(activity.getTopFragment().getView(), "四年级") != null);
        // 年级框从上面落下来
        screens.settle();
        View dialog = activity.getTopFragment().getView();
        Touch.assertShown(withText(dialog, "三年级"));
        // 还没选年级: 确定点了没反应
        Touch.tap(withText(dialog, "确定"));
        Touch.screenshot(activity, "en_match_choose_grade");
        Touch.tap(withText(dialog, "四年级"));
        Touch.tap(withText(dialog, "确定"));

        Teacher.waitFor(() -> activity.getTopFragment() instanceof EnCheckpointMatchMapFragment && activity.getTopFragment().getView() != null
                && level(activity.getTopFragment().getView(), "1") != null);
        // 老师的关卡地图上没有排行榜 (它在老师端藏起的排行栏里)
        assertFalse(activity.getTopFragment().getView().findViewById(R.id.tv_en_match_checkpoint_rank).isShown());
        // 页头右边是这场比赛得到的星星数 (老师试做, 为0)
        TextView stars = activity.getTopFragment().getView().findViewById(R.id.tv_en_match_checkpoint_star);
        Touch.assertShown(stars);
        // The star count must read exactly "0", not be empty.
        assertEquals("0", stars.getText().toString());
        Touch.assertShown(withText(activity.getTopFragment().getView(), "返回"));
        Touch.screenshot(activity, "en_match_level_map");
        Touch.tap(level(activity.getTopFragment().getView(), "1"));
        Teacher.waitFor(() -> activity.getTopFragment().getView() != null
                && activity.getTopFragment().getView().findViewWithTag("B") != null);
        // 单词比赛 (matchCategory 4) 的作答页
        assertTrue(activity.getTopFragment().getChildFragmentManager().getFragments().stream()
                .anyMatch(player -> player instanceof PlayEnMatchWordFragment));
        screens.settle();
        View page = activity.getTopFragment().getView();
        // 返回和比赛的倒计时在页头, 白字写在比赛的蓝底上
        TextView left = page.findViewById(R.id.tv_play_homework_cost_time);
        // With a mm:ss clock, the prefix "02:5" matches 02:50 to 02:59, so the three-minute
        // countdown has started but has not yet dropped below 02:50.
        Teacher.waitFor(() -> left.getText().toString().startsWith("02:5"));
        Touch.assertShown(left);
        Touch.assertShown(withText(page, "返回"));
        // 老师的比赛不给草稿纸: 草稿纸和它的清空、关闭都不显示
        for (int id : new int[]{R.id.dpv_play_homework, R.id.tv_play_homework_draft_clear, R.id.iv_play_homework_draft_close}) {
            assertFalse(page.findViewById(id).isShown());
        }
        android.graphics.Rect time = new android.graphics.Rect();
        android.graphics.Rect question = new android.graphics.Rect();
        left.getGlobalVisibleRect(time);
        page.findViewById(R.id.rl_play_common_question_none).getGlobalVisibleRect(question);
        // Comparing global visible rects, the timer's bottom edge must be at or above the question
        // area's top edge, so the header does not overlap the question.
        assertTrue(time.bottom <= question.top);
        Touch.screenshot(activity, "en_word_match_play");
        // We __ friends. (四年级的题): 选B(are), 对
        ScoreInfoBar marks = page.findViewById(R.id.sib_play_homework_progress);
        Touch.tap(page.findViewWithTag("B"));
        // 这一关只有这一题: 下一步的按钮是写着完成的那张图
        View next = page.findViewById(R.id.tv_play_common_next);
        // The Robolectric shadow reports which drawable resource the button background was
        // inflated from, so the check is against the resource id, not the pixels.
        assertEquals(R.drawable.btn_match_complete, shadowOf(next.getBackground()).getCreatedFromResId());
        Touch.tap(next);
        Bitmap drawn = Bitmap.createBitmap(marks.getWidth(), marks.getHeight(), Bitmap.Config.ARGB_8888);
        marks.draw(new Canvas(drawn));
        // 单词比赛的得分条画对的题用它自己的蓝色
        assertEquals(0xFF5EA6F4, drawn.getPixel(marks.getWidth() / 2, 0));
    }

    /**
     * 英语配音大赛 (matchCategory 9) 的题目试做: 第1关是配音比赛的作答页, 用着手机网络先问流量, 确定后下视频,
     * 列出要配的第一句, 比赛的 3 分钟在倒数
     */
    @Test
    public void aDubbingMatchLevelCountsDownItsTime() throws Exception {
        KindsScreens screens = new KindsScreens() {
        };
        screens.openAssignTab();
        MainActivity activity = screens.activity;
        screens.tap(null, "英语比赛");
        screens.tap("英语配音大赛", "加入");
        screens.shows("给一段动画配音，三分钟内配完，按得分排名。");
        screens.tap("题目试做");
        Teacher.waitFor(() -> activity.getTopFragment() instanceof EnCheckpointMatchMapFragment && activity.getTopFragment().getView() != null
                && level(activity.getTopFragment().getView(), "1") != null);
        Touch.tap(level(activity.getTopFragment().getView(), "1"));
        // Robolectric reports a mobile connection here, so opening the dubbing level first asks
        // about data use and nothing plays until 确定 is tapped.
        screens.shows("当前网络为 2/3/4G，播放视频会耗费流量，是否继续?");
        screens.tap("确定");
        screens.shows("Good morning, Miss Li.");
        assertTrue(activity.getTopFragment().getChildFragmentManager().getFragments().stream()
                .anyMatch(player -> player instanceof PlayEnMatchDubbingFragment));
        TextView left = activity.getTopFragment().getView().findViewById(R.id.tv_play_homework_cost_time);
        // The same "02:5" prefix check as in the word contest proves the three-minute countdown is
        // running.
        Teacher.waitFor(() -> left.getText().toString().startsWith("02:5"));
        screens.settle();
        Touch.screenshot(activity, "en_dubbing_match_play");
    }
}
