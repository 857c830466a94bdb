package cn.draritro.gamesdk.api;

/**
 * Result of KKKGameSdk.checkPermission. An array is null when it would be empty.
 */
public interface PermissionCallBack {

    void checkPermissionResult(String[] allowed, String[] denied);
}
