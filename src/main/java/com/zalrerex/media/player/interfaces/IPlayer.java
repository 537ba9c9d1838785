/*
 * Declares the controls a player offers besides the standard media control: lifecycle calls, the
 * data source, audio and scaling, and one setter per player event. The setters for access key, app
 * id, auto-play, live mode and scale mode return IPlayer, so they can be chained. The listener
 * setters return nothing.
 */
package com.zalrerex.media.player.interfaces;

import android.view.View;
import android.widget.MediaController;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * The public player API that TFVideoPlayer offers beside MediaController.MediaPlayerControl.
 */
public interface IPlayer {
    boolean isLive();

    void onPause();

    void onResum();

    void release();

    /**
     * Returns an IPlayer so calls such as setAppId(...).setAccessKey(...) can be chained.
     */
    IPlayer setAccessKey(String accessKey);

    IPlayer setAppId(String appId);

    IPlayer setAutoPlay(boolean autoPlay);

    void setBufferingIndicator(View view);

    void setDataSource(String url);

    IPlayer setIsLive(boolean isLive);

    void setMediaController(MediaController mediaController);

    void setMute(boolean isMute);

    void setOnBufferingUpdateListener(IMediaPlayer.OnBufferingUpdateListener listener);

    void setOnCompletionListener(IMediaPlayer.OnCompletionListener listener);

    void setOnErrorListener(IMediaPlayer.OnErrorListener listener);

    void setOnInfoListener(IMediaPlayer.OnInfoListener listener);

    void setOnLiveNotFoundListener(OnLiveNotFoundListener listener);

    void setOnPreparedListener(IMediaPlayer.OnPreparedListener listener);

    void setOnSeekCompleteListener(IMediaPlayer.OnSeekCompleteListener listener);

    void setValidateFailListener(ValidateFailListener listener);

    IPlayer setVideoScaleMode(int scaleMode);

    void setVolume(float volume);

    void setVolume(float leftVolume, float rightVolume);

    void stop();
}
