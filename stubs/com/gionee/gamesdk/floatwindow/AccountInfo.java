/* Stand-in for the Gionee (Amigo) game SDK's signed-in account, as GamePlatform's LoginListener receives it. */
package com.gionee.gamesdk.floatwindow;

public class AccountInfo {
	public String mPlayerId;
	public String mToken;
	public String mUserId;
	public String mNickName;
}
