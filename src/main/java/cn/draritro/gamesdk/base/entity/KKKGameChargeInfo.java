/*
 * Mutable holder for one charge. The game fills the request fields through setters, and the order
 * fields are written into the same object later. No setter checks or converts its value, and no
 * field is final. A fresh instance reads 0, null or false everywhere. Nothing here clears earlier
 * values, so a reused instance still carries the previous orderId, productId, state and msg until
 * each is set again. Levels, money and ids are all kept as text, exactly as the caller supplies
 * them.
 */
package cn.draritro.gamesdk.base.entity;

/**
 * A charge request from the game, plus the order state that order creation fills: orderId,
 * productId (the channel product), channelNotifyUrl, state (order ready) and msg (why not).
 */
public class KKKGameChargeInfo {

    /**
     * Stored as given with no range check. An unset int reads 0, so an omitted amount cannot be
     * told apart from a zero one.
     */
    private int amount;
    /**
     * rate and chargeMount, like amount, default to 0. None of the three is derived from another
     * here, so each one a server or channel needs must be set explicitly.
     */
    private int rate;
    private int chargeMount;
    private String productName;
    private String des;
    private String callBackInfo;
    /**
     * The role and server strings default to null, not to an empty string. Code that reads them
     * must allow for null.
     */
    private String serverId;
    private String serverName;
    private String roleId;
    private String roleName;
    private String roleLevel;
    private String vipLevel;
    private String lastMoney;
    private String sociaty;
    private String sociatylevel;
    private String fortlevel;
    private String petlevel;
    /**
     * Kept apart from productId. Setting one never touches the other, so this value survives when
     * order creation writes productId.
     */
    private String productIdCp;
    private String callbackURL;
    private String cpRoleChannelId;
    private String cpSign;
    /**
     * Null until order creation sets it.
     */
    private String orderId;
    private String productId;
    private String channelNotifyUrl;
    /**
     * False by default, so a new charge reads as not ready until order creation calls
     * setState(true).
     */
    private boolean state;
    private String msg;

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public int getRate() {
        return rate;
    }

    public void setRate(int rate) {
        this.rate = rate;
    }

    public int getChargeMount() {
        return chargeMount;
    }

    public void setChargeMount(int chargeMount) {
        this.chargeMount = chargeMount;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getDes() {
        return des;
    }

    public void setDes(String des) {
        this.des = des;
    }

    public String getCallBackInfo() {
        return callBackInfo;
    }

    public void setCallBackInfo(String callBackInfo) {
        this.callBackInfo = callBackInfo;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public String getVipLevel() {
        return vipLevel;
    }

    public void setVipLevel(String vipLevel) {
        this.vipLevel = vipLevel;
    }

    public String getLastMoney() {
        return lastMoney;
    }

    public void setLastMoney(String lastMoney) {
        this.lastMoney = lastMoney;
    }

    public String getSociaty() {
        return sociaty;
    }

    public void setSociaty(String sociaty) {
        this.sociaty = sociaty;
    }

    public void setSociatylevel(String sociatylevel) {
        this.sociatylevel = sociatylevel;
    }

    public void setFortlevel(String fortlevel) {
        this.fortlevel = fortlevel;
    }

    public void setPetlevel(String petlevel) {
        this.petlevel = petlevel;
    }

    public String getProductIdCp() {
        return productIdCp;
    }

    public void setProductIdCp(String productIdCp) {
        this.productIdCp = productIdCp;
    }

    public String getCallbackURL() {
        return callbackURL;
    }

    public void setCallbackURL(String callbackURL) {
        this.callbackURL = callbackURL;
    }

    public void setCpRoleChannelId(String cpRoleChannelId) {
        this.cpRoleChannelId = cpRoleChannelId;
    }

    public void setCpSign(String cpSign) {
        this.cpSign = cpSign;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getChannelNotifyUrl() {
        return channelNotifyUrl;
    }

    public void setChannelNotifyUrl(String channelNotifyUrl) {
        this.channelNotifyUrl = channelNotifyUrl;
    }

    /**
     * Named isState rather than getState, as bean conventions expect for a boolean property called
     * state.
     */
    public boolean isState() {
        return state;
    }

    public void setState(boolean state) {
        this.state = state;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    @Override
    public String toString() {
        // Prints all 26 fields in declaration order, including cpSign and the order state. Null
        // strings appear as the word null because string concatenation converts them.
        return "KKKGameChargeInfo{"
                + "amount=" + amount
                + ", rate=" + rate
                + ", chargeMount=" + chargeMount
                + ", productName=" + productName
                + ", des=" + des
                + ", callBackInfo=" + callBackInfo
                + ", serverId=" + serverId
                + ", serverName=" + serverName
                + ", roleId=" + roleId
                + ", roleName=" + roleName
                + ", roleLevel=" + roleLevel
                + ", vipLevel=" + vipLevel
                + ", lastMoney=" + lastMoney
                + ", sociaty=" + sociaty
                + ", sociatylevel=" + sociatylevel
                + ", fortlevel=" + fortlevel
                + ", petlevel=" + petlevel
                + ", productIdCp=" + productIdCp
                + ", callbackURL=" + callbackURL
                + ", cpRoleChannelId=" + cpRoleChannelId
                + ", cpSign=" + cpSign
                + ", orderId=" + orderId
                + ", productId=" + productId
                + ", channelNotifyUrl=" + channelNotifyUrl
                + ", state=" + state
                + ", msg=" + msg
                + "}";
    }
}
