/*
 * Builds one row of the recharge-record list. The record-taking constructor inflates the row
 * layout, picks an alternating background by position, fills four text cells from the
 * RechargeRecord and installs a long-press handler. A long press opens a BaseDialog holding a
 * RecordEditor: its paste button copies the full order id, dismisses the dialog and shows a toast,
 * and its cancel button only dismisses. The two framework-style constructors only inflate the
 * layout and leave record null, so only the three-argument constructor produces a filled row.
 */
package cn.m4399.operate.recharge.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.m4399.operate.ClipboardUtils;
import cn.m4399.operate.ResUtils;
import cn.m4399.operate.TimeUtils;
import cn.m4399.operate.ToastUtils;
import cn.m4399.operate.common.control.BaseDialog;
import cn.m4399.operate.recharge.model.RechargeRecord;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 充值记录，一个订单单元格（包含长按事件的处理逻辑）
 */
public class OrderRecordRow extends LinearLayout {

    /**
     * Set once by the three-argument constructor, then read by the text setters and by the paste
     * callback after a long press.
     */
    private RechargeRecord record;

    public OrderRecordRow(Context context) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(ResUtils.layoutId("m4399_rec_item_record_row"), this);
    }

    public OrderRecordRow(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(ResUtils.layoutId("m4399_rec_item_record_row"), this);
    }

    public OrderRecordRow(Context context, RechargeRecord record, int position) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View row = inflater.inflate(ResUtils.layoutId("m4399_rec_item_record_row"), this);

        // Odd positions get the header background and even ones the gray body background, so rows
        // 0, 1, 2 come out gray, header, gray; applyStripe uses the same parity for each cell.
        if (position % 2 == 1) {
            row.setBackgroundResource(ResUtils.drawableId("m4399_rec_record_header_bg"));
        } else {
            row.setBackgroundResource(ResUtils.drawableId("m4399_rec_record_body_gray_bg"));
        }

        // record must be assigned before setItemText runs, because every cell reads it.
        this.record = record;
        setItemText(position);

        // 长按某一条充值记录，弹出提示复制订单号
        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                final RecordEditor editor = new RecordEditor(getContext());
                final BaseDialog dialog = new BaseDialog.Builder(getContext()).setTheme(ResUtils.styleId("m4399.Theme.Dialog.Base"))
                        .setContentView(editor).setCancelable(true).create();
                editor.setEditor(new RecordEditor.EditorListener() {
                    @Override
                    public void onPaste() {
                        // Copies the whole order id, not the twelve-character slice shown in the
                        // row.
                        ClipboardUtils.copy(OrderRecordRow.this.record.getOrderId());
                        dialog.dismiss();
                        ToastUtils.show(ResUtils.stringId("m4399_rec_record_editor_operation_result"));
                    }

                    @Override
                    public void onCancel() {
                        dialog.dismiss();
                    }
                });
                dialog.show();
                return false;
            }
        });
    }

    /**
     * Picks a pattern string by which day the creation time falls in, measured from the start of
     * today given by TimeUtils, then formats that time with it. createTime is parsed as epoch
     * milliseconds, so it must be a numeric string; anything else throws NumberFormatException.
     * Example with today starting at T: T+90,000,000 is after today, T+3,600,000 is today, T-1,000
     * and T-86,400,000 are yesterday, and T-86,400,001 is before yesterday.
     */
    private String getFormattedTime() {
        long timeToday = TimeUtils.getTodayStart(getContext());
        long timeItem = Long.valueOf(record.getCreateTime());

        // 按时间段选择显示格式：今天之后，今天，昨天，昨天之前
        long timeAfterToday = timeToday + 1000 * 60 * 60 * 24;
        String formatter;
        if (timeItem >= timeAfterToday) {
            // [timeAfterToday, ...) 今天之后
            formatter = ResUtils.getString(ResUtils.stringId("m4399_rec_time_formatter_after_today"));
        } else if (timeItem < timeAfterToday && timeItem >= timeToday) {
            // [timeToday, timeAfterToday) 今天
            formatter = ResUtils.getString(ResUtils.stringId("m4399_rec_time_formatter_today"));
        } else if (timeItem < timeToday && timeItem >= timeToday - 1000 * 60 * 60 * 24) {
            // [timeToday - 一天, timeToday) 昨天
            formatter = ResUtils.getString(ResUtils.stringId("m4399_rec_time_formatter_yestoday"));
        } else {
            // 昨天之前
            formatter = ResUtils.getString(ResUtils.stringId("m4399_rec_time_formatter_before_yestorday"));
        }

        // Locale.CHINA fixes month and weekday names to that locale whatever the device language.
        SimpleDateFormat format = new SimpleDateFormat(formatter, Locale.CHINA);
        return format.format(new Date(Long.parseLong(record.getCreateTime())));
    }

    private void setItemText(int position) {
        TextView tvPtime = findViewById(ResUtils.viewId("tv_record_ptime"));
        applyStripe(tvPtime, position);
        if (tvPtime != null) {
            tvPtime.setText(getFormattedTime());
        }

        TextView tvPorder = findViewById(ResUtils.viewId("tv_record_porder"));
        applyStripe(tvPorder, position);
        if (tvPorder != null) {
            // Shows characters 6 through 17 of the order id. The id must be at least 18 characters
            // long, or substring throws StringIndexOutOfBoundsException.
            tvPorder.setText(record.getOrderId().substring(6, 18));
        }

        TextView tvPstate = findViewById(ResUtils.viewId("tv_record_pstate"));
        applyStripe(tvPstate, position);
        if (tvPstate != null) {
            // The text is the state's toString. Only code 3 sets a color, so every other state
            // keeps the layout's text color.
            tvPstate.setText(record.getState().toString());
            // 状态码为 3 时，文字使用主色
            if (record.getState().getCode() == 3) {
                tvPstate.setTextColor(getContext().getResources().getColor(ResUtils.colorId("m4399_ope_color_primary")));
            }
        }

        TextView tvPmoney = findViewById(ResUtils.viewId("tv_record_pmoney"));
        applyStripe(tvPmoney, position);
        if (tvPmoney != null) {
            tvPmoney.setText(record.getMoney());
        }
    }

    /**
     * Colors each cell by the same parity as the row: white for odd positions, the
     * m4399_rec_color_black_f6f6f6 resource for even ones.
     */
    private void applyStripe(TextView text, int position) {
        if (position % 2 == 1) {
            text.setBackgroundColor(getContext().getResources().getColor(ResUtils.colorId("m4399_rec_color_white")));
        } else {
            text.setBackgroundColor(getContext().getResources().getColor(ResUtils.colorId("m4399_rec_color_black_f6f6f6")));
        }
    }
}
