/*
 * Collects the fields of one Jolo pay order through setters and turns them into a JSON string in
 * toOrderString. Nothing is checked or required, so a field that was never set simply comes out as
 * an empty string.
 */
package cn.draritro.gamesdk.channel.entry;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A Jolo pay order. toOrderString gives the string that is signed and handed to the Jolo SDK.
 */
public class JoloPayOrder {

    /**
     * Every field is a plain string, amount included, so each goes into the JSON as a string and
     * no number formatting happens here.
     */
    private String appId;
    private String gameName;
    private String gameOrderId;
    private String notifyUrl;
    private String amount;
    private String productDes;
    private String productName;
    private String productId;
    private String account;
    /**
     * Stored and written exactly as given; no signing happens in this class.
     */
    private String accountSign;

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setGameName(String gameName) {
        this.gameName = gameName;
    }

    public void setGameOrderId(String gameOrderId) {
        this.gameOrderId = gameOrderId;
    }

    public void setNotifyUrl(String notifyUrl) {
        this.notifyUrl = notifyUrl;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setProductDes(String productDes) {
        this.productDes = productDes;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setAccountSign(String accountSign) {
        this.accountSign = accountSign;
    }

    /**
     * The order as a JSON object with these keys, in this order, each a string ("" when unset):
     * app_id, game_name, game_order_id, notify_url, amount, product_des, product_name,
     * product_id, account, account_sign.
     */
    public String toOrderString() {
        // Android's JSONObject keeps keys in insertion order, so the order of the puts below fixes
        // the key order of the output string; reordering these lines changes that string.
        JSONObject order = new JSONObject();
        try {
            order.put("app_id", orEmpty(appId));
            order.put("game_name", orEmpty(gameName));
            order.put("game_order_id", orEmpty(gameOrderId));
            order.put("notify_url", orEmpty(notifyUrl));
            order.put("amount", orEmpty(amount));
            order.put("product_des", orEmpty(productDes));
            order.put("product_name", orEmpty(productName));
            order.put("product_id", orEmpty(productId));
            order.put("account", orEmpty(account));
            order.put("account_sign", orEmpty(accountSign));
        } catch (JSONException e) {
            // put throws only for a null key or a non-finite number, and neither can occur with
            // these literal keys and string values, so this wrap is not expected to fire.
            throw new IllegalStateException(e);
        }
        return order.toString();
    }

    /**
     * Maps null to "" because JSONObject.put with a null value removes the key instead of writing
     * it.
     */
    private static String orEmpty(String value) {
        return value == null ? "" : value;
    }
}
