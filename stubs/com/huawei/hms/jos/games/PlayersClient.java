// Stand-in for Huawei Games' players client (com.huawei.hms.jos.games.PlayersClient). The player is the device's
// Huawei ID once it signed in to the app. GAMEBEGIN opens a play session and answers {"transactionId"}; GAMEEND
// with that id closes it; the extra info of an open session tells the account's real-name state and the seconds
// played. A minor's session begins with the anti-addiction notice (HmsAccount). Failures are ApiExceptions.
package com.huawei.hms.jos.games;

import android.app.Activity;
import android.os.SystemClock;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.jos.games.player.Player;
import com.huawei.hms.jos.games.player.PlayerExtraInfo;
import com.huawei.hms.support.api.client.Status;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import standin.hms.HmsAccount;

public class PlayersClient {
    /** Open play sessions: transaction id -> start (elapsed ms). */
    private static final Map<String, Long> sessions = new HashMap<>();

    private final Activity activity;

    PlayersClient(Activity activity) {
        this.activity = activity;
    }

    public Task<Player> getGamePlayer(boolean isRequirePlayerId) {
        Task<Player> task = new Task<>();
        if (!HmsAccount.isSignedIn(activity)) {
            task.setException(failure("not signed in"));
            return task;
        }
        String playerId = HmsAccount.playerId(activity);
        String ts = String.valueOf(System.currentTimeMillis());
        String appId = HmsAccount.appId(activity);
        task.setResult(new Player(playerId, HmsAccount.sign(activity, "openId|" + appId + "|" + playerId).replaceAll("[^A-Za-z0-9]", ""),
                ts, 1, HmsAccount.sign(activity, appId + "|" + playerId + "|1|" + ts)));
        return task;
    }

    public Task<String> submitPlayerEvent(String playerId, String eventId, String eventType) {
        Task<String> task = new Task<>();
        if (!HmsAccount.isSignedIn(activity) || !HmsAccount.playerId(activity).equals(playerId)) {
            task.setException(failure("unknown player " + playerId));
        } else if ("GAMEBEGIN".equals(eventType)) {
            String transactionId = UUID.randomUUID().toString().replace("-", "");
            sessions.put(transactionId, SystemClock.elapsedRealtime());
            if ("minor".equals(HmsAccount.realName(activity))) {
                HmsAccount.endMinorPlay(activity);
            }
            try {
                task.setResult(new JSONObject().put("transactionId", transactionId).toString());
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        } else if ("GAMEEND".equals(eventType) && sessions.remove(eventId) != null) {
            task.setResult(UUID.randomUUID().toString());
        } else {
            task.setException(failure("no play session " + eventId + " for " + eventType));
        }
        return task;
    }

    public Task<PlayerExtraInfo> getPlayerExtraInfo(String transactionId) {
        Task<PlayerExtraInfo> task = new Task<>();
        Long start = sessions.get(transactionId);
        if (start == null || !HmsAccount.isSignedIn(activity)) {
            task.setException(failure("no play session " + transactionId));
        } else {
            String realName = HmsAccount.realName(activity);
            task.setResult(new PlayerExtraInfo(!"none".equals(realName), "adult".equals(realName), HmsAccount.playerId(activity),
                    (int) ((SystemClock.elapsedRealtime() - start) / 1000)));
        }
        return task;
    }

    private static ApiException failure(String message) {
        return new ApiException(new Status(-1, message));
    }
}
