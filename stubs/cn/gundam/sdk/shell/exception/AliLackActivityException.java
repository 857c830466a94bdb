/*
 * Stand-in for the UC (Jiuyou) SDK's exception for a call made without an activity.
 */
package cn.gundam.sdk.shell.exception;

public class AliLackActivityException extends Exception {
	public AliLackActivityException() {
		super("no activity");
	}
}
