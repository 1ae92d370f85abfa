/*
 * Makes blocking HTTP requests through HttpProvider and fills the caller's BaseObject in place,
 * then returns that same object. fill maps a missing body to a network or HTTP error and parses
 * any body it gets. It also changes a usable object to ERROR_HTTP when the HTTP call itself did
 * not succeed. acquire adds a cache kept in DataCacheTable and keyed by url.
 */
package com.solsabex.framework.datacache;

import com.solsabex.framework.bean.KeyValuePair;
import com.solsabex.framework.database.DataBaseManager;
import com.solsabex.framework.datacache.db.DataCacheTable;
import com.solsabex.framework.network.HttpProvider;
import com.solsabex.framework.network.HttpResult;
import com.solsabex.framework.network.listener.DataHttpListener;

import java.util.List;

import org.json.JSONObject;

/**
 * 同步取数据：请求 url，把应答的 JSON 交给 object.parse，返回 object
 */
public class DataAcquirer<T extends BaseObject> {

    /** 超时（秒），0 为 FrameworkConfig 的设置 */
    private final int timeout;

    public DataAcquirer() {
        this(0);
    }

    public DataAcquirer(int timeout) {
        this.timeout = timeout;
    }

    public T get(String url, T object) {
        DataHttpListener listener = new DataHttpListener();
        return fill(new HttpProvider().doGet(url, timeout, listener), object);
    }

    public T post(String url, String bodyContent, T object) {
        return post(url, bodyContent, null, object);
    }

    public T post(String url, List<KeyValuePair> params, T object) {
        return post(url, null, params, object);
    }

    public T post(String url, String bodyContent, List<KeyValuePair> params, T object) {
        DataHttpListener listener = new DataHttpListener();
        return fill(new HttpProvider().doPost(url, bodyContent, params, timeout, listener), object);
    }

    public T acquire(String url, T object) {
        return acquire(url, object, -1);
    }

    /**
     * 带缓存的 get：cacheTime 毫秒内保存的应答直接使用（cacheTime 不大于 0 时总是请求）；
     * 请求到的可用应答写入缓存
     */
    public T acquire(String url, T object, long cacheTime) {
        DataCacheTable table = DataBaseManager.getInstance().getDbHelper() == null ? null
                : DataBaseManager.getInstance().getTable(DataCacheTable.class);
        // With cacheTime 0 or the default -1, the table is never read, but a usable response is
        // still written, so acquire(url, object) refreshes the cache. Example: cacheTime 60000
        // reuses a response saved up to one minute earlier.
        String cached = table != null && cacheTime > 0 ? table.get(url, cacheTime) : null;
        if (cached != null) {
            // A cache hit skips HTTP, so the status code keeps its earlier value, which is 0 for a
            // new object.
            parse(cached, object);
            return object;
        }
        get(url, object);
        if (table != null && object.isAvailable()) {
            // Writes the raw text stored by setJSON, and only for responses marked available.
            table.put(url, object.getJSON());
        }
        return object;
    }

    private T fill(HttpResult result, T object) {
        object.setStatusCode(result.statusCode);
        String json = result.getResult();
        if (json == null) {
            // With no body, a negative status code counts as no network and any other code as an
            // HTTP failure. parse is not called, so rawResult and the JSON text stay unset.
            object.setErrorCode(result.statusCode < 0 ? BaseObject.ERROR_NETWORK : BaseObject.ERROR_HTTP);
            return object;
        }
        parse(json, object);
        // Example: an unsuccessful result whose body has code 0 parses as available and then
        // becomes ERROR_HTTP; a body with another code keeps ERROR_SERVER.
        if (!result.isSuccess() && object.isAvailable()) {
            object.setErrorCode(BaseObject.ERROR_HTTP);
        }
        return object;
    }

    static void parse(String json, BaseObject object) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            // setJSON runs only after the text parses as JSON, so invalid text leaves the JSON
            // unset and ends in ERROR_PARSE. Exceptions thrown from a subclass's parse also end as
            // ERROR_PARSE.
            object.setJSON(json);
            object.parse(jsonObject);
        } catch (Exception e) {
            object.setErrorCode(BaseObject.ERROR_PARSE);
        }
    }
}
