/*
 * Opens the summer holiday practice page with subject_type "0" after StandInServer is started,
 * then checks that each of the two local broadcasts sent once a holiday practice is published
 * finds a receiver while only that page is open.
 */
package com.cyvorio.rc.teacher.modules.homework.holiday.summer;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;

import com.solsabex.framework.app.activity.Screens;
import com.solsabex.framework.utils.MsgCenter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.StandInServer;

/**
 * 布置暑假练习 (课内拓展/课外拓展) 页: 布置假期练习后各页发出的广播到得了本页, 本页收到就重新载入两张卡片
 */
@RunWith(RobolectricTestRunner.class)
public class SummerHolidaySelectHWTypeFragmentTest {

    @Test
    public void theBroadcastsOfAPublishedHolidayPracticeReachThePage() throws Exception {
        StandInServer.start();
        Bundle args = new Bundle();
        args.putString("subject_type", "0");
        SummerHolidaySelectHWTypeFragment screen = Screens.open(SummerHolidaySelectHWTypeFragment.class, args);
        // A non-null view shows the page was created and laid out before any broadcast is sent, so
        // a receiver it registers is already in place.
        assertNotNull(screen.getView());
        // 课内拓展的发布页只发"布置成功", 直播课页只发"作业变了"; 别的页面此时都没开, 有人收就是本页
        assertTrue(MsgCenter.sendLocalBroadcast(new Intent("com.cyvorio.rc.action_assign_homework_succeed")));
        assertTrue(MsgCenter.sendLocalBroadcast(new Intent("com.cyvorio.rc.action_homeworkchange")));
    }
}
