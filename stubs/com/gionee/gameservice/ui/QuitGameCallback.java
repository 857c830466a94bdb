/* Stand-in for the Gionee (Amigo) game SDK's quit confirmation listener (see GamePlatform.quitGame). */
package com.gionee.gameservice.ui;

public interface QuitGameCallback {
	void onQuit();

	void onCancel();
}
