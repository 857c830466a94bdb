package com.talletec.mirror;

import android.app.ActivityManager;
import android.os.Debug;
import android.os.Process;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

/**
 * ActivityManager's memory reads from this machine: getProcessMemoryInfo (Robolectric leaves it to a
 * null system service) reports for this process the PSS of the JVM it runs in, other pids zeros;
 * getMemoryInfo the machine's total and available memory (no low-memory threshold here: 0).
 */
@Implements(ActivityManager.class)
public class ShadowProcessMemory extends ShadowActivityManager {

    @Implementation
    protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
        Debug.MemoryInfo[] infos = new Debug.MemoryInfo[pids.length];
        for (int i = 0; i < pids.length; i++) {
            infos[i] = new Debug.MemoryInfo();
            if (pids[i] == Process.myPid()) infos[i].otherPss = (int) kb("/proc/self/smaps_rollup", "Pss:");
        }
        return infos;
    }

    @Implementation
    protected void getMemoryInfo(ActivityManager.MemoryInfo info) {
        info.totalMem = kb("/proc/meminfo", "MemTotal:") * 1024;
        info.availMem = kb("/proc/meminfo", "MemAvailable:") * 1024;
    }

    /** The kB value of a line of a /proc file; 0 when there is none. */
    private static long kb(String file, String key) {
        try {
            for (String l : Files.readAllLines(Paths.get(file))) {
                if (l.startsWith(key)) return Long.parseLong(l.replaceAll("\\D", ""));
            }
        } catch (Exception e) {
            // no proc file system
        }
        return 0;
    }
}
