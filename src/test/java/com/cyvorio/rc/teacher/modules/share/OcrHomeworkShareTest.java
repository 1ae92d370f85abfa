/*
 * Opens the homework share screen with a prepared share info bundle, taps the WeChat share entry
 * and checks the coin reward. The coin balance is read from the in-process server store before the
 * tap and again after it. The test therefore asserts a gain of exactly canGetCoin, and the success
 * toast marks when to read the balance again.
 */
package com.cyvorio.rc.teacher.modules.share;

import com.cyvorio.rc.teacher.Touch;
import static com.cyvorio.rc.teacher.modules.login.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;

import android.os.Bundle;

import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.login.AppDriver;
import com.cyvorio.rc.teacher.modules.main.MainFragment;
import com.solsabex.framework.app.fragment.BaseUIFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * 分享拍照检查的作业: 分享完成后领取金币
 */
@RunWith(RobolectricTestRunner.class)
public class OcrHomeworkShareTest {

    @Test
    public void sharingToWechatEarnsTheCoins() throws Exception {
        AppDriver app = new AppDriver();
        app.logIn("13800000001", "teach123");
        app.shown(MainFragment.class);
        OcrShareInfo info = new OcrShareInfo();
        info.title = "三年级二班的作业";
        info.h5ShareUrl = "http://ssapp.example/ss/hw";
        info.canGetCoin = 5;
        Bundle args = new Bundle();
        args.putSerializable("share_content", info);
        // The screen is created through the framework factory and shown from the main fragment, so
        // it sits on the same activity as a normal navigation.
        OcrHomeworkShareFragment share = BaseUIFragment.newFragment(app.activity, OcrHomeworkShareFragment.class);
        share.setArguments(args);
        ((MainFragment) app.activity.getTopFragment()).showFragment(share);
        app.shown(OcrHomeworkShareFragment.class);
        // Read after the screen is shown but before the tap, so only the coins granted by this
        // share are counted.
        int coins = server.Store.find("users", "mobile", "13800000001").optInt("coin");
        Touch.tap(app.top(R.id.layout_share_wx));
        waitFor(() -> "分享成功，获得5金币".equals(ShadowToast.getTextOfLatestToast()));
        // getInt here throws if the field is missing after the share, whereas the optInt above
        // gives 0.
        assertEquals(coins + 5, server.Store.find("users", "mobile", "13800000001").getInt("coin"));
    }
}
