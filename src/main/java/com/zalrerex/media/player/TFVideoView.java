/*
 * Extends IjkVideoView with per-channel volume that carries over to newly created players, a
 * buffering indicator, an optional MediaController and two scale modes. The constructor puts
 * internal prepared and info listeners in place of the base ones. setOnPreparedListener and
 * setOnInfoListener only store user listeners, which the internal listeners call before they
 * update the indicator and notify any listener registered in ListenerManager under
 * playerLoadStateChangeListener. start() and pause() set the base class's current and target state
 * fields directly.
 */
package com.zalrerex.media.player;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.MediaController;

import com.zalrerex.sdk.event.ListenerManager;
import com.zalrerex.sdk.event.OnPlayerLoadStateChangeListener;

import java.util.Map;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;
import tv.danmaku.ijk.media.widget.media.IjkVideoView;

public class TFVideoView extends IjkVideoView implements MediaController.MediaPlayerControl {
    /**
     * The last path given to setVideoPath. TFVideoPlayer.start passes it to the reporter.
     */
    private String videoPath;
    /**
     * These gains are applied to each player in createPlayer, so a volume set before any player
     * exists still takes effect.
     */
    private float leftVolume = 1;
    private float rightVolume = 1;
    public boolean autoPlay = true;
    private MediaController mediaController;
    private int scaleMode;
    IMediaPlayer.OnPreparedListener userPreparedListener;
    IMediaPlayer.OnInfoListener userInfoListener;
    /**
     * Field initializers run before the constructor body, so these listeners already exist when
     * the constructor installs them.
     */
    private IMediaPlayer.OnPreparedListener internalPreparedListener = new VideoPreparedListener(this);

    private IMediaPlayer.OnInfoListener internalInfoListener = new VideoInfoListener(this);

    public TFVideoView(Context context) {
        this(context, null);
    }

    private TFVideoView(Context context, AttributeSet attrs) {
        this(context, null, 0);
    }

