/*
 * Walks the English dubbing flow: choose a unit, open a video from an album and assign it, first
 * with no class to get the refusal toast, then to both classes with the publish date moved
 * forward. It then checks Store for the two homeworks and the question key, and opens the pending
 * copy from the homework tab. Next it backdates pubTime and startTime so the homework list shows
 * the homework, and seeds two answer records with per-sentence scores and per-word colour notes.
 * Finally it checks the overview's averages and the colours of the words in one student's
 * sentence.
 */
package com.cyvorio.rc.teacher.modules.homework.kinds;

import com.cyvorio.rc.teacher.Teacher;
import com.cyvorio.rc.teacher.Touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.homework.assign.EnSelectClassFragment;
import com.cyvorio.rc.teacher.modules.homework.englishdubbing.EnDubbingOverviewFragment;
import com.cyvorio.rc.teacher.modules.homework.englishdubbing.EnDubbingStudentOverviewFragment;
import com.cyvorio.rc.teacher.modules.homework.englishdubbing.EnDubbingVideoDetailFragment;
import com.cyvorio.rc.teacher.modules.homework.matches.KindsScreens;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import server.Store;

/**
 * 英语配音：从布置页的卡片选单元、看推荐的视频和专辑、打开一个视频后布置；没选班级时被拒，定在明天发布到两个班：待发布里
 * 点一份打开配音概览，是这个视频和它的句子；到了发布时间后在作业页列出
 */
@RunWith(RobolectricTestRunner.class)
public class DubbingKindTest extends KindsScreens {

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aVideoOfAnAlbumIsRefusedWithoutClassAndPublishedToTwoClasses() throws Exception {
        openAssignTab();
        // the first visit after the login shows the book's units
        tap(null, "英语配音");
        tap(null, "Module 1");
        // Tapping the unit row marks it selected, and the bar counts one chosen unit.
        assertTrue(find(activity.getTopFragment().getView(), "Module 1").isSelected());
        shows("已选单元 1");
        tap(R.id.tv_btn_next);
        // the unit's two videos are recommended, and the album that holds them is listed
        shows("Hello Song");
        shows("Colour Song");
        tap(null, "专辑");
        tap(null, "Happy Songs");
        // The video has not been assigned yet, so it reads 0 here and 2 once it has been assigned
        // to both classes.
        shows("被布置0次");
        tap(null, "Colour Song");
        shows("I can sing a rainbow.");
        tap(R.id.btn_assign_again);
        // both classes come checked; with none the publish is refused
        shown(EnSelectClassFragment.class);
        ListView classes = listed(R.id.assign_select_class_listview);
        // Both classes start checked, so tapping each row once unchecks them all.
        Touch.tapItem(classes, 0);
        Touch.tapItem(classes, 1);
        tap(R.id.tv_btn);
        assertEquals("请选择班级", ShadowToast.getTextOfLatestToast());
        Touch.tapItem(classes, 0);
        Touch.tapItem(classes, 1);
        // 发布时间: 滚轮上今天的下一格 (明天), 截止时间随之调整
        tap(null, "立即布置");
        turn(R.id.dialog_datepicker_datetime_date);
        tap(R.id.dialog_datepicker_datetime_done);
        // Moving the publish date forward makes the page adjust the deadline and say so.
        shows("截止时间已调整");
        tap(null, "确定");
        tap(R.id.tv_btn);
        waitForNotification();

        List<JSONObject> published = Store.where("homeworks", "homeworkName", "Unit 2 Colours");
        assertEquals(2, published.size());
        // The question key of the second published homework ends with the question id 9232, whose
        // steps are read below.
        assertEquals("812|9232", Store.find("homeworkQuestions", "homeworkId",
                published.get(1).getString("homeworkId")).getString("questionKey"));
        Touch.tap(find(activity.getTopFragment().getView(), "返回"));
        tap(null, "取消");
        Teacher.openTab(activity, "作业");
        tap(null, "5次");
        tap(null, "Unit 2 Colours");
        shown(EnDubbingVideoDetailFragment.class);
        shows("Colour Song");
        shows("I can sing a rainbow.");
        Touch.screenshot(activity, "dubbing_await_preview");
        // 到了发布时间 (替身服务器按它自己的钟: 存着的时间移到一分钟前)
        long past = System.currentTimeMillis() / 1000 - 60;
        // The change is made on the stored JSON objects, so the next list load sees the new times.
        for (JSONObject homework : published) {
            homework.put("pubTime", past).put("startTime", past);
        }
        homeworkTabShows("Unit 2 Colours");
        // 第一个班的两名学生交了 (每句的评测分, 平均 80.33 和 73.67): 配音概览是这个视频 (被布置2次)、她们没取整的平均分的平均 (77)
        // 和每行取了整的她的平均分, 打开一名的配音是她每句的得分和平均分
        // 和每个词的得分 (播放器记下的样子): pink 读得差
        List<JSONObject> students = Store.where("students", "classId", published.get(0).getString("classId"));
        JSONArray steps = Store.find("questions", "questionId", "9232").getJSONArray("steps");
        JSONObject notes = new JSONObject();
        for (int k = 0; k < steps.length(); k++) {
            JSONArray words = new JSONArray();
            // The text is lowercased and split on runs of other characters; Java's split drops the
            // trailing empty piece after the final period. So the sentence yields red, and,
            // yellow, and, pink, and, green, and only pink gets score 2.
            for (String word : steps.getJSONObject(k).getString("english_read").toLowerCase().split("[^a-z']+")) {
                words.put(new JSONObject().put("word", word).put("score", word.equals("pink") ? 2 : 1));
            }
            notes.put(steps.getJSONObject(k).getString("questionId"), words);
        }
        for (int i = 0; i < 2; i++) {
            // The first sentence scores 90 - 20 * i, giving 90 and 70. The sums are therefore 241
            // and 221, and the averages are 80.33 and 73.67.
            Store.table("homeworkAnswers").add(new JSONObject().put("homeworkId", published.get(0).getString("homeworkId"))
                    .put("studentId", students.get(i).getString("studentId")).put("spendTime", 60).put("submitTime", past)
                    .put("answers", new JSONObject()).put("scores", new JSONObject().put("92321", 90 - 20 * i).put("92322", 80).put("92323", 71))
                    .put("colorNotes", notes));
        }
        tap(published.get(0).getString("className"), "Unit 2 Colours");
        shown(EnDubbingOverviewFragment.class);
        shows("被布置2次");
        shows(students.get(0).getString("studentName"), "80分");
        shows(students.get(1).getString("studentName"), "73分");
        shows("平均分77");
        settle();
        Touch.screenshot(activity, "dubbing_published_overview");
        tap(students.get(0).getString("studentName"));
        shown(EnDubbingStudentOverviewFragment.class);
        shows("平均分数 80分");
        shows("90分");
        // 句子照原样写着, 每个词按它的得分着色: pink 红, 别的蓝
        Spanned sentence = (Spanned) ((TextView) shows("Red and yellow and pink and green.")).getText();
        // In "Red and yellow and pink and green." the characters 19 to 23 are "pink" and 0 to 3
        // are "Red", so each span is checked on a single word.
        assertEquals(Color.parseColor("#fd5464"), sentence.getSpans(19, 23, ForegroundColorSpan.class)[0].getForegroundColor());
        assertEquals(Color.parseColor("#00b0ff"), sentence.getSpans(0, 3, ForegroundColorSpan.class)[0].getForegroundColor());
        Touch.screenshot(activity, "dubbing_published_student");
    }
}
