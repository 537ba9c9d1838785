/*
 * Drives on-demand playback on top of BaseSdk. initSdk builds the video and whiteboard presenters,
 * gives the whiteboard and an init listener to the PlaybackManager singleton, and installs
 * internal time and status listeners. onResume starts a local web server for offline files and
 * loads data once; PlaybackManager's init result then starts playback. Seeks and pause/resume
 * requests are debounced by 500 ms timers that read and write the package-private fields here, so
 * those fields are state shared with PauseSyncTimer, SeekCountDownTimer and the listener classes.
 */
package com.zalrerex.sdk;

import android.os.CountDownTimer;
import android.view.ViewGroup;

import com.zalrerex.sdk.config.MtConfig;
import com.zalrerex.sdk.data.PlaybackDataManage;
import com.zalrerex.sdk.event.OnGetNetworkChoicesCallback;
import com.zalrerex.sdk.event.OnSetNetworkCallback;
import com.zalrerex.sdk.event.OnVideoStatusChangeListener;
import com.zalrerex.sdk.event.PlaybackListener;
import com.zalrerex.sdk.event.PlaybackOperatorsDispatcher;
import com.zalrerex.sdk.log.ZalreRexLogger;
import com.zalrerex.sdk.module.NetItem;
import com.zalrerex.sdk.module.NetWorkEntity;
import com.zalrerex.sdk.module.PlaybackInfo;
import com.zalrerex.sdk.offline.OfflineConfig;
import com.zalrerex.sdk.offline.server.LocalWebServer;
import com.zalrerex.sdk.presenter.IPlaybackPresenter;
import com.zalrerex.sdk.presenter.WhiteboardPresenterImpl;
import com.zalrerex.sdk.presenter.playback.PlaybackManager;
import com.zalrerex.sdk.presenter.playback.PlaybackVideoViewPresenterImpl;

import java.io.IOException;
import java.util.List;

public class PlaybackPresenterImpl extends BaseSdk implements IPlaybackPresenter {
    PlaybackListener playbackListener = null;/*点播监听器*/
    boolean paused = false;/*视频暂停标识*/
    private boolean started = false;/*点播是否已经开始*/
    private boolean serverStarted = false;/*本地服务器开启标识*/
    /** 暂停进入后台时,记录暂停时间的位置,用来就解决后台返回时,SDK不会seekTo到之前的位置*/
    int pausedPosition = 0;
    /**
     * Seek target in milliseconds, set by the seek methods and reset to 0 once applied.
     */
    private int pendingSeekTime = 0;
    /**
     * Lets the first onResume skip the seek-and-play restore, since nothing has played yet.
     */
    private boolean firstStart = true;

    /** 点播管理器,处理点播业务逻辑 */
    PlaybackManager playbackManager;
    private LocalWebServer localServer;/*本地服务器监听离线下载视频时的播放请求*/
    /** 控制多次拖动间隔500ms,最终只生效一次拖动事件 */
    CountDownTimer seekTimer;
    /** 控制暂停值较异步,保证多次暂停,最终只执行一次暂停*/
    CountDownTimer pauseTimer;

    /**
     * State applied at the start of a pause/resume burst; PauseSyncTimer compares it with paused
     * when the burst ends.
     */
    boolean pauseRequested = false;/*是否触发了暂停*/

    public PlaybackPresenterImpl(ViewGroup pptContainer, ViewGroup videoContainer, String token) {
        initSdk(pptContainer, videoContainer, token);
    }

    /**
     * Field initializers run before the constructor body, so these listeners already exist when
     * the constructor's initSdk call passes them on.
     */
    private PlaybackOperatorsDispatcher operatorsDispatcher = new PlaybackInitListener(this);

    private PlaybackVideoViewPresenterImpl.OnUpdatePlayTimeListener updatePlayTimeListener = new PlaybackTimeListener(this);

    private OnVideoStatusChangeListener internalStatusListener = new PlaybackStatusListener(this);
    /**
     * External listener; PlaybackStatusListener forwards every status except 4 to it.
     */
    OnVideoStatusChangeListener videoStatusListener;

    /**
     * 暂停播放并记录暂停位置
     */
    final void pausePlayer() {
        // Stores the position returned by pause so onResume can seek back to it.
        pausedPosition = videoPresenter.pause();
    }

