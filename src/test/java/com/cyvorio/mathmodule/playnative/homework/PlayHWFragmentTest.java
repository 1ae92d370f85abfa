/*
 * Drives the math answering screen from the teacher app's main activity with real taps on the
 * on-screen keyboard, then checks what the screen shows and stores. Helpers find keys by their tag
 * and count painted pixels inside an answer blank, which lets a struck-through digit be told from
 * a plain one. Each test opens a level through the top fragment's helper, waits until the next
 * button exists, answers, and reads the score bar's pixels and the stored answers.
 */
package com.cyvorio.mathmodule.playnative.homework;

import com.cyvorio.rc.teacher.Touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.View;

import com.cyvorio.mathmodule.R;
import com.cyvorio.base.coretext.BlankBlock;
import com.cyvorio.base.coretext.DeliveryQuestionTextView;
import com.cyvorio.base.coretext.QuestionTextView;
import com.cyvorio.rc.commons.player.question.IQuestionView;
import com.cyvorio.rc.commons.widgets.ScoreInfoBar;
import com.solsabex.coretext.blocks.ICYEditable;
import com.cyvorio.rc.teacher.MainActivity;
import com.cyvorio.rc.teacher.Teacher;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.solsabex.framework.app.fragment.BaseUIFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.Map;

