/*
 * Tests LiveInSdk against a room page driven through WebPage: page events reach the SDK, chat and
 * broadcast listeners in order; emitted commands are answered by acks number; network lines are
 * fetched and switched through the server; the default loading overlay and its reload poll follow
 * each init and release; failed callbacks, escaping, undecodable percent signs and pages off the
 * whitelist are handled.
 */
package com.zalrerex.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.FrameLayout;

import com.zalrerex.SdkTestBase;
import com.zalrerex.sdk.event.Callback;
import com.zalrerex.sdk.event.LiveInListener;
import com.zalrerex.sdk.event.OnGetNetworkChoicesListener;
import com.zalrerex.sdk.event.OnSwitchLiveNetListener;
import com.zalrerex.sdk.module.NetWorkEntity;
import com.zalrerex.utils.MResource;
import com.zalrerex.standin.StandInServer;

import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;

import static com.zalrerex.sdk.WebPage.recorder;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LiveInSdkTest extends SdkTestBase {
    /**
     * One ordered log shared by every listener, so order across listeners is checked too.
     */
    final List<String> heard = new ArrayList<>();

    @Test
    public void roomPageAndNetworkCallsReachTheListeners() throws Exception {
        // One line with operator dx, reached at the loopback IP the server lists.
        StandInServer.Room room = server.room("T1");
        room.lines.add("{\"sourceName\":\"ws\",\"operators\":[{\"key\":\"dx\"}],\"stream\":{\"hosts\":{\"rtmp\":\"127.0.0.1\"}}}");
        server.ips.add("127.0.0.1");
        FrameLayout first = new FrameLayout(activity), second = new FrameLayout(activity);
        // Mode 2 appears as sdkmode=2 in the page URL.
        LiveInSdk sdk = new LiveInSdk(first, second, 2, "T1");
        // As the expected list shows, recorder logs each call by method name, with arguments in
        // brackets when a call has them.
        sdk.setHtSdkListener(recorder(LiveInListener.class, heard));
        sdk.setHtDispatchChatMessageListener(chat -> heard.add("chat " + chat.getMsg()));
        // Local broadcasts are logged by their action.
        LocalBroadcastManager.getInstance(activity).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                heard.add(intent.getAction());
            }
        }, new IntentFilter("COM.ZALREREX.BROADCAST.broadcast"));
        sdk.onResume();

        WebPage page = new WebPage(first);
        assertEquals("https://open.liveroom.example/room.php?access_token=T1&v=mobile&encode=true&sdkmode=2&sdkVersion=2.9", page.url);
        // The room init yields onLaunch; the chat broadcast then reaches both the broadcast
        // receiver and the chat listener.
        page.send("room:init", "{\"roomInfo\":{\"user\":{\"xid\":\"1001\"},\"initEvent\":[{\"args\":{\"__auto\":1,\"t\":5,\"message\":\"welcome\"}}]}}");
        page.send("broadcast", "{\"cmd\":\"chat:send\",\"args\":{\"xid\":1002,\"msg\":\"hi\",\"enable\":1}}");
        page.send("live:start", "{\"title\":\"class\"}");
        page.send("cameraStart", "{}");
        // The emit writes a javascript:SDK.emit call carrying an acks number; the page answers by
        // that number.
        sdk.emit("question:ask", "why?", recorder(Callback.class, heard));
        String acks = page.script().replaceAll(".*\"acks\":(\\d+).*", "$1");
        assertTrue(page.script(), page.script().startsWith("javascript:SDK.emit('{\"cmd\":\"question:ask\",\"args\":{\"msg\":\"why?\"}"));
        // Code 0 with matching acks calls success with the data.
        page.send("callback", "{\"acks\":" + acks + ",\"response\":{\"code\":0,\"data\":{\"id\":\"q1\"}}}");
        assertEquals(Arrays.asList("onLaunch", "COM.ZALREREX.BROADCAST.broadcast", "chat hi", "onLiveStart", "onVideoStart", "success[{\"id\":\"q1\"}]"), heard);

        // One-element array so the anonymous listener can hand its result back.
        NetWorkEntity[] lines = new NetWorkEntity[1];
        sdk.getLiveNetworkChoiceItems(new OnGetNetworkChoicesListener() {
            @Override
            public void onGetChoicesSuccess(NetWorkEntity netWorkEntity) {
                lines[0] = netWorkEntity;
            }

            @Override
            public void onGetChoicesError() {
                heard.add("onGetChoicesError");
            }
        });
        // The lines are fetched from the server asynchronously.
        await("the lines", () -> lines[0] != null);
        // Switches to the first operator of the first CDN line.
        sdk.switchLiveNetItem(0, lines[0].getCdnItems().get(0).getOperators().get(0), recorder(OnSwitchLiveNetListener.class, heard));
        // Six entries were logged before, so the seventh is the switch result.
        await("the switch", () -> heard.size() > 6);
        assertEquals("onSwitchSuccess", heard.get(6));
        // The second request to network.php carries the chosen operator's key.
        assertEquals("dx", server.requests("network.php").get(1).params.get("type"));
        sdk.release();
    }

    /** The default loading overlay moves to the container of a second init; each load's reload poll is shut down. */
    @Test
    public void loadingOverlayFollowsTheContainerAndItsPollStops() {
        FrameLayout other = new FrameLayout(activity);
        LiveInSdk sdk = new LiveInSdk(new FrameLayout(activity), new FrameLayout(activity), 2, "T3");
        sdk.setUseDefaultLoading(true);
        // Loading again shuts down the previous reload poll.
        sdk.loadMainBoard();
        ScheduledExecutorService poll = sdk.scheduler;
        sdk.loadMainBoard();
        assertTrue(poll.isShutdown());
        sdk.release();
        // Release shuts down the current poll.
        assertTrue(sdk.scheduler.isShutdown());
        sdk.init(other, new FrameLayout(activity), 2, "T3");
        sdk.loadMainBoard();
        // After a second init, the overlay's progress view is in the new container.
        assertNotNull(other.findViewById(MResource.getId(activity, "progress")));
        sdk.release();
    }

    @Test
    public void failedCallbacksAndForeignPages() throws Exception {
        FrameLayout first = new FrameLayout(activity);
        LiveInSdk sdk = new LiveInSdk(first, new FrameLayout(activity), 2, "T2");
        sdk.setHtSdkListener(recorder(LiveInListener.class, heard));
        sdk.onResume();
        WebPage page = new WebPage(first);
        // Only onLiveStart is logged here.
        page.send("live:start", "{}");
        sdk.emit("vote:post:data", "x", recorder(Callback.class, heard));
        String acks = page.script().replaceAll(".*\"acks\":(\\d+).*", "$1");
        // A failed callback's message is percent-decoded, so no%20rights arrives as "no rights".
        page.send("callback", "{\"acks\":" + acks + ",\"response\":{\"code\":5,\"msg\":\"no%20rights\"}}");
        // The page reads the JSON out of the script's single-quoted string literal.
        sdk.emit("question:ask", "say \"hi\" \\ now", null);
        // Strips the emit wrapper and undoes the backslash escapes to recover the JSON text.
        String literal = page.script().replaceAll("^javascript:SDK.emit\\('(.*)'\\)$", "$1").replaceAll("\\\\(.)", "$1");
        assertEquals("say \"hi\" \\ now", new JSONObject(literal).getJSONObject("args").getString("msg"));
        // A message with a percent sign that does not decode is passed on as it is.
        sdk.emit("vote:post:data", "y", recorder(Callback.class, heard));
        acks = page.script().replaceAll(".*\"acks\":(\\d+).*", "$1");
        page.send("callback", "{\"acks\":" + acks + ",\"response\":{\"code\":5,\"msg\":\"100% full\"}}");
        // So is a navigation that does not decode.
        assertTrue(page.client.shouldOverrideUrlLoading(page.web, "htsdk://live:stop#{\"reason\":\"100%\"}"));
        // The stop reaches the listener only after the main looper runs.
        shadowOf(Looper.getMainLooper()).idle();
        // A page off the whitelist drives nothing: its navigations are cancelled unread.
        shadowOf(page.web).pushEntryToHistory("https://elsewhere.example/");
        // The navigation is still consumed, yet adds nothing; onLiveStop appears once.
        assertTrue(page.client.shouldOverrideUrlLoading(page.web, "htsdk://live:stop#{}"));
        assertEquals(Arrays.asList("onLiveStart", "failed[no rights]", "failed[100% full]", "onLiveStop"), heard);
        sdk.release();
    }
}
