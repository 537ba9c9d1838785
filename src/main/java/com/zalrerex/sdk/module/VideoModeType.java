/*
 * Integer constants that tell camera video (0) apart from shared desktop video (1).
 */
package com.zalrerex.sdk.module;

/**
 * 视频模式: 摄像头或桌面共享
 */
public class VideoModeType {
    public static final int CAMERA_MODE = 0;
    public static final int DESKTOP_MODE = 1;
}
