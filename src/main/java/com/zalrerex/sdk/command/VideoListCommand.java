/*
 * Builds the playback video list from the command's JSON payload and passes it to the callback
 * under the command's name. Each videoList entry becomes a VideoInfo with its name as type and
 * times in milliseconds. When offline playback is on and the current offline download has
 * completed, URLs are replaced by a cached local file; otherwise remote URLs are copied, but only
 * while the network is available. Entries left without URLs are dropped.
 */
package com.zalrerex.sdk.command;

import android.content.Context;

import com.zalrerex.sdk.config.MtConfig;
import com.zalrerex.sdk.http.UrlUtils;
import com.zalrerex.sdk.module.VideoInfo;
import com.zalrerex.sdk.offline.OfflineConfig;
import com.zalrerex.sdk.offline.PlaybackResourceCache;
import com.zalrerex.sdk.offline.http.DownLoadManager;
import com.zalrerex.sdk.offline.mode.DownloadInfoMode;
import com.zalrerex.utils.Util;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class VideoListCommand extends Command {
    private Context context;

    public VideoListCommand(String name, String data, Context context) {
        super(name, data);
        this.context = context;
    }

    /**
     * Copies the main url and every allUrl entry into videoInfo; with no network it sets nothing,
     * and a missing allUrl array still yields an empty list.
     */
    private void fillUrls(JSONObject v, VideoInfo videoInfo) {
        boolean networkAvailable = Util.isNetworkAvailable(context);
        if (networkAvailable) {
            List<String> urlList = new ArrayList<>();
            JSONArray allUrlJsonArray = v.optJSONArray("allUrl");
            if (allUrlJsonArray != null) {
                for (int k = 0; k < allUrlJsonArray.length(); k++) {
                    String url = allUrlJsonArray.optString(k);
                    urlList.add(url);
                }
            }
            videoInfo.setUrl(v.optString("url"));
            videoInfo.setUrlList(urlList);
        }
    }

    @Override
    public void handle(CommandCallback callback) {
        try {
            JSONObject data = UrlUtils.getJsonObjectFragment(super.data);
            JSONArray videos = data.optJSONArray("videoList");
            List<VideoInfo> videoList = null;
            if (videos != null) {
                videoList = new ArrayList<>();
                for (int i = 0; i < videos.length(); i++) {
                    JSONObject v = videos.optJSONObject(i);
                    if (v == null) {
                        continue;
                    }

                    VideoInfo videoInfo = new VideoInfo();
                    // getString throws when name is absent, which ends the whole command in the
                    // catch block without any callback, unlike the optional reads around it.
                    videoInfo.setType(v.getString("name"));
                    // Seconds become truncated milliseconds, e.g. 12.5 gives 12500; a missing
                    // value reads as NaN and casts to 0.
                    int startTime = (int) (v.optDouble("st") * 1000);
                    int endTime = (int) (v.optDouble("et") * 1000);
                    int duration = (int) (v.optDouble("duration") * 1000);
                    videoInfo.setStartTime(startTime);
                    videoInfo.setEndTime(endTime);
                    videoInfo.setDuration(duration);

                    videoInfo.setCurrentIndex(0);
                    //此服务是否已经下载完成
                    boolean hasOfflineDone = false;
                    // Download state is keyed by the shared offline playback id, not by this
                    // entry, so every entry sees the same result.
                    DownloadInfoMode downloadInfoMode = DownLoadManager.mDownLoadInfoMaps.get(OfflineConfig.offlinePlaybackId);
                    if (MtConfig.isPlayOffline && null != downloadInfoMode) {
                        // 5：下载完成
                        hasOfflineDone = (downloadInfoMode.state == DownLoadManager.STATUS_COMPLETED);
                    }
                    //判断状态，如果已经下载过
                    if (hasOfflineDone) {
                        File cacheFile = null;
                        String localPath = "";
                        List<String> allUrlList = new ArrayList<>();
                        JSONArray allUrlJsonArray = v.optJSONArray("allUrl");
                        if (allUrlJsonArray != null) {
                            // Candidates are tried in order and the first one with an existing
                            // cached file wins.
                            for (int k = 0; k < allUrlJsonArray.length(); k++) {
                                String url = allUrlJsonArray.optString(k);
                                cacheFile = PlaybackResourceCache.getCachedFileWithPrefix(context, url, OfflineConfig.offlinePlaybackId);
                                if (cacheFile != null && cacheFile.exists()) {
                                    localPath = cacheFile.getAbsolutePath();
                                    break;
                                }
                            }
                        } else {
                            cacheFile = PlaybackResourceCache.getCachedFileWithPrefix(context, v.optString("url"), OfflineConfig.offlinePlaybackId);
                            if (cacheFile != null && cacheFile.exists()) {
                                localPath = cacheFile.getAbsolutePath();
                            }
                        }
                        // Reached when no candidate had a cached file, including an empty allUrl
                        // array; checkLocalFile gets the last file looked up, which may be null,
                        // and the entry is skipped.
                        if (cacheFile == null || !cacheFile.exists()) {
                            PlaybackResourceCache.checkLocalFile(context, OfflineConfig.offlinePlaybackId, cacheFile, v.optString("url"));
                            continue;
                        }
                        // The local path becomes the only URL, so the list holds just the cached
                        // file.
                        allUrlList.add(localPath);
                        videoInfo.setUrl(localPath);
                        videoInfo.setUrlList(allUrlList);
                    } else {
                        fillUrls(v, videoInfo);
                    }
                    // Only entries with a non-empty URL list are kept, for instance dropping an
                    // entry whose allUrl array was empty.
                    if (videoInfo.getUrlList() != null && videoInfo.getUrlList().size() > 0) {
                        videoList.add(videoInfo);
                    }
                }
            }
            // The result is null when the payload has no videoList array and may be empty when
            // every entry is filtered out.
            callback.onResult(super.name, videoList);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
