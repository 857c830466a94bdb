/*
 * Plain mutable bean for the game's init options; unset values read false, 0 or null. It also
 * carries the SdkConfig, so an adapter can reach the shared Constants through getConfig().
 */
package cn.draritro.gamesdk.base.entity;

/**
 * The game's init settings. config is filled by the facade in init.
 */
public class KKKGameInitInfo {

    private boolean landScape;
    private int floatPosition;
    private int rate;
    private String productName;
    private boolean debug;
    private boolean newLoginMode;
    /**
     * Stays null until setConfig is called, so getConfig() on an unfilled instance returns null.
     */
    private SdkConfig config;

    public boolean isLandScape() {
        return landScape;
    }

    public void setLandScape(boolean landScape) {
        this.landScape = landScape;
    }

    public void setFloatPosition(int floatPosition) {
        this.floatPosition = floatPosition;
    }

    public void setRate(int rate) {
        this.rate = rate;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public boolean isDebug() {
        return debug;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public void setNewLoginMode(boolean newLoginMode) {
        this.newLoginMode = newLoginMode;
    }

    public SdkConfig getConfig() {
        return config;
    }

    public void setConfig(SdkConfig config) {
        this.config = config;
    }

    @Override
    public String toString() {
        // Leaves config out, so the printed text shows only the game's own options.
        return "KKKGameInitInfo{landScape=" + landScape + ", floatPosition=" + floatPosition
                + ", rate=" + rate + ", productName=" + productName + ", debug=" + debug
                + ", newLoginMode=" + newLoginMode + "}";
    }
}
