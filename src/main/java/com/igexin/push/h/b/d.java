package com.igexin.push.h.b;

import com.igexin.push.config.m;
import com.igexin.push.core.f_2;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class d extends g {
    private long a = m.G;
    private AtomicBoolean b = new AtomicBoolean(false);

    public d() {
        super(604800000L);
        n_2 = true;
    }

    private void a(long delay) {
        a(delay, TimeUnit.MILLISECONDS);
    }

    public static d i() {
        return e.a;
    }

    @Override
    protected void a() {
        // Reschedules first, so the next run is already set even if the body below throws.
        a(this.a, TimeUnit.MILLISECONDS);
        boolean inQuietHours = com.igexin.push.util.a_2.a(System.currentTimeMillis());
        // Polls only when f_2.n is false, f_2.i and f_2.k are true, inQuietHours is false and
        // a_2.b() holds.
        if(!f_2.n && f_2.i && f_2.k && !inQuietHours && com.igexin.push.util.a_2.b()) {
            com.igexin.b.a.c.b_2.a("PollingTimerTask|run = true");

            com.igexin.push.e.b_2.a().g();
            f_2.F = 100L;
            f.i().j();
        }
    }

    @Override
    public int b() {
        return 20160629;
    }

    public void j() {
        // The flag makes sure the task is passed to the scheduler only once. Later calls only
        // reset the delay.
        if(!b.get()) {
            com.igexin.b.a.b.c.b().a(this, false, true);
            b.set(true);
        }

        a(this.a);
    }

    public void k() {
        // 604800000 ms is seven days, which pushes the next run a week out.
        a(604800000L, TimeUnit.MILLISECONDS);
    }
}
