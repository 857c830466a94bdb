/*
 * Collects seven push-message strings through setters and writes them out as Intent extras under
 * fixed key names. Of these fields, only taskId can be read back.
 */
package cn.k3.gamesdk.push.entity;

import android.content.Intent;

/**
 * A parsed push message, handed to the game's receiver as Intent extras.
 */
public class KKKPushMessage {
    /**
     * Every field starts null and stays null unless its setter runs.
     */
    private String appId;
    private String packageName;
    private String deviceId;
    private String taskId;
    private String title;
    private String content;
    private String payload;

    public KKKPushMessage() {
    }

    /**
     * Writes all seven keys even when their values are null, and returns the same Intent for
     * chaining, or null when given null. Receivers must read the extras by these exact names.
     */
    public Intent toIntent(Intent data) {
        if (data != null) {
            data.putExtra("appId", this.appId);
            data.putExtra("packageName", this.packageName);
            data.putExtra("deviceId", this.deviceId);
            data.putExtra("taskId", this.taskId);
            data.putExtra("title", this.title);
            data.putExtra("content", this.content);
            data.putExtra("payload", this.payload);
        }
        return data;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setPayload(String payload) {
        this.payload = payload;
    }

    @Override
    public String toString() {
        return "KKKPushMessage{" +
                "appId='" + appId + '\'' +
                ", packageName='" + packageName + '\'' +
                ", deviceId='" + deviceId + '\'' +
                ", taskId='" + taskId + '\'' +
                ", title='" + title + '\'' +
                ", content='" + content + '\'' +
                ", payload='" + payload + '\'' +
                '}';
    }
}
