/*
 * Collects the method, URL, headers, URL query params and form body params for one request through
 * chained setters. It then hands itself to one of three executors: RequestExecutor runs it
 * synchronously, AsyncRequestExecutor runs it asynchronously, and RequestSender queues it with
 * Volley. HttpMethod.open and RequestSender read its package-private fields directly. Query params
 * reach the wire only through getFullUrl or HttpMethod.openConnection. Body params are written by
 * POST or handed to Volley through getParams. Both maps stay null until their first put.
 */
package cn.m4399.operate.support.network;

import android.text.TextUtils;

import cn.m4399.operate.PermissionCallback;
import cn.m4399.operate.Logger;
import cn.m4399.operate.PermissionResult;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class HttpRequestBuilder {
    /**
     * In milliseconds, and applied to every connection by HttpMethod.connect.
     */
    public static final int connectTimeout = 45 * 1000;
    public static final int readTimeout = 45 * 1000;

    HttpMethod method;
    String url;
    Headers headers;
    /**
     * Null until putParam or putParams, and appended to the URL by getFullUrl.
     */
    Map<String, String> params; // Url queries
    /**
     * Null until setParam or setParams; getParams returns this map, not params.
     */
    Map<String, String> body; // Request params

    /**
     * Instances come only from get, head or post.
     */
    private HttpRequestBuilder(HttpMethod httpMethod) {
        method = httpMethod;
        headers = Headers.create();
        // Gives POST requests a form Content-Type header up front; a later putHeader with the same
        // name can replace it.
        if (method.equals(HttpMethod.POST)) {
            headers.put("Content-Type", contentType());
        }
    }

    /**
     * Creates the map on first use, so callers must store the returned map. A null or empty name
     * is ignored and a null value is stored as "", so putEntry(null, "k", null) returns {k=""}.
     */
    static Map<String, String> putEntry(Map<String, String> params, String name, String value) {
        if (params == null) {
            params = new HashMap<>();
        }

        if (!TextUtils.isEmpty(name)) {
            params.put(name, TextUtils.isEmpty(value) ? "" : value);
        }

        return params;
    }

    public static HttpRequestBuilder get() {
        return new HttpRequestBuilder(HttpMethod.GET);
    }

    public static HttpRequestBuilder head() {
        return new HttpRequestBuilder(HttpMethod.HEAD);
    }

    public static HttpRequestBuilder post() {
        return new HttpRequestBuilder(HttpMethod.POST);
    }

    public HttpRequestBuilder putHeader(String key, String value) {
        headers.put(key, value);

        return this;
    }

    public Map<String, String> getHeaders() {
        return headers.toMap();
    }

    public HttpRequestBuilder putHeaders(Map<String, String> headers) {
        this.headers.putAll(headers);

        return this;
    }

    public int getMethodCode() {
        return method.getCode();
    }

    public HttpRequestBuilder url(String url) {
        this.url = url;

        return this;
    }

    /**
     * Executes the request synchronously.
     */
    public Call execute() {
        // A new executor is built for every call, so each execute sends the request again.
        return new RequestExecutor().execute(this);
    }

    /**
     * Executes the request asynchronously and delivers the raw response.
     */
    public void executeAsync(PermissionCallback<Call> callback) {
        new AsyncRequestExecutor().execute(this, callback);
    }

    /**
     * Enqueues the request and delivers the response parsed into the model class.
     */
    public <T extends BaseModel> void executeFor(Class<T> modelClass,
                                                 PermissionCallback<T> callback) {
        // RequestSender logs the request and adds it to the shared Volley queue; the callback runs
        // when Volley delivers.
        new RequestSender().enqueue(this, modelClass, callback);
    }

    /**
     * Executes the request synchronously and parses the response into the model class.
     */
    public <T extends BaseModel> PermissionResult<T> executeFor(Class<T> modelClass) {
        // Sends on the calling thread and parses the Call into the model class.
        return new RequestExecutor().execute(this).toModel(modelClass);
    }

    // Helper to print the request info before execute a network request
    public void log() {
        final HashMap<String, String> headers = this.headers.toMap();
        // Only POST logs its body, rendered by bodyToJson.
        if (method.equals(HttpMethod.POST)) {
            Logger.e("\n%s %s\n \tHeaders:%s\n, \tBody: %s", method.methodName, getFullUrl(),
                    headers, bodyToJson(this));
        } else {
            Logger.e("\n%s %s\n \tHeaders:%s", method.methodName, getFullUrl(), headers);
        }
    }

    public String getFullUrl() {
        // The Volley URL in RequestSender and the logged URL both come from here.
        return HttpMethod.appendQuery(url, params);
    }

    /**
     * Entries from params overwrite equal keys in target. A null params map leaves target as it
     * is, created empty if it was null.
     */
    static Map<String, String> mergeParams(Map<String, String> target, Map<String, String> params) {
        if (target == null) {
            target = new HashMap<>();
        }

        if (params != null) {
            target.putAll(params);
        }

        return target;
    }

    public HttpRequestBuilder putParam(String key, String value) {
        params = putEntry(params, key, value);

        return this;
    }

    public HttpRequestBuilder putParams(Map<String, String> params) {
        this.params = mergeParams(this.params, params);

        return this;
    }

    public HttpRequestBuilder setHeaders(Headers headers) {
        this.headers.putAll(headers.toMap());

        return this;
    }

    public HttpRequestBuilder setParam(String key, String value) {
        // Unlike putParam, a null value leaves the body unchanged, while "" is still stored.
        if (!TextUtils.isEmpty(key) && value != null) {
            body = putEntry(body, key, value);
        }

        return this;
    }

    public HttpRequestBuilder setParams(Map<String, String> params) {
        this.body = mergeParams(this.body, params);

        return this;
    }

    /**
     * Volley's getParams in RequestSender reads this, and it is null when no body params were set.
     */
    public Map<String, String> getParams() {
        return body;
    }

    /**
     * Used for the constructor's header and as the fallback in HttpMethod's writeBody.
     */
    String contentType() {
        return "application/x-www-form-urlencoded; charset=UTF-8";
    }

    /**
     * Builds a JSON-like string for logging only, without escaping. The body {a=12, b=x, c=}
     * prints as {"a":12, "b":"x", "c":""}, because digits-only values stay unquoted.
     */
    private static String bodyToJson(HttpRequestBuilder request) {
        final Map<String, String> params = request.body;
        if (params == null) {
            return "{}";
        }

        Iterator<Map.Entry<String, String>> iterator = params.entrySet().iterator();
        if (!iterator.hasNext()) {
            return "{}";
        }

        StringBuilder sb = new StringBuilder();
        sb.append('{');
        // The loop only ends through the return once the iterator is exhausted, so ", " goes only
        // between entries.
        for (; ; ) {
            Map.Entry<String, String> e = iterator.next();
            String val = e.getValue();
            if (TextUtils.isEmpty(val)) {
                val = "\"\"";
            } else if (!TextUtils.isDigitsOnly(val)) {
                val = "\"" + val + "\"";
            }
            sb.append('"').append(e.getKey()).append('"').append(':').append(val);

            if (!iterator.hasNext()) {
                return sb.append('}').toString();
            }
            sb.append(',').append(' ');
        }
    }
}
