/*
 * Receives camera and desktop-share events from the live video presenter and mirrors them into
 * LiveSdk state and the network speed-check mode. The cameraVideoPlaying and desktopSharing values
 * set here decide whether switchNetwork may change lines.
 */
package com.zalrerex.sdk;

import com.zalrerex.sdk.event.VideoOperatorsDispatcher;
import com.zalrerex.utils.checkNetUtil.CheckNetSpeed;

final class VideoOperatorsDispatcherImpl implements VideoOperatorsDispatcher {
    private LiveSdk sdk;

    VideoOperatorsDispatcherImpl(LiveSdk liveSdk) {
        this.sdk = liveSdk;
    }

    @Override
    public void startShareDesktop() {
        BaseSdk.desktopSharing = true;

        // The speed mode is HIGH for desktop sharing, LOW after the camera closes, and NORMAL after
        // it opens.
        CheckNetSpeed.getInstance().setSpeedMode(CheckNetSpeed.HIGH);
    }

    @Override
    public void stopShareDesktop() {
        // Only the flag changes; the speed mode stays as it was.
        BaseSdk.desktopSharing = false;
    }

    @Override
    public void closeCamera() {
        CheckNetSpeed.getInstance().setSpeedMode(CheckNetSpeed.LOW);
    }

    @Override
    public void openCamera() {
        // Guards against the presenter not being set yet.
        if (sdk.videoPresenter == null) {
            return;
        }
        // Marking the camera as shown changes how showVideoView and hideVideoView act.
        sdk.videoPresenter.setCameraShow(true);
        CheckNetSpeed.getInstance().setSpeedMode(CheckNetSpeed.NORMAL);
    }

    @Override
    public void cameraVideoStart() {
        sdk.cameraVideoPlaying = true;
    }

    @Override
    public void cameraVideoStop() {
        sdk.cameraVideoPlaying = false;
    }
}
