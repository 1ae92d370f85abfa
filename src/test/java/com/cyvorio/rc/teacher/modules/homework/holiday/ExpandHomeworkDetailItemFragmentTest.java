/*
 * Robolectric UI tests for the recommended holiday plan. They open it from an activity web page,
 * go through class selection, confirmation and preview, and then try levels in the extra-practice
 * maps of the math, Chinese and English plans, or send and share the plan. openPlan and
 * openPlanLevels do the shared navigation, and each test goes on from the level map or the plan
 * page they leave on top. Waits poll ClassJobs.waitFor on the top fragment, and closeApp tears the
 * app down after every test. Result marks are read by drawing the ScoreInfoBar into a bitmap. Text
 * contrast is measured with the local luminance and contrast helpers.
 */
package com.cyvorio.rc.teacher.modules.homework.holiday;

import static com.cyvorio.rc.teacher.modules.classgroup.ClassJobs.findText;
import static com.cyvorio.rc.teacher.modules.classgroup.ClassJobs.top;
import static com.cyvorio.rc.teacher.modules.classgroup.ClassJobs.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvorio.chmodule.playnative.guide.SelectedWordQuestionGuideFragment;
import com.cyvorio.chmodule.playnative.homework.HWPersonlizedFragment;
import com.cyvorio.chmodule.playnative.homework.HWPersonlizedSelectFragment;
import com.cyvorio.chmodule.playnative.homework.HomeworkVideoPlayFragment;
import com.cyvorio.chmodule.playnative.homework.VideoPracticeCoverFragment;
import com.cyvorio.enmodule.playnative.dialog.EnWordCardImageDialog;
import com.cyvorio.enmodule.playnative.dialog.PlayHWHolidayHintDialog;
import com.cyvorio.enmodule.playnative.homework.EnRolePlayFragment;
import com.cyvorio.enmodule.playnative.homework.EnWordCardFragment;
import com.cyvorio.enmodule.playnative.homework.role.HWTransitionFragment;
import com.cyvorio.enmodule.widgets.video.VideoPlayerFragment;
import com.cyvorio.rc.commons.widgets.ScoreInfoBar;
import com.cyvorio.rc.teacher.MainActivity;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.Teacher;
import com.cyvorio.rc.teacher.Touch;
import com.cyvorio.rc.teacher.modules.activities.MainActivitiesFragment;
import com.cyvorio.rc.teacher.modules.classgroup.ClassJobs;
import com.cyvorio.rc.teacher.modules.homework.holiday.summer.SummerHolidayHomeworkRecommendDetailFragment;
import com.cyvorio.rc.teacher.modules.homework.matches.KindsScreens;
import com.cyvorio.rc.teacher.modules.homework.holiday.summer.SummerHolidayNotificationFragment;
import com.cyvorio.rc.teacher.modules.homework.holiday.summer.SummerHolidayRecommendSelectFragment;
import com.cyvorio.rc.teacher.modules.homework.holiday.summer.SummerHolidayShareClassChooseDialog;
import com.cyvorio.rc.teacher.modules.main.WebFragment;
import com.solsabex.framework.utils.AppPreferences;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import server.Store;

