/*
 * Drives PlaybackDownloader end to end against the HTTP server that the base class fills with
 * playbacks. Each test registers a playback, appends it through append (which blocks until the
 * listener answers), then starts it and waits on observer states. Observers push each task's state
 * into the shared states list, and the tests poll with await until state 5 appears, the state
 * every test here treats as finished. Checks go to the cache files from
 * OfflineFileUtils.buildEncodedCacheFile, to the DBManager row and to the in-memory
 * DownloadInfoMode, including after destroy and init rebuild the downloader from the database.
 */
package com.zalrerex.sdk.offline;

import android.os.Environment;

import com.zalrerex.sdk.log.ZalreRexLogger;
import com.zalrerex.sdk.offline.DB.DBManager;
import com.zalrerex.sdk.offline.DB.FileInfo;
import com.zalrerex.sdk.offline.http.DownLoadManager;
import com.zalrerex.sdk.offline.mode.DownloadInfoMode;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class DownloadTest extends OfflineTestBase {

    @Test
    public void downloadsEveryListedFileThenDeletesThem() throws Exception {
        playback("tok1", "101");
        PlaybackDownloader downloader = PlaybackDownloader.getInstance();
        // The append must succeed before a database row exists to read the token back from.
        append("tok1", "101");
        assertEquals("[success]", results.toString());
        assertEquals("tok1", DBManager.getInstance(activity).getDownInfos("101").Token);

        downloader.addDownLoadObserver("101", task -> states.add(task.state));
        downloader.startDownload("101");
        await("download finished", () -> states.contains(5));
        // The last recorded state must also be 5, so no later callback moves the task away from
        // finished.
        assertEquals(5, (int) states.get(states.size() - 1));

        DownloadInfoMode info = downloader.getDownLoadInfo("101");
        // totalNum counts the entries of simpleFileUrlList, and every one of them must be done.
        assertEquals(info.totalNum, info.finishNum);
        assertTrue(info.simpleFileUrlList.toString(), info.simpleFileUrlList.contains(SLIDE));
        for (String url : info.simpleFileUrlList) {
            // Each listed URL gets its own cache file under the directory of playback id 101.
            assertTrue(url, OfflineFileUtils.buildEncodedCacheFile(url, "101").exists());
        }
        File video = OfflineFileUtils.buildEncodedCacheFile(VIDEO, "101");
        // 5000 is the length of the zero-filled video the base playback serves, so the file holds
        // the whole body.
        assertEquals(5000, video.length());
        assertTrue(OfflineFileUtils.readFileText(video).contains("Content-Type:video/mp4"));
        FileInfo row = DBManager.getInstance(activity).getDownInfos("101");
        assertEquals(5, row.State);
        // FinishNum is stored as text, so it is compared with the decimal string of totalNum.
        assertEquals(String.valueOf(info.totalNum), row.FinishNum);

        assertEquals(1, downloader.getDownloadList().size());
        assertEquals("[101]", downloader.getPlaybackIdList().toString());
        assertTrue(downloader.containsID("101"));
        // The thumbnail loads apart from the listed files, so it is awaited on its own before its
        // bytes are compared with the "thumb" body the server holds.
        await("thumbnail", () -> new File(downloader.getThumbnailPath("101", THUMB)).isFile());
        assertArrayEquals("thumb".getBytes(), Files.readAllBytes(new File(downloader.getThumbnailPath("101", THUMB)).toPath()));

        // The cache directory, the row and the id are checked right after this call, so all three
        // must be gone by the time it returns.
        downloader.deleteDownload("101");
        assertFalse(new File(OfflineConfig.cacheRoot, "101").exists());
        assertNull(DBManager.getInstance(activity).getDownInfos("101"));
        assertFalse(downloader.containsID("101"));
    }

    @Test
    public void appendFailsWithTheSdkCodes() {
        playback("tok5", "105");
        // Zero free and zero available blocks leave no room, which append reports as code 2
        // without storing a row.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 0, 0);
        append("tok5", "105");
        assertEquals("[fail 2]", results.toString());
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        // No playback is registered for "nobody", so the preload fails with code 3; storage is
        // restored first so room is not the cause.
        append("nobody", "106");
        assertEquals("[fail 3]", results.toString());
        assertNull(DBManager.getInstance(activity).getDownInfos("105"));
        assertNull(DBManager.getInstance(activity).getDownInfos("106"));
    }

    @Test
    public void appendLogsItsRequestWithoutTheAccessToken() {
        // Logging is switched fully on so the request gets written; release in the finally block
        // resets it for later tests.
        ZalreRexLogger.setLogEnable(true);
        ZalreRexLogger.setLogLevel(ZalreRexLogger.LogLevel.ALL);
        try {
            playback("tokG", "113");
            append("tokG", "113");
            List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("LIVE_SDK_LOG");
            // The preload request is logged, yet the token value may appear in no message under
            // that tag.
            assertTrue(logs.stream().anyMatch(item -> item.msg.contains("preLoad.php")));
            assertFalse(logs.stream().anyMatch(item -> item.msg.contains("tokG")));
        } finally {
            ZalreRexLogger.release();
        }
    }

    @Test
    public void resumesAPartFileByByteRangeAndRestoresSavedProgress() throws Exception {
        playback("tok7", "107");
        byte[] video = new byte[5000];
        Arrays.fill(video, (byte) 1);
        // The video is replaced with 5000 bytes of 1 so the served bytes differ from the zeros
        // written into the part file.
        server.files.put("/playback/v1.mp4", video);
        append("tok7", "107");
        // What an interrupted download leaves: the first 1000 bytes of the video, here marked.
        File part = OfflineFileUtils.buildEncodedCacheFile(VIDEO, "107");
        Files.write(part.toPath(), new byte[1000]);
        PlaybackDownloader.getInstance().addDownLoadObserver("107", task -> states.add(task.state));
        PlaybackDownloader.getInstance().startDownload("107");
        await("download finished", () -> states.contains(5));
        // If the download resumes by a Range from byte 1000, bytes 0 to 999 stay 0 and byte 1000
        // onward are 1; a restart from byte 0 would make got[999] equal 1.
        byte[] got = Files.readAllBytes(part.toPath());
        assertEquals(5000, got.length);
        assertEquals(0, got[999]);
        assertEquals(1, got[1000]);

        // After a restart the stored progress comes back from the database.
        PlaybackDownloader.getInstance().destroy();
        PlaybackDownloader.getInstance().init(activity);
        DownloadInfoMode info = PlaybackDownloader.getInstance().getDownLoadInfo("107");
        assertEquals(5, info.state);
        assertEquals(info.totalNum, info.finishNum);
        assertEquals(info.totalSize, info.finishSize);
    }

    @Test
    public void startsNoMoreTasksThanTheThreadCountAndQueuesTheRest() {
        playback("tokA", "108");
        playback("tokB", "109");
        append("tokA", "108");
        append("tokB", "109");
        PlaybackDownloader downloader = PlaybackDownloader.getInstance();
        // One download thread, set before either start, so the second task cannot run beside the
        // first.
        downloader.setDownLoadThreadSize(1);
        List<String> seen = new CopyOnWriteArrayList<>();
        downloader.addDownLoadObserver("108", task -> seen.add("A" + task.state));
        downloader.addDownLoadObserver("109", task -> seen.add("B" + task.state));
        // Requests recorded before this index come from the appends and are skipped below.
        int before = server.requests.size();
        downloader.startDownload("108");
        downloader.startDownload("109");
        // Right after its start, 109 reports state 3, the state this test reads as queued, because
        // 108 holds the only thread.
        assertEquals(3, downloader.getDownLoadInfo("109").state);
        await("both finished", () -> seen.contains("A5") && seen.contains("B5"));
        // Every request of the first download came before the first one of the second.
        int lastA = 0, firstB = Integer.MAX_VALUE;
        // Requests are told apart by their access_token parameter: lastA ends at the last tokA
        // index and firstB at the first tokB index.
        for (int i = before; i < server.requests.size(); i++) {
            String token = server.requests.get(i).params.get("access_token");
            if ("tokA".equals(token)) {
                lastA = i;
            } else if ("tokB".equals(token)) {
                firstB = Math.min(firstB, i);
            }
        }
        assertTrue(lastA + " < " + firstB, lastA < firstB);
    }

    @Test
    public void aFailedDownloadKeepsItsStateAndFreesItsTurn() {
        // gone.jpg enters the preload list of 110 and is removed from the server only after the
        // append, so the list names a file the download cannot fetch.
        playback("tokC", "110").file(ORIGIN + "/files/gone.jpg", new byte[10]);
        playback("tokD", "111");
        append("tokC", "110");
        append("tokD", "111");
        server.files.remove("/files/gone.jpg");
        PlaybackDownloader downloader = PlaybackDownloader.getInstance();
        downloader.setDownLoadThreadSize(1);
        downloader.addDownLoadObserver("110", task -> states.add(task.state));
        // Adding 10 keeps both tasks in one list: 15 is 111 finishing, while 4 can only come from
        // 110.
        downloader.addDownLoadObserver("111", task -> states.add(10 + task.state));
        downloader.startDownload("110");
        downloader.startDownload("111");
        // The first fails on its missing file after its retries; the second then takes its turn.
        await("second download finished", () -> states.contains(15));
        assertTrue(states.toString(), states.contains(4));
        // 110 keeps state 4 after 111 finished, so moving on to the next task does not reset a
        // failure.
        assertEquals(4, downloader.getDownLoadInfo("110").state);
    }

    @Test
    public void storedDownloadsComeBackAfterARestart() {
        // Rows whose ids are no int, and whose stored reply gives no duration or size.
        String reply = "{\"info\":{\"user\":{}},\"data\":[\"" + SLIDE + "\"]}";
        // Rows are written straight to the database, not through append; destroy and init then
        // rebuild the list from them.
        DBManager.getInstance(activity).addDownLoadInfo("lesson-a", "tokE", reply, "A", THUMB);
        // 4000000001 is above Integer.MAX_VALUE (2147483647), so this id cannot be parsed as an
        // int.
        DBManager.getInstance(activity).addDownLoadInfo("4000000001", "tokF", reply, "B", THUMB);
        PlaybackDownloader.getInstance().destroy();
        PlaybackDownloader.getInstance().init(activity);
        // The id list keeps the order in which the rows were added.
        assertEquals("[lesson-a, 4000000001]", PlaybackDownloader.getInstance().getPlaybackIdList().toString());
        DownloadInfoMode info = PlaybackDownloader.getInstance().getDownLoadInfo("4000000001");
        assertEquals(0, info.duration);
        assertEquals(0, info.totalSize);
        // The data array holds only SLIDE, which gives totalNum 1, while the missing duration and
        // size give 0.
        assertEquals(1, info.totalNum);
    }

    @Test
    public void aDownloadCutShortLeavesNoPartFile() throws Exception {
        List<Socket> open = new CopyOnWriteArrayList<>();
        // Loopback server on a free port with a backlog of 5; closing it at the end of the try
        // makes accept throw, which ends the thread below.
        try (ServerSocket stalling = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
            // Sends the start of each file, then nothing more until the test drops the connection.
            new Thread(() -> {
                try {
                    while (true) {
                        Socket socket = stalling.accept();
                        open.add(socket);
                        // The header promises 100 bytes but only 3 follow, so each client read
                        // blocks with a partial file on disk.
                        socket.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 100\r\n\r\nabc".getBytes());
                    }
                } catch (IOException closed) {
                }
            }).start();
            String url = "http://127.0.0.1:" + stalling.getLocalPort() + "/playback/";
            DownloadInfoMode thumb = new DownloadInfoMode();
            thumb.id = "112";
            thumb.thumbnailImageUrl = url + "thumb.png";
            DownLoadManager.getInstance(activity).downloadThumbnailImage(thumb);
            DownLoadManager.getInstance(activity).reloadPlaybackRes(url + "1_1.jpg", "112");
            // The thumbnail and the reloaded resource each write a cache file keyed on their own
            // URL under id 112.
            File[] parts = {OfflineFileUtils.buildEncodedCacheFile(url + "thumb.png", "112"), OfflineFileUtils.buildEncodedCacheFile(url + "1_1.jpg", "112")};
            await("part files", () -> parts[0].exists() && parts[1].exists());
            for (Socket socket : open) {
                // Linger on with a zero timeout makes close reset the connection, so the blocked
                // client read fails at once rather than seeing a clean end.
                socket.setSoLinger(true, 0);
                socket.close();
            }
            await("part files deleted", () -> !parts[0].exists() && !parts[1].exists());
            // With no finished thumbnail, getThumbnailPath returns the empty string.
            assertEquals("", PlaybackDownloader.getInstance().getThumbnailPath("112", thumb.thumbnailImageUrl));
        }
    }
}
