/*
 * Runs DataAcquirer against an HTTP server that each test starts on the loopback address and
 * reaches through a base-URL system property. The server echoes what it receives. A GET gets a
 * success answer with its query as data.name, and any other method gets error code 10003 with its
 * body as msg. Each test can therefore check both the parsing and what reached the server.
 */
package com.solsabex.framework.datacache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.solsabex.framework.bean.KeyValuePair;
import com.solsabex.framework.network.DefaultNetworkSensor;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Collections;

/**
 * DataAcquirer 经本机 HTTP 服务取回应答并解析：成功的 data，服务端的错误码与消息
 */
@RunWith(RobolectricTestRunner.class)
public class DataAcquirerTest {

    private HttpServer server;

    /**
     * BaseObject.parse runs first so the code and message are read; name is set only when the
     * answer has a data object, so on error answers it stays null.
     */
    static class NameInfo extends BaseObject {
        String name;

        @Override
        public void parse(JSONObject json) {
            super.parse(json);
            JSONObject data = json.optJSONObject("data");
            if (data != null) {
                name = data.optString("name");
            }
        }
    }

    @Before
    public void startServer() throws IOException {
        // Port 0 lets the system pick a free port; the one chosen is read back when the base URL
        // is built below.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String answer;
                if ("GET".equals(exchange.getRequestMethod())) {
                    String query = exchange.getRequestURI().getQuery();
                    // For GET /api/user?id=7 the answer is {"code":0,"data":{"name":"id=7"}}; the
                    // test checks only the prefix, so the acquirer may append further query
                    // parameters.
                    answer = "{\"code\":0,\"data\":{\"name\":\"" + query + "\"}}";
                } else {
                    InputStream in = exchange.getRequestBody();
                    ByteArrayOutputStream body = new ByteArrayOutputStream();
                    byte[] buffer = new byte[256];
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        body.write(buffer, 0, read);
                    }
                    answer = "{\"code\":\"10003\",\"msg\":\"" + body.toString("UTF-8") + "\"}";
                }
                byte[] bytes = answer.getBytes("UTF-8");
                exchange.sendResponseHeaders(200, bytes.length);
                OutputStream out = exchange.getResponseBody();
                out.write(bytes);
                out.close();
            }
        });
        server.start();
        // Requests built from the service.example URLs in the tests are expected to arrive here,
        // as the assertions on the echoed query and body show.
        System.setProperty(DefaultNetworkSensor.BASE_URL_PROPERTY,
                "http://127.0.0.1:" + server.getAddress().getPort());
    }

    @After
    public void stopServer() {
        System.clearProperty(DefaultNetworkSensor.BASE_URL_PROPERTY);
        // Null when unreachableServerIsANetworkError has already stopped the server itself.
        if (server != null) {
            server.stop(0);
        }
    }

    @Test
    public void fetchesAndParsesAnswerAndServerError() {
        NameInfo ok = new DataAcquirer<NameInfo>().get("https://service.example/api/user?id=7", new NameInfo());
        assertTrue(ok.isAvailable());
        assertEquals(200, ok.getStatusCode());
        assertTrue(ok.name.startsWith("id=7"));
        assertEquals("0", ok.getRawResult());

        NameInfo error = new DataAcquirer<NameInfo>().post("https://service.example/api/prize",
                Collections.singletonList(new KeyValuePair("prizeId", "a b")), new NameInfo());
        assertFalse(error.isAvailable());
        assertEquals("10003", error.getRawResult());
        // The space in "a b" arrives percent-encoded as %20, and the echoed body comes back as the
        // error description.
        assertEquals("prizeId=a%20b", error.getErrorDescription());
    }

    @Test
    public void unreachableServerIsANetworkError() {
        // The property still names the stopped server's port, so the request fails to connect
        // instead of reaching any other host.
        server.stop(0);
        server = null;
        NameInfo info = new DataAcquirer<NameInfo>().get("https://service.example/api/user", new NameInfo());
        assertFalse(info.isAvailable());
        assertEquals(BaseObject.ERROR_NETWORK, info.getErrorCode());
    }
}
