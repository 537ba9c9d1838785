/*
 * Exercises the static helpers of Util, StringUtil and ListUtils and the CheckListItemTime
 * singleton on Robolectric's application. The tests assert unit conversion, cache cleanup, string
 * and host parsing and list splitting. They also check that the timer notifies a thread waiting on
 * its lock while a video plays.
 */
package com.zalrerex.utils;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Test
    @Config(qualifiers = "hdpi")
    public void utilConvertsUnitsClearsOldCacheAndReadsTheNetwork() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The hdpi qualifier gives density 1.5, so 10 dp is 15 px and 15 px back is 10 dp.
        assertEquals(15, Util.dip2px(app, 10));
        assertEquals(10, Util.px2dip(app, 15));
        File old = new File(app.getCacheDir(), "dir/old.txt");
        old.getParentFile().mkdirs();
        old.createNewFile();
        // Three days old, in a subfolder, against a two-day limit: it is expected to go while the
        // new top-level file stays.
        old.setLastModified(System.currentTimeMillis() - 3 * 24 * 3600 * 1000L);
        File recent = new File(app.getCacheDir(), "recent.txt");
        recent.createNewFile();
        Util.clearCache(app, 2);
        assertFalse(old.exists());
        assertTrue(recent.exists());
        assertNull(Util.getAssetDrawable(app, "missing.png"));
        assertTrue(Util.isNetworkAvailable(app));
    }

    @Test
    public void stringAndListRules() {
        // The input is a, backslash, b, newline, c; the backslash is expected doubled and the
        // newline turned into a space.
        assertEquals("a\\\\b c", StringUtil.changeBackSlash("a\\b\nc"));
        assertEquals("<b> &", StringUtil.changeChar("&lt;b&gt; &amp;"));
        assertEquals("www.example.com", StringUtil.getHost("http://www.example.com/app.apk"));
        assertNull(StringUtil.getHost("www.example.com"));
        // The host ends at the first slash after the scheme, so the later ".com" in the path does
        // not count.
        assertEquals("127.0.0.1", StringUtil.getHost("http://127.0.0.1/a.com/b"));
        assertTrue(StringUtil.isInteger("-12") && !StringUtil.isInteger("1.5"));
        assertTrue(StringUtil.isContain(new ArrayList<>(Arrays.asList("a", "b")), "b"));

        List<Integer> items = Arrays.asList(1, 2, 3, 4, 5, 6, 7);
        // Seven items in groups of three leave a last group of one.
        assertEquals(Arrays.asList(Arrays.asList(1, 2, 3), Arrays.asList(4, 5, 6), Arrays.asList(7)), ListUtils.splitList(items, 3));
        assertEquals(Arrays.asList(Arrays.asList(1), Arrays.asList(2), Arrays.asList(3)), ListUtils.splitList(items.subList(0, 3), 1));
    }

    @Test
    public void listItemTimerWakesAWaiterWhileTheVideoPlays() throws Exception {
        CheckListItemTime timer = CheckListItemTime.InstanceHolder.getInstance();
        CountDownLatch woken = new CountDownLatch(1);
        Thread waiter = new Thread(() -> {
            synchronized (timer.lock) {
                try {
                    timer.lock.wait();
                    woken.countDown();
                } catch (InterruptedException e) {
                    // stopped by the test
                }
            }
        });
        // Daemon, so a waiter that is never woken cannot keep the JVM alive.
        waiter.setDaemon(true);
        waiter.start();
        timer.setVideoPlaying(true);
        timer.startCheck();
        try {
            assertTrue(woken.await(3, TimeUnit.SECONDS));
        } finally {
            // The timer is a process-wide singleton, so its check and playing flag are reset for
            // later tests; the interrupt ends a waiter still blocked.
            timer.stopCheck();
            timer.setVideoPlaying(false);
            waiter.interrupt();
        }
    }
}
