/*
 * Checks HtSdk's room lifecycle against StandInServer: joining by token or invite code, status
 * views placed in the video container, live start, stop, kick and forceout reaching a
 * LiveInListener, init failures, and UrlRequestUtil trying a host group. Each listener callback
 * appends a short tag to calls, so tests can assert the exact order of lifecycle events. The room
 * helper gives every room the same user, xid 1001, and the after-method releases the singleton
 * after each test.
 */
package com.zalrerex.sdk;

import android.view.View;
import android.widget.FrameLayout;

import com.zalrerex.SdkTestBase;
import com.zalrerex.sdk.event.LiveInListener;
import com.zalrerex.sdk.http.ApiService;
import com.zalrerex.sdk.http.UrlRequestUtil;
import com.zalrerex.standin.StandInServer;

import org.junit.After;
import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class LiveRoomTest extends SdkTestBase {
    /**
     * A page-turn command for page 1 with its slide base URL; as a room's stepPage it makes
     * joining a running room show page 1 and request its commands from /live/command.php.
     */
    static final String PAGE = "{\"t\":51,\"p\":1,\"hd\":\"f\",\"c\":\"http://127.0.0.1/slides/|1|0|1,0,0,0,0,0|16777215|1\"}";
    final List<String> calls = new CopyOnWriteArrayList<>();

    /**
     * Creates the room for a token with the user fields init needs; the xid 1001 is what kick and
     * forceout pushes are compared with.
     */
    StandInServer.Room room(String token) {
        StandInServer.Room room = server.room(token);
        room.user.put("xid", "1001");
        room.user.put("uid", "u1");
        room.user.put("sessionid", "s1");
        room.user.put("roomid", 1);
        return room;
    }

    @After
    public void release() {
        HtSdk.getInstance().release();
    }

    /**
     * Maps each callback to a tag, so an unexpected callback shows up as an extra entry in calls.
     */
    LiveInListener listener() {
        return new LiveInListener() {
            public void onLaunch() { calls.add("launch"); }
            public void onInitFail(String msg) { calls.add("fail " + msg); }
            public void onVideoStart() { calls.add("videoStart"); }
            public void onVideoStop() { calls.add("videoStop"); }
            public void onConnectNetFail() { calls.add("netFail"); }
            public void onLiveStart() { calls.add("start"); }
            public void onLiveStop() { calls.add("stop"); }
            public void memberForceout() { calls.add("forceout"); }
            public void memberKick() { calls.add("kick"); }
        };
    }

    @Test
    public void joinsRoomAndFollowsLifecycle() {
        room("T1").title = "Lesson 1";
        HtSdk sdk = HtSdk.getInstance();
        FrameLayout video = new FrameLayout(activity);
        sdk.init(video, new FrameLayout(activity), "T1");
        sdk.setLiveListener(listener());
        // The wait and over views are set before load; while the status is wait, the wait view
        // sits in the video container.
        View wait = new View(activity), over = new View(activity);
        sdk.setLiveWaitView(wait);
        sdk.setLiveOverView(over);
        sdk.load();
        await("launch", () -> calls.contains("launch"));
        assertEquals("wait", sdk.getInitLiveStatus());
        assertEquals("Lesson 1", sdk.getRoomInfo().getLiveTitle());
        assertEquals(video, wait.getParent());
        // Commands go over the socket, so the test waits until one client is in the room.
        await("socket", () -> server.room("T1").online() == 1);
        server.room("T1").command("{\"t\":\"start\"}");
        await("start", () -> calls.contains("start"));
        assertTrue(sdk.isLiving());
        // Starting the class removes the wait view; stopping it puts the over view into the video
        // container and sets the status to stop.
        assertNull(wait.getParent());
        server.room("T1").command("{\"t\":\"stop\"}");
        await("stop", () -> calls.contains("stop"));
        assertEquals(video, over.getParent());
        assertEquals("stop", sdk.getInitLiveStatus());
        // Only the second kick names the user's xid, so exactly one "kick" follows, and the full
        // list shows no other callback fired.
        server.room("T1").push("member:kick", "{\"xid\":\"1002\"}");
        server.room("T1").push("member:kick", "{\"xid\":\"1001\"}");
        await("kick", () -> calls.contains("kick"));
        assertEquals(Arrays.asList("launch", "start", "stop", "kick"), calls);
    }

    @Test
    public void joinsWithInviteCode() {
        StandInServer.Room room = room("T2");
        room.action = "start";
        room.steps.put("stepPage", PAGE);
        server.files.put("/slides/1_1.jpg", new byte[]{1});
        // Invite code C2 resolves to token T2; initWithAccessKey loads the room itself, with no
        // call to load.
        server.inviteCodes.put("C2", "T2");
        HtSdk sdk = HtSdk.getInstance();
        sdk.initWithAccessKey(new FrameLayout(activity), new FrameLayout(activity), "C2", false, msg -> calls.add("authFail " + msg));
        sdk.setLiveListener(listener());
        await("launch", () -> calls.contains("launch"));
        assertEquals("start", sdk.getInitLiveStatus());
        assertTrue(sdk.isLiving());
        await("page commands", () -> !server.requests("/live/command.php").isEmpty());
        // The page-command request carries the resolved token T2, not the invite code.
        assertEquals("T2", server.requests("/live/command.php").get(0).params.get("access_token"));
        sdk.release();
        sdk = HtSdk.getInstance();
        // C3 is unknown, so the auth-fail callback adds a second entry after the first room's
        // "launch".
        sdk.initWithAccessKey(new FrameLayout(activity), new FrameLayout(activity), "C3", false, msg -> calls.add("authFail " + msg));
        await("auth fail", () -> calls.size() == 2);
        assertEquals("authFail request onAccessAuthFail :1", calls.get(1));
    }

    /** A reply without announce and modules, whose socket URL is malformed, still launches the room. */
    @Test
    public void initWithoutOptionalPartsLaunches() {
        StandInServer.Room room = room("T5");
        room.extra.put("announce", null);
        room.extra.put("modules", null);
        room.extra.put("websocket", "[\"http://127.0.0.1:1/ bad\"]");
        HtSdk sdk = HtSdk.getInstance();
        sdk.init(new FrameLayout(activity), new FrameLayout(activity), "T5");
        sdk.setLiveListener(listener());
        sdk.load();
        await("init", () -> !calls.isEmpty());
        // The list is read as soon as anything arrives, and launch is then the first and only
        // entry.
        assertEquals(Arrays.asList("launch"), calls);
    }

    /** A request tries each host of its group on an error status and tells its listener the outcome. */
    @Test
    public void requestsTryTheHostGroupAndReportTheOutcome() {
        HtSdk.getInstance().init(new FrameLayout(activity), new FrameLayout(activity), "T6");
        // One group of two hosts for the request host.
        ApiService.setHostGroup(Collections.singletonList(Arrays.asList("open-1.vendor.example", "open.vendor.example")));
        UrlRequestUtil.OnRequestListener listener = new UrlRequestUtil.OnRequestListener() {
            public void onRequestSuccess(String url) { calls.add("success " + url); }
            public void onRequestFail(int code, String error) { calls.add("fail " + code + " " + error); }
        };
        UrlRequestUtil.doRequest("http://open-1.vendor.example/stats/play.html", null, listener);
        await("the success", () -> calls.size() == 1);
        UrlRequestUtil.doRequest("http://open-1.vendor.example/missing", null, listener);
        await("the failure", () -> calls.size() == 2);
        // The first request succeeds; the missing path gets 404 from every try and is reported as
        // code 10006 with "HTTP 404".
        assertEquals(Arrays.asList("success http://open-1.vendor.example/stats/play.html", "fail 10006 HTTP 404"), calls);
        // The missing path was requested three times before the failure was reported.
        assertEquals(3, server.requests("/missing").size());
    }

    /** A failed init shows the load-fail view; a room already over shows the over view; forceout and release tear down. */
    @Test
    public void initStatusFailureForceoutAndRelease() {
        HtSdk sdk = HtSdk.getInstance();
        FrameLayout video = new FrameLayout(activity);
        View failed = new View(activity);
        // No room exists for token none, so init fails with the server's message and the load-fail
        // view goes into the video container.
        sdk.init(video, new FrameLayout(activity), "none");
        sdk.setLiveListener(listener());
        sdk.setLoadFailView(failed);
        sdk.load();
        await("init fail", () -> !calls.isEmpty());
        assertEquals(Arrays.asList("fail no room for this access_token"), calls);
        assertEquals(video, failed.getParent());
        sdk.release();

        // Action stop makes the room already over on join: the over view shows and isLiving stays
        // false.
        room("T4").action = "stop";
        sdk = HtSdk.getInstance();
        sdk.init(video, new FrameLayout(activity), "T4");
        sdk.setLiveListener(listener());
        View over = new View(activity);
        sdk.setLiveOverView(over);
        sdk.load();
        await("socket", () -> server.room("T4").online() == 1);
        assertEquals(video, over.getParent());
        assertFalse(sdk.isLiving());
        // Forceout for the user's xid fires memberForceout and the socket leaves the room.
        server.room("T4").push("member:forceout", "{\"xid\":\"1001\"}");
        await("forceout", () -> calls.contains("forceout"));
        assertEquals(Arrays.asList("fail no room for this access_token", "launch", "forceout"), calls);
        await("left", () -> server.room("T4").online() == 0);
        // Besides the load-fail and over views, the video container holds one more child; release
        // removes it and leaves the two status views at positions 0 and 1.
        assertEquals(3, video.getChildCount());
        sdk.release();
        assertEquals(Arrays.asList(failed, over), Arrays.asList(video.getChildAt(0), video.getChildAt(1)));
        assertEquals(2, video.getChildCount());
    }
}