    /**
     * 应用seek操作
     */
    final void applyPendingSeek() {
        if (videoPresenter == null)
            return;

        //没有加载回放
        if ((int) PlaybackInfo.getInstance().getDurationLong() * 1000 <= 0)
            return;

        videoPresenter.seekTo(pendingSeekTime);
        pendingSeekTime = 0;
    }

    private void startPauseTimer() {
        // PauseSyncTimer ignores these arguments and always uses 500 ms.
        pauseTimer = new PauseSyncTimer(this,500, 500);
        pauseTimer.start();
    }

    @Override
    public final void refresh() {
        // Releases the loaded data and stops the video before reloading, so the reload starts from
        // an empty state.
        PlaybackDataManage.getInstance().releaseAll();

        if (videoPresenter != null)
            videoPresenter.stop();

        loadData();
    }

    @Override
    public final void switchNetwork(int type, NetItem item, OnSetNetworkCallback callback) {
        ((PlaybackVideoViewPresenterImpl) videoPresenter).setNetWork(type);
        if (callback != null)
            callback.onSwitchSuccess();
    }

    @Override
    public final void initSdk(ViewGroup pptContainer, ViewGroup videoContainer, String accessToken) {
        super.initSdk(pptContainer, videoContainer, accessToken);

        playbackManager = PlaybackManager.getInstance();

        ZalreRexLogger.i("点播初始化");
        videoPresenter = new PlaybackVideoViewPresenterImpl(context);
        whiteboardPresenter = new WhiteboardPresenterImpl(context);
        cameraForced = true;
        playbackManager.init(whiteboardPresenter, operatorsDispatcher);

        //设置视频进度监听
        ((PlaybackVideoViewPresenterImpl) videoPresenter).setOnUpdatePlayTimeListener(updatePlayTimeListener);

        initViews(pptContainer, videoContainer);

        // super is used because this class's own setVideoStatusListener only stores the external
        // listener; the internal one registered here forwards to it.
        super.setVideoStatusListener(internalStatusListener);
    }

    @Override
    final void initLive() {
        playbackManager.initPlayback(context, token);
    }

    @Override
    final void setDefaultPlayType() {
        MtConfig.playType = MtConfig.TYPE_PLAYBACK;
    }

    public final void startLocalServer() {
        try {
            // A new server resets serverStarted; start is skipped while it is already running, so
            // repeated onResume calls do not start it twice.
            if (localServer == null) {
                //启动本地服务器,监听离线下载视频的播放请求
                localServer = new LocalWebServer(OfflineConfig.localHost, OfflineConfig.localPort, context);
                serverStarted = false;
            }
            if (!serverStarted) {
                ZalreRexLogger.i("启动本地服务器");
                localServer.start();
                serverStarted = true;
            }
        } catch (IOException e) {
            e.printStackTrace();
            ZalreRexLogger.e(null, e);
        }
    }

    @Override
    public final void getNetworkChoices(OnGetNetworkChoicesCallback callback) {
        if (callback == null)
            return;

        NetWorkEntity entity = ((PlaybackVideoViewPresenterImpl) videoPresenter).getNetWork();

        // A null entity is reported as an error through the callback rather than passed on.
        if (entity == null) {
            callback.onGetChoicesError("获取不到数据");
            return;
        }

        callback.onGetChoicesSuccess(entity);
    }

    @Override
    public void setFilterQuestionFlag(boolean flag) {
        playbackManager.setFilterQuestionFlag(flag);
    }

    @Override
    public void setPlaybackListener(PlaybackListener playbackListener) {
        this.playbackListener = playbackListener;
    }

    protected final void startPlayback() {
        videoPresenter.play();
        if (playbackListener != null) {
            playbackListener.initSuccess();
        }
    }

    //更新accesstoken,并重新加载数据
    public final void setPlaybackId(String accessToken) {
        // The new token is stored before loadData, which reloads with it after the old video is
        // stopped and the data cleared.
        this.token = accessToken;
        if (videoPresenter != null)
            videoPresenter.stop();
        PlaybackDataManage.getInstance().clear();
        loadData();
    }

