/*
 * Feeds JSON commands to a LiveCmdDispatcher and records what reaches the presenters through one
 * Recorder that plays all three dispatcher roles. Time runs on the paused main looper and moves
 * only through idle, so each assertion shows what was delivered after a set span. A command passed
 * with true goes into the queue; one passed with false is handled at once.
 */
package com.zalrerex.sdk.presenter.live;

import android.os.Looper;

import com.zalrerex.SdkTestBase;
import com.zalrerex.sdk.event.LiveOperatorsDispatcher;
import com.zalrerex.sdk.presenter.VideoCmdParser;
import com.zalrerex.sdk.presenter.VideoDispatcher;
import com.zalrerex.sdk.presenter.WhiteboardCmdParser;
import com.zalrerex.sdk.presenter.WhiteboardDispatcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Queueing and delay of live commands: what reaches the presenters, and when. */
@RunWith(RobolectricTestRunner.class)
public class LiveCmdDispatcherTest {
    final List<String> calls = new ArrayList<>();
    final Recorder recorder = new Recorder();
    final LiveCmdDispatcher dispatcher = new LiveCmdDispatcher(recorder, new VideoCmdParser(recorder), new WhiteboardCmdParser(recorder));

    /**
     * Advances the main looper's clock and runs whatever falls due in that span.
     */
    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static String draw(String id, int st) {
        // A draw command timed by st; its id is the first field of c, and the Recorder logs that
        // id's first character.
        return "{\"t\":2,\"p\":1,\"st\":" + st + ",\"c\":\"" + id + "|1|0|0|9|9|2|0|1\"}";
    }

    @Test
    public void queuedCommandsWaitForStartAndTheirTimeInArrivalOrder() {
        dispatcher.setInitAndMaxDelayTime(30, 60);
        dispatcher.receiverCmd(draw("a", 10), true);
        dispatcher.receiverCmd("{\"t\":103,\"stream\":{}}", true);
        dispatcher.receiverCmd(draw("b", 40), true);
        dispatcher.receiverCmd(draw("c", 20), true);
        idle(1000);
        // Before start only the camera command goes out; the draws stay queued.
        assertEquals(Collections.singletonList("camera video"), calls);

        dispatcher.receiverCmd("{\"t\":\"start\"}", true);
        idle(1000);
        // a at st 10 goes out after start; b at 40 is held, and c at 20 waits behind it although
        // its time is earlier.
        assertEquals(Arrays.asList("camera video", "start", "draw a"), calls);

        // A queued stop waits behind b like any command; one given at once drops the queue.
        dispatcher.receiverCmd("{\"t\":\"stop\"}", true);
        idle(1000);
        assertEquals(3, calls.size());
        dispatcher.receiverCmd("{\"t\":\"stop\"}", false);
        idle(1000);
        // Restarting the timer with other times brings nothing more: b, c and the queued stop are
        // gone, and the one stop delivered is the immediate call.
        dispatcher.setInitAndMaxDelayTime(100, 0);
        dispatcher.timerOn();
        idle(1000);
        assertEquals(Arrays.asList("camera video", "start", "draw a", "stop"), calls);
    }

    @Test
    public void aCommandNotDueIsReleasedAfterTheMaxDelay() {
        dispatcher.setInitAndMaxDelayTime(0, 1);
        dispatcher.receiverCmd("{\"t\":\"start\"}", false);
        dispatcher.receiverCmd(draw("a", 100), true);
        idle(600);
        // 600 ms of looper time does not release a draw at st 100.
        assertEquals(Collections.singletonList("start"), calls);
        SdkTestBase.await("the max delay", () -> calls.size() == 2);
        assertEquals(Arrays.asList("start", "draw a"), calls);
    }

    @Test
    public void aStartOffTheMainThreadStartsThePoller() throws Exception {
        Thread start = new Thread(dispatcher::timerOn);
        start.start();
        // join makes the timer start before the command is queued.
        start.join();
        dispatcher.receiverCmd(draw("a", 0), true);
        idle(1000);
        assertEquals(Collections.singletonList("draw a"), calls);
    }

    class Recorder implements LiveOperatorsDispatcher, VideoDispatcher, WhiteboardDispatcher {
        public void liveStart() { calls.add("start"); }
        public void liveStop() { calls.add("stop"); }
        public void onInitSuccess() { }
        public void onInitFail(String msg) { }
        public void cameraVideoStart(String data) { calls.add("camera video"); }
        public void cameraVideoStop() { }
        public void closeCamera() { }
        public void openCamera() { }
        public void startShareDesktopVideo(String data) { }
        public void stopShareDesktopVideo() { }
        public void addDrawData(int pid, int typeInt, String data) { calls.add("draw " + data.charAt(0)); }
        public void addImageData(int pid, String data) { }
        public void clearAllDraw() { }
        public void clearPage() { }
        public void clearPageDraw(int pid) { }
        public void gotoPage(String data, String hd) { }
        public void preloadPage(String data) { }
    }
}
