// Stand-in for the Getui push core's reconnect task (com.igexin.push.h.b.f): once armed, it waits the reconnect delay
// (com.igexin.push.core.f.F) and connects once.
package com.igexin.push.h.b;

import com.igexin.push.core.e;

import java.util.concurrent.TimeUnit;

public class f extends g {
    private static f instance;

    private f() {
        super(0L);
    }

    public static synchronized f i() {
        if (instance == null) {
            instance = new f();
        }
        return instance;
    }

    @Override
    protected void a() {
        e.a().j().connect();
    }

    @Override
    public int b() {
        return 7;
    }

    /** Arms it: it connects after the reconnect delay. */
    public void j() {
        a(com.igexin.push.core.f.F, TimeUnit.MILLISECONDS);
        com.igexin.b.a.b.c.b().a(this);
    }
}
