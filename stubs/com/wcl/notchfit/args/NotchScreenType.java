/*
 * Stand-in for the NotchFit library (com.wcl.notchfit, served by no registry): how the game's window
 * meets a display cutout. Only the names that the Unity bridge passes in.
 */
package com.wcl.notchfit.args;

public enum NotchScreenType {
	/** The window is full screen and its content runs into the cutout area. */
	FULL_SCREEN,
	/** The status bar is translucent and the content runs beneath it. */
	TRANSLUCENT,
	/** The caller sets the window flags itself. */
	CUSTOM
}
