/*
 * Robolectric UI tests that drive the teacher app to sign classes up for English and Chinese
 * matches and to customize, preview, edit and publish holiday homework for several subjects. Each
 * test checks both the screens and the rows the flow writes to Store tables ("homeworks",
 * "matchSignups"). The private helpers form one chain: pickNextDay sets dates on the date wheel
 * and returns MM.dd strings, dayRows and dayRowViews read only the day rows that are fully on
 * screen, and stored/storedDates turn saved second timestamps into MM.dd so they can be compared
 * directly with those rows. Several screenshots are checked for text contrast through
 * titleReadable, contrast and luminance. The @After hook deletes every homeworkType 10 row, so a
 * class given holiday homework in one test can still be chosen in the next.
 */
package com.cyvorio.rc.teacher.modules.homework.matches;

import com.cyvorio.rc.teacher.Touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.view.KeyEvent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.Teacher;
import com.cyvorio.rc.teacher.modules.main.MainFragment;
import com.solsabex.coretext.CYPageView;
import com.cyvorio.rc.teacher.modules.homework.chinesematch.ChMatchSuccessFragment;
import com.cyvorio.rc.teacher.modules.homework.chinesematch.ChPoetryMatchNotificationFragment;
import com.cyvorio.rc.teacher.modules.homework.chinesematch.ChMatchSelectFragment;
import com.cyvorio.rc.teacher.modules.homework.chinesematch.QuestionExampleFragment;
import com.cyvorio.rc.teacher.modules.dialog.MatchIntroduceDialog;
import com.cyvorio.rc.teacher.modules.homework.englishmatch.EnMatchNotificationFragment;
import com.cyvorio.rc.teacher.modules.homework.holiday.HolidayHomeworkDetailFragment;
import com.cyvorio.rc.teacher.modules.homework.holiday.PreviewHolidayHomeworkFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import com.cyvorio.rc.teacher.modules.homework.notification.HolidayNotificationFragment;
import com.cyvorio.rc.teacher.modules.dialog.AssignVacationShareDialog;
import static org.robolectric.Shadows.shadowOf;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;
import java.text.SimpleDateFormat;
import java.util.Date;
import server.Store;
import com.cyvorio.rc.teacher.modules.classgroup.ClassJobs;

/**
 * 英语比赛与语文趣味比拼：从布置页的卡片为两个班级报名，未选班级时不能报名；报名的比赛在作业页列出
 */
@RunWith(RobolectricTestRunner.class)
public class LanguageMatchesTest extends KindsScreens {

