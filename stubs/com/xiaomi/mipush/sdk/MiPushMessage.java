// Stand-in for the Xiaomi push SDK's message (com.xiaomi.mipush.sdk.MiPushMessage): a notification
// message's title and description, and the content the app's server gave it.
package com.xiaomi.mipush.sdk;

public class MiPushMessage {
    private final String title;
    private final String description;
    private final String content;

    public MiPushMessage(String title, String description, String content) {
        this.title = title;
        this.description = description;
        this.content = content;
    }

    public String getContent() {
        return content;
    }

    @Override
    public String toString() {
        return "title={" + title + "}, description={" + description + "}, content={" + content + "}";
    }
}
