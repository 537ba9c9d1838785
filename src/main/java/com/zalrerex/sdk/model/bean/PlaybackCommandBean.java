/*
 * Gson model of a playback command file as fetched by PlaybackInitModel.getPlaybackCommands. It
 * holds lists of question, chat, page, camera and video entries, and a list stays null when its
 * key is absent.
 */
package com.zalrerex.sdk.model.bean;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class PlaybackCommandBean {

    public ArrayList<QAData> qa;
    public ArrayList<ChatData> msg;
    public ArrayList<PageData> pages;
    public ArrayList<CameraData> cameras;
    public ArrayList<VideoData> videos;

    /**
     * Has no empty check and no catch, so malformed text throws to the caller, which
     * PlaybackInitModel reports as 10007.
     */
    public static PlaybackCommandBean objectFromData(String str) {
        Gson gson = new Gson();
        return gson.fromJson(str, PlaybackCommandBean.class);
    }

    /**
     * A page entry groups the page record, its list of draw commands and a drawfile string.
     */
    public class PageData {
        public Page page;
        public ArrayList<Draw> draw;
        public String drawfile;

        public class Page {
            public String c;
            public String hd;
            public int n;
            public String name;
            public int p;
            public double st;
            public int t;
            public String x;
        }

        public class Draw {
            public String c;
            public List<String> d;
            public int n;
            public int p;
            public double st;
            public int t;
            public String x;
        }
    }

    public class CameraData {
        public String c;
        public int n;
        public int p;
        public double st;
        public int t;
        public String x;
    }

    public class VideoData {
        public String c;
        public String liveid;
        public int n;
        public int p;
        public double st;
        public int t;
        public String x;
    }

    /**
     * ChatData keeps start and end as strings while QAData uses floats, so the JSON must match
     * each type.
     */
    public class ChatData {
        public int length;
        public String loc;
        public String start;
        public String end;
    }

    public class QAData {
        public float end;
        public int length;
        public String loc;
        public float start;
    }
}
