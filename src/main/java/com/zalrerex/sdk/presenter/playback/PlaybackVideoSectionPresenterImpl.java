/*
 * Turns a PlaybackInfoBean into the state the player reads. parsePlaybackData stores the course
 * duration, id, title, view count and album list in the PlaybackInfo and PlaybackDataManage
 * singletons. setData then builds one VideoInfo for each media entry, with its times converted
 * from seconds to milliseconds. It uses a downloaded local file when offline playback is on and
 * the download has completed, and the online URLs otherwise. An entry that ends up with no URL is
 * left out, and the remaining list replaces the video list held by PlaybackInfo.
 */
package com.zalrerex.sdk.presenter.playback;

import android.content.Context;
import android.text.TextUtils;

import com.zalrerex.sdk.config.MtConfig;
import com.zalrerex.sdk.data.NetworkChecker;
import com.zalrerex.sdk.data.PlaybackDataManage;
import com.zalrerex.sdk.log.ZalreRexLogger;
import com.zalrerex.sdk.model.bean.PlaybackInfoBean;
import com.zalrerex.sdk.model.bean.PlaybackInfoBean.PlaybackData;
import com.zalrerex.sdk.model.bean.PlaybackInfoBean.PlaybackData.MediaData;
import com.zalrerex.sdk.module.AlbumItemEntity;
import com.zalrerex.sdk.module.PlaybackInfo;
import com.zalrerex.sdk.module.VideoInfo;
import com.zalrerex.sdk.offline.OfflineConfig;
import com.zalrerex.sdk.offline.OfflineFileUtils;
import com.zalrerex.sdk.offline.PlaybackDownloader;
import com.zalrerex.sdk.offline.http.DownLoadManager;
import com.zalrerex.sdk.offline.PlaybackResourceCache;
import com.zalrerex.sdk.offline.mode.DownloadInfoMode;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PlaybackVideoSectionPresenterImpl {

    /**
     * Album entries from the latest parse, reused and cleared on each parsePlaybackData call.
     */
    private ArrayList<AlbumItemEntity> albumItems;

    public void setData(Context context, PlaybackInfoBean playbackInfoBean) {
        // Course and album info is stored first, so it is set even when the media list turns out
        // to be null and the method returns early.
        parsePlaybackData(playbackInfoBean);

        ZalreRexLogger.i("解析视频信息");
        // playbackInfoBean and its data must be non-null; both are dereferenced here and in
        // parsePlaybackData.
        List<MediaData> medias = playbackInfoBean.data.medias;
        if (medias == null) {
            ZalreRexLogger.e("视频数据为空");
            return;
        }
        ArrayList<VideoInfo> videoInfoList = new ArrayList<>();
        for (int i = 0; i < medias.size(); i++) {
            MediaData mediaData = medias.get(i);
            if (mediaData == null) continue;

            VideoInfo videoInfo = new VideoInfo();
            videoInfo.setType(mediaData.name);
            // The casts truncate: start 1.5 and end 10.25 seconds give 1500, 10250 and a duration
            // of 8750 milliseconds.
            int start = (int) (mediaData.start * 1000.0);
            int end = (int) (mediaData.end * 1000.0);
            int duration = (int) ((mediaData.end - mediaData.start) * 1000.0);

            videoInfo.setStartTime(start);
            videoInfo.setEndTime(end);
            videoInfo.setDuration(duration);

            videoInfo.setCurrentIndex(0);    //默认播放第一个视频

            //获取离线信息
            DownloadInfoMode modeInfo = PlaybackDownloader.getInstance().getDownLoadInfo(OfflineConfig.offlinePlaybackId);
            // Offline playback is used only when offline mode is on and the download record for
            // offlinePlaybackId has state 5; otherwise the URLs are used online.
            if (MtConfig.isPlayOffline && modeInfo != null && modeInfo.state == DownLoadManager.STATUS_COMPLETED) {
                //离线模式
                List<String> urlList = new ArrayList<>();
                List<String> originUrlList = mediaData.url;
                File file = null;

                // Tries each URL in order and stops at the first whose local copy exists; if none
                // exists, file holds the lookup result for the last URL, which may be null.
                if (originUrlList != null && originUrlList.size() > 0) {
                    for (int j = 0; j < originUrlList.size(); j++) {
                        String url = originUrlList.get(j);
                        file = OfflineFileUtils.getLocalFile(context, url);
                        if (file != null && file.exists()) {
                            break;
                        }
                    }
                } else {
                    ZalreRexLogger.e("视频播放地址为空");
                }

                if (file != null && file.exists()) {
                    urlList.add(file.getAbsolutePath());

                    videoInfo.setUrl(file.getAbsolutePath());
                    videoInfo.setUrlList(urlList);
                } else {
                    //如果离线文件不存在，则用第一个url处理离线文件，并跳过该视频
                    if (originUrlList != null && originUrlList.size() > 0) {
                        // Hands the missing or absent file and the first URL to the resource
                        // cache, then skips this media so it is not added to the list.
                        PlaybackResourceCache.checkLocalFile(context.getApplicationContext(), OfflineConfig.offlinePlaybackId, file, originUrlList.get(0));
                        continue;
                    }
                }
            } else {
                //在线模式
                addVideoInfoWithNet(context, mediaData.url, videoInfo);
            }

            // Keeps only entries that got a playable URL list in either mode, including offline
            // entries whose URL list was empty.
            if (videoInfo.getUrlList() != null && videoInfo.getUrlList().size() > 0) {
                videoInfoList.add(videoInfo);
            }
        }
        PlaybackInfo.getInstance().setVideoInfoList(videoInfoList);
    }

    /**
     * Uses the first URL as the current one and stores the whole list on the VideoInfo.
     */
    public void addVideoInfoWithNet(Context context, List<String> urlList, VideoInfo videoInfo) {
        if (NetworkChecker.isNetworkConnected(context) && urlList != null && urlList.size() > 0) {
            videoInfo.setUrl(urlList.get(0));
            videoInfo.setUrlList(urlList);
        }
    }

    public void parsePlaybackData(PlaybackInfoBean playbackInfoBean) {
        //处理录播信息
        ZalreRexLogger.i("解析课程信息");
        // A value such as "3600.75" becomes "3600" and then 3600L; an empty value becomes 0, and
        // any other non-numeric text makes Long.parseLong throw NumberFormatException.
        String duration = playbackInfoBean.data.duration;
        if (TextUtils.isEmpty(duration)) {
            duration = "0";
        } else if (duration.contains(".")) {
            //去掉小数部分
            duration = duration.substring(0, duration.indexOf("."));
        }
        PlaybackInfo.getInstance().setDuration(duration);
        PlaybackInfo.getInstance().setDurationLong(Long.parseLong(duration));
        PlaybackInfo.getInstance().setLiveId(playbackInfoBean.data.id);
        PlaybackInfo.getInstance().setTitle(playbackInfoBean.data.title);
        PlaybackInfo.getInstance().setViews(playbackInfoBean.data.views);
        ZalreRexLogger.i(String.format("课程id:%s,课程标题:%s,课程总时长:%s", playbackInfoBean.data.id, playbackInfoBean.data.title, duration));

        if (albumItems == null) {
            albumItems = new ArrayList<>();
        } else {
            albumItems.clear();
        }
        // Without albums the course is marked as a single video at index 0.
        List<PlaybackData.AlbumData> albums = playbackInfoBean.data.album;
        if (albums == null || albums.size() <= 0) {
            PlaybackInfo.getInstance().setIsAlbum(false);
            PlaybackInfo.getInstance().setCurrentAlbumIndex(0);
        } else {
            for (int i = 0; i < albums.size(); i++) {
                PlaybackData.AlbumData albumData = albums.get(i);
                AlbumItemEntity albumItemEntity = new AlbumItemEntity();
                albumItemEntity.setId(albumData.id);
                albumItemEntity.setTitle(albumData.title);
                albumItemEntity.setDuration(albumData.duration);
                albumItemEntity.setThumbSrc(albumData.img_small);
                albumItemEntity.setAccessToken(albumData.access_token);
                albumItems.add(albumItemEntity);
            }
            PlaybackInfo.getInstance().setIsAlbum(true);
            // Albums are matched against data.liveid, while the live id stored above comes from
            // data.id.
            PlaybackInfo.getInstance().setCurrentAlbumIndex(findAlbumIndex(albumItems, playbackInfoBean.data.liveid));
        }
        PlaybackDataManage.getInstance().setAlbumList(albumItems);
        // Runs after the album list is set, so the cache path update sees the current albums.
        PlaybackDataManage.getInstance().updateCachePath();
    }

    /**
     * Linear scan that returns the first entry whose id equals liveId: for ids [a, b, c] and "b"
     * it returns 1, and for "z" it falls back to 0, the same result as a match on the first entry;
     * an entry with a null id throws.
     */
    private static int findAlbumIndex(List<AlbumItemEntity> albumItemInfos, String liveId) {
        int length = albumItemInfos.size();
        int i = 0;

        while (i < length) {
            if (albumItemInfos.get(i).getId().equals(liveId)) {
                return i;
            }
            ++i;
        }

        return 0;
    }

    /**
     * Drops the album list; a later parsePlaybackData call creates a new one.
     */
    public void release() {
        if (albumItems != null) {
            albumItems.clear();
            albumItems = null;
        }
    }
}
