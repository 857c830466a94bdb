/*
 * Resolves resource names to ids at runtime through getIdentifier in the package of SdkContext's
 * context. Every call therefore needs SdkContext.init first. The typed methods differ only in the
 * resource type they pass.
 */
package cn.m4399.operate;

import android.content.Context;

/**
 * Resource ids by name, looked up in the app's package, and strings.
 */
public class ResUtils {

    /**
     * Returns 0 when no resource has that name and type. getString(0) then throws
     * Resources.NotFoundException.
     */
    private static int id(String name, String type) {
        Context context = SdkContext.getContext();
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int layoutId(String name) {
        return id(name, "layout");
    }

    public static int viewId(String name) {
        return id(name, "id");
    }

    public static int stringId(String name) {
        return id(name, "string");
    }

    public static int drawableId(String name) {
        return id(name, "drawable");
    }

    /** The name as declared, with dots, e.g. "m4399.Theme.Dialog.Base". */
    public static int styleId(String name) {
        return id(name, "style");
    }

    public static int colorId(String name) {
        return id(name, "color");
    }

    public static int dimenId(String name) {
        return id(name, "dimen");
    }

    public static String getString(int resId) {
        return SdkContext.getContext().getString(resId);
    }

    /**
     * Resolves the name to an id, then the id to text, so an unknown name fails at the second
     * step.
     */
    public static String getString(String name) {
        return getString(stringId(name));
    }
}
