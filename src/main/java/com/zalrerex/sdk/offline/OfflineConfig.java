package com.zalrerex.sdk.offline;

import android.os.Environment;

public final class OfflineConfig {
    /**扩展名*/
    public static String mp4Extension = ".mp4";
    /**mime type字符串*/
    public static String mp4MimeType = "video/mp4";
    /**扩展名*/
    public static String jsExtension = ".js";
    /**mime type字符串*/
    public static String jsMimeType = "application/x-javascript";
    /**json mime type字符串*/
    public static String jsonMimeType = "application/json";
    /**扩展名*/
    public static String cssExtension = ".css";
    /**mime type字符串*/
    public static String cssMimeType = "text/css";
    /**扩展名*/
    public static String htmlExtension = ".html";
    /**mime type字符串*/
    public static String htmlMimeType = "text/html";
    /**扩展名*/
    public static String pngExtension = ".png";
    /**mime type字符串*/
    public static String pngMimeType = "image/png";
    /**扩展名*/
    public static String jpgExtension = ".jpg";
    /**mime type字符串*/
    public static String jpegMimeType = "image/jpeg";
    /**扩展名*/
    public static String phpExtension = ".php";
    /**mime type字符串*/
    public static String phpMimeType = "application/x-httpd-php";
    /**扩展名*/
    public static String xmlExtension = ".xml";
    /**mime type字符串*/
    public static String xmlMimeType = "text/xml";
    /**扩展名*/
    public static String jsonExtension = ".json";
    /**mime type字符串*/
    public static String jsonTextMimeType = "text/json";

    /** 域名 */
    public static String domain = "talk-fun.com";
    /** 本地IP*/
    public static String localHost = "127.0.0.1";
    /** 本地服务端口*/
    public static int localPort = 8088;
    /** 根地址*/
    public static String rootPath = "/zalrerex";
    /** 文件的缓存路径,程序将本地化的资源缓存到该目录下*/
    public static String cacheRoot = Environment.getExternalStorageDirectory().getPath() + OfflineConfig.rootPath;
    /**
     * The playback id played offline, passed as the type by getLocalFile; while it is empty the
     * cache path has no type directory.
     */
    public static String offlinePlaybackId = "";
    /** 本地服务的地址*/
    private static String baseUrl = "https://" + localHost;

    static {
        // The built string is thrown away, so baseUrl keeps no port.
        new StringBuilder().append(baseUrl).append(":").append(localPort);
    }

    /** 系统端口*/
    public static int httpPort = 80;
    public static String contentTypeHeader = "Content-Type";
    public static int timeoutMillis = 10000;
}
