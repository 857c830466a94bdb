/*
 * Stand-in for the UC (Jiuyou) SDK's order record, handed to the pay events (7 order created, 8 pay page left).
 */
package cn.gundam.sdk.shell.open;

public class OrderInfo {

	private final String orderId;
	private final float orderAmount;
	private final int payWay;
	private final String payWayName;

	public OrderInfo(String orderId, float orderAmount, int payWay, String payWayName) {
		this.orderId = orderId;
		this.orderAmount = orderAmount;
		this.payWay = payWay;
		this.payWayName = payWayName;
	}

	public String getOrderId() {
		return orderId;
	}

	public float getOrderAmount() {
		return orderAmount;
	}

	public int getPayWay() {
		return payWay;
	}

	public String getPayWayName() {
		return payWayName;
	}
}
