/*
 * Wraps one TFVideoView player and a centred ProgressBar buffering indicator in a full-size black
 * frame, and keeps a small state machine in currentState. Every state change goes through
 * updateState, which also notifies the state listener. Changes come from caller actions (play,
 * pause, stop, seekTo) and from the player callbacks installed in initVideoView (buffering info,
 * seek completion, errors) and in the constructor (completion). setVideoPath parses a path into a
 * URI and starts playback, but skips the reload when the same URI is already active. destroy
 * clears the listeners, stops playback, nulls the player and removes the view from its container.
 */
package com.zalrerex.sdk.widget;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.zalrerex.media.player.TFVideoView;
import com.zalrerex.sdk.config.MtConfig;
import com.zalrerex.sdk.event.VideoConnectListener;
import com.zalrerex.sdk.module.StreamEntity;
import com.zalrerex.sdk.log.ZalreRexLogger;
import com.zalrerex.utils.LogUtil;
import com.zalrerex.utils.Util;

import java.util.ArrayList;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * Hosts a TFVideoView with a centred ProgressBar drawn on top of it, and keeps a VideoState
 * value that it reports to the state listener. Positions it reports include startOffset.
 */
public class MtVideoView extends FrameLayout implements IMediaPlayer.OnCompletionListener {

    /**
     * Last URI handed to the player; setVideoUri compares against it to skip a reload,
     * reloadVideoPath clears it to force one, and resume loads it again.
     */
    private Uri videoUri;//视频地址
    private View bufferingIndicator;//缓冲指示器
    /**
     * Raw path from setVideoPath, stored even when empty; performPlayError puts it in the error
     * message.
     */
    private String videoPath = "";// 视频路径
    /**
     * Parent set by setContainer; destroy removes this view from it.
     */
    private ViewGroup container;//容器

    /**
     * Set by initVideoView and nulled by destroy, which is why most calls check it for null first.
     */
    TFVideoView player;

    /**
     * Added to the positions that getCurrentPosition reports and subtracted by seekToByOffset; the
     * player itself works on positions without it.
     */
    private int startOffset = 0;//视频开始时间

    private OnVideoStateChangeListener stateChangeListener; //视频播放状态监听
    /**
     * Holds one of the VideoState values; it changes only through updateState.
     */
    private int currentState = VideoState.IDLE;

    /**
     * The constants are private, so only this class can name them; listeners receive the raw ints
     * 0 to 5.
     */
    public static class VideoState {
        private static final int IDLE = 0;
        private static final int PLAYING = 1;
        private static final int PAUSED = 2;
        private static final int ERROR = 3;
        private static final int STOPPED = 4;
        private static final int BUFFERING = 5;
    }

    /**
     * Field initializers run before the constructor body, so this is already 1 when initVideoView
     * passes it to the player.
     */
    private int reconnectMaxNum = 1; // 最大重连次数

    OnPreparedListener preparedListener;
    OnSeekListener seekListener;
    private IMtVideoEvent mtVideoEvent;
    private boolean autoSwitchStream;
    private ArrayList<StreamEntity> streams; // 可切换的视频流

    /**
     * Video to SDK callbacks: the courseware position and the play-time poll.
     */
    public interface IMtVideoEvent {
        void positionUpdate(int time);

        void refreshPlayTimer();

        void startPollPlayTime();

        void stopPollPlayTime();
    }

    public interface OnVideoStateChangeListener {
        void onStateChange(int state, String msg);
    }

    /**
     * Stores the state before notifying, so a listener that calls getCurrentState sees the new
     * value; the listener is called even when the state is unchanged.
     */
    private void updateState(int state, String msg) {
        currentState = state;
        if (stateChangeListener != null) {
            stateChangeListener.onStateChange(state, msg);
        }
    }

    /**
     * Reports an empty message; only performPlayError sends one with text.
     */
    final void setCurrentState(int state) {
        updateState(state, "");
    }

    public MtVideoView(Context context) {
        this(context, null);
    }

