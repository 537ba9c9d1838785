/*
 * Tracks camera visibility and video start, stop and mode changes; onVideoModeChanging receives
 * the new mode first, then the old one.
 */
package com.zalrerex.sdk.event;

public interface OnVideoChangeListener {
    void onCameraShow();

    void onCameraHide();

    void onVideoStart(int mode);

    void onVideoStop(int mode);

    void onVideoModeChanging(int newMode, int oldMode);

    void onVideoModeChanged();
}
