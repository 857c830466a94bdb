/*
 * Keeps one lazily created instance holding a list of c objects. Each a() run calls
 * core.a.e.a().m(), then calls a() and a(long) with the current time on every entry whose b() is
 * true. It then passes 360000 ms to the inherited a(long, TimeUnit) and hands itself to
 * com.igexin.b.a.b.c.b().a.
 */
package com.igexin.push.h.b;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class a extends g {
    private static a b;
    private List<c> a;

    public static a i() {
        if(b == null) {
            b = new a();
        }

        return b;
    }

    private a() {
        super(60000L);
        a = new ArrayList<>();
        n = true;
    }


    @Override
    public int b() {
        return 0;
    }

    @Override
    protected void a() {
        com.igexin.push.core.a.e.a().m();
        for(c ti : a) {
            if(ti.b()) {
                ti.a();
                ti.a(System.currentTimeMillis());
            }
        }

        j();
        com.igexin.b.a.b.c.b().a(this);
    }

    private void j() {
        a(360000L, TimeUnit.MILLISECONDS);
    }

    /**
     * Returns false and adds nothing when the task is already listed.
     */
    public boolean a(c task) {
        return a != null && !a.contains(task) && a.add(task);
    }

}
