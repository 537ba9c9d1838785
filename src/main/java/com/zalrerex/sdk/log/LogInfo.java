/*
 * One buffered log entry, filled by CacheLogPrinter.printLog and serialized by Gson into the JSON
 * array that commit uploads; className is sent under the key "class".
 */
package com.zalrerex.sdk.log;

import com.google.gson.annotations.SerializedName;

/**
 * @Description 日志信息
 */

public class LogInfo {

    public int channel;
    public String appName;
    @SerializedName("class")
    public String className;
    public String func;
    public int line;
    public String content;
    public long timestamp;
    public String appVersion;
    public String sdkVersion;
    public String userID;
    public int rid;
    public String cid;
    public int pid;
    public String uuid;
    public int level;
}
