/*
 * Stand-in for the app's servers, which can't be had here: its API (the OnlineServices builders of the
 * teacher app, its modules and commons), the file server and upload host, and the speech-scoring server.
 * Not the real servers: a small HTTP/1.1 loop on 127.0.0.1 that routes by path to the area handlers
 * (AccountArea, ClassesArea, ...), answers with the envelope {"code":"0","msg":"","data":...} and computes
 * every answer from what the app sent and what the in-memory Store holds (seeded from data/<area>.json).
 */
package server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class StandInServer {

    /** An area's answer to one request: data for the envelope, or a {@link Raw} answer. */
    public interface Handler {
        Object handle(Request request) throws Exception;
    }

    /** An answer sent as it is (a file, or a JSON object that is not the envelope). */
    public static final class Raw {
        final int status;
        final String contentType;
        final byte[] body;
        /** Headers sent beside the body (the speech-scoring answer's session-id). */
        public final Map<String, String> headers = new ConcurrentHashMap<>();

        public Raw(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        public static Raw json(JSONObject json) {
            return new Raw(200, "application/json; charset=UTF-8", json.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    /** An error answer: the envelope with a code that BoxErrorMap knows and its msg. */
    public static final class ApiError extends Exception {
        final int code;

        public ApiError(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    public static final String BASE_URL_PROPERTY = "framework.base_url";

    private static final Map<String, Handler> routes = new ConcurrentHashMap<>();
    private static final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private static String url;

    private StandInServer() {
    }

    /** Binds a free port on 127.0.0.1, points the app at it (framework.base_url) and returns its URL. */
    public static synchronized String start() throws IOException {
        if (url != null) {
            System.setProperty(BASE_URL_PROPERTY, url);
            return url;
        }
        final ServerSocket socket = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        url = "http://127.0.0.1:" + socket.getLocalPort();
        route("/", StandInServer::upload);
        route("/files/*", StandInServer::file);
        AccountArea.register();
        ClassesArea.register();
        CommunicationArea.register();
        AssignArea.register();
        ResultsArea.register();
        ImArea.register();
        ListenArea.register();
        PlayersArea.register();
        final ExecutorService pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in-server");
            t.setDaemon(true);
            return t;
        });
        Thread loop = new Thread(() -> {
            while (true) {
                try {
                    final Socket client = socket.accept();
                    pool.execute(() -> serve(client));
                } catch (IOException e) {
                    return;
                }
            }
        }, "stand-in-server-accept");
        loop.setDaemon(true);
        loop.start();
        System.setProperty(BASE_URL_PROPERTY, url);
        log("started on " + url);
        return url;
    }

    public static String url() {
        return url;
    }

    /** Registers a handler for a path ("/class/my-class"), or for every path under a prefix ("/files/*"). */
    public static void route(String path, Handler handler) {
        routes.put(path, handler);
    }

    /** The envelope of a successful answer. */
    public static JSONObject ok(Object data) {
        return envelope("0", "", data == null ? new JSONObject() : data);
    }

    /** Keeps a file under its key; it is served back at {@link #fileUrl(String)}. */
    public static String putFile(String key, byte[] data) {
        files.put(key, data);
        return fileUrl(key);
    }

    public static byte[] getFile(String key) {
        byte[] data = files.get(key);
        if (data == null) {
            File file = Store.dataFile("files/" + key);
            try {
                data = file.isFile() ? Files.readAllBytes(file.toPath()) : null;
            } catch (IOException e) {
                data = null;
            }
        }
        return data;
    }

    /** The file server's URL of a kept file, or of a file in data/files/. */
    public static String fileUrl(String key) {
        return url + "/files/" + key;
    }

    static void log(String line) {
        System.out.println("[stand-in] " + line);
    }

    private static Object upload(Request request) throws Exception {
        Request.Part part = request.files.get("file");
        if (!"POST".equals(request.method) || part == null) {
            throw new ApiError(10002, "no file");
        }
        String name = part.filename == null ? "" : part.filename;
        String key = Store.nextId() + (name.contains(".") ? name.substring(name.lastIndexOf('.')) : "");
        putFile(key, part.data);
        JSONObject answer = new JSONObject();
        answer.put("key", key);
        answer.put("url", fileUrl(key));
        return Raw.json(answer);
    }

    private static Object file(Request request) {
        String key = request.path.substring("/files/".length());
        byte[] data = getFile(key);
        if (data == null) {
            return new Raw(404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
        return new Raw(200, contentType(key), data);
    }

    private static String contentType(String key) {
        String k = key.toLowerCase();
        if (k.endsWith(".json")) return "application/json; charset=UTF-8";
        if (k.endsWith(".png")) return "image/png";
        if (k.endsWith(".jpg") || k.endsWith(".jpeg")) return "image/jpeg";
        if (k.endsWith(".mp3")) return "audio/mpeg";
        if (k.endsWith(".wav")) return "audio/wav";
        if (k.endsWith(".mp4")) return "video/mp4";
        return "application/octet-stream";
    }

    private static Handler find(String path) {
        Handler handler = routes.get(path);
        String best = null;
        if (handler == null) {
            for (String route : routes.keySet()) {
                if (route.endsWith("*") && path.startsWith(route.substring(0, route.length() - 1))
                        && (best == null || route.length() > best.length())) {
                    best = route;
                }
            }
            handler = best == null ? null : routes.get(best);
        }
        return handler;
    }

    private static void serve(Socket client) {
        try (Socket c = client) {
            c.setSoTimeout(30000);
            InputStream in = c.getInputStream();
            OutputStream out = c.getOutputStream();
            Request request = Request.read(in);
            if (request == null) {
                return;
            }
            Raw answer;
            Handler handler = find(request.path);
            if (handler == null) {
                answer = new Raw(404, "application/json; charset=UTF-8",
                        error(404, "no such path: " + request.path).toString().getBytes(StandardCharsets.UTF_8));
            } else {
                try {
                    Object result = handler.handle(request);
                    answer = result instanceof Raw ? (Raw) result : Raw.json(ok(result));
                } catch (ApiError e) {
                    answer = Raw.json(error(e.code, e.getMessage()));
                } catch (Exception e) {
                    e.printStackTrace();
                    answer = new Raw(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
                }
            }
            String shown = answer.contentType.startsWith("application/json")
                    ? new String(answer.body, StandardCharsets.UTF_8) : answer.body.length + " bytes";
            log(request.method + " " + request.path + (request.query.isEmpty() ? "" : "?" + request.query)
                    + (request.form.isEmpty() ? "" : " form" + request.form.keySet()) + " -> " + answer.status + " "
                    + (shown.length() > 400 ? shown.substring(0, 400) + "..." : shown));
            ByteArrayOutputStream head = new ByteArrayOutputStream();
            head.write(("HTTP/1.1 " + answer.status + (answer.status == 200 ? " OK" : " Error") + "\r\nContent-Type: "
                    + answer.contentType + "\r\nContent-Length: " + answer.body.length
                    + "\r\nConnection: close\r\n").getBytes(StandardCharsets.ISO_8859_1));
            for (Map.Entry<String, String> header : answer.headers.entrySet()) {
                head.write((header.getKey() + ": " + header.getValue() + "\r\n").getBytes(StandardCharsets.ISO_8859_1));
            }
            head.write("\r\n".getBytes(StandardCharsets.ISO_8859_1));
            out.write(head.toByteArray());
            out.write(answer.body);
            out.flush();
        } catch (IOException e) {
            log("connection: " + e);
        }
    }

    private static JSONObject error(int code, String msg) {
        return envelope(String.valueOf(code), msg == null ? "" : msg, new JSONObject());
    }

    private static JSONObject envelope(String code, String msg, Object data) {
        try {
            return new JSONObject().put("code", code).put("msg", msg).put("data", data);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    static JSONArray array(Iterable<?> items) {
        JSONArray array = new JSONArray();
        for (Object item : items) {
            array.put(item);
        }
        return array;
    }
}
