/*
 * Part of the stand-in for the app's servers (see StandInServer): its store, in memory. Each area seeds its
 * tables from data/<area>.json ({"table": [rows...]}); what the app posts is added to the tables and comes
 * back in later reads.
 */
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

public final class Store {

    private static final Map<String, List<JSONObject>> tables = new ConcurrentHashMap<>();
    private static final AtomicLong ids = new AtomicLong(100000);

    private Store() {
    }

    /** A file beside the stand-in, under stubs/server/data/. */
    static File dataFile(String name) {
        return new File(System.getProperty("user.dir"), "stubs/server/data/" + name);
    }

    /** Adds the rows of data/<area>.json to their tables. */
    public static void seed(String area) {
        try {
            File file = dataFile(area + ".json");
            JSONObject data = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            for (Iterator<String> names = data.keys(); names.hasNext(); ) {
                String name = names.next();
                JSONArray rows = data.getJSONArray(name);
                for (int i = 0; i < rows.length(); i++) {
                    table(name).add(rows.getJSONObject(i));
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("stand-in data " + area + ": " + e, e);
        }
    }

    /** A table by name, made empty the first time it is asked for. */
    public static List<JSONObject> table(String name) {
        return tables.computeIfAbsent(name, n -> new CopyOnWriteArrayList<>());
    }

    /** The first row whose field equals the value (compared as text), or null. */
    public static JSONObject find(String table, String field, Object value) {
        for (JSONObject row : table(table)) {
            if (String.valueOf(value).equals(row.optString(field, null))) {
                return row;
            }
        }
        return null;
    }

    /** The rows whose field equals the value (compared as text). */
    public static List<JSONObject> where(String table, String field, Object value) {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject row : table(table)) {
            if (String.valueOf(value).equals(row.optString(field, null))) {
                rows.add(row);
            }
        }
        return rows;
    }

    /** A new id, unique in this run. */
    public static String nextId() {
        return String.valueOf(ids.incrementAndGet());
    }

    /** One page of rows, by the request's page (from 1) and pageSize. */
    public static JSONArray page(List<JSONObject> rows, Request request) {
        int size = request.intParam("pageSize", rows.size() == 0 ? 1 : rows.size());
        int page = Math.max(1, request.intParam("page", 1));
        JSONArray array = new JSONArray();
        for (int i = (page - 1) * size; i < Math.min(rows.size(), page * size); i++) {
            array.put(rows.get(i));
        }
        return array;
    }

    /** A copy of a row (answers are built on copies, so that the store keeps what it holds). */
    public static JSONObject copy(JSONObject row) {
        try {
            return new JSONObject(row.toString());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
