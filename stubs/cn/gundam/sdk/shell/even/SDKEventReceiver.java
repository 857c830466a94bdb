/*
 * Stand-in for the UC (Jiuyou) SDK's event receiver base (cn.gundam.sdk.shell.even.SDKEventReceiver). A game
 * subclasses it and marks its handlers with @Subscribe(event = ID); UCGameSdk delivers each event to them.
 */
package cn.gundam.sdk.shell.even;

public class SDKEventReceiver {
}
