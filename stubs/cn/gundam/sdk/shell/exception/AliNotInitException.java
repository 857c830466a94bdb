/*
 * Stand-in for the UC (Jiuyou) SDK's exception for a call made before a successful initSdk.
 */
package cn.gundam.sdk.shell.exception;

public class AliNotInitException extends Exception {
	public AliNotInitException() {
		super("sdk not initialized");
	}
}
