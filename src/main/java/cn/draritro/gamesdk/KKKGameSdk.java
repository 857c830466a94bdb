/*
 * Routes a game's SDK calls to one channel adapter chosen at runtime from the manifest's channel
 * name, and wraps those calls with requests to the SDK's own servers. attachBaseContext or init
 * builds the adapter by reflection. init then resolves the server hosts off the main thread,
 * flushes events that onEvent queued in the meantime, posts /sdk/init, and only after that inits
 * the adapter on the main thread. Adapter reports come back through implCallback, which for login
 * and order creation first asks the server and then answers the game's KKKGameCallBack. The single
 * shared instance holds the current activity, the game callback, user state derived from login and
 * forms, and any pending permission request.
 */
package cn.draritro.gamesdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;

import cn.draritro.gamesdk.api.KKKCallback;
import cn.draritro.gamesdk.api.PermissionCallBack;
import cn.draritro.gamesdk.base.entity.CommonBackLoginInfo;
import cn.draritro.gamesdk.base.entity.KKKGameChargeInfo;
import cn.draritro.gamesdk.base.entity.KKKGameInitInfo;
import cn.draritro.gamesdk.base.entity.KKKGameRoleData;
import cn.draritro.gamesdk.base.entity.KKKGameUserInfo;
import cn.draritro.gamesdk.base.entity.ResultInfo;
import cn.draritro.gamesdk.base.entity.SdkConfig;
import cn.draritro.gamesdk.base.entity.SdkLoginInfo;
import cn.draritro.gamesdk.base.http.HostBase;
import cn.draritro.gamesdk.base.http.HttpUtil;
import cn.draritro.gamesdk.base.inter.CommonInterface;
import cn.draritro.gamesdk.base.inter.IActivityCycle;
import cn.draritro.gamesdk.base.inter.IActivityCycleExt;
import cn.draritro.gamesdk.base.inter.IActivityOnRequestPermissionsResult;
import cn.draritro.gamesdk.base.inter.IApplication;
import cn.draritro.gamesdk.base.inter.IOrder;
import cn.draritro.gamesdk.base.inter.IRequestCallback;
import cn.draritro.gamesdk.base.inter.ImplCallback;
import cn.draritro.gamesdk.base.inter.KKKGameCallBack;
import cn.draritro.gamesdk.base.util.Logger;
import cn.draritro.gamesdk.base.util.MetaDataUtil;
import cn.draritro.gamesdk.base.util.PhoneInfoUtil;
import cn.draritro.gamesdk.base.util.ToastUtil;
import cn.draritro.gamesdk.base.util.log.LogMode;
import cn.draritro.gamesdk.base.util.ping.MyPing;
import cn.draritro.gamesdk.channel.impl.k3.wxapi.KKKWXEntryActivity;
import cn.draritro.gamesdk.entry.CommonEvent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The game's single entry to the SDK. It owns the channel adapter that the manifest names (meta
 * KKK_CHANNEL), passes each call on to it (optional abilities by instanceof), talks to the 3K
 * servers, and turns the adapter's ImplCallback reports into KKKGameCallBack calls.
 */
public class KKKGameSdk {

    /**
     * Channel name (meta KKK_CHANNEL) -> adapter class. Adapters are created by reflection, so a
     * build compiles only the adapter it carries.
     */
    private static final String[][] CHANNEL_ADAPTERS = {
            {"jolo", "cn.draritro.gamesdk.channel.impl.JoloChannel"},
            {"huawei", "cn.draritro.gamesdk.channel.impl.HuaweiChannel"},
            {"jinli", "cn.draritro.gamesdk.channel.impl.JinliChannelImpl"},
            {"oppo", "cn.draritro.gamesdk.channel.impl.OppoChannel"},
            {"37", "cn.draritro.gamesdk.channel.impl.SqwanSdk"},
            {"zhijin", "cn.draritro.gamesdk.channel.impl.ZhijinSdk"},
            {"uc", "cn.draritro.gamesdk.channel.impl.uc.CommonSdkImplUc"},
    };

    /**
     * Tags the request made by checkPermission. onRequestPermissionsResult resolves the stored
     * PermissionCallBack only for results carrying this code; results with other codes go only to
     * the adapter.
     */
    private static final int PERMISSION_REQUEST_CODE = 8201;

    /**
     * getInstance creates this on first use under the class lock, so every entry point sees the
     * same adapter, callback and queued events.
     */
    private static KKKGameSdk instance;

