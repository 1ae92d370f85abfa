/*
 * Runs end-to-end tests of assigning homework. Each test logs a teacher in and moves through the
 * choose, preview and publish screens by tapping visible texts. It then reads the rows the publish
 * wrote to the in-memory Store tables. After adding student answers to those tables directly, it
 * checks the statistics and detail screens built from them. Lookup and navigation helpers such as
 * tap, shows, shown, written, reads, find, top and settle are inherited from KindsScreens; this
 * class adds row lookups, pixel checks, a blank reader, a web page fetch and the revise menu.
 * Store tables keep rows across tests of the class, so tests filter by name or teacher, subtract
 * rows that were already there, and put back seed data they change.
 */
package com.cyvorio.rc.teacher.modules.homework.assignew;

import com.cyvorio.rc.teacher.Touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.cyvorio.rc.teacher.MainActivity;
import com.cyvorio.rc.teacher.Teacher;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.homework.assignew.chinese.ChDictationAssignFragment;
import com.cyvorio.rc.teacher.modules.homework.assignew.chinese.ChDictationDescribeFragment;
import com.cyvorio.rc.teacher.modules.homework.assignew.chinese.DictationExampleFragment;
import com.cyvorio.rc.teacher.modules.homework.analyze.WeakkQuestionsDetailFragment;
import com.cyvorio.rc.teacher.modules.homework.detail.AwaitHomeworkListFragment;
import com.cyvorio.rc.teacher.modules.homework.detail.HomeworkDetailFragment;
import com.cyvorio.rc.teacher.modules.homework.matches.KindsScreens;
import com.cyvorio.rc.teacher.modules.homework.multicourse.questionview.QuestionUtil;
import com.cyvorio.rc.teacher.modules.homework.notification.HomeworkNotificationFragment;
import com.cyvorio.rc.teacher.modules.OnlineServices;
import com.cyvorio.rc.teacher.modules.homework.weeklyreport.WeeklyWrongReviewFragment;
import com.cyvorio.rc.teacher.modules.main.MainFragment;
import com.cyvorio.rc.teacher.modules.main.WebFragment;

import com.cyvorio.rc.teacher.modules.utils.PreferencesController;
import com.solsabex.coretext.CYPageView;
import com.solsabex.framework.utils.AppPreferences;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import server.Store;

