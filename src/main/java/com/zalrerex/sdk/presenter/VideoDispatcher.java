package com.zalrerex.sdk.presenter;

/**
 * Receives parsed video commands; data is the command JSON with "stream" or "streams".
 */
public interface VideoDispatcher {
    void cameraVideoStart(String data);

    void cameraVideoStop();

    void closeCamera();

    void openCamera();

    /**
     * data has the same form as the JSON passed to cameraVideoStart.
     */
    void startShareDesktopVideo(String data);

    void stopShareDesktopVideo();
}
