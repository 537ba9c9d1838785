/*
 * Serializable Gson model of a stream: domain, app, path, query, per-protocol hosts, and extra flv
 * and m3u8 entries.
 */
package com.zalrerex.sdk.model.bean;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class StreamBean implements Serializable {

    /**
     * A fixed serialVersionUID keeps Java serialization matching across compatible class changes.
     */
    private static final long serialVersionUID = 8846128106680126420L;
    /**
     * SerializedName pins each JSON key, so renaming a field does not change the key it reads.
     */
    @SerializedName("type")
    public int type;
    @SerializedName("domain")
    public String domain;
    @SerializedName("app")
    public String app;
    @SerializedName("path")
    public String path;
    @SerializedName("query")
    public String query;
    @SerializedName("hosts")
    public hostsData hosts;
    @SerializedName("ext")
    public extData ext;

    /**
     * Has no empty check and no catch, so bad JSON throws to the caller.
     */
    public static StreamBean objectFromData(String str) {
        Gson gson = new Gson();
        return gson.fromJson(str, StreamBean.class);
    }

    public class hostsData {
        public String rtmp;
        public String hls;
        public String flv;
    }

    public class extData {
        public String flv;
        public String m3u8;
    }
}
