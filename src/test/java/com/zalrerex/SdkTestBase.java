package com.zalrerex;

import android.app.Activity;
import android.os.Looper;

import com.zalrerex.sdk.offline.OfflineConfig;
import com.zalrerex.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the tests that run the SDK against the server stand-in: one server and one Activity per
 * test, and a wait that lets the main looper's clock follow the real one.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
    protected StandInServer server;
    protected Activity activity;

    @Before
    public void startServer() throws Exception {
        // A new server for every test, so requests recorded by one test never show in another.
        server = new StandInServer().start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Stops the stand-in; what the test or the SDK started on the local server's port must be stopped by now. */
    @After
    public void stopServer() throws Exception {
        server.stop();
        // Binding the port throws if anything still listens on it, which fails the test that left
        // it open.
        new ServerSocket(OfflineConfig.localPort).close();
    }

    /**
     * Runs the main looper until the condition holds (60 s at most), its clock moving as far as the
     * real one did (20 ms at least), so that a busy machine slows neither clock against the other.
     */
    public static void await(String what, BooleanSupplier condition) {
        long clock = System.currentTimeMillis(), end = clock + 60000;
        while (!condition.getAsBoolean()) {
            long now = System.currentTimeMillis();
            if (now > end) {
                fail("timed out waiting for " + what);
            }
            // If 250 ms of real time passed since the last step, the looper moves 250 ms. A quick
            // pass still moves it 20 ms.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(20, now - clock)));
            // clock is how far the looper was moved. If it ran ahead of real time, the next steps
            // stay at 20 ms.
            clock = Math.max(now, clock + 20);
            try {
                // Real time must pass too, for work on threads other than the main looper.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
