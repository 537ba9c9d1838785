/*
 * Holds SDK-wide settings in two scopes: static fields for session ids, room data, buffering and
 * statistics counters and offline-playback switches, which other classes read directly (the
 * video-list command checks isPlayOffline), and a single lazily created instance carrying layout
 * sizes, mode and UI flags. init fills the instance's layout values and, in the same call,
 * overwrites the static ids and sendDelay. The getters build board page URLs from MtConsts
 * templates.
 */
package com.zalrerex.sdk.config;

import android.graphics.drawable.Drawable;

import com.zalrerex.sdk.consts.MtConsts;
import com.zalrerex.sdk.module.DefaultAvatarBean;
import com.zalrerex.sdk.module.RoomInfo;

import java.util.HashMap;
import java.util.List;

/**
 * 配置文件
 */
public class MtConfig {
    public static String xid;
    public static String uid;
    public static String rid;
    public static String pid;
    public static String cid;
    public static String avatarHost; //头像服务器主机
    public static DefaultAvatarBean defaultAvatar;
    public static String token;
    public static String sessionid;
    public static List<List<String>> hostGroup;
    public static boolean isLiving = false;
    /**
     * 课程类型, -1 为未设置
     */
    public static int ctype = -1;
    /**
     * 回放讲义地址的参数部分, 拼接到聊天、问答、画笔数据地址后面
     */
    public static String playbackVParame;
    public static Drawable pptLoadFailDrawable;
    public static RoomInfo roomInfoBean;
    /**
     * 1|普通模式
     * 2|自定义模式
     */
    public int mode = MtConsts.MT_MODE_DEFAULT;
    public boolean isPlayback = false;//是否是回放模式

    public static final int TYPE_LIVE = 1;
    public static final int TYPE_PLAYBACK = 2;
    /**
     * Zero until init supplies the real size.
     */
    public int videoWidth = 0;
    public int videoHeight = 0;

    public int cameraWidth = 0;
    public int cameraHeight = 0;
    public int cameraLeft = 0;
    public int cameraTop = 0;

    private MtConfig() {
    }

    /**
     * Holder idiom: the JVM creates the instance once, when getInstance first loads this class, so
     * no locking is needed.
     */
    static final class InstanceHolder {
        private static MtConfig instance = new MtConfig();
    }

    public static MtConfig getInstance() {
        return InstanceHolder.instance;
    }

    public String action = "";

    /**
     * 默认UA
     */
    public static String userAgent = "MT-ANDROID-SDK-V" + getVersion();

    /**
     * 默认摄像头尺寸
     */
    public static final int defaultCameraWidth = 140, defaultCameraHeight = 105;
    /**
     * 缓冲圈尺寸
     */
    public static int bufferingIndicatorWidth = 40, bufferingIndicatorHeight = 40;
    public final String playFrom = "android-sdk";
    public static int playType = 1;
    public boolean isPlayLive = false;
    public static int currentBuffertime = 0;
    public static int bufferNum = 0;
    //key为bufferNum，value为second
    public HashMap<Integer, Long> bufferNumMap = new HashMap<>();

    //缓冲总时间
    public static int bufferAll = 0;

    /**
     * 统计使用参数
     */
    public static int sendNum = 0;
    public static int sendDelay = 60000;
    /**
     * isKeyboardShowing true - 键盘弹起，false - 键盘隐藏
     */
    public boolean isKeyboardShowing = false;

    /**
     * 摄像头是否固定位置
     */
    public boolean isCameraFix = false;
    //是否播放离线视频
    public static boolean isPlayOffline = false;
    //是否代理播放离线文件
    public static boolean isProxy = false;
    //是否提醒获取不到离线文件
    public static boolean isCallbackLocalFileNotFound = true;

    public static final String getVersion() {
        return MtConsts.SDK_VERSION;
    }

    /**
     * Although called on the instance, the id fields and sendDelay are static, so each call
     * replaces the values seen by all code; width and height go to videoWidth and videoHeight.
     */
    public void init(int width, int height, int cameraWidth, int cameraHeight, int cameraLeft, int cameraTop, String action, String xid, String uid, String rid, String pid, String cid, int sendDelay) {
        this.videoWidth = width;
        this.videoHeight = height;

        this.cameraWidth = cameraWidth;
        this.cameraHeight = cameraHeight;
        this.cameraLeft = cameraLeft;
        this.cameraTop = cameraTop;
        this.action = action;

        this.xid = xid;
        this.uid = uid;
        this.rid = rid;
        this.pid = pid;
        this.cid = cid;
        this.sendDelay = sendDelay;
    }

    /**
     * 获取主板地址
     */
    public String getDefaultMainBoardUrl(String accessToken) {
        // String.format puts the token unchanged into %s and the mode into %d, e.g. token abc
        // gives ...room.php?access_token=abc&v=mobile&encode=true&sdkmode=1&sdkVersion=2.9.
        return String.format(MtConsts.MAIN_BOARD, accessToken, MtConsts.MT_MODE_DEFAULT);
    }

    /**
     * 获取主板地址（自定义模式）
     */
    public String getCustomMainBoardUrl(String accessToken) {
        return String.format(MtConsts.MAIN_BOARD, accessToken, MtConsts.MT_MODE_CUSTOM);
    }

    /**
     * 获取回放主板地址
     */
    public String getMainBoardPlaybackUrl(String accessToken) {
        // Same pattern on the playback page, which carries playback JS version 2.92 instead.
        return String.format(MtConsts.MAIN_PLAY_BACK_BOARD, accessToken, MtConsts.MT_MODE_DEFAULT);
    }

    /**
     * 获取自定义回放主板地址
     */
    public String getCustomPlaybackUrl(String accessToken) {
        return String.format(MtConsts.MAIN_PLAY_BACK_BOARD, accessToken, MtConsts.MT_MODE_CUSTOM);
    }

    /**
     * 全屏状态下，播放loading图的宽高
     */
    public void setBufferingIndicatorDiameter(int diameter) {
        // One diameter sets both static sizes, so the indicator stays square for every view using
        // these fields.
        bufferingIndicatorWidth = diameter;
        bufferingIndicatorHeight = diameter;
    }
}
