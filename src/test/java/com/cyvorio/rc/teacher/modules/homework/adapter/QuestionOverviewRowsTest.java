/*
 * Renders question overview adapters in a ListView hosted in a full-screen dialog over a started
 * activity and checks a single row in each test. A phonics row must survive a tap, and a
 * reading-comprehension row must list its sub-question with that sub-question's correct rate.
 */
package com.cyvorio.rc.teacher.modules.homework.adapter;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.Teacher;
import com.cyvorio.rc.teacher.Touch;
import com.cyvorio.rc.teacher.modules.beans.OnlineHomeworkDetail;
import com.cyvorio.rc.teacher.modules.beans.OnlinePhonicsHomeworkDetail;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.Collections;

/**
 * 题目概览的题行: 自然拼读练习的一行点了不闪退; 阅读理解题 (17) 的行里列出它的小题
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QuestionOverviewRowsTest {

    private ListView list;

    /** 登录后的页面上, 题行像题目概览的列表那样排在一个列表里 (题行里的音频控件要页面的播放器总线) */
    private void show(Activity activity, android.widget.ListAdapter adapter) {
        // Hosting the list over the started activity gives the rows' audio views the page's player
        // bus.
        list = new ListView(activity);
        list.setAdapter(adapter);
        Dialog screen = new Dialog(activity, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
        screen.setContentView(list);
        screen.show();
        // One full idle runs the posted work. Up to 50 frames of 16 ms then follow while a layout
        // is still requested or no row exists yet.
        shadowOf(Looper.getMainLooper()).idle();
        for (int frame = 0; frame < 50 && (list.isLayoutRequested() || list.getChildCount() == 0); frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    /** 看了结果的自然拼读练习 (3001) 的题目概览: 点一道题的行, 页面还在 (没有设置点击的去处, 以前点了就闪退) */
    @Test
    public void phonicsRowTapDoesNotCrash() throws Exception {
        Activity activity = Teacher.start();
        QuestionPhonicsAdapter adapter = new QuestionPhonicsAdapter(activity, true, 0);
        adapter.setItems(Collections.singletonList(new OnlinePhonicsHomeworkDetail.Question(new JSONObject()
                .put("questionId", "1").put("questionType", 1).put("rightRate", 50).put("question", "cat"))));
        show(activity, adapter);
        View row = list.getChildAt(0);
        // Tapping the only row must leave the same view as child 0, showing that the page was
        // neither rebuilt nor torn down.
        Touch.tap(row);
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(row, list.getChildAt(0));
    }

    /** 英语练习的题目概览里一道阅读理解题 (17): 行里的阅读视图列出它的小题和小题的正确率 */
    @Test
    public void readingQuestionListsItsSubQuestions() throws Exception {
        Activity activity = Teacher.start();
        QuestionAdapter adapter = new QuestionAdapter(activity, true, 0);
        // Type 17 with showRate true and one sub-question at index 0 whose rightRate is 37.
        JSONObject reading = new JSONObject().put("questionId", "1").put("questionType", 17).put("title", "My Family")
                .put("content", "I have a happy family.").put("showRate", true)
                .put("subQuestions", new JSONArray().put(new JSONObject().put("questionId", "2").put("questionType", 1)
                        .put("index", 0).put("rightRate", 37).put("question", "How many people?")));
        adapter.setItems(Collections.singletonList(new OnlineHomeworkDetail.Question(reading)));
        show(activity, adapter);
        View readingView = list.getChildAt(0).findViewById(R.id.ll_reading);
        // The expected label is the 37 from rightRate with a percent sign, written after a
        // full-width colon.
        View rate = Touch.find(readingView, "平均正确率：37%");
        // If the text is missing, the failure message dumps the reading view's hierarchy.
        assertNotNull(Touch.dump(readingView), rate);
        // The rate must actually be shown, not just present in the tree.
        Touch.assertShown(rate);
    }
}
