package cn.m4399.operate.recharge.model;

/**
 * One recharge order of the user's history.
 */
public class RechargeRecord {
    private final String orderId;
    private final String createTime;
    private final State state;
    private final String money;

    /**
     * @param createTime epoch milliseconds, as a decimal string
     */
    public RechargeRecord(String orderId, String createTime, State state, String money) {
        this.orderId = orderId;
        this.createTime = createTime;
        this.state = state;
        this.money = money;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getCreateTime() {
        return createTime;
    }

    public State getState() {
        return state;
    }

    public String getMoney() {
        return money;
    }

    /** The order's state: its code and the text the user sees. */
    public static class State {
        private final int code;
        private final String text;

        public State(int code, String text) {
            this.code = code;
            this.text = text;
        }

        public int getCode() {
            return code;
        }

        @Override
        public String toString() {
            return text;
        }
    }
}
