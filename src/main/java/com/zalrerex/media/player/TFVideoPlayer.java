/*
 * A black FrameLayout that holds one centred TFVideoView and exposes it through the IPlayer and
 * MediaPlayerControl calls, keeping a PlaybackReporter in step with each change of state.
 * setDataSource checks the URL and the network, then asks VideoInfoLoader to validate the URL. The
 * answer returns through PlayerValidateCallback and ValidateResultTask on this view's handler,
 * which either sets the view's path or calls the live-not-found or validate-fail listener. App id,
 * access key and live mode are kept in static PlayerConfig fields, so every player in the process
 * shares them.
 */
package com.zalrerex.media.player;

import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.MediaController;

import com.zalrerex.media.player.config.PlayerConfig;
import com.zalrerex.media.player.net.VideoInfoLoader;
import com.zalrerex.media.player.report.PlaybackReporter;
import com.zalrerex.media.player.report.ReporterFactory;
import com.zalrerex.media.player.interfaces.IPlayer;
import com.zalrerex.media.player.interfaces.OnLiveNotFoundListener;
import com.zalrerex.media.player.interfaces.ValidateFailListener;
import com.zalrerex.sdk.consts.ValidateFailCosts;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class TFVideoPlayer extends FrameLayout implements MediaController.MediaPlayerControl, IPlayer {
    OnLiveNotFoundListener liveNotFoundListener;
    /**
     * Bound to the thread that builds the view. Validation results are posted here, and release()
     * clears whatever is still queued.
     */
    Handler handler = new Handler();
    /**
     * Records whether onPause stopped active playback, so that onResum restarts only what was
     * playing.
     */
    private boolean resumeOnPlay = false;
    TFVideoView videoView;
    PlaybackReporter reporter;
    ValidateFailListener validateFailListener;

    public TFVideoPlayer(Context context) {
        this(context, null);
    }

    public TFVideoPlayer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TFVideoPlayer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Each construction replaces the static reporter in PlayerConfig, so a later player
        // overwrites the one set by an earlier player.
        PlayerConfig.reporter = ReporterFactory.create(getContext());

        setBackgroundColor(Color.BLACK);

        videoView = new TFVideoView(getContext());
        // Set to false instead of its default of true. In TFVideoView this flag also gates
        // toggling the controller by touch.
        videoView.autoPlay = false;
        //把宿主View放中间
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER;
        videoView.setLayoutParams(params);
        addView(videoView);

        //初始化上报
        reporter = new PlaybackReporter();
    }

    @Override
    public boolean canPause() {
        return videoView.canPause();
    }

    @Override
    public boolean canSeekBackward() {
        return videoView.canSeekBackward();
    }

    @Override
    public boolean canSeekForward() {
        return videoView.canSeekForward();
    }

    @Override
    public int getAudioSessionId() {
        return videoView.getId();
    }

    @Override
    public int getBufferPercentage() {
        return videoView.getBufferPercentage();
    }

    @Override
    public int getCurrentPosition() {
        return videoView.getCurrentPosition();
    }

    @Override
    public int getDuration() {
        return videoView.getDuration();
    }

    @Override
    public boolean isLive() {
        return PlayerConfig.live;
    }

    @Override
    public boolean isPlaying() {
        return videoView.isPlaying();
    }

    @Override
    public void onPause() {
        if (videoView != null) {
            resumeOnPlay = videoView.isPlaying();

            if (resumeOnPlay) {
                // A live stream is stopped instead of paused. onResum calls start() on the view in
                // both cases.
                if (isLive()) {
                    videoView.stopVideo();
                } else {
                    videoView.pause();
                }
            }
        }

        if (reporter != null) {
            reporter.pause();
        }
    }

    @Override
    public void onResum() {
        if (videoView != null) {
            if (resumeOnPlay) {
                videoView.start();
            }
        }

        if (reporter != null) {
            reporter.resume();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A touch toggles the controller only once the view is in a playback state. Returning
        // false leaves the event unconsumed.
        if (videoView.isInPlaybackState()) {
            videoView.toggleMediaControlsVisiblity();
        }

        return false;
    }

    @Override
    public void pause() {
        reporter.changeState(2);
        if (videoView.isPlaying()) {
            videoView.pause();
        }
    }

    @Override
    public void release() {
        if (videoView != null) {
            // The view is removed, released and dropped. Most other methods use videoView without
            // a null check, so they must not be called after release().
            removeView(videoView);
            videoView.releasePlayer();
            videoView = null;
        }

        if (handler != null) {
            // A null token removes every pending callback and message, so any validation result
            // still queued is dropped.
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void seekTo(int msec) {
        // Only a seek made while playing sets state 4. SeekCompleteForwarder then sets state 1 or
        // 2.
        if (isPlaying()) {
            reporter.changeState(4);
        }
        videoView.seekTo(msec);
    }

    @Override
    public IPlayer setAccessKey(String accessKey) {
        // Stored in static PlayerConfig, so the value applies to every player instance, as the app
        // id does.
        PlayerConfig.accessKey = accessKey;
        return this;
    }

    @Override
    public IPlayer setAppId(String appId) {
        PlayerConfig.appId = appId;
        return this;
    }

    @Override
    public IPlayer setAutoPlay(boolean autoPlay) {
        videoView.setAutoPlay(autoPlay);
        return this;
    }

    @Override
    public void setBufferingIndicator(View view) {
        if (view != null) {
            videoView.setMediaBufferingIndicator(view);
        }
    }

    @Override
    public void setDataSource(final String url) {
        // The reporter is reset before any check runs, so even a rejected URL clears the previous
        // session's report state.
        reporter.reset();

        // A null or empty URL fails with 1004, and no network request is made.
        if (TextUtils.isEmpty(url)) {
            if (validateFailListener != null) {
                validateFailListener.onValidataFail(1004, ValidateFailCosts.DATASOURCE_VALUE_IS_NULL);
            }
            return;
        }

        ConnectivityManager connectivity = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean flag = false;
        // Any null, unavailable or disconnected active network counts as no network and ends with
        // 10002.
        if (connectivity != null && connectivity.getActiveNetworkInfo() != null && connectivity.getActiveNetworkInfo().isAvailable() && connectivity.getActiveNetworkInfo().isConnected()) {
            flag = true;
        }

        if (!flag) {
            if (validateFailListener != null) {
                validateFailListener.onValidataFail(10002, ValidateFailCosts.NETWORK_NOT_AVAIlABLE);
            }
            return;
        }

        // The call is asynchronous. The loader answers through PlayerValidateCallback, which posts
        // to the handler, so setVideoPath runs later on the handler's thread.
        VideoInfoLoader.load(url, new PlayerValidateCallback(this, url));
    }

    @Override
    public IPlayer setIsLive(boolean isLive) {
        videoView.setIsLive(isLive);
        // Also written to static PlayerConfig, which isLive() reads, so the live flag is shared
        // across players.
        PlayerConfig.live = isLive;
        return this;
    }

    @Override
    public void setMediaController(MediaController mediaController) {
        videoView.setMediaController(mediaController);
    }

    @Override
    public void setMute(boolean isMute) {
        // Mute sets a gain of 0 on both channels. Unmute sets a gain of 1 rather than restoring
        // the previous volume.
        if (isMute) {
            videoView.setChannelVolume(0, 0);
        } else {
            videoView.setChannelVolume(1, 1);
        }

    }

    @Override
    public void setOnBufferingUpdateListener(IMediaPlayer.OnBufferingUpdateListener onBufferingUpdateListener) {
        videoView.setOnBufferingUpdateListener(onBufferingUpdateListener);
    }

    @Override
    public void setOnCompletionListener(IMediaPlayer.OnCompletionListener listener) {
        videoView.setOnCompletionListener(new CompletionForwarder(this, listener));
    }

    @Override
    public void setOnErrorListener(IMediaPlayer.OnErrorListener listener) {
        videoView.setOnErrorListener(new ErrorForwarder(this, listener));
    }

    @Override
    public void setOnInfoListener(IMediaPlayer.OnInfoListener onInfoListener) {
        videoView.setOnInfoListener(onInfoListener);
    }

    @Override
    public void setOnLiveNotFoundListener(OnLiveNotFoundListener listener) {
        this.liveNotFoundListener = listener;
    }

    @Override
    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener preparedListener) {
        // TFVideoView stores this as its user listener, and its internal VideoPreparedListener
        // calls that listener first on prepare.
        videoView.setOnPreparedListener(new PreparedForwarder(this, preparedListener));
    }

    @Override
    public void setOnSeekCompleteListener(IMediaPlayer.OnSeekCompleteListener listener) {
        videoView.setOnSeekCompleteListener(new SeekCompleteForwarder(this, listener));
    }

    @Override
    public void setValidateFailListener(ValidateFailListener listener) {
        this.validateFailListener = listener;
    }

    @Override
    public IPlayer setVideoScaleMode(int scaleMode) {
        videoView.setVideoScaleMode(scaleMode);
        return this;
    }

    @Override
    public void setVolume(float volume) {
        videoView.setChannelVolume(volume, volume);
    }

    @Override
    public void setVolume(float leftVolume, float rightVolume) {
        videoView.setChannelVolume(leftVolume, rightVolume);
    }

    @Override
    public void start() {
        // The view starts before the reporter updates. The first start after a reset opens a
        // report with the view's path, and later starts only change the state to 1.
        videoView.start();

        if (reporter.isStarted()) {
            reporter.changeState(1);
        } else {
            reporter.startPlay(videoView.getVideoPath(), 1);
        }
    }

    @Override
    public void stop() {
        // report(0) runs before reset, so the reporter still holds the session when it reports.
        // The view is stopped last.
        reporter.report(0);
        reporter.reset();
        videoView.stopVideo();
    }
}
