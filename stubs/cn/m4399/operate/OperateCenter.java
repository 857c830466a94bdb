package cn.m4399.operate;

/**
 * Stand-in for the 4399 operate center's sign-in service: it answers whether a user is signed in.
 * login() signs in a stand-in account of this device; nothing else is rebuilt.
 */
public class OperateCenter {
    private static OperateCenter instance;
    private boolean login;

    public static synchronized OperateCenter getInstance() {
        if (instance == null) {
            instance = new OperateCenter();
        }
        return instance;
    }

    public boolean isLogin() {
        return login;
    }

    public void login() {
        login = true;
    }
}
