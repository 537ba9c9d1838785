/*
 * Stand-in for ijkplayer's IjkVideoView (ijkplayer is served by no registry): a FrameLayout that
 * opens an IMediaPlayer for a URI, keeps the play state (-1 error, 0 idle, 1 preparing, 2 prepared,
 * 3 playing, 4 paused, 5 completed) and passes the player's events to its listeners, with the
 * fields and hooks that TFVideoView reads and overrides. It renders no picture (mRenderView stays
 * null); the media controller is left to the subclass's hooks.
 */
package tv.danmaku.ijk.media.widget.media;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.MediaController;

import java.util.Map;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class IjkVideoView extends FrameLayout implements MediaController.MediaPlayerControl {
    private static final int STATE_ERROR = -1;
    private static final int STATE_IDLE = 0;
    private static final int STATE_PREPARING = 1;
    private static final int STATE_PREPARED = 2;
    private static final int STATE_PLAYING = 3;
    private static final int STATE_PAUSED = 4;
    private static final int STATE_PLAYBACK_COMPLETED = 5;

    public IMediaPlayer mMediaPlayer;
    public View mMediaBufferingIndicator;
    protected IMediaPlayer.OnPreparedListener mOnPreparedListener;
    protected IMediaPlayer.OnInfoListener mOnInfoListener;
    protected IMediaPlayer.OnCompletionListener mOnCompletionListener;
    protected IMediaPlayer.OnBufferingUpdateListener mOnBufferingUpdateListener;
    protected IMediaPlayer.OnSeekCompleteListener mOnSeekCompleteListener;
    protected IMediaPlayer.OnErrorListener mOnErrorListener;
    protected boolean mIsLive;
    protected int mCurrentState = STATE_IDLE;
    protected int mTargetState = STATE_IDLE;
    protected int mCurrentAspectRatio;
    protected IRenderView mRenderView;
    protected Uri mUri;
    protected Map<String, String> mHeaders;
    protected int mSeekWhenPrepared;
    private boolean mAutoPlay;
    private int mReconnectMaxNum;
    private int mReconnectCount;
    private int mCurrentBufferPercentage;

    public IjkVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setVideoPath(String path) {
        setVideoURI(Uri.parse(path));
    }

    public void setVideoURI(Uri uri) {
        setVideoURI(uri, null);
    }

    protected void setVideoURI(Uri uri, Map<String, String> headers) {
        mUri = uri;
        mHeaders = headers;
        mSeekWhenPrepared = 0;
        openVideo();
        requestLayout();
        invalidate();
    }

    public void setAutoPlay(boolean autoPlay) {
        mAutoPlay = autoPlay;
    }

    public void setIsLive(boolean isLive) {
        mIsLive = isLive;
    }

    /**
     * How many times an error reopens the source before it reaches the error listener.
     */
    public void setReconnectMaxNum(int reconnectMaxNum) {
        mReconnectMaxNum = reconnectMaxNum;
    }

    public IMediaPlayer createPlayer() {
        return new IjkMediaPlayer();
    }

    /**
     * Opens the player as soon as a URI is set; ijkplayer's own view waits until its render
     * surface exists and requests audio focus here, neither of which this stub does.
     */
    protected void openVideo() {
        if (mUri == null) {
            return;
        }
        releasePlayer();
        if (mAutoPlay) {
            mTargetState = STATE_PLAYING;
        }
        mCurrentBufferPercentage = 0;
        mMediaPlayer = createPlayer();
        mMediaPlayer.setOnPreparedListener(mp -> onPlayerPrepared());
        mMediaPlayer.setOnCompletionListener(mp -> onPlayerCompletion());
        mMediaPlayer.setOnBufferingUpdateListener((mp, percent) -> {
            mCurrentBufferPercentage = percent;
            if (mOnBufferingUpdateListener != null) {
                mOnBufferingUpdateListener.onBufferingUpdate(mp, percent);
            }
        });
        mMediaPlayer.setOnSeekCompleteListener(mp -> {
            if (mOnSeekCompleteListener != null) {
                mOnSeekCompleteListener.onSeekComplete(mp);
            }
        });
        mMediaPlayer.setOnErrorListener((mp, what, extra) -> onPlayerError(what, extra));
        mMediaPlayer.setOnInfoListener((mp, what, extra) -> mOnInfoListener != null && mOnInfoListener.onInfo(mp, what, extra));
        try {
            mMediaPlayer.setDataSource(getContext(), mUri, mHeaders);
            mMediaPlayer.prepareAsync();
            mCurrentState = STATE_PREPARING;
            attachMediaController();
        } catch (Exception e) {
            // A real player reports a bad source later, from its event loop, and not once released.
            IMediaPlayer failed = mMediaPlayer;
            new Handler(Looper.getMainLooper()).post(() -> {
                if (mMediaPlayer == failed) {
                    onPlayerError(IMediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
                }
            });
        }
    }

    private void onPlayerPrepared() {
        mCurrentState = STATE_PREPARED;
        mReconnectCount = 0;
        if (mOnPreparedListener != null) {
            mOnPreparedListener.onPrepared(mMediaPlayer);
        }
        setMediaControllerEnable(true);
        int seekToPosition = mSeekWhenPrepared;
        if (seekToPosition != 0) {
            seekTo(seekToPosition);
        }
        if (mTargetState == STATE_PLAYING) {
            start();
            mediaControllerShow();
        } else if (!isPlaying() && (seekToPosition != 0 || getCurrentPosition() > 0)) {
            mediaControllerShow(0);
        }
    }

    private void onPlayerCompletion() {
        mCurrentState = STATE_PLAYBACK_COMPLETED;
        mTargetState = STATE_PLAYBACK_COMPLETED;
        mediaControllerHide();
        if (mOnCompletionListener != null) {
            mOnCompletionListener.onCompletion(mMediaPlayer);
        }
    }

    /**
     * With no error listener the error ends here silently, and the listener's return value is
     * ignored; ijkplayer's own view shows an error dialog when no listener handles it.
     */
    private boolean onPlayerError(int what, int extra) {
        if (mReconnectCount < mReconnectMaxNum) {
            mReconnectCount++;
            openVideo();
            return true;
        }
        mReconnectCount = 0;
        mCurrentState = STATE_ERROR;
        mTargetState = STATE_ERROR;
        mediaControllerHide();
        if (mOnErrorListener != null) {
            mOnErrorListener.onError(mMediaPlayer, what, extra);
        }
        return true;
    }

    private void releasePlayer() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
            mCurrentState = STATE_IDLE;
        }
    }

    public void stopPlayback() {
        releasePlayer();
        mTargetState = STATE_IDLE;
    }

    public boolean isInPlaybackState() {
        return mMediaPlayer != null && mCurrentState != STATE_ERROR && mCurrentState != STATE_IDLE
                && mCurrentState != STATE_PREPARING;
    }

    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener l) {
        mOnPreparedListener = l;
    }

    public void setOnInfoListener(IMediaPlayer.OnInfoListener l) {
        mOnInfoListener = l;
    }

    public void setOnCompletionListener(IMediaPlayer.OnCompletionListener l) {
        mOnCompletionListener = l;
    }

    public void setOnBufferingUpdateListener(IMediaPlayer.OnBufferingUpdateListener l) {
        mOnBufferingUpdateListener = l;
    }

    public void setOnSeekCompleteListener(IMediaPlayer.OnSeekCompleteListener l) {
        mOnSeekCompleteListener = l;
    }

    public void setOnErrorListener(IMediaPlayer.OnErrorListener l) {
        mOnErrorListener = l;
    }

    protected void attachMediaController() {
    }

    protected void mediaControllerHide() {
    }

    protected void mediaControllerShow() {
    }

    protected void mediaControllerShow(int timeout) {
    }

    protected void setMediaControllerEnable(boolean enable) {
    }

    public void toggleMediaControlsVisiblity() {
    }

    @Override
    public void start() {
        if (isInPlaybackState()) {
            mMediaPlayer.start();
            mCurrentState = STATE_PLAYING;
        }
        mTargetState = STATE_PLAYING;
    }

    @Override
    public void pause() {
        if (isInPlaybackState() && mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
            mCurrentState = STATE_PAUSED;
        }
        mTargetState = STATE_PAUSED;
    }

    @Override
    public int getDuration() {
        return isInPlaybackState() ? (int) mMediaPlayer.getDuration() : -1;
    }

    @Override
    public int getCurrentPosition() {
        return isInPlaybackState() ? (int) mMediaPlayer.getCurrentPosition() : 0;
    }

    @Override
    public void seekTo(int msec) {
        if (isInPlaybackState()) {
            mMediaPlayer.seekTo(msec);
            mSeekWhenPrepared = 0;
        } else {
            mSeekWhenPrepared = msec;
        }
    }

    @Override
    public boolean isPlaying() {
        return isInPlaybackState() && mMediaPlayer.isPlaying();
    }

    @Override
    public int getBufferPercentage() {
        return mMediaPlayer != null ? mCurrentBufferPercentage : 0;
    }

    @Override
    public boolean canPause() {
        return true;
    }

    @Override
    public boolean canSeekBackward() {
        return true;
    }

    @Override
    public boolean canSeekForward() {
        return true;
    }

    @Override
    public int getAudioSessionId() {
        return 0;
    }
}