/**
 * 布置作业：从布置页选择题目、预览，发布给两个班级，截止时间为默认的次日 22:00；发布的作业按班级存入练习表
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AssignHomeworkTest extends KindsScreens {

    /** The logged-in teacher's assign tab; the teacher has seen the guides of maths packages and classes before. */
    @Override
    public void openAssignTab() throws Exception {
        // Both guide flags are set before the activity starts, so neither the maths guide of
        // teacher 10001 nor the daily class guide covers the first screens.
        AppPreferences.setValue("math_basic_guide10001", true);
        PreferencesController.putBoolean("show_math_daily_class_guide", false);
        activity = Teacher.start();
        Teacher.openTab(activity, "布置");
    }

    /** Leaves the result page for the homework tab, which lists the published homework by its name. */
    private void assertInHomeworkTab(String name) throws Exception {
        // 通知页的通知读回来之后再关: 关得太早, 它还会回到最上面
        settle(activity.getTopFragment().getView());
        // 返回: 先问要不要复制通知发给家长, 取消后回到首页
        Touch.tap(find(activity.getTopFragment().getView(), "返回"));
        // 取消 declines copying the notice, which lets the notification page close to the home
        // screen.
        tap("取消");
        shown(MainFragment.class);
        Teacher.openTab(activity, "作业");
        // The homework tab must list a card with the given name.
        shows(name);
    }

    @Test
    public void chineseDictationOfTwoSectionsIsPreviewed() throws Exception {
        openAssignTab();
        tap("听写默写");
        // the first visit tells what dictation is, and goes on to the sections
        shown(ChDictationDescribeFragment.class);
        Touch.screenshot(activity, "dictation_describe");
        tap("去布置");
        tap("1 春夏秋冬");
        tap("2 姓氏歌");
        tap("下一步");

        // the book of the dictation mode is found, its sections load, and their words are listed under the settings
        shown(ChDictationAssignFragment.class);
        // Both chosen sections are listed on the assign page.
        shows("1 春夏秋冬");
        shows("2 姓氏歌");
        shows("词语");
        // The defaults before any change are three repeats at medium speed.
        shows("重复次数", "3次");
        shows("听写速度", "中速");
        // each row's dialog offers its options: 2次 and 慢速 are chosen and confirmed, and the rows read them
        tap("重复次数");
        View twice = shows("2次");
        // The option sits three levels inside the sliding panel; a translationY of 0 means the
        // panel has finished sliding in, so the screenshot is not taken mid-animation.
        Touch.waitFor(() -> ((View) twice.getParent().getParent().getParent()).getTranslationY() == 0);
        Touch.screenshot(activity, "dictation_repeat_dialog");
        tap("2次");
        tap("确定");
        shows("重复次数", "2次");
        tap("听写速度");
        tap("慢速");
        Touch.screenshot(activity, "dictation_speed_dialog");
        tap("确定");
        shows("听写速度", "慢速");

        // all three words unticked: nothing to publish; then all ticked again, and 冬 left out
        tap("冬");
        // The words start ticked, so these taps, with the one on 冬 before them, untick all three.
        tap("春");
        tap("姓氏");
        // Tapping the count with nothing ticked does not move on; it only shows the toast checked
        // next.
        tap(R.id.assign_count_text);
        assertEquals("您还没有选择习题", ShadowToast.getTextOfLatestToast());
        tap("听写示例");
        assertEquals("请选择词语进行听写", ShadowToast.getTextOfLatestToast());
        // Three taps tick the words again, and the fourth untick of 冬 leaves two. That is the
        // questionNum checked after publishing.
        tap("冬");
        tap("春");
        tap("姓氏");
        tap("冬");
        assertTrue(shows("春").isSelected());
        assertFalse(shows("冬").isSelected());
        Touch.screenshot(activity, "dictation_words_chosen");
        // 听写示例 plays its opening clip, then reads each chosen word from its own audio, twice, and the next
        // comes after the 慢速 gap: 1 /2, then 2 /2
        List<String> played = new ArrayList<>();
        // Called once for each data source a player is given. The declared field dataSource is
        // read by reflection so the order of played URLs can be checked, and every clip reports
        // 500 ms.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            try {
                java.lang.reflect.Field field = source.getClass().getDeclaredField("dataSource");
                field.setAccessible(true);
                played.add((String) field.get(source));
            } catch (ReflectiveOperationException e) {
                // A failed reflective read fails the test instead of leaving a gap in the list of
                // played URLs.
                throw new IllegalStateException(e);
            }
            return new ShadowMediaPlayer.MediaInfo(500, 0);
        });
        tap("听写示例");
        shown(DictationExampleFragment.class);
        shows("每个词语读2遍，语速慢速");
        shows("开始听写");
        Touch.screenshot(activity, "dictation_example");
        // 开场音放完 (状态 7 到了主线程) 再开始: 晚到的 7 会被第一个词当作它自己放完的一遍
        boolean[] introDone = {false};
        ((com.solsabex.framework.service.audio.PlayerBusService) activity.getSystemService("player_bus")).getObserver()
                .addPlayStatusChangeListener(new com.solsabex.framework.service.audio.listener.PlayStatusChangeListener() {
                    @Override
                    public void onStatusChange(com.solsabex.framework.audio.bean.Song song, int status) {
                        // Once set, the flag stays true whatever status comes next.
                        introDone[0] |= status == 7;
                    }
                });
        // Starting only after this keeps the opening clip's end from being counted as a reading of
        // the first word.
        Touch.waitFor(() -> introDone[0]);
        tap("开始听写");
        shows("1");
        shows("/2");
        Touch.screenshot(activity, "dictation_example_listening");
        TextView progress = activity.getTopFragment().getView().findViewById(R.id.tv_listen_progress);
        // 进度和放的声音不在一个线程上: 等进度到 2, 也等放完前三段
        Touch.waitFor(() -> "2".equals(progress.getText().toString()) && played.size() >= 3);
        // The opening clip comes first, then the first ticked word's clip twice, for the two
        // repeats chosen.
        assertEquals(Arrays.asList(server.StandInServer.fileUrl("dictation_start.wav"), server.StandInServer.fileUrl("dictation_951.wav"),
                server.StandInServer.fileUrl("dictation_951.wav")), played.subList(0, 3));
        // The back key leaves the example and returns to the assign page.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shown(ChDictationAssignFragment.class);
        tap(R.id.assign_count_text);
        // Rows for subject "1" before publishing; removing them afterwards leaves only the rows
        // this publish added.
        List<JSONObject> seeded = Store.where("homeworks", "subject", "1");
        tap("确认布置");
        tap("确定");
        shown(HomeworkNotificationFragment.class);
        List<JSONObject> homeworks = Store.where("homeworks", "subject", "1");
        homeworks.removeAll(seeded);
        // One homework per class: two.
        assertEquals(2, homeworks.size());
        for (JSONObject homework : homeworks) {
            assertEquals(2, homework.getInt("questionNum"));
            // The 2次 chosen in the dialog is stored as repeatTimes.
            assertEquals(2, homework.getJSONObject("featureParams").getInt("repeatTimes"));
            // The slow speed chosen above is stored as a gap of 7.
            assertEquals(7, homework.getJSONObject("featureParams").getInt("gapTime"));
            assertTrue(homework.getLong("endTime") > homework.getLong("pubTime"));
            // the stored words are the ticked ones
            List<String> words = new ArrayList<>();
            // The words are read back from each homework's question rows, where rightAnswer holds
            // the word.
            for (JSONObject question : Store.where("homeworkQuestions", "homeworkId", homework.getString("homeworkId"))) {
                words.add(question.getString("rightAnswer"));
            }
            assertTrue(words.toString(), words.contains("春") && words.contains("姓氏"));
            // 教材是听写的语文书, 不是班级的数学书
            assertEquals("语文一年级 听写", homework.getString("bookName"));
        }
        assertInHomeworkTab(homeworks.get(0).getString("homeworkName"));
    }

    /** 听写示例 left after its last word was read, before the 中速 gap of 5 s ran out: the closing clip does not play after the screen is gone */
    @Test
    public void dictationExampleLeftBeforeTheGapEndsPlaysNoClosingClip() throws Exception {
        openAssignTab();
        tap("听写默写");
        // Either page can come up: the describe page is only for a first visit, and from it 去布置
        // leads on.
        Touch.waitFor(() -> activity.getTopFragment() instanceof ChDictationDescribeFragment
                || activity.getTopFragment() instanceof com.cyvorio.rc.teacher.modules.homework.assignew.chinese.ChOriginalAssignHomeworkFragment);
        if (activity.getTopFragment() instanceof ChDictationDescribeFragment) {
            tap("去布置");
        }
        tap("2 姓氏歌");
        tap("下一步");
        shown(ChDictationAssignFragment.class);
        shows("姓氏");
        List<String> played = new ArrayList<>();
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            try {
                java.lang.reflect.Field field = source.getClass().getDeclaredField("dataSource");
                field.setAccessible(true);
                played.add((String) field.get(source));
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
            return new ShadowMediaPlayer.MediaInfo(500, 0);
        });
        // Counts status 7 events, which the previous test treats as a clip having finished.
        int[] ended = {0};
        ((com.solsabex.framework.service.audio.PlayerBusService) activity.getSystemService("player_bus")).getObserver()
                .addPlayStatusChangeListener(new com.solsabex.framework.service.audio.listener.PlayStatusChangeListener() {
                    @Override
                    public void onStatusChange(com.solsabex.framework.audio.bean.Song song, int status) {
                        ended[0] += status == 7 ? 1 : 0;
                    }
                });
        tap("听写示例");
        shown(DictationExampleFragment.class);
        // One end so far: the opening clip has finished.
        Touch.waitFor(() -> ended[0] == 1);
        tap("开始听写");
        // the only word is read three times (3次); a moment later the teacher goes back
        Touch.waitFor(() -> ended[0] == 4);
        long read = android.os.SystemClock.uptimeMillis();
        // One more second of uptime: the last reading is over, but the 5-second medium gap has not
        // run out.
        Touch.waitFor(() -> android.os.SystemClock.uptimeMillis() > read + 1000);
        assertEquals(server.StandInServer.fileUrl("dictation_start.wav"), played.get(0));
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shown(ChDictationAssignFragment.class);
        long left = android.os.SystemClock.uptimeMillis();
        // Ten seconds, twice the gap, so a closing clip still pending from the example would have
        // been requested by now.
        Touch.waitFor(() -> android.os.SystemClock.uptimeMillis() > left + 10000);
        // played lists every requested source, so the closing clip's URL must not be in it.
        assertFalse(played.toString(), played.contains(server.StandInServer.fileUrl("dictation_end.wav")));
    }

    /**
     * 英语基础练习的单词卡: 词汇页的单元写着学单词卡和预览单词卡; 预览 Unit 1 Hello 的两个词, hello 写着释义和例句, 点图看大图,
     * 点大图关上; 纠错选读音有误、写下说明, 提交后记下
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void wordCardsOfAUnitArePreviewedAndOneIsReported() throws Exception {
        openAssignTab();
        tap("英语基础练习");
        tap("Unit 1 Hello");
        tap(R.id.tv_btn_next);
        shown(EnSelectTypeFragment.class);
        shows("Unit 1 Hello", "学单词卡");
        tap("Unit 1 Hello", "预览单词卡");
        shown(com.cyvorio.rc.teacher.modules.homework.assignew.type.EnWordCardFragment.class);
        shows("单词卡预览");
        shows("hello", "int.你好");
        shows("hello", "Hello, I'm Tom.");
        // The picture belongs to the same card as the 纠错 text that was found; its root view holds
        // iv_word_pic.
        View picture = shows("hello", "纠错").getRootView().findViewById(R.id.iv_word_pic);
        // The picture is tapped only once it takes clicks.
        Touch.waitFor(() -> picture.hasOnClickListeners());
        settle();
        Touch.screenshot(activity, "en_word_cards");
        Touch.tap(picture);
        shown(com.cyvorio.rc.teacher.modules.homework.dialog.EnWordCardImageDialog.class);
        settle();
        Touch.screenshot(activity, "en_word_card_picture");
        // Tapping the big picture closes the dialog.
        tap(R.id.iv_big_pic);
        shown(com.cyvorio.rc.teacher.modules.homework.assignew.type.EnWordCardFragment.class);
        tap("hello", "纠错");
        shown(com.cyvorio.rc.teacher.modules.homework.dialog.EnWordCardFeedbackDialog.class);
        Touch.tap(shows("读音有误"));
        // Typed into the feedback field of the top screen; the text is checked later in the stored
        // row.
        Touch.type(top(R.id.et_feedback), "读音听起来不像hello");
        settle();
        Touch.screenshot(activity, "en_word_card_feedback");
        tap("确定");
        shown(com.cyvorio.rc.teacher.modules.homework.assignew.type.EnWordCardFragment.class);
        assertEquals("提交成功！", ShadowToast.getTextOfLatestToast());
        // The report is stored under its word; type "2" is how the 读音有误 option is stored.
        JSONObject feedback = Store.find("wordCardFeedbacks", "word", "hello");
        assertEquals("2", feedback.getString("type"));
        assertEquals("读音听起来不像hello", feedback.getString("detail"));
    }

    /** 英语基础练习的精选练习: Unit 1 Hello 的两个题包; 编辑进阶题包, 全选它的一题, 完成后那行写着已选、移除 */
    @Test
    public void englishDailyPackageIsTicked() throws Exception {
        openAssignTab();
        tap("英语基础练习");
        tap("Unit 1 Hello");
        tap(R.id.tv_btn_next);
        shown(EnSelectTypeFragment.class);
        tap("精选练习");
        shows("基础题包");
        shows("进阶题包", "连词成句");
        Touch.screenshot(activity, "en_daily_packages");
        // 编辑 on the package row opens the package's own question list.
        tap("进阶题包", "编辑");
        shown(IntensivePackageInfoFragment.class);
        written("I'm / Hello, / Tom.");
        shows("1、考察点：连词成句");
        // iv_check ticks every question of the package, one here.
        tap(R.id.iv_check);
        shows("共 1 题,已选 1 道");
        Touch.screenshot(activity, "en_daily_package_questions");
        tap("完成");
        shown(EnSelectTypeFragment.class);
        // Back on the type page, the row's button reads 移除 once the package is chosen.
        shows("进阶题包", "移除");
        Touch.screenshot(activity, "en_daily_package_ticked");
        // 预览: 进阶题包所选的题
        tap("点击预览习题");
        // The preview holds the package question that was ticked.
        written("I'm / Hello, / Tom.");
        shows("已选择1道习题");
        Touch.screenshot(activity, "en_daily_package_preview");
    }

    /** 返回键一页页回到主页, 作业页上任务练习的查看提交打开练习概览, 再打开习题统计 */
    private void openTaskAnalyze() throws Exception {
        // Each back press waits for the top page to change, so no press is lost while a transition
        // runs; a page that never leaves makes the wait fail.
        while (!(activity.getTopFragment() instanceof MainFragment)) {
            Object page = activity.getTopFragment();
            activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            Touch.waitFor(() -> activity.getTopFragment() != page);
        }
        Teacher.openTab(activity, "作业");
        // The first 查看提交 on the homework tab opens the overview.
        tap("查看提交");
        shown(com.cyvorio.rc.teacher.modules.homework.detail.GenericHomeworkDetailFragment.class);
        tap("习题统计");
        shown(com.cyvorio.rc.teacher.modules.homework.analyze.HomeworkAnalyzeFragment.class);
    }

    /**
     * 陆洋 (一个班) 还有布置英语练习的任务: 布置英语基础练习后弹出任务的框 (不去通知页), 查看任务进度打开任务页, 写着布置练习已完成;
     * 任务记下这份练习
     */
    @Test
    public void firstEnglishHomeworkCompletesTheTask() throws Exception {
        // Teacher 10803 has one class and an open task to assign English practice.
        activity = Teacher.logIn("10803");
        Teacher.openTab(activity, "布置");
        tap("英语基础练习");
        tap("Unit 1 Hello");
        tap(R.id.tv_btn_next);
        shown(EnSelectTypeFragment.class);
        tap("Unit 1 Hello", "看图选词");
        // 精选练习: 进阶题包用它那行的选择选入, 同编辑一样预览、布置它的题
        tap("精选练习");
        // 选择 on the row chooses the whole package without opening it.
        tap("进阶题包", "选择");
        shows("进阶题包", "移除");
        tap("点击预览习题");
        shown(com.cyvorio.rc.teacher.modules.homework.assign.NewPreviewAndEditQuestionFragment.class);
        written("I'm / Hello, / Tom.");
        // The preview counts the ticked type's questions and the package's together, three in all.
        shows("已选择3道习题");
        Touch.screenshot(activity, "en_daily_row_package_preview");
        tap(R.id.tv_btn_next);
        tap("确认布置");
        shown(com.cyvorio.rc.teacher.modules.profile.dialog.InviteDialog.class);
        View progress = shows("查看任务进度");
        // The dialog's two enclosing views fade in; both must be fully opaque before the
        // screenshot.
        Touch.waitFor(() -> ((View) progress.getParent().getParent()).getAlpha() == 1f && ((View) progress.getParent().getParent().getParent()).getAlpha() == 1f);
        Touch.screenshot(activity, "task_done_invite");
        // The first homework row of this teacher.
        JSONObject homework = Store.where("homeworks", "teacherId", "10803").get(0);
        // Question 1915 from the package must be among the published questions.
        assertTrue(Store.where("homeworkQuestions", "homeworkId", homework.getString("homeworkId")).stream().anyMatch(q -> "1915".equals(q.optString("questionId"))));
        // Mission 80004 now names the new homework.
        assertEquals(homework.getString("homeworkId"), Store.find("missions", "missionId", "80004").getString("homeworkId"));
        tap("查看任务进度");
        shown(WebFragment.class);
        // Robolectric's WebView loads nothing, so the page is fetched from its URL after the
        // common parameters are added.
        String url = OnlineServices.appendCommonParams(activity.getTopFragment().getArguments().getString(WebFragment.WEBURL));
        try (InputStream in = new URL(url).openStream()) {
            String page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(page, page.contains("<title>布置英语练习任务</title>") && page.contains("<li>布置练习 已完成</li>"));
        }
        // 班里新来的王小明、李小红交了, 李小红第1题选错: 任务卡片打开练习总览, 习题统计列出各题的正确率 (第1题 50%); 李小红的作答 2 / 3 道正确, 第1题写着她选的 B 和正确答案 A
        String[][] students = {{"110450", "王小明"}, {"110451", "李小红"}};
        for (String[] student : students) {
            // New students are put in the homework's class so their answers count for it.
            Store.table("students").add(new JSONObject().put("studentId", student[0]).put("classId", homework.getString("classId"))
                    .put("studentName", student[1]).put("firstCharter", "W").put("score", 0).put("parentId", ""));
            JSONObject answers = new JSONObject();
            for (JSONObject question : Store.where("homeworkQuestions", "homeworkId", homework.getString("homeworkId"))) {
                // The right choice is the first entry of the question's rightAnswer array.
                String right = question.getJSONArray("rightAnswer").getJSONObject(0).getString("choice");
                // The second student answers B on question 1 and the right choice elsewhere.
                // Question 1 therefore has one right of two (50%), and that student gets 2 of 3.
                // Comparing by reference works because the loop walks that same array.
                answers.put(question.getString("questionId"), student == students[1] && question.getInt("questionNo") == 1 ? "B" : right);
            }
            Store.table("homeworkAnswers").add(new JSONObject().put("homeworkId", homework.getString("homeworkId")).put("studentId", student[0])
                    .put("spendTime", 60).put("submitTime", System.currentTimeMillis() / 1000).put("answers", answers));
        }
        openTaskAnalyze();
        shows("平均正确率：50%");
        Touch.screenshot(activity, "task_english_analyze");
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        tap("李小红");
        shown(com.cyvorio.rc.teacher.modules.homework.detail.HomeworkMultiDetailFragment.class);
        shows("2 / 3 道正确");
        // 第1题: 题干, 她选的 B (橙色) 和正确答案 A
        View first = written("Look and choose: (a wave)");
        assertEquals("A", ((TextView) inRow(first, R.id.tv_right_answer)).getText().toString());
        // Child 1 of the choice list is the second option, B, in that student's row.
        TextView chosen = (TextView) ((ViewGroup) inRow(first, R.id.choice_content)).getChildAt(1).findViewById(R.id.choice);
        assertEquals("B", chosen.getText().toString());
        // The chosen wrong option is drawn in QuestionUtil.orangeColor.
        assertEquals(QuestionUtil.orangeColor, chosen.getCurrentTextColor());
        Touch.screenshot(activity, "task_english_student");
    }

    /**
     * 英语基础练习换成还没定的教材 (二年级的通用版, 教材号 0): 课时写着课本页码; 选 Greetings 下一步, 题型页翻到听说, 头一回先出听力选材指导,
     * 我知道了后是听说的题型
     */
    @Test
    public void listeningTabOfAnUnsetBookFirstGuidesTheChoice() throws Exception {
        openAssignTab();
        tap("英语基础练习");
        shows("一年级上...");
        // The title's right button opens the book picker.
        tap(R.id.tv_right_button);
        tap("二年级 (上)");
        shows("英语听说 未定教材");
        settle();
        Touch.screenshot(activity, "en_book_popup");
        tap("英语听说 未定教材");
        // Sections of the unset book show their textbook page, here "(P3)".
        shows("(P3)");
        Touch.screenshot(activity, "en_unset_book_sections");
        tap("Greetings");
        tap(R.id.tv_btn_next);
        shown(com.cyvorio.rc.teacher.modules.homework.dialog.EnListenSelectDialog.class);
        shows("听力选材指导");
        // 对话框的进场动画在一次等待的末尾才开始: 再等一次, 它播完
        settle();
        settle();
        Touch.screenshot(activity, "en_listen_select_dialog");
        tap("我知道了");
        shown(EnSelectTypeFragment.class);
        // After the guide is dismissed, the listening types of the section are listed.
        shows("Greetings", "听音跟读");
    }

    /** 英语基础练习 Unit 1 Hello 的词汇多了一组还没有题型的 (拓展): 题型页照常打开, 看图选词还在 */
    @Test
    public void englishTypeGroupWithoutTypesStillShowsTheTypes() throws Exception {
        openAssignTab();
        // Digs into the Store row of course section 811: the second selectedField of its first
        // section, whose categoryGroupList gets a group with no types.
        JSONArray groups = Store.where("enCourses", "courseSectionId", "811").get(0).getJSONArray("courseSectionList")
                .getJSONObject(0).getJSONArray("selectedField").getJSONObject(1).getJSONArray("categoryGroupList");
        groups.put(new JSONObject().put("groupName", "拓展"));
        tap("英语基础练习");
        tap("Unit 1 Hello");
        tap("Unit 2 Colours");
        tap(R.id.tv_btn_next);
        shown(EnSelectTypeFragment.class);
        shows("Unit 1 Hello", "看图选词");
        // The extra group is removed again, so later tests see the seeded list.
        groups.remove(groups.length() - 1);
    }

    @Test
    public void englishDailySectionsAreChosenForTwoClasses() throws Exception {
        openAssignTab();
        // the first visit after the login shows the teacher's book and its sections
        tap("英语基础练习");
        // The first-grade book's title, cut short on screen.
        shows("一年级上...");
        Touch.screenshot(activity, "english_daily_sections");
        tap("Unit 1 Hello");
        tap("Unit 2 Colours");
        tap(R.id.tv_btn_next);

        // both classes are chosen, so the question types of the two sections are asked for and shown as tabs
        shown(EnSelectTypeFragment.class);
        // The type page has a tab per field, 词汇 and 句子 among them.
        shows("词汇");
        shows("句子");
        // the picture question type is chosen for the words of both units, previewed and published
        tap("Unit 1 Hello", "看图选词");
        // The same type is ticked in each unit, two questions per unit.
        tap("Unit 2 Colours", "看图选词");
        tap("点击预览习题");
        shown(com.cyvorio.rc.teacher.modules.homework.assign.NewPreviewAndEditQuestionFragment.class);
        // Four picture questions, two from each unit.
        shows("已选择4道习题");
        // the group header reads the national rate of the questions
        shows("全国平均正确率78%");
        // each question draws its text and its options
        Touch.assertShown(written("Look and choose: (a red ball)"));
        Touch.assertShown(written("blue"));
        Touch.screenshot(activity, "english_daily_preview");
        // 改题 of (a red ball) reads so and opens its menu of named choices; 同类替换 puts another 看图选词 of Unit 2 as hard
        // in its place, 提升难度 of (a blue sky) a harder one, 降低难度 of the first an easier one; the page keeps its four
        revise("Look and choose: (a red ball)", "同类替换", "english_daily_revise");
        // The same-type replacement stands where the red ball was.
        written("Look and choose: (a red apple)");
        revise("Look and choose: (a blue sky)", "提升难度", "english_daily_harder");
        written("Look and choose: (a blue kite and a red ball)");
        revise("Look and choose: (a red apple)", "降低难度", "english_daily_easier");
        // After the easier replacement, the group's national rate reads 92% instead of 78%, and
        // the page still counts four.
        written("Look and choose: (a red flag)");
        shows("全国平均正确率92%");
        shows("已选择4道习题");
        settle();
        Touch.screenshot(activity, "english_daily_revised");
        // 移除 of (a blue kite and a red ball) takes it away: 已选择3道习题, the group header 共3题, and the other three are published
        revise("Look and choose: (a blue kite and a red ball)", "移  除", "english_daily_remove");
        // With one question removed the count drops from 4 to 3, and the group header follows.
        shows("已选择3道习题");
        shows("共3题");
        settle();
        Touch.screenshot(activity, "english_daily_removed");
        tap(R.id.tv_btn_next);
        // the deadline is a week after the publish, on the hour
        tap(R.id.rl_sec_panal_end);
        // The option sits three levels inside the picker panel that slides in.
        View unlimited = shows("不限时间");
        // the picker slides up from the bottom
        Touch.waitFor(() -> ((View) unlimited.getParent().getParent().getParent()).getTranslationY() == 0);
        Touch.screenshot(activity, "deadline_picker");
        tap("一周后");
        tap("确认布置");
        shown(HomeworkNotificationFragment.class);
        shows("随堂练");

        // The homework name joins the section names with 、.
        List<JSONObject> homeworks = Store.where("homeworks", "homeworkName", "Unit 1 Hello、Unit 2 Colours");
        assertEquals(2, homeworks.size());
        for (JSONObject homework : homeworks) {
            assertEquals("2", homework.getString("subject"));
            assertEquals(3, homework.getInt("questionNum"));
            List<String> stored = new ArrayList<>();
            Store.where("homeworkQuestions", "homeworkId", homework.getString("homeworkId")).forEach(q -> stored.add(q.optString("questionId")));
            // After the replacements and the removal, these three ids are stored, in this order.
            assertEquals(Arrays.asList("1901", "1902", "110732"), stored);
            long week = homework.getLong("endTime") - homework.getLong("pubTime");
            // A week is 604800 s. The window allows from 600 s less to 3600 s more, so a gap of
            // 604800 + 1800 s passes.
            assertTrue(week + " s", week > 7 * 24 * 3600 - 600 && week <= 7 * 24 * 3600 + 3600);
        }
        assertInHomeworkTab("Unit 1 Hello、Unit 2 Colours");
    }

    /** 改题 of the question written stem opens its menu of choices (drawn into screen), where choice is tapped. */
    private void revise(String stem, String choice, String screen) throws Exception {
        // Opens the menu, waits until the choice is shown, lets the screen settle for the
        // screenshot, then taps the choice.
        revise(stem);
        shows(choice);
        settle();
        Touch.screenshot(activity, screen);
        tap(choice);
    }

    /**
     * 王芳选口算 (10以内口算) 和基础训练 (比多少 基础), 预览后发布给三年级1班和2班; 1班李明和 2班赵强交了, 都填错口算、选错哪一组的花多:
     * 题目概览画出口算题和空里的正确答案 (蓝色); 再次布置给1班, 李明又交了, 口算填 5; 各班这周的周报里, 学生的订正列出做错的题的题干、选项、
     * 正确答案和学生答案 (填错的橙色), 李明的口算两份各写着他那次填的
     */
    @Test
    public void mathsHomeworkIsChosenPreviewedAndPublishedToTwoClasses() throws Exception {
        server.StandInServer.start();
        long now = System.currentTimeMillis() / 1000;
        // 两个班的数学周报, 一份从昨天起的一周, 一份从前天起
        for (int day = 1; day <= 2; day++) {
            // One id serves as both homeworkId and weeklyReportId of the seeded report.
            String id = Store.nextId();
            // weekStartTime is now minus day × 86400 s: the class-1 report's week began yesterday
            // and the class-2 report's the day before, which the weekly cards are matched by
            // later.
            Store.table("homeworks").add(new JSONObject().put("homeworkId", id).put("homeworkType", 9).put("weeklyReportId", id)
                    .put("questionType", "0").put("subject", "0").put("subjectType", "0").put("homeworkName", "数学练习周报")
                    .put("sectionName", "数学练习周报").put("classId", "2000" + day).put("className", "三年级" + day + "班")
                    .put("teacherId", "10001").put("teacherName", "王芳").put("startTime", now).put("pubTime", now).put("createTime", now)
                    .put("weekStartTime", now - day * 86400).put("publishStatus", 1).put("isSelfAssigned", true).put("isSelf", 1)
                    .put("rewardCoin", "0").put("questionNum", 0));
        }
        openAssignTab();
        tap("基础训练");
        // the first visit after the login shows the teacher's first-grade book, first volume
        shows("一年级上(人教版)");
        Touch.screenshot(activity, "maths_daily_sections");
        tap("2 比多少");
        tap("1 数一数");
        // both classes are chosen at first, their chips drawn in the chosen colour; one taken off is drawn apart from
        // them; with none chosen the next step is refused
        assertTrue(shows("三年级1班").isSelected() && shows("三年级2班").isSelected());
        // chipFill samples the chip's top edge, so it compares fill colours, not text.
        int chosen = chipFill(shows("三年级1班"));
        assertEquals(chosen, chipFill(shows("三年级2班")));
        tap("三年级1班");
        assertFalse(shows("三年级1班").isSelected());
        // An unchosen chip has another fill, while the other chip keeps the chosen one.
        assertTrue(chipFill(shows("三年级1班")) != chosen);
        assertEquals(chosen, chipFill(shows("三年级2班")));
        Touch.screenshot(activity, "maths_daily_class_taken_off");
        // Both chips are off now, so 下一步 is refused with a toast.
        tap("三年级2班");
        tap("下一步");
        assertEquals("请选择班级", ShadowToast.getTextOfLatestToast());
        tap("三年级1班");
        tap("三年级2班");
        assertEquals(chosen, chipFill(shows("三年级1班")));
        tap("下一步");
        tap("口算练习");
        tap("10以内口算", "选入");
        tap("基础训练");
        tap("比多少 基础", "选入");
        // Three questions: one from the 口算 package and two from the 基础训练 package.
        shows("已选 3 道");
        tap("浏览习题");
        shown(com.cyvorio.rc.teacher.modules.homework.assign.PreviewAndEditQuestionFragment.class);
        // each kind heads its questions with its name and count; a question is numbered (a 口算 one in the 口算 number)
        // under its section's name and count, and draws its text and choices
        shows("口算练习", "1题");
        shows("基础训练", "2题");
        // The first question's number sits in tv_ks_index, the view of the 口算 numbering.
        assertEquals(R.id.tv_ks_index, shows("1 数一数", "1. ").getId());
        shows("2 比多少", "2题");
        shows("3. ");
        written("第一组");
        // 2 比多少's two rows share one head: the second row shows none
        assertEquals("2 比多少", headerOver(written("哪一组的花多？")));
        // headerOver gives null for the second row of a section that shares one header.
        assertNull(headerOver(written("5个比3个多2个。")));
        Touch.screenshot(activity, "maths_daily_preview");
        // 口算题画出题干, 空里是正确答案 7
        assertEquals("7", blank(written(FILL_IN)));
        // The blank already holds the right answer, 3 + 4 = 7, drawn in the blue used for right
        // answers.
        assertTrue(draws(written(FILL_IN), QuestionUtil.blueColor));
        Touch.screenshot(activity, "maths_daily_preview_fill_in");
        reads(R.id.tv_selected_num, "已选 3 题");
        tap(R.id.tv_btn_next);
        tap("确认布置");
        tap("确定");
        shown(HomeworkNotificationFragment.class);
        shows("三年级1班,三年级2班");
        List<JSONObject> homeworks = Store.where("homeworks", "homeworkName", "1 数一数、2 比多少");
        assertEquals(2, homeworks.size());
        for (JSONObject homework : homeworks) {
            assertEquals(3, homework.getInt("questionNum"));
            assertTrue(homework.getLong("endTime") > homework.getLong("pubTime"));
        }
        // 1班的李明和 2班的赵强交了: 口算填错, 哪一组的花多选错
        for (JSONObject homework : homeworks) {
            // Class 20001 is the first class.
            boolean first = homework.getString("classId").equals("20001");
            // Question 905 is the fill-in: the class-1 student writes 8 and the class-2 student 6.
            // Questions 903 and 904 get B and A.
            Store.table("homeworkAnswers").add(new JSONObject().put("homeworkId", homework.getString("homeworkId"))
                    .put("studentId", first ? "40001" : "40003").put("spendTime", 60).put("submitTime", System.currentTimeMillis() / 1000)
                    .put("answers", new JSONObject().put("905", first ? "8" : "6").put("903", "B").put("904", "A")));
            // 1班的张丽也交了, 口算填对
            if (first) {
                // A second class-1 student fills in 7, so in class 1 the fill-in has one right
                // answer and one wrong.
                Store.table("homeworkAnswers").add(new JSONObject().put("homeworkId", homework.getString("homeworkId")).put("studentId", "40002")
                        .put("spendTime", 50).put("submitTime", now).put("answers", new JSONObject().put("905", "7").put("903", "A").put("904", "A")));
            }
        }
        assertInHomeworkTab("1 数一数、2 比多少");
        // 题目概览: 口算题的题干, 空里是正确答案 7
        tap("三年级1班", "1 数一数、2 比多少");
        tap("答题统计");
        settle();
        // The ring of the first cell in the answer-statistics grid opens the question overview.
        View ring = ((ViewGroup) top(R.id.question_grid)).getChildAt(0).findViewById(R.id.rate_progress);
        Touch.assertShown(ring);
        Touch.tap(ring);
        assertEquals("7", blank(written(FILL_IN)));
        assertTrue(draws(written(FILL_IN), QuestionUtil.blueColor));
        Touch.screenshot(activity, "maths_overview_fill_in");
        // 点口算题看答题详情: 题干和空里的正确答案 7, 正确 1人 (张丽)、错误 1人 (李明); 查看详情先列出填错的李明, 正确一格是张丽
        Touch.tap(written(FILL_IN));
        shown(com.cyvorio.rc.teacher.modules.homework.detail.QuestionStatisticsFragment.class);
        assertEquals("7", blank(written(FILL_IN)));
        // One right of two in class 1 gives 50%.
        reads(R.id.tv_rate, "平均正确率50%");
        settle();
        ViewGroup counts = (ViewGroup) top(R.id.ll_qs_container);
        // The first count row is for right answers and the second for wrong ones: one pupil each.
        assertEquals("1人", ((TextView) counts.getChildAt(0).findViewById(R.id.tv_count)).getText().toString());
        assertEquals("1人", ((TextView) counts.getChildAt(1).findViewById(R.id.tv_count)).getText().toString());
        Touch.screenshot(activity, "maths_fill_in_statistics");
        tap("查看详情");
        shown(com.cyvorio.rc.teacher.modules.homework.detail.MathQuestionDetailFragment.class);
        shows("李明");
        // 填错的行画出题干, 空里是他填的 8
        assertEquals("8", blank(written(FILL_IN)));
        Touch.screenshot(activity, "maths_fill_in_wrong");
        tap("正确");
        shows("张丽");
        Touch.screenshot(activity, "maths_fill_in_right");
        // Two back presses, each waiting for the page to change, lead back from the answer detail
        // toward the homework detail.
        for (int i = 0; i < 2; i++) {
            Object page = activity.getTopFragment();
            activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            Touch.waitFor(() -> activity.getTopFragment() != page);
        }
        // 再次布置给1班 (没选班级先被拦下), 李明又交了: 口算填 5, 哪一组的花多又选错
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shown(HomeworkDetailFragment.class);
        tap(R.id.btn_assign_again);
        tap("确认布置");
        // The re-assign form starts with no class chosen, so 确认布置 is refused until one is tapped.
        assertEquals("请选择班级", ShadowToast.getTextOfLatestToast());
        tap("三年级1班");
        tap("确认布置");
        tap("确定");
        shown(HomeworkNotificationFragment.class);
        List<JSONObject> again = Store.where("homeworks", "homeworkName", "1 数一数、2 比多少");
        // Two rows from the first publish plus one for class 1.
        assertEquals(3, again.size());
        // The third row, the re-assigned homework, gets the class-1 student's second answer, 5.
        Store.table("homeworkAnswers").add(new JSONObject().put("homeworkId", again.get(2).getString("homeworkId"))
                .put("studentId", "40001").put("spendTime", 60).put("submitTime", System.currentTimeMillis() / 1000)
                .put("answers", new JSONObject().put("905", "5").put("903", "B").put("904", "A")));
        assertInHomeworkTab("1 数一数、2 比多少");

        // 各班的周报: 学生的订正带来他做错的题
        SimpleDateFormat date = new SimpleDateFormat("MM月dd日");
        // Each row is class number, student, summary, then the blanks to find. The class-1 student
        // sent two copies with 8 and then 5; the class-2 student sent one copy with 6.
        for (String[] student : new String[][]{{"1", "李明", "交了2份, 错4题", "8", "5"}, {"2", "赵强", "交了1份, 错2题", "6"}}) {
            // 返回键一页页回到作业列表
            while (!(activity.getTopFragment() instanceof MainFragment)) {
                Object page = activity.getTopFragment();
                activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                Touch.waitFor(() -> activity.getTopFragment() != page);
            }
            // start equals the seeded weekStartTime of that class's report.
            long start = now - Integer.parseInt(student[0]) * 86400L;
            // The card label spans the start date and six days later: a week starting on the 10th
            // reads up to the 16th.
            View week = shows(date.format(start * 1000) + " - " + date.format((start + 6 * 86400) * 1000), "数学练习周报");
            assertEquals("三年级" + student[0] + "班", row(week, R.id.week_report_item_class));
            Touch.screenshot(activity, "weekly_row_" + student[1]);
            Touch.tap(inRow(week, R.id.homework_content_layout));
            shown(WebFragment.class);
            String page = page();
            // The report text from that student's name on, which must begin with the name and the
            // summary.
            String correct = page.substring(page.indexOf(student[1]));
            assertTrue(correct, correct.startsWith(student[1] + " " + student[2]));
            pageOpens(correct.substring(correct.indexOf("hybird://"), correct.indexOf("\">订正")));
            shown(WeeklyWrongReviewFragment.class);
            // 口算题: 题干的空里是他填的, 下面是正确答案
            View fillIn = written(FILL_IN);
            assertEquals(student[3], blank(fillIn));
            assertTrue(draws(fillIn, QuestionUtil.orangeColor));
            // row() turns no-break spaces into spaces before trim, so the text compares as
            // written.
            assertEquals("正确答案：7", row(fillIn, R.id.tv_right).trim());
            Touch.screenshot(activity, "weekly_wrong_fill_in_" + student[1]);
            // 选择题: 题干、选项, 学生答案 B 和正确答案 A
            View choice = written("哪一组的花多？");
            Touch.assertShown(written("第二组"));
            assertEquals("B", row(choice, R.id.tv_first_answer));
            assertEquals("A", row(choice, R.id.tv_right_answer));
            Touch.assertShown(inRow(choice, R.id.ll_hw_bottom_first_answer));
            Touch.screenshot(activity, "weekly_wrong_choice_" + student[1]);
            // 口算错在两份练习里: 各份写着那次填的
            List<String> blanks = new ArrayList<>();
            ListView list = (ListView) top(R.id.lv_weekly_wrong);
            // Every position is selected in turn so that its row is laid out; its child index is
            // the position minus the first visible one.
            for (int i = 0; i < list.getCount(); i++) {
                list.setSelection(i);
                settle();
                View copy = written(list.getChildAt(i - list.getFirstVisiblePosition()), FILL_IN);
                // Rows without the fill-in question give null and are skipped.
                if (copy != null) {
                    blanks.add(blank(copy));
                    Touch.screenshot(activity, "weekly_wrong_fill_in_" + student[1] + "_" + blanks.size());
                }
            }
            // The blanks collected in list order must match the expected values from index 3 on: 8
            // then 5 for class 1, 6 for class 2.
            assertEquals(Arrays.asList(student).subList(3, student.length), blanks);
        }
    }

    /** The view with the id in the row of the shown view. */
    private static View inRow(View shown, int id) {
        // Climbs from the shown view until an ancestor holds the id; if none does, casting a
        // parent that is not a View fails.
        View row = shown;
        while (row.findViewById(id) == null) {
            row = (View) row.getParent();
        }
        return row.findViewById(id);
    }

    /** The text of the view with the id in the row of the shown view (spaces as written). */
    private static String row(View shown, int id) {
        return ((TextView) inRow(shown, id)).getText().toString().replace('\u00a0', ' ');
    }

    /** The web page of the top screen, as the stand-in serves it (Robolectric's WebView loads none). */
    private String page() throws Exception {
        String url = OnlineServices.appendCommonParams(activity.getTopFragment().getArguments().getString(WebFragment.WEBURL));
        // The page body is read as UTF-8.
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * The stem as the question data writes it: "3 + 4 = " followed by a blank marker with id 1,
     * the id blank() reads.
     */
    private static final String FILL_IN = "3 + 4 = #{\"type\":\"blank\",\"id\":1,\"class\":\"fillin\",\"size\":\"line\"}#";

    /** Whether the page draws a pixel of the colour. */
    private static boolean draws(View page, int color) {
        // The view is drawn whole into a bitmap; it must be laid out, because a zero width or
        // height makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(page.getWidth(), page.getHeight(), Bitmap.Config.ARGB_8888);
        page.draw(new Canvas(bitmap));
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        // Pixels must match the colour exactly, so blended edge pixels do not count.
        return Arrays.stream(pixels).anyMatch(pixel -> pixel == color);
    }

    /** The colour a class chip is drawn in, on its top edge (above its words). */
    private static int chipFill(View chip) {
        Bitmap bitmap = Bitmap.createBitmap(chip.getWidth(), chip.getHeight(), Bitmap.Config.ARGB_8888);
        chip.draw(new Canvas(bitmap));
        // Centre column, second row of pixels: above the label, inside the fill.
        return bitmap.getPixel(chip.getWidth() / 2, 1);
    }

    /** What the question's first blank shows. */
    private static String blank(View page) {
        // Reads editable value 1 of the page's text; the view must be a CYPageView or the cast
        // fails.
        return ((CYPageView) page).getPageBlock().getTextEnv().getEditableValue(1).getText();
    }

    @Test
    public void mathsBookIsChangedToAnotherGradeAndBack() throws Exception {
        openAssignTab();
        tap("基础训练");
        // Tapping the book title opens the grade picker.
        tap("一年级上(人教版)");
        // the picker lists each grade of the maths books in two volumes; the third grade's first volume is chosen
        tap("三年级 (上)");
        tap("数学三年级");
        shows("三年级上(人教版)");
        // The third-grade book's first section is listed once its sections load.
        shows("1 秒的认识");
        // and the first grade's again (the choice is kept for the teacher's next visit)
        tap("三年级上(人教版)");
        tap("一年级 (上)");
        tap("数学一年级");
        shows("一年级上(人教版)");
        shows("1 数一数");
        // the title's 返回 shows its word and leaves for the assign tab
        Touch.screenshot(activity, "maths_daily_sections_back");
        tap("返回");
        shown(MainFragment.class);
    }

    @Test
    public void chineseBasicPackagesOfTwoSectionsArePublishedToTwoClasses() throws Exception {
        openAssignTab();
        tap("基础练习");
        // the daily book is fetched, shown with its first term, and its sections are listed
        tap("1 秋天");
        tap("2 小小的船");
        shows("一年级上(语文一年级)");
        tap("下一步");
        shown(SelectChinesePackageFragment.class);

        // a package of each section is chosen, previewed and published to both classes
        tap("秋天 字词练习\n共 2 题", "选入");
        tap("小小的船 字词练习\n共 2 题", "选入");
        shows("已选4道题");
        tap("浏览练习");
        shown(com.cyvorio.rc.teacher.modules.homework.assign.PreviewAndEditQuestionFragment.class);
        // the bottom counts the 4 questions and their time (30 seconds each)
        reads(R.id.tv_selected_num, "已选 4 题");
        // Four questions at 30 s each is 120 s, read as 2 minutes.
        reads(R.id.tv_spend_time, "预计2分钟");
        Touch.assertShown(top(R.id.tv_spend_time));
        // the packages' questions are listed under their group's name and count, each under its section's name and
        // count, with their choices
        shows("秋天 字词练习", "4题");
        shows("1 秋天", "2题");
        shows("2 小小的船", "2题");
        written("“船”的偏旁是？");
        written("舟");
        Touch.screenshot(activity, "chinese_basic_preview");
        // 改题 → 提高难度 puts the section's 生字 question of difficulty 2 in the place of “船”的偏旁是？ (difficulty 1), 降低难度
        // brings that one back; 换题 then puts the section's other 生字 question in its place; the foot still counts 4
        revise("“船”的偏旁是？");
        Touch.screenshot(activity, "chinese_basic_revise");
        tap("提高难度");
        // 提高难度 puts the difficulty-2 question in place of the difficulty-1 one.
        written("“月”字一共有几画？");
        reads(R.id.tv_selected_num, "已选 4 题");
        Touch.screenshot(activity, "chinese_basic_improved");
        revise("“月”字一共有几画？");
        tap("降低难度");
        written("“船”的偏旁是？");
        reads(R.id.tv_selected_num, "已选 4 题");
        revise("“船”的偏旁是？");
        tap("换题");
        written("“月”字一共有几画？");
        reads(R.id.tv_selected_num, "已选 4 题");
        Touch.screenshot(activity, "chinese_basic_replaced");
        // 改题 → 删除 takes “凉” away: 1 秋天 reads 1题, the foot 已选 3 题 (预计2分钟, 90 seconds)
        revise("天气凉了，树叶黄了。“凉”的意思是？");
        tap("删除");
        reads(R.id.tv_selected_num, "已选 3 题");
        // Three questions take 90 s, still read as 2 minutes, so the estimate rounds up to whole
        // minutes.
        reads(R.id.tv_spend_time, "预计2分钟");
        shows("秋天 字词练习", "3题");
        // 1 秋天 has lost its deleted question.
        shows("1 秋天", "1题");
        Touch.screenshot(activity, "chinese_basic_deleted");
        tap(R.id.tv_btn_next);
        tap("确认布置");
        tap("确定");
        shown(HomeworkNotificationFragment.class);
        shows("日常练习");
        List<JSONObject> homeworks = Store.where("homeworks", "homeworkName", "1 秋天、2 小小的船");
        assertEquals(2, homeworks.size());
        for (JSONObject homework : homeworks) {
            assertEquals(3, homework.getInt("questionNum"));
            assertTrue(homework.getLong("endTime") > homework.getLong("pubTime"));
            // the homework holds the question put in by 换题, not the one it replaced nor the deleted one
            List<String> held = new ArrayList<>();
            for (JSONObject question : Store.where("homeworkQuestions", "homeworkId", homework.getString("homeworkId"))) {
                held.add(question.getString("questionId"));
            }
            // 110490 came in through 换题; 964 and 962 are the replaced and the deleted questions.
            assertTrue(held + "", held.contains("110490") && !held.contains("964") && !held.contains("962"));
        }
        assertInHomeworkTab("1 秋天、2 小小的船");
    }

    /** Taps 改题 of the shown question with the text. */
    private void revise(String question) throws Exception {
        // Climbs from the question text to the row that holds tv_revise, then taps that row's 改题.
        View row = written(question);
        while (row.findViewById(R.id.tv_revise) == null) {
            row = (View) row.getParent();
        }
        Touch.tap(row.findViewById(R.id.tv_revise));
    }

    /**
     * 韩梅的数学基础训练, 一年级下 1 认识平面图形: 预览里有选词填空题 (questionType 2), 第一次先介绍这个新题型, 知道了关掉.
     * 换的教材和看过的介绍都记在她名下, 别的老师的布置页不受影响
     */
    @Test
    public void mathsPreviewIntroducesTheNewQuestionTypeOnce() throws Exception {
        // These preferences are keyed by teacher 10905 and set before login, so only that
        // teacher's screens skip the guides.
        AppPreferences.setValue("math_basic_guide10905", true);
        PreferencesController.putBoolean("show_math_daily_class_guide", false);
        activity = Teacher.logIn("10905");
        Teacher.openTab(activity, "布置");
        tap("基础训练");
        tap("一年级上(人教版)");
        tap("一年级 (下)");
        tap("数学一年级");
        tap("1 认识平面图形");
        tap("下一步");
        tap("基础训练");
        tap("认识平面图形 基础", "选入");
        tap("浏览习题");
        shown(com.cyvorio.rc.teacher.modules.dialog.QuestionNewTypeDialog.class);
        View title = shows("新题型：选词填空");
        Touch.waitFor(() -> {
            // The dialog is fully in once the title and every ancestor are opaque; the loop stops
            // where the parent is not a View.
            for (View v = title; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
                if (v.getAlpha() != 1f) {
                    return false;
                }
            }
            return true;
        });
        Touch.screenshot(activity, "maths_preview_new_question_type");
        tap("知道了");
        shown(com.cyvorio.rc.teacher.modules.homework.assign.PreviewAndEditQuestionFragment.class);
        // The cloze question of questionType 2 is drawn with its blanks.
        written("正方形有___条边，三角形有___条边。");
        Touch.screenshot(activity, "maths_preview_banked_cloze");
    }

    @Test
    public void chineseBookIsChangedToTheSecondVolume() throws Exception {
        openAssignTab();
        tap("基础练习");
        shows("1 秋天");
        // the picker offers the daily book's two volumes; the second one's sections are listed
        tap("一年级上(语文一年级)");
        tap("一年级 (下)");
        tap("语文一年级");
        shows("一年级下(语文一年级)");
        shows("3 小青蛙");
        shows("4 猜字谜");
        // and the first volume's again (the choice is kept for the teacher's next visit)
        tap("一年级下(语文一年级)");
        tap("一年级 (上)");
        tap("语文一年级");
        shows("1 秋天");
        // the title's 返回 shows its word and leaves for the assign tab
        tap("返回");
        shown(MainFragment.class);
    }

    @Test
    public void chineseRecitePackagesArePublishedToTwoClasses() throws Exception {
        openAssignTab();
        tap("朗读背诵");
        tap("3 江南");
        tap("4 画");
        // with no class chosen the next step is refused
        tap("三年级1班");
        // Both classes start chosen, so these two taps leave none.
        tap("三年级2班");
        tap("下一步");
        assertEquals("请选择班级", ShadowToast.getTextOfLatestToast());
        tap("三年级1班");
        tap("三年级2班");
        tap("下一步");
        shown(SelectChinesePackageFragment.class);

        tap("朗读《江南》\n共 1 题", "选入");
        tap("背诵《画》\n共 1 题", "选入");
        tap("浏览练习");
        shown(com.cyvorio.rc.teacher.modules.homework.assign.PreviewAndEditQuestionFragment.class);
        reads(R.id.tv_selected_num, "已选 2 题");
        // Two questions, 2 minutes by the same estimate.
        reads(R.id.tv_spend_time, "预计2分钟");
        tap(R.id.tv_btn_next);
        tap("确认布置");
        tap("确定");
        shown(HomeworkNotificationFragment.class);
        List<JSONObject> homeworks = Store.where("homeworks", "homeworkName", "3 江南、4 画");
        assertEquals(2, homeworks.size());
        assertEquals(2, homeworks.get(0).getInt("questionNum"));
        assertInHomeworkTab("3 江南、4 画");
    }

    /**
     * 钱程自己布置的基础训练 (数一数 基础, 两道题) 给五年级1班和2班 (先没选班级就下一步, 被拦下), 1班的孙悦、周杰和吴悠交了:
     * 答题统计画出两道题的正确率环, 题目概览列出两道题的题干和选项; 只有孙悦答对的第 2 题是薄弱题, 详情列出它的选项, 题号格写着 2
     */
    @Test
    public void ownMathsHomeworkShowsItsResults() throws Exception {
        server.StandInServer.start();
        // A third student in class 20021, so three answers are counted there.
        Store.table("students").add(new JSONObject().put("studentId", "40026").put("classId", "20021")
                .put("studentName", "吴悠").put("firstCharter", "W").put("score", 0).put("parentId", ""));
        AppPreferences.setValue("math_basic_guide10021", true);
        PreferencesController.putBoolean("show_math_daily_class_guide", false);
        activity = Teacher.logIn("10021");
        Teacher.openTab(activity, "布置");
        tap("基础训练");
        tap("1 数一数");
        tap("五年级1班");
        tap("五年级2班");
        tap("下一步");
        assertEquals("请选择班级", ShadowToast.getTextOfLatestToast());
        tap("五年级1班");
        tap("五年级2班");
        tap("下一步");
        tap("口算练习");
        tap("10以内口算", "选入");
        tap("基础训练");
        tap("数一数 基础", "选入");
        tap("浏览习题");
        written("数一数，有几只小鸟？");
        reads(R.id.tv_selected_num, "已选 3 题");
        tap(R.id.tv_btn_next);
        tap("确认布置");
        tap("确定");
        shown(HomeworkNotificationFragment.class);
        shows("五年级1班,五年级2班");
        List<JSONObject> homeworks = Store.where("homeworks", "homeworkName", "1 数一数");
        assertEquals(2, homeworks.size());
        String id = homeworks.stream().filter(h -> h.optString("className").equals("五年级1班")).findFirst().get().getString("homeworkId");
        // Each entry is the student, the answer to 901 and the answer to 902.
        for (String[] answer : new String[][]{{"40021", "B", "A"}, {"40022", "B", "C"}, {"40026", "A", "B"}}) {
            Store.table("homeworkAnswers").add(new JSONObject().put("homeworkId", id).put("studentId", answer[0])
                    .put("spendTime", 60).put("submitTime", System.currentTimeMillis() / 1000)
                    .put("answers", new JSONObject().put("901", answer[1]).put("902", answer[2])));
        }
        assertInHomeworkTab("1 数一数");
        tap("五年级1班", "1 数一数");
        // 点页签答题统计 (按字找它会先把各页的列表滚到底, 头部随学生列表收起: 用户不会这样)
        reads(R.id.tab_r, "答题统计");
        tap(R.id.tab_r);
        settle();
        // 头部整行在再次布置下面; 答题统计从第一节开始, 各节写着名字: 口算练习 (第1题), 基础训练 (第2、3题)
        reads(R.id.homework_report_require, "提交率达80%或截止后可查看练习报告");
        View require = top(R.id.homework_report_require);
        Rect seen = new Rect();
        // The requirement line must be fully visible: its visible rectangle has its full height.
        assertTrue(require.getGlobalVisibleRect(seen) && seen.height() == require.getHeight());
        // It must also lie below the re-assign button.
        assertTrue(seen.top >= top(R.id.btn_assign_again).getBottom());
        // model_name next to the grid names the first section.
        TextView first = (TextView) ((View) top(R.id.question_grid).getParent()).findViewById(R.id.model_name);
        assertEquals("口算练习", first.getText().toString());
        Touch.assertShown(first);
        Touch.screenshot(activity, "own_maths_sections");
        // The ring is found in the parent of the row that shows 基础训练 and 66%.
        View ring = ((View) shows("基础训练", "66%").getParent()).findViewById(R.id.rate_progress);
        settle();
        Touch.assertShown(ring);
        Touch.screenshot(activity, "own_maths_rings");
        ViewGroup grid = (ViewGroup) ring.getParent().getParent();
        // Two cells, one for each 基础训练 question.
        assertEquals(2, grid.getChildCount());
        View second = grid.getChildAt(1).findViewById(R.id.rate_progress);
        Touch.assertShown(second);
        Touch.screenshot(activity, "own_maths_rings_second");
        Touch.tap(second);
        // 题目概览: 两道题的题干和选项
        written("图中有几个苹果？");
        Touch.assertShown(written("3个"));
        written("数一数，有几只小鸟？");
        Touch.assertShown(written("7只"));
        Touch.screenshot(activity, "own_maths_overview");
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shown(HomeworkDetailFragment.class);
        tap("薄弱题");
        tap("数数", "查看题目");
        shown(WeakkQuestionsDetailFragment.class);
        written("数一数，有几只小鸟？");
        Touch.assertShown(written("6只"));
        // 题号导航和题目各行都写这道题在练习里的题号
        reads(R.id.question_index, "3");
        // Both the navigation and the question row read 3, the question's number in the homework.
        reads(R.id.index_txt, "3");
        Touch.screenshot(activity, "own_maths_weak");
        for (JSONObject question : Store.where("homeworkQuestions", "homeworkId", id)) {
            // Question 1 is stored under ksList and the others under jcList.
            assertEquals(question.getInt("questionNo") == 1 ? "ksList" : "jcList", question.getString("listName"));
        }
    }

    /**
     * 钱程把比多少 基础定在明天发布给五年级1班和2班 (截止时间还是今天 22:00, 被改到明天 22:00): 两份存为待发布, 带着班级的教材;
     * 作业页不列它们, 待发布的卡片数到 4 次, 列表里的行写着教材和明天; 1班那份到了发布时间, 删掉 2班那份后两份都不在待发布里,
     * 卡片数到 2 次, 1班那份列在作业页
     */
    @Test
    public void scheduledHomeworkWaitsUnpublished() throws Exception {
        AppPreferences.setValue("math_basic_guide10021", true);
        PreferencesController.putBoolean("show_math_daily_class_guide", false);
        activity = Teacher.logIn("10021");
        Teacher.openTab(activity, "布置");
        tap("基础训练");
        tap("2 比多少");
        tap("下一步");
        tap("基础训练");
        tap("比多少 基础", "选入");
        tap("浏览习题");
        written("哪一组的花多？");
        reads(R.id.tv_selected_num, "已选 2 题");
        tap(R.id.tv_btn_next);
        // 发布时间: 滚轮上点今天下面的一格 (明天)
        tap("立即布置");
        // Waits until the date picker's done button is in the window.
        Touch.waitFor(() -> inWindow(top(R.id.dialog_datepicker_datetime_done)));
        NumberPicker wheel = (NumberPicker) top(R.id.dialog_datepicker_datetime_date);
        // Five sixths down a wheel of three visible rows is the row below the middle one, today,
        // so the wheel moves to value 1.
        Touch.tapAt(wheel, 0.5f, 5 / 6f);
        Touch.waitFor(() -> {
            // computeScroll moves the wheel's scroll along at each check, so the wait sees the
            // value settle.
            wheel.computeScroll();
            return wheel.getValue() == 1;
        });
        // 明天写着日期和星期: 如 12月16日 周三
        assertTrue(wheel.getDisplayedValues()[1], wheel.getDisplayedValues()[1].matches("\\d+月\\d+日 周[一二三四五六日]"));
        tap(R.id.dialog_datepicker_datetime_done);
        // Publishing tomorrow moves the deadline, and a notice with 知道了 says so.
        View moved = shows("知道了");
        Touch.waitFor(() -> ((View) moved.getParent().getParent()).getAlpha() == 1f);
        Touch.screenshot(activity, "scheduled_deadline_moved");
        tap("知道了");
        tap("确认布置");
        tap("确定");
        shown(HomeworkNotificationFragment.class);
        shows("五年级1班,五年级2班");
        List<JSONObject> homeworks = Store.where("homeworks", "homeworkName", "2 比多少");
        assertEquals(2, homeworks.size());
        for (JSONObject homework : homeworks) {
            // publishStatus 0 marks both rows as waiting.
            assertEquals(0, homework.getInt("publishStatus"));
            // Each row carries the book of its class.
            assertEquals("数学三年级上册", homework.getString("bookName"));
        }
        Touch.tap(find(activity.getTopFragment().getView(), "返回"));
        tap("取消");
        shown(MainFragment.class);
        Teacher.openTab(activity, "作业");
        shows("4次", "待发布练习");
        Touch.screenshot(activity, "scheduled_card");
        // The homework list shows neither row while they wait.
        assertNull(find(activity.getTopFragment().getView().findViewById(R.id.homework_refreshlayout), "2 比多少"));
        tap("4次");
        // 写着存下的发布日 (选的明天; 按存下的时间算, 跨过午夜也对)
        String tomorrow = new java.text.SimpleDateFormat("MM月dd日").format(new java.util.Date(homeworks.get(0).getLong("pubTime") * 1000L));
        shows("2 比多少", "数学三年级上册");
        // The day is formatted from the stored pubTime, so it stays right when the test runs
        // across midnight.
        shows("2 比多少", "将于" + tomorrow);
        Touch.screenshot(activity, "scheduled_await");
        // 1班那份的练习概览列出它的题
        tap("2 比多少", "五年级1班");
        shown(com.cyvorio.rc.teacher.modules.homework.analyze.HomeworkAnalyzeFragment.class);
        written("哪一组的花多？");
        Touch.screenshot(activity, "scheduled_await_questions");
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // 1班那份的发布时间到了 (替身服务器按它自己的钟: 存着的时间移到一分钟前); 删掉 2班那份, 列表重读: 两份都不在待发布里
        long past = System.currentTimeMillis() / 1000 - 60;
        // Only the class-1 row is moved a minute into the past, in both pubTime and startTime.
        for (JSONObject homework : homeworks) {
            if (homework.getString("className").equals("五年级1班")) {
                homework.put("pubTime", past).put("startTime", past);
            }
        }
        // Deleting the class-2 row makes the waiting list reload.
        tap("五年级2班", "删除");
        tap("确定");
        shown(AwaitHomeworkListFragment.class);
        Touch.waitFor(() -> find(activity.getTopFragment().getView(), "2 比多少") == null);
        // A seeded waiting homework is still listed.
        shows("小数的减法");
        Touch.screenshot(activity, "scheduled_await_passed");
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // 待发布只剩两份种子 (时间还没到), 1班那份已发布, 列在作业页
        shows("2次");
        // The card now counts only the two seeded homeworks, and the class-1 one is on the
        // homework list.
        shows("2 比多少");
        Touch.screenshot(activity, "scheduled_published");
        homeworks = Store.where("homeworks", "homeworkName", "2 比多少");
        // The deletion left only the class-1 row.
        assertEquals(1, homeworks.size());
        assertEquals("五年级1班", homeworks.get(0).getString("className"));
    }

    /**
     * 语文课前预习: 一课的预习分五页 (认读生字, 认读拼音, 全文朗读, 课前小题, 文学常识), 各写着题数; 生字、拼音整页选入, 朗读勾一题,
     * 底栏写着已选 4 道; 选择班级后给两个班布置, 存下的练习名为这一课, 各 4 道题; 李明交了后答题统计每道题一格, 题目概览打开, 他的题目详情列出认读生字和认读拼音的音节;
     * 朗读的题按评测分记对错 (他的正确率是答对的份数), 他的每一格打开题目详情停在那道题 (第一次先是朗读小贴士), 全文朗读的一行是课文和他的评测分;
     * 生字卡在手机 (mdpi, xxhdpi) 上整张在屏幕里, 800dp 的屏上网格留着边距
     */
    @Test
    public void chinesePreviewOfALessonIsChosenPageByPageAndAssigned() throws Exception {
        openAssignTab();
        tap("课前预习");
        tap("1 春夏秋冬");
        shown(com.cyvorio.rc.teacher.modules.homework.preview.PreviewQuestionFragment.class);
        // 认读生字: 两个字带拼音; 选入后已选 2 题
        shows("春(chūn)");
        shows("风");
        // The word cards are checked before anything else is tapped.
        wordCardsShowWhole();
        // 第一次来, 指引说点生字看详情, 点一下就走
        Touch.screenshot(activity, "ch_preview_words_guide");
        settle();
        // tv_select chooses the whole page.
        Touch.tap(previewPage().findViewById(R.id.tv_select));
        shows("移除");
        shows("已选择2道练习");
        Touch.screenshot(activity, "ch_preview_words");
        settle();
        // 点生字看详情: 第2个字风, 左边是上一个字春
        Touch.tap(find(previewPage(), "风"));
        shown(com.cyvorio.rc.teacher.modules.homework.preview.NewWordInfoFragment.class);
        reads(R.id.word_index, "2");
        reads(R.id.left_text, "春");
        // left_text steps back to the previous word.
        tap(R.id.left_text);
        reads(R.id.word_index, "1");
        reads(R.id.word_content, "春");
        Touch.screenshot(activity, "ch_preview_word_info");
        // The title bar's back button is tapped directly.
        Touch.tap(((com.cyvorio.rc.teacher.modules.homework.preview.NewWordInfoFragment) activity.getTopFragment()).getUIFragmentHelper().getBoxTitleBar().getBackBtn());
        shown(com.cyvorio.rc.teacher.modules.homework.preview.PreviewQuestionFragment.class);
        settle();
        tap("认读拼音");
        shows("chūn fēng");
        shows("共1题");
        Touch.screenshot(activity, "ch_preview_pinyin");
        settle();
        // 手机屏不到 570dp: 网格没有负的边距, 拼音卡整个在屏幕里
        View card = find(previewPage(), "chūn fēng");
        int[] at = new int[2];
        card.getLocationOnScreen(at);
        // The card's left and right edges fall within the decor view's width.
        assertTrue(at[0] >= 0 && at[0] + card.getWidth() <= activity.getWindow().getDecorView().getWidth());
        Touch.tap(card);
        shown(com.cyvorio.rc.teacher.modules.homework.preview.PinyinInfoFragment.class);
        reads(R.id.word_index, "1");
        reads(R.id.word_content, "chūn fēng");
        shows("chūn");
        // 大字拼音画在自己的格里: 顶上一行没有笔画, 声调和 f、h 的头不被切掉
        View big = top(R.id.word_content);
        // The big pinyin is drawn into a bitmap to read its top row.
        Bitmap drawn = Bitmap.createBitmap(big.getWidth(), big.getHeight(), Bitmap.Config.ARGB_8888);
        big.draw(new Canvas(drawn));
        for (int x = 0; x < drawn.getWidth(); x++) {
            // Every pixel of the top row must be faint (alpha under 128) or light (red over 128),
            // so no dark stroke reaches the edge.
            assertTrue(Color.alpha(drawn.getPixel(x, 0)) < 128 || Color.red(drawn.getPixel(x, 0)) > 128);
        }
        Touch.screenshot(activity, "ch_preview_pinyin_info");
        Touch.tap(((com.cyvorio.rc.teacher.modules.homework.preview.PinyinInfoFragment) activity.getTopFragment()).getUIFragmentHelper().getBoxTitleBar().getBackBtn());
        shown(com.cyvorio.rc.teacher.modules.homework.preview.PreviewQuestionFragment.class);
        // 拼音整页选入 (它带着音节的题以自己的题号布置)
        settle();
        Touch.tap(previewPage().findViewById(R.id.tv_select));
        shows("已选择3道练习");
        // 全文朗读: 课文一题, 勾上它
        settle();
        tap("全文朗读");
        settle();
        // The text is read from the page block of the CYPageView.
        assertEquals("春风吹，夏雨落，秋霜降，冬雪飘。", ((CYPageView) previewPage().findViewById(R.id.qtv)).getPageBlock().getTextEnv().getText());
        // choose_img ticks the single question.
        Touch.tap(previewPage().findViewById(R.id.choose_img));
        shows("已选择4道练习");
        assertEquals("1", ((TextView) previewPage().findViewById(R.id.tv_choose_question)).getText().toString());
        Touch.screenshot(activity, "ch_preview_reading");
        settle();
        tap("课前小题");
        shows("春天来了");
        // 短文下的小题和它的两个选项
        shows("A");
        shows("B");
        settle();
        Touch.screenshot(activity, "ch_preview_before_class");
        settle();
        tap("文学常识");
        settle();
        assertEquals("1", ((TextView) previewPage().findViewById(R.id.tv_question_num)).getText().toString());
        Touch.screenshot(activity, "ch_preview_literature");
        tap("选择班级");
        shown(com.cyvorio.rc.teacher.modules.homework.assign.SelectClassFragment.class);
        settle();
        Touch.screenshot(activity, "ch_preview_classes");
        tap(R.id.tv_btn);
        tap("确定");
        waitForNotification();
        // The homework rows of this lesson, across teachers.
        List<JSONObject> homeworks = Store.where("homeworks", "homeworkName", "1 春夏秋冬");
        // 苏晴也布置过这一课 (chinesePreviewQuestionBeforeClassIsMarkedWithTheClassRate): 只看王芳的
        homeworks.removeIf(homework -> !homework.optString("teacherId").equals("10001"));
        // 两个班都选着, 各一份, 各 4 题
        assertEquals(2, homeworks.size());
        for (JSONObject homework : homeworks) {
            assertEquals(4, homework.getInt("questionNum"));
        }
        // 三年级1班的李明交了: 生字、拼音的音节和全文朗读读出的评分
        String id = homeworks.stream().filter(homework -> homework.optString("classId").equals("20001")).findFirst().get().getString("homeworkId");
        // Scores are keyed by question: two words, the pinyin syllable and the full text. With 60
        // as the pass mark, 95 and 85 count right and 50 and 40 wrong.
        Store.table("homeworkAnswers").add(new JSONObject().put("homeworkId", id).put("studentId", "40001").put("spendTime", 60)
                .put("submitTime", System.currentTimeMillis() / 1000).put("answers", new JSONObject())
                .put("scores", new JSONObject().put("88111", 95).put("88112", 50).put("881211", 40).put("88131", 85)));
        homeworkTabShows("1 春夏秋冬");
        tap("三年级1班", "1 春夏秋冬");
        tap(R.id.tab_r);
        settle();
        // Four cells, one per question.
        assertEquals(4, ((ViewGroup) top(R.id.question_grid)).getChildCount());
        // 春读了 95 分, 算对: 这一格 100%
        assertEquals("100%", ((TextView) ((ViewGroup) top(R.id.question_grid)).getChildAt(0).findViewById(R.id.rate_txt)).getText().toString());
        Touch.screenshot(activity, "ch_preview_results_questions");
        // 第一格的题目概览: 生字卡和班里的正确率; 李明的练习概览点第一格是他的题目详情: 认读生字 优秀, 认读拼音的音节 chūn
        Touch.tap(((ViewGroup) top(R.id.question_grid)).getChildAt(0).findViewById(R.id.rate_progress));
        shown(com.cyvorio.rc.teacher.modules.homework.analyze.WorkQuestionsDetailFragment.class);
        shows("平均正确率：0%");
        Touch.screenshot(activity, "ch_preview_results_overview");
        // 认读拼音列着它的音节 chūn
        assertTrue(scrolledTo(top(R.id.loadmore_listview), "chūn"));
        Touch.screenshot(activity, "ch_preview_results_overview_pinyin");
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // 薄弱题写着预习页上的字 (不是题的 JSON), 查看题目也列着音节 chūn
        tap("薄弱题");
        shows("风(fēng)");
        shows("chūn fēng");
        Touch.screenshot(activity, "ch_preview_results_weak");
        tap("查看题目");
        shown(com.cyvorio.rc.teacher.modules.homework.analyze.WeakkQuestionsDetailFragment.class);
        assertTrue(scrolledTo(top(R.id.loadmore_listview), "chūn"));
        Touch.screenshot(activity, "ch_preview_results_weak_questions");
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        tap(R.id.tab_l);
        // 他的正确率是答对的份数 (2/4), 不是评测分的平均
        shows("李明", "50%正确");
        tap("李明");
        // Waits for the student's grid of four cells.
        Touch.waitFor(() -> top(R.id.question_grid) != null && ((ViewGroup) top(R.id.question_grid)).getChildCount() == 4);
        // 2 right of 4 is 50%.
        shows("2/4道正确");
        shows("正确率 50 %");
        Touch.screenshot(activity, "ch_preview_results_student");
        // 朗读的题没有正确答案, 按评测分记对错 (60 分算对): 春 95 对, 风 50 错, 拼音的音节 chūn 40 错, 全文朗读 85 对;
        // 每一格打开他的题目详情停在这道题 (认读拼音停在它的音节), 认读拼音自己不占一个空行
        int[] marks = {R.drawable.icon_student_question_right, R.drawable.icon_student_question_error, R.drawable.icon_student_question_error, R.drawable.icon_student_question_right};
        // Question ids in cell order, the same order as the marks right, wrong, wrong, right.
        String[] ids = {"88111", "88112", "881211", "88131"};
        for (int i = 0; i < 4; i++) {
            ImageView cell = ((ViewGroup) top(R.id.question_grid)).getChildAt(i).findViewById(R.id.status);
            // The drawable is compared by the resource id it was created from.
            assertEquals(marks[i], shadowOf(cell.getDrawable()).getCreatedFromResId());
            Touch.tap(cell);
            shown(com.cyvorio.rc.teacher.modules.homework.detail.StudentQuestionsDetailFragment.class);
            // 第一次打开带朗读题的语文题目详情, 上面是朗读小贴士
            if (i == 0) {
                View confirm = shows("我知道了");
                // 弹框的进场动画走完
                Touch.waitFor(() -> {
                    // The loop stops where the parent is not a View; an alpha or scale under 1
                    // means the dialog is still opening.
                    for (View v = confirm; v.getParent() instanceof View; v = (View) v.getParent()) {
                        if (v.getAlpha() < 1f || v.getScaleX() < 1f) {
                            return false;
                        }
                    }
                    return true;
                });
                Touch.screenshot(activity, "ch_preview_results_read_tip");
                tap("我知道了");
            }
            // Waits for rows to arrive before searching them.
            Touch.waitFor(() -> top(R.id.loadmore_listview) != null && ((ListView) top(R.id.loadmore_listview)).getCount() > 0);
            settle();
            ListView rows = (ListView) top(R.id.loadmore_listview);
            int shownAt = -1;
            for (int row = 0; row < rows.getCount(); row++) {
                com.cyvorio.rc.teacher.modules.beans.OnlineMultiHomeworkDetailInfo.MultiHomeworkDetailInfo item = (com.cyvorio.rc.teacher.modules.beans.OnlineMultiHomeworkDetailInfo.MultiHomeworkDetailInfo) rows.getItemAtPosition(row);
                // shownAt keeps the last row whose questionId matches this cell's.
                shownAt = ids[i].equals(item.questionId) ? row : shownAt;
                // No row has questionType 115, so the pinyin item takes no row of its own.
                assertTrue(item.questionType != 115);
            }
            // The row must be in the visible range; if no row matched, shownAt stays -1 and this
            // fails.
            assertTrue(rows.getFirstVisiblePosition() <= shownAt && shownAt <= rows.getLastVisiblePosition());
            // 全文朗读一行画着课文和他的评测分 (语文朗读的音频题)
            View audio = rows.getChildAt(shownAt - rows.getFirstVisiblePosition()).findViewById(R.id.hw_question_audio);
            // Only the fourth cell, the full text, is checked for the audio row's text and its 85.
            assertTrue(i < 3 || audio.isShown() && "春风吹，夏雨落，秋霜降，冬雪飘。".equals(((CYPageView) audio.findViewById(R.id.question_content)).getPageBlock().getTextEnv().getText())
                    && "85".equals(((TextView) audio.findViewById(R.id.tv_level)).getText().toString()));
            Touch.screenshot(activity, "ch_preview_results_student_cell" + (i + 1));
            activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            Touch.waitFor(() -> top(R.id.question_grid) != null && ((ViewGroup) top(R.id.question_grid)).getChildCount() == 4);
        }
        Touch.tap(((ViewGroup) top(R.id.question_grid)).getChildAt(0).findViewById(R.id.status));
        shows("认读生字");
        shows("优秀");
        Touch.screenshot(activity, "ch_preview_results_student_word");
        shows("认读拼音");
        // 再往上划一点: 拼音格里是音节 chūn
        assertTrue(scrolledTo(top(R.id.loadmore_listview), "chūn"));
        Touch.screenshot(activity, "ch_preview_results_student_pinyin");
        // 认读生字在 xxhdpi 的手机上 (1080 px) 也是整张卡在屏幕里; 800dp 的屏上网格留着边距 (800 - 570) / 4 = 57dp
        for (String screen : new String[] {"+xxhdpi", "w800dp-h1280dp-mdpi"}) {
            // Each qualifier string changes Robolectric's screen; the activity is then rebuilt so
            // it lays out for it.
            RuntimeEnvironment.setQualifiers(screen);
            activity.finish();
            activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            Teacher.openTab(activity, "布置");
            tap("课前预习");
            tap("1 春夏秋冬");
            shown(com.cyvorio.rc.teacher.modules.homework.preview.PreviewQuestionFragment.class);
            View grid = wordCardsShowWhole();
            // Phone layouts keep no side padding on the grid.
            assertEquals(screen.startsWith("w800dp") ? 57 : 0, grid.getPaddingLeft());
            settle();
            Touch.screenshot(activity, screen.startsWith("w800dp") ? "ch_preview_words_800dp" : "ch_preview_words_xxhdpi");
        }
    }

    /** 往上划列表 (至多 10 次), 直到显示着的拼音格写着这个音节 */
    private boolean scrolledTo(View list, String syllable) throws Exception {
        // Each drag moves from 80% to 30% of the list's height, half a list up; there are at most
        // 10 tries before the final check.
        for (int i = 0; i < 10 && !syllableShown(list, syllable); i++) {
            Touch.drag(list, list.getWidth() / 2f, list.getHeight() * 0.8f, list.getWidth() / 2f, list.getHeight() * 0.3f);
            settle();
        }
        return syllableShown(list, syllable);
    }

    /** 列表里显示着的拼音格 (不是生字卡上的拼音) 写着这个音节 */
    private static boolean syllableShown(View list, String syllable) {
        // Only attached children are checked, so the syllable must be on screen.
        for (int i = 0; i < ((ViewGroup) list).getChildCount(); i++) {
            View row = ((ViewGroup) list).getChildAt(i);
            // 学生的题目详情里是 spell_content, 题目概览的认读拼音格里是 question_content
            TextView spell = row.findViewById(row.findViewById(R.id.hw_question_rendu_pinyin) == null ? R.id.spell_content : R.id.question_content);
            // Rows without such a view, or with it hidden, are skipped.
            if (spell != null && spell.isShown() && syllable.equals(spell.getText().toString())) {
                return true;
            }
        }
        return false;
    }

    /** 认读生字的网格: 每张生字卡整个在屏幕里, 拼音连着字一行读完 (春(chūn)) */
    private View wordCardsShowWhole() throws Exception {
        shows("春(chūn)");
        ViewGroup grid = (ViewGroup) previewPage().findViewById(R.id.newword_gridview);
        int screenWidth = activity.getWindow().getDecorView().getWidth();
        // Exactly two cards, one per word.
        assertEquals(2, grid.getChildCount());
        for (int i = 0; i < grid.getChildCount(); i++) {
            View card = grid.getChildAt(i);
            int[] at = new int[2];
            card.getLocationOnScreen(at);
            assertTrue("card " + i + " at " + at[0] + " width " + card.getWidth() + " on " + screenWidth,
                    at[0] >= 0 && at[0] + card.getWidth() <= screenWidth);
            // word_spell stays on one line: the character and its pinyin are not wrapped.
            assertEquals(1, ((TextView) card.findViewById(R.id.word_spell)).getLineCount());
        }
        return grid;
    }

    /**
     * 苏晴 (一年级4班) 课前预习 1 春夏秋冬: 认读生字整页和课前小题 (按它的小题布置) 共 3 道; 高原春读 95 分、答对小题 (2/3), 马丽风读 95 分 (1/3):
     * 他的页、答题统计和题目概览都是 3 道, 小题带着它的题; 每格 50%, 班里的正确率也是 50 (每人的正确率不先取整)
     */
    @Test
    public void chinesePreviewQuestionBeforeClassIsMarkedWithTheClassRate() throws Exception {
        // Teacher 10904, with one first-grade class.
        activity = Teacher.logIn("10904");
        Teacher.openTab(activity, "布置");
        tap("课前预习");
        tap("1 春夏秋冬");
        shown(com.cyvorio.rc.teacher.modules.homework.preview.PreviewQuestionFragment.class);
        shows("春(chūn)");
        settle();
        Touch.tap(previewPage().findViewById(R.id.tv_select));
        shows("已选择2道练习");
        settle();
        tap("课前小题");
        shows("春天来了");
        settle();
        Touch.tap(previewPage().findViewById(R.id.tv_select));
        shows("已选择3道练习");
        tap("选择班级");
        shown(com.cyvorio.rc.teacher.modules.homework.assign.SelectClassFragment.class);
        tap(R.id.tv_btn);
        tap("确定");
        waitForNotification();
        // The last row for class 209040 is taken as this publish.
        List<JSONObject> published = Store.where("homeworks", "classId", "209040");
        String id = published.get(published.size() - 1).getString("homeworkId");
        // The first student answers the small question 881411 with A and reads 88111 at 95 and
        // 88112 at 50.
        Store.table("homeworkAnswers").add(new JSONObject().put("homeworkId", id).put("studentId", "409040").put("spendTime", 60).put("submitTime", System.currentTimeMillis() / 1000)
                .put("answers", new JSONObject().put("881411", "A")).put("scores", new JSONObject().put("88111", 95).put("88112", 50)));
        // The second answers B and reads the two words at 50 and 95.
        Store.table("homeworkAnswers").add(new JSONObject().put("homeworkId", id).put("studentId", "409041").put("spendTime", 60).put("submitTime", System.currentTimeMillis() / 1000)
                .put("answers", new JSONObject().put("881411", "B")).put("scores", new JSONObject().put("88111", 50).put("88112", 95)));
        homeworkTabShows("1 春夏秋冬");
        tap("一年级4班", "1 春夏秋冬");
        // 50: the two students' 66.67% and 33.33% averaged before rounding.
        reads(R.id.homework_detail_right_rate, "50");
        tap(R.id.tab_r);
        settle();
        ViewGroup grid = (ViewGroup) top(R.id.question_grid);
        // Three cells: two words and the small question.
        assertEquals(3, grid.getChildCount());
        for (int i = 0; i < 3; i++) {
            assertEquals("50%", ((TextView) grid.getChildAt(i).findViewById(R.id.rate_txt)).getText().toString());
        }
        Touch.screenshot(activity, "ch_preview_before_class_results");
        Touch.tap(grid.getChildAt(2).findViewById(R.id.rate_progress));
        shown(com.cyvorio.rc.teacher.modules.homework.analyze.WorkQuestionsDetailFragment.class);
        // 题目概览也是 3 道: 小题那一行是它的题、选项 A B 和 50%
        Touch.waitFor(() -> ((ListView) top(R.id.loadmore_listview)).getCount() == 3);
        shows("A", "平均正确率：50%");
        settle();
        ListView overview = (ListView) top(R.id.loadmore_listview);
        assertEquals("春天来了，什么飞回来了？", ((CYPageView) overview.getChildAt(2 - overview.getFirstVisiblePosition()).findViewById(R.id.qtv)).getPageBlock().getTextEnv().getText());
        Touch.screenshot(activity, "ch_preview_before_class_overview");
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        tap(R.id.tab_l);
        tap("高原");
        shows("2/3道正确");
        // 2 of 3 is 66.67%, shown as 66.
        shows("正确率 66 %");
        Touch.screenshot(activity, "ch_preview_before_class_student");
    }

    /**
     * 这一课的认读拼音排在认读生字前面: 预习打开在认读拼音, 旁边还没翻到的认读生字页不把它的指引盖上来; 点到认读生字, 指引才来
     */
    @Test
    public void wordsGuideWaitsForTheWordsPage() throws Exception {
        // The word guide of teacher 10001 is marked as not yet shown.
        AppPreferences.setValue("pref_word_guide10001", false);
        openAssignTab();
        List<JSONObject> parts = Store.table("previewCourses");
        // The words section 8811 is swapped with the row after it, so pinyin comes first; the
        // finally block swaps them back.
        int words = parts.indexOf(Store.find("previewCourses", "courseSectionId", "8811"));
        java.util.Collections.swap(parts, words, words + 1);
        try {
            tap("课前预习");
            tap("1 春夏秋冬");
            shown(com.cyvorio.rc.teacher.modules.homework.preview.PreviewQuestionFragment.class);
            shows("chūn fēng");
            // A second of main-looper time, so a guide posted by the hidden words page would be on
            // screen by now.
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
            assertNull(activity.getWindow().getDecorView().findViewById(R.id.newword_guide_1));
            tap("认读生字");
            Touch.waitFor(() -> activity.getWindow().getDecorView().findViewById(R.id.newword_guide_1) != null);
        } finally {
            java.util.Collections.swap(parts, words, words + 1);
        }
    }

    /**
     * 苏晴 (语文, 一年级4班) 课前预习 2 金木水火土: 听课文一页, 课文的图上两处点读; 点第一处, 它读起来, 泡泡里是它的拼音; 选入后已选1题
     */
    @Test
    public void listenTextPreviewShowsItsPageWithItsAreas() throws Exception {
        activity = Teacher.logIn("10904");
        Teacher.openTab(activity, "布置");
        tap("课前预习");
        tap("2 金木水火土");
        shown(com.cyvorio.rc.teacher.modules.homework.preview.PreviewQuestionFragment.class);
        shows("听课文");
        // Two hot areas on the page.
        Touch.waitFor(() -> top(R.id.prl_dot_read) != null && ((ViewGroup) top(R.id.prl_dot_read)).getChildCount() == 2);
        settle();
        assertEquals("1/1", ((TextView) top(R.id.tv_progress)).getText().toString());
        Touch.screenshot(activity, "ch_preview_listen_text");
        // v_hot_area of the first area is tapped to read it.
        Touch.tap(((ViewGroup) top(R.id.prl_dot_read)).getChildAt(0).findViewById(R.id.v_hot_area));
        Touch.assertShown(shows("jīn mù shuǐ huǒ tǔ"));
        settle();
        Touch.screenshot(activity, "ch_preview_listen_text_read");
        tap(R.id.tv_select);
        shows("移除");
        shows("已选择1道练习");
    }

    /** The page of the preview's pager that lies in the window. */
    private View previewPage() {
        ViewGroup pager = (ViewGroup) top(R.id.hvp_preview_question);
        for (int i = 0; i < pager.getChildCount(); i++) {
            Rect rect = new Rect();
            // The page whose visible rectangle spans the pager's full width; mid-swipe no page
            // does, and the AssertionError below follows.
            if (pager.getChildAt(i).getGlobalVisibleRect(rect) && rect.width() == pager.getWidth()) {
                return pager.getChildAt(i);
            }
        }
        throw new AssertionError("no page in the window");
    }

    /**
     * 沈静的作业页上有布置英语练习的任务: 点任务的"布置练习"到英语教材的章节, 选 Unit 1 Hello 的 Let's learn 到它的题型页签:
     * 词汇勾上看图选词 (按钮变为点击预览习题), 编辑选题范围去掉 hi; 听说第一次先说明听说练习; 句型两组; 精选练习的题包列出它的题;
     * 在详情里全选或在行上选入, 预览都列出题包的题, 布置给一年级3班, 作业页的卡片以小节 Let's learn 命名, 存下的题带着题目, 也有题包的题
     */
    @Test
    public void taskCardOpensASectionsKinds() throws Exception {
        // Teacher 10802 has an English assigning task on the homework tab.
        activity = Teacher.logIn("10802");
        Teacher.openTab(activity, "作业");
        shows("布置英语练习任务");
        Touch.screenshot(activity, "task_assign_card");
        tap("布置练习");
        shown(com.cyvorio.rc.teacher.modules.homework.assignew.common.SelectSectionFragment.class);
        shows("Module 1");
        // 课下是小节: 点课展开, 点小节选题型
        tap("Unit 1 Hello");
        shows("Let's talk");
        Touch.screenshot(activity, "task_assign_sections");
        tap("Let's learn");
        shown(SelectTypeFragment.class);
        shows("hello");
        // The button reads 请选择习题 until a type is ticked.
        reads(R.id.tv_btn, "请选择习题");
        tap("看图选词");
        reads(R.id.tv_btn, "点击预览习题");
        Touch.screenshot(activity, "task_assign_vocabulary");
        // 选题范围: 去掉 hi, 回来只列 hello
        tap("编辑");
        shown(com.cyvorio.rc.teacher.modules.homework.multicourse.EditQuestionRangeFragment.class);
        tap("hi");
        // Unticking hi leaves hello ticked.
        assertFalse(shows("hi").isSelected());
        assertTrue(shows("hello").isSelected());
        Touch.screenshot(activity, "task_assign_range");
        tap("确定");
        shown(SelectTypeFragment.class);
        shows("hello");
        // hi is gone only once the page has reloaded, so the test waits for it.
        Touch.waitFor(() -> find(activity.getTopFragment().getView(), "hi") == null);
        // 预览: 只列 hello 的看图选词
        tap("点击预览习题");
        shown(com.cyvorio.rc.teacher.modules.homework.assign.PreviewAndEditQuestionFragment.class);
        written("Look and choose: (a girl waves)");
        reads(R.id.tv_selected_num, "已选 1 题");
        // The hi question is not previewed.
        assertNull(find(activity.getTopFragment().getView(), "Look and choose: (a boy says hi)"));
        Touch.screenshot(activity, "task_assign_preview");
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shown(SelectTypeFragment.class);
        // 听说: 第一次先说明听说练习
        tap("听说");
        View understood = shows("我知道了");
        // The root and two enclosing views must all be opaque before the screenshot.
        Touch.waitFor(() -> understood.getRootView().getAlpha() == 1f && ((View) understood.getParent().getParent()).getAlpha() == 1f
                && ((View) understood.getParent().getParent().getParent()).getAlpha() == 1f);
        shows("听力练习：播放录音，学生作答");
        Touch.screenshot(activity, "task_assign_listening_guide");
        tap("我知道了");
        shows("Part 1 跟读对话");
        shows("/Hello, I'm Amy./Hi, Amy! I'm Tom.");
        Touch.screenshot(activity, "task_assign_listening");
        tap("句型");
        shows("打招呼");
        shows("介绍自己");
        Touch.screenshot(activity, "task_assign_sentences");
        // 精选练习的题包: 打开列出它的两道题, 全选后回到列表写着已选 2 题
        tap("精选练习");
        tap("Unit 1 精选题包\n共 2 题");
        shown(PackageInfoFragment.class);
        written("Look and choose: (a wave)");
        tap(R.id.iv_check);
        shows("共 2 题,已选 2 道");
        Touch.screenshot(activity, "task_assign_package");
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The row adds 已选 2 题 after its count.
        shows("Unit 1 精选题包\n共 2 题，已选 2 题");
        // 移除后预览不再有题包的题; 再全选回来
        tap("移除");
        tap("点击预览习题");
        // Without the package, only the single picture question is left.
        reads(R.id.tv_selected_num, "已选 1 题");
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        tap("Unit 1 精选题包\n共 2 题");
        tap(R.id.iv_check);
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shows("移除");
        // 布置给一年级3班: 预览先列精选练习题包的题; 练习以所选的小节命名, 存下的题带着题目, 也有题包的题
        tap("点击预览习题");
        shows("精选练习");
        written("Look and choose: (a wave)");
        // One picture question plus the two package questions.
        reads(R.id.tv_selected_num, "已选 3 题");
        Touch.screenshot(activity, "task_assign_package_preview");
        // 移除后在题包行上选入, 和在详情里全选一样: 预览 3 题, 布置的练习有题包的题
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        tap("移除");
        tap("选入");
        tap("点击预览习题");
        written("Look and choose: (a wave)");
        reads(R.id.tv_selected_num, "已选 3 题");
        Touch.screenshot(activity, "task_assign_row_package_preview");
        tap(R.id.tv_btn_next);
        tap("一年级3班");
        Touch.screenshot(activity, "task_assign_class");
        tap("确认布置");
        tap("确定");
        shown(com.cyvorio.rc.teacher.modules.profile.dialog.InviteDialog.class);
        JSONObject homework = Store.where("homeworks", "teacherId", "10802").get(0);
        // Store.find returns the first question row, the picture question.
        assertEquals("Look and choose: (a girl waves)", Store.find("homeworkQuestions", "homeworkId", homework.getString("homeworkId")).getString("question"));
        // 1911 comes from the package.
        assertTrue(Store.where("homeworkQuestions", "homeworkId", homework.getString("homeworkId")).stream().anyMatch(q -> "1911".equals(q.optString("questionId"))));
        homeworkTabShows("Let's learn");
        Touch.screenshot(activity, "task_assign_homework_card");
        // 任务卡的查看提交: 班里还没有学生, 邀请学生打开分享, 微信分享的链接带着班级编号
        tap("查看提交");
        shown(com.cyvorio.rc.teacher.modules.homework.detail.GenericHomeworkDetailFragment.class);
        shows("该班级暂无学生加入");
        settle();
        Touch.screenshot(activity, "task_overview_no_students");
        tap("邀请学生");
        shows("微信");
        settle();
        Touch.screenshot(activity, "task_overview_invite_share");
        tap("微信");
        // The share goes through a chooser; the inner intent in EXTRA_INTENT holds the text.
        Intent sent = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The text holds shareCode with the class code of class 209620.
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains("shareCode=" + Store.find("classes", "classId", "209620").getString("classCode")));
        // 班里来了三名学生, 交了的两名答对 3 题里的 2 题和 1 题, 第三名没交: 习题统计的平均正确率是两人的正确率平均了再取整 (50%, 不是 66+33 的 49%)
        String[][] students = {{"110460", "周小燕"}, {"110461", "吴小军"}, {"110462", "郑小雨"}};
        for (int i = 0; i < students.length; i++) {
            Store.table("students").add(new JSONObject().put("studentId", students[i][0]).put("classId", "209620")
                    .put("studentName", students[i][1]).put("firstCharter", "Z").put("score", 0).put("parentId", ""));
            JSONObject answers = new JSONObject();
            for (JSONObject question : Store.where("homeworkQuestions", "homeworkId", homework.getString("homeworkId"))) {
                Object stored = question.get("rightAnswer");
                // rightAnswer is either a choice array or a plain value.
                String right = stored instanceof JSONArray ? ((JSONArray) stored).getJSONObject(0).getString("choice") : stored.toString();
                // Student i answers right the questions numbered up to 2 − i: 2 of 3, 1 of 3, or
                // none.
                answers.put(question.getString("questionId"), question.getInt("questionNo") <= 2 - i ? right : "");
            }
            // The third student does not submit.
            if (i < 2) {
                Store.table("homeworkAnswers").add(new JSONObject().put("homeworkId", homework.getString("homeworkId")).put("studentId", students[i][0])
                        .put("spendTime", 60).put("submitTime", System.currentTimeMillis() / 1000).put("answers", answers));
            }
        }
        openTaskAnalyze();
        shows("平均正确率：100%");
        shows("平均正确率：0%");
        // The two submitted rates, 66.67% and 33.33%, average to 50%; rounding each first would
        // give 49%.
        reads(R.id.average_right_rate_txt, "平均正确率：50%");
        Touch.screenshot(activity, "task_english_analyze_average");
    }

    /**
     * 沈静的英语教材不在一年级 (英语从三年级教起), 她也没选过教材: 任务卡片的章节页没有教材, 标题是年级教材列表; 从标题的列表里选这本教材
     * (还没选题, 不必确认), 列出它的章节
     */
    @Test
    public void taskCardSectionsTakeABookPickedWhenNoneWasChosen() throws Exception {
        server.StandInServer.start();
        // Book 531 is moved to the third grade for this test and put back in finally.
        JSONObject book = Store.find("textbooks", "jiaoCaiId", "531");
        // 另一测试给她布置过英语练习时, 任务已完成: 这里的任务还没完成
        JSONObject mission = Store.find("missions", "missionId", "80003");
        String homeworkId = mission.optString("homeworkId");
        try {
            // Clearing the mission's homeworkId makes the task unfinished again.
            mission.put("homeworkId", "");
            book.put("grade", "ThirdGrade").put("gradeName", "三年级");
            activity = Teacher.logIn("10802");
            // 同一类的测试之间应用的静态设置和教材表还在: 那里她选过这本教材, 它还是一年级的
            android.content.SharedPreferences settings = com.cyvorio.rc.teacher.modules.utils.PreferencesController.getDefaultInstance().getPreferences();
            // The keys are copied first, so entries can be removed while looping.
            for (String key : new ArrayList<>(settings.getAll().keySet())) {
                if (key.startsWith("key_selected_book_id")) {
                    // commit writes at once, before the tab reads the choice.
                    settings.edit().remove(key).commit();
                }
            }
            // The local book table is emptied too, so no earlier choice remains.
            com.solsabex.framework.database.DataBaseManager.getInstance()
                    .getTable(com.cyvorio.rc.teacher.modules.database.tables.BookTable.class).clearAll();
            Teacher.openTab(activity, "作业");
            tap("布置练习");
            shown(com.cyvorio.rc.teacher.modules.homework.assignew.common.SelectSectionFragment.class);
            tap("年级教材列表");
            tap("英语一年级");
            shows("Module 1");
        } finally {
            book.put("grade", "FirstGrade").put("gradeName", "一年级");
            mission.put("homeworkId", homeworkId);
        }
    }

    /** 许晴的布置语文练习任务: 第一单元 1 秋天 的课文只有朗读背诵, 列出指定段落背诵 (第1、2自然段落); 勾上直接背诵, 按钮变为点击预览习题; 布置后两名学生背了, 习题统计和孟琪的作答按评测分记对错 */
    @Test
    public void chineseTaskOpensAReadingKind() throws Exception {
        // Teacher 10804, with one first-grade class.
        activity = Teacher.logIn("10804");
        Teacher.openTab(activity, "作业");
        tap("布置练习");
        shown(com.cyvorio.rc.teacher.modules.homework.assignew.common.SelectSectionFragment.class);
        shows("第一单元");
        tap("1 秋天");
        tap("课文");
        shown(SelectTypeFragment.class);
        shows("指定段落背诵");
        shows("第1、2自然段落");
        reads(R.id.tv_btn, "请选择习题");
        tap("直接背诵");
        reads(R.id.tv_btn, "点击预览习题");
        Touch.screenshot(activity, "task_assign_chinese_reading");
        // 预览: 两个段落各一题
        tap("点击预览习题");
        shown(com.cyvorio.rc.teacher.modules.homework.assign.PreviewAndEditQuestionFragment.class);
        written("天气凉了，树叶黄了，一片片叶子从树上落下来。");
        written("天空那么蓝，那么高。一群大雁往南飞。");
        reads(R.id.tv_selected_num, "已选 2 题");
        Touch.screenshot(activity, "task_assign_chinese_preview");
        // 她的班 (一年级4班) 可布置: 写上练习名称, 确认布置后练习存下, 任务记下它
        tap(R.id.tv_btn_next);
        tap("一年级4班");
        Touch.type((android.widget.EditText) top(R.id.et_first_panal_content), "秋天背诵");
        Touch.screenshot(activity, "task_assign_chinese_class");
        tap("确认布置");
        tap("确定");
        shown(com.cyvorio.rc.teacher.modules.profile.dialog.InviteDialog.class);
        JSONObject homework = Store.where("homeworks", "teacherId", "10804").get(0);
        // Class 209621 is the teacher's class chosen above.
        assertEquals("209621", homework.getString("classId"));
        assertEquals("秋天背诵", homework.getString("homeworkName"));
        assertEquals(homework.getString("homeworkId"), Store.find("missions", "missionId", "80005").getString("homeworkId"));
        // 班里的孟琪 (两段 92、45 分)、邓超 (70、83) 背了, 60 分算对: 习题统计里两段 100%、50%, 平均正确率 75%;
        // 孟琪的作答 1 / 2 道正确, 第1段的一行是段落、她的 92 分和对的标记
        String[][] students = {{"110470", "孟琪", "92", "45"}, {"110471", "邓超", "70", "83"}};
        for (String[] student : students) {
            Store.table("students").add(new JSONObject().put("studentId", student[0]).put("classId", "209621")
                    .put("studentName", student[1]).put("firstCharter", "M").put("score", 0).put("parentId", ""));
            // Paragraph scores are keyed by question: 7321 for the first paragraph, 7322 for the
            // second.
            Store.table("homeworkAnswers").add(new JSONObject().put("homeworkId", homework.getString("homeworkId")).put("studentId", student[0])
                    .put("spendTime", 60).put("submitTime", System.currentTimeMillis() / 1000).put("answers", new JSONObject())
                    .put("scores", new JSONObject().put("7321", Integer.parseInt(student[2])).put("7322", Integer.parseInt(student[3]))));
        }
        openTaskAnalyze();
        shows("平均正确率：75%");
        assertEquals("平均正确率：100%", row(written("天气凉了，树叶黄了，一片片叶子从树上落下来。"), R.id.average_right_rate_txt));
        assertEquals("平均正确率：50%", row(written("天空那么蓝，那么高。一群大雁往南飞。"), R.id.average_right_rate_txt));
        Touch.screenshot(activity, "task_chinese_analyze");
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        tap("孟琪");
        shown(com.cyvorio.rc.teacher.modules.homework.detail.HomeworkMultiDetailFragment.class);
        shows("1 / 2 道正确");
        View first = written("天气凉了，树叶黄了，一片片叶子从树上落下来。");
        Touch.assertShown(first);
        Touch.assertShown(inRow(first, R.id.tv_level));
        assertEquals("92", row(first, R.id.tv_level));
        Touch.assertShown(inRow(first, R.id.iv_icon_right));
        // homework_detail_icon_dingdui is the mark drawn for a right answer.
        assertEquals(R.drawable.homework_detail_icon_dingdui, shadowOf(((ImageView) inRow(first, R.id.iv_icon_right)).getDrawable()).getCreatedFromResId());
        Touch.screenshot(activity, "task_chinese_student");
    }

    /**
     * 方园 (10906) 的语文二年级教材只给她自己: 选它的 1 曹冲称象 下一步, 标签是精选练习和阅读理解; 阅读理解列出《司马光》和它的题包读懂短文,
     * 点短文打开阅读练习, 回来勾上题包, 选入变成移除
     */
    @Test
    public void readingTabOfOwnBookListsAReadingToChoose() throws Exception {
        activity = Teacher.logIn("10906");
        Teacher.openTab(activity, "布置");
        tap("基础练习");
        // Picks the second-grade book unless it is already shown.
        ownChineseBook();
        tap("1 曹冲称象");
        tap("下一步");
        shown(SelectChinesePackageFragment.class);
        shows("精选练习");
        tap("阅读理解");
        shows("《司马光》");
        shows("课外短文：司马光砸缸救人");
        reads(R.id.tv_select_preview_has_selected, "请选择习题");
        settle();
        Touch.screenshot(activity, "ch_reading_package");
        tap("《司马光》");
        shown(com.cyvorio.rc.teacher.modules.homework.assign.ReadingExerciseFragment.class);
        shows("阅读 38 字，预计用时 2 分钟");
        written("司马光和小伙伴在院子里玩，一个小伙伴掉进了大水缸。司马光举起石头砸破了缸，救出了小伙伴。");
        settle();
        Touch.screenshot(activity, "ch_reading_package_text");
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shown(SelectChinesePackageFragment.class);
        tap("读懂短文");
        // 读懂短文 brings two questions.
        reads(R.id.tv_select_preview_has_selected, "已选2道题");
        // Waits until the package row reads as selected.
        Touch.waitFor(() -> find(activity.getTopFragment().getView(), "读懂短文").isSelected());
        settle();
        Touch.screenshot(activity, "ch_reading_package_chosen");
        // 浏览练习: 短文的两道题
        tap("浏览练习");
        written("小伙伴掉进了哪里？");
        reads(R.id.tv_selected_num, "已选 2 题");
        Touch.screenshot(activity, "ch_reading_package_preview");
    }

    /**
     * 方园头一回布置练习 (曹冲称象 字词练习和短文司马光的读懂短文给二年级6班, 短文的题存进练习): 通知页上弹出布置得金币的框, 写着 20 金币, 她的金币从 5 变成 25; 确定关掉;
     * 离开通知页时弹出教学资源的图片框, 关掉后回到首页
     */
    @Test
    public void firstHomeworkEarnsCoinsAndLeavingShowsTheResourcePicture() throws Exception {
        activity = Teacher.logIn("10906");
        Teacher.openTab(activity, "布置");
        tap("基础练习");
        ownChineseBook();
        tap("1 曹冲称象");
        tap("下一步");
        shown(SelectChinesePackageFragment.class);
        tap("曹冲称象 字词练习\n共 2 题", "选入");
        tap("阅读理解");
        tap("读懂短文");
        tap("浏览练习");
        shown(com.cyvorio.rc.teacher.modules.homework.assign.PreviewAndEditQuestionFragment.class);
        tap(R.id.tv_btn_next);
        tap("确认布置");
        tap("确定");
        shown(HomeworkNotificationFragment.class);
        // 布置得金币的框
        View coins = shows("20");
        shows("首次布置练习奖励");
        shows("第一次在线布置练习，送你金币");
        assertEquals(25, Store.find("users", "userId", "10906").getInt("coin"));
        // 发布的练习里有短文的题
        assertEquals("司马光用什么砸破了缸？", Store.find("homeworkQuestions", "questionId", "779603").getString("question"));
        settle();
        // Waits for the coin dialog to finish opening before the screenshot.
        opened(coins);
        Touch.screenshot(activity, "assign_coin_gained");
        tap("确定");
        Touch.waitFor(() -> !coins.isShown());
        // 离开通知页: 不复制通知, 弹出教学资源的图片
        settle(activity.getTopFragment().getView());
        Touch.tap(find(activity.getTopFragment().getView(), "返回"));
        tap("取消");
        View picture = activity.getWindow().getDecorView().findViewById(R.id.iv_pop_window_img);
        // The picture lookup may have given null, so the wait checks that first.
        Touch.waitFor(() -> picture != null && picture.isShown());
        opened(picture);
        Touch.screenshot(activity, "resource_pop_window");
        Touch.tap(activity.getWindow().getDecorView().findViewById(R.id.iv_close));
        Touch.waitFor(() -> !picture.isShown());
        shown(MainFragment.class);
    }

    /** The dialog that holds the view has come in (its panel no longer fades or grows). */
    private static void opened(View inDialog) throws InterruptedException {
        Touch.waitFor(() -> {
            // The loop stops at the first view whose parent is not a View; any alpha or scaleX
            // below 1 on the way counts as still opening.
            for (View v = inDialog; v.getParent() instanceof View; v = (View) v.getParent()) {
                if (v.getAlpha() < 1f || v.getScaleX() < 1f) {
                    return false;
                }
            }
            return true;
        });
    }

    /** 方园的语文二年级 (教材选过了就在, 没选过就在选教材的弹框里选它) */
    private void ownChineseBook() throws Exception {
        shows("第一单元");
        // Only when the second-grade book is not shown is the picker opened from the first-grade
        // title.
        if (find(activity.getTopFragment().getView(), "二年级上(语文二年级)") == null) {
            tap("一年级上(语文一年级)");
            tap("二年级 (上)");
            tap("语文二年级");
        }
        shows("二年级上(语文二年级)");
    }
}