    private TFVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setVideoScaleMode(1);
        // These replace the base listener fields. User listeners set later go through the
        // overrides below and never replace these.
        mOnPreparedListener = internalPreparedListener;
        mOnInfoListener = internalInfoListener;
    }

    public void stopVideo() {
        super.stopPlayback();
    }

    public void setChannelVolume(float leftVolume, float rightVolume) {
        if (this.leftVolume != leftVolume || this.rightVolume != rightVolume) {
            this.leftVolume = leftVolume;
            this.rightVolume = rightVolume;
        }

        // Without a player the gains are only stored, and createPlayer applies them later.
        if (mMediaPlayer != null) {
            mMediaPlayer.setVolume(leftVolume, rightVolume);
        }

    }

    @Override
    protected void attachMediaController() {
        if (mMediaPlayer != null && mediaController != null) {
            mediaController.setMediaPlayer(this);
            // The controller anchors to the parent view, such as the TFVideoPlayer frame, when the
            // parent is a View, and otherwise to this view.
            View anchorView = this.getParent() instanceof View ? (View) this.getParent() : this;
            mediaController.setAnchorView(anchorView);
            // The controller stays disabled until the view is in a playback state.
            mediaController.setEnabled(isInPlaybackState());
        }
    }

    public static void doNothing() {

    }

    public void releasePlayer() {
        // After stopping, every base listener field is cleared, including the internal ones set in
        // the constructor.
        super.stopPlayback();

        mOnCompletionListener = null;
        mOnBufferingUpdateListener = null;
        mOnSeekCompleteListener = null;
        mOnPreparedListener = null;
        mOnErrorListener = null;
        mOnInfoListener = null;
    }

    @Override
    public IMediaPlayer createPlayer() {
        IMediaPlayer mediaPlayer = super.createPlayer();
        if (mediaPlayer != null) {
            mediaPlayer.setVolume(leftVolume, rightVolume);
        }

        return mediaPlayer;
    }

    @Override
    public int getAudioSessionId() {
        return this.getId();
    }

    /**
     * 获取缓冲的时间
     */
    public int getBufferTimer() {
        if (mIsLive) {
            return 0;
        }
        return 3;
    }

    public float getSpeed() {
        if (mMediaPlayer != null && mMediaPlayer instanceof IjkMediaPlayer) {
            // This delegates only for an IjkMediaPlayer. With no player, or with another player
            // type, it reports 1.
            return ((IjkMediaPlayer) mMediaPlayer).getSpeed(0.0f);
        }

        return 1;
    }

    public String getVideoPath() {
        return videoPath;
    }

    @Override
    protected void mediaControllerHide() {
        if (mediaController != null) {
            mediaController.hide();
        }
    }

    @Override
    protected void mediaControllerShow() {
        if (mediaController != null) {
            // A controller that is already showing is hidden first, so show() always runs on a
            // hidden controller.
            if (mediaController.isShowing()) {
                mediaController.hide();
            }
            mediaController.show();
        }

    }

    @Override
    protected void mediaControllerShow(int timeout) {
        if (mediaController != null) {
            mediaController.show(timeout);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Unlike TFVideoPlayer.onTouchEvent, this also requires autoPlay. Returning false leaves
        // the event unconsumed.
        if (autoPlay && isInPlaybackState() && mediaController != null) {
            toggleMediaControlsVisiblity();
        }

        return false;
    }

    @Override
    public void pause() {
        // A visible buffering indicator is hidden even when nothing is playing.
        if (mMediaBufferingIndicator != null && mMediaBufferingIndicator.getVisibility() == View.VISIBLE) {
            mMediaBufferingIndicator.setVisibility(View.GONE);
        }

        if (isInPlaybackState() && mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
            // The current state changes only when the player actually paused, but the target state
            // is set to 4 in every case.
            mCurrentState = 4;
        }

        mTargetState = 4;
    }

    public void setMediaBufferingIndicator(View mediaBufferingIndicator) {
        // The previous indicator is hidden before it is replaced, so it does not stay on screen.
        if (mMediaBufferingIndicator != null) {
            mMediaBufferingIndicator.setVisibility(View.GONE);
        }
        mMediaBufferingIndicator = mediaBufferingIndicator;
    }

    public void setMediaController(MediaController mediaController) {
        // The old controller is hidden. attachMediaController links the new one only if a player
        // already exists.
        if (this.mediaController != null) {
            this.mediaController.hide();
        }
        this.mediaController = mediaController;
        attachMediaController();
    }

    @Override
    protected void setMediaControllerEnable(boolean enable) {
        if (mediaController != null) {
            mediaController.setEnabled(enable);
        }
    }

    @Override
    public void setOnInfoListener(IMediaPlayer.OnInfoListener onInfoListener) {
        userInfoListener = onInfoListener;
    }

    @Override
    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener onPreparedListener) {
        userPreparedListener = onPreparedListener;
    }

    public void setSpeed(float speed) {
        if (mMediaPlayer != null && mMediaPlayer instanceof IjkMediaPlayer) {
            ((IjkMediaPlayer) mMediaPlayer).setSpeed(speed);
        }
    }

    @Override
    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
        super.setVideoPath(videoPath);
    }

    public void setVideoScaleMode(int scaleMode) {
        this.scaleMode = scaleMode;

        // Mode 1 maps to aspect ratio 0 and mode 2 to aspect ratio 1. Any other value is stored
        // but keeps the current ratio, which is still reapplied to the render view.
        switch (this.scaleMode) {
            case 1: {
                mCurrentAspectRatio = 0;
                break;
            }

            case 2: {
                mCurrentAspectRatio = 1;
                break;
            }
        }

        if (mRenderView != null) {
            mRenderView.setAspectRatio(mCurrentAspectRatio);
        }

    }

    @Override
    protected void setVideoURI(Uri videoUri, Map<String, String> headers) {
        mUri = videoUri;
        mHeaders = headers;
        // Every new source starts from position 0.
        mSeekWhenPrepared = 0;

        if (mMediaBufferingIndicator != null) {
            mMediaBufferingIndicator.setVisibility(View.VISIBLE);
        }

        // Sends 701, the same code VideoInfoListener sends on buffering start.
        // VideoPreparedListener later sends 702.
        if (ListenerManager.getInstance().isContainsListener("playerLoadStateChangeListener")) {
            ((OnPlayerLoadStateChangeListener) ListenerManager.getInstance().getListener("playerLoadStateChangeListener")).onPlayerLoadStateChange(701);
        }

        openVideo();
        requestLayout();
        invalidate();
    }

    @Override
    public void start() {
        // Before the player is ready, only the indicator is shown, and the target state of 3
        // records the request.
        if (isInPlaybackState()) {
            mMediaPlayer.start();
            mCurrentState = 3;
        } else {
            if (mMediaBufferingIndicator != null) {
                mMediaBufferingIndicator.setVisibility(View.VISIBLE);
            }
        }
        mTargetState = 3;
    }

    @Override
    public void toggleMediaControlsVisiblity() {
        if (mediaController == null) {
            return;
        }

        if (mediaController.isShowing()) {
            mediaController.hide();
            return;
        }
        mediaController.show();
    }


}
