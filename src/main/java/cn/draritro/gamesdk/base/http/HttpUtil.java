package cn.draritro.gamesdk.base.http;

import android.os.Handler;
import android.os.Looper;

import cn.draritro.gamesdk.base.entity.ResultInfo;
import cn.draritro.gamesdk.base.inter.IRequestCallback;
import cn.draritro.gamesdk.base.util.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The small HTTP client for the 3K servers. Requests are POSTs of a JSON object; replies are
 * {"code","msg","data"} and come back as ResultInfo. A request that fails on the way gives code -1
 * with the reason in msg.
 */
public class HttpUtil {

    private static final int CONNECT_TIMEOUT = 5000;
    private static final int READ_TIMEOUT = 10000;

    /**
     * Posts body to url and waits for the reply. Call it off the main thread.
     */
    public static ResultInfo post(String url, JSONObject body) {
        ResultInfo result = new ResultInfo();
        HttpURLConnection conn = null;
        try {
            Logger.d("post " + url + " " + body);
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(CONNECT_TIMEOUT);
            conn.setReadTimeout(READ_TIMEOUT);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            OutputStream out = conn.getOutputStream();
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            out.close();
            int status = conn.getResponseCode();
            String text = read(status < 400 ? conn.getInputStream() : conn.getErrorStream());
            try {
                JSONObject reply = new JSONObject(text);
                result.code = reply.optInt("code", -1);
                result.msg = reply.optString("msg", "");
                Object data = reply.opt("data");
                result.data = data == null || data == JSONObject.NULL ? null : data.toString();
            } catch (JSONException e) {
                result.code = -1;
                result.msg = "HTTP " + status + ", no JSON reply";
            }
        } catch (IOException e) {
            result.code = -1;
            result.msg = String.valueOf(e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        Logger.d("reply " + url + " " + result);
        return result;
    }

    /**
     * Posts body to url on a background thread and hands the reply to callback (if not null) on
     * the main looper.
     */
    public static void post(final String url, final JSONObject body, final IRequestCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final ResultInfo result = post(url, body);
                if (callback != null) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResponse(result);
                        }
                    });
                }
            }
        }, "KKKGameSdk-http").start();
    }

    /**
     * GETs url and returns the HTTP status, or -1 when there is no answer. Redirects are not
     * followed. Call it off the main thread.
     */
    public static int get(String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(CONNECT_TIMEOUT);
            conn.setReadTimeout(READ_TIMEOUT);
            conn.setInstanceFollowRedirects(false);
            int status = conn.getResponseCode();
            Logger.d("get " + url + " -> " + status);
            return status;
        } catch (IOException e) {
            Logger.d("get " + url + " failed: " + e);
            return -1;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static String read(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        int n;
        while ((n = in.read(chunk)) != -1) {
            buffer.write(chunk, 0, n);
        }
        in.close();
        return new String(buffer.toByteArray(), StandardCharsets.UTF_8);
    }
}
