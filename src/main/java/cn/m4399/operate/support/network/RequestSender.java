/*
 * Sends an HttpRequestBuilder through Volley's shared request queue and delivers the result,
 * parsed into a model class, to a callback. ModelRequest takes the method code and full URL from
 * the builder, and supplies its headers and body params through Volley's overrides, with the
 * shared retry policy. Response bytes are decoded with the charset from the headers and parsed as
 * a JSONObject, where HEAD uses "{}". The status code is kept, and deliverResponse converts
 * everything through Call.fromJson. Failures become PermissionResult errors through toErrorResult,
 * each with a code and a string resource message.
 */
package cn.m4399.operate.support.network;

import cn.m4399.operate.PermissionCallback;
import cn.m4399.operate.Logger;
import cn.m4399.operate.PermissionResult;
import cn.m4399.operate.ResUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.ClientError;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestSender {

    public <T extends BaseModel> void enqueue(HttpRequestBuilder request, Class<T> modelClass,
                                              PermissionCallback<T> callback) {
        // Logs before queueing, so the printed request is what Volley will send.
        request.log();
        NetworkConfig.requestQueue.add(new ModelRequest<T>(request, modelClass, callback));
    }

    static PermissionResult<?> toErrorResult(VolleyError error) {
        error.printStackTrace();

        // The order matters: in Volley NoConnectionError extends NetworkError and ClientError
        // extends ServerError, so each subclass is tested before its parent. Types not listed here
        // fall through to the last branch.
        if (error instanceof AuthFailureError) {
            return new PermissionResult<>(181,
                    false, ResUtils.getString("m4399_network_error_auth_failure"));
        } else if (error instanceof ClientError) {
            return new PermissionResult<>(182, false,
                    ResUtils.getString("m4399_network_error_client"));
        } else if (error instanceof NoConnectionError) {
            return new PermissionResult<>(184,
                    false, ResUtils.getString("m4399_network_error_no_connection"));
        } else if (error instanceof NetworkError) {
            return new PermissionResult<>(183, false,
                    ResUtils.getString("m4399_network_error_network"));
        } else if (error instanceof ParseError) {
            return new PermissionResult<>(185, false,
                    ResUtils.getString("m4399_network_error_parse"));
        } else if (error instanceof ServerError) {
            return new PermissionResult<>(186, false,
                    ResUtils.getString("m4399_network_error_server"));
        } else if (error instanceof TimeoutError) {
            return new PermissionResult<>(187, false,
                    ResUtils.getString("m4399_network_error_timeout"));
        } else {
            return new PermissionResult<>(188, false,
                    ResUtils.getString("m4399_network_error_normal"));
        }
    }

    private static class ModelRequest<T extends BaseModel> extends Request<JSONObject> {
        HttpRequestBuilder request;
        Class<T> responseClass;
        PermissionCallback<T> callback;
        /**
         * Written in parseNetworkResponse and read in deliverResponse, which Volley calls after a
         * successful parse.
         */
        int statusCode;

        ModelRequest(HttpRequestBuilder request, Class<T> responseClass,
                     final PermissionCallback<T> callback) {
            // Volley errors, including ParseError from parseNetworkResponse, reach the callback
            // through toErrorResult.
            super(request.getMethodCode(), request.getFullUrl(),
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // 异常处理
                            callback.onResult(new PermissionResult<>(toErrorResult(error)));
                        }
                    });

            this.request = request;
            this.responseClass = responseClass;
            this.callback = callback;
            // Every queued request shares the retry policy held by NetworkConfig.
            setRetryPolicy(NetworkConfig.retryPolicy);
        }

        @Override
        protected synchronized void deliverResponse(JSONObject response) {
            if (callback != null) {
                callback.onResult(Call.fromJson(statusCode, response, responseClass));
            }
        }

        @Override
        public Map<String, String> getHeaders() {
            // Copies the builder's headers into a new HashMap on each call.
            return new HashMap<>(request.getHeaders());
        }

        @Override
        protected Map<String, String> getParams() {
            // Volley form-encodes these as the request body; with null or empty params it sends no
            // body.
            return request.getParams();
        }

        @Override
        protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
            try {
                String json;
                // HEAD responses carry no body, so an empty JSON object stands in for the data.
                if (request.getMethodCode() == Request.Method.HEAD) {
                    json = "{}";
                } else {
                    // parseCharset falls back to UTF-8 when Content-Type names no charset.
                    json = new String(response.data,
                            HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
                }

                Logger.e("\nResponse: %s, \n\tContent-length: %s \n\tHeaders:%s \n\tBody: %s",
                        response.statusCode, json.length(), response.headers, json);

                statusCode = response.statusCode;
                // JSONObject throws JSONException on a body that is not a JSON object, for example
                // an empty string or an array, and that becomes a ParseError below.
                return Response.success(new JSONObject(json),
                        HttpHeaderParser.parseCacheHeaders(response));
            } catch (UnsupportedEncodingException e) {
                // Both failures return a ParseError, which toErrorResult maps to its own error
                // code.
                return Response.error(new ParseError(e));
            } catch (JSONException je) {
                return Response.error(new ParseError(je));
            }
        }
    }
}
