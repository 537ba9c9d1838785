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

        // The speed modes are 1 for desktop sharing, 2 after the camera closes, and 0 after it
        // opens.
        CheckNetSpeed.getInstance().setSpeedMode(1);
    }

    @Override
    public void stopShareDesktop() {
        BaseSdk.desktopSharing = false;
    }

    @Override
    public void closeCamera() {
        CheckNetSpeed.getInstance().setSpeedMode(2);
    }

    @Override
    public void openCamera() {
        // The presenter may be null before initialisation; the speed mode is then left unchanged.
        if (sdk.videoPresenter == null) {
            return;
        }
        sdk.videoPresenter.setCameraShow(true);
        CheckNetSpeed.getInstance().setSpeedMode(0);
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
