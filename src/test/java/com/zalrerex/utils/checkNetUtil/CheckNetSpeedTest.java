/*
 * Drives the CheckNetSpeed singleton with a fake received-byte total and the main looper's
 * simulated clock. Each second of looper time, it reads the total and reports the change in KB as
 * the speed. With that speed it reports a state, which the tests expect to come from averaging
 * recent samples against the speed mode's thresholds. The listener's reports are collected as
 * "speed state" strings.
 */
package com.zalrerex.utils.checkNetUtil;

import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowTrafficStats;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Instrumented so that its clock (System.currentTimeMillis) follows the main looper's. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.zalrerex.utils.checkNetUtil")
public class CheckNetSpeedTest {
    private final List<String> reports = new ArrayList<>();
    private CheckNetSpeed check;
    /**
     * This is a running total in bytes; each sample adds kbPerSecond * 1024, so 10 adds 10240 and
     * is expected to be reported as speed 10.
     */
    private int rx;

    @Before
    public void start() {
        CheckNetSpeed.getInstance().release();
        check = CheckNetSpeed.getInstance();
        ShadowTrafficStats.setTotalRxBytes(0);
        check.startCheckNetSpeed((speed, state) -> reports.add(speed + " " + state));
        // Runs the first reading against the zero total, which gives report 0, "0 GOOD".
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void release() {
        check.stopCheckNetSpeed();
        check.release();
    }

    /** One sample a second, each after kbPerSecond more KB were received. */
    private void samples(int count, int kbPerSecond) {
        for (int i = 0; i < count; i++) {
            rx += kbPerSecond * 1024;
            ShadowTrafficStats.setTotalRxBytes(rx);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
    }

    @Test
    public void reportsEachSecondsSpeedAndTheStateOfFifteenUntilStopped() {
        samples(14, 10);
        // One starting report and 14 samples make 15 readings, yet 16 reports: the fifteenth is
        // reported with GOOD and again with the state of the fifteen-sample average, 140 / 15 ≈
        // 9.3, which is POOR.
        assertEquals(16, reports.size());
        assertEquals("0 GOOD", reports.get(0));
        assertEquals("10 GOOD", reports.get(14));
        assertEquals("10 POOR", reports.get(15));
        check.stopCheckNetSpeed();
        samples(3, 10);
        assertEquals(16, reports.size());
    }

    @Test
    public void releaseStopsTheSampling() {
        samples(2, 10);
        check.release();
        samples(3, 10);
        // The starting report plus two samples; nothing arrives after release.
        assertEquals(3, reports.size());
    }

    @Test
    public void stateFollowsTheAverageAndTheSpeedModesThresholds() {
        // 0, 13 x 10, 100: the last sample alone would be GOOD, the average (15) is POOR.
        samples(13, 10);
        samples(1, 100);
        assertEquals("100 POOR", reports.get(reports.size() - 1));
        // The 8 newest stay; 7 more samples of 10 average 16: still POOR in NORMAL, GOOD in LOW.
        check.setSpeedMode(CheckNetSpeed.LOW);
        samples(7, 10);
        assertEquals("10 GOOD", reports.get(reports.size() - 1));
        // 100 + 7 x 10 + 7 x 40 average 30: GOOD in NORMAL, POOR in HIGH.
        check.setSpeedMode(CheckNetSpeed.HIGH);
        samples(7, 40);
        assertEquals("40 POOR", reports.get(reports.size() - 1));
        check.setSpeedMode(CheckNetSpeed.NORMAL);
        // In NORMAL, 17 and below are POOR, 18 to 24 MODERATE, and 25 and up GOOD.
        assertEquals(Arrays.asList("POOR", "MODERATE", "MODERATE", "GOOD"),
                Arrays.asList(check.getSpeedState(17), check.getSpeedState(18), check.getSpeedState(24), check.getSpeedState(25)));
    }
}