/**
 * 假期拓展关卡试做: 活动网页调 hybird://method/showSummerHolidayRecommend 打开推荐暑期计划, 预览计划, 点一天的课外拓展,
 * 在数独关卡地图上点第1关, 一题答对一题答错, 得分条一格对一格错
 * (Robolectric 的 WebView 不跑页面脚本, 由测试代页面发出这个跳转)
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class ExpandHomeworkDetailItemFragmentTest {

    /**
     * Runs after every test, including failed ones, so the next test's Teacher.start begins from a
     * closed app.
     */
    @After
    public void closeApp() {
        ClassJobs.close();
    }

    /**
     * Depth-first search that returns the first WebView in the tree, or null when there is none.
     */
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
        // The key is looked up by tag inside the keyboard only. If the tagged view itself has no
        // click listener, its parent is tapped instead, so both layouts of a key work.
        View view = page.findViewById(com.cyvorio.mathmodule.R.id.rl_play_common_keyboard).findViewWithTag(key);
        Touch.tap(view.hasOnClickListeners() ? view : (View) view.getParent());
    }

    @Test
    public void aLevelOfTheRecommendedPlanIsTried() throws Exception {
        MainActivity activity = Teacher.start();
        // A null subject tab keeps whatever subject the select page opened with.
        openPlanLevels(activity, null, "holiday");
        // 从推荐计划来的只看不布置
        assertFalse(top(activity).getView().findViewById(R.id.btn_assign).isShown());
        // On the math map, the level cell is found by its number text.
        Touch.tap(findText(top(activity).getView(), "1"));

        // The next button appearing marks the question page as ready.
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
        // The two segments are sampled in row 0 at one quarter and three quarters of the bar's
        // width, first against the module's main colour and then against the fixed colour value
        // for a wrong answer.
        assertEquals(play.getResources().getColor(com.cyvorio.mathmodule.R.color.color_main), drawn.getPixel(marks.getWidth() / 4, 0));
        assertEquals(0xFFFF6666, drawn.getPixel(marks.getWidth() * 3 / 4, 0));
        // 作答页的返回回到关卡地图; 地图左上的返回写着返回, 回到计划页
        Touch.tap(findText(play, "返回"));
        waitFor(() -> top(activity) instanceof ExpandHomeworkDetailFragment);
        Touch.tap(findText(top(activity).getView(), "返回"));
        waitFor(() -> top(activity) instanceof SummerHolidayHomeworkRecommendDetailFragment);
    }

    /**
     * 推荐暑期计划选语文: 课外拓展打开识字关卡地图 (语文计划要诗词大会、阅读、识字三类), 第2关是拼音关; 拼音键盘写"春"的拼音
     * chun, 误按x, 按写着删除的键删掉; 写着大写的键换大写又换回; 答对, 得分条一格对
     */
    @Test
    public void aPinyinLevelOfTheChinesePlanIsAnsweredWithTheLetterKeys() throws Exception {
        MainActivity activity = Teacher.start();
        // The Chinese tab is tapped before the class checks, so openPlanLevels reloads the plan
        // for that subject.
        openPlanLevels(activity, R.id.tv_select_chinese, "holiday_ch");
        Touch.tap(findText(top(activity).getView(), "2"));

        // The pinyin keyboard is ready once its lowercase "q" key is found.
        waitFor(() -> top(activity).getView() != null && Touch.find(top(activity).getView(), "q") != null);
        View page = top(activity).getView();
        ScoreInfoBar marks = page.findViewById(com.cyvorio.chmodule.R.id.sib_play_homework_progress);
        // "chux".split("") gives c, h, u, x; the delete key then removes x, and n completes chun.
        for (String key : "chux".split("")) {
            Touch.tap(Touch.find(page, key));
        }
        Touch.tap(Touch.find(page, "删除"));
        Touch.tap(Touch.find(page, "n"));
        Touch.screenshot(activity, "holiday_ch_pinyin_keys");
        // 大写键写着大写: 按下, 字母键变大写; 再按, 回到小写
        Touch.tap(Touch.find(page, "大写"));
        // Each case switch is awaited by the key text changing between "Q" and "q" before the test
        // goes on, so the screenshot shows the uppercase keys.
        waitFor(() -> Touch.find(page, "Q") != null);
        Touch.screenshot(activity, "ch_pinyin_keys_upper");
        Touch.tap(Touch.find(page, "大写"));
        waitFor(() -> Touch.find(page, "q") != null);
        Touch.tap(page.findViewById(com.cyvorio.chmodule.R.id.tv_play_common_next));

        Bitmap drawn = Bitmap.createBitmap(marks.getWidth(), marks.getHeight(), Bitmap.Config.ARGB_8888);
        marks.draw(new Canvas(drawn));
        // This level has a single question, so the middle of the bar is its only segment.
        assertEquals(page.getResources().getColor(com.cyvorio.chmodule.R.color.color_main), drawn.getPixel(marks.getWidth() / 2, 0));
    }

    /**
     * 推荐暑期计划选语文: 识字第3关有视频练习和字词练习两类题, 先列出题型和题数, 开始答题; 视频练习的封面写着视频内容和题数,
     * 点播放看视频, 返回封面, 开始答题; 题目下点看视频又放, 返回; 选对后下一题是选词题, 先点过它的四步引导
     */
    @Test
    public void aVideoLevelOfTheChinesePlanShowsItsTypesCoverAndVideo() throws Exception {
        MainActivity activity = Teacher.start();
        // 宿主的MediaPlayer不解码, 只按登记的时长放
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(server.StandInServer.fileUrl("class_video.mp4")),
                new ShadowMediaPlayer.MediaInfo(65000, 0));
        openPlanLevels(activity, R.id.tv_select_chinese, "holiday_ch_video");
        Touch.tap(findText(top(activity).getView(), "3"));

        View window = activity.getWindow().getDecorView();
        // Besides being in the tree, the start button must have a visible rect on screen, because
        // the page slides in.
        waitFor(() -> findText(window, "开始答题") != null && findText(window, "开始答题").getGlobalVisibleRect(new android.graphics.Rect()));
        assertTrue(findText(window, "共2题").isShown());
        // Each type label and its question count share a parent, so the count is read from the
        // label's parent by id.
        assertEquals("1道题", ((TextView) ((View) findText(window, "视频练习").getParent()).findViewById(com.cyvorio.chmodule.R.id.num)).getText().toString());
        assertEquals("1道题", ((TextView) ((View) findText(window, "字词练习").getParent()).findViewById(com.cyvorio.chmodule.R.id.num)).getText().toString());
        Touch.screenshot(activity, "ch_level_question_types");
        // 布置页的新手引导这时盖上窗口: 像用户一样先点掉它
        KindsScreens.settle(window);
        Touch.tap(findText(window, "开始答题"));

        // The cover is ready when it is the top fragment and shows the question count of this
        // video exercise.
        waitFor(() -> top(activity) instanceof VideoPracticeCoverFragment && findText(top(activity).getView(), "共 1 题") != null);
        assertEquals("视频内容：春天的花和草", findText(top(activity).getView(), "视频内容：春天的花和草").getText().toString());
        assertTrue(findText(top(activity).getView(), "春天来了").isShown());
        Touch.screenshot(activity, "ch_video_cover");
        Touch.tap(findText(top(activity).getView(), "播放"));
        watchAndLeave(activity, "ch_video_play");
        // watchAndLeave has already waited for the player to leave, so this only confirms that the
        // cover is back on top.
        waitFor(() -> top(activity) instanceof VideoPracticeCoverFragment);
        Touch.tap(findText(top(activity).getView(), "开始答题"));

        // Both the option tag "A" and the watch-video link must be present before the timer and
        // layout are checked.
        waitFor(() -> top(activity).getView() != null && top(activity).getView().findViewWithTag("A") != null
                && findText(top(activity).getView(), "看视频") != null);
        // 返回和用时在页头, 题目在它们下面
        TextView spent = top(activity).getView().findViewById(com.cyvorio.chmodule.R.id.tv_play_homework_cost_time);
        Touch.assertShown(spent);
        // The prefix "00:0" means the elapsed timer counts up from zero and is still under ten
        // seconds.
        assertTrue(spent.getText().toString().startsWith("00:0"));
        android.graphics.Rect time = new android.graphics.Rect();
        android.graphics.Rect question = new android.graphics.Rect();
        spent.getGlobalVisibleRect(time);
        top(activity).getView().findViewById(com.cyvorio.chmodule.R.id.rl_play_common_question_none).getGlobalVisibleRect(question);
        assertTrue(time.bottom <= question.top);
        Touch.screenshot(activity, "ch_video_question");
        Touch.tap(findText(top(activity).getView(), "看视频"));
        watchAndLeave(activity, "ch_video_play_again");
        // The question page is looked up again after the video because the test needs it back on
        // top before answering.
        waitFor(() -> top(activity).getView().findViewWithTag("A") != null);
        View page = top(activity).getView();
        ScoreInfoBar marks = page.findViewById(com.cyvorio.chmodule.R.id.sib_play_homework_progress);
        // 桃花开了: 选A, 对
        Touch.tap(page.findViewWithTag("A"));
        Touch.tap(page.findViewById(com.cyvorio.chmodule.R.id.tv_play_common_next));
        Bitmap drawn = Bitmap.createBitmap(marks.getWidth(), marks.getHeight(), Bitmap.Config.ARGB_8888);
        marks.draw(new Canvas(drawn));
        // The first of the level's two questions fills the left half of the bar, so a quarter of
        // the width is inside its segment.
        assertEquals(page.getResources().getColor(com.cyvorio.chmodule.R.color.color_main), drawn.getPixel(marks.getWidth() / 4, 0));

        // 选词题的引导: 四张图, 每点一下换下一张, 点过第四张回到题目
        waitFor(() -> top(activity) instanceof SelectedWordQuestionGuideFragment);
        Touch.assertShown(top(activity).getView().findViewById(com.cyvorio.chmodule.R.id.id_guide_pic));
        Touch.screenshot(activity, "ch_selected_word_guide");
        // Four taps go through the guide's four pictures; the wait after the loop then confirms
        // the guide fragment has gone.
        for (int step = 0; step < 4; step++) {
            Touch.tap(top(activity).getView().findViewById(com.cyvorio.chmodule.R.id.id_guide_pic));
        }
        waitFor(() -> !(top(activity) instanceof SelectedWordQuestionGuideFragment));
        Touch.screenshot(activity, "ch_selected_word_question");
    }

    /**
     * 推荐暑期计划选语文: 识字第4关是个性化背诵题, 先到写着课文名的页, 继续, 列出两句; 一句没选就点确定, 提示还没选;
     * 选第二句, 确定, 回到作答页背这一句
     */
    @Test
    public void aRecitationLevelOfTheChinesePlanLetsTheSentencesBeChosen() throws Exception {
        MainActivity activity = Teacher.start();
        openPlanLevels(activity, R.id.tv_select_chinese, "holiday_ch_recite");
        Touch.tap(findText(top(activity).getView(), "4"));

        // The intro page is ready once it shows the lesson title.
        waitFor(() -> top(activity) instanceof HWPersonlizedFragment && findText(top(activity).getView(), "春晓") != null);
        KindsScreens.settle(activity.getWindow().getDecorView());
        Touch.screenshot(activity, "ch_recite_intro");
        Touch.tap(findText(top(activity).getView(), "继续"));

        // The selection page is ready when its list has exactly two rows, one per sentence.
        waitFor(() -> top(activity) instanceof HWPersonlizedSelectFragment
                && ((ListView) top(activity).getView().findViewById(com.cyvorio.chmodule.R.id.content_list)).getChildCount() == 2);
        View select = top(activity).getView();
        // The button text carries the selected count, so "已选0题，确定" is found only while nothing is
        // selected.
        Touch.tap(findText(select, "已选0题，确定"));
        assertEquals("你还没有选择题目", ShadowToast.getTextOfLatestToast());
        ListView sentences = select.findViewById(com.cyvorio.chmodule.R.id.content_list);
        // Position 1 is the second sentence, and the two checkbox asserts check that only that row
        // became checked.
        Touch.tapItem(sentences, 1);
        assertTrue(((CheckBox) sentences.getChildAt(1).findViewById(com.cyvorio.chmodule.R.id.question_checkbox)).isChecked());
        assertFalse(((CheckBox) sentences.getChildAt(0).findViewById(com.cyvorio.chmodule.R.id.question_checkbox)).isChecked());
        KindsScreens.settle(select);
        Touch.screenshot(activity, "ch_recite_select");
        Touch.tap(findText(select, "已选1题，确定"));

        // 只背选的这一句
        waitFor(() -> !(top(activity) instanceof HWPersonlizedSelectFragment) && !(top(activity) instanceof HWPersonlizedFragment)
                && top(activity).getView().findViewById(com.cyvorio.chmodule.R.id.tv_play_common_next) != null
                && !select.isAttachedToWindow());
        Touch.assertShown(top(activity).getView().findViewById(com.cyvorio.chmodule.R.id.tv_play_common_next));
        // The chosen question id is stored as a one-element string list under a key made of a
        // fixed prefix and the current user id.
        assertEquals(java.util.Collections.singletonList("61207"), AppPreferences.getStringList("selected_question8304"
                + com.cyvorio.rc.commons.xutils.Utils.getCurrentUserId()));
        Touch.screenshot(activity, "ch_recite_question");
    }

    /**
     * 推荐暑期计划选英语: 课外拓展第2关有单项选择和单词填空两类题, 先列出题型和题数, 开始答题; 第一题是按学情推荐的题,
     * 先提示一次, 继续, 选对
     */
    @Test
    public void aLevelOfTheEnglishPlanListsItsTypesAndHintsItsAdaptedQuestion() throws Exception {
        MainActivity activity = Teacher.start();
        openPlanLevels(activity, R.id.tv_select_english, "holiday_en");
        // The local level helper is used here because a neighbouring map page also shows numbers,
        // so findText alone could return a cell from the wrong page.
        waitFor(() -> level(activity, "2") != null);
        Touch.tap(level(activity, "2"));

        View window = activity.getWindow().getDecorView();
        waitFor(() -> findText(window, "开始答题") != null && findText(window, "开始答题").getGlobalVisibleRect(new android.graphics.Rect()));
        assertTrue(findText(window, "共2题").isShown());
        assertEquals("1道题", ((TextView) ((View) findText(window, "单项选择").getParent()).findViewById(com.cyvorio.enmodule.R.id.num)).getText().toString());
        assertEquals("1道题", ((TextView) ((View) findText(window, "单词填空").getParent()).findViewById(com.cyvorio.enmodule.R.id.num)).getText().toString());
        KindsScreens.settle(window);
        Touch.screenshot(activity, "en_level_question_types");
        Touch.tap(findText(window, "开始答题"));

        // The hint dialog for the adapted question sits on top before any question is shown; its
        // continue button must be found before it is tapped.
        waitFor(() -> top(activity) instanceof PlayHWHolidayHintDialog && findText(top(activity).getView(), "继续") != null);
        Touch.assertShown(findText(top(activity).getView(), "继续"));
        Touch.screenshot(activity, "en_holiday_hint");
        Touch.tap(findText(top(activity).getView(), "继续"));
        waitFor(() -> !(top(activity) instanceof PlayHWHolidayHintDialog) && top(activity).getView().findViewWithTag("B") != null);
        View page = top(activity).getView();
        ScoreInfoBar marks = page.findViewById(com.cyvorio.enmodule.R.id.sib_play_homework_progress);
        // They __ pupils.: 选B(are), 对
        Touch.tap(page.findViewWithTag("B"));
        Touch.tap(page.findViewById(com.cyvorio.enmodule.R.id.tv_play_common_next));
        Bitmap drawn = Bitmap.createBitmap(marks.getWidth(), marks.getHeight(), Bitmap.Config.ARGB_8888);
        marks.draw(new Canvas(drawn));
        assertEquals(page.getResources().getColor(com.cyvorio.enmodule.R.color.color_main), drawn.getPixel(marks.getWidth() / 4, 0));
    }

    /**
     * 推荐暑期计划选英语: 课外拓展第3关先过单词卡: apple 的词义和例句, 点图看大图, 点大图关上; 下一词 pear, 上一词回到
     * apple, 再到 pear; pear 的卡片带视频, 点播放看, 返回; 开始练习, 到这一关的题
     */
    @Test
    public void aLevelOfTheEnglishPlanShowsItsWordCardsFirst() throws Exception {
        MainActivity activity = Teacher.start();
        // 宿主的MediaPlayer不解码, 只按登记的时长放
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(server.StandInServer.fileUrl("class_video.mp4")),
                new ShadowMediaPlayer.MediaInfo(65000, 0));
        openPlanLevels(activity, R.id.tv_select_english, "holiday_en_cards");
        waitFor(() -> level(activity, "3") != null);
        Touch.tap(level(activity, "3"));

        waitFor(() -> top(activity) instanceof EnWordCardFragment && findText(top(activity).getView(), "apple") != null);
        KindsScreens.settle(activity.getWindow().getDecorView());
        View cards = top(activity).getView();
        assertTrue(findText(cards, "n.苹果").isShown());
        assertTrue(findText(cards, "I like apples.").isShown());
        assertTrue(findText(cards, "我喜欢苹果。").isShown());
        Touch.screenshot(activity, "en_word_card");
        // The picture is read from the grandparent of the word text, so it belongs to this card
        // and not to another card in the pager.
        View picture = ((View) findText(cards, "apple").getParent().getParent()).findViewById(com.cyvorio.enmodule.R.id.iv_word_pic);
        // The tap waits until the picture has a click listener, because tapping earlier would not
        // open the big picture.
        waitFor(() -> picture.hasOnClickListeners());
        Touch.tap(picture);
        waitFor(() -> top(activity) instanceof EnWordCardImageDialog);
        Touch.assertShown(top(activity).getView().findViewById(com.cyvorio.enmodule.R.id.iv_big_pic));
        Touch.screenshot(activity, "en_word_card_picture");
        Touch.tap(top(activity).getView().findViewById(com.cyvorio.enmodule.R.id.iv_big_pic));
        waitFor(() -> top(activity) instanceof EnWordCardFragment);

        // After the next-word tap, the last card shows both the previous-word and start-practice
        // buttons. Going back to the first card hides the previous-word button, and moving forward
        // again restores the start button.
        Touch.tap(findText(cards, "下一词"));
        waitFor(() -> findText(cards, "上一词") != null && findText(cards, "开始练习") != null);
        Touch.tap(findText(cards, "上一词"));
        waitFor(() -> findText(cards, "下一词") != null && findText(cards, "上一词") == null);
        Touch.tap(findText(cards, "下一词"));
        waitFor(() -> findText(cards, "开始练习") != null);
        assertTrue(findText(cards, "这是一个梨。").isShown());
        Touch.screenshot(activity, "en_word_card_last");
        // 视频放起来: 写着时长, 显示暂停键; 控制条几秒后自己收起, 点一下画面又出来
        Touch.tap(findText(cards, "播放"));
        waitFor(() -> top(activity) instanceof VideoPlayerFragment && findText(top(activity).getView(), "01:05") != null);
        View player = top(activity).getView();
        // The control bar hides itself after a few seconds, so the video view is tapped only when
        // the back button is already hidden, to bring the controls back.
        if (!player.findViewById(com.cyvorio.enmodule.R.id.video_back).isShown()) {
            Touch.tap(player.findViewById(com.cyvorio.enmodule.R.id.bvv_video_player_view));
        }
        assertTrue(player.findViewById(com.cyvorio.enmodule.R.id.pause).isShown());
        Touch.assertShown(findText(player, "01:05"));
        Touch.screenshot(activity, "en_word_card_video");
        Touch.tap(findText(player, "返回"));
        waitFor(() -> top(activity) instanceof EnWordCardFragment);
        // The card view captured earlier is reused, since the player has returned to the same card
        // fragment.
        Touch.tap(findText(cards, "开始练习"));

        waitFor(() -> !(top(activity) instanceof EnWordCardFragment) && top(activity).getView().findViewWithTag("B") != null);
        KindsScreens.settle(activity.getWindow().getDecorView());
        Touch.screenshot(activity, "en_word_card_level_question");
    }

    /** 视频放起来 (显示暂停键), 点返回离开 */
    private static void watchAndLeave(MainActivity activity, String screen) throws Exception {
        // 不在Wi-Fi下先问是否用流量播放
        waitFor(() -> top(activity).getView() != null && findText(top(activity).getView(), "确定") != null
                || top(activity) instanceof HomeworkVideoPlayFragment && top(activity).getView().findViewById(com.cyvorio.chmodule.R.id.pause).isShown());
        // The prompt is tapped only on the first branch; if the player is already on top, playback
        // started without asking.
        if (!(top(activity) instanceof HomeworkVideoPlayFragment)) {
            Touch.screenshot(activity, screen + "_mobile_network");
            Touch.tap(findText(top(activity).getView(), "确定"));
        }
        // 放起来了: 写着视频的时长; 控制条几秒后自己收起, 点一下画面又出来
        waitFor(() -> top(activity) instanceof HomeworkVideoPlayFragment && findText(top(activity).getView(), "01:05") != null);
        View player = top(activity).getView();
        if (!player.findViewById(com.cyvorio.chmodule.R.id.video_back).isShown()) {
            // Tapping the landscape control area brings back the hidden bar; without it, the pause
            // and duration checks would fail.
            Touch.tap(player.findViewById(com.cyvorio.chmodule.R.id.video_control_landscape));
        }
        assertTrue(player.findViewById(com.cyvorio.chmodule.R.id.pause).isShown());
        Touch.assertShown(findText(player, "01:05"));
        assertEquals("春天来了", ((TextView) player.findViewById(com.cyvorio.chmodule.R.id.tv_blockade_content_row_title)).getText().toString());
        Touch.screenshot(activity, screen);
        Touch.tap(findText(player, "返回"));
        waitFor(() -> !(top(activity) instanceof HomeworkVideoPlayFragment));
    }

    /** 班级名右端空白处画出的底色 */
    private static int fill(TextView chip) {
        // The chip is drawn offscreen and sampled at seven eighths of its width and half its
        // height, in the blank space after the class name; for a chip 80 px wide that is x = 70.
        Bitmap drawn = Bitmap.createBitmap(chip.getWidth(), chip.getHeight(), Bitmap.Config.ARGB_8888);
        chip.draw(new Canvas(drawn));
        return drawn.getPixel(chip.getWidth() * 7 / 8, chip.getHeight() / 2);
    }

    /** 两色的对比度 (WCAG: 亮的相对亮度+0.05 比暗的+0.05) */
    private static double contrast(int a, int b) {
        // Adding 0.05 to both luminances and dividing the larger by the smaller gives a ratio of
        // at least 1; white against black gives 1.05 / 0.05 = 21.
        double la = luminance(a) + 0.05;
        double lb = luminance(b) + 0.05;
        return Math.max(la, lb) / Math.min(la, lb);
    }

    /**
     * Each channel is scaled to 0..1 and linearised, with a straight division below 0.03928 and
     * the power curve above it, then weighted and summed. Pure white gives 1.0 and pure black
     * gives 0.
     */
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

    /**
     * 推荐暑期计划选英语: 口语大乱斗的第1关写着它的对话, 点挑战, 是艾米和汤姆的情景对话: 先是写着角色和同伴的过场页, 3、2、1 后自己关上,
     * 进到对话的作答页, 列出第一句
     */
    @Test
    public void aDialogueLevelOfTheEnglishPlanStartsWithItsRoles() throws Exception {
        MainActivity activity = Teacher.start();
        openPlanLevels(activity, R.id.tv_select_english, "holiday_en");
        // The spoken-contest page is opened by its title text, and it slides in, so the page is
        // settled both before and after the challenge button becomes visible.
        Touch.tap(findText(top(activity).getView(), "口语大乱斗"));
        // 页面滑过来
        KindsScreens.settle(activity.getWindow().getDecorView());
        waitFor(() -> findText(top(activity).getView(), "挑战") != null
                && findText(top(activity).getView(), "挑战").getGlobalVisibleRect(new android.graphics.Rect()));
        KindsScreens.settle(activity.getWindow().getDecorView());
        // 关卡的对话内容写在擂台页上
        Touch.assertShown(findText(top(activity).getView(), "Hello, I'm Amy. What's your name?\nHi, Amy. My name is Tom."));
        Touch.screenshot(activity, "en_spoken_contest");
        Touch.tap(findText(top(activity).getView(), "挑战"));

        waitFor(() -> top(activity) instanceof HWTransitionFragment && findText(top(activity).getView(), "角色：王芳") != null);
        View roles = top(activity).getView();
        Touch.assertShown(findText(roles, "AI助教"));
        Touch.assertShown(findText(roles, "未匹配到同伴"));
        // Waiting for "3" or "2" takes the screenshot while the roles page is still counting down,
        // before it closes itself.
        waitFor(() -> findText(roles, "3") != null || findText(roles, "2") != null);
        Touch.screenshot(activity, "en_role_play_roles");
        waitFor(() -> !(top(activity) instanceof HWTransitionFragment));
        waitFor(() -> findText(top(activity).getView(), "Hello, I'm Amy. What's your name?") != null);
        KindsScreens.settle(activity.getWindow().getDecorView());
        assertTrue(top(activity).getChildFragmentManager().getFragments().stream().anyMatch(player -> player instanceof EnRolePlayFragment));
        // 第一句整行画了出来 (提示条盖着时对话往下让出它的高度, 再随它滑上去): 这一行的底色从上到下都在
        android.graphics.Bitmap screen = android.graphics.BitmapFactory.decodeFile(Touch.screenshot(activity, "en_role_play").getPath());
        View line = findText(top(activity).getView(), "Hello, I'm Amy. What's your name?");
        // The view tree is climbed from the text until the direct child of the ListView, whose
        // height is the full row height.
        while (!(line.getParent() instanceof ListView)) {
            line = (View) line.getParent();
        }
        // The test counts the pixels in column x = 2 that equal the row's fixed background value.
        // The count must equal the row height, so the row is fully drawn and no other row in that
        // column shares the colour.
        int drawn = 0;
        for (int y = 0; y < screen.getHeight(); y++) {
            drawn += screen.getPixel(2, y) == 0xFFF5F9FF ? 1 : 0;
        }
        assertEquals(line.getHeight(), drawn);
    }

    /**
     * 推荐暑期计划选两个班, 预览后确定: 问确认推荐给家长吗, 确认推荐; 结果页写着有家长账号的学生占的比例、收得到和收不到的家长数;
     * 分享到微信, 先选班 (两个班), 选三年级2班: 分享的是这个班的链接; 两个班的推荐都记下了
     */
    @Test
    public void theRecommendedPlanOfTwoClassesIsConfirmedAndSharedToTheSecond() throws Exception {
        MainActivity activity = Teacher.start();
        openPlan(activity);
        // 教材一行打开选择教材: 换成三年级的数学三年级, 与班级同年级, 不再问
        Touch.tap(top(activity).getView().findViewById(R.id.tv_select_grade_book));
        // The book picker is a PopupWindow, so it is found through the application shadow's latest
        // popup and not through the fragment's view.
        waitFor(() -> shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        View books = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        Touch.tap(findText(books, "三年级"));
        waitFor(() -> findText(books, "数学三年级") != null);
        Touch.screenshot(activity, "holiday_recommend_books");
        Touch.tap(findText(books, "数学三年级"));
        waitFor(() -> findText(top(activity).getView(), "切换教材后，定制的题目会有变化，确定切换吗？") != null);
        Touch.tap(findText(top(activity).getView(), "确定"));
        // After the switch is confirmed, the new book's label must appear before a class is
        // picked.
        waitFor(() -> findText(top(activity).getView(), "三年级(人教版)") != null);
        Touch.tap(findText(top(activity).getView(), "三年级2班"));
        Touch.tap(top(activity).getView().findViewById(R.id.tv_btn));
        waitFor(() -> top(activity) instanceof SummerHolidayHomeworkRecommendDetailFragment
                && findText(top(activity).getView(), "第1关") != null);
        Touch.tap(top(activity).getView().findViewById(R.id.tv_confirm));
        waitFor(() -> findText(top(activity).getView(), "确认推荐给家长？") != null);
        Touch.screenshot(activity, "holiday_recommend_confirm_parents");
        Touch.tap(findText(top(activity).getView(), "确认推荐"));

        waitFor(() -> top(activity) instanceof SummerHolidayNotificationFragment
                && findText(top(activity).getView(), "仍有 0 位家长无法收到") != null);
        View notice = top(activity).getView();
        // The progress reads 100 and the recommended parent count reads 4, matching the line
        // saying 0 parents cannot receive it.
        assertEquals("100", ((TextView) notice.findViewById(R.id.tv_progress)).getText().toString());
        assertEquals("4", ((TextView) notice.findViewById(R.id.tv_recommended_parent)).getText().toString());
        Touch.screenshot(activity, "holiday_recommend_sent");
        Touch.tap(notice.findViewById(R.id.tv_share_btn));
        waitFor(() -> findText(top(activity).getView(), "微信") != null);
        Touch.tap(findText(top(activity).getView(), "微信"));
        waitFor(() -> top(activity) instanceof SummerHolidayShareClassChooseDialog
                && findText(top(activity).getView(), "三年级2班 (2人)") != null);
        // 对话框缩放着进来: 停在进场动画之后
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Touch.screenshot(activity, "holiday_recommend_share_class");
        Touch.tap(findText(top(activity).getView(), "三年级2班 (2人)"));
        Touch.tap(findText(top(activity).getView(), "确定"));
        // The started activity wraps the share intent in EXTRA_INTENT, as a chooser intent does,
        // so the link and subject are read from that inner intent.
        Intent sent = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        String link = sent.getStringExtra(Intent.EXTRA_TEXT);
        // The link itself is the failure message. It must hold the share path and class 20002 and
        // end with the plan fragment.
        assertTrue(link, link.contains("/share/holiday-plan/?isJoin=true") && link.contains("&classId=20002") && link.endsWith("#/plan/0"));
        assertEquals("三年级2班暑期计划已经布置完成，请家长督促学生完成 ", sent.getStringExtra(Intent.EXTRA_SUBJECT));
        // Confirming for two classes must leave two recommendation records for teacher 10001, and
        // the first must carry the newly chosen book id.
        assertEquals(2, Store.where("holidayRecommends", "teacherId", "10001").size());
        assertEquals("501", Store.where("holidayRecommends", "teacherId", "10001").get(0).getString("jiaoCaiId"));
        // 换的教材记在她名下: 后面的测试还从一年级的教材起
        com.cyvorio.rc.teacher.modules.utils.PreferencesController.getDefaultInstance().putString("key_selected_book_id0" + "10001", "");
    }

    /**
     * 推荐暑期计划推荐给一个班后分享两次到微信: 第二次分享的还是那个班的链接, 不是在第一次的链接上再接一遍
     */
    @Test
    public void theRecommendedPlanSharedTwiceSendsTheSameLink() throws Exception {
        MainActivity activity = Teacher.start();
        openPlan(activity);
        Touch.tap(top(activity).getView().findViewById(R.id.tv_btn));
        waitFor(() -> findText(top(activity).getView(), "确认") != null
                && findText(top(activity).getView(), "确认").getGlobalVisibleRect(new android.graphics.Rect()));
        Touch.tap(findText(top(activity).getView(), "确认"));
        waitFor(() -> top(activity) instanceof SummerHolidayHomeworkRecommendDetailFragment
                && findText(top(activity).getView(), "第1关") != null);
        Touch.tap(top(activity).getView().findViewById(R.id.tv_confirm));
        waitFor(() -> findText(top(activity).getView(), "确认推荐") != null);
        Touch.tap(findText(top(activity).getView(), "确认推荐"));
        waitFor(() -> top(activity) instanceof SummerHolidayNotificationFragment
                && top(activity).getView().findViewById(R.id.tv_share_btn).isShown());
        View notice = top(activity).getView();
        String[] links = new String[2];
        // The share flow is run twice on the same result page, with each link taken from the next
        // started activity.
        for (int i = 0; i < 2; i++) {
            Touch.tap(notice.findViewById(R.id.tv_share_btn));
            waitFor(() -> findText(top(activity).getView(), "微信") != null);
            Touch.tap(findText(top(activity).getView(), "微信"));
            Intent sent = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
            links[i] = sent.getStringExtra(Intent.EXTRA_TEXT);
        }
        assertTrue(links[0], links[0].contains("/share/holiday-plan/?isJoin=") && links[0].endsWith("#/plan/0"));
        // Identical links prove that the second share rebuilds the link and does not append to the
        // first.
        assertEquals(links[0], links[1]);
    }

    /** 关卡地图翻页器里显示着的那一页上写着 text 的关卡 (旁边的口语大乱斗页也写着数字), 地图还没排好时为 null */
    private static TextView level(MainActivity activity, String text) {
        // The pager child with a visible rect wider than half the pager is taken as the page on
        // show. For a 360 px pager, more than 180 px must be visible. The method returns null when
        // none qualifies, for example while the pager is still being laid out.
        ViewGroup pager = top(activity).getView().findViewById(R.id.viewpager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            android.graphics.Rect shown = new android.graphics.Rect();
            if (pager.getChildAt(i).getGlobalVisibleRect(shown) && shown.width() > pager.getWidth() / 2) {
                return findText(pager.getChildAt(i), text);
            }
        }
        return null;
    }

    /** 活动网页打开推荐暑期计划: 班级列表回来后, 数学和第一个班已选好 */
    private static void openPlan(MainActivity activity) throws Exception {
        Teacher.openTab(activity, "布置");
        // The more button exists only once the assign tab's page has been built.
        waitFor(() -> top(activity).getView().findViewById(R.id.more) != null);
        Touch.tap(top(activity).getView().findViewById(R.id.more));
        waitFor(() -> top(activity) instanceof MainActivitiesFragment
                && ((RecyclerView) top(activity).getView().findViewById(R.id.rv_content)).getChildCount() == 2);
        Touch.tap(((RecyclerView) top(activity).getView().findViewById(R.id.rv_content)).getChildAt(1)
                .findViewById(R.id.iv_activity));
        waitFor(() -> top(activity) instanceof WebFragment);
        WebView page = webView(top(activity).getView());
        // The page script never runs, so the test calls the WebView client's URL hook directly
        // with the hybird scheme, as the page would.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "hybird://method/showSummerHolidayRecommend");
        // The button is awaited until it has a click listener, because that is the sign that the
        // class list has come back.
        waitFor(() -> top(activity) instanceof SummerHolidayRecommendSelectFragment
                && top(activity).getView().findViewById(R.id.tv_btn).hasOnClickListeners());
    }

    /** 活动网页打开推荐暑期计划 (点了学科时换成它), 预览, 确认, 点第1关的课外拓展: 到关卡地图 */
    private static void openPlanLevels(MainActivity activity, Integer subjectTab, String screens) throws Exception {
        openPlan(activity);
        if (subjectTab != null) {
            Touch.tap(top(activity).getView().findViewById(subjectTab));
        }
        // 选中的班 (第一个) 的名字在它的底色上读得清, 底色与没选的班不同
        waitFor(() -> findText(top(activity).getView(), "三年级2班") != null
                && findText(top(activity).getView(), "三年级2班").getGlobalVisibleRect(new android.graphics.Rect()));
        Touch.screenshot(activity, screens + "_recommend_select");
        // The first class is the one preselected, and the second is the unselected one used for
        // comparison.
        TextView chosen = findText(top(activity).getView(), "三年级1班");
        TextView other = findText(top(activity).getView(), "三年级2班");
        int fill = fill(chosen);
        // The text-to-fill contrast must be at least 3, and the selected fill must differ from the
        // unselected chip's fill.
        assertTrue(contrast(chosen.getCurrentTextColor(), fill) >= 3);
        assertNotEquals(fill, fill(other));
        // A book grade that differs from the class grade makes a confirm prompt appear, so the
        // prompt is awaited before tapping 确认.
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
        // Three levels up from the first-level label is the extra-practice row; checking its id
        // makes a layout change fail here and not on a wrong tap.
        View outLesson = (View) findText(top(activity).getView(), "第1关").getParent().getParent().getParent();
        assertEquals(R.id.ll_out_lesson, outLesson.getId());
        Touch.tap(outLesson);

        // The map counts as loaded once the level-1 text appears inside
        // ExpandHomeworkDetailFragment.
        waitFor(() -> top(activity) instanceof ExpandHomeworkDetailFragment
                && findText(top(activity).getView(), "1") != null);
        Touch.screenshot(activity, screens + "_level_map");
    }
}
