/*
 * Recognises video commands by their integer "t" field, codes 101 to 106, and forwards each to the
 * matching VideoDispatcher method. The two start commands pass the whole command JSON as text.
 * parse does nothing for any other code, or when no dispatcher was given.
 */
package com.zalrerex.sdk.presenter;

import com.zalrerex.sdk.log.ZalreRexLogger;

import org.json.JSONObject;

/**
 * 视频命令解析
 */
public class VideoCmdParser {
    public static final int OPEN_CAMERA = 101;
    public static final int CLOSE_CAMERA = 102;
    /** Not delayed by LiveCmdDispatcher, since the video time it waits for starts with it. */
    public static final int CAMERA_VIDEO_START = 103;
    public static final int CAMERA_VIDEO_STOP = 104;
    public static final int DESKTOP_VIDEO_START = 105;
    public static final int DESKTOP_VIDEO_STOP = 106;

    private VideoDispatcher dispatcher;

    public VideoCmdParser(VideoDispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    public boolean isVideoCmd(JSONObject jsonObject) {
        // A missing or non-numeric "t" reads as 0 and fails the range test.
        int type = jsonObject.optInt("t");
        // Relies on the six codes being consecutive. Any new code must fall between OPEN_CAMERA
        // and DESKTOP_VIDEO_STOP, or these bounds must change.
        return type >= OPEN_CAMERA && type <= DESKTOP_VIDEO_STOP;
    }

    public void parse(JSONObject jsonObject) {
        // With a null dispatcher, the command is dropped before it is logged.
        if (dispatcher == null) {
            return;
        }

        ZalreRexLogger.i("解析视频命令:" + jsonObject.toString());
        switch (jsonObject.optInt("t")) {
            case OPEN_CAMERA:
                dispatcher.openCamera();
                break;
            case CLOSE_CAMERA:
                dispatcher.closeCamera();
                break;
            case CAMERA_VIDEO_START:
                dispatcher.cameraVideoStart(jsonObject.toString());
                break;
            case CAMERA_VIDEO_STOP:
                dispatcher.cameraVideoStop();
                break;
            case DESKTOP_VIDEO_START:
                dispatcher.startShareDesktopVideo(jsonObject.toString());
                break;
            case DESKTOP_VIDEO_STOP:
                dispatcher.stopShareDesktopVideo();
                break;
        }
    }
}
