package com.zalrerex.sdk;

import android.view.View;
import android.widget.FrameLayout;

import com.zalrerex.SdkTestBase;
import com.zalrerex.sdk.event.IMtEventListener;
import com.zalrerex.sdk.event.OnVideoStatusChangeListener;
import com.zalrerex.sdk.event.PlaybackListener;
import com.zalrerex.sdk.offline.OfflineConfig;
import com.zalrerex.sdk.presenter.MessageRouter;
import com.zalrerex.sdk.widget.MtVideoView;
import com.zalrerex.sdk.widget.MtWebView;
import com.zalrerex.utils.CheckListItemTime;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static com.zalrerex.sdk.WebPage.recorder;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class PlaybackSdkTest extends SdkTestBase {
    /**
     * Shared by every recorder of a test, in call order, so assertions can read its first and last
     * entries.
     */
    final List<String> heard = new ArrayList<>();
    PlaybackSdk sdk;

    /** Release stops the local server that onResume started. */
    @After
    public void release() {
        sdk.release();
    }

    /** A session initialised again after a release starts its own local server. */
    @Test
    public void theLocalServerStartsAgainAfterARelease() throws Exception {
        // Mode 2 is the one whose page URL carries sdkmode=2, as the playback test asserts.
        sdk = new PlaybackSdk(new FrameLayout(activity), new FrameLayout(activity), 2, "P1");
        sdk.onResume();
        sdk.release();
        // The same object is initialised again rather than replaced, so the second onResume must
        // bring the server back by itself.
        sdk.init(new FrameLayout(activity), new FrameLayout(activity), 2, "P1");
        sdk.onResume();
        // The Socket constructor throws if nothing listens at localHost:localPort, so connecting
        // and closing is the whole check.
        new Socket(OfflineConfig.localHost, OfflineConfig.localPort).close();
    }

    /** In the main-board mode the page's audio start plays its stream and tells the app. */
    @Test
    public void audioFromTheMainBoardPagePlays() throws Exception {
        FrameLayout first = new FrameLayout(activity);
        // Mode 1: the audio message is sent from the first container's page, so WebPage is built
        // on first.
        sdk = new PlaybackSdk(first, new FrameLayout(activity), 1, "P1");
        sdk.setMtEventListener(recorder(IMtEventListener.class, heard));
        sdk.onResume();
        new WebPage(first).send("audioStart", "{\"server\":\"https://open.liveroom.example\",\"path\":\"a.mp3\"}");
        assertEquals(Arrays.asList("audioStart[https://open.liveroom.example/a.mp3]"), heard);
    }

    @Test
    public void playbackPageStartsThePlayerAndFollowsIt() throws Exception {
        // Gives each URL a 60000 ms duration and a 100 ms preparation delay, so Robolectric's
        // media player can prepare it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("https://open.liveroom.example/v.mp4"), new ShadowMediaPlayer.MediaInfo(60000, 100));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("https://open.liveroom.example/v2.mp4"), new ShadowMediaPlayer.MediaInfo(60000, 100));
        FrameLayout first = new FrameLayout(activity), second = new FrameLayout(activity);
        sdk = new PlaybackSdk(first, second, 2, "P1");
        sdk.setPlaybackListener(recorder(PlaybackListener.class, heard));
        sdk.setOnVideoStatusChangeListener(recorder(OnVideoStatusChangeListener.class, heard));
        sdk.onResume();

        WebPage page = new WebPage(first);
        // The token P1 and mode 2 become query parameters of the page URL.
        assertEquals("https://open.liveroom.example/playback.html?access_token=P1&encode=true&sdkmode=2&sdkVersion=2.92", page.url);
        page.send("live:video:sections", "{\"videoList\":[{\"name\":\"video\",\"st\":0,\"et\":60,\"duration\":60,\"url\":\"https://open.liveroom.example/v.mp4\",\"allUrl\":[\"https://open.liveroom.example/v.mp4\",\"https://open.liveroom.example/v2.mp4\"]}]}");
        // Video sections alone reach no listener yet.
        assertEquals(Collections.emptyList(), heard);
        // The camera is switched on at 5 s, off at 20 s, and on at 40 s for the rest.
        page.send("live:camera:sections", "{\"cameraSections\":[{\"type\":\"101\",\"time\":5},{\"type\":\"102\",\"time\":20},{\"type\":\"101\",\"time\":40}]}");
        // After live:info, initSuccess is the first call heard, and onVideoStatusChange[2, ]
        // follows once the player runs.
        page.send("live:info", "{\"duration\":\"60.5\",\"liveid\":\"L1\",\"title\":\"Class\",\"views\":3,\"album\":[],\"user\":{\"xid\":\"1\"}}");
        await("the video playing", () -> heard.contains("onVideoStatusChange[2, ]"));
        assertEquals("initSuccess", heard.get(0));

        // 45 s falls in the camera span from 40 s, so the video view in second is shown. The page
        // is told through MT.seek, and JSInterface reports the same position exactly.
        sdk.playbackImmediatelySeekTo(45);
        assertEquals("javascript:MT.seek('45')", page.script());
        MtWebView.JSInterface js = (MtWebView.JSInterface) shadowOf(page.web).getJavascriptInterface("JSInterface");
        assertEquals(45f, js.getPlayDuration(), 0);
        assertEquals(View.VISIBLE, LiveVideoWhiteboardTest.children(second, MtVideoView.class).get(0).getVisibility());
        assertEquals("onVideoStatusChange[2, ]", heard.get(heard.size() - 1));
        // Pausing calls the page's pause and reports status 1 to the app.
        sdk.playbackPauseVideo();
        assertEquals("javascript:MT.jsCall.do('pause')", page.script());
        assertEquals("onVideoStatusChange[1, ]", heard.get(heard.size() - 1));

        // Swapping video and slides while paused leaves the position timer stopped.
        sdk.exchangeVideoAndPpt();
        assertFalse(CheckListItemTime.InstanceHolder.getInstance().isVideoPlaying());
        // A quality picked from the keys plays its line.
        assertEquals(Arrays.asList("10000", "10001"), sdk.getDefinitions());
        sdk.setDefinition("10001");
        await("the second line", () -> "https://open.liveroom.example/v2.mp4".equals(LiveVideoWhiteboardTest.children(first, MtVideoView.class).get(0).getVideoPath()));
        // Audio from the page starts at the server and path it names.
        MessageRouter.listener = recorder(IMtEventListener.class, heard);
        page.send("audioStart", "{\"server\":\"https://open.liveroom.example\",\"path\":\"a.mp3\"}");
        assertEquals("audioStart[https://open.liveroom.example/a.mp3]", heard.get(heard.size() - 1));
    }
}
