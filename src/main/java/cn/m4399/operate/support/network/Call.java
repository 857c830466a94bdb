/*
 * Turns one finished HTTP exchange into a PermissionResult. failure() maps a transport exception,
 * or a status from 400 up, to a Volley error and then to RequestSender's error result. toModel
 * runs that check first, then parses the body as JSON and fills a new model through fromJson. A
 * failure in either parse step becomes a ParseError result.
 */
package cn.m4399.operate.support.network;

import cn.m4399.operate.PermissionResult;

import com.android.volley.ClientError;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

import java.net.ConnectException;
import java.net.SocketTimeoutException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A finished HTTP call: the status and body, or the exception that stopped it. Failures take the
 * codes that RequestSender gives Volley's errors of the same kind.
 */
public class Call {
    /**
     * When the exchange threw, RequestExecutor builds the Call with status 0, body null and the
     * exception in error; otherwise error is null.
     */
    final int status;
    final String body;
    final Exception error;

    Call(int status, String body, Exception error) {
        this.status = status;
        this.body = body;
        this.error = error;
    }

    /**
     * httpStatus is not read. The model is made with cls's no-argument constructor, so a class
     * without an accessible one, or a parse that throws, ends in a ParseError result rather than
     * an exception.
     */
    public static <T extends BaseModel> PermissionResult<T> fromJson(int httpStatus, JSONObject body, Class<T> cls) {
        try {
            T model = cls.newInstance();
            model.parse(body);
            return new PermissionResult<>(PermissionResult.OK, true, "", model);
        } catch (Exception e) {
            return new PermissionResult<>(RequestSender.toErrorResult(new ParseError(e)));
        }
    }

    public <T extends BaseModel> PermissionResult<T> toModel(Class<T> cls) {
        PermissionResult<?> failure = failure();
        if (failure != null) {
            return new PermissionResult<>(failure);
        }
        // body is null only when error is set, and then failure() has already returned, so the
        // JSONObject constructor never sees null here.
        try {
            return fromJson(status, new JSONObject(body), cls);
        } catch (JSONException e) {
            return new PermissionResult<>(RequestSender.toErrorResult(new ParseError(e)));
        }
    }

    /** The error result of a call that failed or got a 4xx/5xx status, else null. */
    PermissionResult<?> failure() {
        VolleyError e = null;
        // ConnectException is tested before the catch-all branch so it maps to NoConnectionError
        // rather than NetworkError.
        if (error instanceof ConnectException) {
            e = new NoConnectionError(error);
        } else if (error instanceof SocketTimeoutException) {
            e = new TimeoutError();
        } else if (error != null) {
            e = new NetworkError(error);
        } else if (status >= 400) {
            NetworkResponse response = new NetworkResponse(status, body.getBytes(), false, 0, null);
            e = status < 500 ? new ClientError(response) : new ServerError(response);
        }
        return e == null ? null : RequestSender.toErrorResult(e);
    }

    @Override
    public String toString() {
        return error != null ? String.valueOf(error) : status + " " + body;
    }
}
