// Stand-in for Huawei Games' float window (com.huawei.hms.jos.games.buoy.BuoyClient): a small "HW" button over the
// activity's content while shown.
package com.huawei.hms.jos.games.buoy;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class BuoyClient {
    private static final String TAG = "hms_buoy";

    private final Activity activity;

    public BuoyClient(Activity activity) {
        this.activity = activity;
    }

    /**
     * Unlike Huawei's float window, this is a plain view inside the activity's content, with no
     * tap action.
     */
    public void showFloatWindow() {
        ViewGroup content = activity.findViewById(android.R.id.content);
        if (content == null || content.findViewWithTag(TAG) != null) {
            return;
        }
        TextView buoy = new TextView(activity);
        buoy.setTag(TAG);
        buoy.setText("HW");
        buoy.setTextColor(Color.WHITE);
        buoy.setBackgroundColor(Color.rgb(207, 10, 44));
        buoy.setGravity(Gravity.CENTER);
        content.addView(buoy, new FrameLayout.LayoutParams(96, 96, Gravity.START | Gravity.CENTER_VERTICAL));
    }

    public void hideFloatWindow() {
        ViewGroup content = activity.findViewById(android.R.id.content);
        if (content != null && content.findViewWithTag(TAG) != null) {
            content.removeView(content.findViewWithTag(TAG));
        }
    }
}
