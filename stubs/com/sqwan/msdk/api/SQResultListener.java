/*
 * Stand-in for the 37 (SQwan) SDK's result listener, com.sqwan.msdk.api.SQResultListener: every SDK call answers
 * through one, with a Bundle on success (a sign-in carries "token", "gid", "pid") or a code and message on failure.
 */
package com.sqwan.msdk.api;

import android.os.Bundle;

public interface SQResultListener {

	void onSuccess(Bundle bundle);

	void onFailture(int code, String msg);
}
