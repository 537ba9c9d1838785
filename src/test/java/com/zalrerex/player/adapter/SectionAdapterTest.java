/*
 * Renders two chapters through SectionAdapter: one whose thumbnail sits in the playback cache, one
 * whose thumbnail is only on the server. Checks the page, course and time texts, the badge and
 * selection of the current chapter, and that each thumbnail is either fetched from the server or
 * shown from the local file.
 */
package com.zalrerex.player.adapter;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrerex.SdkTestBase;
import com.zalrerex.player.R;
import com.zalrerex.player.consts.MainConsts;
import com.zalrerex.sdk.module.ChapterEntity;
import com.zalrerex.sdk.offline.OfflineFileUtils;
import com.zalrerex.sdk.offline.PlaybackDownloader;

import org.junit.After;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class SectionAdapterTest extends SdkTestBase {
    /**
     * Loopback base of the thumbnail URLs, served by the test server.
     */
    static final String THUMBS = "http://127.0.0.1/slides/";

    /**
     * Thumb is THUMBS + page + "_800_s.jpg", e.g. page 2 gives /slides/2_800_s.jpg.
     */
    static ChapterEntity chapter(String page, String course, String time, boolean current) {
        ChapterEntity chapter = new ChapterEntity();
        chapter.setPage(page);
        chapter.setCourseName(course);
        chapter.setTime(time);
        chapter.setThumb(THUMBS + page + "_800_s.jpg");
        chapter.setIsCurrentItem(current);
        return chapter;
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @After
    public void destroyDownloader() {
        // The downloader is a singleton initialised in the test, so it is destroyed after each.
        PlaybackDownloader.getInstance().destroy();
    }

    @Test
    public void showsChaptersWithTheirTimeOrThePlayingBadgeAndTheDownloadedThumbnail() throws Exception {
        ByteArrayOutputStream image = new ByteArrayOutputStream();
        // A 2x2 PNG provides decodable image bytes.
        Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, image);
        // Only page 2's thumbnail exists on the server.
        server.files.put("/slides/2_800_s.jpg", image.toByteArray());
        PlaybackDownloader.getInstance().init(activity);
        MainConsts.PlayBackID = "pb1";
        // Page 1's thumbnail is written to the cache file named for its URL under playback pb1,
        // the ID set just above.
        File local = OfflineFileUtils.buildEncodedCacheFile(THUMBS + "1_800_s.jpg", "pb1");
        Files.write(local.toPath(), image.toByteArray());

        SectionAdapter adapter = new SectionAdapter(activity, Arrays.asList(
                chapter("1", "Intro", "75.5", false), chapter("2", "Part 2", "600", true)));
        FrameLayout parent = new FrameLayout(activity);
        View first = adapter.getView(0, null, parent), second = adapter.getView(1, null, parent);

        assertEquals("1", text(first, R.id.page));
        assertEquals("Intro", text(first, R.id.course));
        // 75.5 seconds: 75 s is 1 min 15 s, and the half second is dropped.
        assertEquals("00:01:15", text(first, R.id.section_num));
        assertEquals("Part 2", text(second, R.id.course));
        // The current chapter shows this badge in place of its time, and its row is selected.
        assertEquals("播放中", text(second, R.id.section_num));
        assertTrue(second.isSelected());
        // The chapter that was not downloaded fetches its thumbnail; the other shows its local copy
        // (the server has none for it).
        await("the remote thumbnail", () -> !server.requests("/slides/2_800_s.jpg").isEmpty());
        await("the downloaded thumbnail", () -> ((ImageView) first.findViewById(R.id.preview)).getDrawable() != null);
    }
}
