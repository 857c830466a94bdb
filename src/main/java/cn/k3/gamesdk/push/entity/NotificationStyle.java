/*
 * Holds the fields of one push notification and moves them in and out of an Android Intent as
 * extras. The Intent constructor and writeToIntent use the same nine extra keys, so an object
 * written to an Intent and read back keeps every field. Other code fills or reads it through the
 * setters and getters. A null Intent leaves everything unchanged in either direction.
 */
package cn.k3.gamesdk.push.entity;

import android.content.Intent;

public class NotificationStyle {
    private String title;
    private String body;
    private String bigText;
    /**
     * Raw int codes: no setter or the constructor checks their range, and a missing extra becomes
     * 0.
     */
    private int notifyType;
    private int receiptType;
    private int clickType;
    private String clickUrl;
    private String icon;
    private String packageName;

    public NotificationStyle() {
    }

    /**
     * Strings absent from the Intent become null and the three int fields fall back to 0, the same
     * values the no-argument constructor leaves.
     */
    public NotificationStyle(Intent data) {
        if (data != null) {
            this.title = data.getStringExtra("title");
            this.body = data.getStringExtra("body");
            this.bigText = data.getStringExtra("bigText");
            this.notifyType = data.getIntExtra("notifyType", 0);
            this.receiptType = data.getIntExtra("receiptType", 0);
            this.clickType = data.getIntExtra("clickType", 0);
            this.clickUrl = data.getStringExtra("clickUrl");
            this.icon = data.getStringExtra("icon");
            this.packageName = data.getStringExtra("packageName");
        }
    }

    /**
     * Overwrites any extras already stored under these keys; the ints are written as int extras,
     * so getIntExtra reads them back.
     */
    public void writeToIntent(Intent data) {
        if (data != null) {
            data.putExtra("title", this.title);
            data.putExtra("body", this.body);
            data.putExtra("bigText", this.bigText);
            data.putExtra("notifyType", this.notifyType);
            data.putExtra("receiptType", this.receiptType);
            data.putExtra("clickType", this.clickType);
            data.putExtra("clickUrl", this.clickUrl);
            data.putExtra("icon", this.icon);
            data.putExtra("packageName", this.packageName);
        }
    }

    /**
     * 通知的标题
     */
    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * 通知的描述
     */
    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    /**
     * 富文本
     */
    public void setBigText(String bigText) {
        // bigText has no getter here, so it is read back only through an Intent or toString.
        this.bigText = bigText;
    }

    /**
     * 通知类型
     */
    public int getNotifyType() {
        return notifyType;
    }

    public void setNotifyType(int notifyType) {
        this.notifyType = notifyType;
    }

    /**
     * 回执类型
     */
    public int getReceiptType() {
        return receiptType;
    }

    public void setReceiptType(int receiptType) {
        this.receiptType = receiptType;
    }

    /**
     * 点击后的动作
     */
    public int getClickType() {
        return clickType;
    }

    public void setClickType(int clickType) {
        this.clickType = clickType;
    }

    public String getClickUrl() {
        return clickUrl;
    }

    public void setClickUrl(String clickUrl) {
        this.clickUrl = clickUrl;
    }

    /**
     * 显示的图标
     */
    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    /**
     * 包名
     */
    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    @Override
    public String toString() {
        // Null strings appear as the text null inside the quotes, for example title='null'.
        return "KKKNotificationStyle{" +
                "title='" + title + '\'' +
                ", body='" + body + '\'' +
                ", bigText='" + bigText + '\'' +
                ", notifyType=" + notifyType +
                ", receiptType=" + receiptType +
                ", clickType=" + clickType +
                ", clickUrl='" + clickUrl + '\'' +
                ", icon='" + icon + '\'' +
                ", packageName='" + packageName + '\'' +
                '}';
    }
}
