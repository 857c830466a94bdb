/*
 * Static helpers for the push code. They read manifest meta-data, decide a debug switch, keep
 * name/value strings in the app's own content provider, check process state through
 * ActivityManager, and open the app, a URL or an in-app page. saveCache and getCache build the
 * same provider URI from the package name, and the long variants wrap them as decimal text. The
 * debug check works down a fixed order: meta-data first, then an own.txt file on external storage,
 * then a properties file.
 */
package cn.k3.gamesdk.push.util;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PushUtils {

    /**
     * Returns null when the key is absent and "" when the lookup throws, for example when metaData
     * is null. An Integer 5 becomes "5", and any other type uses toString, so a Boolean gives
     * "true".
     */
    public static String getMetaData(Context context, String key) {
        String value = "";
        try {
            Object obj = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData.get(key);
            if (obj == null) {
                value = null;
            } else if (obj instanceof String) {
                value = (String) obj;
            } else if (obj instanceof Integer) {
                value = obj + "";
            } else {
                value = obj.toString();
            }
        } catch (Exception e) {
            // The exception is swallowed, so the caller gets "" rather than an error.
            e.printStackTrace();
        }
        return value;
    }

    /**
     * 根据 key 判断 JSONObject 是否有这个 key，以及 values 不为 "[]"
     */
    public static boolean hasJsonKey(JSONObject json, String key) throws JSONException {
        // optString turns an empty JSONArray into "[]", so a key that holds an empty array counts
        // as missing, the same as an absent key.
        if (null == json
                || TextUtils.isEmpty(key)
                || !json.has(key)
                || TextUtils.equals(json.optString(key), "[]")) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Meta-data PUSH_OWN_DEBUG equal to "1" wins outright. Without it, isFuseOwnDebug decides when
     * storage is unavailable, read permission is missing or own.txt is absent. When own.txt
     * exists, only its text decides and the properties file is not read.
     */
    public static boolean isOwnDebug(Context context) {
        if (TextUtils.equals(getMetaData(context, "PUSH_OWN_DEBUG"), "1")) {
            return true;
        } else if (!DeviceUtils.isStorageAvailable()) {
            return isFuseOwnDebug(context);
        } else if (!ResourceUtils.hasPermission(context,
                Manifest.permission.READ_EXTERNAL_STORAGE)) {
            return isFuseOwnDebug(context);
        } else {
            String filePath = Environment.getExternalStorageDirectory() + "/own.txt";
            File file = new File(filePath);
            if (!file.exists()) {
                return isFuseOwnDebug(context);
            } else {
                String fileText = ResourceUtils.readFileText(filePath);
                // The text is trimmed first, so "own\n" is accepted, but the comparison is
                // case-sensitive, so "OWN" is not.
                boolean own = !TextUtils.isEmpty(fileText) && fileText.trim().equals("own");
                return own;
            }
        }
    }

    public static boolean isFuseOwnDebug(Context context) {
        // Boolean.parseBoolean accepts "true" in any letter case. Any other non-empty value, such
        // as "1", gives false, and an empty or null value also gives false.
        String value = PropertiesUtils.readProperty(context, "fuse_cfg.properties", "FUSE_OWN_DEBUG");
        if (!TextUtils.isEmpty(value)) {
            boolean own = Boolean.parseBoolean(value);
            return own;
        } else {
            return false;
        }
    }

    public static void saveCache(Context context, String name, String value) {
        if (null == context || TextUtils.isEmpty(name)) {
            return;
        }
        try {
            // The authority is the package name plus ".kkkpushprovider". getCache builds the
            // identical string, so both must change together.
            Uri uri = Uri.parse("content://" + context.getPackageName() + ".kkkpushprovider/t_config");
            PushLog.logVerboseDebugOnly("saveCache -> " + name + "=" + value);
            ContentValues values = new ContentValues();
            values.put("value", value);
            // This is an upsert: rows whose name matches are updated first, and a new row is
            // inserted only when no row changed. The name column is added to values only after the
            // update, so the update never rewrites it.
            int count = context.getContentResolver().update(uri, values, "name=?", new String[]{name});
            if (count == 0) {
                values.put("name", name);
                context.getContentResolver().insert(uri, values);
            }
        } catch (Exception e) {
            // A failure, such as a missing provider, is only printed, and nothing is stored.
            e.printStackTrace();
        }
    }

    /**
     * Returns null, not defaultValue, for a null context, an empty name or any exception,
     * including a null cursor. When no row matches it returns defaultValue. When several rows
     * match, the loop keeps overwriting, so the last row's value is returned.
     */
    public static String getCache(Context context, String name, String defaultValue) {
        if (null == context || TextUtils.isEmpty(name)) {
            return null;
        }
        String result = defaultValue;
        try {
            Uri uri = Uri.parse("content://" + context.getPackageName() + ".kkkpushprovider/t_config");
            Cursor cursor = context.getContentResolver().query(uri, null, "name=?", new String[]{name}, null);
            while (cursor.moveToNext()) {
                result = cursor.getString(cursor.getColumnIndex("value"));
            }
            cursor.close();
            PushLog.logVerboseDebugOnly("getCache -> " + name + "=" + result);
        } catch (Exception e) {
            e.printStackTrace();
            result = null;
        }
        return result;
    }

    public static void saveCacheLong(Context context, String name, long value) {
        // Stored as decimal text, for example 1500 becomes "1500".
        saveCache(context, name, value + "");
    }

    public static long getCacheLong(Context context, String name, long defaultValue) {
        long time = defaultValue;
        // Passing null as the default means a missing row comes back empty, which the check below
        // sends to defaultValue.
        String timeStr = getCache(context, name, null);
        if (!TextUtils.isEmpty(timeStr)) {
            try {
                // Non-numeric text such as "12a" throws here, and time keeps defaultValue.
                time = Long.parseLong(timeStr);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return time;
    }

    /**
     * 判断是否是主进程
     */
    public static boolean isMainProcess(Application application) {
        // Finds the entry for this pid and treats it as the main process only when its name equals
        // the package name, so a process such as "pkg:push" gives false. A missing manager, an
        // empty list or an exception also gives false.
        boolean result = false;
        try {
            int pid = android.os.Process.myPid();
            ActivityManager manager = (ActivityManager) application.getSystemService(Context.ACTIVITY_SERVICE);
            if (null == manager) {
                return false;
            }
            List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = manager.getRunningAppProcesses();
            if (runningAppProcesses == null || runningAppProcesses.size() <= 0) {
                return false;
            }
            for (ActivityManager.RunningAppProcessInfo info : runningAppProcesses) {
                if (null == info) {
                    continue;
                }
                if (info.pid == pid) {
                    result = TextUtils.equals(info.processName, application.getPackageName());
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * True when any running process whose name is exactly the package name has
     * IMPORTANCE_FOREGROUND. The loop only ever sets true, so a later entry cannot clear an
     * earlier match.
     */
    public static boolean isForeground(Context context) {
        boolean result = false;
        if (null == context) {
            PushLog.logVerboseDebugOnly("isForeground -> " + result);
            return result;
        }
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (null == manager) {
            return result;
        }
        List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = manager.getRunningAppProcesses();
        if (runningAppProcesses == null || runningAppProcesses.size() <= 0) {
            return result;
        }
        for (ActivityManager.RunningAppProcessInfo info : runningAppProcesses) {
            if (null == info) {
                continue;
            }
            if (TextUtils.equals(info.processName, context.getPackageName()) &&
                    ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND == info.importance) {
                result = true;
            }
        }
        PushLog.logVerboseDebugOnly("isForeground -> " + result);
        return result;
    }

    /**
     * 启动当前应用
     */
    public static void startApp(Context context, String tag) {
        if (context == null) {
            Log.e("AcmeGamePush", "startApp -> context is null");
            return;
        }
        try {
            String packageName = context.getPackageName();
            PackageManager pm = context.getPackageManager();
            // For a package that cannot be found, getPackageInfo throws NameNotFoundException,
            // which the catch below logs. That is the only exception caught here, so other
            // failures from startActivity reach the caller.
            PackageInfo packageinfo = context.getPackageManager().getPackageInfo(packageName, 0);
            if (packageinfo != null) {
                Intent launchIntent = pm.getLaunchIntentForPackage(packageName);
                context.startActivity(launchIntent);
                Log.v("AcmeGamePush", "startApp -> packageName=" + packageName);
            } else {
                Log.e("AcmeGamePush", "startApp -> 未安装");
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            Log.e("AcmeGamePush", "startApp -> 异常, errMsg=" + e.getMessage());
        }
    }

    public static void openUrl(Context context, String url) {
        String tag = "AcmeGamePush";
        Log.e(tag, "openUrl");
        if (context == null) {
            Log.e(tag, "openUrl -> context is null");
            return;
        }
        if (TextUtils.isEmpty(url)) {
            Log.e(tag, "openUrl -> url is empty");
            return;
        }
        try {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // NEW_TASK lets the activity start from a non-activity context. Failures such as no
            // app able to handle the URL are caught and logged.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            Log.v(tag, "openUrl -> url=" + url);
        } catch (Exception e) {
            Log.e(tag, "打开链接异常：" + e.getMessage());
            e.printStackTrace();
        }
    }

    public static void openPage(Context context, String page) {
        String tag = "AcmeGamePush";
        Log.e(tag, "openPage");
        if (context == null) {
            Log.e(tag, "openPage -> context is null");
            return;
        }
        if (TextUtils.isEmpty(page)) {
            Log.e(tag, "openPage -> page is empty");
            return;
        }
        Intent intent = new Intent();
        try {
            // If the class cannot be loaded, this throws before setComponent runs, so the URI
            // attempt has no component and no NEW_TASK flag.
            Class.forName(page);
            intent.setComponent(new ComponentName(context.getPackageName(), page));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            Log.v(tag, "openPage -> page=" + page);
        } catch (Exception e) {
            Log.e(tag, "打开应用内特定页面异常：" + e.getMessage());
            e.printStackTrace();
            // 解析
            try {
                intent.setData(Uri.parse(page));
                context.startActivity(intent);
                Log.v(tag, "openPage -> page=" + page);
            } catch (Exception e1) {
                Log.e(tag, "打开应用内特定页面异常：" + e1.getMessage());
                e1.printStackTrace();
                try {
                    // setFlags replaces all existing flags with NEW_TASK before the last attempt.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
        }
    }

}
