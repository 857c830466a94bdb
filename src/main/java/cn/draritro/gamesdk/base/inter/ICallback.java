/*
 * Two-outcome result with a message, plus an int code on failure.
 */
package cn.draritro.gamesdk.base.inter;

/**
 * Plain success/failure callback.
 */
public interface ICallback {

    void onSuccess(String msg);

    void onFailure(String msg, int code);
}