    /**
     * Signs two classes up for match 9201 from the English match card. The bottom button stays
     * disabled until a class is ticked. Afterwards the notice lists both classes, the Store holds
     * one homework row per class, and a share is sent for one chosen class.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void englishMatchCannotBeJoinedWithoutClassAndIsJoinedByTwoClasses() throws Exception {
        openAssignTab();
        tap(null, "英语比赛");
        tap("三年级单词闯关赛", "加入");
        shows("每关10个单词，限时完成");
        // The join button tv_btn must be disabled before any class row is ticked; this is the
        // "cannot join without a class" half of the test.
        assertFalse(top(R.id.tv_btn).isEnabled());
        ListView classes = listed(R.id.lv_available_class);
        // Ticks rows 0 and 1 of the available-class list, which gives the two class names the
        // notice line below expects.
        Touch.tapItem(classes, 0);
        Touch.tapItem(classes, 1);
        tap(R.id.tv_btn);

        shown(EnMatchNotificationFragment.class);
        shows("三年级2班，三年级1班");
        shows("10道");
        // One homework row is stored per signed-up class, so two ticked classes must give exactly
        // two rows with matchId 9201.
        assertEquals(2, Store.where("homeworks", "matchId", "9201").size());
        // 微信分享给三年级2班的家长: 分享的话写着班级和比赛开始的日期
        tap("微信");
        // The share opens a dialog for choosing which class's parents receive it. The test waits
        // until the dialog is showing and 三年级2班 can be found in its decor view, because a tap
        // before layout would find no view.
        Dialog chooser = ShadowDialog.getLatestDialog();
        Touch.waitFor(() -> chooser.isShowing() && find(chooser.getWindow().getDecorView(), "三年级2班") != null);
        Touch.tap(find(chooser.getWindow().getDecorView(), "三年级2班"));
        Touch.tap(find(chooser.getWindow().getDecorView(), "确定"));
        settle();
        Touch.screenshot(activity, "en_match_notice_shared");
        // The started activity is a chooser whose EXTRA_INTENT holds the real share intent; its
        // EXTRA_TEXT is the message text checked below.
        String shared = shadowOf(activity).getNextStartedActivity().<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT);
        // startTime is stored in seconds, so it is multiplied by 1000 for Date. Formatting it as
        // yyyy-MM-dd gives the day the message must quote right after the class name.
        String start = new SimpleDateFormat("yyyy-MM-dd").format(new Date(Store.where("homeworks", "matchId", "9201").get(0).getLong("startTime") * 1000));
        // Passing the shared text as the assertion message prints the actual message when the
        // expected prefix does not match.
        assertTrue(shared, shared.startsWith("三年级2班" + start + "活动单，请家长务必督促学生按时完成"));
        homeworkTabShows("三年级单词闯关赛");
    }

    /**
     * 作业页的寒假邀请卡 (还有班没布置假期作业): 寒假练习来啦!, 立即布置; 介绍页的确定先问学科 (数学、语文、英语), 选语文到语文的定制页
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void holidayCardOfTheHomeworkTabAsksTheSubjectFirst() throws Exception {
        // Starts the app and goes straight to the 作业 tab, where the holiday invitation card is
        // expected, rather than to the assign tab.
        activity = Teacher.start();
        Teacher.openTab(activity, "作业");
        shows("寒假练习来啦!", "立即布置");
        tap("寒假练习来啦!");
        shown(com.cyvorio.rc.teacher.modules.homework.holiday.summer.SumerHolidayIntroduceFragment.class);
        // 确定 does nothing until the holiday's config has come (after the class list); then 拒绝 goes, as it can be set
        Touch.waitFor(() -> !top(R.id.tv_btn_not_assign).isShown());
        // Tapped only after the refuse button has disappeared, so the tap reaches a screen whose
        // holiday config has already loaded.
        tap(R.id.tv_btn);
        shown(com.cyvorio.rc.teacher.modules.homework.holiday.summer.SummerHolidaySubjectChooseDialog.class);
        shows("选择要布置的学科");
        shows("数学");
        shows("英语");
        settle();
        Touch.screenshot(activity, "holiday_subject_choice");
        tap("语文");
        shown(com.cyvorio.rc.teacher.modules.homework.holiday.summer.cn.ChCustomizedSummerHolidayHomeworkFragment.class);
    }

    /**
     * Same join flow as the English match, for match 9301. Before joining, it opens and closes one
     * match's example and another match's introduction, and checks that both return to
     * ChMatchSelectFragment.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void chineseMatchCannotBeJoinedWithoutClassAndIsJoinedByTwoClasses() throws Exception {
        openAssignTab();
        tap(null, "趣味比拼");
        // 题目示例: 第一页的示例图和它的说明, 关闭后回到比赛列表
        tap("成语消消乐挑战", "题目示例");
        shown(QuestionExampleFragment.class);
        shows("未答题");
        settle();
        Touch.screenshot(activity, "chinese_match_example");
        tap("关闭");
        shown(ChMatchSelectFragment.class);
        // 古诗词的比赛没有题目示例, 介绍里是它的题型
        tap("古诗词闯关", "介绍");
        shown(MatchIntroduceDialog.class);
        settle();
        Touch.screenshot(activity, "chinese_match_introduce");
        tap("关闭");
        shown(ChMatchSelectFragment.class);
        tap("成语消消乐挑战", "进入");
        shows("连出成语得分");
        // For this match the bottom bar rl_bottom serves as the join control, and it must be
        // disabled while no class is ticked.
        assertFalse(top(R.id.rl_bottom).isEnabled());
        ListView classes = listed(R.id.lv_available_class);
        Touch.tapItem(classes, 0);
        Touch.tapItem(classes, 1);
        tap(R.id.rl_bottom);

        shown(ChMatchSuccessFragment.class);
        // Here the success page joins the class names with an ASCII comma, unlike the full-width
        // comma on the English notice.
        shows("三年级2班,三年级1班");
        assertEquals(2, Store.where("homeworks", "matchId", "9301").size());
        homeworkTabShows("成语消消乐挑战");
    }

    /**
     * 宋琳 (二年级7班、8班) 的诗词大会 (type 6): 进入, 只给二年级7班报名 → 诗词大会的家长通知页写着这个班、时间和题数, 存下这个班的报名;
     * 预览是给家长的通知
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void poetryMatchIsJoinedByOneClassAndShowsItsNotice() throws Exception {
        // a rerun starts from the seed: 宋琳's classes not yet signed up
        Store.table("matchSignups").removeIf(row -> "80910".equals(row.optString("matchId")));
        // Runs after the earlier signups for match 80910 are removed, so this login as account
        // 10910 starts from the seeded state and exactly one signup row can exist after the join
        // below.
        activity = Teacher.logIn("10910");
        Teacher.openTab(activity, "布置");
        tap(null, "趣味比拼");
        shows("二年级诗词大会", "介绍");
        settle();
        Touch.screenshot(activity, "ch_poetry_match_list");
        tap("二年级诗词大会", "进入");
        shows("背古诗、答诗句，闯过十关");
        shows("二年级8班");
        // Only row 0 is ticked, so exactly one class is signed up; the notice text and the stored
        // signup below both name that one class.
        Touch.tapItem(listed(R.id.lv_available_class), 0);
        settle();
        Touch.screenshot(activity, "ch_poetry_match_sign");
        tap(R.id.rl_bottom);

        shown(ChPoetryMatchNotificationFragment.class);
        shows("布置班级");
        shows("二年级7班");
        shows("结束时间");
        shows("10道");
        settle();
        Touch.screenshot(activity, "ch_poetry_match_notice");
        // This match's signup is checked in matchSignups rather than homeworks, as a single row
        // carrying the ticked class's classId.
        List<JSONObject> signups = Store.where("matchSignups", "matchId", "80910");
        assertEquals(1, signups.size());
        assertEquals("209100", signups.get(0).getString("classId"));
        tap("预览");
        View letter = shows("我为学生报名了语文诗词大会活动，");
        shows("宋琳");
        // the letter scales in
        Touch.waitFor(() -> ((View) letter.getParent().getParent()).getAlpha() == 1f);
        Touch.screenshot(activity, "ch_poetry_match_notice_preview");
        // 关闭, 微信分享这个班的通知
        tap(R.id.letter_dialog_close);
        shown(ChPoetryMatchNotificationFragment.class);
        tap("微信");
        // As with the English match, the shared data is read from the chooser's wrapped intent.
        // The text must end with the match path and the signed-up classId, and the subject line is
        // a fixed title.
        Intent sent = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).endsWith("/share/match/80910?classId=209100"));
        assertEquals("【家长通知】语文诗词大会", sent.getStringExtra(Intent.EXTRA_SUBJECT));
        homeworkTabShows("二年级诗词大会");
    }

    /**
     * 数学寒假作业: 没选开始日期不能预览; 滚轮上选寒假的第二天开始, 再选可选的第二天结束: 预览页一天一行, 都在屏幕上,
     * 存下的每天练习正是这几天, 都在这两天之间, 发布成功页写着这两天和班级
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void mathsHolidayHomeworkIsRefusedWithoutStartDateAndIsSetToAClassOnTwoChosenDays() throws Exception {
        openAssignTab();
        // After the tile opens, the wait below checks the header ImageView: it must hold a
        // BitmapDrawable whose pixel (0,0) equals the expected color value. A drawable that is not
        // a bitmap, or that has another color, means the configured picture is not drawn yet.
        tap(null, "数学寒假作业");
        // 介绍页是寒假配置里的图
        Touch.waitFor(() -> ((ImageView) top(R.id.image_header)).getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) ((ImageView) top(R.id.image_header)).getDrawable()).getBitmap().getPixel(0, 0) == 0xFF4F9DE8);
        shows("返回");
        Touch.screenshot(activity, "holiday_math_introduce");
        tap(R.id.tv_btn);
        shows("预览题目");
        shows("返回");
        shows("练习份数：");
        assertEquals(Arrays.asList("三年级1班", "三年级2班"), classRows());
        tap(R.id.tv_btn);
        // Tapping next with no start date is refused only with a toast, so the toast text is what
        // the test checks.
        assertEquals("请选择开始时间", ShadowToast.getTextOfLatestToast());
        // Start and end are each set one step past the wheel's initial value. The returned MM.dd
        // strings are reused to check the labels, the rows, the confirm text and the stored
        // timestamps.
        String start = pickNextDay(R.id.rl_holiday_start_time);
        String end = pickNextDay(R.id.rl_holiday_end_time);
        assertTrue(((TextView) top(R.id.start_day_time)).getText().toString().endsWith(start));
        assertTrue(((TextView) top(R.id.end_day_time)).getText().toString().endsWith(end));
        shows("开始时间：");
        shows("结束时间：");
        // The count shown after both dates are picked is the number of daily exercises. It drives
        // the title text, the expected row count and the stored day count checked later.
        int days = Integer.parseInt(((TextView) top(R.id.question_count_text)).getText().toString());
        settle();
        Touch.screenshot(activity, "holiday_math_days");
        tap(R.id.tv_btn);
        shows("已为您定制" + days + "份练习");
        // dayRows returns only rows fully on screen, so comparing its size with days also checks
        // that every day fits without scrolling.
        List<String> rows = dayRows();
        // The preview screenshot is decoded again so the header text's contrast can be measured
        // against what was actually drawn.
        titleReadable(Touch.screenshot(activity, "holiday_math_preview"));
        assertEquals(days, rows.size());
        assertEquals(start, rows.get(0));
        // 点第一天: 作业预览列出这天的小节, 下一步翻到第二天, 它的题也载完
        Touch.tap(dayRowViews().get(0).findViewById(R.id.ll_root));
        shown(PreviewHolidayHomeworkFragment.class);
        shows("1 数一数");
        settle();
        Touch.screenshot(activity, "holiday_math_day_preview");
        tap("下一步");
        settle();
        shows("2 比多少");
        Touch.screenshot(activity, "holiday_math_day2_preview");
        // Sends a back key to the activity to leave the day preview and return to the list that
        // holds the publish button text_pub.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        tap(R.id.text_pub);
        // The confirm text joins book, class, date range and count with newlines. The range is the
        // fixed year prefix plus the two picked MM.dd values, and the count is the days value read
        // earlier.
        shows("教材：数学一年级(人教版)\n布置班级：三年级1班\n练习时间：2027." + start + "-2027." + end + "\n练习份数：" + days + "份");
        settle();
        Touch.screenshot(activity, "holiday_math_confirm");
        tap(R.id.tv_sure);

        shown(HolidayNotificationFragment.class);
        shows(start + "-" + end);
        shows("三年级1班");
        shows("数学一年级(人教版)");
        settle();
        Touch.screenshot(activity, "holiday_math_published");
        // 分享到微信: 分享的链接是这个班的, 带着老师的 token
        tap(R.id.tv_share_btn);
        shown(AssignVacationShareDialog.class);
        settle();
        Touch.screenshot(activity, "holiday_math_share");
        tap("微信");
        Intent sent = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        String link = sent.getStringExtra(Intent.EXTRA_TEXT);
        // The link must point at a homework share page and carry both the class id and a token
        // parameter; the whole link is the failure message.
        assertTrue(link, link.contains("/share/homework/") && link.contains("&classId=20001") && link.contains("&token="));
        assertEquals("三年级1班寒假练习已经布置完成，请家长督促学生完成 ", sent.getStringExtra(Intent.EXTRA_SUBJECT));
        // where returns every homework row of type 10, so the next line narrows them to class
        // 三年级1班 and subject "0" before requiring exactly one.
        List<JSONObject> holidays = Store.where("homeworks", "homeworkType", 10);
        // 定制假期练习的测试给三年级2班布置的、别的学科的不算
        holidays.removeIf(row -> !"三年级1班".equals(row.optString("className")) || !"0".equals(row.optString("subject")));
        assertEquals(1, holidays.size());
        JSONObject holiday = holidays.get(0);
        assertEquals("三年级1班", holiday.getString("className"));
        assertEquals(start, day(holiday.getLong("startTime")));
        assertEquals(end, day(holiday.getLong("endTime")));
        // 每天一份练习, 都在选的两天之间
        for (long date : storedDays(holiday)) {
            assertTrue(date >= holiday.getLong("startTime") && date <= holiday.getLong("endTime"));
        }
        // Both lists are MM.dd in list order, so equality shows the stored days are exactly the
        // ones listed on the preview page, in the same order.
        assertEquals(rows, storedDates(holiday));
        homeworkTabShows("数学寒假作业");
    }

    /**
     * 搜到的假期作业 (定制假期练习): 两个班都列着, 没选开始日期不能生成; 选第二个班和两天生成 (份数两天已是最多, 加不了,
     * 减了能加回来): 详情页写着定制的份数, 一天一行都在屏幕上, 删除时勾上的那天看得出, 确认框写着教材、班级、两天和份数; 布置后发布成功页写着这两天和班级, 存下的正是这几天
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void customHolidayHomeworkFoundBySearchIsSetToAClassOnTwoChosenDays() throws Exception {
        // Reaches the holiday card through the assign-page search instead of a tile, then runs the
        // choose, adjust, delete-mode and publish steps for 三年级2班.
        openAssignTab();
        search("数学", "假期作业");
        shows("立即定制");
        tap(R.id.tv_btn);
        shows("定制练习");
        assertEquals(Arrays.asList("三年级1班", "三年级2班"), classRows());
        tap(R.id.tv_btn);
        assertEquals("请选择开始时间", ShadowToast.getTextOfLatestToast());
        // 三年级2班 is picked only after the first refusal, so that refusal happens with no start date
        // set.
        tap(null, "三年级2班");
        String start = pickNextDay(R.id.rl_holiday_start_time);
        String end = pickNextDay(R.id.rl_holiday_end_time);
        shows("开始时间：");
        shows("结束时间：");
        String count = ((TextView) top(R.id.question_count_text)).getText().toString();
        // 份数写在练习份数旁, 减、加键写着−、+: 两天已是最多, 加不了; 减一份, 再加回来
        shows("练习份数：");
        shows("返回");
        Touch.tap(shows("+"));
        assertEquals("练习太多了~", ShadowToast.getTextOfLatestToast());
        Touch.tap(shows("−"));
        assertEquals(String.valueOf(Integer.parseInt(count) - 1), ((TextView) top(R.id.question_count_text)).getText());
        Touch.tap(shows("+"));
        assertEquals(count, ((TextView) top(R.id.question_count_text)).getText());
        settle();
        Touch.screenshot(activity, "holiday_custom_choose");
        tap(R.id.tv_btn);
        shown(HolidayHomeworkDetailFragment.class);
        shows("已为您定制" + count + "份练习");
        List<String> rows = dayRows();
        Touch.screenshot(activity, "holiday_custom_detail");
        assertEquals(Integer.parseInt(count), rows.size());
        assertEquals(start, rows.get(0));
        // 删除和取消在点了标题栏的删除后才出来; 删除时点第一天那一行, 只有它那一格勾上, 取消后都不勾
        assertFalse(top(R.id.tv_delete).isShown());
        tap(null, "删除");
        List<View> days = dayRowViews();
        Touch.tap(days.get(0).findViewById(R.id.homework_date));
        shows("删除(1)");
        // Both rows' tick boxes must be visible, but only the tapped first row is selected; this
        // shows that selection is per row.
        Touch.assertShown(days.get(0).findViewById(R.id.tv_select));
        Touch.assertShown(days.get(1).findViewById(R.id.tv_select));
        assertTrue(days.get(0).findViewById(R.id.tv_select).isSelected());
        assertFalse(days.get(1).findViewById(R.id.tv_select).isSelected());
        settle();
        Touch.screenshot(activity, "holiday_custom_delete");
        tap(R.id.tv_cencel);
        // After cancel, the tick box of the same row view held from before is hidden again, which
        // shows delete mode has ended.
        assertFalse(days.get(0).findViewById(R.id.tv_select).isShown());
        tap(R.id.tv_btn);
        View confirm = shows("教材：数学一年级(人教版)\n布置班级：三年级2班\n练习时间：2027." + start + "-2027." + end
                + "\n练习总数：" + count + "份");
        // 确认框放大淡入完
        Touch.waitFor(() -> {
            // Walks from the confirm text up through every ancestor that is a View. A scaleX or
            // alpha other than 1 on any of them means the zoom-in is still running, so the wait
            // continues.
            for (View view = confirm; view.getParent() instanceof View; view = (View) view.getParent()) {
                if (view.getScaleX() != 1 || view.getAlpha() != 1) {
                    return false;
                }
            }
            return true;
        });
        settle();
        Touch.screenshot(activity, "holiday_custom_confirm");
        tap(null, "确认布置");

        shown(HolidayNotificationFragment.class);
        shows(start + "-" + end);
        shows("三年级2班");
        settle();
        Touch.screenshot(activity, "holiday_custom_published");
        // Takes the first holiday row (homeworkType 10, subject "0") stored for 三年级2班;
        // findFirst().get() throws, and so fails the test, if none was stored.
        JSONObject holiday = Store.where("homeworks", "className", "三年级2班").stream()
                .filter(row -> row.optInt("homeworkType") == 10 && "0".equals(row.optString("subject"))).findFirst().get();
        assertEquals(start, day(holiday.getLong("startTime")));
        assertEquals(end, day(holiday.getLong("endTime")));
        // holidayNum must equal the chosen count, and the stored days must equal the listed rows.
        assertEquals(Integer.parseInt(count), holiday.getInt("holidayNum"));
        assertEquals(rows, storedDates(holiday));
    }

    /**
     * 定制假期练习删除时勾上一天, 点标题栏的完成退出, 再进删除: 哪天都没勾, 删除键不带数; 点删除什么也不删, 确认框写着原来的份数
     */
    @Test
    public void customHolidayDeleteEndedByFinishKeepsEveryDay() throws Exception {
        openAssignTab();
        search("数学", "假期作业");
        shows("立即定制");
        tap(R.id.tv_btn);
        shows("定制练习");
        tap(null, "三年级2班");
        String start = pickNextDay(R.id.rl_holiday_start_time);
        String end = pickNextDay(R.id.rl_holiday_end_time);
        String count = ((TextView) top(R.id.question_count_text)).getText().toString();
        tap(R.id.tv_btn);
        shown(HolidayHomeworkDetailFragment.class);
        tap(null, "删除");
        Touch.tap(dayRowViews().get(0).findViewById(R.id.homework_date));
        shows("删除(1)");
        // Leaving delete mode with 完成 must drop the tick, so re-entering shows plain 删除 with no
        // count in brackets.
        tap(null, "完成");
        tap(null, "删除");
        reads(R.id.tv_delete, "删除");
        // Tapping delete with nothing ticked must remove nothing: the visible row count still
        // equals the chosen count.
        tap(R.id.tv_delete);
        assertEquals(Integer.parseInt(count), dayRows().size());
        tap(null, "完成");
        tap(R.id.tv_btn);
        shows("教材：数学一年级(人教版)\n布置班级：三年级2班\n练习时间：2027." + start + "-2027." + end
                + "\n练习总数：" + count + "份");
    }

