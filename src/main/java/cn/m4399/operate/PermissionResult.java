package cn.m4399.operate;

/**
 * A code, whether it succeeded, a message and the data. 16 is success (a granted permission, a
 * parsed reply); 181 to 188 are network errors.
 */
public class PermissionResult<T> {
    public static final int OK = 16;

    private final int code;
    private final boolean success;
    private final String message;
    private final T data;

    public PermissionResult(int code, boolean success, String message, T data) {
        this.code = code;
        this.success = success;
        this.message = message;
        this.data = data;
    }

    public PermissionResult(int code, boolean success, String message) {
        this(code, success, message, null);
    }

    /** The same outcome without the data, e.g. an error for a call of another data type. */
    public PermissionResult(PermissionResult<?> other) {
        this(other.code, other.success, other.message, null);
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }

    @Override
    public String toString() {
        return code + " " + (success ? "ok" : "failed") + " " + message + (data != null ? " " + data : "");
    }
}
