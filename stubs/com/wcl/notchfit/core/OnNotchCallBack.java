/*
 * Stand-in for the NotchFit library (com.wcl.notchfit, served by no registry): the answer of
 * NotchFit.fit, called once on the UI thread.
 */
package com.wcl.notchfit.core;

import com.wcl.notchfit.args.NotchProperty;

public interface OnNotchCallBack {
	void onNotchReady(NotchProperty notchProperty);
}
