/*
 * Stand-in for the NotchFit library (com.wcl.notchfit, served by no registry): the notch that
 * NotchFit.fit read from the window, handed to OnNotchCallBack.
 */
package com.wcl.notchfit.args;

public class NotchProperty {

	private final boolean notchEnable;
	private final int notchWidth;
	private final int notchHeight;
	private final String manufacturer;

	/**
	 * Width runs along the screen edge that holds the notch and height into the screen, in pixels.
	 */
	public NotchProperty(boolean notchEnable, int notchWidth, int notchHeight, String manufacturer) {
		this.notchEnable = notchEnable;
		this.notchWidth = notchWidth;
		this.notchHeight = notchHeight;
		this.manufacturer = manufacturer;
	}

	public boolean isNotchEnable() {
		return notchEnable;
	}

	public int getNotchWidth() {
		return notchWidth;
	}

	public int getNotchHeight() {
		return notchHeight;
	}

	public String getManufacturer() {
		return manufacturer;
	}
}
