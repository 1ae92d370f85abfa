package com.cyvorio.rc.teacher.modules.classgroup.create;

import com.cyvorio.rc.teacher.Touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.AdapterView;

import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.database.tables.ClassTable;
import com.cyvorio.rc.teacher.modules.services.loginregist.LoginServiceImplTest;
import com.solsabex.framework.app.activity.NavigateActivity;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.database.DataBaseManager;
import com.solsabex.framework.network.DefaultNetworkSensor;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * 新建班级: 按服务端给的可建数量限制勾选, 确定后把所选的年级和班号交给服务端, 再把"我的班级"存入班级表
 */
@RunWith(RobolectricTestRunner.class)
public class CreateClassFragmentTest {

    private HttpServer server;
    private volatile String createBody;

    @Before
    public void startServer() throws Exception {
        LoginServiceImplTest.logIn("u100");
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String path = exchange.getRequestURI().getPath();
                String answer = "{\"code\":0,\"data\":{}}";
                if (path.endsWith("get-class-count")) {
                    // 还能建1个班, 每个年级3个班号
                    answer = "{\"code\":0,\"data\":{\"teacherInfo\":{\"maxCount\":3,\"createdCount\":2,\"classNumberLimit\":3}}}";
                } else if (path.endsWith("create-class")) {
                    createBody = URLDecoder.decode(read(exchange.getRequestBody()), "UTF-8");
                    answer = "{\"code\":0,\"data\":{\"list\":[{\"classId\":\"c21\",\"className\":\"二年级1班\"}],"
                            + "\"teacherName\":\"王老师\",\"shareUrl\":\"http://127.0.0.1/share?a=1\"}}";
                } else if (path.endsWith("my-class")) {
                    answer = "{\"code\":0,\"data\":{\"list\":{\"list\":[{\"classId\":\"c21\",\"className\":\"二年级1班\","
                            + "\"grade\":\"2\",\"classNumber\":\"1\"}]}}}";
                }
                byte[] bytes = answer.getBytes("UTF-8");
                exchange.sendResponseHeaders(200, bytes.length);
                OutputStream out = exchange.getResponseBody();
                out.write(bytes);
                out.close();
            }
        });
        server.start();
        System.setProperty(DefaultNetworkSensor.BASE_URL_PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort());
    }

    @After
    public void stopServer() {
        System.clearProperty(DefaultNetworkSensor.BASE_URL_PROPERTY);
        server.stop(0);
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[256];
        int n;
        while ((n = in.read(buffer)) != -1) {
            body.write(buffer, 0, n);
        }
        return body.toString("UTF-8");
    }

    private void idleUntil(Runnable check) throws InterruptedException {
        for (int i = 0; ; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            try {
                check.run();
                return;
            } catch (AssertionError e) {
                if (i > 100) {
                    throw e;
                }
                Thread.sleep(20);
            }
        }
    }

    @Test
    public void selectedClassIsCreatedWithinTheLimit() throws Exception {
        NavigateActivity activity = Robolectric.buildActivity(NavigateActivity.class).setup().get();
        final CreateClassFragment screen = BaseUIFragment.newFragment(activity, CreateClassFragment.class);
        activity.addSubFragment(screen);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        final AdapterView<?> grades = (AdapterView<?>) screen.getView().findViewById(R.id.lv_create_class_grade);
        final AdapterView<?> classes = (AdapterView<?>) screen.getView().findViewById(R.id.gv_create_class);
        idleUntil(new Runnable() {
            @Override
            public void run() {
                assertEquals(3, classes.getAdapter().getCount());
            }
        });

        Touch.tapItem(grades, 1);
        Touch.tapItem(classes, 0);
        // 只剩1个名额, 第二个班勾不上
        Touch.tapItem(classes, 1);
        assertEquals("班级数已达上限", ShadowToast.getTextOfLatestToast());

        Touch.tap(screen.getView().findViewById(R.id.tv_confirm));
        idleUntil(new Runnable() {
            @Override
            public void run() {
                assertEquals("创建成功", ShadowToast.getTextOfLatestToast());
            }
        });
        assertTrue(createBody, createBody.contains("data=[{\"grade\":\"2\",\"classNumber\":\"1\"}]"));
        assertTrue(createBody, createBody.contains("force=0"));
        assertEquals("二年级1班", DataBaseManager.getInstance().getTable(ClassTable.class).getAllClasses().get(0).className);
    }
}
