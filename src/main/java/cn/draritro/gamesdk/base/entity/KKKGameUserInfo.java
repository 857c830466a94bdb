/*
 * Mutable result of the game's login check. An unset instance has loginStatus false, userId null
 * and deployId 0.
 */
package cn.draritro.gamesdk.base.entity;

/**
 * The user the game confirmed after its own login check.
 */
public class KKKGameUserInfo {

    private boolean loginStatus;
    private String userId;
    /**
     * Reads 0 when never set, the same value MetaDataUtil.getDeployId returns for a missing key.
     */
    private int deployId;

    public void setLoginStatus(boolean loginStatus) {
        this.loginStatus = loginStatus;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public int getDeployId() {
        return deployId;
    }

    public void setDeployId(int deployId) {
        this.deployId = deployId;
    }

    @Override
    public String toString() {
        return "KKKGameUserInfo{loginStatus=" + loginStatus + ", userId=" + userId + ", deployId=" + deployId + "}";
    }
}
