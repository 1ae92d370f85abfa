/*
 * Walks a teacher through assigning first-grade science homework, from choosing two sections to
 * publishing it to two classes. It then seeds two students' answers straight into the Store and
 * checks the class report. The steps depend on their order. The preview needs the composed
 * questions. Publishing needs classes to be picked, and it must first be refused with a toast. The
 * report can only be read after the homework exists and answers have been added for its
 * homeworkId.
 */
package com.cyvorio.rc.teacher.modules.homework.kinds;

import com.cyvorio.rc.teacher.Touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.homework.assign.PreviewAndEditQuestionFragment;
import com.cyvorio.rc.teacher.modules.beans.MultiQuestionInfo;
import com.cyvorio.rc.teacher.modules.homework.matches.KindsScreens;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import server.Store;

/**
 * 其他作业类型：科学、速教复习、英语口语默写、配音，从布置页的卡片走到发布，每种一次被代码拒绝的小错；发布的在作业页列出
 */
@RunWith(RobolectricTestRunner.class)
public class ScienceKindTest extends KindsScreens {

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void scienceChoiceQuestionsOfTwoSectionsAreRefusedWithoutClassAndPublishedToTwoClasses() throws Exception {
        openAssignTab();
        tap(null, "科学练习");
        // the first-grade science book, second term by default, with its sections
        shows("一年级 下");
        tap(null, "第一单元 植物");
        tap(null, "1 我们知道的植物");
        tap(null, "2 观察一棵植物");
        shows("已选课时 2");
        tap(R.id.tv_btn_next);
        // five choice questions of the first section (it has six), after the change is confirmed
        Touch.tap(((View) shows("选择题").getParent()).findViewById(R.id.add_question_icon));
        tap(null, "确定");
        shows("已选5道");
        tap(R.id.tv_btn_compose);
        // the preview lists the five questions the stand-in gave for the counts asked
        shown(PreviewAndEditQuestionFragment.class);
        android.widget.ListAdapter preview = ((ListView) listed(R.id.plv_questions)).getAdapter();
        int questions = 0;
        for (int i = 0; i < preview.getCount(); i++) {
            Object row = preview.getItem(i);
            // Header and other rows are not MultiQuestionInfo or have no questionId, so only real
            // questions add to the count.
            questions += row instanceof MultiQuestionInfo && ((MultiQuestionInfo) row).questionId != null ? 1 : 0;
        }
        assertEquals(5, questions);
        // the five rows of 1 我们知道的植物 share one head
        assertEquals("1 我们知道的植物", headerOver(written("我们知道的植物 选择题1：下面哪个是植物？")));
        // headerOver returns null when the row's tv_title is hidden, so the second question of the
        // same section shows no header of its own.
        assertNull(headerOver(written("我们知道的植物 选择题2：下面哪个是植物？")));
        settle();
        Touch.screenshot(activity, "science_preview");
        tap(R.id.tv_btn);
        shows("确认布置");
        tap(R.id.tv_btn);
        // No class is picked yet, so publishing is refused and only a toast appears.
        assertEquals("请选择班级", ShadowToast.getTextOfLatestToast());
        ListView classes = listed(R.id.assign_select_class_listview);
        Touch.tapItem(classes, 0);
        // Picking rows 0 and 1 selects two classes, which is why two homework records are expected
        // below.
        Touch.tapItem(classes, 1);
        tap(R.id.tv_btn);
        tap(null, "确定");
        waitForNotification();
        shows("日常练习");
        List<JSONObject> published = Store.where("homeworks", "subject", "10");
        assertEquals(2, published.size());
        // Every class's copy holds the same questions, so checking the first record is enough.
        assertEquals(5, published.get(0).getInt("questionNum"));
        homeworkTabShows("1 我们知道的植物");
        // 三年级1班的李明全对, 张丽错了第1、2题: 练习概览里张丽的作答在选择题下 3/5道正确; 答题统计第一题的环打开题目概览, 各题的正确率 (第1题 50%)
        JSONObject first = published.stream().filter(homework -> "20001".equals(homework.optString("classId"))).findFirst().get();
        for (String student : new String[]{"40001", "40002"}) {
            JSONObject answers = new JSONObject();
            for (JSONObject question : Store.where("homeworkQuestions", "homeworkId", first.getString("homeworkId"))) {
                // Student 40001 answers A everywhere, while 40002 answers B on questions 1 and 2.
                // With A expected right, 40002 scores 5 − 2 = 3/5, and question 1 is right for 1
                // of 2 students, which gives 50%.
                answers.put(question.getString("questionId"), "40002".equals(student) && question.getInt("questionNo") <= 2 ? "B" : "A");
            }
            // submitTime is in seconds, so milliseconds are divided by 1000.
            Store.table("homeworkAnswers").add(new JSONObject().put("homeworkId", first.getString("homeworkId")).put("studentId", student)
                    .put("spendTime", 60).put("submitTime", System.currentTimeMillis() / 1000).put("answers", answers));
        }
        // The tap targets the homework inside the row that also shows 三年级1班.
        tap("三年级1班", "1 我们知道的植物");
        tap("张丽");
        shown(com.cyvorio.rc.teacher.modules.homework.detail.StudentWorkDetailFragment.class);
        shows("选择题", "3/5道正确");
        Touch.screenshot(activity, "science_student_answers");
        // Back leaves the student detail and returns to the report, so the 答题统计 tab can be
        // reached.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        tap("答题统计");
        settle();
        // The first cell of the question grid belongs to question 1, and its ring opens that
        // question's overview.
        Touch.tap(((ViewGroup) top(R.id.question_grid)).getChildAt(0).findViewById(R.id.rate_progress));
        shown(com.cyvorio.rc.teacher.modules.homework.analyze.WorkQuestionsDetailFragment.class);
        written("我们知道的植物 选择题1：下面哪个是植物？");
        shows("平均正确率：50%");
        Touch.screenshot(activity, "science_question_rates");
    }
}
