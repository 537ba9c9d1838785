/*
 * Base of the player SDK: it places a web-view presenter for the PPT page and a video presenter,
 * live or playback, into caller-supplied containers. It keeps camera, voice-only and visibility
 * flags and uses them to choose how the video layer is shown. It also manages an optional loading
 * overlay with a periodic task, and a network receiver tied to onResume and onPause. init must run
 * first, because most public methods dereference the presenters without a null check. release
 * tears the presenters down and clears the context, and subclasses supply the abstract hooks such
 * as getMainBoardUrl and reload.
 */
package com.zalrerex.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.zalrerex.sdk.broadcast.NetStateReceiver;
import com.zalrerex.sdk.config.MtConfig;
import com.zalrerex.sdk.data.DataEventDispatcher;
import com.zalrerex.sdk.event.ErrorEvent;
import com.zalrerex.sdk.event.IMtEventListener;
import com.zalrerex.sdk.event.OnVideoChangeListener;
import com.zalrerex.sdk.event.OnVideoStatusChangeListener;
import com.zalrerex.sdk.http.QualityStatistical;
import com.zalrerex.sdk.offline.PlaybackResourceCache;
import com.zalrerex.sdk.presenter.PlaybackPresenter;
import com.zalrerex.sdk.presenter.VideoViewPresenterImpl;
import com.zalrerex.sdk.presenter.WebViewPresenterImpl;
import com.zalrerex.sdk.widget.MtVideoView;
import com.zalrerex.utils.MResource;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * 播放器基础类
 */

public abstract class BasicSdk {
    /**
     * When true, resolveVideoDisplay never switches to voice-only, hideVideo and showVideo always
     * call through to the view, and onStop skips resetting the video view.
     */
    protected boolean isKeepVideo = false;
    protected boolean isVoiceOnly = false;
    /**
     * Static, so it is shared by every instance; release resets it to false.
     */
    public static boolean isCameraStart = false;
    public static boolean isShareDesktop = false;
    /**
     * Set true by onlyPicture, ordinaryShowVideo and showVideoView, and false by onlyVoice,
     * hideVideoView and videoStop.
     */
    protected boolean videoVisible = true;
    protected boolean useDefaultLoading = false;
    protected Context context;
    private ViewGroup pptContainer;
    protected VideoViewPresenterImpl videoPresenter;
    protected WebViewPresenterImpl webPresenter;
    private NetStateReceiver netStateReceiver;
    protected IMtEventListener eventListener;
    /**
     * While true, loadMainBoard does nothing; release clears it.
     */
    private boolean kicked = false;
    /**
     * While true, updateVideoEnabled leaves videoEnabled unchanged.
     */
    protected boolean isBusy = false;
    protected DataEventDispatcher dataManager;
    protected boolean videoEnabled = false;
    public int defaultOrient = -1;
    protected boolean autoPlay = true;
    /**
     * Guards the container rebinding in exchangeVideoAndPpt, setPptViewContainer and
     * setVideoViewContainer.
     */
    private Object lock = new Object();
    protected OnVideoStatusChangeListener videoStatusListener;
    protected String token;

    /**
     * These three handlers hold this instance; init attaches them to the presenters.
     */
    private View.OnKeyListener keyListener = new BackKeyListener(this);
    private MtVideoView.IMtVideoEvent videoEvent = new VideoEventHandler(this);
    public IMtEventListener mMtEventListener = new BasicSdkEventListener(this);

    Button refreshButton;
    ProgressBar progressBar;
    private RelativeLayout loadingLayout;
    /**
     * Created by showLoading and shut down by hideLoading; pollTask is never reset to null.
     */
    ScheduledExecutorService scheduler;
    ScheduledFuture<?> pollTask;

    // Used by the click listener. PlaybackSdk has a public showLoading of its own, so the private
    // one is reached through this static method.
    static void showLoading(BasicSdk sdk) {
        sdk.showLoading();
    }

    /**
     * 绑定视频到容器内
     *
     * @param viewContainer 容器
     */
    private void bindVideoContainer(ViewGroup viewContainer) {
        // The exception is thrown before the presenter is touched, so a null container leaves the
        // current binding in place.
        if (viewContainer == null) {
            throw new NullPointerException("Video view container can not be null");
        }

        videoPresenter.setVideoContainer(viewContainer);
    }

