package com.cyvorio.rc.teacher.modules.communication.detail;

import com.cyvorio.rc.teacher.Touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.beans.OnlineNoticeDetailInfo;
import com.cyvorio.rc.teacher.modules.beans.OnlineNoticeDetailInfoBase;
import com.cyvorio.rc.teacher.modules.services.loginregist.LoginServiceImplTest;
import com.solsabex.framework.app.activity.NavigateActivity;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.network.DefaultNetworkSensor;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * 通知的未读列表: 已绑定的家长可以提醒, 未绑定的只能邀请; 一键短信提醒后已绑定的家长都记为已提醒
 */
@RunWith(RobolectricTestRunner.class)
public class CommunicationDetailUnreadListFragmentTest {

    private HttpServer server;
    private volatile String remindQuery;

    @Before
    public void startServer() throws Exception {
        LoginServiceImplTest.logIn("u100");
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                if (exchange.getRequestURI().getPath().endsWith("teacher/notice/remind")) {
                    remindQuery = exchange.getRequestURI().getQuery();
                }
                byte[] bytes = "{\"code\":0,\"data\":{}}".getBytes("UTF-8");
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
    public void boundParentsAreRemindedAndUnboundOnesInvited() throws Exception {
        final OnlineNoticeDetailInfo detail = new OnlineNoticeDetailInfo();
        detail.parse(new JSONObject("{\"code\":0,\"data\":{\"noticeId\":\"n1\",\"unReadList\":["
                + "{\"userId\":\"p1\",\"name\":\"小明妈妈\",\"isBind\":1},"
                + "{\"userId\":\"p2\",\"name\":\"小红爸爸\",\"isBind\":0}]}}"));
        Bundle args = new Bundle();
        args.putInt("type", 3);
        args.putSerializable("detail", detail);
        args.putSerializable("readers", detail.readList);

        NavigateActivity activity = Robolectric.buildActivity(NavigateActivity.class).setup().get();
        CommunicationDetailUnreadListFragment screen = BaseUIFragment.newFragment(activity, CommunicationDetailUnreadListFragment.class);
        screen.setArguments(args);
        final boolean[] invited = new boolean[1];
        screen.setOnInviteClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                invited[0] = true;
            }
        });
        activity.addSubFragment(screen);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));

        RecyclerView list = (RecyclerView) screen.getView().findViewById(R.id.recycleView);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        View bound = list.getChildAt(0);
        View unbound = list.getChildAt(1);
        assertEquals(View.VISIBLE, bound.findViewById(R.id.tv_remind).getVisibility());
        assertEquals(View.GONE, bound.findViewById(R.id.tv_invite_bind).getVisibility());
        assertEquals(View.GONE, unbound.findViewById(R.id.tv_remind).getVisibility());
        Touch.tap(unbound.findViewById(R.id.tv_invite_bind));
        assertTrue(invited[0]);

        // 一键提醒, 选短信
        screen.remindAllReaders();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        Touch.tap(activity.getTopFragment().getView().findViewById(R.id.rl_remind_note));
        idleUntil(new Runnable() {
            @Override
            public void run() {
                assertEquals("提醒成功", ShadowToast.getTextOfLatestToast());
            }
        });
        assertTrue(remindQuery, remindQuery.contains("noticeId=n1") && remindQuery.contains("type=1") && remindQuery.contains("userId=0"));
        OnlineNoticeDetailInfoBase.Reader boundReader = detail.readList.get(0);
        OnlineNoticeDetailInfoBase.Reader unboundReader = detail.readList.get(1);
        assertTrue(boundReader.isMessageRemind);
        assertFalse(unboundReader.isMessageRemind);
        assertTrue(detail.allMessageRemind);
    }
}
