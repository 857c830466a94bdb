// Stand-in for the Getui push core's manager (com.igexin.push.core.e_2): it hands out the core's connection.
package com.igexin.push.core;

public class e_2 {
    private static final e_2 instance = new e_2();

    public static e_2 a() {
        return instance;
    }

    public com.igexin.push.e.b_2 j() {
        return com.igexin.push.e.b_2.a();
    }
}
