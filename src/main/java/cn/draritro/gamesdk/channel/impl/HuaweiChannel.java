/*
 * Connects the game SDK's common channel interfaces to Huawei Mobile Services: HMS initialisation
 * with anti-addiction, Huawei ID sign-in, player events, the update check and consumable in-app
 * purchases. Login runs as a chain of asynchronous tasks: the sign-in activity result, then the
 * player load, then a GAMEBEGIN event whose transactionId feeds the adult-status query, then
 * onLoginSuccess and a scan for paid but undelivered purchases. Payment runs an environment check,
 * a product lookup and a purchase intent, and the Huawei screens report back through
 * onActivityResult, where the request codes 1000, 2000, 3000 and 4000 pick the handler. Each
 * purchase is consumed only after the game server accepts the delivery notice; when delivery
 * fails, a polling timer starts and blocks new orders through the static orderPending flag.
 */
package cn.draritro.gamesdk.channel.impl;

import android.app.Activity;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.database.Cursor;
import android.net.Uri;
import android.os.CountDownTimer;
import android.text.TextUtils;

import cn.draritro.gamesdk.base.entity.CommonBackLoginInfo;
import cn.draritro.gamesdk.base.entity.KKKGameChargeInfo;
import cn.draritro.gamesdk.base.entity.KKKGameInitInfo;
import cn.draritro.gamesdk.base.entity.KKKGameRoleData;
import cn.draritro.gamesdk.base.entity.ResultInfo;
import cn.draritro.gamesdk.base.entity.SdkLoginInfo;
import cn.draritro.gamesdk.base.inter.CommonInterface;
import cn.draritro.gamesdk.base.inter.IActivityCycle;
import cn.draritro.gamesdk.base.inter.IApplication;
import cn.draritro.gamesdk.base.inter.IOrder;
import cn.draritro.gamesdk.base.inter.IRequestCallback;
import cn.draritro.gamesdk.base.inter.ImplCallback;
import cn.draritro.gamesdk.base.util.Logger;
import cn.draritro.gamesdk.base.util.MetaDataUtil;
import cn.draritro.gamesdk.base.util.ToastUtil;
import cn.draritro.gamesdk.base.util.log.LogMode;

import com.huawei.agconnect.config.AGConnectServicesConfig;
import com.huawei.agconnect.config.LazyInputStream;
import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hmf.tasks.Task;
import com.huawei.hms.analytics.HiAnalytics;
import com.huawei.hms.api.HuaweiMobileServicesUtil;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.iap.Iap;
import com.huawei.hms.iap.IapApiException;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseReq;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseResult;
import com.huawei.hms.iap.entity.InAppPurchaseData;
import com.huawei.hms.iap.entity.IsEnvReadyResult;
import com.huawei.hms.iap.entity.OwnedPurchasesReq;
import com.huawei.hms.iap.entity.OwnedPurchasesResult;
import com.huawei.hms.iap.entity.ProductInfoReq;
import com.huawei.hms.iap.entity.ProductInfoResult;
import com.huawei.hms.iap.entity.PurchaseIntentReq;
import com.huawei.hms.iap.entity.PurchaseIntentResult;
import com.huawei.hms.iap.entity.PurchaseResultInfo;
import com.huawei.hms.jos.AntiAddictionCallback;
import com.huawei.hms.jos.AppParams;
import com.huawei.hms.jos.AppUpdateClient;
import com.huawei.hms.jos.JosApps;
import com.huawei.hms.jos.JosAppsClient;
import com.huawei.hms.jos.games.Games;
import com.huawei.hms.jos.games.PlayersClient;
import com.huawei.hms.jos.games.buoy.BuoyClient;
import com.huawei.hms.jos.games.player.Player;
import com.huawei.hms.jos.games.player.PlayerExtraInfo;
import com.huawei.hms.support.account.request.AccountAuthParams;
import com.huawei.hms.support.api.client.Status;
import com.huawei.hms.support.hwid.HuaweiIdAuthManager;
import com.huawei.hms.support.hwid.request.HuaweiIdAuthParams;
import com.huawei.hms.support.hwid.request.HuaweiIdAuthParamsHelper;
import com.huawei.hms.support.hwid.result.AuthHuaweiId;
import com.huawei.hms.utils.ResourceLoaderUtil;
import com.huawei.updatesdk.service.appmgr.bean.ApkUpgradeInfo;
import com.huawei.updatesdk.service.otaupdate.CheckUpdateCallBack;

import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;

public class HuaweiChannel implements CommonInterface, IActivityCycle, IApplication, IOrder {

    /**
     * Static so that the static order-recovery path (checkOwnedPurchases, startOrderPolling,
     * checkHuaWeiConsumptionInfo) can report to the game. It is set only in init, so init must run
     * before any call that notifies the game.
     */
    private static ImplCallback gameCallback;
    /**
     * Kept from the last charge call so that request code 4000 in onActivityResult can restart the
     * same charge.
     */
    private KKKGameChargeInfo chargeInfo = null;
    /**
     * Holds every polling timer started by startOrderPolling so that onDestroy can cancel them
     * through cancelTimers.
     */
    private static List<CountDownTimer> repeatTimers = new ArrayList<>();
    /**
     * True from a failed delivery until the polling finishes or the server accepts a recovered
     * order. While it is true, getOrderId refuses new orders with code 1019.
     */
    private static boolean orderPending;
    /**
     * Static pair set together by loadCurrentPlayer and cleared by reLogin. The game-event methods
     * return early while either one is null.
     */
    private static PlayersClient playersClient;
    private static Player player;
    /**
     * appId and cpId come from the Huawei meta-data read in init and are sent to the game in the
     * login parameters.
     */
    private String appId;
    private String cpId;
    /**
     * Latest Activity seen by any entry point. obtainProductInfo checks it, and notifyLoginSuccess
     * passes it to checkOwnedPurchases.
     */
    private Activity activity;
    BuoyClient buoyClient = null;
    /**
     * Created in init. onDestroy releases its callback and must null-check it, because init may
     * have returned early before creating it.
     */
    AppUpdateClient appUpdateClient = null;
    private int adultState = -1;//0代表实名未成年 , 1代表实名且已成年 , -1代表未实名
    /**
     * Also used as the event ID of GAMEEND, so the end event pairs with the begin event. reLogin
     * resets it to empty, which suppresses GAMEEND until a new begin succeeds.
     */
    private String transactionId = "";//游戏开始事件返回的交易ID
    /**
     * Set only by the success listener of initHmsSdk. login returns silently while it is false.
     */
    private boolean initSuccess = false;

