// Stand-in for a Huawei Games player (com.huawei.hms.jos.games.player.Player).
package com.huawei.hms.jos.games.player;

/**
 * Only ids and sign data; Huawei's player also has a display name.
 */
public class Player {
    private final String playerId;
    private final String openId;
    private final String signTs;
    private final int level;
    private final String playerSign;

    public Player(String playerId, String openId, String signTs, int level, String playerSign) {
        this.playerId = playerId;
        this.openId = openId;
        this.signTs = signTs;
        this.level = level;
        this.playerSign = playerSign;
    }

    public String getPlayerId() {
        return playerId;
    }

    public String getOpenId() {
        return openId;
    }

    public String getSignTs() {
        return signTs;
    }

    public int getLevel() {
        return level;
    }

    public String getPlayerSign() {
        return playerSign;
    }
}
