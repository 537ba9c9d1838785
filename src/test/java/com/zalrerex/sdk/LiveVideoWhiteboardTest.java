/*
 * Tests video and whiteboard handling in room T3, which is running and joined once joinLiveRoom
 * returns. Camera and desktop-share commands are checked for where their MtVideoViews land in the
 * two containers and which listener events fire in which order. MediaUrlConfig is checked for
 * dropping an IP lookup when the stream changes, whiteboard page turns and drawings for the
 * requests they make, and TextShape for an encode and decode round trip. children lists a
 * container's direct children of one type.
 */
package com.zalrerex.sdk;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.zalrerex.SdkTestBase;
import com.zalrerex.sdk.event.OnVideoChangeListener;
import com.zalrerex.sdk.http.MediaUrlConfig;
import com.zalrerex.sdk.model.bean.StreamBean;
import com.zalrerex.sdk.whiteboard.c.TextShape;
import com.zalrerex.sdk.whiteboard.view.WhiteboardView;
import com.zalrerex.sdk.widget.MtVideoView;
import com.zalrerex.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LiveVideoWhiteboardTest extends SdkTestBase {
    static final String STREAM = "{\"type\":0,\"hosts\":{\"rtmp\":\"\",\"flv\":\"\"},\"domain\":\"127.0.0.1:1935\",\"app\":\"live\",\"path\":\"%s\",\"query\":\"\",\"ext\":{\"flv\":\".flv\"}}";
    final List<String> calls = new CopyOnWriteArrayList<>();
    StandInServer.Room room;
    HtSdk sdk;
    FrameLayout first, second;

    @Before
    public void joinLiveRoom() {
        room = server.room("T3");
        room.user.put("xid", "1001");
        room.user.put("sessionid", "s1");
        room.user.put("roomid", 1);
        room.action = "start";
        room.steps.put("stepStart", "{\"t\":\"start\"}");
        sdk = HtSdk.getInstance();
        first = new FrameLayout(activity);
        second = new FrameLayout(activity);
        sdk.init(first, second, "T3");
        sdk.load();
        await("living", sdk::isLiving);
        // Commands from room.command travel over the socket, so setup waits until one client is in
        // the room.
        await("socket", () -> room.online() == 1);
    }

    @After
    public void leave() {
        sdk.release();
    }

    /**
     * Direct children only, in child order, so a view nested deeper is not found.
     */
    static <T> List<T> children(ViewGroup group, Class<T> type) {
        List<T> found = new ArrayList<>();
        for (int i = 0; i < group.getChildCount(); i++) {
            if (type.isInstance(group.getChildAt(i))) {
                found.add(type.cast(group.getChildAt(i)));
            }
        }
        return found;
    }

    /** The camera plays in the second container, the desktop share in the first (with the whiteboard). */
    @Test
    public void teacherVideoAndDesktopShareReachVideoViews() {
        String cam = "rtmp://127.0.0.1:1935/live/cam", desk = "rtmp://127.0.0.1:1935/live/desk";
        for (String url : new String[]{cam, desk}) {
            // The player stand-in prepares only the sources it is told of: any other URL fails.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(activity, Uri.parse(url), null), new ShadowMediaPlayer.MediaInfo(60000, 0));
        }
        // Tags each video event so the whole sequence can be compared at the end.
        sdk.setOnVideoChangeListener(new OnVideoChangeListener() {
            public void onCameraShow() { calls.add("show"); }
            public void onCameraHide() { calls.add("hide"); }
            public void onVideoStart(int mode) { calls.add("start " + mode); }
            public void onVideoStop(int mode) { calls.add("stop " + mode); }
            public void onVideoModeChanging(int newMode, int oldMode) { }
            public void onVideoModeChanged() { calls.add("changed"); }
        });
        sdk.setOnVideoStatusChangeListener((status, msg) -> calls.add("status " + status));
        // t 101 shows the camera and t 103 starts its stream, which plays in the second container.
        room.command("{\"t\":101}");
        await("camera shown", () -> calls.contains("show"));
        assertTrue(sdk.isVideoShow());
        room.command("{\"t\":103,\"stream\":" + String.format(STREAM, "cam") + "}");
        await("camera video", () -> calls.contains("changed"));
        assertEquals(cam, children(second, MtVideoView.class).get(0).getVideoPath());
        assertTrue(sdk.isVideoPlaying());
        // t 104 ends the camera stream and t 105 starts the desktop share, giving "stop 0" then
        // "start 1".
        room.command("{\"t\":104}");
        room.command("{\"t\":105,\"stream\":" + String.format(STREAM, "desk") + "}");
        // The first "changed" is at index 3 (show, start 0, status 2, changed), so an index above
        // 3 waits for the second one, after the desktop share.
        await("desktop share", () -> calls.lastIndexOf("changed") > 3);
        assertEquals(desk, children(first, MtVideoView.class).get(0).getVideoPath());
        assertTrue(children(second, MtVideoView.class).isEmpty());
        // t 106 ends the desktop share and t 102 hides the camera, leaving no video view in the
        // first container.
        room.command("{\"t\":106}");
        room.command("{\"t\":102}");
        await("camera hidden", () -> calls.contains("hide"));
        assertTrue(children(first, MtVideoView.class).isEmpty());
        assertEquals(Arrays.asList("show", "start 0", "status 2", "changed", "stop 0", "status 2", "start 1", "changed", "stop 1", "hide"), calls);
    }

    /** An IP lookup still pending when the stream changes is dropped: its callback hears nothing more. */
    @Test
    public void aLookupPendingWhenTheStreamChangesIsDropped() throws Exception {
        server.ips.add("127.0.0.2");
        // Stream type 4, whose URL comes from the IP lookup.
        String lookedUp = STREAM.replace("\"type\":0", "\"type\":4");
        MediaUrlConfig config = MediaUrlConfig.getInstance();
        List<String> old = new CopyOnWriteArrayList<>(), fresh = new CopyOnWriteArrayList<>();
        // MediaUrlConfig is a shared instance, so it is reset before the test and again at the
        // end.
        config.reset();
        config.setStream(StreamBean.objectFromData(String.format(lookedUp, "s1")));
        config.getUrl(old::add);
        // Two requests for stream s1 while its lookup is pending; together they must yield only
        // the plain s1 URL, once.
        config.getUrl(old::add);
        // The lookup's answer waits on the paused main looper while the stream changes.
        for (long end = System.currentTimeMillis() + 20000; shadowOf(Looper.getMainLooper()).isIdle() && System.currentTimeMillis() < end; ) {
            Thread.sleep(10);
        }
        // The stream changes while the lookup's answer is still queued; running the looper then
        // delivers an answer that is dropped.
        config.setStream(StreamBean.objectFromData(String.format(lookedUp, "s2")));
        shadowOf(Looper.getMainLooper()).idle();
        config.getUrl(fresh::add);
        await("the new stream's lookup", () -> !fresh.isEmpty());
        // A request after the change gets its own lookup and the looked-up s2 URL.
        assertEquals(Arrays.asList("rtmp://127.0.0.2/127.0.0.1:1935/live/s2"), fresh);
        assertEquals(Arrays.asList("rtmp://127.0.0.1:1935/live/s1"), old);
        config.reset();
    }

    @Test
    public void pageTurnsAndDrawingsReachWhiteboard() {
        server.files.put("/slides/1_1.jpg", new byte[]{1});
        server.files.put("/slides/2_1.jpg", new byte[]{1});
        // Stored drawing commands that command.php returns for page 1.
        room.pages.put(1, Arrays.asList("{\"t\":2,\"p\":1,\"c\":\"s1|1|10|10|100|100|2|16711680|1\"}"));
        WhiteboardView board = children(first, WhiteboardView.class).get(0);
        // Page 1 is turned with hd t, so the SDK asks command.php for that page's drawings, with
        // page 1 in the request.
        room.command("{\"t\":51,\"p\":1,\"hd\":\"t\",\"c\":\"http://127.0.0.1/slides/|1|0|1,0,0,0,0,0|16777215|1\"}");
        await("stored drawings of page 1", () -> board.hasPageCache(1));
        await("the page 1 slide", () -> server.requests("/slides/1_1.jpg").size() == 1);
        assertEquals("1", server.requests("/live/command.php").get(0).params.get("page"));
        // Page 2 comes with hd f, so no new command request is made; command.php stays at one
        // request while page 2 still gets its slide and the arrow.
        room.command("{\"t\":51,\"p\":2,\"hd\":\"f\",\"c\":\"http://127.0.0.1/slides/|2|0|1,0,0,0,0,0|16777215|1\"}");
        room.command("{\"t\":0,\"p\":2,\"c\":\"a1|1|10|10|100|100|2|16711680|1\"}");
        await("arrow on page 2", () -> board.hasPageCache(2));
        await("the page 2 slide", () -> server.requests("/slides/2_1.jpg").size() == 1);
        assertEquals(1, server.requests("/live/command.php").size());
        // A page given with a full clear (dealNum 3) is loaded.
        server.files.put("/slides/3_1.jpg", new byte[]{1});
        room.command("{\"t\":51,\"p\":3,\"hd\":\"f\",\"c\":\"http://127.0.0.1/slides/|3|3|1,0,0,0,0,0|16777215|1\"}");
        await("the page 3 slide", () -> server.requests("/slides/3_1.jpg").size() == 1);
    }

    /** A text shape's command decodes back into the shape, separators and escapes in its text included. */
    @Test
    public void aTextShapesCommandDecodesBackIntoTheShape() {
        // The text holds the separator, a percent sign, a plus and spaces, and the hidden flag is
        // set, so the round trip must keep all of them.
        TextShape shape = new TextShape(activity, "a|b 100% +c", 10, 20, new Paint());
        shape.setIsShow(false);
        TextShape decoded = new TextShape();
        decoded.decode(shape.encode());
        List<String> drawn = new ArrayList<>();
        // A Canvas that only records drawText calls, so the decoded shape's text can be read
        // without rendering.
        decoded.draw(new Canvas() {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                drawn.add(text);
            }
        });
        // The decoded text is drawn once and exactly as given, and the hidden flag survives the
        // round trip.
        assertEquals(Arrays.asList("a|b 100% +c"), drawn);
        assertFalse(decoded.getIsShow());
    }
}