    /**
     * 切换为竖屏
     */
    void setPortraitOrientation() {
        // The cast requires the context to be an Activity; init takes the context from the PPT
        // container. The request is made only when the orientation differs.
        MtConfig.getInstance().isCameraFix = false;
        if (((Activity) context).getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            ((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * 设置PPT容器
     *
     * @param pptContainer ppt视图容器ViewGroup
     **/
    private void bindPptContainer(ViewGroup pptContainer) {
        // Rebinding the same container is a no-op, which avoids removing the web view and adding
        // it back.
        if (this.pptContainer != pptContainer) {
            webPresenter.removeFromContainer();
            webPresenter.setPPTContainer(pptContainer);
            this.pptContainer = pptContainer;
        }
    }

    /**
     * 切换为横屏
     */
    void setLandscapeOrientation() {
        MtConfig.getInstance().isCameraFix = true;
        if (((Activity) context).getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            ((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    /**
     * 更新视频在页面上的状态
     */
    private void updateVideoEnabled(boolean enabled) {
        if (!isBusy) {
            videoEnabled = enabled;
        }
    }

    /**
     * 显示LOADING框
     */
    private void showLoading() {
        // Detaching first keeps addView below from failing, because Android rejects adding a view
        // that already has a parent.
        removeLoadingView();

        // The layout is inflated once and then reused on later calls.
        if (loadingLayout == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            loadingLayout = (RelativeLayout) inflater.inflate(MResource.getLayout(context, "loading_layout"), null);

            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            loadingLayout.setLayoutParams(layoutParams);

            progressBar = (ProgressBar) loadingLayout.findViewById(MResource.getId(context, "progress"));
            refreshButton = (Button) loadingLayout.findViewById(MResource.getId(context, "refresh"));
            refreshButton.setOnClickListener(new ReloadClickListener(this));
        }

        loadingLayout.setVisibility(View.VISIBLE);
        // The overlay is attached only while a PPT container exists; release clears that
        // container.
        if (pptContainer != null) {
            pptContainer.addView(loadingLayout);
        }

        // A still-running reload poll and its scheduler are shut down before a new scheduler
        // replaces it.
        if (pollTask != null && !scheduler.isShutdown()) {
            scheduler.shutdownNow();
        }

        // The task first runs 20 seconds after scheduling and then every 20 seconds, until
        // hideLoading or the next showLoading shuts the scheduler down.
        Runnable task = new UiThreadRunner(this);
        scheduler = Executors.newSingleThreadScheduledExecutor();
        pollTask = scheduler.scheduleAtFixedRate(task, 20, 20, TimeUnit.SECONDS);
    }

    /**
     * 移除LOADING窗口
     */
    private void removeLoadingView() {
        if (loadingLayout != null && loadingLayout.getParent() != null) {
            ((ViewGroup) loadingLayout.getParent()).removeView(loadingLayout);
        }
    }

    /**
     * 停止共享桌面
     */
    protected final void stopDesktopShare() {
        // Mode 2 is the only mode in which desktop sharing is stopped and the flag cleared.
        if (MtConfig.getInstance().mode == 2) {
            videoPresenter.stopShareDesktop();
            isShareDesktop = false;
        }
    }

    abstract void onPageSeekTo(int position);

    /**
     * 播放视频
     *
     * @param url 视频地址
     */
    protected final void playVideo(String url) {
        // Display is resolved after starting playback, so the current camera and voice flags
        // decide the layer.
        videoPresenter.startVideo(url);
        resolveVideoDisplay();
    }

    /**
     * An empty hook that subclasses may override.
     */
    protected void onEventReceived(String event, Object data) {

    }

    /**
     * Nothing is done before init or after release, when dataManager is null. Dispatch exceptions
     * are printed and not rethrown.
     */
    protected void handleJsonData(JSONObject json) {
        if (dataManager != null) {
            try {
                dataManager.dispatchMessage(json);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    abstract void onVideoPlayingChanged(boolean videoPlaying);

    public void addVideoViewToContainer() {
        videoPresenter.addVideoViewToContainer();
    }

    /**
     * 根据摄像头和音频状态控制视频显示
     */
    protected final void resolveVideoDisplay() {
        // This acts only when voice-only is set or the camera is off. For example, voice-only with
        // the camera off and isKeepVideo false gives onlyVoice and disables video. Every other
        // case here, such as no voice-only with the camera off, shows ordinary video and enables
        // it. With the camera on and no voice-only, nothing changes.
        if (isVoiceOnly || !isCameraStart) {
            if (isVoiceOnly && !isCameraStart && !isKeepVideo) {
                onlyVoice();
                updateVideoEnabled(false);
            } else {
                ordinaryShowVideo();
                updateVideoEnabled(true);
            }
        }
    }

    abstract void onAudioStart(String streamId);

    protected final void applyDisplayMode() {
        // Voice-only with the camera off gives onlyVoice, and the camera on without voice-only
        // gives onlyPicture. Neither flag set stops the video, and both set changes nothing.
        if (isVoiceOnly && !BasicSdk.isCameraStart) {
            onlyVoice();
        } else if (!isVoiceOnly && BasicSdk.isCameraStart) {
            onlyPicture();
        } else if (!isVoiceOnly) {
            videoStop();
        }
    }

    abstract void callCameraStart();

    abstract void callInitFail(String msg);

    abstract void callLaunch();

    abstract void callVideoStop();

    public void clearWebView() {
        webPresenter.webviewClear();
    }

    /**
     * 停止播放器
     */
    protected final void stopPlayer() {
        if (videoPresenter != null) {
            videoPresenter.stop();
        }
    }

    protected final boolean isNormalMode() {
        // This returns false only in mode 2 once init has created the dispatcher.
        return MtConfig.getInstance().mode != 2 || dataManager == null;
    }

    /**
     * 视频和PPT画面切换
     */
    public void exchangeVideoAndPpt() {
        // The old video container is read before rebinding, so the PPT view lands where the video
        // was; both containers must exist.
        ViewGroup videoViewContainer = videoPresenter.getVideoViewContainer();
        if (videoViewContainer != null && pptContainer != null) {
            synchronized (lock) {
                bindVideoContainer(pptContainer);
                bindPptContainer(videoViewContainer);
            }
        }
    }

    protected final void hideLoading() {
        // The scheduler is shut down only if a poll was ever scheduled; the overlay is then hidden
        // and detached.
        if (pollTask != null) {
            scheduler.shutdownNow();
        }

        if (loadingLayout != null) {
            loadingLayout.setVisibility(View.GONE);
        }
        removeLoadingView();
    }

    protected final boolean checkVideoPlaying() {
        return videoPresenter.isVideoPlaying();
    }

    public long getVideoCurrentTime() {
        // Returns whole seconds of the current position, e.g. 12345 ms gives 12.
        return videoPresenter.getCurrentPosition() / 1000;
    }

    abstract void onConnectNetFail();

    /**
     * 视频不显示
     */
    public void hideVideo() {
        // videoEnabled is cleared every time, but the view is hidden only if it is visible or
        // isKeepVideo is set.
        videoEnabled = false;
        if (videoVisible || isKeepVideo) {
            hideVideoView();
        }
    }

    /**
     * 隐藏视频显示层
     */
    public void hideVideoView() {
        videoPresenter.hideVideoView();
        videoVisible = false;
    }

    abstract void onInitStart();

    /**
     * 初始化
     *
     * @param pptContainer   ppt显示层容器
     * @param videoContainer 视频显示层容器
     * @param authType       模式
     * @param token          令牌
     */
    public void init(ViewGroup pptContainer, ViewGroup videoContainer, int authType, String token) {
        // Both containers are checked before any state changes.
        if (videoContainer == null) {
            throw new NullPointerException("Video view container can not null");
        }

        if (pptContainer == null) {
            throw new NullPointerException("ppt view container can not null");
        }

        // The context and mode are set before onInitStart. On a first init the presenters do not
        // exist yet when onInitStart runs.
        this.context = pptContainer.getContext();
        MtConfig.getInstance().mode = authType;
        this.token = token;
        onInitStart();
        this.webPresenter = new WebViewPresenterImpl(this.context);
        webPresenter.initWebView();
        webPresenter.setPPTContainer(pptContainer);
        this.pptContainer = pptContainer;
        // TYPE_LIVE selects the live presenter; any other play type uses the playback presenter.
        if (MtConfig.getInstance().playType == MtConfig.TYPE_LIVE) {
            this.videoPresenter = new VideoViewPresenterImpl(this.context);
        } else {
            this.videoPresenter = new PlaybackPresenter(this.context);
        }

        videoPresenter.initVideoView();
        videoPresenter.setVideoContainer(videoContainer);
        // The PPT container also hosts the desktop-share video.
        videoPresenter.setDesktopVideoContainer(pptContainer);

        dataManager = new DataEventDispatcher(this, this.context);
        // Listeners are attached last because setOnKeyListener dereferences webPresenter.
        setOnKeyListener(keyListener);
        setVideoViewEventListener(videoEvent);
        setDesktopVideoViewEventListener(videoEvent);
        setWebViewEventListener(mMtEventListener);
    }

    /**
     * Invalidates the video view so that it is redrawn.
     */
    public void invalidateVideoView() {
        videoPresenter.invalidate();
    }

    public boolean isVideoShow() {
        return videoVisible;
    }

    public boolean isVideoStreaming() {
        return isCameraStart;
    }

    abstract String getMainBoardUrl();

    abstract void onCameraHide();

    abstract void onCameraShow();

    /**
     * 加载网页
     */
    public void loadMainBoard() {
        // While kicked, nothing is loaded and no overlay appears.
        if (!kicked) {
            if (useDefaultLoading) {
                showLoading();
            }
            String mainBoardUrl = getMainBoardUrl();
            webPresenter.loadMainBoard(mainBoardUrl);
        }
    }

    abstract void onPagePause();

    abstract void onPagePlay();

    public void onConfigurationChanged() {
        pptGetFocus();

        if (videoPresenter != null) {
            videoPresenter.configChange();
        }
    }

    public void onCreate() {

    }

    /**
     * 注销网络状态监听并停止质量统计
     */
    public void onPause() {
        // A failure to unregister, for example when the receiver was never registered, is
        // swallowed. Quality statistics stop either way.
        if (netStateReceiver != null && context != null) {
            try {
                context.unregisterReceiver(netStateReceiver);
            } catch (Exception e) {

            }
        }
        QualityStatistical.getInstance().stopSendStatistical();
    }

    /**
     * 注册网络状态监听
     */
    public void onResume() {
        if (context != null) {
            // The receiver is created once and then registered again on each onResume.
            if (netStateReceiver == null) {
                netStateReceiver = new NetStateReceiver(new NetChangeListener(this));
            }
            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            context.registerReceiver(netStateReceiver, filter);
        }
    }

    /**
     * 未保持视频时重置视频显示层
     */
    public void onStop() {
        if (!isKeepVideo) {
            videoPresenter.resetVideoView();
        }
    }

    public void onlyPicture() {
        videoPresenter.onlyPicture();
        videoVisible = true;
    }

    public void onlyVoice() {
        videoPresenter.onlyVoice();
        videoVisible = false;
    }

    public void ordinaryShowVideo() {
        videoPresenter.ordinaryShowVideo();
        videoVisible = true;
    }

    public void pptGetFocus() {
        if (webPresenter != null) {
            this.webPresenter.webViewGetFocus();
        }
    }

    public void refreshPlayTime() {
        if (webPresenter != null) {
            this.webPresenter.refreshPlayTime();
        }
    }

    /**
     * 销毁页面资源
     */
    public void release() {
        // The presenters' listeners are cleared before their release. The static camera flag is
        // reset here too.
        pptContainer = null;

        webPresenter.setMtEventListener(null);
        webPresenter.setOnKeyListener(null);
        this.webPresenter.release();
        videoPresenter.release();

        isCameraStart = false;

        // Loading is hidden only when the default loading view is in use; hideLoading() removes
        // the view from the container that holds it, though pptContainer is cleared above.
        if (useDefaultLoading) {
            hideLoading();
        }

        // The caller's listener receives mediaStop before it is dropped.
        if (eventListener != null) {
            eventListener.mediaStop();
            eventListener = null;
        }

        ErrorEvent.release();
        PlaybackResourceCache.clearListener();
        // The receiver is dropped, so the next onResume creates a new one.
        netStateReceiver = null;
        kicked = false;
        context = null;
        isBusy = false;
        MtConfig.getInstance().isPlayLive = false;
        dataManager = null;
    }

    abstract void reload();


    public void setDesktopVideoContainer(ViewGroup desktopViewContainer) {
        if (desktopViewContainer == null) {
            throw new NullPointerException("Desktop Video view container can not be null");
        }

        videoPresenter.setDesktopVideoContainer(desktopViewContainer);
    }

    public void setDesktopVideoViewEventListener(MtVideoView.IMtVideoEvent videoEvent) {
        if (videoPresenter != null) {
            videoPresenter.setDesktopVideoViewEvent(videoEvent);
        }
    }

    /**
     * 设置被踢的状态
     */
    public void setKickStatus(boolean kicked) {
        this.kicked = kicked;
    }

    /**
     * 注册事件监听回调
     */
    public void setMtEventListener(IMtEventListener listener) {
        // A null listener is ignored and the previous one stays.
        if (listener != null) {
            this.eventListener = listener;
        }
    }

    /**
     * ppt页面按钮事件
     */
    public void setOnKeyListener(View.OnKeyListener listener) {
        // A null listener is ignored.
        if (listener != null) {
            webPresenter.setOnKeyListener(listener);
        }
    }

    public void setOnVideoChangeListener(OnVideoChangeListener videoChangeListener) {
        videoPresenter.setOnVideoChangeListener(videoChangeListener);
    }

    public void setOnVideoStatusChangeListener(OnVideoStatusChangeListener videoChangeListener) {
        // The listener is also kept in a field for subclasses.
        this.videoStatusListener = videoChangeListener;
        videoPresenter.setVideoPlaybackStatusListener(videoStatusListener);
    }

    public void setPptViewContainer(ViewGroup pptContainer) {
        if (pptContainer == null) {
            throw new NullPointerException("ppt view container can not ne null");
        }

        synchronized (lock) {
            bindPptContainer(pptContainer);
        }
    }

    /**
     * Set the token and reload.
     */
    public void setToken(String token) {
        this.token = token;
        // The new token is stored before the subclass reload runs.
        reload();
    }

    /**
     * 设置是否使用默认loading view
     */
    public void setUseDefaultLoading(boolean useDefaultLoading) {
        this.useDefaultLoading = useDefaultLoading;
    }

    public void setVideoPath(String path) {
        videoPresenter.setVideoPath(path);
    }

    /**
     * Set true only when setVideoViewContainer rebinds the video.
     */
    boolean containerBound = false;

    public void setVideoViewContainer(ViewGroup viewContainer) {
        if (viewContainer == null) {
            throw new NullPointerException("Video view container can not be null");
        }

        // The rebinding happens only after the presenter already has a container; otherwise the
        // call does nothing.
        if (videoPresenter.getVideoViewContainer() != null) {
            synchronized (lock) {
                bindVideoContainer(viewContainer);
                containerBound = true;
            }
        }
    }

    public void setVideoViewEventListener(MtVideoView.IMtVideoEvent event) {
        if (videoPresenter != null) {
            videoPresenter.setVideoViewEvent(event);
        }
    }

    public void setWebViewEventListener(IMtEventListener eventListener) {
        if (webPresenter != null) {
            webPresenter.setMtEventListener(eventListener);
        }
    }

    /**
     * 显示视频
     */
    public void showVideo() {
        // videoEnabled is set every time, but the view is shown only if it is hidden or
        // isKeepVideo is set.
        videoEnabled = true;
        if (isKeepVideo || !videoVisible) {
            showVideoView();
        }
    }

    /**
     * 显示视频显示视图
     */
    public void showVideoView() {
        videoPresenter.showVideoView();
        videoVisible = true;
    }

    public void startPoll() {
        webPresenter.startPoll();
    }

    public void stopPoll() {
        webPresenter.stopPoll();
    }

    /**
     * 设置同步播放位置
     */
    public void updatePptPosition(int positionTime) {
        // Before init or after a missing web presenter, the position is dropped.
        if (webPresenter != null) {
            this.webPresenter.updatePlayPosition(positionTime);
        }
    }

    /**
     * 更新视频显示大小
     */
    public void updateVideoSize() {
        videoPresenter.updateSize();
    }

    public void videoStop() {
        videoPresenter.stopVideo();
        videoVisible = false;
    }
}
