package cn.draritro.gamesdk.channel.impl.k3.wxapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.draritro.gamesdk.api.KKKCallback;
import cn.draritro.gamesdk.base.entity.ResultInfo;
import cn.draritro.gamesdk.base.http.HostBase;
import cn.draritro.gamesdk.base.http.HttpUtil;
import cn.draritro.gamesdk.base.inter.IRequestCallback;
import cn.draritro.gamesdk.base.util.Logger;
import cn.draritro.gamesdk.base.util.MetaDataUtil;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The WeChat share, and the activity WeChat opens to return its result (through the app's
 * wxapi.WXEntryActivity subclass). The result goes to the callback of the share that waits.
 */
public class KKKWXEntryActivity extends Activity implements IWXAPIEventHandler {

    private static KKKCallback shareCallback;
    private static String shareData;

    /**
     * The WeChat API for the app id in the manifest (meta KKK_WX_APP_ID).
     */
    public static IWXAPI createApi(Context context) {
        return WXAPIFactory.createWXAPI(context, MetaDataUtil.getWxAppId(context));
    }

    /**
     * Sends the image at params' "shareResPath" to the WeChat scene in "shareType" (0 chat,
     * 1 moments). A share by "shareId" asks the 3K server (/sdk/share) for that share's content
     * and sends it as a link; an id the server doesn't know fails without WeChat. WeChat's answer
     * comes later through this activity; a share that cannot be sent fails at once with WeChat's
     * error code.
     */
    public static void share(final Context context, final String params, final KKKCallback callback) {
        final SendMessageToWX.Req req = new SendMessageToWX.Req();
        try {
            JSONObject json = new JSONObject(params);
            req.scene = json.optInt("shareType");
            if (json.has("shareId") && !json.has("shareResPath")) {
                JSONObject body = new JSONObject().put("package_id", MetaDataUtil.getPackageId(context))
                        .put("share_id", json.getInt("shareId"));
                HttpUtil.post(HostBase.GNSDK_HOST + "/sdk/share", body, new IRequestCallback() {
                    @Override
                    public void onResponse(ResultInfo result) {
                        JSONObject content = null;
                        try {
                            content = result.code == 0 ? new JSONObject(result.data) : null;
                        } catch (JSONException e) {
                            Logger.e("share content unreadable: " + result.data);
                        }
                        if (content == null) {
                            callback.onFailure(params, BaseResp.ErrCode.ERR_COMM);
                            return;
                        }
                        req.message = new WXMediaMessage(new WXWebpageObject(content.optString("url")));
                        req.message.title = content.optString("title");
                        req.message.description = content.optString("description");
                        send(context, req, params, callback);
                    }
                });
                return;
            }
            WXImageObject image = new WXImageObject();
            image.setImagePath(json.getString("shareResPath"));
            req.message = new WXMediaMessage(image);
        } catch (JSONException e) {
            callback.onFailure(params, BaseResp.ErrCode.ERR_UNSUPPORT);
            return;
        }
        send(context, req, params, callback);
    }

    private static void send(Context context, SendMessageToWX.Req req, String params, KKKCallback callback) {
        req.transaction = "share" + System.currentTimeMillis();
        IWXAPI api = createApi(context);
        api.registerApp(MetaDataUtil.getWxAppId(context));
        if (!api.sendReq(req)) {
            callback.onFailure(params, BaseResp.ErrCode.ERR_SENT_FAILED);
            return;
        }
        shareCallback = callback;
        shareData = params;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        if (!createApi(this).handleIntent(intent, this)) {
            Logger.e("wechat: intent not from WeChat");
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        Logger.d("wechat answer " + resp.getType() + " errCode " + resp.errCode);
        KKKCallback callback = shareCallback;
        shareCallback = null;
        if (callback != null && resp.errCode == BaseResp.ErrCode.ERR_OK) {
            callback.onSuccess(shareData);
        } else if (callback != null) {
            callback.onFailure(shareData, resp.errCode);
        }
        finish();
    }
}
