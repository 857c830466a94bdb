// Stand-in for the Getui push core itself (com.igexin.push.core.a.e), started by com.igexin.sdk.PushManager.initialize:
// it connects and starts its timer tasks (ticker, heartbeat, polling), and registers with the ticker its status check,
// which logs the online state and the connection's counts. Each timer run first calls m(), which finds a connection
// lost when the device's network has gone.
package com.igexin.push.core.a;

import android.content.Context;

import com.igexin.push.core.f_2;
import com.igexin.push.h.b.a_2;
import com.igexin.push.h.b.b_2;
import com.igexin.push.h.b.c;
import com.igexin.push.h.b.d;

public class e {
    private static e instance;

    public Context context;

    private final c status = new c(300000L) {
        @Override
        public void a() {
            com.igexin.push.e.b_2 connection = com.igexin.push.e.b_2.a();
            com.igexin.b.a.c.b_2.a("status: online = " + f_2.n + ", heartbeats = " + connection.heartbeats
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
        f_2.i = true;
        f_2.k = true;
        com.igexin.push.e.b_2.a().connect();
        com.igexin.push.h.b.e.a = new d();
        a_2.i().a(status);
        com.igexin.b.a.b.c.b().a(a_2.i());
        com.igexin.b.a.b.c.b().a(b_2.i());
        d.i().j();
    }

    public void m() {
        if (f_2.n && !com.igexin.push.util.a_2.b()) {
            f_2.n = false;
            com.igexin.b.a.c.b_2.a("connection lost, no network");
        }
    }
}
