package cn.k3.game.push;

import android.content.Context;
import android.util.Log;

import cn.k3.gamesdk.push.KKKPushCallback;
import cn.k3.gamesdk.push.KKKPushSdk;
import cn.k3.gamesdk.push.entity.KKKAlarmMessage;

import com.solrodor.android.CCMirrorBridge;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Example caller of the push SDK's game-facing calls, as the game would make them (public statics that
 * Unity can call); each logs what comes back.
 */
public class PushExample {
    private static final String TAG = "KKKGamePush";

    /**
     * @param tags tag ids separated by commas, e.g. "1,2,3"
     */
    public static void bindTag(String tags) {
        KKKPushSdk.getInstance().bindTag(context(), parseTags(tags), result("bindTag"));
    }

    public static void unbindTag(String tags) {
        KKKPushSdk.getInstance().unbindTag(context(), parseTags(tags), result("unbindTag"));
    }

    /**
     * An alarm the given seconds from now (a negative number lies in the past).
     */
    public static void setAlarm(String messageId, String title, String content, String payload, int seconds,
                                boolean notifyForeground, int notifyType) {
        Calendar time = Calendar.getInstance();
        time.add(Calendar.SECOND, seconds);
        Log.i(TAG, "setAlarm " + messageId + " at " + time.getTime() + " notifyType=" + notifyType);
        KKKPushSdk.getInstance().setAlarm(context(), new KKKAlarmMessage(messageId, title, content, payload), time,
                notifyForeground, notifyType);
    }

    public static void cancelAlarm(String messageId) {
        Log.i(TAG, "cancelAlarm " + messageId);
        KKKPushSdk.getInstance().cancelAlarm(context(), messageId);
    }

    private static Context context() {
        return CCMirrorBridge.GetAppContext();
    }

    private static List<Integer> parseTags(String tags) {
        List<Integer> list = new ArrayList<>();
        for (String tag : tags.split(",")) {
            if (!tag.trim().isEmpty()) {
                list.add(Integer.parseInt(tag.trim()));
            }
        }
        return list;
    }

    private static KKKPushCallback result(final String call) {
        return new KKKPushCallback() {
            @Override
            public void finish(boolean success, String message) {
                Log.i(TAG, call + " finish(" + success + ", " + message + ")");
            }
        };
    }
}
