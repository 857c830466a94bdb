// Stand-in for the OPPO game center SDK's exit callback (com.nearme.game.sdk.callback.GameExitCallback):
// called when the user confirms leaving the game.
package com.nearme.game.sdk.callback;

public interface GameExitCallback {

    void exitGame();
}
