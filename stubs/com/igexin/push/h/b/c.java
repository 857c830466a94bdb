// Stand-in for a periodic check of the Getui push core (com.igexin.push.h.b.c) that the ticker (a) runs: its time
// has come when its interval has passed since its last run (at once, before the first).
package com.igexin.push.h.b;

public abstract class c {
    private final long interval;
    private long last;

    protected c(long intervalMs) {
        interval = intervalMs;
    }

    /** Its time has come. */
    public boolean b() {
        return System.currentTimeMillis() - last >= interval;
    }

    /** The check's work. */
    public abstract void a();

    /** It ran at this time. */
    public void a(long time) {
        last = time;
    }
}
