/*
 * Shared setup for the Robolectric tests. Before each test it deletes the campaigns file and
 * starts ServiceStandIn on the port of the deltaDNA collect URL. It then resets the one-screen
 * flag, builds AppActivity, waits for the start's SUSPICIOUS event and clears what was received.
 * The helpers read Game log lines and poll ServiceStandIn.received while running the main looper,
 * so work posted to the main thread gets to run.
 */
package com.gardedex;

import android.net.Uri;
import android.os.Looper;

import com.gardedex.activity.MainActivity;
import com.gardedex.binions.R;

import org.cocos2dx.cpp.AppActivity;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import server.ServiceStandIn;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Each test starts the service stand-in and then the app, as the program starts them. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * Tests write campaign answers here, under target.
     */
    static final File CAMPAIGNS = new File("target/test-campaigns.json");
    AppActivity app;
    String startEvent;

    @Before
    public void startApp() throws Exception {
        // Deleting the file first means a test does not start with the campaigns an earlier test
        // wrote.
        CAMPAIGNS.delete();
        startServiceStandIn(CAMPAIGNS);
        // The flag is static, so it would survive from the previous test and stop PCheck from
        // opening its screen.
        MainActivity.bPCActivityStarted = false;
        app = Robolectric.buildActivity(AppActivity.class).setup().get();
        // The start sends an event containing SUSPICIOUS; its line is kept for AppTest, and
        // clearing afterwards leaves received to the test itself.
        startEvent = awaitReceived("SUSPICIOUS");
        ServiceStandIn.received.clear();
    }

    /** Starts the service stand-in on the port that the app's settings name. */
    static void startServiceStandIn(File campaigns) throws IOException {
        // The port is read from the collect URL resource, so the app's requests reach
        // ServiceStandIn without any change to the app.
        int port = Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.ddna_collect_url)).getPort();
        ServiceStandIn.start(port, campaigns);
    }

    static List<String> gameLines() {
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Game")) lines.add(item.msg);
        return lines;
    }

    /** Runs the main looper until done holds, for at most 5 s. */
    static void await(BooleanSupplier done) throws InterruptedException {
        // Polls every 10 ms and fails with timed out once 5000 ms have passed.
        for (long end = System.currentTimeMillis() + 5000; !done.getAsBoolean(); Thread.sleep(10)) {
            if (System.currentTimeMillis() > end) fail("timed out");
            // Runs work posted to the main thread, such as callbacks that write Game lines.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static String awaitReceived(String part) throws InterruptedException {
        await(() -> received(part) != null);
        return received(part);
    }

    static String received(String part) {
        // Scans while holding the list's lock, since ServiceStandIn may add lines during the scan,
        // and returns the first line that contains part.
        synchronized (ServiceStandIn.received) {
            for (String line : ServiceStandIn.received) if (line.contains(part)) return line;
        }
        return null;
    }
}
