package cn.k3.gamesdk.push.api;

/**
 * Receives the device id that the push server assigns on registration.
 */
public interface TokenCallback {
    void onResult(String deviceId);
}
