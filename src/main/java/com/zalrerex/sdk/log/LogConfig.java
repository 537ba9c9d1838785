/*
 * Logging settings, filled by Gson from the server's logger and user JSON. handler selects the
 * printer in LogPrinterFactory (2 file, 3 server, anything else console), folderPath and filePath
 * place the file for DiskPrinter, and handlerConfig drives CacheLogPrinter's batching.
 */
package com.zalrerex.sdk.log;

import com.google.gson.annotations.SerializedName;

public class LogConfig {
    public static final String DEFAULT_FILE_PATH = "/log/log.txt";
    //log日志显示的类别
    public static final int LOGGER_LEVEL_ALL = 0;
    public static final int LOGGER_LEVEL_DEBUG = 1;
    public static final int LOGGER_LEVEL_INFO = 2;
    public static final int LOGGER_LEVEL_WARN = 3;
    public static final int LOGGER_LEVEL_ERROR = 4;
    public static final int LOGGER_LEVEL_FATAL = 5;
    public static final int LOGGER_LEVEL_NONE = 10;

    public static final int LOGGER_ENABLE = 1;
    public static final int LOGGER_DISABLE = 0;

    public static final int LOGGER_HANDLER_TYPE_CONSOLE = 1;
    public static final int LOGGER_HANDLER_TYPE_FILE = 2;
    public static final int LOGGER_HANDLER_TYPE_SERVER = 3;

    public static final String GET = "GET";
    public static final String POST = "POST";

    public static class User {
        public String uid;
        public String nickname;
        public String avatar;

        public int course_id;
        public String role;

        public int pid;
        public String xid;
        public int gid;
        public int roomid;

        /**
         * The JSON key "a" maps to authLevel.
         */
        @SerializedName("a")
        public int authLevel;
    }

    /**
     * Read by CacheLogPrinter and ServerPrinter: queueSize is the entry count that forces a flush,
     * queueTime is the flush delay in seconds, and the JSON key "api" fills serverUrl.
     */
    public static class HandlerConfig {
        //服务接口地址 提供Method Url两个封装
        @SerializedName("api")
        public String serverUrl;
        public String method;//提交数据方式
        public int queueSize;//消息队列数量
        public int queueTime;
    }

    public int enable;//是否开启日志 1开启 0关闭
    public int globalLogLevel = LogConfig.LOGGER_LEVEL_ERROR;//log显示类别 默认ERROR
    public int handler;//log等级的输出方式 1控制台 2手机 3服务器
    public String folderPath;//文件路径
    public String filePath;//文件名称
    public HandlerConfig handlerConfig;//输出方式的配置 LOGGER_HANDLER_TYPE_SERVER时 此配置才有效
    //user扩展 以下数据可以扩展
    public int channel;//上报渠道
    /**
     * Optional; when null, CacheLogPrinter records an empty userID and zero for rid and pid.
     */
    public User user;
}
