/*
 * Plays downloaded playbacks with the network server stopped, through both the native HtSdk and
 * the WebView-based PlaybackSdk. playOffline fills the cache, registers the cached video with
 * Robolectric's media player shadow and records listener callbacks in calls; the tests then poll
 * for media players, chat data, a drawn page or lost-data reports. The After method releases both
 * SDKs and resets the static offline flags so later tests start online.
 */
package com.zalrerex.sdk.offline;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.zalrerex.sdk.HtSdk;
import com.zalrerex.sdk.PlaybackSdk;
import com.zalrerex.sdk.config.MtConfig;
import com.zalrerex.sdk.data.PlaybackDataManage;
import com.zalrerex.sdk.event.PlaybackListener;
import com.zalrerex.sdk.whiteboard.view.WhiteboardView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class OfflinePlayTest extends OfflineTestBase {
    /**
     * Callback names in arrival order; tests compare the whole list or search it for one entry.
     */
    final List<String> calls = new CopyOnWriteArrayList<>();
    /**
     * Shadows of every media player created, gathered by the create listener set in playOffline.
     */
    final List<ShadowMediaPlayer> players = new CopyOnWriteArrayList<>();
    FrameLayout screen;
    /**
     * Kept so the After method can pause and release the WebView SDK.
     */
    PlaybackSdk web;

    @After
    public void release() {
        // As an app leaves the screen: onPause stops the local server that offline play started.
        HtSdk.getInstance().onPause();
        HtSdk.getInstance().release();
        if (web != null) {
            web.onPause();
            web.release();
        }
        // Both flags are static, so they are reset for the next test.
        MtConfig.isPlayOffline = false;
        OfflineConfig.offlinePlaybackId = "";
    }

    /** Downloads the playback, stops the stand-in, and plays the playback offline as an app does. */
    HtSdk playOffline(String token, String id, boolean keepVideo) {
        playback(token, id);
        download(token, id);
        server.stop();
        String video = OfflineFileUtils.buildEncodedCacheFile(VIDEO, id).getAbsolutePath();
        if (!keepVideo) {
            // Only the video is deleted, so this one file is lost while the rest of the cache
            // stays.
            assertTrue(new File(video).delete());
        }
        // Robolectric plays only data sources it has been given; this registers the cached path
        // with a 60000 ms duration and a preparation delay of 100.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video), new ShadowMediaPlayer.MediaInfo(60000, 100));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        HtSdk sdk = HtSdk.getInstance();
        newScreen();
        sdk.init((ViewGroup) screen.getChildAt(0), (ViewGroup) screen.getChildAt(1), token, true);
        sdk.setOnErrorListener((code, msg) -> calls.add("error " + code));
        sdk.setPlaybackListener(new PlaybackListener() {
            public void initSuccess() {
                calls.add("initSuccess");
            }

            public void onInitFail(String msg) {
                calls.add("onInitFail");
            }

            public void onConnectNetFail() {
            }

            public void onLocalDataLost(String url, boolean ignoreLocalLost) {
                calls.add("lost " + url + " " + ignoreLocalLost);
            }
        });
        // Offline mode is set before load, so loading goes to the cache for this id.
        sdk.setIsPlayOffline(id, true);
        sdk.load();
        await("initSuccess", () -> calls.contains("initSuccess"));
        return sdk;
    }

    void newScreen() {
        // A fresh root with two empty child frames, handed to the SDK as its two containers.
        screen = new FrameLayout(activity);
        screen.addView(new FrameLayout(activity));
        screen.addView(new FrameLayout(activity));
    }

    boolean playing(String path) {
        for (ShadowMediaPlayer player : players) {
            // Data sources are compared, so a player counts only when given exactly this path.
            if (DataSource.toDataSource(path).equals(player.getDataSource())) {
                return true;
            }
        }
        return false;
    }

    /** Whether the whiteboard draws a page image (a failed load draws none; Robolectric draws it at a point). */
    boolean pageShown() {
        View board = find(screen, WhiteboardView.class);
        // Laying out at 400 by 300 gives the board a size before it is drawn.
        board.layout(0, 0, 400, 300);
        boolean[] drawn = {false};
        // The canvas notes a call to either drawBitmap overload and draws nothing.
        board.draw(new Canvas() {
            @Override
            public void drawBitmap(Bitmap bitmap, Rect src, Rect dst, Paint paint) {
                drawn[0] = true;
            }

            @Override
            public void drawBitmap(Bitmap bitmap, float left, float top, Paint paint) {
                drawn[0] = true;
            }
        });
        return drawn[0];
    }

    static <T extends View> T find(View view, Class<T> type) {
        // Depth first: children are searched before the view itself and the first match in child
        // order wins; a view that is no group is only tested itself.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return type.isInstance(view) ? type.cast(view) : null;
    }

    @Test
    public void playsADownloadedPlaybackWithoutTheServer() {
        HtSdk sdk = playOffline("tok2", "102", true);
        assertTrue(sdk.isPlayLocal());
        String video = OfflineFileUtils.buildEncodedCacheFile(VIDEO, "102").getAbsolutePath();
        await("local video", () -> playing(video));
        await("chat from the cache", () -> PlaybackDataManage.getInstance().getChatList().size() == 1);
        await("slide from the cache", this::pageShown);
        // Neither an error nor a lost-data report may have arrived.
        assertEquals("[initSuccess]", calls.toString());
    }

    @Test
    public void aMissingCachedFileReachesTheApp() {
        playOffline("tok3", "103", false);
        // The deleted video is reported with ignoreLocalLost false, and error 10001 comes with it.
        await("local data lost", () -> calls.contains("lost " + VIDEO + " false"));
        assertTrue(calls.toString(), calls.contains("error 10001"));
        // No media player is created when the video file is missing.
        assertTrue(players.toString(), players.isEmpty());
    }

    /** A WebView request for this URL, handed to the SDK's client as the WebView does. */
    static WebResourceResponse request(WebView web, String url) {
        WebResourceRequest request = (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(),
                new Class<?>[]{WebResourceRequest.class}, (proxy, method, args) -> method.getName().equals("getUrl") ? Uri.parse(url) : null);
        return shadowOf(web).getWebViewClient().shouldInterceptRequest(web, request);
    }

    static String text(WebResourceResponse response) throws Exception {
        return new String(response.getData().readAllBytes(), StandardCharsets.UTF_8);
    }

    @Test
    public void answersTheWebViewPlaybackFromTheCache() throws Exception {
        playback("tok4", "104");
        download("tok4", "104");
        server.stop();
        // What setIsPlayOffline sets; the WebView SDK has no call of its own for it.
        MtConfig.isPlayOffline = true;
        OfflineConfig.offlinePlaybackId = "104";
        newScreen();
        web = new PlaybackSdk((ViewGroup) screen.getChildAt(0), (ViewGroup) screen.getChildAt(1), 1, "tok4");
        web.onResume();
        // This local variable hides the field of the same name; the field keeps the SDK for
        // release.
        WebView web = find(screen, WebView.class);
        // The page the SDK loaded is fetched through the same interception path as its resources.
        WebResourceResponse page = request(web, shadowOf(web).getLastLoadedUrl());
        assertEquals("text/html", page.getMimeType());
        assertEquals("<html><body></body></html>", text(page));
        WebResourceResponse api = request(web, ORIGIN + "/live/playback.php?callback=vodCallback&access_token=tok4");
        assertEquals("*", api.getResponseHeaders().get("Access-Control-Allow-Origin"));
        // The cached JSONP reply comes back under the callback name it was downloaded with.
        assertTrue(text(api).startsWith("vodCallback({\"code\":0"));
        WebResourceResponse video = request(web, VIDEO);
        assertEquals("video/mp4", video.getMimeType());
        assertEquals(5000, video.getData().readAllBytes().length);
    }
}
