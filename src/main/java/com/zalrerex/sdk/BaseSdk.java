/*
 * Shared core of the SDK hosts: it holds the whiteboard and video presenters, the wait/over view
 * switcher and the token, and routes the public view and lifecycle calls to them. A subclass must
 * run initSdk, create both presenters and then call initViews before other calls, since many
 * methods dereference those fields without checks. loadData shows the wait view and hands off to
 * the subclass's initLive; updateAccessToken and the subclass's refresh restart that path. Several
 * values live in MtConfig, MtConsts and the static desktopSharing flag, so every instance shares
 * them.
 */
package com.zalrerex.sdk;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.zalrerex.sdk.config.MtConfig;
import com.zalrerex.sdk.consts.MtConsts;
import com.zalrerex.sdk.data.NetworkChecker;
import com.zalrerex.sdk.event.ErrorEvent;
import com.zalrerex.sdk.event.OnGetNetworkChoicesCallback;
import com.zalrerex.sdk.event.OnSetNetworkCallback;
import com.zalrerex.sdk.event.OnVideoChangeListener;
import com.zalrerex.sdk.event.OnVideoStatusChangeListener;
import com.zalrerex.sdk.http.ApiService;
import com.zalrerex.sdk.http.QualityStatistical;
import com.zalrerex.sdk.log.ZalreRexLogger;
import com.zalrerex.sdk.module.NetItem;
import com.zalrerex.sdk.offline.OfflineFileUtils;
import com.zalrerex.sdk.presenter.VideoViewPresenterImpl;
import com.zalrerex.sdk.presenter.WhiteboardPresenterImpl;
import com.zalrerex.sdk.widget.ViewSwitcher;

import java.lang.ref.SoftReference;

/**
 * @description: sdk基础部分
 */
public abstract class BaseSdk {
    /**
     * Created at the end of initSdk over the whiteboard container. Its primary view is the wait
     * view from setWaitView and its secondary view is the over view from setOverView.
     */
    protected ViewSwitcher widgetManager;
    protected boolean cameraForced = false;//不受直播间控制强制播放标志位
    protected boolean cameraVideoPlaying = true;//云屏摄像头播放状态
    protected VideoViewPresenterImpl videoPresenter;
    protected WhiteboardPresenterImpl whiteboardPresenter;
    protected Context context;
    protected String token;
    /*
    生命周期处理
    true：启用SDK内部的生命周期处理自动开始、停止
    false：禁用SDK内部的生命周期处理手动开始、停止
     */
    protected boolean autoStart = true;
    /**
     * Static, so all instances share one flag. The live video dispatcher sets it when sharing
     * starts, and stopLive clears it.
     */
    public static boolean desktopSharing;//云屏桌面共享播放状态
    /**
     * Container currently holding the whiteboard. setPPTContainer compares against it by identity,
     * and restoreVideoContainer swaps it.
     */
    private ViewGroup pptContainer;
    /**
     * Guards only the container swap in restoreVideoContainer.
     */
    private Object lock = new Object();

    /**
     * 加载直播/回放数据
     */
    public final void loadData() {
        ZalreRexLogger.i("开始加载数据");
        // Shows the wait view and hides any over view before loading, so a reload after a stop
        // does not leave the over view up.
        widgetManager.showPrimary();
        widgetManager.hideSecondary();
        initLive();
    }

    abstract void initLive();

    public final void setBackgroundColor(int color) {
        whiteboardPresenter.setWhiteboardBackgroundColor(color);
    }

    /**
     * 网络切换
     *
     * @param lineType title for switch(直播 title 表示服务商，when live)
     *                 (回放 title 表示服务器线路，when playback)
     * @param netItem  终端线路
     * @param callback {@link OnSetNetworkCallback}
     */
    abstract public void switchNetwork(int lineType, NetItem netItem, OnSetNetworkCallback callback);

    public final void setLoadFailDrawable(Drawable errorDrawable) {
        // Unlike setBackgroundColor, this tolerates a call made before the presenters exist.
        if (whiteboardPresenter != null) {
            whiteboardPresenter.setWhiteboardLoadFailDrawable(errorDrawable);
        }
    }

    /**
     * [通用]
     * 课程等待视图
     */
    public final void setWaitView(View view) {
        widgetManager.setPrimaryView(view);
    }

    public final void setVideoContainer(ViewGroup container) {
        if (container == null) {
            throw new NullPointerException("Video view container can not be null");
        }
        videoPresenter.setVideoContainer(container);
    }

    /**
     * 初始化视图
     */
    protected final void initViews(ViewGroup pptContainer, ViewGroup videoContainer) {
        ZalreRexLogger.i("初始化视频白板");

        // Remembers the whiteboard container so that setPPTContainer and restoreVideoContainer can
        // compare and swap it.
        this.pptContainer = pptContainer;

        whiteboardPresenter.setPPTContainer(pptContainer);
        //白板加载失败的drawable
        whiteboardPresenter.setWhiteboardLoadFailDrawable(MtConfig.pptLoadFailDrawable);

        // The video view is created before it is attached. The camera picture goes into
        // videoContainer and the desktop-share picture into the whiteboard container.
        videoPresenter.initVideoView();
        videoPresenter.setVideoContainer(videoContainer);
        videoPresenter.setDesktopVideoContainer(pptContainer);
    }

