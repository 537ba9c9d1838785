/*
 * Runs two phases in one test, a live class and then a playback. Each phase is set up on the
 * server side first, then initialised, given listeners and loaded. The listeners only print and
 * flip the boolean fields. Each await then polls those fields and SDK state until the expected
 * step has happened, so the steps run in order. The live session is released before the playback
 * session is initialised.
 */
package com.zalrerex.example;

import android.widget.FrameLayout;

import com.zalrerex.SdkTestBase;
import com.zalrerex.sdk.HtSdk;
import com.zalrerex.sdk.data.PlaybackDataManage;
import com.zalrerex.sdk.event.Callback;
import com.zalrerex.sdk.event.LiveInListener;
import com.zalrerex.sdk.event.PlaybackListener;
import com.zalrerex.sdk.module.ChapterEntity;
import com.zalrerex.standin.StandInServer;

import io.socket.emitter.Emitter;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * What an app does with the SDK, run under Robolectric against the server stand-in: it joins a live
 * class, sends and receives chat, then watches a playback, seeks and lists its chapters. It prints
 * what arrives and asserts nothing.
 */
public class LiveClassExample extends SdkTestBase {
    /**
     * Written from SDK callbacks and read by the await conditions; each starts false and nothing
     * resets it.
     */
    boolean launched, joined, heard, playbackReady;

    @Test
    public void run() {
        // The room's user, action and start step are all set before sdk.load() runs.
        StandInServer.Room room = server.room("DEMO-LIVE");
        room.user.put("xid", "1001");
        room.user.put("nickname", "Example app");
        room.action = "start";
        room.steps.put("stepStart", "{\"t\":\"start\"}");

        final HtSdk sdk = HtSdk.getInstance();
        sdk.init(new FrameLayout(activity), new FrameLayout(activity), "DEMO-LIVE");
        sdk.setLiveListener(new LiveInListener() {
            public void onLaunch() { launched = true; print("live: onLaunch, status " + sdk.getInitLiveStatus()); }
            public void onInitFail(String msg) { print("live: onInitFail " + msg); }
            public void onVideoStart() { print("live: onVideoStart"); }
            public void onVideoStop() { print("live: onVideoStop"); }
            public void onConnectNetFail() { print("live: onConnectNetFail"); }
            public void onLiveStart() { print("live: onLiveStart"); }
            public void onLiveStop() { print("live: onLiveStop"); }
            public void memberForceout() { print("live: memberForceout"); }
            public void memberKick() { print("live: memberKick"); }
        });
        // heard is overwritten by every chat message: a message from any xid other than 2002, such
        // as this app's 1001, sets it false.
        sdk.setHtDispatchChatMessageListener(chat -> {
            heard = chat.getXid() == 2002;
            print("live: chat from " + chat.getXid() + ": " + chat.getMsg());
        });
        // The cast gives the lambda its target type, so the on overload that takes an
        // Emitter.Listener is chosen.
        sdk.on("member:join:me", (Emitter.Listener) args -> joined = true);
        sdk.load();
        // All three must hold: onLaunch has fired, the SDK reports it is living, and the
        // member:join:me event has arrived.
        await("the class to start", () -> launched && sdk.isLiving() && joined);
        sdk.emit("chat:send", "Hello from the example", new Callback<Object>() {
            public void success(Object ack) { print("live: chat sent, ack " + ack); }
            public void failed(String msg) { print("live: chat failed " + msg); }
        });
        // One entry in the room's chat list shows that the message sent above reached the server
        // side.
        await("the echo", () -> room.chat.size() == 1);
        // Simulates a second user, xid 2002, writing to the room; its arrival through the chat
        // listener is what sets heard to true.
        room.push("chat:send", "{\"xid\":2002,\"a\":0,\"role\":\"user\",\"msg\":\"Hi, example!\"}");
        await("the other user's chat", () -> heard);
        // Ends the live session before getInstance() is used again for the playback.
        sdk.release();

        StandInServer.Playback playback = server.playback("DEMO-PB");
        playback.duration = 600;
        playback.user.put("xid", "1001");
        String media = "http://127.0.0.1/pb/lesson.mp4";
        // Robolectric's shadow player only prepares a data source it has media info for: 600000 ms
        // matches the 600 s duration, and 100 ms is the preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(media), new ShadowMediaPlayer.MediaInfo(600000, 100));
        playback.media("video", 0, 600, media);
        // Two page commands of type 51, a slider type in OptCmdType, starting at 0 s and at 120 s.
        playback.page("{\"t\":51,\"p\":1,\"n\":1,\"st\":0,\"name\":\"Introduction\",\"c\":\"http://127.0.0.1/pb/|1|0|1,0,0,1,0,0|16777215|1\"}");
        playback.page("{\"t\":51,\"p\":2,\"n\":2,\"st\":120,\"name\":\"Exercises\",\"c\":\"http://127.0.0.1/pb/|2|0|1,0,0,1,0,0|16777215|1\"}");

        final HtSdk player = HtSdk.getInstance();
        // Same init as for the live class plus the trailing true, here for the playback id
        // DEMO-PB.
        player.init(new FrameLayout(activity), new FrameLayout(activity), "DEMO-PB", true);
        player.setPlaybackListener(new PlaybackListener() {
            public void initSuccess() { playbackReady = true; print("playback: initSuccess"); }
            public void onInitFail(String msg) { print("playback: onInitFail " + msg); }
            public void onConnectNetFail() { print("playback: onConnectNetFail"); }
            public void onLocalDataLost(String url, boolean ignoreLocalLost) { print("playback: local data lost " + url); }
        });
        player.load();
        // Both the listener's initSuccess and the player's own playing state are required before
        // seeking.
        await("the playback", () -> playbackReady && player.isVideoPlaying());
        // 130 s falls after the second page's start at 120 s and inside the 600 s media.
        player.playbackImmediatelySeekTo(130);
        print("playback: seeked, now at " + player.getVideoCurrentTime() + " s");
        // getChapterList returns a copy, so this loop is not affected by chapters appended
        // meanwhile.
        for (ChapterEntity chapter : PlaybackDataManage.getInstance().getChapterList()) {
            print("playback: chapter " + chapter.getPage() + " \"" + chapter.getCourse() + "\" at " + chapter.getTime() + " s");
        }
        player.release();
    }

    static void print(String line) {
        System.out.println("[example] " + line);
    }
}