    /**
     * Null until attachBaseContext or init creates it. It stays null when the channel is unknown
     * or its class cannot be built, and the methods that guard it then skip the adapter call.
     */
    private CommonInterface adapter;
    /**
     * The current activity, for the calls that come without one.
     */
    private Activity activity;
    /**
     * Set by init. Login, charge and form results are delivered here directly, so init must have
     * run before those are used.
     */
    private KKKGameCallBack gameCallBack;
    /**
     * Used as the init config when the game's KKKGameInitInfo has none, and read at login for its
     * ext_ad constant.
     */
    private final SdkConfig config = new SdkConfig();
    /**
     * The agreement config ({"visible","ageLevel"}) from the last /sdk/init reply.
     */
    private String agreementConfig;
    /**
     * The age from the last real-name check (0 unknown), and the user whose phone was bound.
     */
    private int userAge;
    /**
     * checkBindPhoneState compares this with the current user id, so a bind counts only for the
     * user who was logged in when it succeeded. It lives only in memory and resets with the
     * process.
     */
    private String phoneBoundUserId;

    /**
     * Events reported before the hosts are known wait here; init sends them after resolving.
     */
    private final List<JSONObject> pendingEvents = new ArrayList<JSONObject>();
    /**
     * Guarded by pendingEvents' lock together with the list. It is false from the start of each
     * init until that init's hosts resolve, which makes onEvent queue instead of post. If
     * resolution fails it stays false and queued events are not sent.
     */
    private boolean hostsReady;

    /**
     * These three fields are held between checkPermission's request and the matching
     * onRequestPermissionsResult. They are the callback, the permissions already granted at check
     * time, and the ones asked for. A second request before the first answer replaces all three.
     */
    private PermissionCallBack permissionCallBack;
    private List<String> permissionsAllowed;
    private List<String> permissionsRequested;

    public static synchronized KKKGameSdk getInstance() {
        if (instance == null) {
            instance = new KKKGameSdk();
        }
        return instance;
    }

    /**
     * From Application.attachBaseContext: creates the channel's adapter.
     */
    public void attachBaseContext(Application application, Context base) {
        // Application.attachBaseContext runs before Application.onCreate, so an IApplication
        // adapter gets the base context before initApplication. If this was never called, init
        // creates the adapter itself.
        adapter = createAdapter(base);
        if (adapter instanceof IApplication) {
            ((IApplication) adapter).attachBaseContext(application, base);
        }
    }

    /**
     * From Application.onCreate.
     */
    public void initApplication(Application application) {
        if (adapter instanceof IApplication) {
            ((IApplication) adapter).initGamesApi(application);
        }
    }

