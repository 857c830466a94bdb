package com.igexin.push.h.b;

import com.igexin.push.core.e;

import java.util.concurrent.TimeUnit;

public class b extends g {
    private static b a;

    public b() {
        super(com.igexin.push.core.j.a().b());
        n = true;
    }
    public static b i() {
        if (a == null) {
            a = new b();
        }

        return a;
    }

    @Override
    protected void a() {
        com.igexin.push.core.a.e.a().m();

        com.igexin.push.core.f.H = System.currentTimeMillis();
        // When core.f.n is false, no heartbeat request is sent. The timer is only rescheduled, so it
        // checks again after one interval.
        if (com.igexin.push.core.f.n) {
            com.igexin.b.a.c.b.a("heartbeatReq");

            e.a().j().b();
        } else {
            com.igexin.b.a.c.b.a("HeartBeatTimerTask doTaskMethod isOnline = false, refresh wait time !!!!!!");
            j();
        }
    }

    public void k() {
    }

    @Override
    public void c() {
        super.c();

        // Reschedules only while j is false.
        if(!j) {
            j();
        }
    }

    @Override
    public void d() {
    }

    public void j() {
        // The interval is read from core.j.a().b() on every call, so a changed value applies to the
        // next schedule.
        a(com.igexin.push.core.j.a().b(), TimeUnit.MILLISECONDS);
    }

    @Override
    public final int b() {
        return -2147483642;
    }
}
