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
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import server.Store;

/**
 * 随堂测试的数独比赛：从布置页的卡片设置两道数独，不选班级时被拒绝，再发给两个班级，发布后把推荐比赛练习的邀请分享到微信；比赛按班级存入练习表
 */
@RunWith(RobolectricTestRunner.class)
public class SudokuMatchTest extends KindsScreens {

    @Test
    public void sudokuMatchOfTwoGamesIsRefusedWithoutClassAndCreatedForTwoClasses() throws Exception {
        openAssignTab();
        tap(null, "随堂测试");
        tap(R.id.item_2);
        tap(R.id.add_question);
        // 练习场 is a switch: on at first, off and on again
        View training = top(R.id.switch_training);
        assertTrue(training.isSelected());
        tap("练习场");
        assertFalse(training.isSelected());
        tap("练习场");
        assertTrue(training.isSelected());
        // the first game's type is picked in its dialog: 四宫格, 确定
        tap("九宫格(简单)");
        tap("四宫格");
        Touch.assertShown(top(R.id.selected_sudoku_4));
        tap("确定");
        Touch.waitFor(() -> top(R.id.type_question_1) != null && "四宫格".equals(((TextView) top(R.id.type_question_1)).getText().toString()));
        tap(R.id.create_sudoku);
        // the daily limits that the config sends
        shows("(每天最多发起10场比赛，每班限3场)");
        // 比赛用时 is a row with its word: its picker's 取消 keeps the time, 确定 takes the first minute
        tap("比赛用时");
        tap("取消");
        shows("比赛用时");
        assertFalse("1分钟".equals(((TextView) top(R.id.cost_minute_text)).getText().toString()));
        tap("比赛用时");
        tap("确定");
        Touch.waitFor(() -> top(R.id.cost_minute_text) != null && "1分钟".equals(((TextView) top(R.id.cost_minute_text)).getText().toString()));
        Touch.type(((EditText) top(R.id.matches_name_edit)), "周五数独赛");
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
        Intent sent = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("比赛练习，班级小测最适合，推荐你试试小盒老师", sent.getStringExtra(Intent.EXTRA_SUBJECT));
        waitForNotification();
        List<JSONObject> matches = Store.where("homeworks", "homeworkType", 51);
        assertEquals(2, matches.size());
        for (JSONObject match : matches) {
            assertEquals("周五数独赛", match.getString("homeworkName"));
            assertEquals(2, match.getInt("questionNum"));
            assertTrue(match.getLong("endTime") > match.getLong("pubTime"));
        }
    }
}
