package com.zalrerex.sdk.offline;

import android.os.Environment;

import com.zalrerex.sdk.offline.DB.DBManager;
import com.zalrerex.sdk.offline.DB.FileInfo;
import com.zalrerex.sdk.offline.mode.DownloadInfoMode;

import org.junit.Test;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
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
        append("tok1", "101");
        assertEquals("[success]", results.toString());
        assertEquals("tok1", DBManager.getInstance(activity).getDownInfos("101").Token);

        downloader.addDownLoadObserver("101", task -> states.add(task.state));
        downloader.startDownload("101");
        await("download finished", () -> states.contains(5));
        assertEquals(5, (int) states.get(states.size() - 1));

        DownloadInfoMode info = downloader.getDownLoadInfo("101");
        assertEquals(info.totalNum, info.finishNum);
        assertTrue(info.simpleFileUrlList.toString(), info.simpleFileUrlList.contains(SLIDE));
        for (String url : info.simpleFileUrlList) {
            assertTrue(url, OfflineFileUtils.buildEncodedCacheFile(url, "101").exists());
        }
        File video = OfflineFileUtils.buildEncodedCacheFile(VIDEO, "101");
        assertEquals(5000, video.length());
        assertTrue(OfflineFileUtils.readFileText(video).contains("Content-Type:video/mp4"));
        FileInfo row = DBManager.getInstance(activity).getDownInfos("101");
        assertEquals(5, row.State);
        assertEquals(String.valueOf(info.totalNum), row.FinishNum);

        assertEquals(1, downloader.getDownloadList().size());
        assertEquals("[101]", downloader.getPlaybackIdList().toString());
        assertTrue(downloader.containsID("101"));
        await("thumbnail", () -> new File(downloader.getThumbnailPath("101", THUMB)).isFile());
        assertArrayEquals("thumb".getBytes(), Files.readAllBytes(new File(downloader.getThumbnailPath("101", THUMB)).toPath()));

        downloader.deleteDownload("101");
        assertFalse(new File(OfflineConfig.cacheRoot, "101").exists());
        assertNull(DBManager.getInstance(activity).getDownInfos("101"));
        assertFalse(downloader.containsID("101"));
    }

    @Test
    public void appendFailsWithTheSdkCodes() {
        playback("tok5", "105");
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 0, 0);
        append("tok5", "105");
        assertEquals("[fail 2]", results.toString());
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        append("nobody", "106");
        assertEquals("[fail 3]", results.toString());
        assertNull(DBManager.getInstance(activity).getDownInfos("105"));
        assertNull(DBManager.getInstance(activity).getDownInfos("106"));
    }

    @Test
    public void resumesAPartFileByByteRangeAndRestoresSavedProgress() throws Exception {
        playback("tok7", "107");
        byte[] video = new byte[5000];
        Arrays.fill(video, (byte) 1);
        server.files.put("/playback/v1.mp4", video);
        append("tok7", "107");
        // What an interrupted download leaves: the first 1000 bytes of the video, here marked.
        File part = OfflineFileUtils.buildEncodedCacheFile(VIDEO, "107");
        Files.write(part.toPath(), new byte[1000]);
        PlaybackDownloader.getInstance().addDownLoadObserver("107", task -> states.add(task.state));
        PlaybackDownloader.getInstance().startDownload("107");
        await("download finished", () -> states.contains(5));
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
        downloader.setDownLoadThreadSize(1);
        List<String> seen = new CopyOnWriteArrayList<>();
        downloader.addDownLoadObserver("108", task -> seen.add("A" + task.state));
        downloader.addDownLoadObserver("109", task -> seen.add("B" + task.state));
        int before = server.requests.size();
        downloader.startDownload("108");
        downloader.startDownload("109");
        assertEquals(3, downloader.getDownLoadInfo("109").state);
        await("both finished", () -> seen.contains("A5") && seen.contains("B5"));
        // Every request of the first download came before the first one of the second.
        int lastA = 0, firstB = Integer.MAX_VALUE;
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
}
