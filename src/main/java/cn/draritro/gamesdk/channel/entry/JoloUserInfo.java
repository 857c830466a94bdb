/*
 * A plain holder for one Jolo login with no logic of its own: user name, session and id can only
 * be written, while account and accountSign can also be read back.
 */
package cn.draritro.gamesdk.channel.entry;

/**
 * A Jolo login: user, session and the signed account string that a Jolo order carries.
 */
public class JoloUserInfo {

    private String userName;
    private String userSession;
    private String userId;
    private String accountSign;
    private String account;

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setUserSession(String userSession) {
        this.userSession = userSession;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * Returns null until setAccountSign has been called; nothing here fills it in.
     */
    public String getAccountSign() {
        return accountSign;
    }

    public void setAccountSign(String accountSign) {
        this.accountSign = accountSign;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }
}