    // 华为补单使用
    public static void checkHuaWeiConsumptionInfo(Activity activity) {
        // Scans owned purchases with no polling timer, so a recovered order is delivered and
        // consumed but orderPending is left unchanged. It relies on init having set gameCallback.
        checkOwnedPurchases((Activity) activity, null);
    }

    /**
     * 上传游戏开始事件
     */
    private void submitGameBegin() {
        // Reports GAMEBEGIN for the loaded player. The returned transactionId is needed by
        // handlePlayerExtraInfo and later by submitGameEnd, which makes this a required step in
        // the login chain.
        Logger.d(LogMode.LOGIN_REGISTER, "submitGameBegin");
        // Returns with no login callback when the player has not been loaded, so the login chain
        // simply stops here.
        if (player == null || playersClient == null) {
            return;
        }
        // A fresh random event ID is used for each begin event. The server's transactionId, not
        // this ID, is what the later calls reuse.
        String eventId = UUID.randomUUID().toString();
        Logger.d(LogMode.LOGIN_REGISTER, "submitGameBegin. eventId : " + eventId);
        playersClient.submitPlayerEvent(player.getPlayerId(), eventId, "GAMEBEGIN").addOnSuccessListener(new OnSuccessListener<String>() {
            @Override
            public void onSuccess(String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    // If the response has no transactionId, getString throws, the catch only logs,
                    // and the login chain ends with no success or failure callback.
                    transactionId = jsonObject.getString("transactionId");
                    Logger.d(LogMode.LOGIN_REGISTER, "submitGameBegin -> onSuccess. transactionId : " + transactionId);
                    handlePlayerExtraInfo();
                } catch (Exception e) {
                    Logger.d(LogMode.LOGIN_REGISTER, "submitGameBegin -> onSuccess. exception" + e.getMessage());
                    e.printStackTrace();
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                Logger.d(LogMode.LOGIN_REGISTER, "submitGameBegin -> onFailure. " + e.getMessage());
                e.printStackTrace();
                if (e instanceof ApiException) {
                    ApiException apiException = (ApiException) e;
                    // Status 7022 continues to the adult-status query as if the event had
                    // succeeded, with transactionId keeping its current value, which is empty
                    // after a reLogin. Every other failure reports login failure with -2.
                    if (apiException.getStatusCode() == 7022) {
                        handlePlayerExtraInfo();
                    } else {
                        gameCallback.onLoginFail(-2);
                    }
                } else {
                    gameCallback.onLoginFail(-2);
                }
            }
        });
    }

    /**
     * 上传游戏结束事件
     */
    private void submitGameEnd() {
        // The guard skips the end event unless a begin event produced a transactionId during this
        // login.
        if (player == null || playersClient == null || TextUtils.isEmpty(transactionId)) {
            return;
        }
        playersClient.submitPlayerEvent(player.getPlayerId(), transactionId, "GAMEEND").addOnSuccessListener(new OnSuccessListener<String>() {
            @Override
            public void onSuccess(String traceId) {
                Logger.d(LogMode.LOGIN_REGISTER, "submit end event success traceId : " + traceId);
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                e.printStackTrace();
            }
        });
    }

    @Override
    public void attachBaseContext(Application application, Context context) {
        // Overlays the AppGallery Connect configuration with the agconnect-services.json asset,
        // which is read lazily when the SDK first asks for it.
        AGConnectServicesConfig config = AGConnectServicesConfig.fromContext(context);
        config.overlayWith(new LazyInputStream(context) {
            public InputStream get(Context ctx) {
                InputStream inputStream = null;
                try {
                    inputStream = ctx.getAssets().open("agconnect-services.json");
                } catch (Exception e) {
                    Logger.e("agconnect-services.json open fail.");
                    e.printStackTrace();
                }
                // When the asset cannot be opened, this returns null after logging the error, and
                // the overlay then has no stream to read.
                return inputStream;
            }
        });
    }

