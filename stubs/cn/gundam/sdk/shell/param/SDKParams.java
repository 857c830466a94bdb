/*
 * Stand-in for the UC (Jiuyou) SDK's call parameters: named values for initSdk, pay and submitRoleData.
 */
package cn.gundam.sdk.shell.param;

import java.util.HashMap;

public class SDKParams extends HashMap<String, Object> {
}
