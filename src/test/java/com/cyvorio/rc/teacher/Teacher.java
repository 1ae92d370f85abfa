package com.cyvorio.rc.teacher;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;

import com.cyvorio.rc.teacher.modules.beans.OnlineLoginInfo;
import com.cyvorio.rc.teacher.modules.database.tables.UserTable;
import com.cyvorio.rc.teacher.modules.main.MainFragment;
import com.solsabex.framework.database.DataBaseManager;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

/**
 * 测试用: 种子教师(13800000001)按登录后的样子存下(登录答复解析后写入UserTable), 启动替身服务器和MainActivity, 等到主页
 */
public final class Teacher {

    private Teacher() {
    }

    public static MainActivity start() throws Exception {
        server.StandInServer.start();
        OnlineLoginInfo login = new OnlineLoginInfo();
        login.parse(new JSONObject().put("code", "0").put("data", server.Store.find("users", "mobile", "13800000001")));
        DataBaseManager.getInstance().getTable(UserTable.class).insertOrUpdate(login.userItem);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.RECORD_AUDIO);
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> activity.getTopFragment() instanceof MainFragment);
        return activity;
    }

    /** 主线程空转, 等后台请求的结果, 至多20秒 */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }
}
