/*
 * Robolectric tests of the video view and player: one drives a shadow MediaPlayer through
 * preparation, a buffer underrun, seek and pause, checking load-state codes and the buffering
 * indicator; the other checks that a URL is sent to /live/player.php and that refused, empty or
 * offline sources never reach the view.
 */
package com.zalrerex.media.player;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;

import com.zalrerex.SdkTestBase;
import com.zalrerex.sdk.HtSdk;
import com.zalrerex.standin.StandInServer;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TFVideoPlayerTest extends SdkTestBase {
    /**
     * The shadow player is given media for exactly this string, and the licence check must echo it
     * back.
     */
    private static final String URL = "https://open.media-sdk.example/media/class.mp4";

    @After
    public void release() {
        // Listeners are registered on the HtSdk singleton, so it is released after each test.
        HtSdk.getInstance().release();
    }

    private static void run(int ms) {
        // Advances the main looper's clock without real waiting; shadow player events fire as the
        // clock passes their times.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void videoViewPlaysAndReportsLoadStatesAndBuffering() {
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Collects every shadow player created, so the volume actually applied can be read.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        // 60000 ms long, with a 100 ms preparation delay.
        ShadowMediaPlayer.MediaInfo media = new ShadowMediaPlayer.MediaInfo(60000, 100);
        // Once playback reaches 2000 ms, buffering stalls for 500 ms.
        media.scheduleBufferUnderrunAtOffset(2000, 500);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(URL), media);
        List<Integer> loadStates = new ArrayList<>();
        HtSdk.getInstance().setOnPlayerLoadStateChangeListener(loadStates::add);

        TFVideoView view = new TFVideoView(activity);
        View indicator = new View(activity);
        view.setMediaBufferingIndicator(indicator);
        List<Integer> prepared = new ArrayList<>();
        view.setOnPreparedListener(player -> prepared.add(1));
        view.setChannelVolume(0.2f, 0.4f);
        view.setVideoScaleMode(2);
        view.setVideoPath(URL);
        view.start();
        assertEquals(URL, view.getVideoPath());
        // 701 and 702 are MediaPlayer's buffering start and end info codes; start reports 701 at
        // once, before preparation finishes.
        assertEquals(Arrays.asList(701), loadStates);
        assertEquals(View.VISIBLE, indicator.getVisibility());

        // 100 ms covers the preparation delay: prepared fires once, 702 follows and the indicator
        // hides.
        run(100);
        assertEquals(Arrays.asList(1), prepared);
        assertEquals(Arrays.asList(701, 702), loadStates);
        assertEquals(View.GONE, indicator.getVisibility());
        assertTrue(view.isPlaying());
        // Of setChannelVolume(0.2f, 0.4f), the right value reached the player.
        assertEquals(0.4f, players.get(0).getRightVolume(), 0);
        view.setSpeed(1.5f);
        assertEquals(1.5f, view.getSpeed(), 0);

        // This run carries playback past the 2000 ms underrun, adding a second 701 and showing the
        // indicator again.
        run(2100);
        assertEquals(Arrays.asList(701, 702, 701), loadStates);
        assertEquals(View.VISIBLE, indicator.getVisibility());
        // The 500 ms stall ends: 702 again and the indicator hides.
        run(500);
        assertEquals(Arrays.asList(701, 702, 701, 702), loadStates);
        assertEquals(View.GONE, indicator.getVisibility());

        view.seekTo(30000);
        run(10);
        // 20 ms of tolerance covers the 10 ms run after the seek.
        assertEquals(30000, view.getCurrentPosition(), 20);
        view.pause();
        run(1000);
        assertFalse(view.isPlaying());
        // While paused, the position stays at the seek point through a further second.
        assertEquals(30000, view.getCurrentPosition(), 20);
        view.releasePlayer();
        assertNull(view.mMediaPlayer);
    }

    @Test
    public void playerSendsEveryUrlToTheLicenceCheckAndPlaysNoneItRefuses() {
        List<String> fails = new ArrayList<>();
        TFVideoPlayer player = new TFVideoPlayer(activity);
        player.setAppId("app1").setAccessKey("key1").setIsLive(false).setAutoPlay(true).setVideoScaleMode(1);
        // Each failure is kept as "code message", so the code is the first word.
        player.setValidateFailListener((code, msg) -> fails.add(code + " " + msg));

        player.setDataSource(URL);
        // The check is asynchronous; this server answers with refusal 10003.
        await("the refusal", () -> !fails.isEmpty());
        StandInServer.Request check = server.requests("/live/player.php").get(0);
        // The check carries the app id, the access key and the URL to play.
        assertEquals(Arrays.asList("app1", "key1", URL), Arrays.asList(check.params.get("appid"), check.params.get("accesskey"), check.params.get("url")));
        assertEquals("10003 this app may not play this URL", fails.get(0));
        // A refused URL never reaches the view, which has no path and no player.
        assertNull(player.videoView.getVideoPath());
        assertNull(player.videoView.mMediaPlayer);

        // An empty source fails with 1004; with no active network the next call fails with 10002;
        // both fail before any request, so the server still saw one.
        player.setDataSource("");
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        player.setDataSource(URL);
        assertEquals(Arrays.asList("1004", "10002"), Arrays.asList(fails.get(1).split(" ")[0], fails.get(2).split(" ")[0]));
        assertEquals(1, server.requests("/live/player.php").size());
        player.release();
    }
}
