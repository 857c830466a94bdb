/*
 * Sends JSON POSTs to the push server for device registration, tag bind and unbind, and message
 * receipts. Each public method captures its inputs, starts a new Thread that builds the request
 * body and calls the shared post helper, and then returns at once. A reply counts as successful
 * only when its code is 0. register answers only on success, the tag calls always answer their
 * KKKPushCallback, and receipts are only logged.
 */
package cn.k3.gamesdk.push.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import cn.k3.gamesdk.push.KKKPushCallback;
import cn.k3.gamesdk.push.util.PushLog;
import cn.k3.gamesdk.push.util.PushUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * Requests to the push server. Each request runs on its own thread and its result is handed back
 * on the main looper.
 */
public class PushRegistrar {

    /**
     * Base address of the push server, without a trailing slash.
     */
    public static String PUSH_HOST = "https://push.vendor.example";

    /**
     * 注册设备，成功后回调服务端分配的设备id
     *
     * @param token 推送渠道的token/clientid
     */
    public static void register(Context context, final String channel, final String token, final TokenCallback callback) {
        // Meta-data and the package name are read on the calling thread before the worker starts,
        // so the thread works only with final copies and never touches the Context.
        final String appId = PushUtils.getMetaData(context, "KKK_PUSH_APPID");
        final String appKey = PushUtils.getMetaData(context, "KKK_PUSH_APPKEY");
        final String packageName = context.getPackageName();
        new Thread() {
            @Override
            public void run() {
                try {
                    JSONObject body = new JSONObject();
                    body.put("channel", channel);
                    body.put("token", token);
                    body.put("app_id", appId);
                    body.put("app_key", appKey);
                    body.put("package", packageName);
                    // post throws on a non-200 status, an empty body or unreadable JSON; each of
                    // these lands in the catch below and is only logged.
                    JSONObject result = post("/push/register", body);
                    // A reply with no code field counts as -1, which is failure. On failure the
                    // callback is never called, so the caller gets no answer at all.
                    if (result.optInt("code", -1) != 0) {
                        PushLog.logError("register device failed, msg=" + result.optString("msg"));
                        return;
                    }
                    JSONObject data = result.optJSONObject("data");
                    // A success reply with no data object still counts as success, with "" as the
                    // device id; optString likewise gives "" when device_id is missing.
                    final String deviceId = data == null ? "" : data.optString("device_id");
                    PushLog.logDebug("register device success, deviceId=" + deviceId);
                    if (callback != null) {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onResult(deviceId);
                            }
                        });
                    }
                } catch (Exception e) {
                    PushLog.logError("register device failed, " + e);
                }
            }
        }.start();
    }

    /**
     * 绑定标签
     *
     * @param token    推送渠道的token
     * @param deviceId 设备id
     */
    public static void bindTags(Context context, String channel, String token, String deviceId, List<Integer> tags, KKKPushCallback callback) {
        // context is unused by the tag calls; the path is the only difference between bind and
        // unbind.
        requestTags("/push/tags/bind", channel, token, deviceId, tags, callback);
    }

    /**
     * 解绑标签
     */
    public static void unbindTags(Context context, String channel, String token, String deviceId, List<Integer> tags, KKKPushCallback callback) {
        requestTags("/push/tags/unbind", channel, token, deviceId, tags, callback);
    }

    /**
     * 消息回执：alias为消息的task_id，pushFunction 3=到达，4=点击
     */
    public static void bindAlias(Context context, final String channel, final String token, final String alias, final int pushFunction) {
        // No callback is made here, and a failed receipt is only logged and never retried.
        new Thread() {
            @Override
            public void run() {
                try {
                    JSONObject body = new JSONObject();
                    body.put("channel", channel);
                    body.put("token", token);
                    body.put("task_id", alias);
                    body.put("type", pushFunction);
                    JSONObject result = post("/push/receipt", body);
                    PushLog.logDebug("receipt task_id=" + alias + " type=" + pushFunction + " -> code=" + result.optInt("code", -1));
                } catch (Exception e) {
                    PushLog.logError("receipt failed, " + e);
                }
            }
        }.start();
    }

    private static void requestTags(final String path, final String channel, final String token, final String deviceId,
                                    final List<Integer> tags, final KKKPushCallback callback) {
        new Thread() {
            @Override
            public void run() {
                // success starts as false and is set only from a parsed reply, so any exception
                // leaves it false with a message built from the exception.
                boolean success = false;
                String message;
                try {
                    JSONObject body = new JSONObject();
                    body.put("channel", channel);
                    body.put("token", token);
                    body.put("device_id", deviceId);
                    JSONArray tagArray = new JSONArray();
                    // Tags are sent as a JSON array of numbers, such as [1,2,3]. A null list
                    // throws at this point and is reported through the callback as a failed
                    // request.
                    for (Integer tag : tags) {
                        tagArray.put(tag);
                    }
                    body.put("tags", tagArray);
                    JSONObject result = post(path, body);
                    PushLog.logDebug(path + " <- " + result);
                    // The same rule as in register applies: only code 0 is success, and a missing
                    // code reads as -1.
                    success = result.optInt("code", -1) == 0;
                    message = result.optString("msg");
                } catch (Exception e) {
                    message = "请求失败：" + e.getMessage();
                }
                PushLog.logDebug(path + " -> " + success + " " + message);
                if (callback != null) {
                    // These copies are needed because the anonymous Runnable can capture only
                    // effectively final locals, and success and message are both reassigned above.
                    final boolean ok = success;
                    final String msg = message;
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            callback.finish(ok, msg);
                        }
                    });
                }
            }
        }.start();
    }

    /**
     * POST a JSON body and return the JSON reply {code, msg, data}.
     */
    private static JSONObject post(String path, JSONObject body) throws Exception {
        // PUSH_HOST is a public static, so changing it redirects every later request; path must
        // start with a slash, as in "/push/register".
        HttpURLConnection conn = (HttpURLConnection) new URL(PUSH_HOST + path).openConnection();
        try {
            conn.setRequestMethod("POST");
            // Ten seconds each for connecting and for reading, so a stalled server ends the
            // request with an exception instead of blocking the worker thread indefinitely.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            OutputStream os = conn.getOutputStream();
            os.write(body.toString().getBytes("utf-8"));
            os.close();
            int status = conn.getResponseCode();
            // Only status 200 exactly is accepted; any other status, including 201 or 204, throws
            // before the body is read.
            if (status != HttpURLConnection.HTTP_OK) {
                throw new Exception("http status " + status);
            }
            InputStream is = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = is.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            is.close();
            // A zero-length reply is rejected here; any other text that is not a JSON object makes
            // the JSONObject constructor throw.
            String text = out.toString("utf-8");
            if (TextUtils.isEmpty(text)) {
                throw new Exception("empty reply");
            }
            return new JSONObject(text);
        } finally {
            // disconnect runs on every path, including after the status and parse exceptions
            // above.
            conn.disconnect();
        }
    }
}