    /**
     * Resolves the 3K hosts and reports the waiting events and the SDK init to the server, on a
     * background thread, then inits the adapter on the main thread. The adapter's init result
     * reaches callBack.initOnFinish; a failure before that gives initOnFinish(-1, reason).
     */
    public void init(final Activity activity, final KKKGameInitInfo initInfo, KKKGameCallBack callBack) {
        // Stored first so that initFailed and the adapter reports can reach the game even when a
        // later step fails.
        this.activity = activity;
        this.gameCallBack = callBack;
        Logger.d(LogMode.INIT, "init " + initInfo);
        // The game may leave the config out. The SDK's own SdkConfig then goes in, the same object
        // whose ext_ad login reads.
        if (initInfo.getConfig() == null) {
            initInfo.setConfig(config);
        }
        // Reuses the adapter built in attachBaseContext, and calling init again keeps it.
        if (adapter == null) {
            adapter = createAdapter(activity);
        }
        if (adapter == null) {
            initFailed("no adapter for channel " + MetaDataUtil.getChannel(activity));
            return;
        }
        // Reset under the lock so that events from onEvent during this init's host resolution
        // queue again rather than post to hosts not yet resolved.
        synchronized (pendingEvents) {
            hostsReady = false;
        }
        // Host probing and the posts below wait on the network, so they run on a named background
        // thread and init returns to its caller at once.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // On failure the game gets initOnFinish(-1, "3K hosts unreachable") on the main
                // thread. The adapter is not initialised, and the queued events stay queued.
                if (!resolveHosts()) {
                    initFailed("3K hosts unreachable");
                    return;
                }
                List<JSONObject> events;
                // Setting the flag and copying the queue happen in one locked step. An onEvent
                // racing with this either lands in the copy or sees hostsReady true and posts
                // itself, so no event is dropped or sent twice.
                synchronized (pendingEvents) {
                    hostsReady = true;
                    events = new ArrayList<JSONObject>(pendingEvents);
                    pendingEvents.clear();
                }
                // Posted outside the lock, so onEvent callers are not held up by these requests.
                for (JSONObject event : events) {
                    HttpUtil.post(HostBase.GNSDK_HOST + "/sdk/event", event);
                }
                // The same base fields as every request, plus the adapter's channel version.
                JSONObject body = baseRequest(activity);
                try {
                    body.put("channel_version", adapter.getChannelVersion());
                } catch (JSONException e) {
                    Logger.e(LogMode.INIT, "init request: " + e);
                }
                ResultInfo result = HttpUtil.post(HostBase.GNSDK_HOST + "/sdk/init", body);
                // Any code other than 0 ends init with -1 and the server's message; the adapter is
                // then never initialised.
                if (result.code != 0) {
                    initFailed("server init failed: " + result.msg);
                    return;
                }
                // Kept as the raw data string. openAgreementTip later parses ageLevel from it, and
                // json() turns a null or non-object reply into an empty object.
                agreementConfig = result.data;
                // The adapter is initialised on the main thread, and only after the server
                // accepted init. It reports through implCallback.initOnFinish, which forwards the
                // code unchanged.
                runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        Logger.d(LogMode.INIT, "init adapter " + adapter.getChannelName() + " " + adapter.getChannelVersion());
                        adapter.setDebug(initInfo.isDebug());
                        adapter.init(activity, initInfo, implCallback);
                    }
                });
            }
        }, "KKKGameSdk-init").start();
    }

    /**
     * Reports a game event to the server (/sdk/event). Before init has resolved the hosts the
     * event waits and is sent then.
     */
    public void onEvent(Activity activity, CommonEvent event, Object data) {
        // A null activity leaves the stored current activity as it was.
        if (activity != null) {
            this.activity = activity;
        }
        JSONObject body = baseRequest(activity);
        try {
            // The enum constant's name is sent. data goes through String.valueOf, so for example
            // an Integer 3 is sent as "3".
            body.put("event", event.name());
            if (data != null) {
                body.put("data", String.valueOf(data));
            }
        } catch (JSONException e) {
            Logger.e("event request: " + e);
        }
        // The check and the add share a lock with init's flush. Once hostsReady is true, the post
        // happens outside the lock.
        synchronized (pendingEvents) {
            if (!hostsReady) {
                pendingEvents.add(body);
                return;
            }
        }
        HttpUtil.post(HostBase.GNSDK_HOST + "/sdk/event", body, null);
    }

    /**
     * The result arrives later through implCallback.onLoginSuccess or onLoginFail, not from this
     * call. Without an adapter nothing happens and the game gets no answer.
     */
    public void login(Activity activity) {
        this.activity = activity;
        if (adapter != null) {
            adapter.login(activity, new SdkLoginInfo());
        }
    }

    public void reLogin(Activity activity) {
        this.activity = activity;
        if (adapter != null) {
            adapter.reLogin(activity, new SdkLoginInfo());
        }
    }

    /**
     * The user the game confirmed: checked with the server (/user/check), whose answer is logged.
     */
    public void checkUserInfo(Activity activity, KKKGameUserInfo userInfo) {
        Logger.d(LogMode.LOGIN_REGISTER, "checkUserInfo " + userInfo);
        // The post is given no callback, so the game hears nothing back from this check.
        HttpUtil.post(HostBase.GNUSER_HOST + "/user/check", request(activity, "user_id", userInfo.getUserId(), "deploy_id", userInfo.getDeployId()), null);
    }

    /**
     * Creates the order on the server (an IOrder adapter takes part, adding its fields), then
     * charges through the adapter. A failed order shows its reason and gives chargeOnFinish(-1, reason).
     */
    public void charge(final Activity activity, final KKKGameChargeInfo chargeInfo) {
        this.activity = activity;
        // Runs once the order request has answered. Code 0 hands the charge to the adapter, whose
        // result comes back through implCallback.onPayFinish; any other code ends the charge here.
        IRequestCallback charge = new IRequestCallback() {
            @Override
            public void onResponse(ResultInfo result) {
                if (result.code == 0) {
                    adapter.charge(activity, chargeInfo);
                } else {
                    Logger.e(LogMode.PAY, "order failed: " + result.msg);
                    ToastUtil.toastInfo(activity, result.msg);
                    gameCallBack.chargeOnFinish(-1, result.msg);
                }
            }
        };
        // An IOrder adapter builds the order request itself and calls back into charge. Other
        // adapters go straight to implCallback.getOrderId with an empty extra object, which fills
        // chargeInfo's order fields before charge runs.
        if (adapter instanceof IOrder) {
            ((IOrder) adapter).getOrderId(activity, chargeInfo, charge);
        } else {
            implCallback.getOrderId(new JSONObject(), chargeInfo, charge);
        }
    }

    public void roleCreate(Activity activity, KKKGameRoleData roleData) {
        // The server report is posted with no callback, so its outcome does not affect the adapter
        // call that follows.
        reportRole(activity, "create", roleData);
        if (adapter != null) {
            adapter.roleCreate(activity, roleData);
        }
    }

    public void roleLogin(Activity activity, KKKGameRoleData roleData) {
        reportRole(activity, "login", roleData);
        if (adapter != null) {
            adapter.roleLogin(activity, roleData);
        }
    }

    public void roleLevelUpdate(Activity activity, KKKGameRoleData roleData) {
        reportRole(activity, "levelup", roleData);
        if (adapter != null) {
            adapter.roleLevelUpdate(activity, roleData);
        }
    }

    /**
     * The channel's own user center, else the 3K user center page.
     */
    public boolean showPersonView(Activity activity) {
        // Falls back to the web page when there is no adapter or the adapter's showPersonView
        // returns false. The method returns true either way.
        if (adapter == null || !adapter.showPersonView(activity)) {
            // The URL carries whatever user id CommonBackLoginInfo holds at the moment of the
            // call.
            showPage(activity, "User center", HostBase.KKK_UCENTER_HOST + "/ucenter?user_id=" + CommonBackLoginInfo.getInstance().userId);
        }
        return true;
    }

    /**
     * A form for the real name and ID number, checked by the server (/user/realname). Its answer
     * {"userAge","gender"} goes to extendFunctionOnFinish("realName", ...); a refusal is shown
     * with the server's reason. The mode is only logged.
     */
    public void openRealNamePage(final Activity activity, int mode) {
        Logger.d(LogMode.LOGIN_REGISTER, "real name page, mode " + mode);
        // fields[0] holds the name and fields[1] the ID number. The request below reads them by
        // these indexes, so they must stay in hint order.
        final EditText[] fields = editTexts(activity, "Name", "ID number");
        showForm(activity, "Real name", fields, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Sent on Submit with trimmed field values. No Cancel listener is set, so
                // dismissing the form gives the game no answer.
                HttpUtil.post(HostBase.GNUSER_HOST + "/user/realname", request(activity, "name", text(fields[0]), "id_number", text(fields[1])), new IRequestCallback() {
                    @Override
                    public void onResponse(ResultInfo result) {
                        // A refusal only shows the server message; extendFunctionOnFinish is not
                        // called.
                        if (result.code != 0) {
                            ToastUtil.toastInfo(activity, result.msg);
                            return;
                        }
                        // userAge is 0 when the reply has none or is not a JSON object.
                        // extendFunctionExecute("getUserAge") returns this value.
                        userAge = json(result.data).optInt("userAge");
                        gameCallBack.extendFunctionOnFinish("realName", result.data);
                    }
                });
            }
        }, null);
    }

    /**
     * A form for the phone number and verification code, checked by the server
     * (/user/bindphone): bound gives callback.onSuccess("1"), a refusal onFailure(reason, code),
     * Cancel onFailure("cancel", -1).
     */
    public void openBindPhonePage(final Activity activity, final KKKCallback callback) {
        final EditText[] fields = editTexts(activity, "Phone number", "Verification code");
        showForm(activity, "Bind phone", fields, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Sent on Submit with trimmed phone and code. The result goes only to the given
                // KKKCallback, not to gameCallBack.
                HttpUtil.post(HostBase.GNUSER_HOST + "/user/bindphone", request(activity, "phone", text(fields[0]), "code", text(fields[1])), new IRequestCallback() {
                    @Override
                    public void onResponse(ResultInfo result) {
                        if (result.code == 0) {
                            // The user id is captured when the server confirms the bind, not when
                            // the form opened.
                            phoneBoundUserId = CommonBackLoginInfo.getInstance().userId;
                            callback.onSuccess("1");
                        } else {
                            callback.onFailure(result.msg, result.code);
                        }
                    }
                });
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only the Cancel button reports this. Dismissing the dialog any other way calls
                // neither listener.
                callback.onFailure("cancel", -1);
            }
        });
    }

    /**
     * True once the current user bound a phone in this session.
     */
    public boolean checkBindPhoneState() {
        // False when no bind succeeded in this session, or after a different user logged in.
        return CommonBackLoginInfo.getInstance().userId.equals(phoneBoundUserId);
    }

    /**
     * The 3K customer service page.
     */
    public void openGmPage(Activity activity) {
        showPage(activity, "Customer service", HostBase.KKK_UCENTER_HOST + "/gm");
    }

    /**
     * Extension functions that answer at once: "shareWechatEnable" (WeChat can take a share),
     * "getUserAge" (from the last real-name check, 0 unknown); any other name gives null.
     */
    public Object extendFunctionExecute(Activity activity, String functionName, String params) {
        Logger.d("extendFunctionExecute " + functionName + " " + params);
        if ("shareWechatEnable".equals(functionName)) {
            // The answer is a Boolean from the share helper's API object, built fresh on each
            // call.
            return KKKWXEntryActivity.createApi(activity).isWXAppInstalled();
        }
        if ("getUserAge".equals(functionName)) {
            // Returned as a boxed Integer; it is 0 until a real-name check succeeds.
            return userAge;
        }
        return null;
    }

    /**
     * Extension functions that answer through callback: "share" (WeChat share),
     * "getAgreementConfig" (the server's /sdk/config), "openAgreementTip" (the age tip from the
     * init config; no answer); any other name fails with -1.
     */
    public Object extendFunctionExecute(Activity activity, String functionName, String params, final KKKCallback callback) {
        Logger.d("extendFunctionExecute " + functionName + " " + params);
        if ("share".equals(functionName)) {
            // params pass unchanged to the share helper, which answers the callback itself.
            KKKWXEntryActivity.share(activity, params, callback);
            return null;
        }
        if ("getAgreementConfig".equals(functionName)) {
            // Fetched fresh on each call rather than read from the agreementConfig cached at init.
            // Success hands the raw data string to onSuccess.
            HttpUtil.post(HostBase.GNSDK_HOST + "/sdk/config", baseRequest(activity), new IRequestCallback() {
                @Override
                public void onResponse(ResultInfo result) {
                    if (result.code == 0) {
                        callback.onSuccess(result.data);
                    } else {
                        callback.onFailure(result.msg, result.code);
                    }
                }
            });
            return null;
        }
        if ("openAgreementTip".equals(functionName)) {
            // Reads ageLevel from the config cached at init, or 16 when it is absent or unparsed.
            // For example, {"ageLevel":12} shows "aged 12 and over". The callback is not called.
            new AlertDialog.Builder(activity).setTitle("Age rating")
                    .setMessage("This game is suitable for players aged " + json(agreementConfig).optInt("ageLevel", 16) + " and over.")
                    .setPositiveButton("OK", null).show();
            return null;
        }
        Logger.e("extend function not available: " + functionName);
        // Unknown names fail through the callback when one is given. Every path of this method
        // returns null.
        if (callback != null) {
            callback.onFailure(functionName + " not available", -1);
        }
        return null;
    }

    public boolean hasExitView(Activity activity) {
        // False when there is no adapter.
        return adapter != null && adapter.hasExitView();
    }

    public boolean showExitView(Activity activity) {
        return adapter != null && adapter.showExitView(activity);
    }

    /**
     * From the manifest (KKK_PACKAGE_ID); works before init. "" when missing.
     */
    public String getPackageId(Activity activity) {
        // A missing manifest value becomes "", never null.
        String packageId = MetaDataUtil.getPackageId(activity);
        return packageId == null ? "" : packageId;
    }

    /**
     * From the manifest (KKK_DEPLOY_ID); works before init.
     */
    public int getDeployId(Activity activity) {
        return MetaDataUtil.getDeployId(activity);
    }

    /**
     * Reports which of permissions are granted. With request true the missing ones are asked
     * for first and the answer comes after the user's choice (through onRequestPermissionsResult).
     * An empty list is reported as null.
     */
    public void checkPermission(Activity activity, String[] permissions, PermissionCallBack callBack, boolean request) {
        List<String> allowed = new ArrayList<String>();
        List<String> denied = new ArrayList<String>();
        // Each permission lands in exactly one of the two lists, according to its current grant
        // state.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
                allowed.add(permission);
            } else {
                denied.add(permission);
            }
        }
        // When no request is wanted or nothing is missing, the answer comes at once, on the
        // caller's thread. toArray turns an empty list into null, so all granted gives (array,
        // null).
        if (!request || denied.isEmpty()) {
            callBack.checkPermissionResult(toArray(allowed), toArray(denied));
            return;
        }
        // Stored for onRequestPermissionsResult. Only the missing permissions are asked for.
        permissionCallBack = callBack;
        permissionsAllowed = allowed;
        permissionsRequested = denied;
        ActivityCompat.requestPermissions(activity, denied.toArray(new String[denied.size()]), PERMISSION_REQUEST_CODE);
    }

    public boolean shouldShowRequestPermissionRationaleCompat(Activity activity, String permission) {
        return ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
    }

    public void onStart(Activity activity) {
        // start, restart and resume update the current activity, so later calls made without one
        // (onNewIntent, onActivityResult, focus changes, adapter reports) use this activity.
        this.activity = activity;
        if (adapter instanceof IActivityCycle) {
            ((IActivityCycle) adapter).onStart(activity);
        }
    }

    public void onRestart(Activity activity) {
        this.activity = activity;
        if (adapter instanceof IActivityCycle) {
            ((IActivityCycle) adapter).onRestart(activity);
        }
    }

    public void onResume(Activity activity) {
        this.activity = activity;
        if (adapter instanceof IActivityCycle) {
            ((IActivityCycle) adapter).onResume(activity);
        }
    }

    public void onPause(Activity activity) {
        // pause and stop leave the stored activity as it is.
        if (adapter instanceof IActivityCycle) {
            ((IActivityCycle) adapter).onPause(activity);
        }
    }

    public void onStop(Activity activity) {
        if (adapter instanceof IActivityCycle) {
            ((IActivityCycle) adapter).onStop(activity);
        }
    }

    public void onDestroy(Activity activity) {
        if (adapter != null) {
            // Every adapter gets onDestroy, not only IActivityCycle ones.
            adapter.onDestroy(activity);
        }
        // Cleared only when the destroyed activity is the stored one, so destroying another
        // activity keeps the current one.
        if (this.activity == activity) {
            this.activity = null;
        }
    }

    public void onNewIntent(Intent intent) {
        // Uses the stored activity, which is null after that activity was destroyed.
        if (adapter instanceof IActivityCycle) {
            ((IActivityCycle) adapter).onNewIntent(activity, intent);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (adapter instanceof IActivityCycle) {
            ((IActivityCycle) adapter).onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    /**
     * The caller drops hasFocus, so the current activity is asked for it.
     */
    public void onWindowFocusChanged() {
        if (adapter instanceof IActivityCycleExt) {
            ((IActivityCycleExt) adapter).onWindowFocusChanged(activity != null && activity.hasWindowFocus());
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Resolves only the request made by checkPermission, and only while its callback is
        // pending.
        if (requestCode == PERMISSION_REQUEST_CODE && permissionCallBack != null) {
            // The list of permissions granted at check time is extended in place, so it ends up
            // holding both the earlier and the newly granted ones.
            List<String> allowed = permissionsAllowed;
            List<String> denied = new ArrayList<String>();
            // Walks the requested list rather than the platform's arrays. A permission absent from
            // the reply, as with the empty arrays of an interrupted request, counts as denied.
            for (String permission : permissionsRequested) {
                boolean granted = false;
                // Bounded by both array lengths, so arrays of different sizes do not overrun.
                for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
                    if (permission.equals(permissions[i])) {
                        granted = grantResults[i] == PackageManager.PERMISSION_GRANTED;
                    }
                }
                (granted ? allowed : denied).add(permission);
            }
            PermissionCallBack callBack = permissionCallBack;
            // Cleared before the call, so a repeated result for this code is ignored and the
            // callback may start a new check.
            permissionCallBack = null;
            callBack.checkPermissionResult(toArray(allowed), toArray(denied));
        }
        // The adapter receives every permission result, the SDK's own request included, with the
        // grant codes boxed to Integer.
        if (adapter instanceof IActivityOnRequestPermissionsResult) {
            Integer[] results = new Integer[grantResults.length];
            for (int i = 0; i < grantResults.length; i++) {
                results[i] = grantResults[i];
            }
            ((IActivityOnRequestPermissionsResult) adapter).onRequestPermissionsResult(requestCode, permissions, results);
        }
    }

    /**
     * Adapter reports. Init results and the channel's plain results go to the game as they are.
     */
    private final ImplCallback implCallback = new ImplCallback() {

        @Override
        public void initOnFinish(int code, String msg) {
            Logger.d(LogMode.INIT, "initOnFinish " + code + " " + msg);
            if (gameCallBack != null) {
                // The adapter's code and message are passed to the game unchanged.
                gameCallBack.initOnFinish(code, msg);
            }
        }

        /**
         * The server verifies the channel login (/user/login) and answers the auth code and the
         * user id, which is kept; an adapter's ad attribution goes along as ext_ad when set. A
         * switch (changeFlag "1") gives code 1, a refusal -1.
         */
        @Override
        public void onLoginSuccess(String userId, String userName, JSONObject ext, final String changeFlag, Object reserved) {
            Logger.d(LogMode.LOGIN_REGISTER, "channel login " + userId);
            // The channel's own user id and name go to the server. ext_ad comes from config's
            // constants, and a null value is left out of the body.
            HttpUtil.post(HostBase.GNUSER_HOST + "/user/login", request(activity, "channel_uid", userId, "channel_uname", userName, "ext", ext,
                    "ext_ad", config.getConstants().ext_ad), new IRequestCallback() {
                @Override
                public void onResponse(ResultInfo result) {
                    if (result.code != 0) {
                        // A refusal ends login with -1 and the server's message, and the stored
                        // user id is left unchanged.
                        gameCallBack.loginOnFinish(-1, result.msg);
                        return;
                    }
                    // Stored before the game hears, because request() sends it and
                    // checkBindPhoneState compares it. optString gives "" when the reply has no
                    // user_id.
                    CommonBackLoginInfo.getInstance().userId = json(result.data).optString("user_id");
                    // A changeFlag of "1" gives code 1 and anything else gives 0. Either way the
                    // raw reply data is the message.
                    gameCallBack.loginOnFinish("1".equals(changeFlag) ? 1 : 0, result.data);
                }
            });
        }

        @Override
        public void onLoginFail(int code) {
            Logger.d(LogMode.LOGIN_REGISTER, "onLoginFail " + code);
            if (gameCallBack != null) {
                // The adapter's code is passed along with a fixed message.
                gameCallBack.loginOnFinish(code, "login failed");
            }
        }

        @Override
        public void onPayFinish(int code) {
            Logger.d(LogMode.PAY, "onPayFinish " + code);
            if (gameCallBack != null) {
                // For example, code 0 gives "pay success", and code -2 gives (-2, "pay failed").
                gameCallBack.chargeOnFinish(code, code == 0 ? "pay success" : "pay failed");
            }
        }

        @Override
        public void logoutOnFinish(int code, String msg) {
            if (gameCallBack != null) {
                gameCallBack.logoutOnFinish(code, msg);
            }
        }

        @Override
        public void exitViewOnFinish(int code, String msg) {
            if (gameCallBack != null) {
                gameCallBack.exitViewOnFinish(code, msg);
            }
        }

        @Override
        public void reloginOnFinish(int code, String msg) {
            if (gameCallBack != null) {
                gameCallBack.reloginOnFinish(code, msg);
            }
        }

        /**
         * Creates the server order (/pay/order) and fills the order fields that adapters read
         * (orderId, channelNotifyUrl, productId, state, msg) from the reply before answering.
         */
        @Override
        public void getOrderId(JSONObject extra, final KKKGameChargeInfo info, final IRequestCallback callback) {
            // Sends the user and charge fields. extra comes from an IOrder adapter, or is the
            // empty object that charge passes.
            HttpUtil.post(HostBase.GNPAY_HOST + "/pay/order", request(activity, "amount", info.getAmount(), "rate", info.getRate(),
                    "product_id_cp", info.getProductIdCp(), "product_name", info.getProductName(), "des", info.getDes(),
                    "callback_info", info.getCallBackInfo(), "callback_url", info.getCallbackURL(), "server_id", info.getServerId(),
                    "server_name", info.getServerName(), "role_id", info.getRoleId(), "role_name", info.getRoleName(),
                    "role_level", info.getRoleLevel(), "extra", extra), new IRequestCallback() {
                @Override
                public void onResponse(ResultInfo result) {
                    JSONObject order = json(result.data);
                    // The fields are filled on failure too: state becomes false, and the order
                    // fields become null when the reply lacks them.
                    info.setState(result.code == 0);
                    info.setMsg(result.msg);
                    info.setOrderId(order.optString("order_id", null));
                    info.setChannelNotifyUrl(order.optString("channel_notify_url", null));
                    info.setProductId(order.optString("product_id", null));
                    // Answered only after the fields are set, so the charge step sees the order
                    // id.
                    callback.onResponse(result);
                }
            });
        }

        /**
         * Posts the receipt to the server for delivery (/pay/notice).
         */
        @Override
        public void noticeOrderWithResult(JSONObject receipt, IRequestCallback callback) {
            // The receipt is posted as given, without the base fields or the user id.
            HttpUtil.post(HostBase.GNPAY_HOST + "/pay/notice", receipt, callback);
        }
    };

    /**
     * Reports a role to the server (/user/role) as type "create", "login" or "levelup".
     */
    private void reportRole(Activity activity, String type, KKKGameRoleData role) {
        // Posted with no callback. Values the role data leaves null are dropped from the body.
        HttpUtil.post(HostBase.GNUSER_HOST + "/user/role", request(activity, "type", type, "role_id", role.getRoleId(),
                "role_name", role.getRoleName(), "role_level", role.getRoleLevel(), "server_id", role.getServerId(),
                "server_name", role.getServerName(), "vip_level", role.getVipLevel(), "user_money", role.getUserMoney(),
                "role_ctime", role.getRoleCTime()), null);
    }

    /**
     * A dialog showing the page at url.
     */
    private static void showPage(Activity activity, String title, String url) {
        Logger.d("open " + url);
        // A new WebView is built for each open and starts loading before the dialog shows.
        WebView webView = new WebView(activity);
        webView.loadUrl(url);
        new AlertDialog.Builder(activity).setTitle(title).setView(webView).setNegativeButton("Close", null).show();
    }

    private static EditText[] editTexts(Context context, String... hints) {
        EditText[] fields = new EditText[hints.length];
        // One field per hint, in the order the hints were given.
        for (int i = 0; i < hints.length; i++) {
            fields[i] = new EditText(context);
            fields[i].setHint(hints[i]);
        }
        return fields;
    }

    /**
     * A dialog with the fields and the buttons "Submit" and "Cancel" (cancel may be null).
     */
    private static void showForm(Activity activity, String title, EditText[] fields, DialogInterface.OnClickListener submit,
                                 DialogInterface.OnClickListener cancel) {
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        for (EditText field : fields) {
            layout.addView(field);
        }
        // A null cancel listener makes Cancel just dismiss the dialog.
        new AlertDialog.Builder(activity).setTitle(title).setView(layout).setPositiveButton("Submit", submit)
                .setNegativeButton("Cancel", cancel).show();
    }

    private static String text(EditText field) {
        return field.getText().toString().trim();
    }

    /**
     * text as a JSON object; empty when it is null or not one.
     */
    private static JSONObject json(String text) {
        try {
            // null parses as "{}". Text that is not an object, such as "[1]", throws and gives an
            // empty object.
            return new JSONObject(text == null ? "{}" : text);
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    private static CommonInterface createAdapter(Context context) {
        // The channel name must match an entry exactly, and the first match wins.
        String channel = MetaDataUtil.getChannel(context);
        for (String[] entry : CHANNEL_ADAPTERS) {
            if (entry[0].equals(channel)) {
                try {
                    Logger.d(LogMode.INIT, "channel " + channel + " -> " + entry[1]);
                    // Needs an accessible no-argument constructor. Any failure is logged and gives
                    // null, the same as an unknown channel.
                    return (CommonInterface) Class.forName(entry[1]).getDeclaredConstructor().newInstance();
                } catch (Exception e) {
                    Logger.e(LogMode.INIT, "cannot create adapter " + entry[1] + ": " + e);
                    return null;
                }
            }
        }
        Logger.e(LogMode.INIT, "unknown channel " + channel);
        return null;
    }

    /**
     * Probes the candidates of every host type in HostBase.DEFAULT_3K_HOST_LIST and stores the
     * first reachable one with HostBase.updateHost. True when every type got a host. Blocks.
     */
    private static boolean resolveHosts() {
        JSONObject hostList;
        try {
            // An unparsable list makes init fail, because this returns false.
            hostList = new JSONObject(HostBase.DEFAULT_3K_HOST_LIST);
        } catch (JSONException e) {
            Logger.e(LogMode.INIT, "host list unreadable: " + e);
            return false;
        }
        boolean all = true;
        for (MyPing.Type type : MyPing.Type.values()) {
            // halt_notice and news are looked up under "cdn" with an "_url" key; every other type
            // under "domain" with a "_domain" key. For example, news reads cdn.news_url.
            boolean cdn = type == MyPing.Type.halt_notice || type == MyPing.Type.news;
            JSONObject section = hostList.optJSONObject(cdn ? "cdn" : "domain");
            JSONArray candidates = section == null ? null : section.optJSONArray(type.name() + (cdn ? "_url" : "_domain"));
            boolean found = false;
            // Candidates are probed in list order, stopping at the first reachable one. A missing
            // section or array counts as having no candidates.
            for (int i = 0; !found && candidates != null && i < candidates.length(); i++) {
                MyPing ping = new MyPing(type, candidates.optString(i));
                if (ping.ping()) {
                    HostBase.updateHost(ping);
                    found = true;
                }
            }
            // A miss does not stop the loop, so the other types are still resolved, but the result
            // becomes false.
            if (!found) {
                Logger.e(LogMode.INIT, "no reachable host for " + type);
                all = false;
            }
        }
        return all;
    }

    /**
     * The fields every SDK request carries: channel, package_id, deploy_id, device.
     */
    private JSONObject baseRequest(Context context) {
        JSONObject body = new JSONObject();
        try {
            // Uses the adapter's own channel name when an adapter exists, and the manifest value
            // before that.
            body.put("channel", adapter != null ? adapter.getChannelName() : MetaDataUtil.getChannel(context));
            body.put("package_id", MetaDataUtil.getPackageId(context));
            body.put("deploy_id", MetaDataUtil.getDeployId(context));
            body.put("device", PhoneInfoUtil.getDeviceInfo(context));
        } catch (JSONException e) {
            Logger.e("request: " + e);
        }
        return body;
    }

    /**
     * baseRequest plus the current user_id and the given key, value pairs.
     */
    private JSONObject request(Context context, Object... keyValues) {
        JSONObject body = baseRequest(context);
        try {
            // user_id goes in first, so a pair with the same key replaces it. JSONObject.put with
            // a null value removes the key, so a null user id or value is left out.
            body.put("user_id", CommonBackLoginInfo.getInstance().userId);
            // Keys and values alternate. A trailing key without a value is skipped by the i + 1
            // bound.
            for (int i = 0; i + 1 < keyValues.length; i += 2) {
                body.put((String) keyValues[i], keyValues[i + 1]);
            }
        } catch (JSONException e) {
            Logger.e("request: " + e);
        }
        return body;
    }

    private void initFailed(final String msg) {
        Logger.e(LogMode.INIT, "init failed: " + msg);
        // Posted to the main thread, so the game's initOnFinish runs there whichever thread
        // failed.
        runOnMain(new Runnable() {
            @Override
            public void run() {
                if (gameCallBack != null) {
                    gameCallBack.initOnFinish(-1, msg);
                }
            }
        });
    }

    private static void runOnMain(Runnable runnable) {
        // Builds a new main-looper Handler for each post; the runnable runs after the current
        // main-thread work.
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    private static String[] toArray(List<String> list) {
        // An empty list becomes null, the form the permission callback receives.
        return list.isEmpty() ? null : list.toArray(new String[list.size()]);
    }
}
