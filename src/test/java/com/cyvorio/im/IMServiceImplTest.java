/*
 * Checks end-to-end receipt of a chat message sent while the receiver was offline. A test app
 * registers one shared service instance under "service_im" as the teacher; a second instance logs
 * in as a student, sends a text and goes offline. The teacher's listener must get nothing until
 * the teacher logs in, then exactly that one message.
 */
package com.cyvorio.im;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;

import com.cyvorio.im.database.IMProfileTable;
import com.cyvorio.im.immessage.IMTxtMessage;
import com.cyvorio.im.immessage.IMUIMessage;
import com.hyphenate.chat.EMClient;
import com.solsabex.framework.bean.KeyValuePair;
import com.solsabex.framework.audio.MediaService;
import com.solsabex.framework.database.DataBaseHelper;
import com.solsabex.framework.database.DataBaseManager;
import com.solsabex.framework.service.BaseServiceManager;
import com.solsabex.framework.service.IServiceManager;
import com.solsabex.framework.utils.BaseApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * 收消息：学生发给不在线的老师，老师登录后监听者收到这条消息
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = IMServiceImplTest.IMApp.class)
public class IMServiceImplTest {

    /**
     * Service subclass that returns fixed values for its device, token, server and account
     * settings; the display name is the logged-in user id.
     */
    static class TestIMService extends IMServiceImpl {
        @Override
        public boolean isLoggedIn() {
            return isLoggedIn2();
        }

        @Override
        public String getProfileUrl(String id) {
            // The profile URL embeds the requested id after "?id=".
            return "http://127.0.0.1:9/profile?id=" + id;
        }

        @Override
        public String getDeviceId() {
            return "device";
        }

        @Override
        public String getToken() {
            return "appkey";
        }

        @Override
        public String getAvatarUrl() {
            return null;
        }

        @Override
        public String getDisplayName() {
            return getUserId();
        }

        @Override
        public String getVersion() {
            return "teacher";
        }

        @Override
        public String getAccount() {
            return "account";
        }

        @Override
        public String getServerAddress() {
            return "127.0.0.1";
        }

        @Override
        public String getSessionId() {
            return null;
        }

        @Override
        public ArrayList<KeyValuePair> getExtraParams() {
            return new ArrayList<>();
        }
    }

    /**
     * One static instance is shared by the app's service manager and the test, so the object the
     * app registered is the one the test logs in as teacher.
     */
    static final TestIMService teacher = new TestIMService();

    /** 应用以"service_im"注册IM服务 */
    public static class IMApp extends BaseApp {
        @Override
        protected IServiceManager createServiceManager() {
            // The base manager is built first and the teacher service added to it, so whatever the
            // base registers is kept.
            IServiceManager manager = super.createServiceManager();
            ((BaseServiceManager) manager).addService("service_im", teacher);
            return manager;
        }
    }

    /** 框架的播放总线绑定MediaService, 由宿主交出它的binder */
    @Before
    public void bindMediaService() {
        // Each test maps the MediaService component to the binder of a freshly set-up
        // MediaService, so a bindService call for that component receives it.
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MediaService.class),
                Robolectric.setupService(MediaService.class).onBind(null));
    }

    @After
    public void logout() {
        // Logs the shared chat client out after each test so the next test begins logged out.
        EMClient.getInstance().logout(false);
    }

    @Test
    public void messageSentWhileOfflineIsReceivedAfterLogin() {
        // The database, with only the profile table, is set up before the teacher service is
        // initialised.
        DataBaseManager.getInstance().setDbHelper(new DataBaseHelper(RuntimeEnvironment.getApplication(), "im.db", 1) {
            @Override
            public void createTables(DataBaseHelper dbh) {
                registerTable((Class) IMProfileTable.class, new IMProfileTable(dbh));
            }
        });
        teacher.init2(RuntimeEnvironment.getApplication());
        final List<IMUIMessage> received = new ArrayList<>();
        // The listener is added before anything is sent so every receipt is counted from the
        // start.
        teacher.getMessageObserver().addListener(new IMMessageListener() {
            @Override
            public void onUIMessageReceived(IMUIMessage message) {
                received.add(message);
            }
        });

        // A separate service instance plays the student.
        TestIMService student = new TestIMService();
        student.login2("student7", "pw");
        student.sendMessage(new IMTxtMessage("teacher1", "老师，作业做完了"));
        // The student goes offline while the teacher has not logged in, so after the looper runs a
        // count of 0 confirms nothing was delivered early.
        student.setOnline(false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, received.size());

        // Logging the teacher in and running the looper must deliver the waiting message once,
        // with its sender and text unchanged.
        teacher.login2("teacher1", "pw");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, received.size());
        IMTxtMessage message = (IMTxtMessage) received.get(0);
        assertEquals("student7", message.getFrom());
        assertEquals("老师，作业做完了", message.getText());
    }
}
