package cn.draritro.gamesdk.entry;

/**
 * Events the game reports through KKKGameSdk.onEvent. The constant's name is sent to the server
 * as the "event" field of /sdk/event.
 */
public enum CommonEvent {
    SDK_EVENT_GAME_INIT_BEFORE,
    SDK_EVENT_GAME_INIT_OK
}
