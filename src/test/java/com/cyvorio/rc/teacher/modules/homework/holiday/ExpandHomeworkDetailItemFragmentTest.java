package com.cyvorio.rc.teacher.modules.homework.holiday;

import static com.cyvorio.rc.teacher.modules.classgroup.ClassJobs.findText;
import static com.cyvorio.rc.teacher.modules.classgroup.ClassJobs.top;
import static com.cyvorio.rc.teacher.modules.classgroup.ClassJobs.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.cyvorio.rc.commons.widgets.ScoreInfoBar;
import com.cyvorio.rc.teacher.MainActivity;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.Teacher;
import com.cyvorio.rc.teacher.Touch;
import com.cyvorio.rc.teacher.modules.activities.MainActivitiesFragment;
import com.cyvorio.rc.teacher.modules.classgroup.ClassJobs;
import com.cyvorio.rc.teacher.modules.homework.holiday.summer.SummerHolidayHomeworkRecommendDetailFragment;
import com.cyvorio.rc.teacher.modules.homework.holiday.summer.SummerHolidayRecommendSelectFragment;
import com.cyvorio.rc.teacher.modules.main.WebFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * 假期拓展关卡试做: 活动网页调 hybird://method/showSummerHolidayRecommend 打开推荐暑期计划, 预览计划, 点一天的课外拓展,
 * 在数独关卡地图上点第1关, 一题答对一题答错, 得分条一格对一格错
 * (Robolectric 的 WebView 不跑页面脚本, 由测试代页面发出这个跳转)
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class ExpandHomeworkDetailItemFragmentTest {

    @After
    public void closeApp() {
        ClassJobs.close();
    }

    private static WebView webView(View view) {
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

    /** 数学数字键盘上按一个键(键以它的字为tag) */
    private static void tapKey(View page, String key) {
        View view = page.findViewById(com.cyvorio.mathmodule.R.id.rl_play_common_keyboard).findViewWithTag(key);
        Touch.tap(view.hasOnClickListeners() ? view : (View) view.getParent());
    }

    @Test
    public void aLevelOfTheRecommendedPlanIsTried() throws Exception {
        MainActivity activity = Teacher.start();
        openPlanLevels(activity, null, "holiday");
        // 从推荐计划来的只看不布置
        assertFalse(top(activity).getView().findViewById(R.id.btn_assign).isShown());
        Touch.tap(findText(top(activity).getView(), "1"));

        waitFor(() -> top(activity).getView() != null
                && top(activity).getView().findViewById(com.cyvorio.mathmodule.R.id.tv_play_common_next) != null);
        View play = top(activity).getView();
        ScoreInfoBar marks = play.findViewById(com.cyvorio.mathmodule.R.id.sib_play_homework_progress);
        // 数独 2 3 4 _: 填1, 对
        tapKey(play, "1");
        Touch.tap(play.findViewById(com.cyvorio.mathmodule.R.id.tv_play_common_next));
        // 数独 1 2 _ 4: 填2, 错
        tapKey(play, "2");
        Touch.screenshot(activity, "holiday_level_play");
        Touch.tap(play.findViewById(com.cyvorio.mathmodule.R.id.tv_play_common_next));

        Bitmap drawn = Bitmap.createBitmap(marks.getWidth(), marks.getHeight(), Bitmap.Config.ARGB_8888);
        marks.draw(new Canvas(drawn));
        assertEquals(play.getResources().getColor(com.cyvorio.mathmodule.R.color.color_main), drawn.getPixel(marks.getWidth() / 4, 0));
        assertEquals(0xFFFF6666, drawn.getPixel(marks.getWidth() * 3 / 4, 0));
    }

    /**
     * 推荐暑期计划选语文: 课外拓展打开识字关卡地图 (语文计划要诗词大会、阅读、识字三类), 第2关是拼音关; 拼音键盘写"春"的拼音
     * chun, 误按x, 按写着删除的键删掉; 写着大写的键换大写又换回; 答对, 得分条一格对
     */
    @Test
    public void aPinyinLevelOfTheChinesePlanIsAnsweredWithTheLetterKeys() throws Exception {
        MainActivity activity = Teacher.start();
        openPlanLevels(activity, R.id.tv_select_chinese, "holiday_ch");
        Touch.tap(findText(top(activity).getView(), "2"));

        waitFor(() -> top(activity).getView() != null && Touch.find(top(activity).getView(), "q") != null);
        View page = top(activity).getView();
        ScoreInfoBar marks = page.findViewById(com.cyvorio.chmodule.R.id.sib_play_homework_progress);
        for (String key : "chux".split("")) {
            Touch.tap(Touch.find(page, key));
        }
        Touch.tap(Touch.find(page, "删除"));
        Touch.tap(Touch.find(page, "n"));
        Touch.screenshot(activity, "holiday_ch_pinyin_keys");
        // 大写键写着大写: 按下, 字母键变大写; 再按, 回到小写
        Touch.tap(Touch.find(page, "大写"));
        waitFor(() -> Touch.find(page, "Q") != null);
        Touch.screenshot(activity, "ch_pinyin_keys_upper");
        Touch.tap(Touch.find(page, "大写"));
        waitFor(() -> Touch.find(page, "q") != null);
        Touch.tap(page.findViewById(com.cyvorio.chmodule.R.id.tv_play_common_next));

        Bitmap drawn = Bitmap.createBitmap(marks.getWidth(), marks.getHeight(), Bitmap.Config.ARGB_8888);
        marks.draw(new Canvas(drawn));
        assertEquals(page.getResources().getColor(com.cyvorio.chmodule.R.color.color_main), drawn.getPixel(marks.getWidth() / 2, 0));
    }

    /** 班级名右端空白处画出的底色 */
    private static int fill(TextView chip) {
        Bitmap drawn = Bitmap.createBitmap(chip.getWidth(), chip.getHeight(), Bitmap.Config.ARGB_8888);
        chip.draw(new Canvas(drawn));
        return drawn.getPixel(chip.getWidth() * 7 / 8, chip.getHeight() / 2);
    }

    /** 两色的对比度 (WCAG: 亮的相对亮度+0.05 比暗的+0.05) */
    private static double contrast(int a, int b) {
        double la = luminance(a) + 0.05;
        double lb = luminance(b) + 0.05;
        return Math.max(la, lb) / Math.min(la, lb);
    }

    private static double luminance(int color) {
        double sum = 0;
        double[] weights = {0.2126, 0.7152, 0.0722};
        int[] channels = {Color.red(color), Color.green(color), Color.blue(color)};
        for (int i = 0; i < 3; i++) {
            double c = channels[i] / 255.0;
            sum += weights[i] * (c <= 0.03928 ? c / 12.92 : Math.pow((c + 0.055) / 1.055, 2.4));
        }
        return sum;
    }

    /** 活动网页打开推荐暑期计划 (点了学科时换成它), 预览, 确认, 点第1关的课外拓展: 到关卡地图 */
    private static void openPlanLevels(MainActivity activity, Integer subjectTab, String screens) throws Exception {
        Teacher.openTab(activity, "布置");
        waitFor(() -> top(activity).getView().findViewById(R.id.more) != null);
        Touch.tap(top(activity).getView().findViewById(R.id.more));
        waitFor(() -> top(activity) instanceof MainActivitiesFragment
                && ((RecyclerView) top(activity).getView().findViewById(R.id.rv_content)).getChildCount() == 2);
        Touch.tap(((RecyclerView) top(activity).getView().findViewById(R.id.rv_content)).getChildAt(1)
                .findViewById(R.id.iv_activity));
        waitFor(() -> top(activity) instanceof WebFragment);
        WebView page = webView(top(activity).getView());
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "hybird://method/showSummerHolidayRecommend");

        // 推荐暑期计划: 班级列表回来后, 数学和第一个班已选好
        waitFor(() -> top(activity) instanceof SummerHolidayRecommendSelectFragment
                && top(activity).getView().findViewById(R.id.tv_btn).hasOnClickListeners());
        if (subjectTab != null) {
            Touch.tap(top(activity).getView().findViewById(subjectTab));
        }
        // 选中的班 (第一个) 的名字在它的底色上读得清, 底色与没选的班不同
        waitFor(() -> findText(top(activity).getView(), "三年级2班") != null
                && findText(top(activity).getView(), "三年级2班").getGlobalVisibleRect(new android.graphics.Rect()));
        Touch.screenshot(activity, screens + "_recommend_select");
        TextView chosen = (TextView) findText(top(activity).getView(), "三年级1班");
        TextView other = (TextView) findText(top(activity).getView(), "三年级2班");
        int fill = fill(chosen);
        assertTrue(contrast(chosen.getCurrentTextColor(), fill) >= 3);
        assertNotEquals(fill, fill(other));
        Touch.tap(top(activity).getView().findViewById(R.id.tv_btn));
        // 教材(一年级)与班级(三年级)不同年级, 先确认
        waitFor(() -> findText(top(activity).getView(), "确认") != null
                && findText(top(activity).getView(), "确认").getGlobalVisibleRect(new android.graphics.Rect()));
        Touch.screenshot(activity, screens + "_recommend_confirm");
        Touch.tap(findText(top(activity).getView(), "确认"));

        waitFor(() -> top(activity) instanceof SummerHolidayHomeworkRecommendDetailFragment
                && findText(top(activity).getView(), "第1关") != null);
        Touch.screenshot(activity, screens + "_recommend_detail");
        // 计划页的返回写着返回: 先问确认不推荐吗, 暂不推荐回到选择页, 再确认一次回到计划页
        Touch.tap(findText(top(activity).getView(), "返回"));
        waitFor(() -> findText(top(activity).getView(), "暂不推荐") != null
                && findText(top(activity).getView(), "暂不推荐").getGlobalVisibleRect(new android.graphics.Rect()));
        Touch.tap(findText(top(activity).getView(), "暂不推荐"));
        waitFor(() -> top(activity) instanceof SummerHolidayRecommendSelectFragment && top(activity).getView() != null);
        Touch.tap(top(activity).getView().findViewById(R.id.tv_btn));
        waitFor(() -> findText(top(activity).getView(), "确认") != null
                && findText(top(activity).getView(), "确认").getGlobalVisibleRect(new android.graphics.Rect()));
        Touch.tap(findText(top(activity).getView(), "确认"));
        waitFor(() -> top(activity) instanceof SummerHolidayHomeworkRecommendDetailFragment
                && findText(top(activity).getView(), "第1关") != null);
        View outLesson = (View) findText(top(activity).getView(), "第1关").getParent().getParent().getParent();
        assertEquals(R.id.ll_out_lesson, outLesson.getId());
        Touch.tap(outLesson);

        waitFor(() -> top(activity) instanceof ExpandHomeworkDetailFragment
                && findText(top(activity).getView(), "1") != null);
        Touch.screenshot(activity, screens + "_level_map");
    }
}