/**
 * 数学假期关卡试做: 如假期作业关卡页那样打开数学作答页 (数独关), 一题答对 (弹出对的标记) 一题答错, 得分条一格对一格错
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlayHWFragmentTest {

    /** 数字键盘上按一个键(键以它的字为tag) */
    private static void tapKey(View page, String key) {
        // The key is looked up by tag within the keyboard area only, so same-tagged views
        // elsewhere on the page are not hit.
        View view = page.findViewById(R.id.rl_play_common_keyboard).findViewWithTag(key);
        // The tagged view may be a label without its own click listener, in which case its parent
        // is tapped instead.
        Touch.tap((view.hasOnClickListeners() ? view : (View) view.getParent()));
    }

    /** 题目里一个格 (边框以内) 画着的点数 */
    private static int ink(View question, ICYEditable blank) {
        // The whole question view is drawn into a bitmap of its own size, so counts depend on its
        // current layout.
        Bitmap drawn = Bitmap.createBitmap(question.getWidth(), question.getHeight(), Bitmap.Config.ARGB_8888);
        question.draw(new Canvas(drawn));
        // The blank's rectangle is copied before being moved, then shifted by the padding into
        // view coordinates.
        Rect rect = new Rect(((BlankBlock) blank).getBlockRect());
        rect.offset(question.getPaddingLeft(), question.getPaddingTop());
        // Shrinks the rectangle by 3 dp on each side to leave the blank's border out; at density 2
        // that is 6 px, so a 100 × 60 px blank is counted over 88 × 48 px.
        int border = (int) (3 * question.getResources().getDisplayMetrics().density);
        rect.inset(border, border);
        int count = 0;
        for (int x = rect.left; x < rect.right; x++) {
            for (int y = rect.top; y < rect.bottom; y++) {
                // A pixel counts as ink only when its alpha is above 128, so faint edges are left
                // out.
                count += Color.alpha(drawn.getPixel(x, y)) > 128 ? 1 : 0;
            }
        }
        return count;
    }

    @Test
    public void aHolidayLevelIsAnsweredAndShowsItsMarks() throws Exception {
        MainActivity activity = Teacher.start();
        BaseUIFragment<?> from = (BaseUIFragment<?>) activity.getTopFragment();
        ((UIFragmentHelper) from.getUIFragmentHelper()).openMathPlayScene("8101", 0, "params_from_homework", 1, 1, null);
        // The level is ready to answer once the new top fragment's view holds the next button.
        Teacher.waitFor(() -> activity.getTopFragment().getView() != null
                && activity.getTopFragment().getView().findViewById(R.id.tv_play_common_next) != null);
        View page = activity.getTopFragment().getView();
        ScoreInfoBar marks = page.findViewById(R.id.sib_play_homework_progress);
        View result = page.findViewById(R.id.rl_play_homework_result);
        // 作答时页中没有对错的标记, 也没有关着的草稿纸的清空和关闭
        assertTrue(!result.isShown() && !page.findViewById(R.id.tv_play_homework_draft_clear).isShown()
                && !page.findViewById(R.id.iv_play_homework_draft_close).isShown());
        // 数独 2 3 4 _: 填1, 对: 弹出对的标记和+1积分, 一会儿收起
        tapKey(page, "1");
        Touch.tap(page.findViewById(R.id.tv_play_common_next));
        // Waiting for a scale of exactly 1 means the result pop-up has finished growing before the
        // +1 is looked for.
        Teacher.waitFor(() -> result.isShown() && result.getScaleX() == 1f);
        Touch.assertShown(Touch.find(result, "+1"));
        Touch.screenshot(activity, "player_math_right");
        Teacher.waitFor(() -> !result.isShown());
        // 数独 1 2 _ 4: 填2, 错
        tapKey(page, "2");
        Touch.tap(page.findViewById(R.id.tv_play_common_next));

        // The score bar is drawn into its own bitmap and sampled on the top row at a quarter and
        // three quarters of its width, which fall in the first and second of two equal cells.
        Bitmap drawn = Bitmap.createBitmap(marks.getWidth(), marks.getHeight(), Bitmap.Config.ARGB_8888);
        marks.draw(new Canvas(drawn));
        assertEquals(page.getResources().getColor(R.color.color_main), drawn.getPixel(marks.getWidth() / 4, 0));
        // The second cell, answered wrong, must be the colour 0xFFFF6666, while the first takes
        // the theme's main colour.
        assertEquals(0xFFFF6666, drawn.getPixel(marks.getWidth() * 3 / 4, 0));
        // 左上的返回写着返回, 点了离开作答页
        Object player = activity.getTopFragment();
        Touch.tap(Touch.find(page, "返回"));
        Teacher.waitFor(() -> activity.getTopFragment() != player);
    }

    /**
     * 竖式和脱式关卡: 竖式题的键盘每个键写着它的字 (数字、#、.、/、删除), 填6, 误按7用删除删掉, 再填8,
     * 按 / 划掉 (8上画着一道线) 又取消, 判对;
     * 脱式题的键盘写着运算符、数字、括号、换行和删除, 写下5×4
     */
    @Test
    public void verticalAndStepLevelsShowTheirKeys() throws Exception {
        MainActivity activity = Teacher.start();
        BaseUIFragment<?> from = (BaseUIFragment<?>) activity.getTopFragment();
        ((UIFragmentHelper) from.getUIFragmentHelper()).openMathPlayScene("8103", 0, "params_from_homework", 1, 1, null);
        // The wait also needs a key tagged "#", so the keyboard for this level is in place before
        // its keys are checked.
        Teacher.waitFor(() -> activity.getTopFragment().getView() != null
                && activity.getTopFragment().getView().findViewById(R.id.tv_play_common_next) != null
                && activity.getTopFragment().getView().findViewById(R.id.rl_play_common_keyboard).findViewWithTag("#") != null);
        View page = activity.getTopFragment().getView();
        View keys = page.findViewById(R.id.rl_play_common_keyboard);
        // Every listed key must be found by its label and shown.
        for (String key : new String[]{"1", "5", "9", "#", "0", ".", "/", "删除"}) {
            Touch.assertShown(Touch.find(keys, key));
        }
        // 竖式 23+45: 十位填6, 个位误按7, 删掉, 再填8
        tapKey(page, "6");
        tapKey(page, "7");
        Touch.tap(Touch.find(keys, "删除"));
        tapKey(page, "8");
        // The blanks come back in question order, so index 0 is the tens digit and index 1 the
        // ones digit.
        List<ICYEditable> blanks = ((QuestionTextView) page.findViewById(R.id.qtv_question)).getEditableList();
        assertEquals("6", blanks.get(0).getText());
        assertEquals("8", blanks.get(1).getText());
        // 填好的格不带划线; 按 / 划掉个位, 存作 stroke_8, 再按 / 取消
        Object play = ReflectionHelpers.getField(activity.getTopFragment(), "mCurrentFragment");
        IQuestionView<?> vertical = ReflectionHelpers.getField(play, "questionView");
        View question = page.findViewById(R.id.qtv_question);
        // Pixel counts of both blanks before any strike give the baselines for the checks below.
        int plainSix = ink(question, blanks.get(0));
        int plainEight = ink(question, blanks.get(1));
        Touch.tap(Touch.find(keys, "/"));
        assertEquals("[{\"blank_id\":1,\"content\":\"6\"},{\"blank_id\":2,\"content\":\"stroke_8\"}]", vertical.getAnswer());
        // 划掉的8上画着一道线, 没划的6没有
        assertTrue(ink(question, blanks.get(1)) > plainEight + 20);
        assertEquals(plainSix, ink(question, blanks.get(0)));
        Touch.screenshot(activity, "player_vertical_struck");
        Touch.tap(Touch.find(keys, "/"));
        // A second / removes the strike, and the 8 returns exactly to its plain count.
        assertEquals(plainEight, ink(question, blanks.get(1)));
        Touch.screenshot(activity, "player_vertical_keys");
        Touch.tap(page.findViewById(R.id.tv_play_common_next));

        // The step-form level is up once a key tagged "break_line" exists.
        Teacher.waitFor(() -> keys.findViewWithTag("break_line") != null);
        // 6 和 8 判对 (得分条第一格为对的颜色), 存的是不带划线的 6 和 8
        ScoreInfoBar marks = page.findViewById(R.id.sib_play_homework_progress);
        Bitmap drawn = Bitmap.createBitmap(marks.getWidth(), marks.getHeight(), Bitmap.Config.ARGB_8888);
        marks.draw(new Canvas(drawn));
        assertEquals(page.getResources().getColor(R.color.color_main), drawn.getPixel(marks.getWidth() / 4, 0));
        // Answers are kept in a map keyed by question id, read through reflection.
        Map<String, String> answers = ReflectionHelpers.getField(play, "answers");
        assertEquals("[{\"blank_id\":1,\"content\":\"6\"},{\"blank_id\":2,\"content\":\"8\"}]", answers.get("61004"));
        for (String key : new String[]{"+", "×", "分数", "(", ")", "换行", "7", ".", "删除"}) {
            Touch.assertShown(Touch.find(keys, key));
        }
        tapKey(page, "5");
        Touch.tap(Touch.find(keys, "×"));
        tapKey(page, "4");
        // Tapping 5, × and 4 builds the working line "5×4".
        assertEquals("5×4", ((DeliveryQuestionTextView) page.findViewById(R.id.qtv_question)).getProcessingAnswer());
        Touch.screenshot(activity, "player_step_keys");
    }
}
