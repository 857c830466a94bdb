// Stand-in for the Getui push core's task scheduler (com.igexin.b.a.b.c): it holds the timer tasks handed to it and
// runs each on the main looper when its delay is up (the looper's clock: real time in a run of the start command,
// the test's own in tests).
package com.igexin.b.a.b;

import android.os.Handler;
import android.os.Looper;

import com.igexin.push.h.b.g;

import java.util.HashSet;
import java.util.Set;

public class c {
    private static c instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Set<g> tasks = new HashSet<>();

    public static synchronized c b() {
        if (instance == null) {
            instance = new c();
        }
        return instance;
    }

    public void a(g task) {
        a(task, false, false);
    }

    /** Takes the task (once): it runs when its delay is up, or now (atOnce); keep makes it periodic. */
    public void a(g task, boolean atOnce, boolean keep) {
        task.n |= keep;
        task.j = false;
        tasks.add(task);
        arm(task, atOnce ? 0 : task.delay());
    }

    /** A task that it holds runs next after delayMs, in place of its earlier time. */
    public void arm(g task, long delayMs) {
        if (tasks.contains(task)) {
            handler.removeCallbacks(task);
            handler.postDelayed(task, delayMs);
        }
    }

    /** Lets the task go. */
    public void drop(g task) {
        if (tasks.remove(task)) {
            handler.removeCallbacks(task);
            task.d();
        }
    }
}
