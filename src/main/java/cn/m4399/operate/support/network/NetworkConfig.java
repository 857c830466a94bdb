package cn.m4399.operate.support.network;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.RetryPolicy;

/**
 * The shared Volley queue, which the SDK's caller sets (e.g. Volley.newRequestQueue), and the
 * retry policy of every request.
 */
public class NetworkConfig {
    public static RequestQueue requestQueue;
    public static RetryPolicy retryPolicy = new DefaultRetryPolicy();
}
