package com.cyvorio.rc.teacher.modules.homework.matches;

import com.cyvorio.rc.teacher.Touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.ListView;

import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.homework.chinesematch.ChMatchSuccessFragment;
import com.cyvorio.rc.teacher.modules.homework.englishmatch.EnMatchNotificationFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.cyvorio.rc.teacher.modules.homework.notification.HolidayNotificationFragment;
import org.robolectric.shadows.ShadowToast;
import java.util.List;
import org.json.JSONObject;
import server.Store;

/**
 * 英语比赛与语文趣味比拼：从布置页的卡片为两个班级报名，未选班级时不能报名；报名的比赛在作业页列出
 */
@RunWith(RobolectricTestRunner.class)
public class LanguageMatchesTest extends KindsScreens {

    @Test
    public void englishMatchCannotBeJoinedWithoutClassAndIsJoinedByTwoClasses() throws Exception {
        openAssignTab();
        tap(null, "英语比赛");
        tap("三年级单词闯关赛", "加入");
        shows("每关10个单词，限时完成");
        assertFalse(top(R.id.tv_btn).isEnabled());
        ListView classes = listed(R.id.lv_available_class);
        Touch.tapItem(classes, 0);
        Touch.tapItem(classes, 1);
        tap(R.id.tv_btn);

        shown(EnMatchNotificationFragment.class);
        shows("三年级2班，三年级1班");
        shows("10道");
        assertEquals(2, Store.where("homeworks", "matchId", "9201").size());
        homeworkTabShows("三年级单词闯关赛");
    }

    @Test
    public void chineseMatchCannotBeJoinedWithoutClassAndIsJoinedByTwoClasses() throws Exception {
        openAssignTab();
        tap(null, "趣味比拼");
        tap("成语消消乐挑战", "进入");
        shows("连出成语得分");
        assertFalse(top(R.id.rl_bottom).isEnabled());
        ListView classes = listed(R.id.lv_available_class);
        Touch.tapItem(classes, 0);
        Touch.tapItem(classes, 1);
        tap(R.id.rl_bottom);

        shown(ChMatchSuccessFragment.class);
        shows("三年级2班,三年级1班");
        assertEquals(2, Store.where("homeworks", "matchId", "9301").size());
        homeworkTabShows("成语消消乐挑战");
    }

    @Test
    public void mathsHolidayHomeworkIsRefusedWithoutStartDateAndIsSetToAClass() throws Exception {
        openAssignTab();
        tap(null, "数学寒假作业");
        tap(R.id.tv_btn);
        shows("预览题目");
        tap(R.id.tv_btn);
        assertEquals("请选择开始时间", ShadowToast.getTextOfLatestToast());
        tap(R.id.rl_holiday_start_time);
        tap(R.id.dialog_datepicker_datetime_done);
        tap(R.id.rl_holiday_end_time);
        tap(R.id.dialog_datepicker_datetime_done);
        tap(R.id.tv_btn);
        tap(R.id.text_pub);
        tap(R.id.tv_sure);

        shown(HolidayNotificationFragment.class);
        List<JSONObject> holidays = Store.where("homeworks", "homeworkType", 10);
        assertEquals(1, holidays.size());
        assertEquals("三年级1班", holidays.get(0).getString("className"));
        homeworkTabShows("数学寒假作业");
    }
}
