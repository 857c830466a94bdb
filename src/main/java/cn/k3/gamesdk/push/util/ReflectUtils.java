/*
 * Reflection helpers that call methods by name and look up resource ids by name. Both call helpers
 * return null on failure: a missing method is ignored silently and other exceptions are logged. A
 * method that returns void also yields null.
 */
package cn.k3.gamesdk.push.util;

import android.content.Context;
import android.util.Log;

import java.lang.reflect.Method;

public class ReflectUtils {

    /**
     * 执行实例方法
     */
    public static Object callInstanceMethod(Object classInstance, String method, Class<?>[] classes, Object[] parameter) {
        Object result = null;
        if (classInstance != null){
            Class<?> receiver = classInstance.getClass();
            try {
                // getMethod finds only public methods, inherited ones included.
                Method execMethod = receiver.getMethod(method, classes);
                result = execMethod.invoke(classInstance, parameter);
            } catch(NoSuchMethodException e) {
            } catch (Exception e) {
                Log.e("ReflectUtils", "callMethod " + method + " reason=" + e + " " + e.getMessage());
            }
        }
        return result;
    }

    /**
     * 执行静态方法
     */
    public static Object callStaticMethod(Class<?> receiver, String method, Class<?>[] classes,  Object[] parameter) {
        Object result = null;
        try {
            // getDeclaredMethod finds private methods too, made callable by setAccessible, but
            // only those declared on this exact class.
            Method execMethod = receiver.getDeclaredMethod(method, classes);
            execMethod.setAccessible(true);
            result = execMethod.invoke(null, parameter);
        }catch(NoSuchMethodException e) {
        }catch (Exception e) {
            Log.e("ReflectUtils","callStaticMethod " + method + "," + e + " " + e.getMessage());
        }
        return result;
    }

    public static int getResourceId(Context context, String name, String type) {
        // Returns 0 when no resource of that name and type exists in the app's package.
        return context.getResources().getIdentifier(name, type,
                context.getPackageName());
    }

}
