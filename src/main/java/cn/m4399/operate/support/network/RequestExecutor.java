/*
 * Performs a request synchronously and reads the whole reply into a Call. Any exception becomes a
 * Call with status 0 and that exception.
 */
package cn.m4399.operate.support.network;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;

/**
 * Runs a request on the calling thread.
 */
public class RequestExecutor {

    public Call execute(HttpRequestBuilder request) {
        HttpURLConnection connection = null;
        try {
            connection = request.method.open(request);
            int status = connection.getResponseCode();
            // From status 400 up the body comes from the error stream; a null stream gives an
            // empty body.
            InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            if (in != null) {
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    body.write(buffer, 0, n);
                }
                in.close();
            }
            return new Call(status, body.toString("UTF-8"), null);
        } catch (Exception e) {
            return new Call(0, null, e);
        } finally {
            // Runs after both the return and the catch, so the connection is released either way.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
