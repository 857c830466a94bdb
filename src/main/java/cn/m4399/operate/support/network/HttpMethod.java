/*
 * Opens a configured HttpURLConnection for a request builder, with one enum constant for each
 * supported HTTP method, and reports the matching Volley method code. GET and HEAD append the
 * builder's query params to the URL and connect. POST connects to the bare URL and then writes the
 * body params as a form-encoded body. All three go through connect, which applies the builder's
 * headers, forces identity Accept-Encoding, and sets the method name, the builder's timeouts and
 * no caching. appendQuery and encodeParams are also used by HttpRequestBuilder to build its full
 * URL.
 */
package cn.m4399.operate.support.network;

import android.text.TextUtils;

import com.android.volley.Request;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

public enum HttpMethod {
    GET("GET") {
        @Override
        public HttpURLConnection open(HttpRequestBuilder request) throws NoSuchAlgorithmException,
                IOException, KeyManagementException {
            // Query params travel in the URL and nothing is written, so the returned connection is
            // not set for output.
            return openConnection(request);
        }

        @Override
        public int getCode() {
            return Request.Method.GET;
        }
    },
    HEAD("HEAD") {
        @Override
        public HttpURLConnection open(HttpRequestBuilder request) throws NoSuchAlgorithmException,
                IOException, KeyManagementException {
            return openConnection(request);
        }

        @Override
        public int getCode() {
            return Request.Method.HEAD;
        }
    },
    POST("POST") {
        @Override
        public HttpURLConnection open(HttpRequestBuilder request) throws IOException,
                NoSuchAlgorithmException, KeyManagementException {
            // POST opens request.url as given, without the query params map; its data goes in the
            // body instead.
            final URL url = new URL(request.url);
            final HttpURLConnection connection = connect(url, request.headers.toMap());
            // Null when the builder has no body params, and then writeBody sends an empty body.
            byte[] body = encodeBody(request);
            writeBody(connection, request.contentType(), body);

            return connection;
        }

        byte[] encodeBody(HttpRequestBuilder request) throws UnsupportedEncodingException {
            Map<String, String> params = request.body;

            // For a map holding a=1 and b=x y, this gives the UTF-8 bytes of a=1&b=x+y, with pairs
            // in the map's iteration order.
            return params != null && params.size() > 0 ? encodeParams(params).getBytes("UTF-8") :
                    null;
        }

        void writeBody(HttpURLConnection connection, String contentType, byte[] body)
                throws IOException {
            // Must run before getOutputStream, which HttpURLConnection refuses on a connection not
            // set for output.
            connection.setDoOutput(true);
            // POST builders already carry a Content-Type header from their constructor, so this
            // only fills it in when that header was absent.
            if (!connection.getRequestProperties().containsKey("Content-Type")) {
                connection.setRequestProperty("Content-Type", contentType);
            }
            // Getting the output stream connects the connection, so request properties must all be
            // set before this line.
            DataOutputStream wr = new DataOutputStream(connection.getOutputStream());
            // A POST without body params has nothing to write
            if (body != null) {
                wr.write(body);
            }
            // The stream is closed even for an empty body, which completes the request so the
            // caller can read the response.
            wr.close();
        }

        @Override
        public int getCode() {
            return Request.Method.POST;
        }
    };

    /**
     * Passed to setRequestMethod in connect and printed by HttpRequestBuilder.log.
     */
    String methodName;

    HttpMethod(String methodName) {
        this.methodName = methodName;
    }

    /**
     * Returns a connection with the request sent or ready to send; reading the response is left to
     * the caller.
     */
    public abstract HttpURLConnection open(HttpRequestBuilder request) throws IOException,
            NoSuchAlgorithmException, KeyManagementException;

    /**
     * Returns the Volley Request.Method constant, which RequestSender passes to its Volley
     * request.
     */
    public abstract int getCode();

    /**
     * Append query.
     *
     * @param url
     *         Base url
     * @param params
     *         Params which appended to the base url query string.
     * @return a new url with params.
     */
    static String appendQuery(String url, Map<String, String> params) {
        StringBuilder sb = new StringBuilder(url);

        if (params != null && params.size() > 0) {
            int start = url.indexOf('?');
            if (start == -1) {
                sb.append("?").append(encodeParams(params));
            } else {
                // No extra '&' when the url already ends with one.
                sb.append(url.endsWith("&") ? "" : "&").append(encodeParams(params));
            }
        }

        return sb.toString();
    }

    /**
     * WARNING: You should call setDoOutput(true) if need to write some data into the connection.
     *
     * @param request
     *         to resolve the request info, to open a HTTP connection.
     * @return A opened connection.
     * @throws IOException
     *         when I/O error or error on network occur.
     */
    protected HttpURLConnection openConnection(HttpRequestBuilder request) throws IOException,
            NoSuchAlgorithmException, KeyManagementException {
        URL url = new URL(appendQuery(request.url, request.params));

        return connect(url, request.headers.toMap());
    }

    protected static String encodeParams(Map<String, String> params) {
        StringBuilder encodedParams = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();

            // Pairs with a null key or value are dropped without adding a separator, so no stray
            // '&' appears.
            if (key == null || value == null) {
                continue;
            }

            // A '&' goes only before the second and later pairs.
            if (encodedParams.length() != 0) {
                encodedParams.append('&');
            }
            try {
                // Form encoding turns a space into '+' and percent-encodes '&' and '=', so "a b&c"
                // becomes "a+b%26c" and cannot split a pair.
                encodedParams.append(URLEncoder.encode(key, "UTF-8"));
                encodedParams.append('=');
                encodedParams.append(URLEncoder.encode(value, "UTF-8"));
            } catch (UnsupportedEncodingException uee) {
                // Unsupported UTF-8??
                encodedParams.append(key).append("=").append(value);
            }
        }
        return encodedParams.toString();
    }

    protected HttpURLConnection connect(URL url, Map<String, String> headers) throws IOException,
            KeyManagementException, NoSuchAlgorithmException {
        final HttpURLConnection connection;
        // HTTPS URLs use the platform's default HTTPS connection, and other protocols go through
        // createConnection.
        if (url.getProtocol().equalsIgnoreCase("HTTPS")) {
            // The default hostname verification applies
            connection = (HttpsURLConnection) url.openConnection();
        } else {
            connection = createConnection(url);
        }

        if (headers != null && headers.size() > 0) {
            for (Map.Entry<String, String> item : headers.entrySet()) {
                // Headers with a null or empty name are skipped, because TextUtils.isEmpty is true
                // for both.
                if (!TextUtils.isEmpty(item.getKey())) {
                    connection.setRequestProperty(item.getKey(), item.getValue());
                }
            }
        }

        // Set after the custom headers, so it replaces any Accept-Encoding passed in. Asking for
        // identity means the server should not compress, and the body is read as sent.
        connection.setRequestProperty("Accept-Encoding", "identity");

        connection.setRequestMethod(methodName);
        // 设置连接主机超时为45秒
        connection.setConnectTimeout(HttpRequestBuilder.connectTimeout);
        // 设置从connect Reader读取数据 超时为45秒
        connection.setReadTimeout(HttpRequestBuilder.readTimeout);

        // Each request goes to the network, and doInput lets the caller read the response.
        connection.setUseCaches(false);
        connection.setDoInput(true);

        return connection;
    }

    private HttpURLConnection createConnection(URL url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        // Copies the global static follow-redirects default onto this plain HTTP connection.
        connection.setInstanceFollowRedirects(HttpURLConnection.getFollowRedirects());

        return connection;
    }
}