    /**
     * Chinese holiday reached by search. The book's grade matches 三年级1班, so classConfirm is null
     * and no class dialog is expected; the end date is moved one step.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void chineseCustomHolidayFoundBySearchIsPreviewedAndSetToAClass() throws Exception {
        openAssignTab();
        // The search helper first waits for the 语文 label, because the search finds only cards the
        // page already lists.
        search("语文", "语文假期作业");
        // 三年级的教材给三年级的班, 不用确认
        customHoliday("ch", "1", "语文三年级 寒假(部编版)", "三年级1班", null, 1, "1 古诗三首", "题目：共2题",
                "“春眠不觉晓”的下一句是？");
    }

    /** 钱程给五年级1班布置; 再来定制时五年级1班不能再选 (每个班只能布置一次), 五年级2班还能选 */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void englishCustomHolidayFoundBySearchIsPreviewedAndSetToAClass() throws Exception {
        // Logs in as account 10021, whose classes are the 五年级 ones used below, and opens the
        // assign tab.
        activity = Teacher.logIn("10021");
        Teacher.openTab(activity, "布置");
        search("英语", "英语假期作业");
        customHoliday("en", "2", "英语一年级(外研版)", "五年级1班", "确认布置英语一年级的假期练习给五年级1班吗？", 1,
                "Unit 1 Hello", "题目：共 3 道", "Look and choose: (a wave)");
        // 返回到布置页, 再搜
        for (int page = 0; page < 10 && !(activity.getTopFragment() instanceof MainFragment); page++) {
            ClassJobs.back(activity);
        }
        search("英语", "英语假期作业");
        tap(R.id.tv_btn);
        shows("英语一年级(外研版)");
        tap(null, "五年级1班");
        // The class that already has this subject's holiday is refused with a toast and stays
        // unselected, as the next assertions confirm.
        assertEquals("每个班只能布置一次哦~", ShadowToast.getTextOfLatestToast());
        tap(null, "五年级2班");
        shows("确认布置英语一年级的假期练习给五年级2班吗？");
        tap(null, "确认");
        // After the confirm dialog, only 五年级2班 is selected in the class list.
        assertTrue(find(top(R.id.rv_select_class), "五年级2班").isSelected());
        assertFalse(find(top(R.id.rv_select_class), "五年级1班").isSelected());
        settle();
        Touch.screenshot(activity, "holiday_en_once_per_class");
    }

