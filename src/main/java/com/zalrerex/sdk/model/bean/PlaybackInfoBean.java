/*
 * Gson model of the playback init reply. It holds a code, which PlaybackInitModel requires to be
 * 0, and PlaybackData with the title, times, albums, media segments, host groups and user.
 */
package com.zalrerex.sdk.model.bean;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.zalrerex.sdk.module.DefaultAvatarBean;
import com.zalrerex.sdk.module.User;

import java.util.List;

public class PlaybackInfoBean {

    /**
     * Gson builds the bean through its no-argument constructor, so type keeps -1 when the key is
     * absent.
     */
    public int type = -1;

    public int code;
    public PlaybackData data;
    public int id;

    public static PlaybackInfoBean objectFromData(String str) {
        // Null or empty text gives null, which PlaybackInitModel reports as error 10006.
        if (TextUtils.isEmpty(str)) {
            return null;
        }

        Gson gson = new Gson();
        return gson.fromJson(str, PlaybackInfoBean.class);
    }

    public static class PlaybackData {

        public int type = -1;

        public String rid;
        public String title;
        public String liveid;
        public String bid;
        public String startTime;
        public String endTime;
        /**
         * duration is text here, while AlbumData keeps its own duration as an int.
         */
        public String duration;
        public String commandsV2;
        public String commandsV3;
        public int views;
        public String pid;
        public String id;

        public List<AlbumData> album;
        public List<MediaData> medias;
        public DefaultAvatarBean defaultAvatar;
        public List<List<String>> hostGroup;

        public User user;

        public String avatarHost;

        public class AlbumData {
            public String id;
            public String title;
            public String img_small;
            public String access_token;
            public int duration;
        }

        /**
         * Each media segment has numeric start and end values and a list of URLs.
         */
        public class MediaData {
            public String name;
            public double start;
            public String filesize;
            public double end;
            public List<String> url;
        }
    }
}
