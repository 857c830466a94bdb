package cn.m4399.operate;

/**
 * A one-shot result: of a permission request or of a network call.
 */
public interface PermissionCallback<T> {
    void onResult(PermissionResult<T> result);
}
