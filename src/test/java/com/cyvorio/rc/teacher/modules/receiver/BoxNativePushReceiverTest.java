package com.cyvorio.rc.teacher.modules.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.cyvorio.rc.teacher.MainActivity;
import com.cyvorio.rc.teacher.Teacher;
import com.cyvorio.rc.teacher.modules.main.MainFragment;
import com.cyvorio.rc.teacher.modules.utils.AlarmManagerUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * 考试提醒: 发布考试后按开考前30分钟、10分钟定的闹钟到点, 通知栏显示提醒, 点通知打开应用
 */
@RunWith(RobolectricTestRunner.class)
public class BoxNativePushReceiverTest {

    @Test
    public void anExamAlarmShowsItsNotificationWhichOpensTheApp() throws Exception {
        MainActivity activity = Teacher.start();
        Application app = RuntimeEnvironment.getApplication();
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // 20分钟后开考(如试卷发布页所定): 提前30分钟的已过, 不定; 提前10分钟的定下
        long start = System.currentTimeMillis() / 1000 + 20 * 60;
        for (int before : new int[]{30, 10}) {
            JSONObject message = new JSONObject().put("msgType", -1)
                    .put("title", "距离\"期中测验\"开始还有" + before + "分钟，请确保学生已经做好答题准备!")
                    .put("content", "距离\"期中测验\"开始还有" + before + "分钟，请确保学生已经做好答题准备!");
            AlarmManagerUtils.scheduleAlarm(activity, start * 1000L - 1000L * 60 * before, (int) (start + before), message);
        }
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        assertEquals(start * 1000L - 1000L * 60 * 10, alarm.getTriggerAtMs());

        alarm.operation.send();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Teacher.waitFor(() -> shadowOf(notifications).getAllNotifications().size() == 1);
        Notification shown = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("距离\"期中测验\"开始还有10分钟，请确保学生已经做好答题准备!", shadowOf(shown).getContentTitle());
        assertEquals("cyvorio.teacher", shown.getChannelId());
        assertEquals(1, shadowOf(notifications).getNotificationChannels().size());

        shown.contentIntent.send();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        MainActivity again = Robolectric.buildActivity(MainActivity.class, opened).setup().get();
        Teacher.waitFor(() -> again.getTopFragment() instanceof MainFragment);
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
