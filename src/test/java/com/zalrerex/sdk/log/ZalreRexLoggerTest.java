/*
 * Checks ZalreRexLogger against the log config from StandInServer. Console output is read through
 * ShadowLog under tag LIVE_SDK_LOG, disk output from log.txt under external storage, and uploads
 * from the bodies posted to /stats/app.html. startLogger sets the room's uid and the logger
 * config, runs an init, then logs "probe" repeatedly until the chosen printer shows it, because
 * the config arrives asynchronously. releaseLogger runs after every test and is also called
 * mid-test to switch configs, so it must leave HtSdk and the logger ready for a new init.
 */
package com.zalrerex.sdk.log;

import android.os.Environment;
import android.widget.FrameLayout;

import com.zalrerex.SdkTestBase;
import com.zalrerex.sdk.HtSdk;
import com.zalrerex.sdk.consts.MtConsts;
import com.zalrerex.sdk.http.TaskDispatcher;
import com.zalrerex.standin.StandInServer;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class ZalreRexLoggerTest extends SdkTestBase {

    @After
    public void releaseLogger() {
        HtSdk.getInstance().release();
        ZalreRexLogger.release();
        // Robolectric empties every looper's queue after a test: the upload dispatcher hands on what
        // release committed first, or its task list would run a step behind its messages.
        AtomicBoolean handedOn = new AtomicBoolean();
        TaskDispatcher.getInstance().enqueue(() -> handedOn.set(true));
        await("the upload dispatcher", handedOn::get);
    }

    /** Sets the stand-in's log config, inits a live room as an app does, and logs probes until the printer it chose shows them. */
    private void initWithLogger(String logger, BooleanSupplier printerSeen) {
        startLogger(logger, () -> HtSdk.getInstance().init(new FrameLayout(activity), new FrameLayout(activity), "t1"), printerSeen);
    }

    private void startLogger(String logger, Runnable start, BooleanSupplier printerSeen) {
        server.room("t1").user.put("uid", "u1");
        server.logger = logger;
        start.run();
        // Each poll logs another probe, so early batches may hold several probes.
        await("the printer of the log config", () -> {
            ZalreRexLogger.e("probe");
            return printerSeen.getAsBoolean();
        });
    }

    /** The entries of every log upload, one JSON array per upload. */
    private List<JSONArray> uploads() throws Exception {
        List<JSONArray> batches = new ArrayList<>();
        for (StandInServer.Request request : server.requests("/stats/app.html")) {
            batches.add(new JSONArray(request.body));
        }
        return batches;
    }

    private boolean uploaded(String content) {
        for (StandInServer.Request request : server.requests("/stats/app.html")) {
            // Matches the start of a content field, so "java.lang.IllegalStateException: boom"
            // also matches content that continues with a stack trace.
            if (request.body.contains("\"content\":\"" + content)) {
                return true;
            }
        }
        return false;
    }

    private static boolean console(String text) {
        // Matches on the text after a space at the end of the message, so "probe" does not match
        // "noprobe".
        return ShadowLog.getLogsForTag("LIVE_SDK_LOG").stream().anyMatch(item -> item.msg.endsWith(" " + text));
    }

    @Test
    public void logsToTheConsoleAtItsLevelAndUploadsToTheServerTheConfigNames() throws Exception {
        ZalreRexLogger.setLogEnable(true);
        // At WARN, i is dropped and w is printed.
        ZalreRexLogger.setLogLevel(ZalreRexLogger.LogLevel.WARN);
        ZalreRexLogger.i("quiet");
        ZalreRexLogger.w("loud");
        assertTrue(console("loud"));
        assertFalse(console("quiet"));

        // Started on its own, before any SDK init (which keeps a context), as an app may do.
        MtConsts.contextSoftReference = null;
        // With queueSize 2, the first upload carries exactly two entries.
        startLogger("{\"enable\":1,\"globalLogLevel\":4,\"handler\":3,\"handlerConfig\":{\"queueSize\":2}}", () -> ZalreRexLogger.init(activity, "t1"), () -> uploaded("probe"));
        JSONArray batch = uploads().get(0);
        assertEquals(2, batch.length());
        // Entries logged with e carry level 4, which globalLogLevel 4 lets through.
        assertEquals(4, batch.getJSONObject(0).getInt("level"));
        assertEquals("u1", batch.getJSONObject(0).getString("userID"));
        assertEquals("3.0.9", batch.getJSONObject(0).getString("sdkVersion"));
    }

    @Test
    public void serverConfigChoosesConsoleOrDiskAtItsOwnLevel() throws Exception {
        // Handler 1 prints to the console at the config's level 4, so w is dropped.
        initWithLogger("{\"enable\":1,\"globalLogLevel\":4,\"handler\":1}", () -> console("probe"));
        ZalreRexLogger.w("below the config's level");
        assertFalse(console("below the config's level"));
        // Released mid-test so the next init fetches the new config.
        releaseLogger();

        // Storage mounted and the file deleted, so file::exists signals that the disk printer was
        // chosen.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File file = new File(Environment.getExternalStorageDirectory(), activity.getPackageName() + "/log/log.txt");
        file.delete();
        initWithLogger("{\"enable\":1,\"globalLogLevel\":4,\"handler\":2}", file::exists);
        ZalreRexLogger.d("not written");
        ZalreRexLogger.f("written");
        // Lines start with level:N,log:. A level-5 line marks the f call, the first line is a
        // level-4 probe with its call site, and d stays out.
        await("the fatal line", () -> read(file).contains("level:5,log:"));
        assertTrue(read(file).startsWith("level:4,log:") && read(file).contains("(ZalreRexLoggerTest.java:"));
        assertFalse(read(file).contains("not written"));
        // The disk handler uploads nothing.
        assertFalse(uploaded("probe"));
    }

    private static String read(File file) {
        // Returns "" while the file is missing, so awaits keep polling instead of throwing.
        try {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }

    @Test
    public void consoleLevelAndEnableFilterMessages() {
        ZalreRexLogger.setLogEnable(true);
        // At ALL, d prints. At ERROR, f prints but w does not. At NONE, even f is dropped, and
        // with logging disabled e is dropped at ALL.
        ZalreRexLogger.setLogLevel(ZalreRexLogger.LogLevel.ALL);
        ZalreRexLogger.d("debug");
        ZalreRexLogger.setLogLevel(ZalreRexLogger.LogLevel.ERROR);
        ZalreRexLogger.w("warn");
        ZalreRexLogger.f("fatal");
        ZalreRexLogger.setLogLevel(ZalreRexLogger.LogLevel.NONE);
        ZalreRexLogger.f("none");
        ZalreRexLogger.setLogLevel(ZalreRexLogger.LogLevel.ALL);
        ZalreRexLogger.setLogEnable(false);
        ZalreRexLogger.e("disabled");
        assertTrue(console("debug") && console("fatal"));
        assertFalse(console("warn") || console("none") || console("disabled"));
    }

    @Test
    public void uploadsFullBatchesAtOnceAndTheRestAfterQueueTime() throws Exception {
        // queueSize 2 and queueTime 1: b1 and b2 fill a batch and go at once, while b3 alone goes
        // once the queue time passes.
        initWithLogger("{\"enable\":1,\"globalLogLevel\":4,\"handler\":3,\"handlerConfig\":{\"queueSize\":2,\"queueTime\":1}}", () -> uploaded("probe"));
        // Flushes the probes first, so the next batch starts with b1.
        ZalreRexLogger.commit();
        ZalreRexLogger.e("b1");
        ZalreRexLogger.e("b2");
        ZalreRexLogger.e("b3");
        await("the full batch", () -> uploaded("b1"));
        await("the timed batch", () -> uploaded("b3"));
        // So is what a thread without a looper logs.
        Thread worker = new Thread(() -> ZalreRexLogger.e("b4"));
        worker.start();
        worker.join();
        await("the timed batch of a thread without a looper", () -> uploaded("b4"));
        for (JSONArray batch : uploads()) {
            String text = batch.toString();
            // Any batch with b1 also has b2, and b3's batch holds b3 alone.
            assertTrue(!text.contains("\"b1\"") || text.contains("\"b2\""));
            assertTrue(!text.contains("\"b3\"") || batch.length() == 1);
        }
    }

    @Test
    public void crashIsLoggedAsFatalUploadedAndHandedOn() throws Exception {
        List<Throwable> handedOn = new ArrayList<>();
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        // Installed before init so the SDK's handler passes crashes on to it.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> handedOn.add(e));
        try {
            // queueSize 50 is never filled by probes, so commit forces their upload.
            initWithLogger("{\"enable\":1,\"globalLogLevel\":4,\"handler\":3,\"handlerConfig\":{\"queueSize\":50}}", () -> {
                ZalreRexLogger.commit();
                return uploaded("probe");
            });
            // A second init, as a room switch makes, keeps the app's handler behind the SDK's.
            HtSdk.getInstance().release();
            HtSdk.getInstance().init(new FrameLayout(activity), new FrameLayout(activity), "t1");
            IllegalStateException crash = new IllegalStateException("boom");
            // Calls the current default handler, the SDK's, directly on this thread.
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
            // Exactly one hand-on: after two inits the app's handler still receives the crash
            // once, and the same object.
            assertEquals(1, handedOn.size());
            assertSame(crash, handedOn.get(0));
            await("the crash upload", () -> uploaded("java.lang.IllegalStateException: boom"));
            // The crash is uploaded at level 5.
            assertTrue(server.requests("/stats/app.html").stream().anyMatch(r -> r.body.contains("boom") && r.body.contains("\"level\":5")));
        } finally {
            // Runs even if an assert fails, so later tests get the original handler back.
            ZalreRexLogger.release();
            Thread.setDefaultUncaughtExceptionHandler(previous);
        }
    }
}