    public MtVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MtVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Builds the player and indicator first; the completion listener attached afterwards moves
        // the state to IDLE when a video ends.
        initVideoView();
        player.setOnCompletionListener(this);
    }

    /**
     * 设置视频路径（并播放）
     */
    private void setVideoUri(final Uri videoUri) {
        // Skips the reload only for the same URI (compareTo matches the string forms) while
        // PLAYING, PAUSED or BUFFERING; for example, calling setVideoPath with the current path
        // while paused changes nothing and does not resume.
        if (this.videoUri != null && this.videoUri.compareTo(videoUri) == 0
                && currentState != VideoState.IDLE && currentState != VideoState.STOPPED && currentState != VideoState.ERROR) {
            return;
        }

        this.videoUri = videoUri;

        LogUtil.i(LogUtil.TAG, "开始加载视频:" + videoUri.getPath());

        player.setVideoURI(videoUri);
        // play reports PLAYING at once, before the player reports that it is prepared.
        play();
    }

    public void destroy() {
        // Listeners are cleared first so that the STOPPED change made by stop is not reported to
        // them.
        stateChangeListener = null;
        preparedListener = null;
        seekListener = null;
        stop();
        videoUri = null;
        if (player != null) {
            player.setOnPreparedListener(null);
            player.setOnInfoListener(null);
            player.setOnSeekCompleteListener(null);
            player.setOnErrorListener(null);
            this.removeView(player);
            player = null;
        }

        if (container != null) {
            container.removeView(this);
            this.container = null;
        }
    }

    /**
     * Adds startOffset to the player's position: with startOffset 5000 and the player at 1200 it
     * returns 6200. Without a player, or if the player throws, it returns startOffset alone.
     */
    public int getCurrentPosition() {
        try {
            if (player == null) {
                return startOffset;
            }
            return startOffset + player.getCurrentPosition();
        } catch (Exception e) {
            ZalreRexLogger.e(null, e);
        }
        return startOffset;
    }

    public int getCurrentState() {
        return currentState;
    }

    /**
     * Falls back to normal speed 1 when the player is gone.
     */
    public float getSpeed() {
        if (player != null) {
            return player.getSpeed();
        }

        return 1f;
    }

    public int getStartOffset() {
        return startOffset;
    }

    public String getVideoPath() {
        return videoPath;
    }

    /**
     * Called from the constructor. It creates a new player each time and reads the live flag from
     * MtConfig.playType only here, so a later change of play type does not reach this player.
     */
    public void initVideoView() {
        player = new TFVideoView(getContext());
        player.setReconnectMaxNum(reconnectMaxNum);
        player.setAutoPlay(true);
        player.setIsLive(MtConfig.playType == MtConfig.TYPE_LIVE);
        this.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        lp.gravity = Gravity.CENTER;
        player.setLayoutParams(lp);
        // Publishes the player's buffer timer value into the shared MtConfig.
        MtConfig.currentBuffertime = player.getBufferTimer();

        player.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(IMediaPlayer mp, int what, int extra) {

                switch (what) {
                    case IMediaPlayer.MEDIA_INFO_BUFFERING_START:
                        ZalreRexLogger.i("缓冲开始");
                        // Counts every buffering start in the shared MtConfig.bufferNum.
                        MtConfig.bufferNum++;

                        setCurrentState(VideoState.BUFFERING);
                        break;
                    case IMediaPlayer.MEDIA_INFO_BUFFERING_END:
                        ZalreRexLogger.i("缓冲结束");
                        // Buffering end always reports PLAYING, whatever the state was before.
                        setCurrentState(VideoState.PLAYING);
                        break;
                }
                // Returning false leaves the info event marked as not handled here.
                return false;
            }
        });


        player.setOnSeekCompleteListener(new IMediaPlayer.OnSeekCompleteListener() {
            public void onSeekComplete(IMediaPlayer mp) {
                // A finished seek reports PLAYING, which clears the BUFFERING state set by
                // seekTo; a paused video stays PAUSED.
                if (currentState != VideoState.PAUSED) {
                    setCurrentState(VideoState.PLAYING);
                }

                if (seekListener != null) {
                    seekListener.onSeekCompleted();
                }
            }
        });

        player.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer mediaPlayer, int what, int extra) {
                // Stops playback and reports ERROR with the path; returning true marks the error
                // as handled.
                performPlayError();
                return true;
            }
        });

        this.addView(player);
        bufferingIndicator = new ProgressBar(getContext());
        // The indicator size comes from MtConfig in dp, converted to pixels. The indicator is
        // handed to the player and added after it, so it is drawn above the video.
        lp = new FrameLayout.LayoutParams(Util.dip2px(getContext(),
                MtConfig.bufferingIndicatorWidth), Util.dip2px(getContext(), MtConfig.bufferingIndicatorHeight));
        lp.gravity = Gravity.CENTER;
        bufferingIndicator.setLayoutParams(lp);

        player.setMediaBufferingIndicator(bufferingIndicator);
        player.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer mp) {
                ZalreRexLogger.i("开始播放视频");
                if (preparedListener != null) {
                    // The duration passed on is the player's own, without startOffset.
                    preparedListener.onPrepared(player.getDuration());
                }
            }
        });
        this.addView(bufferingIndicator);

        setBackgroundColor(Color.BLACK);
    }

    public boolean isVideoPlaying() {
        if (player != null) {
            return player.isPlaying();
        }

        return false;
    }

    /**
     * Ending a video returns the state to IDLE, so a later stop does nothing and setVideoPath with
     * the same path loads it again.
     */
    public void onCompletion(IMediaPlayer mediaPlayer) {
        setCurrentState(VideoState.IDLE);
    }

    /**
     * Reports PAUSED whatever the previous state was, as long as a player exists.
     */
    public void pause() {
        if (player != null) {
            player.pause();
            setCurrentState(VideoState.PAUSED);
        }
    }

    public void performPlayError() {
        if (player != null) {
            player.stopPlayback();
        }

        updateState(VideoState.ERROR, "can not play video url : " + videoPath);
    }

    public void play() {
        if (player != null) {
            player.start();

            setCurrentState(VideoState.PLAYING);
        }
    }

    /**
     * Clearing videoUri defeats the same-URI check in setVideoUri, so the path loads again even
     * while it is playing.
     */
    public void reloadVideoPath(String videoPath) {
        videoUri = null;
        setVideoPath(videoPath);
    }

    public void resume() {
        // destroy nulls videoUri along with the player, so this check also keeps the call off a
        // destroyed player; otherwise the stored URI is handed to the player again and played.
        if (videoUri != null) {
            player.setVideoURI(videoUri);
            play();
        }
    }

    /**
     * Takes a player position, without startOffset. BUFFERING is reported only if the player is
     * playing, and onSeekComplete later moves the state to PLAYING.
     */
    public void seekTo(int position) {
        if (player != null) {
            player.seekTo(position);
            if (player.isPlaying()) {
                setCurrentState(VideoState.BUFFERING);
            }
        }
    }

    public void seekToByOffset(int position) {
        if (player != null) {
            // Converts an offset position to a player position, clamped at zero: with startOffset
            // 5000, 8000 seeks to 3000 and 3000 seeks to 0.
            seekTo(Math.max(position - startOffset, 0));
        }
    }

    public void setContainer(ViewGroup container) {
        // A null container is ignored; this view must not already have a parent, since
        // ViewGroup.addView throws for a view that has one.
        if (container == null) {
            return;
        }
        this.container = container;
        this.container.addView(this);
    }

    public void setMute(boolean mute) {
        float volume;
        if (mute) {
            volume = 0;
        } else {
            volume = 1;
        }
        // Mute sets both channels to 0, unmute sets both to 1.
        setVolume(volume, volume);
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        this.preparedListener = listener;
    }

    public void setOnSeekListener(OnSeekListener listener) {
        this.seekListener = listener;
    }

    public void setOnVideoStateChangeListener(OnVideoStateChangeListener listener) {
        this.stateChangeListener = listener;
    }

    public void setSpeed(float speed) {
        if (player != null) {
            player.setSpeed(speed);
        }
    }

    public void setStartOffset(int startOffset) {
        this.startOffset = startOffset;
    }

    public void setVideoConnectListener(VideoConnectListener listener) {
    }

    public void setMtVideoEvent(IMtVideoEvent mtVideoEvent) {
        this.mtVideoEvent = mtVideoEvent;
    }

    /**
     * Whether a failing stream may be swapped for another of the streams; off after a line is
     * chosen by hand.
     */
    public void setAutoSwitchStream(boolean autoSwitchStream) {
        this.autoSwitchStream = autoSwitchStream;
    }

    public void setStreams(ArrayList<StreamEntity> streams) {
        this.streams = streams;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
        // An empty or null path is stored, but nothing is loaded or stopped.
        if (TextUtils.isEmpty(videoPath)) {
            return;
        }

        setVideoUri(Uri.parse(this.videoPath));
    }

    public void setVisibility(int visibility) {
        // GONE is turned into INVISIBLE, so the view stays hidden but keeps its place in the
        // layout.
        if (visibility == View.GONE) {
            visibility = View.INVISIBLE;
        }

        super.setVisibility(visibility);
    }

    public void setVolume(float leftVolume, float rightVolume) {
        if (player != null) {
            player.setChannelVolume(leftVolume, rightVolume);
        }
    }

    public void stop() {
        // Stop does nothing in IDLE or STOPPED; in any other state, ERROR included, it stops the
        // player and reports STOPPED.
        if (currentState == VideoState.IDLE)
            return;

        if (currentState == VideoState.STOPPED)
            return;

        if (player != null) {
            player.stopPlayback();
        }

        setCurrentState(VideoState.STOPPED);
    }

    public interface OnPreparedListener {
        void onPrepared(int duration);
    }

    public interface OnSeekListener {
        void onSeekCompleted();
    }
}
