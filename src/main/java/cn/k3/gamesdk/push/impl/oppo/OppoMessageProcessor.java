/*
 * Routes an OPPO message content string. It first tries to read the string as an intent URI and
 * checks whether any activity can handle it. Only when none can does it fall back to a JSON branch
 * or a command branch, chosen by whether the string parses as a JSONObject or starts with
 * "command". Exceptions inside the routing are printed and swallowed.
 */
package cn.k3.gamesdk.push.impl.oppo;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.net.URISyntaxException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OppoMessageProcessor {
    /**
     * 处理消息
     *
     * @param context
     * @param content
     */
    public static void handleMessage(Context context, String content) {
        // A parse failure leaves intent null, which canResolveIntent reports as not resolvable, so
        // the content goes to the fallbacks.
        Intent intent = null;
        try {
            intent = Intent.parseUri(content, Intent.URI_INTENT_SCHEME);
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        try {
            // A resolvable intent ends processing here; this method does not start it.
            boolean canResolve = canResolveIntent(context, intent);
            if (!canResolve) {
                // JSON is checked before the command prefix, so JSON text never reaches the
                // command branch.
                if (isJson(content)) {
                    handleJsonMessage(context, content);
                } else if (content.startsWith("command")) {
                    handleCommand(context, content);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 处理命令
     *
     * @param context
     * @param actionCommand
     */
    private static void handleCommand(Context context, String actionCommand) {

    }

    /**
     * 处理 json 消息
     *
     * @param context
     * @param content
     */
    private static void handleJsonMessage(final Context context, String content) throws JSONException {
        JSONObject jsonObject = new JSONObject(content);
        String actionUrl = jsonObject.optString("actionUrl");
        String actionActivity = jsonObject.optString("actionActivity");
        String logoUrl = jsonObject.optString("logoUrl");
        String title = jsonObject.optString("title");
        String subTitle = jsonObject.optString("content");
        JSONObject actionParams = jsonObject.optJSONObject("actionParams");
    }

    /**
     * 判断是否可以运行这个intent
     *
     * @param context
     * @param intent
     * @return
     */
    private static boolean canResolveIntent(Context context, Intent intent) {
        boolean canResolve = false;
        if (null != intent) {
            List<ResolveInfo> list = context.getPackageManager()
                    .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            // True only when at least one activity matches with MATCH_DEFAULT_ONLY, meaning the
            // activity must accept the default category.
            if (null != list && list.size() > 0) {
                canResolve = true;
            }
        }
        return canResolve;
    }


    /**
     * 是否是 json
     *
     * @param content
     * @return
     */
    private static boolean isJson(String content) {
        try {
            // Any exception thrown while parsing is printed and yields false.
            new JSONObject(content);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
