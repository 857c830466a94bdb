// Stand-in for the Getui push core's manager (com.igexin.push.core.e): it hands out the core's connection.
package com.igexin.push.core;

public class e {
    private static final e instance = new e();

    public static e a() {
        return instance;
    }

    public com.igexin.push.e.b j() {
        return com.igexin.push.e.b.a();
    }
}
