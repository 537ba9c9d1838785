/*
 * Checks how cached playback files are found and served offline: buildEncodedCacheFile maps a URL
 * to a path under the cache root, the two lookup helpers find those paths from http URLs, and
 * LocalWebServer answers proxied requests from the cache once the remote server is stopped. Tests
 * that start a server keep it in local so the After method stops it and clears offlinePlaybackId,
 * which the serving test sets to choose the playback directory.
 */
package com.zalrerex.sdk.offline;

import com.zalrerex.sdk.event.ErrorEvent;
import com.zalrerex.sdk.offline.server.HtWebServer;
import com.zalrerex.sdk.offline.server.LocalWebServer;
import com.zalrerex.utils.MD5Utils;

import org.junit.After;
import org.junit.Test;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

public class OfflineCacheTest extends OfflineTestBase {
    LocalWebServer local;

    @After
    public void stopLocalServer() {
        if (local != null) {
            local.stop();
        }
        OfflineConfig.offlinePlaybackId = "";
    }

    @Test
    public void mapsEachUrlToOneCacheFile() throws Exception {
        File js = OfflineFileUtils.buildEncodedCacheFile(ORIGIN + "/static/a/x.js?v=1", "9");
        // Static files keep their path below the playback id and store their name as an MD5 hash;
        // the query is dropped, so v=1 and v=2 share one file.
        assertEquals(new File(OfflineConfig.cacheRoot, "9/static/a/" + MD5Utils.getMd5String("x.js")), js);
        assertEquals(js, OfflineFileUtils.buildEncodedCacheFile(ORIGIN + "/static/a/x.js?v=2", "9"));
        // API replies are keyed on their query, less the cache buster and the SDK version.
        String api = ORIGIN + "/live/playback.php?callback=vodCallback&access_token=T";
        File reply = OfflineFileUtils.buildEncodedCacheFile(api, "9");
        assertEquals(reply, OfflineFileUtils.buildEncodedCacheFile(api + "&_=1234&sdkVersion=2.92", "9"));
        // A different access_token gives a different reply file.
        assertNotEquals(reply, OfflineFileUtils.buildEncodedCacheFile(api.replace("=T", "=U"), "9"));
        // A stats page and a path climbing out with .. both get no cache file at all.
        assertNull(OfflineFileUtils.buildEncodedCacheFile(ORIGIN + "/stats/play.html?x=1", "9"));
        assertNull(OfflineFileUtils.buildEncodedCacheFile(ORIGIN + "/../../x.js", "9"));
        // Both readers find over http what was stored from https (the offline proxy speaks http).
        Files.write(reply.toPath(), "vodCallback({});".getBytes());
        String overHttp = api.replace("https://", "http://");
        assertEquals(reply, OfflineFileUtils.getLocalFileForType(activity, overHttp, "9"));
        assertEquals(reply, PlaybackResourceCache.getCachedFileWithPrefix(activity, overHttp, "9"));
    }

    static HttpURLConnection get(String url, String range) throws Exception {
        // The request keeps its original host and goes to the local port as an HTTP proxy, the way
        // the offline player reaches the cache.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", OfflineConfig.localPort)));
        if (range != null) {
            connection.setRequestProperty("Range", range);
        }
        return connection;
    }

    @Test
    public void servesCachedFilesWithTheirHeaderSidecarsAndRanges() throws Exception {
        playback("tok10", "110");
        download("tok10", "110");
        // With the server stopped, the cache is the only source for the requests below.
        server.stop();
        OfflineConfig.offlinePlaybackId = "110";
        local = new LocalWebServer(OfflineConfig.localHost, OfflineConfig.localPort, activity);
        local.start();
        String slide = SLIDE.replace("https://", "http://");

        HttpURLConnection image = get(slide, null);
        assertEquals(200, image.getResponseCode());
        assertEquals("image/jpeg", image.getContentType());
        // Accept-Ranges came with the download and is replayed from the sidecar.
        assertEquals("bytes", image.getHeaderField("Accept-Ranges"));
        assertEquals("*", image.getHeaderField("Access-Control-Allow-Origin"));
        assertArrayEquals("jpg-bytes".getBytes(), image.getInputStream().readAllBytes());

        HttpURLConnection video = get(VIDEO.replace("https://", "http://"), "bytes=4000-");
        assertEquals(206, video.getResponseCode());
        // "bytes=4000-" on the 5000-byte video asks for the last 1000 bytes, 4000 to 4999,
        // answered with status 206.
        assertEquals("bytes 4000-4999/5000", video.getHeaderField("Content-Range"));
        assertEquals(1000, video.getInputStream().readAllBytes().length);

        // Without its sidecar a file is still served, and error 10002 tells the app.
        File cached = OfflineFileUtils.buildEncodedCacheFile(SLIDE, "110");
        // The sidecar sits beside the cached file, named after it with _headerInfo.txt appended.
        assertEquals(true, new File(cached.getParent(), cached.getName() + "_headerInfo.txt").delete());
        StringBuilder errors = new StringBuilder();
        ErrorEvent.setOnErrorListener((code, msg) -> errors.append(code));
        image = get(slide, null);
        assertEquals(null, image.getHeaderField("Accept-Ranges"));
        assertArrayEquals("jpg-bytes".getBytes(), image.getInputStream().readAllBytes());
        await("error 10002", () -> errors.toString().equals("10002"));
        // The listener is cleared so it does not outlive this test.
        ErrorEvent.setOnErrorListener(null);
    }

    @Test
    public void aReleasedServerFreesItsPort() throws Exception {
        HtWebServer web = new HtWebServer(OfflineConfig.localHost, OfflineConfig.localPort, activity);
        local = web;
        web.release();
        // Binding a new socket on the same port throws if the released server still held it.
        new ServerSocket(OfflineConfig.localPort).close();
    }
}
