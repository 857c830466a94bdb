/*
 * Stand-in for the UC (Jiuyou) SDK's @Subscribe annotation: marks a method of an SDKEventReceiver as the
 * handler of one SDK event id.
 */
package cn.gundam.sdk.shell.even;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Subscribe {
	int event();
}
