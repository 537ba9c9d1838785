/*
 * Collects the SDK's fixed strings and numbers: page and API URL templates whose %s and %d
 * placeholders are filled with String.format, command names exchanged with the room page,
 * stream-type markers and URL suffixes, cache folder names and version strings. A few fields are
 * mutable statics filled at runtime, such as the app details and a soft reference to the initial
 * Context, which lets that Context be reclaimed.
 */
package com.zalrerex.sdk.consts;

import android.content.Context;
import android.os.Environment;

import java.lang.ref.SoftReference;

/**
 * 常量，配置
 */
public class MtConsts {

    /**
     * Primary and backup hosts; the URL templates here hard-code the primary one.
     */
    public static final String OPEN_ORIGIANL_DOMAIN = "open.liveroom.example";
    public static final String OPEN_BACKUP_DOMAIN = "open-1.liveroom.example";
    // 主板地址
    public static final String MAIN_BOARD = "https://open.liveroom.example/room.php?access_token=%s&v=mobile&encode=true&sdkmode=%d&sdkVersion=" + MtConsts.LIVE_JS_SDK_VERSION;

    /**
     * The version is joined with + from a compile-time constant, so the URL is itself a constant
     * and the later declaration of the version fields does not matter.
     */
    public static final String MAIN_PLAY_BACK_BOARD = "https://open.liveroom.example/playback.html?access_token=%s&encode=true&sdkmode=%d&sdkVersion=" + MtConsts.PlAYBACK_JS_SDK_VERSION;

    // SDK默认模式
    public static final int MT_MODE_DEFAULT = 1;
    // SDK自定义模式
    public static final int MT_MODE_CUSTOM = 2;

    // 广播命令
    public static final String BROADCAST = "broadcast";
    // 禁言
    public static final String CHAT_DISABLE = "chat:disable";
    // 全体禁言
    public static final String CHAT_DISABLE_ALL = "chat:disable:all";
    // 发送聊天
    public static final String CHAT_SEND = "chat:send";
    // 广播消息sdk加前缀
    public static final String SYSTEM_BROADCAST_PREFIX = "COM.ZALREREX.BROADCAST.";
    /**
     * These three aliases hold exactly the plain command strings; the SDK prefix above is a
     * separate constant.
     */
    public static final String SYSTEM_BROADCAST_BROADCAST = BROADCAST;
    public static final String SYSTEM_BROADCAST_CHAT_DISABLE = CHAT_DISABLE;
    public static final String SYSTEM_BROADCAST_MEMBER_KICK = MtConsts.MEMBER_KICK;

    // 获取accessToken地址
    public static final String GET_ACCESSTOKEN_URL = "https://open.liveroom.example/apps/access.php?act=getAccessToken&accessAuth=%s";
    /**
     * Base page addresses without query parameters, unlike the board templates.
     */
    public static final String WEBVIEW_LIVE_URL = "https://open.liveroom.example/room.php";
    public static final String WEBVIEW_PLAYBACK_URL = "https://open.liveroom.example/playback.html";
    /**
     * 本地聊天缓存目录
     */
    public static final String CHAT_CACHE_DIR = "chat";

    /**
     * Sibling folder names to CHAT_CACHE_DIR, for chapter and question data.
     */
    public static final String CHAPTER_CACHE_DIR = "chapter";

    public static final String QUESTION_CACHE_DIR = "question";

    /**
     * Appended as sdkVersion to the live board URL; the playback board uses the next constant.
     */
    public static final String LIVE_JS_SDK_VERSION = "2.9";

    public static final String PlAYBACK_JS_SDK_VERSION = "2.92";


    /**
     * 命令字
     */
    //配置信息
    public static final String PLAYBACK_INFO = "live:info";
    //聊天数据
    public static final String PLAYBACK_CHAT_MESSAGE = "live:message:append";
    //问答列表数据
    public static final String PLAYBACK_QUESTION = "live:questions:append";
    //章节列表
    public static final String PLAYBACK_CHAPTER = "live:chapter:list";
    /**
     * 直播开始及结束
     */
    public static final String LIVE_START = "live:start";
    /**
     * Paired with LIVE_START, which LiveStartCommand places in the cmd field of its wrapper.
     */
    public static final String LIVE_STOP = "live:stop";
    //互动命令
    //公告
    public static final String NOTICE = "announce:notice";
    //滚动公告
    public static final String ROLL = "announce:roll";
    //签到
    public static final String JOIN = "member:join:me";
    //问答
    public static final String QUESTION = "question:ask";
    public static final String QUESTION_LIST = "question:list";//问题列表
    //回答
    public static final String ANSWER = "question:reply";

    /**
     * Also exposed as SYSTEM_BROADCAST_MEMBER_KICK above.
     */
    public static final String MEMBER_KICK = "member:kick";

    //开始投票
    public static final String VOTE_NEW = "vote:new";

    //停止投票
    public static final String VOTE_PUB = "vote:pub";

    //直播成员总数
    public static final String MEMBER_TOTAL = "member:total";

    /**
     * Forced-out member command, distinct from member:kick.
     */
    public static final String MEMBER_FORCEOUT = "member:forceout";
    public static final String LOTTERY_START = "lottery:start";

    /**
     * The result command's value is lottery:stop, not a separate result name.
     */
    public static final String LOTTERY_RESULT = "lottery:stop";

    //flv后缀
    public static final String FLV_SUFFIX = ".flv";
    //网宿类型
    public static final String WANG_SU = "live-pull";
    //网宿m3u8后缀
    public static final String WANG_SUM3U8_SUFFIX = "/playlist.m3u8";
    //帝联类型
    public static final String DI_LIAN = "live-pull-2";
    //帝联m3u8后缀
    public static final String DI_LIAN_M3U8_SUFFIX = "/index.m3u8";
    //纯音频下的URL后缀
    public static final String ONLY_AUDIO = "?only-audio=1";
    //获取联网URL地址
    public static final String GET_NETWORK_URL = "https://open.liveroom.example/live/network.php?access_token=%s&act=list&pullUrl=%s&version=%d";
    //获取联网地址的IP 网段
    public static final String GET_NETWORK_IP_URL = "https://open.liveroom.example/live/network.php?access_token=%s&act=get&type=%s&sourceName=%s";

    // sdk版本号
    public static final String SDK_VERSION = "1.7.9";

    public static final String DEBUGLIST = "";

    // 回放缓存目录
    public static final String PlaybackCachedFolderPath = Environment.getExternalStorageDirectory() + "/zalrerex/cache/playback";

    // 日志默认上报渠道 (日志配置未指定渠道时使用)
    public static final int CHANNEL = 1;

    // 应用信息, 由 ZalreRexLogger 初始化时填写
    public static String appVersion = "";
    public static String packageName = "";
    public static String uuid = "";

    // sdk 初始化时的 Context
    public static SoftReference<Context> contextSoftReference;

}
