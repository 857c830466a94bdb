package cn.m4399.operate;

/**
 * Creates fragments by class through their no-arg constructor; null on any failure.
 */
public class FragmentFactory {

    public static <T> T create(String className, Class<T> type) {
        try {
            return type.cast(Class.forName(className).newInstance());
        } catch (Exception e) {
            Logger.w("Cannot create %s: %s", className, e);
            return null;
        }
    }

    public static <T> T create(Class<T> clz) {
        return clz == null ? null : create(clz.getName(), clz);
    }
}
