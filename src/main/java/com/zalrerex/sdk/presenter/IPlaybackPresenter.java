/*
 * Extends PlaybackApi with choosing a network line by name and with getting or setting the play
 * speed.
 */
package com.zalrerex.sdk.presenter;

import com.zalrerex.sdk.PlaybackApi;

import java.util.List;

/**
 * 点播接口
 */
public interface IPlaybackPresenter extends PlaybackApi {
    List<String> getPlaybackNetworkLines();

    float getPlaybackPlaySpeed();

    void setPlaybackNetworkLine(String line);

    void setPlaybackPlaySpeed(float speed);
}
