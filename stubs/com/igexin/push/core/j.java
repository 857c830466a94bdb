// Stand-in for the Getui push core's heartbeat settings (com.igexin.push.core.j): the heartbeat interval, short here so
// that a run of the start command shows heartbeats within seconds.
package com.igexin.push.core;

public class j {
    private static final j instance = new j();

    private final long interval = 10000L;

    public static j a() {
        return instance;
    }

    /** The heartbeat interval, ms. */
    public long b() {
        return interval;
    }
}
