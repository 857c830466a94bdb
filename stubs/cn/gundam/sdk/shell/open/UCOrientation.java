/*
 * Stand-in for the UC (Jiuyou) SDK's screen orientation setting.
 */
package cn.gundam.sdk.shell.open;

public enum UCOrientation {
	PORTRAIT, LANDSCAPE
}