    @Override
    public final void setVideoStatusListener(OnVideoStatusChangeListener videoStatusListener) {
        this.videoStatusListener = videoStatusListener;//加入外部的listener
    }

    @Override
    public void setPlaybackNetworkLine(String lineId) {
        ZalreRexLogger.i("切换视频路线id：" + lineId);
        ((PlaybackVideoViewPresenterImpl) videoPresenter).switchVideoLine(lineId);
    }

    @Override
    public void setPlaybackPlaySpeed(float playSpeed) {
        ZalreRexLogger.i("点播视频播放速度：" + playSpeed);
        ((PlaybackVideoViewPresenterImpl) videoPresenter).setPlaySpeed(playSpeed);
    }

    @Override
    public List<String> getPlaybackNetworkLines() {
        return ((PlaybackVideoViewPresenterImpl) videoPresenter).getVideoSwitchLines();
    }

    @Override
    public float getPlaybackPlaySpeed() {
        return ((PlaybackVideoViewPresenterImpl) videoPresenter).getPlaySpeed();
    }

    @Override
    public final void onResume() {
        //重启本地服务器
        startLocalServer();
        super.onResume();
        // After the first resume, returning to the foreground seeks back to pausedPosition and
        // plays; with autoStart off it returns early, also skipping the one-time loadData below.
        if (firstStart) {
            firstStart = false;
        } else {
            if (!autoStart) {
                return;
            }
            videoPresenter.seekTo(pausedPosition);
            videoPresenter.play();
        }

        // Loads data only once per release cycle; release2 resets started.
        if (!started) {
            loadData();
            started = true;
        }
    }

    @Override
    public final void stopStatistics() {
        // With autoStart off nothing is stopped: the server keeps running and the position is not
        // recorded.
        if (!autoStart) {
            return;
        }

        super.stopStatistics();

        // Stopping the server clears serverStarted so startLocalServer starts it again on the next
        // onResume.
        if (localServer != null && serverStarted) {
            localServer.stop();
            serverStarted = false;
        }
        pausePlayer();
    }

    @Override
    public final void release2() {
        super.release2();

        PlaybackInfo.getInstance().destroy();
        playbackManager.release();

        if (localServer != null) {
            localServer.closeAllConnections();
            localServer = null;
        }

        if (playbackListener != null) playbackListener = null;

        // Clearing started makes the next onResume load data again.
        started = false;
    }

    @Override
    public void playbackSeekTo(long second) {
        // Seconds become milliseconds, e.g. 75 becomes 75000.
        pendingSeekTime = (int) (second * 1000);

        // Each call restarts the same 500 ms timer, so in a burst of seeks only the last target is
        // applied.
        if (seekTimer != null) {
            seekTimer.cancel();
        } else {
            seekTimer = new SeekCountDownTimer(this, 500, 500);
        }

        seekTimer.start();
    }

    @Override
    public void playbackImmediatelySeekTo(long second) {
        pendingSeekTime = (int) (second * 1000);
        // Skips the timer and seeks at once, subject to the same loaded-duration check.
        applyPendingSeek();
    }

    @Override
    public void playbackStop() {
        if (videoPresenter != null)
            videoPresenter.stop();
    }

    @Override
    public void replayVideo() {
        videoPresenter.play();
    }

    @Override
    public void playbackPauseVideo() {
        // paused always holds the latest request; PauseSyncTimer acts on it when the burst ends.
        paused = true;

        // 移除上次操作的同步延迟操作（更改暂停值）
        if (pauseTimer != null) {
            pauseTimer.cancel();
            pauseTimer.start();
        } else {
            // The first request of a burst pauses at once and records that in pauseRequested.
            pauseRequested = true;
            pausePlayer();
            startPauseTimer();
        }
    }

    @Override
    public void playbackResumeVideo() {
        paused = false;

        // 移除上次操作的同步延迟操作（更改暂停值）
        if (pauseTimer != null) {
            pauseTimer.cancel();
            pauseTimer.start();
        } else {
            // Playback restarts only when the timer fires: PauseSyncTimer sees both flags false
            // and calls play.
            pauseRequested = false;
            videoPresenter.pause();
            startPauseTimer();
        }
    }
}
