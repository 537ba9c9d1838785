/*
 * Runs the HtSdk singleton end to end under Robolectric against the StandInServer of SdkTestBase.
 * playback(token) sets up a 600 s recording with one chapter page and one chat line. media() adds
 * segments and registers each URL with ShadowMediaPlayer, and start(token) clears
 * PlaybackDataManage, then inits and loads. Every media player created is appended to players, and
 * playing() inspects the newest one with a source. Asynchronous results are awaited, while idle()
 * advances the main looper by fixed times to check debouncing, and HtSdk is released after each
 * test since the instance is shared.
 */
package com.zalrerex.sdk;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.zalrerex.SdkTestBase;
import com.zalrerex.sdk.config.MtConfig;
import com.zalrerex.sdk.data.PlaybackDataManage;
import com.zalrerex.sdk.event.OnSetNetworkCallback;
import com.zalrerex.sdk.event.PlaybackListener;
import com.zalrerex.sdk.http.QualityStatistical;
import com.zalrerex.sdk.module.AlbumItemEntity;
import com.zalrerex.sdk.module.ChapterEntity;
import com.zalrerex.sdk.module.QuestionEntity;
import com.zalrerex.sdk.widget.MtVideoView;
import com.zalrerex.sdk.whiteboard.view.WhiteboardView;
import com.zalrerex.standin.StandInServer;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Playback through HtSdk as an app calls it, against the server stand-in; the media
 * players are Robolectric's, under the ijkplayer stand-in.
 */
public class PlaybackTest extends SdkTestBase {
    /**
     * page() also embeds it in each page's c field.
     */
    static final String MEDIA = "http://127.0.0.1/pb/";
    /**
     * Filled by the playback listener and the network switch callback.
     */
    final List<String> events = new ArrayList<>();
    /** The media players made, newest last. */
    final List<ShadowMediaPlayer> players = new ArrayList<>();
    ViewGroup video, ppt;
    HtSdk sdk;

    /** A 600 s playback with one chapter and one chat message; its media is added with media(). */
    StandInServer.Playback playback(String token) {
        StandInServer.Playback playback = server.playback(token);
        playback.duration = 600;
        playback.user.put("xid", "1001");
        playback.page(page(1, 0));
        playback.chat.add("{\"xid\":2002,\"a\":0,\"role\":\"user\",\"msg\":\"hello\",\"time\":\"3\"}");
        // Set on each call, so players made for a later playback, such as an album entry's, are
        // recorded too.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        return playback;
    }

    /** A segment of the playback on one or more lines, each a 600 s media for the players. */
    static StandInServer.Playback media(StandInServer.Playback playback, String name, double start, double end, String... urls) {
        for (String url : urls) {
            // 600000 ms is the 600 s duration; 100 ms is the preparation delay.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(600000, 100));
        }
        playback.media(name, start, end, urls);
        return playback;
    }

    static String page(int p, double st) {
        // For example, page(2, 30) gives p and n 2, st 30 and the name "Part 2", which the chapter
        // test reads back as the course.
        return "{\"t\":51,\"p\":" + p + ",\"n\":" + p + ",\"st\":" + st + ",\"name\":\"Part " + p + "\",\"c\":\"" + MEDIA + "|" + p + "|0|1,0,0,1,0,0|16777215|1\"}";
    }

    void start(String token) {
        video = new FrameLayout(activity);
        ppt = new FrameLayout(activity);
        // The data manager is a singleton; clearing it keeps albums, chat and chapters of an
        // earlier test out of this one.
        PlaybackDataManage.getInstance().releaseAll();
        sdk = HtSdk.getInstance();
        sdk.init(video, ppt, token, true);
        // Set before load, so the initSuccess or onInitFail that load causes is not missed.
        sdk.setPlaybackListener(new PlaybackListener() {
            public void initSuccess() {
                events.add("initSuccess");
            }

            public void onInitFail(String msg) {
                events.add("onInitFail");
            }

            public void onConnectNetFail() {
            }

            public void onLocalDataLost(String url, boolean ignoreLocalLost) {
            }
        });
        sdk.load();
    }