    /**
     * SDK初始化
     *
     * @param pptContainer   白板容器
     * @param videoContainer 视频容器
     * @param token          访问token
     */
    public void initSdk(ViewGroup pptContainer, ViewGroup videoContainer, String token) {
        Context context = pptContainer.getContext();

        if (videoContainer == null) {
            throw new NullPointerException("Video view container can not null");
        }
        if (pptContainer == null) {
            throw new NullPointerException("ppt view container can not null");
        }

        this.context = context;

        //保存全局引用
        MtConsts.contextSoftReference = new SoftReference<>(this.context);

        this.token = token;
        // The token is also stored globally in MtConfig, so all instances see it.
        MtConfig.token = token;

        // ApiService and the logger get the context and token here; updateAccessToken reruns the
        // logger init with a new token.
        ApiService.init(this.context);
        ZalreRexLogger.init(this.context, this.token);

        //初始化 userAgent
        String networkType = NetworkChecker.getNetworkType(context);
        StringBuilder userAgent = new StringBuilder();
        // If the network type is empty it is skipped, and the agent then starts with the leading
        // space of the SDK tag.
        if (!TextUtils.isEmpty(networkType)) {
            userAgent.append(networkType);
        }
        userAgent.append(" Zalrerex-android-sdk/3.0.9");

        MtConfig.userAgent = userAgent.toString();

        // The subclass sets MtConfig.playType here, and switchNetwork and getNetworkChoices branch
        // on it.
        setDefaultPlayType();

        // Created last, so loadData and the view setters fail until initSdk has run.
        widgetManager = new ViewSwitcher(this.context, pptContainer);
    }

    /**
     * 获取线路列表
     *
     * @param callback OnGetNetworkChoicesCallback
     */
    abstract public void getNetworkChoices(final OnGetNetworkChoicesCallback callback);

    /**
     * 视频状态信息接口
     *
     * @param listener OnVideoChangeListener事件监听
     */
    public final void setVideoChangeListener(OnVideoChangeListener listener) {
        videoPresenter.setOnVideoChangeListener(listener);
    }

    /**
     * 视频播放状态监听
     */
    public void setVideoStatusListener(OnVideoStatusChangeListener listener) {
        videoPresenter.setVideoPlaybackStatusListener(listener);
    }

    /**
     * 更新token
     */
    public final void updateAccessToken(String token) {
        this.token = token;
        MtConfig.token = token;
        // The logger is reinitialised only with a non-null token and a context; release2 sets the
        // context to null.
        if (this.token != null && context != null) {
            ZalreRexLogger.init(context, this.token);
        }
        // Refreshing reloads everything so the new token takes effect. In LiveSdk this first stops
        // playback and clears the whiteboard.
        refresh();
    }

    final void setAutoStart(boolean autoStart) {
        this.autoStart = autoStart;
    }

    /**
     * 设置默认的播放方式
     */
    abstract void setDefaultPlayType();

    public void onResume() {
    }

    abstract void refresh();

    /**
     * 恢复视频布局
     */
    public final void restoreVideoContainer() {
        ViewGroup videoContainer = videoPresenter.getVideoViewContainer();
        // Swaps the two areas: the video moves into the whiteboard's container and the whiteboard
        // into the container the video held. If either container is unset, nothing happens.
        if (videoContainer == null || pptContainer == null) {
            return;
        }
        synchronized (lock) {
            setVideoContainer(this.pptContainer);
            setPPTContainer(videoContainer);
        }
    }

    public final void setOverView(View view) {
        widgetManager.setSecondaryView(view);
    }

    /**
     * 设置云屏摄像头画面容器
     */
    public final void setDesktopVideoContainer(ViewGroup container) {
        if (container == null) {
            throw new NullPointerException("Desktop Video view container can not be null");
        }
        videoPresenter.setDesktopVideoContainer(container);
    }

    public final void setPPTContainer(ViewGroup container) {
        // The identity check avoids reattaching the whiteboard to the container it already uses.
        if (pptContainer == container) {
            return;
        }
        whiteboardPresenter.setPPTContainer(container);
        this.pptContainer = container;
    }

    protected final boolean isVideoPlaying() {
        return videoPresenter.isVideoPlaying();
    }

    /**
     * @return 当前是否展示摄像头
     */
    public final boolean isCameraShowing() {
        if (videoPresenter != null && videoPresenter.getCameraShow()) {
            return true;
        }
        return false;
    }

    /**
     * 显示视频
     */
    public final void showVideoView() {
        if (videoPresenter == null) {
            return;
        }
        // The video is shown when forced, or when the camera is not already showing; hideVideoView
        // uses the mirror rule.
        if (cameraForced || !videoPresenter.getCameraShow()) {
            videoPresenter.showVideoView();
        }
    }

    /**
     * 隐藏视频
     */
    public final void hideVideoView() {
        if (videoPresenter == null) {
            return;
        }
        if (videoPresenter.getCameraShow() || cameraForced) {
            videoPresenter.hideVideoView();
        }
    }

    public final long getCurrentPosition() {
        // Integer division by 1000 drops the remainder, so 12500 from the presenter gives 12.
        return videoPresenter.getCurrentPosition() / 1000;
    }

    public void stopStatistics() {
        QualityStatistical.getInstance().stopSendStatistical();
    }

    public void release2() {
        ZalreRexLogger.i("release");

        ApiService.release();

        pptContainer = null;

        whiteboardPresenter.release();
        videoPresenter.release();

        QualityStatistical.getInstance().stopSendStatistical();

        MtConfig.isLiving = false;

        OfflineFileUtils.release();
        ErrorEvent.release();

        // The context is dropped last; after this, updateAccessToken skips the logger init.
        context = null;
    }

}
