/*
 * Robolectric UI tests that drive the teacher app through its screens and then inspect what
 * Android's alarm, notification and activity services recorded. The first test publishes an exam
 * paper to two classes and reads the exam start time back from the Store. It then checks the
 * scheduled alarms, fires the earliest one and taps the notification it posts. The second test
 * feeds push messages through pushedAndTapped. Both tests reassign the inherited activity field
 * whenever a notification tap relaunches MainActivity.
 */
package com.cyvorio.rc.teacher.modules.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import com.cyvorio.rc.teacher.MainActivity;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.Teacher;
import com.cyvorio.rc.teacher.Touch;
import com.cyvorio.rc.teacher.modules.homework.matches.KindsScreens;
import com.cyvorio.rc.teacher.modules.main.MainFragment;
import com.cyvorio.rc.teacher.modules.main.WebFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import server.Store;

/**
 * 考试提醒: 数学月考卷布置给两个班, 按开考前30分钟、10分钟定闹钟; 闹钟到点, 通知栏显示提醒, 点通知打开应用
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BoxNativePushReceiverTest extends KindsScreens {

    @Test
    public void aPublishedPaperSetsItsExamAlarmsWhoseNotificationOpensTheApp() throws Exception {
        openAssignTab();
        tap(null, "数学月考卷");
        Touch.tapItem(((ListView) listed(R.id.paper_list)), 0);
        tap(null, "十二月卷");
        shows("三年级数学十二月调研");
        Touch.screenshot(activity, "exam_paper");
        // 未选班级: 代码拒绝
        tap(R.id.tv_btn);
        // Publishing with no class selected only raises this toast. The later two-alarm assertion
        // depends on the items at positions 1 and 2 being selected next.
        assertEquals("请选择发布活动的班级", ShadowToast.getTextOfLatestToast());
        ListView classes = listed(R.id.examination_select_class_listview);
        Touch.tapItem(classes, 1);
        Touch.tapItem(classes, 2);
        tap(R.id.tv_btn);
        tap(null, "确定");
        shows("布置成功,已发送给学生");
        Touch.screenshot(activity, "exam_published");

        // 两班同一开考时间: 提前30分钟与10分钟各一个闹钟
        long start = Store.where("homeworks", "paperId", "9402").get(0).getLong("startTime");
        Application app = RuntimeEnvironment.getApplication();
        List<ShadowAlarmManager.ScheduledAlarm> alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
        assertEquals(2, alarms.size());
        // Taking the minimum trigger time finds the 30-minute alarm whatever order the shadow
        // lists the alarms in. The 10-minute alarm's time is not checked.
        ShadowAlarmManager.ScheduledAlarm first = alarms.stream().min((a, b) -> Long.compare(a.getTriggerAtMs(), b.getTriggerAtMs())).get();
        // startTime is stored in seconds, so it is scaled to milliseconds before the offset is
        // subtracted. For example, a start of 7200 gives 7,200,000 − 1,800,000 = 5,400,000 ms.
        assertEquals(start * 1000L - 1000L * 60 * 30, first.getTriggerAtMs());
        // 目标版本34的设备要求声明可变性
        assertTrue(shadowOf(first.operation).isImmutable());

        // Sending the alarm's PendingIntent delivers it the way the system would at trigger time.
        first.operation.send();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The condition is exactly one, so a duplicate notification would make this wait fail.
        Teacher.waitFor(() -> shadowOf(notifications).getAllNotifications().size() == 1);
        Notification shown = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("\"三年级数学十二月调研\"即将开始，请提醒学生做好答题准备!", shadowOf(shown).getContentTitle());
        assertEquals("cyvorio.teacher", shown.getChannelId());
        assertTrue(shadowOf(shown.contentIntent).isImmutable());

        shown.contentIntent.send();
        // getNextStartedActivity removes the intent it returns. The null check at the end
        // therefore shows that setting up the rebuilt activity started nothing further.
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        activity.finish();
        // Robolectric does not launch activities from started intents itself, so MainActivity is
        // built with the tapped intent to run the app's handling of it.
        activity = Robolectric.buildActivity(MainActivity.class, opened).setup().get();
        Touch.waitFor(() -> activity.getSubFragments().stream().anyMatch(screen -> screen instanceof MainFragment));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /** 推送到达, 通知栏显示它; 像系统那样点通知 (发出它的PendingIntent), 应用打开通知所指的页面 */
    private void pushedAndTapped(String title, String message) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The action and the "msg" extra must match what the app's receiver reads. The message
        // body is JSON.
        app.sendBroadcast(new Intent("com.jens.base.service.push").putExtra("msg", message));
        // A one-element array lets the lambda hand back the match, because lambdas may only
        // capture effectively final locals. Matching by title skips notifications left by earlier
        // pushes in the same test.
        Notification[] shown = {null};
        Teacher.waitFor(() -> (shown[0] = shadowOf(notifications).getAllNotifications().stream()
                .filter(notification -> title.equals(shadowOf(notification).getContentTitle())).findFirst().orElse(null)) != null);
        shown[0].contentIntent.send();
        Intent opened = shadowOf(app).getNextStartedActivity();
        activity.finish();
        activity = Robolectric.buildActivity(MainActivity.class, opened).setup().get();
        Touch.waitFor(() -> activity.getSubFragments().stream().anyMatch(screen -> screen instanceof MainFragment));
    }

    @Test
    public void aPushedNoticeOpensItsPageAndAPlainPushTheHome() throws Exception {
        activity = Teacher.start();
        // A msgType 1 push carries webTitle and webUrl, and its tap should open WebFragment with
        // that URL as its WEBURL argument.
        pushedAndTapped("家长会通知", "{\"msgType\":1,\"title\":\"家长会通知\",\"content\":\"周五下午三点开家长会\","
                + "\"webTitle\":\"家长会\",\"webUrl\":\"https://site.example/notice/parent-meeting.html\"}");
        shown(WebFragment.class);
        shows("家长会");
        assertEquals("https://site.example/notice/parent-meeting.html", activity.getTopFragment().getArguments().getString(WebFragment.WEBURL));
        Touch.screenshot(activity, "push_notice_page");

        // A msgType 2 push has no web fields, and its tap should land on the home MainFragment.
        pushedAndTapped("作业提醒", "{\"msgType\":2,\"title\":\"作业提醒\",\"content\":\"三年级1班的作业已截止\"}");
        shown(MainFragment.class);
        shows("AI课 古诗两首");
        Touch.screenshot(activity, "push_plain_home");
    }
}
