/*
 * Shared setup for the offline tests: before each test, storage is mounted with room and the
 * downloader singleton is initialised, and after it the downloader is destroyed. playback
 * registers a playback on the test server with fixed URLs, and append and download wrap the
 * downloader calls, blocking through await until the listener or observer reports. results and
 * states gather those reports for the subclasses to read.
 */
package com.zalrerex.sdk.offline;

import android.os.Environment;

import com.zalrerex.SdkTestBase;
import com.zalrerex.sdk.offline.http.PreDownLoad;
import com.zalrerex.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Mounted storage with room, an initialised downloader, and playbacks to download from the stand-in. */
public abstract class OfflineTestBase extends SdkTestBase {
    /**
     * Every cached URL shares this origin; tests switch https to http to reach them through the
     * local proxy.
     */
    static final String ORIGIN = "https://open.liveroom.example";
    static final String SLIDE = ORIGIN + "/playback/slides/1_1.jpg", VIDEO = ORIGIN + "/playback/v1.mp4", THUMB = ORIGIN + "/playback/thumb.png";
    /**
     * One entry per append result: "success", or "fail" followed by the code.
     */
    final List<String> results = new CopyOnWriteArrayList<>();
    final List<Integer> states = new CopyOnWriteArrayList<>();

    @Before
    public void mountStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // 100000 blocks in total, free and available; a test that lowers them restores these
        // values before appending again.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        PlaybackDownloader.getInstance().init(activity);
    }

    @After
    public void destroyDownloader() {
        PlaybackDownloader.getInstance().destroy();
    }

    /** A playback whose preload list names its API replies, one slide image and one video. */
    StandInServer.Playback playback(String token, String id) {
        StandInServer.Playback playback = server.playback(token);
        playback.id = id;
        playback.title = "Lesson " + id;
        playback.thumb = THUMB;
        playback.duration = 60;
        playback.user.put("xid", "1001");
        playback.media("video", 0, 60, VIDEO);
        playback.page("{\"t\":51,\"p\":1,\"n\":1,\"st\":0.0,\"name\":\"Intro\",\"c\":\"" + ORIGIN + "/playback/slides/|1|0|1,0,0,1,0,0|16777215|1\"}");
        playback.chat.add("{\"xid\":2002,\"a\":0,\"role\":\"user\",\"msg\":\"hello\",\"time\":\"3\"}");
        playback.file(SLIDE, "jpg-bytes".getBytes());
        // A 5000-byte video of zeros, the size the download tests check.
        playback.file(VIDEO, new byte[5000]);
        // The thumbnail is put in the server's files directly, not in the playback's list.
        server.files.put("/playback/thumb.png", "thumb".getBytes());
        return playback;
    }

    /** appendDownloadTask as an app calls it, waiting for its result. */
    void append(String token, String id) {
        // Cleared first so the await below sees only this call's result.
        results.clear();
        PlaybackDownloader.getInstance().appendDownloadTask(token, id, "Lesson " + id, THUMB, new PreDownLoad.OnappendDownloadListener() {
            @Override
            public void success() {
                results.add("success");
            }

            @Override
            public void fail(int errorCode, String errorMsg) {
                results.add("fail " + errorCode);
            }
        });
        await("append result", () -> !results.isEmpty());
    }

    /** Appends and downloads the playback, recording the observed states. */
    void download(String token, String id) {
        append(token, id);
        PlaybackDownloader.getInstance().addDownLoadObserver(id, task -> states.add(task.state));
        PlaybackDownloader.getInstance().startDownload(id);
        await("download finished", () -> states.contains(5));
    }
}
