package com.zalrerex.media.player.config;

/**
 * Settings shared by every TFVideoPlayer in the process.
 */
public class PlayerConfig {
    /**
     * Query part every playback report carries (the app's package and version), built by
     * ReporterFactory.
     */
    public static String reporter;
    public static boolean live;
    /**
     * Read each time a validate request is built.
     */
    public static String accessKey;
    public static String appId;
}
