package cn.draritro.gamesdk.api;

/**
 * Result of a facade function that answers later (extension functions, bind phone).
 */
public interface KKKCallback {

    void onSuccess(String data);

    void onFailure(String data, int code);
}
