/*
 * Commands to start and stop desktop sharing, the camera, and the camera video stream.
 */
package com.zalrerex.sdk.event;

public interface VideoOperatorsDispatcher {
    void startShareDesktop();

    void stopShareDesktop();

    void openCamera();

    void closeCamera();

    void cameraVideoStart();

    void cameraVideoStop();
}
