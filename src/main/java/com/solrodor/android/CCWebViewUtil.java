package com.solrodor.android;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

/**
 * One WebView over the game, in the content FrameLayout of CCMirrorBridge.GetActivity(). Unity
 * calls from its own thread, so every call is posted to the UI thread, where the view is made and
 * changed in call order. Margins and visibility set before createWebView apply when it is made.
 */
class CCWebViewUtil {

	private static final String LogTag = "Unity";
	private static CCWebViewUtil sInstance = null;

	private WebView mWebView = null;
	private int mMarginLeft, mMarginTop, mMarginRight, mMarginBottom;
	private boolean mVisible = true;

	static synchronized CCWebViewUtil getInstance() {
		if (sInstance == null)
			sInstance = new CCWebViewUtil();
		return sInstance;
	}

	/**
	 * Makes the WebView once per activity and puts it on top of the activity's content, filling it
	 * less the margins.
	 */
	void createWebView() {
		final Activity activity = CCMirrorBridge.GetActivity();
		if (activity == null) return;
		activity.runOnUiThread(new Runnable() {
			public void run() {
				if (mWebView != null) {
					if (mWebView.getContext() == activity) return;
					removeWebView();	// left over from an earlier activity
				}
				WebView webView = new WebView(activity);
				webView.getSettings().setJavaScriptEnabled(true);
				// Pages and their links load in this view, not in a browser.
				webView.setWebViewClient(new WebViewClient());
				webView.setVisibility(mVisible ? View.VISIBLE : View.GONE);
				FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				lp.setMargins(mMarginLeft, mMarginTop, mMarginRight, mMarginBottom);
				ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
				content.addView(webView, lp);
				mWebView = webView;
				Log.i(LogTag, "createWebView");
			}
		});
	}

	void destroyWebView() {
		Activity activity = CCMirrorBridge.GetActivity();
		if (activity == null) return;
		activity.runOnUiThread(new Runnable() {
			public void run() {
				removeWebView();
			}
		});
	}

	/**
	 * Ignored while there is no WebView.
	 */
	void loadUrl(final String url) {
		Activity activity = CCMirrorBridge.GetActivity();
		if (activity == null) return;
		activity.runOnUiThread(new Runnable() {
			public void run() {
				if (mWebView == null || url == null || url.isEmpty()) return;
				Log.i(LogTag, "loadUrl " + url);
				mWebView.loadUrl(url);
			}
		});
	}

	/**
	 * Margins in pixels from the edges of the activity's content.
	 */
	void setWebViewMargins(final int left, final int top, final int right, final int bottom) {
		Activity activity = CCMirrorBridge.GetActivity();
		if (activity == null) return;
		activity.runOnUiThread(new Runnable() {
			public void run() {
				mMarginLeft = left;
				mMarginTop = top;
				mMarginRight = right;
				mMarginBottom = bottom;
				if (mWebView == null) return;
				FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mWebView.getLayoutParams();
				lp.setMargins(left, top, right, bottom);
				mWebView.setLayoutParams(lp);
			}
		});
	}

	void setWebViewVisibility(final boolean bShow) {
		Activity activity = CCMirrorBridge.GetActivity();
		if (activity == null) return;
		activity.runOnUiThread(new Runnable() {
			public void run() {
				mVisible = bShow;
				if (mWebView != null)
					mWebView.setVisibility(bShow ? View.VISIBLE : View.GONE);
			}
		});
	}

	// On the UI thread only.
	private void removeWebView() {
		if (mWebView == null) return;
		ViewGroup parent = (ViewGroup) mWebView.getParent();
		if (parent != null)
			parent.removeView(mWebView);
		mWebView.destroy();
		mWebView = null;
		Log.i(LogTag, "destroyWebView");
	}
}
