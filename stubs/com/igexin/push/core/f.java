// Stand-in for the Getui push core's state (com.igexin.push.core.f): the online and start flags, the time of the last
// heartbeat run and the reconnect delay.
package com.igexin.push.core;

public class f {
    /** Online: the connection to the Getui server is up. */
    public static boolean n;
    /** The core has started. */
    public static boolean i;
    /** Push is on. */
    public static boolean k;
    /** Time of the last heartbeat run, ms. */
    public static long H;
    /** What the reconnect task (com.igexin.push.h.b.f) waits before it connects, ms. */
    public static long F;
}
