// Stand-in for the Getui push core's timer task base (com.igexin.push.h.b.g): the core's scheduler
// (com.igexin.b.a.b.c) runs a() when the task's delay is up, then c(); a periodic task (n) stays with it and runs
// again after its delay, any other is done (j) after its run and let go.
package com.igexin.push.h.b;

import java.util.concurrent.TimeUnit;

public abstract class g implements Runnable {
    /** Periodic: the scheduler keeps the task after each run. */
    public boolean n;
    /** Done: the scheduler lets the task go after this run. */
    public boolean j;
    private long delay;

    protected g(long delayMs) {
        delay = delayMs;
    }

    /** The task's work. */
    protected abstract void a();

    /** The task's type id. */
    public abstract int b();

    /** After each run: a task that is not periodic is done. */
    public void c() {
        if (!n) {
            j = true;
        }
    }

    /** The scheduler has let the task go. */
    public void d() {
    }

    /** Sets the delay; a task that the scheduler holds runs next that long from now. */
    public void a(long time, TimeUnit unit) {
        delay = unit.toMillis(time);
        com.igexin.b.a.b.c.b().arm(this, delay);
    }

    public long delay() {
        return delay;
    }

    /** One run, as the scheduler makes it: a periodic task is first set to run again after its delay. */
    @Override
    public final void run() {
        com.igexin.b.a.b.c scheduler = com.igexin.b.a.b.c.b();
        if (n) {
            scheduler.arm(this, delay);
        }
        a();
        c();
        if (j) {
            scheduler.drop(this);
        }
    }
}
