/*
 * Stand-in for the NotchFit library (com.wcl.notchfit, served by no registry): fits an activity's
 * window to a display cutout (notch) and reports the notch. fit sets the window flags of the screen
 * type, lets the window reach into the cutout (API 28+, LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES),
 * then, posted to the decor view, reads the cutout from the window insets and calls back once, with
 * Build.MANUFACTURER. No cutout (or below API 28) gives not enabled, 0, 0. fitUnUse keeps the window
 * out of the cutout again (LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER).
 */
package com.wcl.notchfit;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;

import com.wcl.notchfit.args.NotchProperty;
import com.wcl.notchfit.args.NotchScreenType;
import com.wcl.notchfit.core.OnNotchCallBack;

public class NotchFit {

	/**
	 * FULL_SCREEN adds FLAG_FULLSCREEN, TRANSLUCENT adds FLAG_TRANSLUCENT_STATUS (API 19+), CUSTOM
	 * leaves the window flags to the caller.
	 */
	public static void fit(Activity activity, NotchScreenType type, final OnNotchCallBack callBack) {
		if (activity == null) return;
		Window window = activity.getWindow();
		if (type == NotchScreenType.FULL_SCREEN)
			window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		else if (type == NotchScreenType.TRANSLUCENT && Build.VERSION.SDK_INT >= 19)
			window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		if (Build.VERSION.SDK_INT >= 28)
			setCutoutMode(window, WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES);

		final View decor = window.getDecorView();
		decor.post(new Runnable() {
			public void run() {
				NotchProperty notch = readNotch(decor);
				if (callBack != null)
					callBack.onNotchReady(notch);
			}
		});
	}

	public static void fitUnUse(Activity activity) {
		if (activity == null || Build.VERSION.SDK_INT < 28) return;
		setCutoutMode(activity.getWindow(), WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER);
	}

	private static void setCutoutMode(Window window, int mode) {
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.layoutInDisplayCutoutMode = mode;
		window.setAttributes(lp);
	}

	/**
	 * The largest bounding rect of the cutout. Width runs along the edge that holds it and height
	 * into the screen, so a notch on the left or right edge (landscape) has its sides swapped.
	 */
	private static NotchProperty readNotch(View decor) {
		int width = 0;
		int height = 0;
		if (Build.VERSION.SDK_INT >= 28) {
			WindowInsets insets = decor.getRootWindowInsets();
			DisplayCutout cutout = (insets == null) ? null : insets.getDisplayCutout();
			if (cutout != null) {
				Rect notch = new Rect();
				for (Rect r : cutout.getBoundingRects()) {
					if (r.width() * r.height() > notch.width() * notch.height())
						notch = r;
				}
				boolean onSide = (cutout.getSafeInsetLeft() > 0 || cutout.getSafeInsetRight() > 0)
						&& cutout.getSafeInsetTop() == 0 && cutout.getSafeInsetBottom() == 0;
				width = onSide ? notch.height() : notch.width();
				height = onSide ? notch.width() : notch.height();
			}
		}
		return new NotchProperty(width > 0 && height > 0, width, height, Build.MANUFACTURER);
	}
}
