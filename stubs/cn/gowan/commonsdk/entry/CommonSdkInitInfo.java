/*
 * Stand-in for the Qx game SDK's init parameters (cn.gowan.commonsdk.entry.CommonSdkInitInfo).
 */
package cn.gowan.commonsdk.entry;

public class CommonSdkInitInfo {

	private boolean landScape;

	public void setLandScape(boolean landScape) {
		this.landScape = landScape;
	}
}
