/*
 * Inflates the copy-order panel shown in the long-press dialog and forwards clicks on its paste
 * and cancel buttons to one EditorListener supplied by the caller.
 */
package cn.m4399.operate.recharge.ui.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import cn.m4399.operate.ResUtils;

/**
 * 充值记录，复制订单
 */
public class RecordEditor extends LinearLayout {

    public RecordEditor(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(ResUtils.layoutId("m4399_rec_sec_record_editor"), this);
    }

    public interface EditorListener {
        void onPaste();

        void onCancel();
    }

    /**
     * Binds both buttons to the listener. A null listener, or a button id missing from the layout,
     * leaves that button with no handler. Calling this again replaces the earlier handlers.
     */
    public void setEditor(final EditorListener listener) {
        Button pasteBtn = this.findViewById(ResUtils.viewId("btn_paste"));
        if (pasteBtn != null && listener != null) {
            pasteBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onPaste();
                }
            });
        }

        Button cancelBtn = this.findViewById(ResUtils.viewId("btn_cancel"));
        if (cancelBtn != null && listener != null) {
            cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onCancel();
                }
            });
        }
    }
}
