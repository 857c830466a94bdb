// Stand-in for the Getui push core's connection to the Getui server (com.igexin.push.e.b_2): it connects while the
// device has a network, and counts the heartbeats it sends and the polls it makes while the connection is down.
package com.igexin.push.e;

import com.igexin.push.core.f_2;

public class b_2 {
    private static b_2 instance;

    public int heartbeats;
    public int polls;

    public static synchronized b_2 a() {
        if (instance == null) {
            instance = new b_2();
        }
        return instance;
    }

    /** Connects when the device has a network. */
    public void connect() {
        f_2.n = com.igexin.push.util.a_2.b();
        com.igexin.b.a.c.b_2.a("connect, online = " + f_2.n);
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
