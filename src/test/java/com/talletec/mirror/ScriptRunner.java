package com.talletec.mirror;

import static org.junit.Assert.assertNotNull;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

/**
 * The start command (see README): starts the app and plays a script of Unity calls and host
 * events, one line at a time. Not matched by surefire's default includes, so it runs only when
 * selected: mvn -q test -Dtest=ScriptRunner -Dscript=FILE [-Dchannel=jolo] [-Dbrand=HUAWEI] [-Dnotifications=off]
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(shadows = ShadowProcessMemory.class)
public class ScriptRunner {

    @Test
    public void run() throws Exception {
        String script = System.getProperty("script");
        assertNotNull("pass -Dscript=FILE", script);
        AppHarness h = AppHarness.start(System.getProperty("brand"));
        try {
            if ("off".equals(System.getProperty("notifications"))) { // the app's notifications are off on this device
                org.robolectric.Shadows.shadowOf(h.app.getSystemService(android.app.NotificationManager.class)).setNotificationsEnabled(false);
            }
            h.launch();
            for (String line : Files.readAllLines(Paths.get(script), StandardCharsets.UTF_8)) {
                if (line.trim().isEmpty() || line.startsWith("#")) continue;
                h.print("> " + line);
                h.exec(line);
                if (h.exited) break;
            }
        } finally {
            h.close();
        }
    }
}
