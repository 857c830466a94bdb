// Stand-in for the HeyTap (OPPO) push SDK's data message (com.heytap.msp.push.mode.DataMessage): the
// content of a pass-through message from the app's server.
package com.heytap.msp.push.mode;

public class DataMessage {
    private final String content;

    public DataMessage(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }

    @Override
    public String toString() {
        return "DataMessage{content='" + content + "'}";
    }
}
