/*
 * Holds one alarm's five strings and copies them to and from Intent extras under fixed key names.
 * A message written with toIntent reads back the same through the Intent constructor.
 */
package cn.k3.gamesdk.push.entity;

import android.content.Intent;

/**
 * Local alarm set by the game, carried in Intent extras from setAlarm to the alarm receiver and
 * on to the game's receiver.
 */
public class KKKAlarmMessage {
    private String messageId;
    private String title;
    private String content;
    private String payload;
    /**
     * The four-argument constructor leaves this null. Only setPackageName or the Intent
     * constructor fills it. Until then toIntent writes the packageName extra with a null value.
     */
    private String packageName;

    /**
     * @param messageId 闹钟唯一标识
     * @param title     通知标题
     * @param content   通知内容
     * @param payload   透传给游戏的数据
     */
    public KKKAlarmMessage(String messageId, String title, String content, String payload) {
        this.messageId = messageId;
        this.title = title;
        this.content = content;
        this.payload = payload;
    }

    /**
     * Reads the extras that toIntent writes.
     */
    public KKKAlarmMessage(Intent data) {
        // A null Intent leaves every field null rather than failing. Any extra that is absent also
        // reads as null.
        if (data != null) {
            this.messageId = data.getStringExtra("messageId");
            this.title = data.getStringExtra("title");
            this.content = data.getStringExtra("content");
            this.payload = data.getStringExtra("payload");
            this.packageName = data.getStringExtra("packageName");
        }
    }

    /**
     * Writes all five extras into the given Intent, replacing any with the same keys, and returns
     * that same Intent so the call can be chained. A null Intent is returned unchanged.
     */
    public Intent toIntent(Intent data) {
        if (data != null) {
            data.putExtra("messageId", this.messageId);
            data.putExtra("title", this.title);
            data.putExtra("content", this.content);
            data.putExtra("payload", this.payload);
            data.putExtra("packageName", this.packageName);
        }
        return data;
    }

    public String getMessageId() {
        return messageId;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getPayload() {
        return payload;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    @Override
    public String toString() {
        return "KKKAlarmMessage{" +
                "messageId='" + messageId + '\'' +
                ", title='" + title + '\'' +
                ", content='" + content + '\'' +
                ", payload='" + payload + '\'' +
                ", packageName='" + packageName + '\'' +
                '}';
    }
}
