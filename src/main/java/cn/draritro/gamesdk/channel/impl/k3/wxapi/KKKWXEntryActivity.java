package cn.draritro.gamesdk.channel.impl.k3.wxapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.draritro.gamesdk.api.KKKCallback;
import cn.draritro.gamesdk.base.util.Logger;
import cn.draritro.gamesdk.base.util.MetaDataUtil;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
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
     * 1 moments). WeChat's answer comes later through this activity; a share that cannot be
     * sent fails at once with WeChat's error code. A share without an image path (by "shareId")
     * is not supported.
     */
    public static void share(Context context, String params, KKKCallback callback) {
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        try {
            JSONObject json = new JSONObject(params);
            WXImageObject image = new WXImageObject();
            image.setImagePath(json.getString("shareResPath"));
            req.message = new WXMediaMessage(image);
            req.scene = json.optInt("shareType");
        } catch (JSONException e) {
            callback.onFailure(params, BaseResp.ErrCode.ERR_UNSUPPORT);
            return;
        }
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
