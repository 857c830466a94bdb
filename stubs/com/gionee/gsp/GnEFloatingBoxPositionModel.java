/* Stand-in for the Gionee (Amigo) SDK's floating box positions; the stand-in draws no floating box. */
package com.gionee.gsp;

public enum GnEFloatingBoxPositionModel {
	RIGHT_TOP
}
