package cn.m4399.operate.support.app;

import android.view.View;
import android.widget.TextView;

import cn.m4399.operate.ResUtils;

/**
 * The title bar in a screen's layout: the title text m4399_nav_title and the back control
 * m4399_nav_return; either may be missing.
 */
class TitleBar {
    private final View root;

    TitleBar(View root) {
        this.root = root;
    }

    TitleBar setTitle(String title) {
        TextView text = root.findViewById(ResUtils.viewId("m4399_nav_title"));
        if (text != null) {
            text.setText(title);
        }
        return this;
    }

    void setBackListener(View.OnClickListener listener) {
        View back = root.findViewById(ResUtils.viewId("m4399_nav_return"));
        if (back != null) {
            back.setOnClickListener(listener);
        }
    }
}
