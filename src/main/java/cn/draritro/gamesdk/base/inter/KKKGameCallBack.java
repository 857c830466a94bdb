package cn.draritro.gamesdk.base.inter;

/**
 * The game's result sink, handed to KKKGameSdk.init. Code 0 means success in every method.
 */
public interface KKKGameCallBack {

    void initOnFinish(int code, String msg);

    void chargeOnFinish(int code, String msg);

    /**
     * code 0 (login) or 1 (switched account) carries a JSON result with "auth_code".
     */
    void loginOnFinish(int code, String result);

    void logoutOnFinish(int code, String msg);

    void reloginOnFinish(int code, String result);

    void exitViewOnFinish(int code, String msg);

    void extendFunctionOnFinish(String functionName, String functionResult);
}
