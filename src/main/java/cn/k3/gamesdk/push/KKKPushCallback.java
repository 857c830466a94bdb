package cn.k3.gamesdk.push;

/**
 * Result of a tag request: success flag and the server's or the checks' message.
 */
public interface KKKPushCallback {
    void finish(boolean success, String message);
}
