package com.zalrerex.media.player.report;

import android.net.Uri;

import com.zalrerex.media.player.config.PlayerConfig;
import com.zalrerex.sdk.http.HttpClient;

/**
 * Reports one player's session to the stats server: the accepted URL, then each state
 * (0 completed or stopped, 1 playing, 2 paused, 3 error, 4 seeking) while reporting runs.
 */
public class PlaybackReporter {
    private static final String REPORT_URL = "https://log.media-sdk.example/stats/player.html";
    /**
     * The last URL that passed validation; the state reports are about it.
     */
    private static String url;
    private int type;
    private String vdoid;
    private boolean started;
    /**
     * Starts true, so nothing is sent until resume.
     */
    private boolean paused = true;

    public static void saveUrl(String url) {
        PlaybackReporter.url = url;
    }

    /**
     * Reports that the server accepted url, and keeps its video type and id for the later reports.
     */
    public void reportPlay(String url, int state, int type, String vdoid) {
        this.type = type;
        this.vdoid = vdoid;
        // Sent whether or not reporting is paused.
        send(url, state);
    }

    /**
     * Marks the session started even while paused; only the send is skipped.
     */
    public void startPlay(String path, int state) {
        started = true;
        if (!paused) {
            send(path, state);
        }
    }

    public boolean isStarted() {
        return started;
    }

    public void changeState(int state) {
        report(state);
    }

    public void report(int state) {
        if (!paused) {
            send(url, state);
        }
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    /**
     * Ends the session; reporting waits for the next accepted URL.
     */
    public void reset() {
        // After this, vdoid is sent as the text "null" until the next reportPlay.
        started = false;
        paused = true;
        type = 0;
        vdoid = null;
    }

    private void send(String url, int state) {
        // PlayerConfig.reporter is appended as is, since ReporterFactory already encoded it. t
        // makes every request URL distinct.
        HttpClient.fetchAsync(REPORT_URL + "?url=" + Uri.encode(url) + "&state=" + state + "&type=" + type + "&vdoid=" + vdoid
                + "&appid=" + PlayerConfig.appId + "&" + PlayerConfig.reporter + "&t=" + System.currentTimeMillis(), null);
    }
}
