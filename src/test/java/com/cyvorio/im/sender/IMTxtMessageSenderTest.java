/*
 * Checks the order of listener events when sending a text or image message: the message is shown
 * first, then reported sent or failed. A listener records each event as a word in a list, and each
 * case compares that list and the message's status code.
 */
package com.cyvorio.im.sender;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.cyvorio.im.IMMessageListener;
import com.cyvorio.im.IMMessageObserver;
import com.cyvorio.im.immessage.IMImageMessage;
import com.cyvorio.im.immessage.IMMessage;
import com.cyvorio.im.immessage.IMTxtMessage;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 发送文字消息和照片：监听者先看到消息上屏，再收到发送结果
 */
@RunWith(RobolectricTestRunner.class)
public class IMTxtMessageSenderTest {

    /**
     * JUnit makes a new test object for each test, so the event list and observer start empty
     * every time.
     */
    private final List<String> events = new ArrayList<>();
    private final IMMessageObserver observer = new IMMessageObserver();

    @Before
    public void listen() {
        observer.addListener(new IMMessageListener() {
            @Override
            public void onMessageReceived(IMMessage message) {
                events.add("shown");
            }

            @Override
            public void onMessageSent(IMMessage message) {
                events.add("sent");
            }

            @Override
            public void onMessageFailed(IMMessage message, String reason) {
                events.add("failed");
            }
        });
    }

    @After
    public void logout() {
        EMClient.getInstance().logout(false);
    }

    /**
     * Sends a fixed text to student7 and runs the main looper so queued callbacks fire before the
     * caller checks the events.
     */
    private IMTxtMessage send() {
        IMTxtMessage message = new IMTxtMessage("student7", "明天交作业");
        new IMTxtMessageSender(message, observer).send();
        shadowOf(Looper.getMainLooper()).idle();
        return message;
    }

    @Test
    public void textIsShownThenSent() {
        // The login callbacks do nothing; the case only needs the client logged in before sending.
        EMClient.getInstance().login("teacher1", "secret", new EMCallBack() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError(int code, String error) {
            }

            @Override
            public void onProgress(int progress, String status) {
            }
        });
        IMTxtMessage message = send();
        assertEquals(Arrays.asList("shown", "sent"), events);
        // After a successful send the status code reads "1"; the failure cases below expect "2".
        assertEquals("1", message.getStatusCode());
    }

    /** 选的照片读不出图(坏文件): 压缩失败, 消息上屏后标为发送失败 */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void unreadablePhotoIsShownThenFailed() throws Exception {
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg");
        try (FileWriter out = new FileWriter(photo)) {
            out.write("not a picture");
        }
        IMImageMessage message = new IMImageMessage("student7", photo.getAbsolutePath(), true, false);
        new IMImageMessageSender(message, observer).send();
        // 压缩在后台线程里做, 结果回到主线程
        long end = System.currentTimeMillis() + 10000;
        // Polls for up to ten real seconds, sleeping 20 ms and then running the main looper each
        // round, and stops once two events have arrived; the assertion then shows whether the
        // failure came in time.
        while (events.size() < 2 && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(Arrays.asList("shown", "failed"), events);
        assertEquals("2", message.getStatusCode());
    }

    @Test
    public void textSentLoggedOutIsShownThenFailed() {
        // No login happens here and the @After logout leaves the client logged out, so the text is
        // shown and then fails.
        IMTxtMessage message = send();
        assertEquals(Arrays.asList("shown", "failed"), events);
        assertEquals("2", message.getStatusCode());
    }
}
