/*
 * serve starts a local HttpServer on a free port and points OralEvalSDKFactory at it, recording
 * the request path and body and replying with a chosen status and body plus a session-id header.
 * evaluate feeds zero-filled PCM through the SDK and waits for onStop or onError, so each test
 * asserts on the request the server saw and on the values the callbacks stored.
 */
package com.altemex.edu.oraleval.sdk.sep15;

import com.cyvorio.rc.teacher.Touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;

/**
 * 评测：录音以multipart上传到评测服务器（本机上的测试服务器），服务器的答复交给回调
 */
@RunWith(RobolectricTestRunner.class)
public class OralEvalSDKImplTest {

    private HttpServer server;
    /**
     * volatile because the server's handler thread writes these and the test thread reads them.
     */
    private volatile String requestBody;
    private volatile String requestPath;
    private String stopResult;
    private String stopServiceId;
    private SDKError error;
    private int audioBytes;

    private void serve(final int status, final String answer) throws IOException {
        // Port 0 lets the system choose a free port, read back below through getAddress().
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                requestPath = exchange.getRequestURI().getPath();
                InputStream in = exchange.getRequestBody();
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buf = new byte[1024];
                int n;
                while ((n = in.read(buf)) > 0) {
                    body.write(buf, 0, n);
                }
                // ISO-8859-1 maps each byte to one char, so the binary audio part decodes without
                // loss and text fields can be found with contains.
                requestBody = new String(body.toByteArray(), "ISO-8859-1");
                exchange.getResponseHeaders().add("session-id", "sess-42");
                byte[] out = answer.getBytes("UTF-8");
                // Fixed-length reply of out.length bytes, with the status chosen by the test.
                exchange.sendResponseHeaders(status, out.length);
                OutputStream os = exchange.getResponseBody();
                os.write(out);
                os.close();
            }
        });
        server.start();
        OralEvalSDKFactory.initServerAndPort("127.0.0.1", server.getAddress().getPort());
    }

    @After
    public void stopServer() {
        // stop(0) closes without waiting for open exchanges; every test calls serve first, so
        // server is set.
        server.stop(0);
    }

    private void evaluate(int pcmBytes) throws InterruptedException {
        OralEvalSDKFactory.StartConfig config = new OralEvalSDKFactory.StartConfig("good morning");
        // Audio is read from an array of pcmBytes zero bytes.
        config.setAudioStream(new ByteArrayInputStream(new byte[pcmBytes]));
        OralEvalSDKFactory.start(RuntimeEnvironment.getApplication(), config, new IOralEvalSDK.ICallback() {
            public void onStart(IOralEvalSDK sdk, int audioId) {
            }

            public void onVolume(IOralEvalSDK sdk, int volume) {
            }

            public void onError(IOralEvalSDK sdk, SDKError e, IOralEvalSDK.OfflineSDKError offlineError) {
                error = e;
            }

            public void onStop(IOralEvalSDK sdk, String result, boolean offline, String serviceId, IOralEvalSDK.EndReason reason) {
                stopResult = result;
                stopServiceId = serviceId;
            }

            public void onAudioData(IOralEvalSDK sdk, byte[] data, int offset, int len) {
                audioBytes += len;
            }

            public void onOpusData(IOralEvalSDK sdk, byte[] data, int offset, int len) {
            }

            public void onAsyncResult(IOralEvalSDK sdk, String url) {
            }

            public void onCancel() {
            }

            public void onStartOralEval() {
            }
        });
        // Waits at most Touch.LIMIT milliseconds, ending early once onStop or onError has set a
        // field.
        long end = System.currentTimeMillis() + Touch.LIMIT;
        while (stopResult == null && error == null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            // Idling the main looper runs callbacks posted to it; under Robolectric they would
            // otherwise stay queued.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void recordingIsUploadedAndResultHandedToCallback() throws Exception {
        serve(200, "{\"score\":88}");
        evaluate(5000);
        assertEquals("{\"score\":88}", stopResult);
        assertEquals("sess-42", stopServiceId);
        assertEquals("/eval/opus", requestPath);
        // Multipart fields put a blank line, \r\n\r\n, between a part's headers and its value.
        assertTrue(requestBody.contains("name=\"text\"\r\n\r\ngood morning"));
        assertTrue(requestBody.contains("name=\"mode\"\r\n\r\nA"));
        assertTrue(requestBody.contains("filename=\"opus.bin\""));
        // 5000字节补足为3帧，全部交给回调
        assertEquals(5000, audioBytes);
    }

    @Test
    public void serverRefusalIsReportedAsServerError() throws Exception {
        serve(500, "busy");
        evaluate(1920);
        assertNotNull(error);
        // A 500 answer must arrive as a Server error carrying the HTTP status as errno.
        assertEquals(SDKError.Category.Server, error.category);
        assertEquals(500, error.errno);
    }

    @Test
    public void connectionThatCannotOpenIsReportedAsNetworkError() throws Exception {
        serve(200, "{\"score\":88}");
        // A negative port makes the connection impossible; serve still runs first so stopServer
        // has a server to stop.
        OralEvalSDKFactory.initServerAndPort("127.0.0.1", -5);
        evaluate(1920);
        assertNotNull(error);
        assertEquals(SDKError.Category.Network, error.category);
    }
}