    @Override
    public void charge(final Activity activity, final KKKGameChargeInfo chargeInfo) {
        // Starts the payment chain: the environment check, then obtainProductInfo, then
        // createPurchaseIntent, then the Huawei pay screen under request code 3000.
        Logger.d(LogMode.PAY, "huawei charge. " + chargeInfo.toString());
        this.activity = activity;
        // The stored chargeInfo is reused when request code 4000 comes back, so a later charge
        // call replaces the order that a pending resolution would restart.
        this.chargeInfo = chargeInfo;
        Iap.getIapClient(activity).isEnvReady()
                .addOnSuccessListener(new OnSuccessListener<IsEnvReadyResult>() {
                    @Override
                    public void onSuccess(IsEnvReadyResult result) {
                        // A null result ends the flow quietly, with no pay callback.
                        if (result != null) {
                            Logger.d(LogMode.PAY, "支持华为hms Iap支付服务");
                            obtainProductInfo(activity, chargeInfo);
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        Logger.d(LogMode.PAY, "不支持华为hms Iap支付服务");
                        // Failure is reported to the game before any resolution screen is shown,
                        // so when the 60050 resolution later returns under code 2000,
                        // onActivityResult reports -1 a second time.
                        gameCallback.onPayFinish(-1);
                        if (e instanceof IapApiException) {
                            IapApiException apiException = (IapApiException) e;
                            Status status = apiException.getStatus();
                            int returnCode = status.getStatusCode();
                            switch (returnCode) {
                                case 60050:
                                    if (status.hasResolution()) {
                                        try {
                                            // Request code 2000 routes the result back to
                                            // onActivityResult, which reports pay failure and does
                                            // not retry the charge.
                                            status.startResolutionForResult(activity, 2000);
                                        } catch (IntentSender.SendIntentException exp) {
                                            Logger.d(LogMode.PAY, "SendIntentException : " + exp.getMessage());
                                        }
                                    }
                                    break;
                                case 60054:
                                    ToastUtil.toastInfo(activity, "所在地区不支持该支付");
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                });
    }

    @Override
    public void controlFlow(Activity activity, boolean isShow) {
        // Only records the Activity. The isShow flag has no effect here.
        this.activity = activity;
    }

    @Override
    public boolean getAdult(Activity activity) {
        // Always returns false. The adult status from Huawei reaches the game only through the
        // hasAdult field of the login parameters.
        this.activity = activity;
        return false;
    }

    @Override
    public void getOrderId(Activity activity, final KKKGameChargeInfo chargeInfo, final IRequestCallback callback) {
        // While a failed delivery is still being polled, a new order is refused both through the
        // request callback (code 1019) and through onPayFinish(-1).
        if (orderPending) {
            ResultInfo resultInfo = new ResultInfo();
            resultInfo.code = 1019;
            resultInfo.data = null;
            resultInfo.msg = "上个订单尚在处理中，请稍等1分钟再下单";
            callback.onResponse(resultInfo);
            gameCallback.onPayFinish(-1);
        } else {
            try {
                JSONObject jo = new JSONObject();
                // Tells the order request which platform API version the channel uses. The same
                // value is sent with the login parameters.
                jo.put("platform_api_version", 4);
                gameCallback.getOrderId(jo, chargeInfo, new IRequestCallback() {
                    @Override
                    public void onResponse(ResultInfo resultInfo) {
                        // A null result or empty data counts as failure and clears the order ID;
                        // a null result goes on as a failed one (code -1).
                        if (resultInfo != null && !TextUtils.isEmpty(resultInfo.data)) {
                            chargeInfo.setState(true);
                        } else {
                            if (resultInfo == null) {
                                resultInfo = new ResultInfo();
                                resultInfo.code = -1;
                            }
                            chargeInfo.setOrderId("");
                            chargeInfo.setState(false);
                        }

                        chargeInfo.setMsg(resultInfo.msg);
                        callback.onResponse(resultInfo);
                    }
                });
            } catch (Exception e) {
                // The catch is reached only if building the JSON or calling getOrderId throws, and
                // in that case the caller's callback is never answered.
                e.printStackTrace();
            }
        }
    }

    @Override
    public String getUserId() {
        return CommonBackLoginInfo.getInstance().userId;
    }

    @Override
    public void init(final Activity activity, KKKGameInitInfo initInfo, ImplCallback callback) {
        // Stores the callback before anything else, because every asynchronous listener below
        // reports through the static gameCallback.
        this.activity = activity;
        gameCallback = callback;
        Logger.d(LogMode.INIT, "huawei init");
        // The array is read by index: 0 is the appId and 1 is the cpId. A null array ends init
        // with -1 before any HMS call is made.
        String[] oauth_info = MetaDataUtil.getHuaWeiHMS(this.activity);
        if (oauth_info == null) {
            Logger.e(LogMode.INIT, "huawei init fail. 初始化失败，参数为空");
            callback.initOnFinish(-1, "初始化失败，参数为空");
            return;
        }
        appId = oauth_info[0];
        cpId = oauth_info[1];
        String app_id = oauth_info[3];

        // The success or failure of init is reported later from the listeners of initHmsSdk, not
        // when this method returns.
        initHmsSdk(activity);
        // ext_ad is null when the AppGallery query yields no track ID.
        initInfo.getConfig().getConstants().ext_ad = getAdExtInfo(this.activity);

        // 悬浮窗
        buoyClient = Games.getBuoyClient(activity);
        // 更新，当SDK发现游戏有新版本的时候，会主动弹出升级框
        appUpdateClient = JosApps.getAppUpdateClient(activity);
        // The update check is fire and forget. Only onUpdateInfo acts, and only when the intent
        // carries an ApkUpgradeInfo.
        appUpdateClient.checkAppUpdate(activity, new CheckUpdateCallBack() {
            @Override
            public void onUpdateInfo(Intent intent) {
                if (intent == null) {
                    return;
                }
                int status = intent.getIntExtra("status", -1);
                int rtnCode = intent.getIntExtra("failcause", -1);
                String rtnMessage = intent.getStringExtra("failreason");
                // isExit is forwarded to showUpdateDialog. It defaults to false when the extra is
                // absent.
                boolean isExit = intent.getBooleanExtra("compulsoryUpdateCancel", false);
                int buttonStatus = intent.getIntExtra("buttonstatus", -1);
                Serializable info = intent.getSerializableExtra("updatesdk_update_info");
                Logger.d(LogMode.INIT, "onUpdateInfo status: " + status + " , code : " + rtnCode + " , reason : "
                        + rtnMessage + " , isExit: " + isExit);
                if (info instanceof ApkUpgradeInfo) {
                    ApkUpgradeInfo upgradeInfo = (ApkUpgradeInfo) info;
                    // 弹出版本更新弹框
                    appUpdateClient.showUpdateDialog(activity, upgradeInfo, isExit);
                    String content = upgradeInfo.toString();
                    Logger.d(LogMode.INIT, "updateContent : " + content);
                }
            }

            @Override
            public void onMarketInstallInfo(Intent intent) {

            }

            @Override
            public void onMarketStoreError(int i) {

            }

            @Override
            public void onUpdateStoreError(int i) {

            }
        });

        // Obtains the analytics instance, which also sets it up. The returned object is not kept.
        HiAnalytics.getInstance(activity);
    }

    @Override
    public void initGamesApi(Application application) {
        // Gives the HMS utilities the Application context before any Activity-based call is made.
        HuaweiMobileServicesUtil.setApplication(application);
    }

    @Override
    public void login(Activity activity, SdkLoginInfo loginInfo) {
        Logger.d(LogMode.LOGIN_REGISTER, "huawei login");
        // Login before a successful init ends with only a log line. No login callback is sent.
        if (!initSuccess) {
            Logger.d(LogMode.LOGIN_REGISTER, "huawei login. 华为SDK初始化未成功，不能登录");
            return;
        }
        this.activity = activity;
        // The sign-in result comes back through onActivityResult with request code 1000.
        startSignIn(activity);
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        this.activity = activity;
        // Request codes set by this class: 1000 is sign-in, 3000 is the purchase screen, 2000 is
        // the environment resolution from charge, and 4000 is the resolution from
        // createPurchaseIntent.
        switch (requestCode) {
            case 1000:
                handleSignInResult(activity, data);
                break;
            case 3000:
                handlePayResult(activity, data);
                break;
            case 2000:
                // The environment resolution always ends the payment as failed, whatever
                // resultCode it returns.
                gameCallback.onPayFinish(-1);
                break;
            case 4000:
                // Request code 4000 comes from the 60055 resolution in createPurchaseIntent. The
                // whole charge flow restarts with the stored chargeInfo, beginning again with the
                // environment check.
                charge(activity, chargeInfo);
                break;
        }
    }

    @Override
    public void onDestroy(Activity activity) {
        this.activity = activity;
        // Timers are cancelled first so that no polling callback runs against the destroyed
        // Activity. Then GAMEEND is sent while player and transactionId are still set.
        cancelTimers();
        submitGameEnd();
        if (appUpdateClient != null) {
            appUpdateClient.releaseCallBack();
        }
    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {
        this.activity = activity;
    }

    @Override
    public void onPause(Activity activity) {
        this.activity = activity;
        // 游戏暂停时隐藏悬浮窗
        if (buoyClient != null) {
            // buoyClient is null only if init returned early, so the null checks here and in
            // onResume cover that case.
            buoyClient.hideFloatWindow();
        }
    }

    @Override
    public void onRestart(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onResume(Activity activity) {
        this.activity = activity;
        // 游戏恢复时显示悬浮窗
        if (buoyClient != null) {
            buoyClient.showFloatWindow();
        }
    }

    @Override
    public void onStart(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onStop(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void reLogin(Activity activity, SdkLoginInfo loginInfo) {
        Logger.d("huawei reLogin");
        // Resets the per-login state before signing in again, so a late GAMEEND or a stale player
        // cannot mix with the new account. Unlike login, this does not check initSuccess.
        this.activity = activity;
        transactionId = "";
        playersClient = null;
        player = null;
        startSignIn(activity);
    }

    @Override
    public void roleCreate(Activity activity, KKKGameRoleData roleData) {
        // The role callbacks only record the Activity; no role data is sent to Huawei.
        this.activity = activity;
        //Nothing
    }

    @Override
    public void roleLevelUpdate(Activity activity, KKKGameRoleData roleData) {
        this.activity = activity;
        //Nothing
    }

    @Override
    public void roleLogin(Activity activity, KKKGameRoleData roleData) {
        this.activity = activity;
        //Nothing
    }

    @Override
    public boolean showExitView(Activity activity) {
        // Returning false from showExitView and showPersonView means this channel provides neither
        // screen.
        this.activity = activity;
        return false;
    }

    @Override
    public boolean showPersonView(Activity activity) {
        this.activity = activity;
        return false;
    }

    /**
     * 初始化华为sdk(含防沉迷)
     *
     * @param activity
     */
    private void initHmsSdk(final Activity activity) {
        // Initialises the Huawei game services with the default game auth parameters and an
        // anti-addiction callback. ResourceLoaderUtil receives the Activity before init.
        JosAppsClient appsClient = JosApps.getJosAppsClient(activity);
        AccountAuthParams authParams = AccountAuthParams.DEFAULT_AUTH_REQUEST_PARAM_GAME;
        ResourceLoaderUtil.setmContext(activity);
        //配置防沉迷回调
        appsClient.init(new AppParams(authParams, new AntiAddictionCallback() {
            @Override
            public void onExit() {
                // Called when Huawei's anti-addiction control ends play. It is forwarded to the
                // game as an exit with code 0.
                gameCallback.exitViewOnFinish(0,"华为未成年人防沉迷退出游戏");
            }
        })).addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                Logger.d(LogMode.INIT, "huawei init success");
                initSuccess = true;
                // This is the only place where init success is reported to the game.
                gameCallback.initOnFinish(0, "华为HMS初始化成功");
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                if (e instanceof ApiException) {
                    ApiException apiException = (ApiException) e;
                    int statusCode = apiException.getStatusCode();
                    switch (statusCode) {
                        // Status 907135003 and -10 cause an immediate retry by calling initHmsSdk
                        // again. Each retry keeps the same Activity and the same callback.
                        case 907135003:
                        case -10:
                            // Failures that are not ApiException are not reported to the game, so
                            // initOnFinish may never be called for them.
                            Logger.e(LogMode.INIT, "huawei init fail. statusCode=" + statusCode);
                            initHmsSdk(activity);
                            break;
                        case 7401:
                            Logger.e(LogMode.INIT, "huawei init fail. 用户拒绝同意联运隐私协议");
                            gameCallback.initOnFinish(-1, "华为HMS初始化失败");
                            break;
                        case 7400:
                            Logger.e(LogMode.INIT, "huawei init fail. 用户未同意华为联运隐私协议");
                            gameCallback.initOnFinish(-1, "华为HMS初始化失败");
                            break;
                        default:
                            Logger.e(LogMode.INIT, "huawei init fail. statusCode=" + statusCode);
                            gameCallback.initOnFinish(-1, "华为HMS初始化失败");
                            break;
                    }
                }
            }
        });
    }

    /**
     * 开始登录
     *
     * @param activity
     */
    private void startSignIn(Activity activity) {
        // Builds the default game sign-in parameters and launches the Huawei ID sign-in screen.
        HuaweiIdAuthParamsHelper authParamsHelper = new HuaweiIdAuthParamsHelper(
                HuaweiIdAuthParams.DEFAULT_AUTH_REQUEST_PARAM_GAME);
        HuaweiIdAuthParams huaweiIdAuthParams = authParamsHelper.createParams();
        Intent service = HuaweiIdAuthManager.getService(activity, huaweiIdAuthParams).getSignInIntent();
        // Request code 1000 must match the case in onActivityResult that hands the result to
        // handleSignInResult.
        activity.startActivityForResult(service, 1000);
    }

    /**
     * 获取商品信息使用于非订阅商品
     */
    private void obtainProductInfo(final Activity activity, final KKKGameChargeInfo chargeInfo) {
        // Looks up the product as a consumable (price type 0) before buying it. The purchase
        // intent starts only after the lookup succeeds.
        Logger.d(LogMode.PAY, "obtainProductInfo. ");
        // Both guards return with no pay callback. The first one tests the stored field, not the
        // parameter.
        if (this.activity == null) {
            return;
        }
        if (chargeInfo == null) {
            return;
        }
        List<String> product = new ArrayList<>();
        product.add(chargeInfo.getProductId());
        //传入指定的商品类型
        ProductInfoReq req = new ProductInfoReq();
        // Price type 0 must match the type used in createPurchaseIntent and checkOwnedPurchases,
        // or the owned-purchase scan would not find these orders.
        req.setPriceType(0);//消耗型商品
        req.setProductIds(product);
        Task<ProductInfoResult> task = Iap.getIapClient(this.activity).obtainProductInfo(req);
        task.addOnSuccessListener(new OnSuccessListener<ProductInfoResult>() {
            @Override
            public void onSuccess(ProductInfoResult result) {
                result.getProductInfoList();
                createPurchaseIntent(activity, chargeInfo);
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                e.printStackTrace();
                if (e instanceof IapApiException) {
                    IapApiException apiException = (IapApiException) e;
                    int returnCode = apiException.getStatusCode();
                    Logger.d("获取商品信息失败. returnCode:" + returnCode);
                    // Both failure branches report -1. They differ only in what is logged.
                    gameCallback.onPayFinish(-1);
                } else {
                    Logger.d("获取商品信息失败. " + e.getMessage());
                    gameCallback.onPayFinish(-1);
                }
            }
        });
    }

    private void notifyLoginSuccess() {
        // Builds the login parameters the game server needs to check the player signature. It runs
        // only at the end of the login chain, after the adult status has been set.
        try {
            JSONObject params = new JSONObject();
            params.put("appId", appId);//appId
            params.put("cpId", cpId);//cpId
            params.put("ts", player.getSignTs());//签名时间戳
            params.put("playerId", player.getPlayerId());//玩家ID
            params.put("openId", player.getOpenId());//签名的openId
            params.put("playerLevel", String.valueOf(player.getLevel()));//玩家级别
            params.put("playerSign", player.getPlayerSign());//玩家签名
            // hasAdult carries adultState, for example -1 when the player has no real-name record.
            params.put("hasAdult", adultState);//0代表未成年,1代表已成年 , -1代表未实名
            params.put("platform_api_version", 4);
            // The player ID is passed as the user identifier with an empty token. The signature
            // fields in params are what identify the player to the server.
            gameCallback.onLoginSuccess(player.getPlayerId(), "", params, null, null);
            Logger.d(LogMode.PAY, "用户授权成功,检测掉单情况...");
            // After each login, owned purchases are scanned so that orders paid but not delivered
            // in an earlier session get delivered and consumed.
            checkOwnedPurchases(activity, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 发起支付请求
     */
    private void createPurchaseIntent(final Activity activity, KKKGameChargeInfo chargeInfo) {
        Logger.d(LogMode.PAY, "createPurchaseIntent. ");
        // Requests a consumable purchase. The game's callBackInfo travels as the developer payload
        // and is later read back from InAppPurchaseData when logging.
        PurchaseIntentReq request = new PurchaseIntentReq();
        request.setProductId(chargeInfo.getProductId());
        request.setDeveloperPayload(chargeInfo.getCallBackInfo());
        request.setPriceType(0);//消耗型商品
        Task<PurchaseIntentResult> task = Iap.getIapClient(activity).createPurchaseIntent(request);
        task.addOnSuccessListener(new OnSuccessListener<PurchaseIntentResult>() {
            @Override
            public void onSuccess(PurchaseIntentResult result) {
                if (result == null) {
                    Logger.d(LogMode.PAY, "createPurchaseIntent. result is null");
                    gameCallback.onPayFinish(-1);
                    return;
                }

                Status status = result.getStatus();
                // Only a resolvable status opens the pay screen. Its result comes back under code
                // 3000 to handlePayResult.
                if (status.hasResolution()) {
                    try {
                        status.startResolutionForResult(activity, 3000);
                    } catch (IntentSender.SendIntentException exp) {
                        Logger.d(LogMode.PAY, "createPurchaseIntent. exp=" + exp.getMessage());
                        gameCallback.onPayFinish(-1);
                    }
                } else {
                    Logger.d(LogMode.PAY, "createPurchaseIntent. status.hasResolution()=false");
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                Logger.d(LogMode.PAY, "支付失败 : " + e.getMessage());
                if (e instanceof IapApiException) {
                    IapApiException apiException = (IapApiException) e;
                    int returnCode = apiException.getStatusCode();
                    switch (returnCode) {
                        case 60051:// 已经拥有该商品
                            // The product is still owned from an earlier purchase, so the
                            // owned-purchase scan delivers and consumes it rather than starting a
                            // new one. No pay callback is sent for this charge.
                            checkOwnedPurchases(activity, null);
                            break;
                        case 60055:
                            try {
                                // Request code 4000 makes onActivityResult call charge again with
                                // the stored chargeInfo once the resolution screen closes.
                                apiException.getStatus().startResolutionForResult(activity, 4000);
                            } catch (Exception exp) {
                                exp.printStackTrace();
                                gameCallback.onPayFinish(-1);
                            }
                            break;
                        default:
                            gameCallback.onPayFinish(-1);
                            break;

                    }
                } else {
                    gameCallback.onPayFinish(-1);
                }
            }
        });
    }

    /**
     * 处理获取用户的额外信息 (是否实名和是否成年)
     */
    private void handlePlayerExtraInfo() {
        Logger.d(LogMode.LOGIN_REGISTER, "handlePlayerExtraInfo");
        // 防沉迷：用游戏开始事件的交易ID请求玩家额外信息
        Task<PlayerExtraInfo> task = playersClient.getPlayerExtraInfo(transactionId);
        task.addOnSuccessListener(new OnSuccessListener<PlayerExtraInfo>() {
            @Override
            public void onSuccess(PlayerExtraInfo playerExtraInfo) {
                if (playerExtraInfo == null) {
                    Logger.d(LogMode.LOGIN_REGISTER, "handlePlayerExtraInfo -> onSuccess. playerExtraInfo=null");
                    // A null answer ends login as failed (-2) rather than logging in with an
                    // unknown status.
                    gameCallback.onLoginFail(-2);
                    return;
                }
                // 获取当前玩家的实名认证结果，true表示已进行实名，false表示未实名
                Logger.d(LogMode.LOGIN_REGISTER, "handlePlayerExtraInfo -> onSuccess." +
                        " IsRealName: " + playerExtraInfo.getIsRealName() +
                        ", IsAdult: " + playerExtraInfo.getIsAdult() +
                        ", PlayerId: " + playerExtraInfo.getPlayerId() +
                        ", PlayerDuration: " + playerExtraInfo.getPlayerDuration());
                // adultState changes only for players with a real-name record: adult gives 1,
                // minor gives 0. Without a record, it keeps its current value, which is -1 unless
                // an earlier login on this object set it.
                if (playerExtraInfo.getIsRealName()) {
                    if (playerExtraInfo.getIsAdult()) {
                        adultState = 1;
                    } else {
                        adultState = 0;
                    }
                }
                notifyLoginSuccess();
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                Logger.d(LogMode.LOGIN_REGISTER, "handlePlayerExtraInfo -> onFailure. " + e.getMessage());
                e.printStackTrace();
                gameCallback.onLoginFail(-2);
            }
        });
    }

    /**
     * 处理华为登录接口登录完成后的结果
     *
     * @param activity
     * @param data
     */
    private void handleSignInResult(final Activity activity, Intent data) {
        // A missing result intent shows a toast and stops. The game receives no login-fail
        // callback in this case.
        if (data == null) {
            Logger.d("signIn intent is null");
            ToastUtil.toastInfo(activity, "授权失败 , msg : signIn intent is null");
            return;
        }
        // The result is parsed into the Huawei ID. On success, the chain moves on to
        // loadCurrentPlayer; on any failure, login fails with -2.
        Task<AuthHuaweiId> authHuaweiIdTask = HuaweiIdAuthManager.parseAuthResultFromIntent(data);
        authHuaweiIdTask.addOnSuccessListener(new OnSuccessListener<AuthHuaweiId>() {
            @Override
            public void onSuccess(AuthHuaweiId huaweiId) {
                Logger.d(LogMode.LOGIN_REGISTER, "sign in success");
                loadCurrentPlayer(activity, huaweiId);
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                Logger.d(LogMode.LOGIN_REGISTER, "sign in fail：" + e.getMessage());
                e.printStackTrace();
                gameCallback.onLoginFail(-2);
            }
        });
    }

    /**
     * 开启补单失败的轮询处理
     */
    private static void startOrderPolling(final Activity activity) {
        // Starts a 35-second timer that retries delivery of owned purchases. Until it ends or a
        // retry is accepted, getOrderId refuses new orders.
        Logger.d(LogMode.PAY, "补单失败 , 开启定时器轮询");
        orderPending = true;
        // The timer runs for 35 seconds and ticks every second. The tick count is the remaining
        // time in whole seconds, for example 30400 ms remaining gives 30.
        CountDownTimer countDownTimer = new CountDownTimer(35 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                int ticks = (int) (millisUntilFinished / 1000);
                // 剩余30秒和20秒时各重试一次
                switch (ticks) {
                    case 30:
                        Logger.d(LogMode.PAY, "5s后重试");
                    case 20:
                        Logger.d(LogMode.PAY, "10s后重试");
                        // this is passed as the timer so that an accepted delivery can cancel the
                        // polling and clear orderPending.
                        checkOwnedPurchases(activity, this);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onFinish() {
                Logger.d(LogMode.PAY, "20s后重试");
                // The flag is cleared before the last retry, so new orders are allowed again even
                // if this final attempt fails.
                orderPending = false;
                checkOwnedPurchases(activity, this);
            }
        }.start();
        // Every timer is added to the list and none is ever removed. cancelTimers calls cancel on
        // each one.
        repeatTimers.add(countDownTimer);
    }

    /**
     * 加载用户数据
     *
     * @param activity
     * @param huaweiId
     */
    private void loadCurrentPlayer(final Activity activity, final AuthHuaweiId huaweiId) {
        Logger.d(LogMode.LOGIN_REGISTER, "handleCurrentPlayerInfo");
        // Loads the signed-in player. Its signature fields later go into the login parameters.
        Task<Player> task = Games.getPlayersClient(activity).getGamePlayer(true);
        task.addOnSuccessListener(new OnSuccessListener<Player>() {
            @Override
            public void onSuccess(Player currentPlayer) {
                Logger.d(LogMode.LOGIN_REGISTER, "handleCurrentPlayerInfo -> onSuccess. ");
                // The player and players client are stored only after the load succeeds.
                // submitGameBegin and handlePlayerExtraInfo both depend on them.
                player = currentPlayer;
                playersClient = Games.getPlayersClient(activity);

                // 上报游戏开始事件
                submitGameBegin();
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                Logger.d(LogMode.LOGIN_REGISTER, "handleCurrentPlayerInfo -> onFailure. " + e.getMessage());
                e.printStackTrace();
                gameCallback.onLoginFail(-2);
            }
        });
    }


    /**
     * 处理支付的结果
     */
    private void handlePayResult(Activity activity, Intent data) {
        // A missing intent or game callback ends handling with no pay report.
        if (data == null) {
            return;
        }
        if (gameCallback == null) {
            return;
        }
        PurchaseResultInfo purchaseResultInfo = Iap.getIapClient(activity).parsePurchaseResultInfoFromIntent(data);
        // Return code 0 is a completed payment, 60000 is a cancel, and 60051 and -1 send the flow
        // to the owned-purchase scan.
        switch (purchaseResultInfo.getReturnCode()) {
            case 60000:
                Logger.d(LogMode.PAY, "User cancel payment");
                gameCallback.onPayFinish(-1);
                break;
            case 60051:
                Logger.d(LogMode.PAY, "存在未消耗的订单,检查补单...");
                checkOwnedPurchases(activity, null);
                break;
            case 0:
                // 验证支付结果
                try {
                    final String inAppPurchaseData =
                            purchaseResultInfo.getInAppPurchaseData();
                    final InAppPurchaseData purchaseData =
                            new InAppPurchaseData(inAppPurchaseData);
                    // Purchase state 0 is the paid state that checkOwnedPurchases also treats as
                    // paid but not delivered. Any other state counts as a failed payment.
                    if (purchaseData.getPurchaseState() == 0) {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("data", purchaseResultInfo.getInAppPurchaseData());
                        jsonObject.put("signature", purchaseResultInfo.getInAppDataSignature());
                        //通知服务端发货，成功后消耗商品
                        gameCallback.noticeOrderWithResult(jsonObject, new IRequestCallback() {
                            @Override
                            public void onResponse(ResultInfo data) {
                                // Code 0 consumes the purchase and reports success. Any other code
                                // leaves the purchase unconsumed and starts polling, with no pay
                                // callback sent yet.
                                if (data.code == 0) {
                                    consumePurchase(activity, purchaseData.getPurchaseToken());
                                    gameCallback.onPayFinish(0);
                                } else {
                                    Logger.d(LogMode.PAY, "发货失败 , " + purchaseData.getDeveloperPayload());
                                    startOrderPolling(activity);
                                }
                            }
                        });
                    } else {
                        // 支付失败
                        gameCallback.onPayFinish(-1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    gameCallback.onPayFinish(-1);
                }
                break;
            case -1:
                Logger.d(LogMode.PAY, "存在未消耗的订单,检查补单...");
                // Like 60051, this scans owned purchases rather than failing, so an unconsumed
                // order can be delivered.
                checkOwnedPurchases(activity, null);
                break;
            default:
                gameCallback.onPayFinish(-1);
                break;
        }
    }

    /**
     * 取消所有轮询定时器
     */
    private static void cancelTimers() {
        // Cancelling stops future ticks and the onFinish retry. The list keeps its entries.
        if (repeatTimers != null && repeatTimers.size() > 0) {
            for (CountDownTimer timer : repeatTimers) {
                timer.cancel();
            }
        }
    }

    /**
     * 消耗指定购买凭证对应的商品
     *
     * @param activity
     * @param consumeToken
     */
    private static void consumePurchase(final Activity activity, String consumeToken) {
        // Consumes the purchase token so the same consumable can be bought again. A failure is
        // only logged, so the order stays owned and the next scan tries it again.
        ConsumeOwnedPurchaseReq req = new ConsumeOwnedPurchaseReq();
        req.setPurchaseToken(consumeToken);
        Task<ConsumeOwnedPurchaseResult> task = Iap.getIapClient(activity).consumeOwnedPurchase(req);
        task.addOnSuccessListener(new OnSuccessListener<ConsumeOwnedPurchaseResult>() {
            @Override
            public void onSuccess(ConsumeOwnedPurchaseResult consumeOwnedPurchaseResult) {
                Logger.d(LogMode.PAY, "释放华为订单成功");
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                Logger.d(LogMode.PAY, "释放华为订单失败");
                e.printStackTrace();
            }
        });
    }

    /**
     * 检查华为补单
     * 查询已经购买但还未发货的商品信息
     */
    private static void checkOwnedPurchases(final Activity activity, final CountDownTimer pollingTimer) {
        // Lists consumable purchases still owned. For each one in the paid state, it asks the
        // server to deliver and consumes it once the server answers.
        OwnedPurchasesReq req = new OwnedPurchasesReq();
        req.setPriceType(0);
        Task<OwnedPurchasesResult> task = Iap.getIapClient(activity).obtainOwnedPurchases(req);
        task.addOnSuccessListener(new OnSuccessListener<OwnedPurchasesResult>() {
            @Override
            public void onSuccess(OwnedPurchasesResult result) {
                if (result == null || result.getInAppPurchaseDataList() == null) {
                    return;
                }
                // The data list and the signature list are read by the same index, so entry i of
                // each belongs to the same purchase. An entry that fails to parse is skipped and
                // the loop goes on.
                for (int i = 0; i < result.getInAppPurchaseDataList().size(); i++) {
                    try {
                        String inAppPurchaseData = result.getInAppPurchaseDataList().get(i);
                        final InAppPurchaseData purchaseData = new InAppPurchaseData(inAppPurchaseData);
                        if (purchaseData.getPurchaseState() == 0) {// 已支付未发货
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("data", result.getInAppPurchaseDataList().get(i));
                            jsonObject.put("signature", result.getInAppSignature().get(i));
                            gameCallback.noticeOrderWithResult(jsonObject, new IRequestCallback() {
                                @Override
                                public void onResponse(ResultInfo resultInfo) {
                                    // Any server code other than -1 counts as handled, and the
                                    // purchase is consumed. On -1, the purchase stays owned for a
                                    // later scan.
                                    if (resultInfo.code != -1) {
                                        Logger.d(LogMode.PAY, "服务端已返回通知结果, " + purchaseData.getDeveloperPayload());
                                        //释放未发放的华为订单
                                        if (pollingTimer != null) {
                                            pollingTimer.cancel();
                                            orderPending = false;
                                        }
                                        consumePurchase(activity, purchaseData.getPurchaseToken());
                                    }
                                }
                            });
                        }else{
                            Logger.d(LogMode.PAY, "订单支付状态 !=0  " + purchaseData.getDeveloperPayload());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                Logger.d(LogMode.PAY, "检查商品发货情况失败 , " + e.getMessage());
            }
        });
    }

    /**
     * 从华为应用市场获取投放广告信息(ext_ad)
     *
     * @param context
     * @return
     */
    private JSONObject getAdExtInfo(Context context) {
        // Reads the ad tracking data that AppGallery stores for this package and returns it as
        // ext_ad.
        Uri uri = Uri.parse("content://com.huawei.appmarket.commondata/item/5");
        Cursor cursor = null;
        JSONObject localAdInfo = null;
        try {
            ContentResolver resolver = context.getContentResolver();
            // The package name is passed as the only selection argument. The selection string
            // itself is null.
            cursor = resolver.query(uri, null, null, new String[]{context.getPackageName()}, null);
            if (cursor != null) {
                cursor.moveToFirst();
                String version = null;
                String trackid = null;
                int columnCount = cursor.getColumnCount();
                // The layout is picked by column count. With 5 or more columns, version is "2" and
                // the track ID is in column index 4. With 3 or 4 columns, version is "1" and it is
                // in column 0. With fewer columns, there is no track ID and the result is null.
                if (columnCount > 4) {//第一种方式
                    version = "2";
                    trackid = cursor.getString(4);//第5列为ext_ad
                } else if (columnCount > 2) {//第二种方式
                    version = "1";
                    trackid = cursor.getString(0);//第1列为ext_ad
                }
                if (!TextUtils.isEmpty(trackid)) {
                    localAdInfo = new JSONObject();
                    localAdInfo.put("version", version);
                    localAdInfo.put("trackId", trackid);
                    Logger.d(LogMode.INIT, "init ext_ad : " + localAdInfo.toString());
                    return localAdInfo;
                } else {
                    Logger.d(LogMode.INIT, "未获取到华为投放广告信息");
                }
            }
        } catch (Exception e) {
            Logger.d(LogMode.INIT, "获取华为投放广告信息异常");
            e.printStackTrace();
        } finally {
            // The cursor is closed on every path, including the early return and the exception
            // path.
            if (cursor != null) {
                cursor.close();
            }
        }
        // Reached only when no track ID was found or the query failed. In both cases localAdInfo
        // is still null.
        return localAdInfo;
    }

    @Override
    public String getChannelName() {
        // Identifier reported to the common SDK for this channel.
        return "huawei";
    }

    @Override
    public String getChannelVersion() {
        // Fixed version string for this channel implementation.
        return "6.1.0.301";
    }

    @Override
    public boolean hasExitView() {
        // False tells the caller that this channel has no exit screen of its own.
        return false;
    }

    @Override
    public void setDebug(boolean isDebug) {

    }

}
