/*
 * Robolectric UI tests for result screens of other homework kinds: an English exercise, AI course
 * lessons, a math competition export and English paper dictation. Each test opens ResultsScreens
 * for a seeded teacher, taps a homework in the list, and follows one path through overview,
 * statistics, student report and question detail fragments. Along the way it checks shown text,
 * drawables, started intents and records in server.Store. Several tests first wait for a student
 * name in the overview, because its pages exist only after the homework data returns. Guide flags
 * are stored as seen beforehand, so guide overlays do not cover the taps.
 */
package com.cyvorio.rc.teacher.modules.homework;

import com.cyvorio.rc.teacher.Touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowToast.getTextOfLatestToast;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvorio.rc.commons.ai.PlayAiNativeFragment;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.homework.analyze.EnglishQuestionDetailFragment;
import com.cyvorio.rc.teacher.modules.homework.analyze.WorkQuestionsDetailFragment;
import com.cyvorio.rc.teacher.modules.homework.detail.HomeworkDetailFragment;
import com.cyvorio.rc.teacher.modules.homework.detail.HomeworkWrongQuestionFragment;
import com.cyvorio.rc.teacher.modules.homework.detail.MathMatchExportFragment;
import com.cyvorio.rc.teacher.modules.homework.detail.QuestionDetailFragment;
import com.cyvorio.rc.teacher.modules.homework.detail.StudentEnglishDetailFragment;
import com.cyvorio.rc.teacher.modules.homework.detail.StudentWorkDetailFragment;
import com.cyvorio.rc.teacher.modules.homework.detail.StudentEnglishQuestionDetailFragment;
import com.cyvorio.rc.teacher.modules.homework.englishdubbing.EnDicPaperStudentWorkDetailFragment;
import com.cyvorio.rc.teacher.modules.homework.matches.KindsScreens;
import com.cyvorio.rc.teacher.modules.homework.englishdubbing.EnOcrStudentDetailFragment;
import com.cyvorio.rc.teacher.modules.homework.notification.HomeworkNotificationFragment;
import com.cyvorio.rc.teacher.modules.homework.detail.StudentEnglishOfflineDictationDetailFragment;
import com.cyvorio.rc.teacher.modules.utils.DateUtils;
import com.cyvorio.rc.teacher.modules.utils.PreferencesController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * 英语练习: 种子里班级 20001 的"Unit 1 Hello", 张丽交了, 两道选择题对一道; AI 课练习"AI课 古诗两首"还没人交
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class KindsResultsJobsTest {

    /** 概览里张丽的报告列出她这种题型做对的题数 */
    @Test
    public void studentEnglishReportShowsHerAnswers() throws Exception {
        ResultsScreens s = new ResultsScreens();
        s.tap(s.waitFor("Unit 1 Hello"), R.id.homework_content_layout);
        s.tap(s.waitFor("张丽"));
        s.app.shown(StudentEnglishDetailFragment.class);
        // 50 % follows from one right answer out of two choice questions, the same 1/2 shown for
        // her question type.
        s.waitFor("正确率 50 %");
        s.waitFor("名次 第 1 名");
        s.waitFor("1/2道正确");
        Touch.screenshot(s.app.activity, "phone_english_report");
        GridView grid = (GridView) s.app.top(R.id.question_grid);
        // The grid fills asynchronously; waiting for two cells makes sure child 1, the second
        // question, exists before it is tapped.
        Touch.waitFor(() -> grid.getChildCount() == 2);
        s.tap(grid.getChildAt(1).findViewById(R.id.status));
        s.app.shown(StudentEnglishQuestionDetailFragment.class);
        s.waitFor("张丽 题目详情");
        // 打开的是她第 2 题: 题目和它的两个选项 (A night, B morning)
        View stem = s.waitFor("Good ___, Miss Li.");
        Touch.assertShown(stem);
        // The choice content in the stem's row must be visible on screen, not just present in the
        // view tree.
        Touch.assertShown(ResultsScreens.inRow(stem, R.id.choice_content));
        Touch.assertShown(s.waitFor("night"));
        Touch.assertShown(s.waitFor("morning"));
        Touch.screenshot(s.app.activity, "phone_english_student_question");
    }

    /** AI 课练习: 概览列出两名未交的学生, 一键提醒后显示已提醒 */
    @Test
    public void aiCourseHomeworkUrgesAll() throws Exception {
        ResultsScreens s = new ResultsScreens();
        s.tap(s.waitFor("AI课 古诗两首"), R.id.homework_content_layout);
        s.waitFor("李明");
        s.waitFor("张丽");
        s.tap(s.waitFor("一键提醒"));
        s.waitFor("已提醒");
        Touch.screenshot(s.app.activity, "phone_ai_course_urged");
        // Remind-all writes one urge row per non-submitter, so two rows for homework 60004 match
        // the two students listed.
        assertEquals(2, server.Store.where("homeworkUrges", "homeworkId", "60004").size());
    }

    /**
     * 苏晴 (10901) 三年级9班的 AI 课"时、分、秒": 何佳交了 (认识秒对, 时间的计算错), 高远没交, 他那行读提醒提交;
     * 何佳那行打开错题记录: 时间的计算 错误1题; 点开回看她做错的题和她选的 A, 下一步看完后回到错题记录
     */
    @Test
    public void aiCourseStudentShowsHerWrongQuestion() throws Exception {
        ResultsScreens s = new ResultsScreens("10901");
        s.tap(s.waitFor("AI课 时、分、秒"), R.id.homework_content_layout);
        s.waitFor("2课");
        // The non-submitter's row still reads the reminder label, since no reminder has been sent
        // yet.
        assertEquals("提醒提交", ((TextView) ResultsScreens.inRow(s.waitFor("高远"), R.id.item_remind)).getText().toString());
        Touch.screenshot(s.app.activity, "results_ai_students");
        s.tap(s.waitFor("何佳"));
        s.app.shown(HomeworkWrongQuestionFragment.class);
        s.waitFor("错题记录");
        s.waitFor("错误1题");
        View lesson = s.waitFor("时间的计算");
        Touch.screenshot(s.app.activity, "results_ai_wrong_questions");
        // The first node in the lesson's node list opens that wrong question in the AI player
        // fragment.
        s.tap(((ViewGroup) ResultsScreens.inRow(lesson, R.id.ll_node_list)).getChildAt(0));
        s.app.shown(PlayAiNativeFragment.class);
        s.waitFor("8:00到8:30经过了（ ）");
        // 她选的 A (20分) 标为选中
        View choice = s.waitFor("20分");
        // Polled because the selected state may be set only after the choice view first appears.
        Touch.waitFor(() -> ResultsScreens.inRow(choice, R.id.question_choice_item).isSelected());
        Touch.screenshot(s.app.activity, "results_ai_wrong_answer");
        s.tap(s.waitFor("下一步"));
        // Next, then the got-it prompt, ends the replay, which must return to the wrong-question
        // record.
        s.tap(s.waitFor("知道了"));
        s.app.shown(HomeworkWrongQuestionFragment.class);
        // 回到概览, 页签智能分析: 两课时, 认识秒全对 (掌握度条满), 时间的计算全错 (空), 它的题在错题里; 页签学生换回; 分享打开练习通知
        s.back();
        s.tap(s.waitFor("智能分析"));
        View second = s.waitFor("2.时间的计算");
        s.slideTo(second, "results_ai_analysis");
        // Drawable level 10000 is the top of Android's level range, so the bar is full for the
        // lesson answered right; level 0 on the next line is the empty bar for the lesson answered
        // wrong.
        assertEquals(10000, ((ImageView) ResultsScreens.inRow(s.waitFor("1.认识秒"), R.id.iv_stars)).getDrawable().getLevel());
        assertEquals(0, ((ImageView) ResultsScreens.inRow(second, R.id.iv_stars)).getDrawable().getLevel());
        s.waitFor("平均正确率0%");
        s.tap(s.waitFor("学生"));
        s.slideTo(s.waitFor("何佳"), "results_ai_students_again");
        s.tap(s.waitFor("分享"));
        s.app.shown(HomeworkNotificationFragment.class);
        s.waitFor("练习通知");
        s.waitFor("三年级9班");
        Touch.screenshot(s.app.activity, "results_ai_share_notice");
        // AI 课的练习通知记下已看过 AI 课的引导 (布置页的 AI课 此后不再先开引导网页)
        assertTrue(com.solsabex.framework.utils.AppPreferences.getBoolean("KEY_SHOW_AI_GUIDE_FRAGMENT", false));
        s.tap(s.waitFor("微信"));
        // The shared text is read from the chooser's wrapped intent and must contain both the
        // homework share path and the class id query part.
        String link = shadowOf(s.app.activity).getNextStartedActivity().<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(link, link.contains("/share/homework/609100?") && link.contains("classId=209010"));
    }

    /**
     * 钱程老师五年级1班的口算竞赛 (2001) 孙悦交了: 导出结果, 邮箱写错时提示, 写对后寄出并显示完成;
     * 孙悦的练习概览列出她答对的 1/1 道, 答题统计里这道题 100%, 它的环打开题目概览, 列出 8+5=?
     */
    @Test
    public void matchResultsExportByMail() throws Exception {
        // Guide flags for teacher 10021 are marked seen, so guide overlays do not sit over the
        // export and statistics taps.
        PreferencesController.putBoolean("has_guide_report10021", true);
        PreferencesController.putBoolean("show_guide_question_tab10021", true);
        PreferencesController.putBoolean("show_guide_question_cell10021", true);
        ResultsScreens s = new ResultsScreens("10021");
        s.tap(s.waitFor("口算竞赛"), R.id.homework_content_layout);
        s.waitFor("孙悦");
        s.tap(s.app.top(R.id.homework_detail_export));
        s.app.shown(MathMatchExportFragment.class);
        // An address with no at sign is rejected with a toast; the store is checked only after the
        // corrected address is sent.
        Touch.type(((EditText) s.app.top(R.id.edit_export_mail)), "wangfang.mail.com");
        s.tap(s.app.top(R.id.export_button));
        assertEquals("请输入正确的邮箱地址！", getTextOfLatestToast());
        Touch.type(((EditText) s.app.top(R.id.edit_export_mail)), "wangfang@mail.com");
        s.tap(s.app.top(R.id.export_button));
        s.waitFor("完成");
        s.waitFor("wangfang@mail.com");
        Touch.screenshot(s.app.activity, "phone_match_export");
        // The export record is looked up by its mail address and must point at homework 60005.
        assertEquals("60005", server.Store.find("matchExports", "mailAddress", "wangfang@mail.com").optString("homeworkId"));
        s.back();
        s.tap(s.waitFor("孙悦"));
        s.app.shown(StudentWorkDetailFragment.class);
        s.waitFor("基础训练");
        s.waitFor("1/1道正确");
        Touch.screenshot(s.app.activity, "phone_match_student");
        s.back();
        s.tap(s.waitFor("答题统计"));
        // The tap is aimed at the progress ring in the row showing 100%, which opens the question
        // overview.
        s.tap(s.waitFor("100%"), R.id.rate_progress);
        s.app.shown(WorkQuestionsDetailFragment.class);
        s.waitFor("8+5=?");
        s.waitFor("平均正确率：100%");
        Touch.screenshot(s.app.activity, "phone_match_question");
    }

    /** Unit 1 Hello 的答题统计: 交了的张丽第 1 题对 (100%), 第 2 题错 (0%); 打开第 2 题列出题目和选项, 它的答题分布里答错的是张丽 */
    @Test
    public void englishQuestionStatisticsShowWhoChoseWhat() throws Exception {
        // the teacher has seen the report's guides before
        PreferencesController.putBoolean("has_guide_report10001", true);
        PreferencesController.putBoolean("show_guide_question_tab10001", true);
        PreferencesController.putBoolean("show_guide_question_cell10001", true);
        ResultsScreens s = new ResultsScreens();
        s.tap(s.waitFor("Unit 1 Hello"), R.id.homework_content_layout);
        // 概览的分页在作业的数据回来后才有, 之前点答题统计不翻页: 像用户一样等学生列出来
        s.waitFor("张丽");
        s.tap(s.waitFor("答题统计"));
        // The cell labelled 2 is the second question; 0% there means the only submitter answered
        // it wrong.
        View cell = s.waitFor("2");
        s.waitFor("0%");
        s.slideTo(cell, "phone_english_questions_grid");
        s.tap(ResultsScreens.inRow(cell, R.id.rate_progress));
        s.app.shown(EnglishQuestionDetailFragment.class);
        s.waitFor("morning");
        View question = s.waitFor("平均正确率：0%");
        s.slideTo(question, "phone_english_question_list");
        s.tap(question);
        s.app.shown(QuestionDetailFragment.class);
        // Captured before the taps, so the count check below reads the same grid.
        GridView options = (GridView) s.app.top(R.id.answer_option_grid);
        // 选择题按选项分格: 张丽选的 A 100%, 对的 B 0%; 点 A 列出张丽
        s.waitFor("0%");
        // The 100% cell is the choice the one submitter picked; tapping it lists her, and the grid
        // has two cells, one per option.
        s.tap(s.waitFor("100%"));
        s.waitFor("张丽");
        assertEquals(2, options.getCount());
        Touch.screenshot(s.app.activity, "phone_english_question_choices");
    }

    /** 纸质听写 Unit 1 Hello 的听写内容: 点 hello 的播放键, 放的是它的读音, 网址后只跟一个干净的标记 (以前跟着视图的调试文字, 带空格和花括号) */
    @Test
    public void paperDictationWordPlaysItsSound() throws Exception {
        ResultsScreens s = new ResultsScreens("10851");
        s.tap(s.waitFor("纸质听写 Unit 1 Hello"), R.id.homework_content_layout);
        // 概览的分页在作业的数据回来后才有: 像用户一样等学生列出来再点答题统计
        s.waitFor("赵雷");
        s.tap(s.waitFor("答题统计"));
        s.tap(s.waitFor("查看听写内容"));
        s.app.shown(StudentEnglishOfflineDictationDetailFragment.class);
        // Collects song URLs from play-status callbacks; the listener is added before the tap, so
        // the first status change is caught.
        java.util.List<String> played = new java.util.ArrayList<>();
        ((com.solsabex.framework.service.audio.PlayerBusService) s.app.activity.getSystemService("player_bus")).getObserver()
                .addPlayStatusChangeListener(new com.solsabex.framework.service.audio.listener.PlayStatusChangeListener() {
                    @Override
                    public void onStatusChange(com.solsabex.framework.audio.bean.Song song, int status) {
                        played.add(song.getUrl());
                    }
                });
        s.tap(s.waitFor("hello"), R.id.voice_play_btn);
        Touch.waitFor(() -> !played.isEmpty());
        String url = played.get(0);
        // The URL must be the word's sound file URL, quoted literally, then a question mark and
        // only lowercase hex digits, so a marker with spaces or braces fails to match.
        assertTrue(url, url.matches(java.util.regex.Pattern.quote(server.StandInServer.fileUrl("en_word_hello.wav")) + "\\?[0-9a-f]+"));
    }

    /**
     * 陈静 (10851) 四年级3班的英语纸质听写: 拍纸交的 Unit 1 Hello (3006) 的题目页列出听写的两个词 (hello, hi), 赵雷的报告是她拍的纸,
     * 纸下也能看听写内容; 拍照批改的 Unit 2 Colours (3009) 里赵雷写对 red、写错 blue, 点她的纸看批改
     */
    @Test
    public void paperDictationShowsTheWordsAndTheStudentsPaper() throws Exception {
        ResultsScreens s = new ResultsScreens("10851");
        s.tap(s.waitFor("纸质听写 Unit 1 Hello"), R.id.homework_content_layout);
        s.waitFor("赵雷");
        // 两人交了一人: "提交率"下是 50; 标题栏下的班名在栏的蓝底上读得清
        s.waitFor("提交率");
        TextView rate = (TextView) s.app.top(R.id.homework_detail_right_rate);
        // One of two students submitted, so the rate reads 50; it is polled because the value
        // arrives after loading.
        Touch.waitFor(() -> "50".equals(rate.getText().toString()));
        HomeworkDetailFragment overview = (HomeworkDetailFragment) s.app.activity.getTopFragment();
        // The class name is searched only inside the overview's box title bar, so a match
        // elsewhere on the page does not count.
        KindsScreens.readable((TextView) Touch.find(overview.getUIFragmentHelper().getBoxTitleBar(), "四年级3班"));
        Touch.screenshot(s.app.activity, "results_en_paper_dictation_overview_hello");
        s.tap(s.waitFor("答题统计"));
        s.tap(s.waitFor("查看听写内容"));
        s.app.shown(StudentEnglishOfflineDictationDetailFragment.class);
        s.waitFor("hello");
        s.waitFor("hi");
        Touch.screenshot(s.app.activity, "results_en_paper_dictation_words");
        s.back();
        s.tap(s.waitFor("学生"));
        s.tap(s.waitFor("赵雷"));
        s.app.shown(EnDicPaperStudentWorkDetailFragment.class);
        TextView submitted = (TextView) s.app.top(R.id.cn_dic_submit_time_tv);
        // Only the prefix up to the day is compared; the time that follows is not checked.
        Touch.waitFor(() -> submitted.getText().toString().startsWith("提交时间 12月15日 "));
        // 她拍的纸 (240x120 的图)
        ImageView photo = (ImageView) ResultsScreens.inRow(s.waitFor("Unit 1 Hello"), R.id.answer_picture);
        // The picture is 240 by 120, so a width of twice the height shows the loaded image is in
        // place.
        Touch.waitFor(() -> photo.getDrawable().getIntrinsicWidth() == 2 * photo.getDrawable().getIntrinsicHeight());
        Touch.screenshot(s.app.activity, "results_en_paper_dictation_student");
        s.tap(s.waitFor("查看听写内容"));
        s.app.shown(StudentEnglishOfflineDictationDetailFragment.class);
        s.waitFor("hi");
        s.back();
        s.back();
        // Three backs go from the dictation words to the student report, then to the overview,
        // then to the homework list.
        s.back();
        s.tap(s.waitFor("纸质听写 Unit 2 Colours"), R.id.homework_content_layout);
        // 概览的头: 存的布置时间和 2道
        long assigned = server.Store.find("homeworks", "homeworkId", "60852").getLong("pubTime") * 1000L;
        s.waitFor(DateUtils.formatDate(assigned) + "  " + DateUtils.formatTime(assigned) + " 布置");
        s.waitFor("2道");
        // 批改详情的引导气泡随页面弹出: 等它进了窗口再拍
        s.idle();
        Touch.screenshot(s.app.activity, "results_en_paper_dictation_overview");
        s.tap(s.waitFor("赵雷"));
        s.app.shown(EnDicPaperStudentWorkDetailFragment.class);
        s.waitFor("共2个，正确1个，错误1个");
        s.waitFor("blue");
        View paper = ResultsScreens.inRow(s.waitFor("作答详情"), R.id.en_dic_stu_detail_ocr_scv);
        // 她的纸 (图片加载后有高度) 上画着两个词的框
        Touch.waitFor(() -> paper.getHeight() > 0 && ((ViewGroup) paper).getChildCount() == 2);
        // 写对的 red 的框没有标记, 写错的 blue (她写 bule) 的框标着错 (红)
        ImageView redMark = ((ViewGroup) paper).getChildAt(0).findViewById(cn.cyvorio.scanthing.R.id.id_mark_iv);
        // The mark view id comes from the scan library's R class, not the app's.
        ImageView blueMark = ((ViewGroup) paper).getChildAt(1).findViewById(cn.cyvorio.scanthing.R.id.id_mark_iv);
        assertFalse(redMark.isShown());
        // The wrong mark is identified by the drawable resource it was created from,
        // ic_photo_wrong.
        assertEquals(R.drawable.ic_photo_wrong, shadowOf(blueMark.getDrawable()).getCreatedFromResId());
        s.slideTo(paper, "results_en_paper_dictation_checked");
        // Tapping the paper opens the OCR check detail, whose picture is polled for a nonzero
        // height before the screenshot.
        Touch.tap(paper);
        s.app.shown(EnOcrStudentDetailFragment.class);
        s.waitFor("共2题，正确1题");
        View checked = s.app.top(R.id.id_result_pic);
        Touch.waitFor(() -> checked.getHeight() > 0);
        Touch.screenshot(s.app.activity, "results_en_paper_dictation_ocr");
    }
}
