// Stand-in for the Getui push core's connection to the Getui server (com.igexin.push.e.b): it connects while the
// device has a network, and counts the heartbeats it sends and the polls it makes while the connection is down.
package com.igexin.push.e;

import com.igexin.push.core.f;

public class b {
    private static b instance;

    public int heartbeats;
    public int polls;

    public static synchronized b a() {
        if (instance == null) {
            instance = new b();
        }
        return instance;
    }

    /** Connects when the device has a network. */
    public void connect() {
        f.n = com.igexin.push.util.a.b();
        com.igexin.b.a.c.b.a("connect, online = " + f.n);
    }

    /** Sends the heartbeat. */
    public void b() {
        heartbeats++;
    }

    /** Polls the Getui server for what waits while the connection is down. */
    public void g() {
        polls++;
    }
}
