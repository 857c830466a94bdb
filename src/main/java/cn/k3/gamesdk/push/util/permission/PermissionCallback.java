/*
 * Callback interface that receives the outcome of a permission request.
 */
package cn.k3.gamesdk.push.util.permission;

public interface PermissionCallback {

    /**
     * 授权结果回调
     */
    void onPermissionsResult(String[] permissions, String[] grantResults);

}
