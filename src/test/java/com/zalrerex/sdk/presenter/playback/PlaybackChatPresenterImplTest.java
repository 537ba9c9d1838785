/*
 * Checks that the playback chat and question presenters fetch their JSON chunks from the local
 * test server as playback time moves. Each test puts chunk files in server.files by path and
 * builds a command index naming each chunk's time window and URL. It hands the parsed index to a
 * presenter with setData, then drives the presenter with playback times. Loaded items land in the
 * PlaybackDataManage singleton's lists. The server's recorded requests show which chunks were
 * fetched and how often.
 */
package com.zalrerex.sdk.presenter.playback;

import android.os.Looper;

import com.zalrerex.SdkTestBase;
import com.zalrerex.sdk.data.PlaybackDataManage;
import com.zalrerex.sdk.http.ApiService;
import com.zalrerex.sdk.model.bean.PlaybackCommandBean;
import com.zalrerex.standin.StandInServer;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import org.junit.Test;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class PlaybackChatPresenterImplTest extends SdkTestBase {

    /** The chat chunk requests made so far, by file name, sorted. */
    String requested() {
        // The server records each path with its leading slash, so "/c0.json" becomes "c0.json";
        // sorting removes the order of completion, and a chunk fetched twice would appear twice.
        List<String> names = new ArrayList<>();
        for (StandInServer.Request request : server.requests) {
            names.add(request.path.substring(1));
        }
        Collections.sort(names);
        return String.join(" ", names);
    }

    @Test
    public void loadsTheFirstChunkThenOneChunkPerTimeUpdateForItsWindow() {
        StringBuilder index = new StringBuilder();
        for (int i = 0; i < 3; i++) {
            server.files.put("/c" + i + ".json", ("{\"list\":[{\"msg\":\"m" + i + "\"}]}").getBytes(StandardCharsets.UTF_8));
            // Windows are 300 wide: i = 2 gives start "600", end "899" and /c2.json, which the
            // server serves on any host by path.
            index.append(i == 0 ? "" : ",").append("{\"start\":\"").append(i * 300).append("\",\"end\":\"").append(i * 300 + 299)
                    .append("\",\"loc\":\"http://127.0.0.1/c").append(i).append(".json\"}");
        }
        ApiService.init(activity);
        // The singleton's lists outlive a test, and the size checks below count from an empty
        // start.
        PlaybackDataManage.getInstance().releaseAll();
        PlaybackChatPresenterImpl chat = new PlaybackChatPresenterImpl();
        chat.setData(PlaybackCommandBean.objectFromData("{\"msg\":[" + index + "]}").msg);

        chat.updateChatDataByTime(650);
        chat.updateChatDataByTime(650);
        chat.updateChatDataByTime(650);
        await("two chunks", () -> PlaybackDataManage.getInstance().getChatList().size() == 2);
        // 650 lies in c2's window, so besides the first chunk only c2 is expected, once despite
        // three calls.
        assertEquals("c0.json c2.json", requested());
        chat.updateChatDataByTime(310);
        await("the middle chunk", () -> PlaybackDataManage.getInstance().getChatList().size() == 3);
        // The middle chunk is expected after the two already loaded, at index 2, not in time
        // order.
        assertEquals("m1", PlaybackDataManage.getInstance().getChatList().get(2).getMsg());
    }

    /** Chunk requests run on the calling thread; their answers wait on the main looper until it idles. */
    @Test
    public void aFailedChunkIsRequestedAgainAndOneFailingAfterReleaseIsDropped() {
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        try {
            ApiService.init(activity);
            PlaybackDataManage.getInstance().releaseAll();
            PlaybackQuestionPresenterImpl questions = new PlaybackQuestionPresenterImpl();
            questions.setData(PlaybackCommandBean.objectFromData("{\"qa\":[{\"start\":0,\"end\":299,\"loc\":\"q0.json\"}]}").qa, "http://127.0.0.1");
            // q0.json is not in server.files yet, so the server answers 404, and the next call at
            // the same time is expected to fetch it again.
            questions.updateQuestionByTime(10);
            shadowOf(Looper.getMainLooper()).idle();
            server.files.put("/q0.json", "{\"list\":[{\"id\":\"q1\",\"msg\":\"why?\"}]}".getBytes(StandardCharsets.UTF_8));
            questions.updateQuestionByTime(10);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("why?", PlaybackDataManage.getInstance().getQuestionList().get(0).getMsg());

            PlaybackChatPresenterImpl chat = new PlaybackChatPresenterImpl();
            chat.setData(PlaybackCommandBean.objectFromData("{\"msg\":[{\"start\":\"0\",\"end\":\"299\",\"loc\":\"http://127.0.0.1/gone.json\"}]}").msg);
            chat.updateChatDataByTime(10);
            // Releasing before the looper idles delivers the 404 for gone.json after release; one
            // request in all shows no retry.
            chat.release();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(1, server.requests("/gone.json").size());
        } finally {
            RxJavaPlugins.reset();
        }
    }
}
