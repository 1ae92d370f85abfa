/*
 * Renders the answer detail of an essay question (type 60) and checks its right-answer line. A
 * detail is built from JSON with one sub-answer holding two blanks, handed to
 * QuestionFactory.dispatchDetailInfo together with an inflated EnEssayView, and the view is shown
 * in a fullscreen dialog so that its RecyclerView lays out one row whose tv_right text is then
 * read.
 */
package com.cyvorio.rc.teacher.modules.homework.multicourse.questionview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.Teacher;
import com.cyvorio.rc.teacher.Touch;
import com.cyvorio.rc.teacher.modules.beans.OnlineMultiHomeworkDetailInfo;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * 作文题 (60) 的作答详情: 填错的空在"正确答案："一行里给出它的正确答案
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EnEssayViewTest {

    /** 第一空填错 (am 填成 is), 最后一空填对: 正确答案一行显示着, 写着第一空的 am */
    @Test
    public void aWrongBlankShowsItsRightAnswerWhenTheLastBlankIsRight() throws Exception {
        Activity activity = Teacher.start();
        OnlineMultiHomeworkDetailInfo.MultiHomeworkDetailInfo detail = new OnlineMultiHomeworkDetailInfo.MultiHomeworkDetailInfo(
                new JSONObject().put("questionId", "1").put("questionType", 60).put("rightAnswer", "My family"));
        // The subAnswers entry is itself a JSON string, and its rightAnswer and answer fields are
        // JSON arrays already turned into strings inside it, so each level is serialised with
        // toString. In order, the answers are is, is and the right answers are am, is: the first
        // blank is wrong and the last is right.
        detail.subAnswers.add(new JSONObject().put("question", "I ___ a boy. He ___ my brother.")
                .put("rightAnswer", new JSONArray().put(new JSONObject().put("blank_id", 0).put("content", "am"))
                        .put(new JSONObject().put("blank_id", 1).put("content", "is")).toString())
                .put("answer", new JSONArray().put(new JSONObject().put("content", "is"))
                        .put(new JSONObject().put("content", "is")).toString()).toString());
        EnEssayView essay = (EnEssayView) View.inflate(activity, R.layout.layout_en_essay_view, null);
        QuestionFactory.dispatchDetailInfo(detail, "questionDetail", essay, essay);
        // Attaching the view to a shown dialog gives the RecyclerView a window to measure and lay
        // out in; inflated with a null parent it would stay detached.
        Dialog screen = new Dialog(activity, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
        screen.setContentView(essay);
        screen.show();
        RecyclerView list = essay.findViewById(R.id.essay_recycleview);
        // Waits until no layout is pending and the list holds exactly one child, the row for the
        // single sub-answer.
        Touch.waitFor(() -> !list.isLayoutRequested() && list.getChildCount() == 1);
        // Runs anything still queued on the main looper so the row's text is final before tv_right
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        TextView right = list.getChildAt(0).findViewById(R.id.tv_right);
        assertEquals(View.VISIBLE, right.getVisibility());
        // contains rather than equals allows other text around the right answer, and the message
        // argument prints the actual text when the check fails.
        assertTrue(right.getText().toString(), right.getText().toString().contains("正确答案：am"));
    }
}
