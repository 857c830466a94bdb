/*
 * Each a() run first passes the interval read from m.G to the inherited a(long, TimeUnit). Only
 * when the core.f and util.a checks all pass does it log, call e.b.a().g(), set core.f.F to 100
 * and call f.i().j(). j() hands the object to com.igexin.b.a.b.c.b() on its first call, while the
 * AtomicBoolean is still false, and passes the interval again on every call.
 */
package com.igexin.push.h.b;

import com.igexin.push.config.m;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class d extends g {
    private long a = m.G;
    private AtomicBoolean b = new AtomicBoolean(false);

    public d() {
        super(604800000L);
        n = true;
    }

    private void a(long delay) {
        a(delay, TimeUnit.MILLISECONDS);
    }

    public static d i() {
        return e.a;
    }

    @Override
    protected void a() {
        // This runs before the check, so the interval is passed even when the condition below
        // fails.
        a(this.a, TimeUnit.MILLISECONDS);
        boolean inQuietHours = com.igexin.push.util.a.a(System.currentTimeMillis());
        // Polls only when core.f.n is false, core.f.i and core.f.k are true, inQuietHours is false and
        // util.a.b() holds.
        if(!com.igexin.push.core.f.n && com.igexin.push.core.f.i && com.igexin.push.core.f.k && !inQuietHours && com.igexin.push.util.a.b()) {
            com.igexin.b.a.c.b.a("PollingTimerTask|run = true");

            com.igexin.push.e.b.a().g();
            com.igexin.push.core.f.F = 100L;
            f.i().j();
        }
    }

    @Override
    public int b() {
        return 20160629;
    }

    public void j() {
        if(!b.get()) {
            com.igexin.b.a.b.c.b().a(this, false, true);
            b.set(true);
        }

        a(this.a);
    }

    public void k() {
        // 604800000 ms is seven days, the same value the constructor passes to super.
        a(604800000L, TimeUnit.MILLISECONDS);
    }
}
