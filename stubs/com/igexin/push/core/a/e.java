// Stand-in for the Getui push core itself (com.igexin.push.core.a.e), started by com.igexin.sdk.PushManager.initialize:
// it connects and starts its timer tasks (ticker, heartbeat, polling), and registers with the ticker its status check,
// which logs the online state and the connection's counts. Each timer run first calls m(), which finds a connection
// lost when the device's network has gone.
package com.igexin.push.core.a;

import android.content.Context;

import com.igexin.push.core.f;
import com.igexin.push.h.b.a;
import com.igexin.push.h.b.b;
import com.igexin.push.h.b.c;
import com.igexin.push.h.b.d;

public class e {
    private static e instance;

    public Context context;

    private final c status = new c(300000L) {
        @Override
        public void a() {
            com.igexin.push.e.b connection = com.igexin.push.e.b.a();
            com.igexin.b.a.c.b.a("status: online = " + f.n + ", heartbeats = " + connection.heartbeats
                    + ", polls = " + connection.polls);
        }
    };

    public static synchronized e a() {
        if (instance == null) {
            instance = new e();
        }
        return instance;
    }

    /** The core starts in this process. */
    public void start(Context context) {
        this.context = context.getApplicationContext();
        f.i = true;
        f.k = true;
        com.igexin.push.e.b.a().connect();
        com.igexin.push.h.b.e.a = new d();
        a.i().a(status);
        com.igexin.b.a.b.c.b().a(a.i());
        com.igexin.b.a.b.c.b().a(b.i());
        d.i().j();
    }

    public void m() {
        if (f.n && !com.igexin.push.util.a.b()) {
            f.n = false;
            com.igexin.b.a.c.b.a("connection lost, no network");
        }
    }
}
