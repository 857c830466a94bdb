/*
 * Stand-in for the Qx game SDK's pay order (cn.gowan.commonsdk.entry.CommonSdkChargeInfo), handed to
 * QxSDK.charge. The amount is in fen.
 */
package cn.gowan.commonsdk.entry;

public class CommonSdkChargeInfo {

	private String roleId;
	private String roleName;
	private String roleLevel;
	private String productName;
	private int amount;
	private int rate;
	private String serverId;
	private String serverName;
	private String productId;
	private int chargeMount;
	private String cpOrderId;
	private String callBackInfo;
	private String vipLevel;
	private String callbackURL;
	private String lastMoney;
	private String sociaty;

	public void setRoleId(String roleId) {
		this.roleId = roleId;
	}

	public void setRoleName(String roleName) {
		this.roleName = roleName;
	}

	public void setRoleLevel(String roleLevel) {
		this.roleLevel = roleLevel;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public int getAmount() {
		return amount;
	}

	public void setAmount(int amount) {
		this.amount = amount;
	}

	public void setRate(int rate) {
		this.rate = rate;
	}

	public void setServerId(String serverId) {
		this.serverId = serverId;
	}

	public void setServerName(String serverName) {
		this.serverName = serverName;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public void setChargeMount(int chargeMount) {
		this.chargeMount = chargeMount;
	}

	public String getCpOrderId() {
		return cpOrderId;
	}

	public void setCpOrderId(String cpOrderId) {
		this.cpOrderId = cpOrderId;
	}

	public void setCallBackInfo(String callBackInfo) {
		this.callBackInfo = callBackInfo;
	}

	public void setVipLevel(String vipLevel) {
		this.vipLevel = vipLevel;
	}

	public void setCallbackURL(String callbackURL) {
		this.callbackURL = callbackURL;
	}

	public void setLastMoney(String lastMoney) {
		this.lastMoney = lastMoney;
	}

	public void setSociaty(String sociaty) {
		this.sociaty = sociaty;
	}
}