    /** 科学的练习在每周二、四: 结束日期往后再挪一天, 含两个 */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void scienceCustomHolidayOfItsTileIsPreviewedAndSetToAClass() throws Exception {
        // Science tile; the helper call passes endSteps 2, while the other customHoliday callers
        // pass 1, so the end date is moved twice.
        openAssignTab();
        tap(null, "科学假期作业");
        customHoliday("science", "10", "科学三年级(教科版)", "三年级1班", "确认布置科学三年级的假期练习给三年级1班吗？", 2,
                "1 水沸腾了", "题目：共 2 道", "水烧开时，壶口冒出的“白气”是什么？");
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void chineseHolidayOfItsTileIsPreviewedAndPublished() throws Exception {
        openAssignTab();
        tap(null, "语文假期作业");
        // Tile flow for the Chinese holiday. It has the same book as the search flow, but here a
        // class confirm dialog is expected.
        tileHoliday("ch", "1", "语文三年级 寒假(部编版)", "三年级1班", "确认布置语文三年级 寒假的假期练习给三年级1班吗？",
                "1 古诗三首", "题目：共2题", "“春眠不觉晓”的下一句是？");
    }

    /** 王芳给三年级2班布置; 再从卡片进来时三年级2班不能再选 (每个班只能布置一次), 三年级1班还能选 */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void englishHolidayOfItsTileIsPreviewedAndPublished() throws Exception {
        openAssignTab();
        tap(null, "英语假期作业");
        tileHoliday("en", "2", "英语一年级(外研版)", "三年级2班", "确认布置英语一年级的假期练习给三年级2班吗？",
                "Unit 1 Hello", "题目：共 3 道", "Look and choose: (a wave)");
        for (int page = 0; page < 10 && !(activity.getTopFragment() instanceof MainFragment); page++) {
            ClassJobs.back(activity);
        }
        tap(null, "英语假期作业");
        tap(R.id.tv_btn);
        shows("英语一年级(外研版)");
        // 三年级2班 is drawn off and a tap leaves it unchosen; 三年级1班 can be chosen
        View refused = find(top(R.id.rv_select_class), "三年级2班");
        // On the tile path the class already used is drawn disabled rather than refused with a
        // toast, and tapping it must leave it unselected.
        assertFalse(refused.isEnabled());
        Touch.tap(refused);
        assertFalse(refused.isSelected());
        tap(null, "三年级1班");
        shows("确认布置英语一年级的假期练习给三年级1班吗？");
        tap(null, "确认");
        assertTrue(find(top(R.id.rv_select_class), "三年级1班").isSelected());
        assertFalse(refused.isSelected());
        settle();
        Touch.screenshot(activity, "holiday_en_tile_once_per_class");
    }

    /** 测试存下的假期作业, 测试完拿走: 每个班只能布置一次, 下一个测试的班还能选 */
    @After
    public void removeHolidays() {
        // Deletes every homeworkType 10 row after each test. Without it, a class given holiday
        // homework in one test would be blocked by the once-per-class rule in a later test.
        Store.table("homeworks").removeIf(homework -> homework.optInt("homeworkType") == 10);
    }

    /**
     * 语文、英语假期作业的卡片 (介绍页写着返回): 选择页写着教材、返回和练习份数, 没选班级不能预览; 选一个班 (确认), 开始日期选假期第二天,
     * 结束日期往后挪到有两份练习 (份数已是最多, 加不了, 减了能加回来); 预览: 一天一行, 点第一天预览它的题; 发布: 确认框写着教材、班级、日期和份数,
     * 编辑删掉最后一天; 发布成功页写着班级, 存下这个班的这科假期练习, 正是列出的这几天
     */
    private void tileHoliday(String screens, String subject, String book, String className, String classConfirm,
                             String firstDay, String dayHeader, String question) throws Exception {
        shows("返回");
        settle();
        Touch.screenshot(activity, "holiday_" + screens + "_tile_introduce");
        tap(R.id.tv_btn);
        shows(book);
        shows("返回");
        shows("练习份数：");
        tap(R.id.tv_btn);
        assertEquals("需要先选一个班级哦~", ShadowToast.getTextOfLatestToast());
        tap(null, className);
        shows(classConfirm);
        tap(null, "确认");
        String start = pickNextDay(R.id.rl_holiday_start_time);
        String end;
        // Each pass moves the end date one more day and repeats while the count reads "1". So at
        // least two exercises exist, and one is still left after deleteLastDay removes a day.
        do {
            end = pickNextDay(R.id.rl_holiday_end_time);
        } while (((TextView) top(R.id.question_count_text)).getText().toString().equals("1"));
        String count = ((TextView) top(R.id.question_count_text)).getText().toString();
        // At the maximum, + is refused with a toast; − and then + bring the count back to its
        // start, which checks both buttons.
        Touch.tap(shows("+"));
        assertEquals("练习太多了~", ShadowToast.getTextOfLatestToast());
        Touch.tap(shows("−"));
        assertEquals(String.valueOf(Integer.parseInt(count) - 1), ((TextView) top(R.id.question_count_text)).getText());
        Touch.tap(shows("+"));
        assertEquals(count, ((TextView) top(R.id.question_count_text)).getText());
        settle();
        Touch.screenshot(activity, "holiday_" + screens + "_tile_choose");
        tap(R.id.tv_btn);
        shows("已为您定制" + count + "份练习");
        List<String> rows = dayRows();
        titleReadable(Touch.screenshot(activity, "holiday_" + screens + "_tile_list"));
        assertEquals(Integer.parseInt(count), rows.size());
        // The first row's arrow iv_arrow must be visible; a tap on firstDay then opens that day's
        // preview.
        Touch.assertShown(dayRowViews().get(0).findViewById(R.id.iv_arrow));

        tap(null, firstDay);
        shows(dayHeader);
        written(question);
        settle();
        Touch.screenshot(activity, "holiday_" + screens + "_tile_preview");
        // Returns from the day preview to the list before entering edit mode.
        ClassJobs.back(activity);
        // 编辑: 点最后一天那一行, 只有它勾上, 写着删除(1); 删掉后列表和发布的都少了那天
        deleteLastDay("编辑", "holiday_" + screens + "_tile_delete");
        // Mirrors the deletion in the local rows, so the list, the confirm count and the stored
        // days are all compared against one fewer day.
        rows.remove(rows.size() - 1);
        count = String.valueOf(rows.size());
        assertEquals(rows, dayRows());
        tap(R.id.text_pub);
        shows("教材：" + book + "\n布置班级：" + className + "\n练习时间：2027." + start + "-2027." + end + "\n练习份数：" + count + "份");
        settle();
        Touch.screenshot(activity, "holiday_" + screens + "_tile_confirm");
        tap(R.id.tv_sure);

        shown(HolidayNotificationFragment.class);
        shows(className);
        settle();
        Touch.screenshot(activity, "holiday_" + screens + "_tile_published");
        // Checks the Store row for this class and subject against the remaining rows.
        stored(className, subject, rows);
    }

    /** 布置页列出这一科 (搜索只在页面已列出的卡片里找) 后搜"假期", 点搜到的卡片 */
    private void search(String subject, String tile) throws Exception {
        shows(subject);
        tap(R.id.assign_search_btn);
        // Types the keyword into the search box; tapping the tile label then opens the matching
        // card.
        Touch.type((EditText) top(R.id.edit_text_edt), "假期");
        tap(null, tile);
    }

    /**
     * 语文、英语、科学的定制假期练习: 没选班级不能生成; 选一个班 (教材与班级年级不同时先确认), 开始日期选假期第二天, 结束日期往后挪
     * endSteps 次, 生成: 列表一天一行, 都在这几天里, 带箭头; 点第一天预览它的题 (题头写着这天, 第一题在第一屏); 删掉勾上的最后一天;
     * 确认框写着教材、班级、日期和余下的份数; 布置后发布成功页写着日期和班级, 存下这个班的这科假期练习, 正是列着的这几天
     */
    private void customHoliday(String screens, String subject, String book, String className, String classConfirm,
                               int endSteps, String firstDay, String dayHeader, String question) throws Exception {
        shows("立即定制");
        shows("返回");
        Touch.screenshot(activity, "holiday_" + screens + "_introduce");
        tap(R.id.tv_btn);
        shows(book);
        tap(R.id.tv_btn);
        assertEquals("需要先选一个班级哦~", ShadowToast.getTextOfLatestToast());
        tap(null, className);
        // classConfirm is null when no class dialog is expected; otherwise its text must appear
        // and 确认 closes it.
        if (classConfirm != null) {
            shows(classConfirm);
            tap(null, "确认");
        }
        String start = pickNextDay(R.id.rl_holiday_start_time);
        // end stays null only if endSteps is 0; every caller passes at least 1, so it is set
        // before the comparisons below.
        String end = null;
        for (int step = 0; step < endSteps; step++) {
            end = pickNextDay(R.id.rl_holiday_end_time);
        }
        String count = ((TextView) top(R.id.question_count_text)).getText().toString();
        settle();
        Touch.screenshot(activity, "holiday_" + screens + "_choose");
        tap(R.id.tv_btn);
        shows("定制练习如下");
        List<String> rows = dayRows();
        Touch.screenshot(activity, "holiday_" + screens + "_list");
        assertEquals(Integer.parseInt(count), rows.size());
        // dayRows pads month and day to two digits, so text order equals date order and compareTo
        // checks that each row lies from start to end inclusive.
        for (String row : rows) {
            assertTrue(row.compareTo(start) >= 0 && row.compareTo(end) <= 0);
        }

        // 每天那一行的箭头看得见
        for (View row : dayRowViews()) {
            // Every fully visible day row must show its arrow icon.
            Touch.assertShown(row.findViewById(R.id.iv_arrow));
        }

        tap(null, firstDay);
        // The expected day header follows: for subject "1" the row's MM.dd becomes MM-dd after the
        // fixed year prefix; for the other subjects it becomes MM月dd日.
        shows(dayHeader);
        // 题头写着这一天 (语文 2027-MM-dd, 英语、科学 MM月dd日), 第一题不用滚动就整个在屏幕上
        shows("1".equals(subject) ? "2027-" + rows.get(0).replace(".", "-") : rows.get(0).replace(".", "月") + "日");
        // Waits until a CYPageView holding exactly the question text is shown and lies entirely
        // inside the window, that is, the first question is visible without scrolling.
        Touch.waitFor(() -> stem(activity.getTopFragment().getView(), question) != null);
        written(question);
        settle();
        Touch.screenshot(activity, "holiday_" + screens + "_preview");
        ClassJobs.back(activity);
        // 删除: 点最后一天那一行, 只有它那一格勾上, 写着删除(1); 删掉后列表和布置的都没有那天
        deleteLastDay("删除", "holiday_" + screens + "_delete");
        tap(null, "完成");
        // Drops the deleted last day from the expected rows, and then recomputes count from what
        // remains.
        rows.remove(rows.size() - 1);
        assertEquals(rows, dayRows());
        count = String.valueOf(rows.size());
        // 语文假期有直播课: 下一步先问要不要直播课, 要了确认框和发布成功页都写着3节
        tap(null, "1".equals(subject) ? "下一步" : "立即布置");
        // live stays empty and named stays book unless subject is "1". That subject goes through
        // the live-lesson page via 下一步, which adds the lesson line to the confirm text and names
        // grade plus book; the others publish straight from 立即布置.
        String live = "";
        String named = book;
        if ("1".equals(subject)) {
            // 直播课页的确认框写年级和书名
            named = "三年级(语文三年级 寒假)";
            // On the live-lesson page, tapping 要直播课 must check tv_live_lesson_set before tv_btn
            // moves on.
            shown(com.cyvorio.rc.teacher.modules.homework.holiday.HolidayLiveLessonSetFragment.class);
            Touch.tap(shows("要直播课"));
            assertTrue(((android.widget.CheckedTextView) top(R.id.tv_live_lesson_set)).isChecked());
            settle();
            Touch.screenshot(activity, "holiday_" + screens + "_live_lesson");
            tap(R.id.tv_btn);
            live = "\n直\u2002播\u2002课：3节";
        }
        shows("教材：" + named + "\n布置班级：" + className + "\n练习时间：2027." + start + "-2027." + end + "\n练习总数：" + count + "份" + live);
        settle();
        Touch.screenshot(activity, "holiday_" + screens + "_confirm");
        tap(null, "确认布置");

        shown(HolidayNotificationFragment.class);
        shows(start + "-" + end);
        shows(className);
        if ("1".equals(subject)) {
            shows("3节");
            // After live lessons were chosen, the stored holiday for this class and subject must
            // have assignedLiveLesson equal to 1.
            assertEquals(1, Store.where("homeworks", "className", className).stream()
                    .filter(row -> row.optInt("homeworkType") == 10 && "1".equals(row.optString("subject"))).findFirst().get()
                    .getInt("assignedLiveLesson"));
        }
        settle();
        Touch.screenshot(activity, "holiday_" + screens + "_published");
        stored(className, subject, rows);
    }

    /** 练习列表的标题和编辑在画出的页头上读得清 (字色与它身后右端空白处的底色对比度至少 4.5) */
    private void titleReadable(java.io.File screen) {
        // Decodes the saved screenshot, so the colors come from what was actually drawn rather
        // than from view properties.
        Bitmap drawn = BitmapFactory.decodeFile(screen.getPath());
        for (int id : new int[]{R.id.text_title, R.id.text_edit}) {
            TextView text = (TextView) top(id);
            Touch.assertShown(text);
            int[] at = new int[2];
            text.getLocationInWindow(at);
            // Samples the pixel 2 px inside the view's right edge at half its height, read as the
            // background right behind the end of the text. Window coordinates index the screenshot
            // directly.
            int fill = drawn.getPixel(at[0] + text.getWidth() - 2, at[1] + text.getHeight() / 2);
            // Fails if the contrast ratio is below 4.5; the message shows the text and the sampled
            // color in hex.
            assertTrue(text.getText() + " on " + Integer.toHexString(fill), contrast(text.getCurrentTextColor(), fill) >= 4.5);
        }
    }

    /** 两色的对比度 (WCAG: 亮的相对亮度+0.05 比暗的+0.05) */
    private static double contrast(int a, int b) {
        // Adds 0.05 to each luminance and divides the larger by the smaller, so argument order
        // does not matter. Black against white gives 1.05 / 0.05 = 21.
        double la = luminance(a) + 0.05;
        double lb = luminance(b) + 0.05;
        return Math.max(la, lb) / Math.min(la, lb);
    }

    /**
     * Relative luminance: each channel is scaled to 0..1, linearized (c/12.92 up to 0.03928,
     * otherwise ((c+0.055)/1.055)^2.4) and weighted. White gives 0.2126 + 0.7152 + 0.0722 = 1, and
     * black gives 0.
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

    /** 点 edit 进入删除, 点最后一天那一行: 只有它那一格勾上 (两格都看得见), 写着删除(1); 点删除(1) */
    private void deleteLastDay(String edit, String screen) throws Exception {
        tap(null, edit);
        List<View> dayViews = dayRowViews();
        // Takes the last fully visible row; the callers have already checked that all rows are
        // visible, so this is the last day.
        View last = dayViews.get(dayViews.size() - 1);
        Touch.tap(last.findViewById(R.id.homework_date));
        shows("删除(1)");
        Touch.assertShown(last.findViewById(R.id.tv_select));
        // The first row's tick box must also be visible but unselected, so only the tapped row is
        // ticked.
        Touch.assertShown(dayViews.get(0).findViewById(R.id.tv_select));
        assertTrue(last.findViewById(R.id.tv_select).isSelected());
        assertFalse(dayViews.get(0).findViewById(R.id.tv_select).isSelected());
        settle();
        Touch.screenshot(activity, screen);
        tap(null, "删除(1)");
    }

    /** 存下了这个班这一科的假期练习, 正是列出的这几天 */
    private void stored(String className, String subject, List<String> rows) throws Exception {
        // Takes the first holiday row (homeworkType 10) of the given subject for the class; get()
        // fails the test if there is none.
        JSONObject holiday = Store.where("homeworks", "className", className).stream()
                .filter(row -> row.optInt("homeworkType") == 10 && subject.equals(row.optString("subject"))).findFirst().get();
        assertEquals(rows.size(), holiday.getInt("holidayNum"));
        List<String> posted = new ArrayList<>();
        JSONArray days = holiday.getJSONArray("holidayHomework");
        // Each top-level holidayHomework entry is read as one day: publishDate if it is present,
        // otherwise publishTime, as the Chinese holiday stores it. Each value is then formatted as
        // MM.dd for comparison with rows.
        for (int d = 0; d < days.length(); d++) {
            // 语文的每天写在 publishTime 里
            posted.add(day(days.getJSONObject(d).optLong("publishDate", days.getJSONObject(d).optLong("publishTime"))));
        }
        assertEquals(rows, posted);
    }

    /** 选班级那一行里整个在屏幕上的班级, 按名字排 */
    private List<String> classRows() throws Exception {
        // Waits until the RecyclerView has children, then keeps only the fully visible class
        // names.
        RecyclerView list = (RecyclerView) top(R.id.rv_select_class);
        Touch.waitFor(() -> list.getChildCount() > 0);
        settle();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (whole(list.getChildAt(i))) {
                names.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_class_name)).getText().toString());
            }
        }
        // Sorting makes the result independent of the on-screen order, so callers can compare it
        // with a fixed list.
        Collections.sort(names);
        return names;
    }

    /** 练习列表里整个在屏幕上的每天那一行写的日期 (MM.dd), 从上往下 */
    private List<String> dayRows() throws Exception {
        List<String> days = new ArrayList<>();
        for (View row : dayRowViews()) {
            // Splits the date text on the dot and zero-pads both parts, for example "1.5" becomes
            // "01.05", the same MM.dd shape that day() produces.
            String[] monthDay = ((TextView) row.findViewById(R.id.homework_date)).getText().toString().split("\\.");
            days.add(String.format("%02d.%02d", Integer.parseInt(monthDay[0]), Integer.parseInt(monthDay[1])));
        }
        return days;
    }

    /** 练习列表里整个在屏幕上的每天那一行, 从上往下 */
    private List<View> dayRowViews() throws Exception {
        // Settles first so the list has laid out its current children before they are read.
        settle();
        RecyclerView list = (RecyclerView) top(R.id.rv_sh_list);
        List<View> days = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView date = (TextView) list.getChildAt(i).findViewById(R.id.homework_date);
            // Counts a child only if it has a visible, non-empty homework_date and lies wholly
            // inside the window; children without a date are skipped.
            if (date != null && date.isShown() && date.length() > 0 && whole(list.getChildAt(i))) {
                days.add(list.getChildAt(i));
            }
        }
        return days;
    }

    /** 写着这道题的题干, 整个在窗口里 (不用滚动) */
    private static View stem(View view, String question) {
        // Returns this view if it is a shown CYPageView, wholly inside the window, with a page
        // block whose text equals the question. Otherwise it searches the children depth-first and
        // returns the first match, or null.
        if (view instanceof CYPageView && ((CYPageView) view).getPageBlock() != null && view.isShown() && whole(view)
                && question.equals(((CYPageView) view).getPageBlock().getTextEnv().getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = stem(((ViewGroup) view).getChildAt(i), question);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** 整个在窗口里 */
    private static boolean whole(View view) {
        Rect rect = new Rect();
        // getGlobalVisibleRect is false when no part is visible; otherwise the visible rect must
        // be as wide and as tall as the view, so clipping by even one pixel fails.
        return view.getGlobalVisibleRect(rect) && rect.width() == view.getWidth() && rect.height() == view.getHeight();
    }

    /** 存下的假期作业每天那份练习的日期 (秒) */
    private static List<Long> storedDays(JSONObject holiday) throws Exception {
        List<Long> days = new ArrayList<>();
        // Here each holidayHomework entry holds a list array whose items carry publishDate in
        // seconds; all items are flattened in order.
        JSONArray weeks = holiday.getJSONArray("holidayHomework");
        for (int w = 0; w < weeks.length(); w++) {
            JSONArray list = weeks.getJSONObject(w).getJSONArray("list");
            for (int d = 0; d < list.length(); d++) {
                days.add(list.getJSONObject(d).getLong("publishDate"));
            }
        }
        return days;
    }

    /**
     * Converts each stored timestamp to MM.dd so it can be compared with the dayRows output.
     */
    private static List<String> storedDates(JSONObject holiday) throws Exception {
        List<String> dates = new ArrayList<>();
        for (long date : storedDays(holiday)) {
            dates.add(day(date));
        }
        return dates;
    }

    /** 点开日期那一行, 在滚轮上点中间那格下面的一格 (后一天), 点确定; 返回选的那天 (MM.dd) */
    private String pickNextDay(int row) throws Exception {
        tap(row);
        // 日期框从下面滑进来
        Touch.waitFor(() -> inWindow(top(R.id.dialog_datepicker_datetime_done)));
        NumberPicker wheel = (NumberPicker) top(R.id.dialog_datepicker_datetime_date);
        // Remembers the wheel's value, so the wait below can detect a one-step move.
        int first = wheel.getValue();
        // Taps at the horizontal center, five sixths of the way down. On the three-row wheel that
        // is the slot below the middle, so the wheel moves forward one item.
        Touch.tapAt(wheel, 0.5f, 5 / 6f);
        // 滚轮滚完一格
        Touch.waitFor(() -> {
            // Calling computeScroll on each poll advances the wheel's scroll, so its value can
            // reach first + 1.
            wheel.computeScroll();
            return wheel.getValue() == first + 1;
        });
        // Reads the label at the current value and turns, for example, 1月5日 into 1.5 by replacing
        // 月 with a dot and dropping 日.
        String day = wheel.getDisplayedValues()[wheel.getValue()].replace("月", ".").replace("日", "");
        tap(R.id.dialog_datepicker_datetime_done);
        return day;
    }

    private static String day(long seconds) {
        // Timestamps are in seconds, so they are multiplied by 1000 for Date, then formatted as
        // MM.dd in the default time zone.
        return new SimpleDateFormat("MM.dd").format(new Date(seconds * 1000));
    }
}