    /** Whether the newest player that was given a source plays this URL. */
    boolean playing(String url) {
        // Players that never got a source are skipped, and the first with one decides. With [p0
        // playing a0, p1 without source], p0 is checked; an older player still running behind a
        // newer one with a source does not count.
        for (int i = players.size() - 1; i >= 0; i--) {
            if (players.get(i).getDataSource() != null) {
                // Requires STARTED, so a prepared, paused or ended player returns false.
                return players.get(i).getDataSource().equals(DataSource.toDataSource(url)) && players.get(i).getState() == ShadowMediaPlayer.State.STARTED;
            }
        }
        return false;
    }

    <T extends View> T find(Class<T> type) {
        // Searches video before ppt and only direct children, returning the first match or null.
        for (ViewGroup group : new ViewGroup[]{video, ppt}) {
            for (int i = 0; i < group.getChildCount(); i++) {
                if (type.isInstance(group.getChildAt(i))) {
                    return type.cast(group.getChildAt(i));
                }
            }
        }
        return null;
    }

    static void idle(int ms) {
        // Advances the main looper's clock by ms and runs each message due within it, without
        // waiting real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @After
    public void release() {
        HtSdk.getInstance().release();
    }

    @Test
    public void watchesAPlaybackWithItsTransportSpeedLinesAndAlbum() {
        // T1 has two lines. Its album lists T1 with full metadata and T2 with only an id and
        // token.
        media(playback("T1"), "video", 0, 600, MEDIA + "a0.mp4", MEDIA + "a1.mp4").extra.put("album",
                "[{\"id\":\"T1\",\"access_token\":\"T1\",\"title\":\"Lesson 1\",\"duration\":600,\"img_small\":\"" + MEDIA + "t1.jpg\"},{\"id\":\"T2\",\"access_token\":\"T2\"}]");
        media(playback("T2"), "video", 0, 600, MEDIA + "b.mp4");
        // The camera is switched on at 5 s, off at 20 s, and on at 40 s for the rest.
        for (String camera : new String[]{"{\"t\":101,\"st\":5}", "{\"t\":102,\"st\":20}", "{\"t\":101,\"st\":40}"}) {
            server.playback("T1").cameras.add(camera);
        }
        start("T1");
        await("initSuccess", () -> events.contains("initSuccess"));
        // The reply's data names no type: the outer type (none, -1) counts.
        assertEquals(-1, MtConfig.ctype);
        await("the first line of the segment", () -> playing(MEDIA + "a0.mp4"));
        AlbumItemEntity album = PlaybackDataManage.getInstance().getAlbumList().get(0);
        // The duration is compared as the Integer 600 inside list equality.
        assertEquals(Arrays.asList("Lesson 1", 600, MEDIA + "t1.jpg"), Arrays.asList(album.getTitle(), album.getDuration(), album.getThumbSrc()));

        sdk.setPlaybackPlaySpeed(1.5f);
        assertEquals(1.5f, sdk.getPlaybackPlaySpeed(), 0);
        // The speed reaches the video view as well as the SDK's getter.
        assertEquals(1.5f, find(MtVideoView.class).getSpeed(), 0);

        // One key per line URL, in order; "10001" is a1.mp4.
        assertEquals(Arrays.asList("10000", "10001"), sdk.getPlaybackNetworkLines());
        sdk.setPlaybackNetworkLine("10001");
        await("the second line", () -> playing(MEDIA + "a1.mp4"));

        sdk.playbackPause();
        assertFalse(sdk.isVideoPlaying());
        sdk.playbackResume();
        await("resumed", () -> sdk.isVideoPlaying());

        // Two seeks in quick succession; only the time reaching 120 is awaited.
        sdk.playbackSeekTo(100);
        sdk.playbackSeekTo(120);
        await("debounced seek", () -> sdk.getVideoCurrentTime() >= 120);
        // 30 s lies between the camera going off at 20 s and on at 40 s, so the video view is
        // hidden. At 300 s it shows again, and the time reads exactly 300.
        sdk.playbackImmediatelySeekTo(30);
        assertEquals(View.INVISIBLE, find(MtVideoView.class).getVisibility());
        sdk.playbackImmediatelySeekTo(300);
        assertEquals(300, sdk.getVideoCurrentTime());
        assertEquals(View.VISIBLE, find(MtVideoView.class).getVisibility());

        sdk.playbackStop();
        assertFalse(sdk.isVideoPlaying());
        sdk.replayVideo();
        await("replayed", () -> sdk.isVideoPlaying());

        // Album entry T2 loads the second playback, a second init that adds another initSuccess.
        // Its chapter list holds only its own single page.
        sdk.playAlbum(PlaybackDataManage.getInstance().getAlbumList().get(1));
        await("the album's playback", () -> playing(MEDIA + "b.mp4"));
        assertEquals(Arrays.asList("initSuccess", "initSuccess"), events);
        assertEquals(1, PlaybackDataManage.getInstance().getChapterList().size());
    }

    @Test
    public void aFailedInitReachesThePlaybackListener() {
        // No playback was set up for this token, so init fails.
        start("unknown");
        await("onInitFail", () -> events.contains("onInitFail"));
    }

    @Test
    public void chaptersChatQuestionsAndWhiteboardFollowThePlaybackTime() {
        StandInServer.Playback playback = media(playback("T1"), "video", 0, 600, MEDIA + "a0.mp4");
        // Adds page 2 from 30 s and an entry of type 2 on page 2 at 35 s.
        playback.page(page(2, 30), "{\"t\":2,\"p\":2,\"st\":35.0,\"c\":\"s1|1|10|10|50|50|2|255|1\"}");
        playback.questions.add("{\"id\":\"q1\",\"xid\":2002,\"nickname\":\"Ann\",\"msg\":\"why?\",\"time\":\"5\",\"answer\":[{\"id\":\"a1\",\"msg\":\"because\"}]}");
        // q2 has no answer and no nickname; with the filter flag set, only q1 is expected in the
        // list.
        playback.questions.add("{\"id\":\"q2\",\"xid\":2002,\"msg\":\"how?\",\"time\":\"6\"}");
        start("T1");
        sdk.setFilterQuestionFlag(true);
        await("initSuccess", () -> events.contains("initSuccess"));
        await("chat and questions", () -> PlaybackDataManage.getInstance().getChatList().size() == 1
                && PlaybackDataManage.getInstance().getQuestionList().size() == 1);
        assertEquals("hello", PlaybackDataManage.getInstance().getChatList().get(0).getMsg());
        assertEquals("3", PlaybackDataManage.getInstance().getChatList().get(0).getTime());
        QuestionEntity question = PlaybackDataManage.getInstance().getQuestionList().get(0);
        assertEquals(Arrays.asList("q1", "why?", "Ann", "because"), Arrays.asList(question.getId(), question.getMsg(), question.getNickname(), question.getAnswerList().get(0).getMsg()));
        // Page 1 from playback() and page 2 added above.
        assertEquals(2, PlaybackDataManage.getInstance().getChapterList().size());
        assertEquals("Part 2", PlaybackDataManage.getInstance().getChapterList().get(1).getCourse());

        WhiteboardView whiteboard = find(WhiteboardView.class);
        // Page 2 is not cached before the seek. Seeking to 40 s, past its 30 s start and its 35 s
        // entry, builds the cache and fetches its slide image.
        assertFalse(whiteboard.hasPageCache(2));
        sdk.playbackImmediatelySeekTo(40);
        await("the page 2 drawing", () -> whiteboard.hasPageCache(2));
        await("the page 2 slide", () -> !server.requests("/2_1.jpg").isEmpty());

        // At 40 s chapter index 1 is current. Seeking to 27 s marks index 0, and playing past 30 s
        // marks index 1 again.
        await("chapter 2 marked after the seek", () -> markedChapters().equals(Arrays.asList(1)));
        sdk.playbackImmediatelySeekTo(27);
        await("chapter 1 marked after the seek back", () -> markedChapters().equals(Arrays.asList(0)));
        await("chapter 2 marked as the playback passes 30 s", () -> markedChapters().equals(Arrays.asList(1)));
    }

    /** The indexes of the chapters marked current. */
    static List<Integer> markedChapters() {
        // Indexes in list order; two marked chapters would fail the single-element comparisons.
        List<Integer> marked = new ArrayList<>();
        List<ChapterEntity> chapters = PlaybackDataManage.getInstance().getChapterList();
        for (int i = 0; i < chapters.size(); i++) {
            if (chapters.get(i).getIsCurrentItem()) {
                marked.add(i);
            }
        }
        return marked;
    }

    // The rules playback rests on.

    @Test
    public void playsTheSegmentOfTheTimeAndNothingInAGap() {
        // Segments: video a 0-200 s, desktop d 200-300 s, a gap 300-400 s, and video b 400-600 s.
        StandInServer.Playback playback = media(playback("T1"), "video", 0, 200, MEDIA + "a.mp4");
        media(playback, "desktop", 200, 300, MEDIA + "d.mp4");
        media(playback, "video", 400, 600, MEDIA + "b.mp4");
        start("T1");
        await("the first segment", () -> playing(MEDIA + "a.mp4"));
        sdk.playbackImmediatelySeekTo(250);
        await("the desktop segment", () -> playing(MEDIA + "d.mp4"));
        sdk.playbackImmediatelySeekTo(350);
        // In the gap the newest player is in END, so nothing plays.
        assertEquals(ShadowMediaPlayer.State.END, players.get(players.size() - 1).getState());
        sdk.playbackImmediatelySeekTo(450);
        await("the last segment from its start", () -> playing(MEDIA + "b.mp4") && sdk.getVideoCurrentTime() >= 450);
    }

    @Test
    public void aDesktopOnlyPlaybackReportsTheDesktopStream() {
        QualityStatistical.getInstance().stopSendStatistical();
        media(playback("T1"), "desktop", 0, 600, MEDIA + "d.mp4");
        start("T1");
        // With no video segment, the play report names the desktop media as srcUrl.
        await("the desktop's play report", () -> server.requests("/stats/play.html").stream().anyMatch(r -> (MEDIA + "d.mp4").equals(r.params.get("srcUrl"))));
    }

    @Test
    public void seeksAreDebouncedAndPauseAndResumeSettleOnTheLastCall() {
        media(playback("T1"), "video", 0, 600, MEDIA + "a.mp4");
        start("T1");
        await("playing", () -> playing(MEDIA + "a.mp4"));
        // Seek to 100, and 300 ms later seek to 200. After another 300 ms the time is still under
        // 100, so the 100 s seek never ran: each call restarts the wait, and only the last seek
        // lands.
        sdk.playbackSeekTo(100);
        idle(300);
        sdk.playbackSeekTo(200);
        idle(300);
        assertTrue(sdk.getVideoCurrentTime() < 100);
        await("the last seek", () -> sdk.getVideoCurrentTime() >= 200);

        // Pause, resume, pause, then 600 ms idle leaves it paused; resume, pause, resume leaves it
        // playing, so only the last call counts.
        sdk.playbackPause();
        sdk.playbackResume();
        sdk.playbackPause();
        idle(600);
        assertFalse(sdk.isVideoPlaying());
        sdk.playbackResume();
        sdk.playbackPause();
        sdk.playbackResume();
        idle(600);
        assertTrue(sdk.isVideoPlaying());
    }

    /** A paused video stays paused (state 2) through a seek, the state the presenters' resume looks for. */
    @Test
    public void aPausedVideoStaysPausedThroughASeek() {
        // Uses one MtVideoView on its own, without the SDK.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(MEDIA + "a.mp4"), new ShadowMediaPlayer.MediaInfo(600000, 100));
        MtVideoView view = new MtVideoView(activity);
        view.setOnSeekListener(() -> events.add("seeked"));
        view.setVideoPath(MEDIA + "a.mp4");
        await("playing", view::isVideoPlaying);
        view.pause();
        // Milliseconds: 30000 is 30 s. The seek listener firing shows the seek finished before the
        // state is read.
        view.seekTo(30000);
        await("the seek", () -> events.contains("seeked"));
        assertEquals(2, view.getCurrentState());
        view.destroy();
    }

    @Test
    public void aFailingLineGivesWayToTheNextAndALineCanBeChosenByIndex() {
        media(playback("T1"), "video", 0, 600, MEDIA + "a0.mp4", MEDIA + "a1.mp4", MEDIA + "a2.mp4");
        // Setting a0 as the source throws an IOException, so the player moves on to a1.
        ShadowMediaPlayer.addException(DataSource.toDataSource(MEDIA + "a0.mp4"), new IOException("gone"));
        start("T1");
        await("the second line", () -> playing(MEDIA + "a1.mp4"));
        // Index 2 is the third URL: 0 is a0, 1 is a1, 2 is a2. Success is reported through the
        // callback.
        sdk.setNetwork(2, null, new OnSetNetworkCallback() {
            public void onSwitchSuccess() {
                events.add("switched");
            }

            public void onSwitchError(String msg) {
            }
        });
        await("the third line", () -> playing(MEDIA + "a2.mp4"));
        assertTrue(events.contains("switched"));
    }
}
