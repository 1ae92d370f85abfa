/*
 * One Robolectric test takes the 随堂测试 card through the sudoku match form to publication. It reads
 * the rules, toggles the 练习场 switch, changes one game's grid type and watches the time estimate
 * drop, picks a duration, and names the match. Confirming without a class is refused; after two
 * classes are ticked, the match is published, the share dialog's intent is checked, and the Store
 * must hold one match record per class.
 */
package com.cyvorio.rc.teacher.modules.homework.matches;

import com.cyvorio.rc.teacher.Touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.widgets.dialog.NewShareDialog;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import server.Store;

/**
 * 随堂测试的数独比赛：从布置页的卡片设置两道数独，不选班级时被拒绝，再发给两个班级，发布后把推荐比赛练习的邀请分享到微信；比赛按班级存入练习表
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SudokuMatchTest extends KindsScreens {

    @Test
    public void sudokuMatchOfTwoGamesIsRefusedWithoutClassAndCreatedForTwoClasses() throws Exception {
        openAssignTab();
        tap(null, "随堂测试");
        tap("比赛规则");
        shows("1、老师选好题目、用时和比赛时间，发起比赛\n2、学生在比赛时间内作答，须在用时内完成\n3、按正确率和用时排名，老师可选择是否向学生展示排名");
        settle();
        Touch.screenshot(activity, "match_rules");
        tap("我知道了");
        tap(R.id.item_2);
        tap(R.id.add_question);
        // 练习场 is a switch: on at first, off and on again
        View training = top(R.id.switch_training);
        assertTrue(training.isSelected());
        tap("练习场");
        assertFalse(training.isSelected());
        tap("练习场");
        assertTrue(training.isSelected());
        // 第二题换成四宫格: 预计用时少 4 分钟
        shows("预计10分钟");
        tap(R.id.type_question_2);
        tap("四宫格");
        settle();
        Touch.screenshot(activity, "sudoku_type_select");
        tap("确定");
        reads(R.id.type_question_2, "四宫格");
        shows("预计6分钟");
        tap(R.id.create_sudoku);
        // 用时: 推荐的是预计的分钟数; 滚轮从 1 分转一格, 选的是 2 分钟
        tap("推荐用时6分钟");
        // Turning the minute wheel one step moves it from 1 to 2 minutes, and 确定 keeps 2 minutes
        // as the duration.
        turn(R.id.dialog_datepicker_datetime_minutes);
        settle();
        Touch.screenshot(activity, "sudoku_minute_picker");
        tap("确定");
        shows("2分钟");
        // the daily limits that the config sends
        shows("(每天最多发起10场比赛，每班限3场)");
        // 比赛用时 is a row with its word: its picker's 取消 keeps the time
        tap("比赛用时");
        // Cancelling the reopened picker leaves the duration at 2 minutes.
        tap("取消");
        reads(R.id.cost_minute_text, "2分钟");
        Touch.type(((EditText) top(R.id.matches_name_edit)), "周五数独赛");
        // Confirming with no class ticked gives the 请选择班级 toast; rows 0 and 1 are ticked
        // afterwards.
        tap(R.id.tv_btn);
        assertEquals("请选择班级", ShadowToast.getTextOfLatestToast());
        ListView classes = listed(R.id.class_listview);
        Touch.tapItem(classes, 0);
        Touch.tapItem(classes, 1);
        tap(R.id.tv_btn);
        tap(null, "确认");
        // 发布后弹出分享框, 分享出去的是推荐比赛练习的邀请
        shown(NewShareDialog.class);
        tap("微信");
        // The share starts a chooser, so the intent carrying the subject is read from the started
        // intent's EXTRA_INTENT.
        Intent sent = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("比赛练习，班级小测最适合，推荐你试试小盒老师", sent.getStringExtra(Intent.EXTRA_SUBJECT));
        waitForNotification();
        List<JSONObject> matches = Store.where("homeworks", "homeworkType", 51);
        assertEquals(2, matches.size());
        for (JSONObject match : matches) {
            assertEquals("周五数独赛", match.getString("homeworkName"));
            assertEquals(2, match.getInt("questionNum"));
            // The 2-minute duration is stored as 120, in seconds.
            assertEquals(120, match.getInt("matchTime"));
            assertTrue(match.getLong("endTime") > match.getLong("pubTime"));
        }
    }
}
