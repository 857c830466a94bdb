package com.igexin.push.h.b;

import com.igexin.push.core.e_2;
import com.igexin.push.core.f_2;
import com.igexin.push.core.j;

import java.util.concurrent.TimeUnit;

public class b_2 extends g {
    private static b_2 a;

    public b_2() {
        super(j.a().b());
        n_2 = true;
    }
    public static b_2 i() {
        if (a == null) {
            a = new b_2();
        }

        return a;
    }

    @Override
    protected void a() {
        com.igexin.push.core.a.e.a().m();

        f_2.H = System.currentTimeMillis();
        // When f_2.n is false, no heartbeat request is sent. The timer is only rescheduled, so it
        // checks again after one interval.
        if (f_2.n) {
            com.igexin.b.a.c.b_2.a("heartbeatReq");

            e_2.a().j().b();
        } else {
            com.igexin.b.a.c.b_2.a("HeartBeatTimerTask doTaskMethod isOnline = false, refresh wait time !!!!!!");
            j();
        }
    }

    public void k() {
    }

    @Override
    public void c() {
        super.c();

        // Reschedules only while j_2 is false.
        if(!j_2) {
            j();
        }
    }

    @Override
    public void d() {
    }

    public void j() {
        // The interval is read from j.a().b() on every call, so a changed value applies to the
        // next schedule.
        a(j.a().b(), TimeUnit.MILLISECONDS);
    }

    @Override
    public final int b() {
        return -2147483642;
    }
}
