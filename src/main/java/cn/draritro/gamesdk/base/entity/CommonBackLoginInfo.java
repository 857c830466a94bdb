package cn.draritro.gamesdk.base.entity;

/**
 * The logged-in user, shared by the facade and the adapters.
 */
public class CommonBackLoginInfo {

    private static final CommonBackLoginInfo instance = new CommonBackLoginInfo();

    public String userId = "";
    /**
     * True when the last channel login was an account switch.
     */
    public boolean isChangeUser;

    public static CommonBackLoginInfo getInstance() {
        return instance;
    }
}
