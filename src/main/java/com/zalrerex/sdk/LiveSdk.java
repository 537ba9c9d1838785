/*
 * Live-class host built on BaseSdk. The constructor runs initSdk, which wires LiveManagerV2, the
 * live video presenter, the whiteboard and helper callbacks. Each helper keeps a back reference
 * and changes this class's package fields directly. Loading starts from onResume or refresh
 * through loadData and initLive; the operators dispatcher then drives livingFlag and the wait or
 * over views as the class starts and stops. Messages, listeners and line switching go to
 * liveManager, with line handling split on MtConfig.playType.
 */
package com.zalrerex.sdk;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.zalrerex.sdk.config.MtConfig;
import com.zalrerex.sdk.event.Callback;
import com.zalrerex.sdk.event.HtDispatchChatMessageListener;
import com.zalrerex.sdk.event.HtDispatchFlowerListener;
import com.zalrerex.sdk.event.HtDispatchNoticeListener;
import com.zalrerex.sdk.event.HtDispatchQuestionListener;
import com.zalrerex.sdk.event.HtDispatchRollAnnounceListener;
import com.zalrerex.sdk.event.HtDispatchRoomMemberNumListener;
import com.zalrerex.sdk.event.HtLotteryListener;
import com.zalrerex.sdk.event.HtMessageListener;
import com.zalrerex.sdk.event.HtVoteListener;
import com.zalrerex.sdk.event.LiveInListener;
import com.zalrerex.sdk.event.LiveOperatorsDispatcher;
import com.zalrerex.sdk.event.OnGetNetworkChoicesCallback;
import com.zalrerex.sdk.event.OnSetNetworkCallback;
import com.zalrerex.sdk.event.OnVideoStatusChangeListener;
import com.zalrerex.sdk.event.VideoConnectListener;
import com.zalrerex.sdk.event.VideoOperatorsDispatcher;
import com.zalrerex.sdk.http.MediaUrlConfig;
import com.zalrerex.sdk.http.QualityStatistical;
import com.zalrerex.sdk.http.StatsReporter;
import com.zalrerex.sdk.log.ZalreRexLogger;
import com.zalrerex.sdk.module.ModuleConfig;
import com.zalrerex.sdk.module.NetItem;
import com.zalrerex.sdk.module.NetWorkEntity;
import com.zalrerex.sdk.module.RoomInfo;
import com.zalrerex.sdk.presenter.LivePresenter;
import com.zalrerex.sdk.presenter.VideoDispatcher;
import com.zalrerex.sdk.presenter.WhiteboardPresenterImpl;
import com.zalrerex.sdk.presenter.live.LiveManager;
import com.zalrerex.sdk.presenter.live.LiveManagerV2;
import com.zalrerex.sdk.presenter.live.LiveVideoViewPresenterImpl;
import com.zalrerex.sdk.presenter.playback.PlaybackVideoViewPresenterImpl;
import com.zalrerex.sdk.widget.ViewToggler;
import com.zalrerex.utils.checkNetUtil.CheckNetSpeed;

import io.socket.emitter.Emitter;

import org.json.JSONObject;

/**
 * @description: 直播功能宿主
 */
public final class LiveSdk extends BaseSdk implements LivePresenter, WhiteboardPresenterImpl.PageCommandCallback {
    /**
     * App callback for init, start, stop, kick and force-out events. The helper classes read it
     * directly, and release2 clears it.
     */
    protected LiveInListener liveListener;
    /**
     * True while the class is running. The dispatcher sets it on start or on an init with status
     * start, and stopLive clears it. It gates emit, sendFlower and stopLive.
     */
    boolean livingFlag = false;
    /**
     * Live wait and over views, kept apart from widgetManager's but built over the same whiteboard
     * container. The dispatcher picks which one to show from the live status.
     */
    ViewToggler liveWidgetManager;
    LiveManager liveManager;
    /**
     * Field initializers run before the constructor body, so these helpers already exist when
     * initSdk passes them to the presenter and liveManager.
     */
    LiveOperatorsDispatcher liveOperatorsDispatcher = new LiveOperatorsDispatcherImpl(this);
    VideoConnectListener videoConnectListener;
    /**
     * Holds the app listener from setVideoStatusListener; the presenter keeps the internal
     * listener instead.
     */
    OnVideoStatusChangeListener videoStatusListener;

    private VideoOperatorsDispatcher videoOperatorsDispatcher = new VideoOperatorsDispatcherImpl(this);
    /**
     * With autoStart off, onResume loads data only while this is still true.
     */
    private boolean pendingStart = true;
    private OnVideoStatusChangeListener internalVideoStatusListener = new LiveVideoStatusListener(this);

    /**
     * 构造方法
     */
    public LiveSdk(ViewGroup pptContainer, ViewGroup videoContainer, String token) {
        initSdk(pptContainer, videoContainer, token);
    }

    @Override
    public final void initSdk(ViewGroup pptContainer, ViewGroup videoContainer, String token) {
        // The base setup runs first because it sets context and widgetManager, which the
        // presenters and toggler below use.
        super.initSdk(pptContainer, videoContainer, token);

        ZalreRexLogger.i("直播初始化");
        liveManager = new LiveManagerV2(context);
        // Both presenters must exist before initViews, which dereferences them.
        videoPresenter = new LiveVideoViewPresenterImpl(context, videoOperatorsDispatcher);
        whiteboardPresenter = new WhiteboardPresenterImpl(context);
        whiteboardPresenter.setPageCommandCallback(this);
        liveWidgetManager = new ViewToggler(context, pptContainer);

        initViews(pptContainer, videoContainer);
        //直播初始化
        liveManager.init(whiteboardPresenter, (VideoDispatcher) videoPresenter, liveOperatorsDispatcher);
        //被踢出直播间监听
        liveManager.setOnMemberKickListener(new MemberKickListenerImpl(this));
        //被强制退出事件监听
        liveManager.setOnMemberForceoutListener(new MemberForceoutListenerImpl(this));

        ((LiveManagerV2) liveManager).setVideoViewPresenterImplCallBack(new VideoViewPresenterCallbackImpl(this));

        // Calls the base version on purpose. LiveSdk's own override only stores an app listener,
        // while this call registers the internal listener with the presenter.
        super.setVideoStatusListener(internalVideoStatusListener);
    }

    @Override
    final void initLive() {
        liveManager.initLive(token);
    }

    @Override
    final void setDefaultPlayType() {
        MtConfig.playType = MtConfig.TYPE_LIVE;
    }

    /**
     * 网络切换
     *
     * @param lineType title for switch(服务商)
     * @param netItem  线路
     * @param callback {@link OnSetNetworkCallback}
     */
    @Override
    public final void switchNetwork(int lineType, NetItem netItem, OnSetNetworkCallback callback) {
        // Live lines can change only while camera video plays or the desktop is shared. The chosen
        // line goes to liveManager.setOperator, and the result reaches the caller through
        // SetOperatorCallbackImpl and then GetUrlCallbackImpl.
        if (MtConfig.playType == MtConfig.TYPE_LIVE) {
            if (cameraVideoPlaying || desktopSharing) {
                ZalreRexLogger.i("切换网络线路");
                if (netItem == null) {
                    if (callback != null) {
                        callback.onSwitchError("NetItem is null ");
                    }
                    return;
                }
                liveManager.setOperator(token, lineType, netItem.getKey(), new SetOperatorCallbackImpl(this, callback));
            } else {
                if (callback != null) {
                    callback.onSwitchError("vedio is no play");
                }
            }
        } else if (MtConfig.playType == 3) {
            // This branch acts only on a playback presenter; otherwise, as for any other play
            // type, the callback is never called.
            if (videoPresenter != null && videoPresenter instanceof PlaybackVideoViewPresenterImpl) {
                ((PlaybackVideoViewPresenterImpl) videoPresenter).setNetWork(lineType);
                if (callback != null) {
                    callback.onSwitchSuccess();
                }
            }

        }
    }

    /**
     * sdk暴露接口实现：线路获取
     *
     * @param callback OnGetNetworkChoicesCallback
     */
    @Override
    public final void getNetworkChoices(OnGetNetworkChoicesCallback callback) {
        //直播
        if (MtConfig.playType == MtConfig.TYPE_LIVE) {
            // The current pull URL goes with the request, and GetOperatorsCallbackImpl passes the
            // results on.
            liveManager.getOperators(token, videoPresenter.getPullUrl(), new GetOperatorsCallbackImpl(this, callback));
            //回放
        } else if (MtConfig.playType == 3 && callback != null) {
            // Playback choices come straight from the presenter. A missing entity or a
            // non-playback presenter reports an error.
            if (videoPresenter != null && videoPresenter instanceof PlaybackVideoViewPresenterImpl) {
                NetWorkEntity entity = ((PlaybackVideoViewPresenterImpl) videoPresenter).getNetWork();
                if (entity != null) {
                    callback.onGetChoicesSuccess(entity);
                    return;
                }
            }
            callback.onGetChoicesError("获取不到数据");
        }
    }

    /**
     * 视频状态信息接口
     */
    @Override
    public final void setVideoStatusListener(OnVideoStatusChangeListener listener) {
        // The listener is only stored, not passed to the presenter, so the internal listener
        // registered in initSdk stays in place.
        this.videoStatusListener = listener;
    }

    /**
     * 发送直播间信息
     *
     * @param event    事件名称
     * @param json     消息内容
     */
    @Override
    public final void emit(String event, String json, Callback callback) {
        // An empty message is dropped without calling back.
        if (TextUtils.isEmpty(json)) {
            return;
        }
        // Before the class has started, the caller gets a failure instead of a send.
        if (!livingFlag && callback != null) {
            callback.failed("还没上课哦!");
            return;
        }
        liveManager.emit(event, json, callback);
    }

    /**
     * 发送直播间信息
     */
    @Override
    public final void emit(String event, JSONObject json, Callback callback) {
        if (!livingFlag && callback != null) {
            callback.failed("还没上课哦!");
            return;
        }
        liveManager.emit(event, json, callback);
    }

    /**
     * 初始化直播状态，分为：wait/start/stop
     */
    @Override
    public final String getInitLiveStatus() {
        // Before liveManager exists, the status reads as wait.
        if (liveManager == null) {
            return "wait";
        }
        return liveManager.getInitLiveStatus();
    }

    /**
     * 获取模块配置
     */
    @Override
    public final ModuleConfig getModuleConfig() {
        return liveManager.getModuleConfig();
    }

    /**
     * 获取页命令
     */
    @Override
    public final void getPageCommand(int id) {
        if (liveManager == null) {
            return;
        }
        liveManager.getPageCommand(id);
    }

    /**
     * 直播间教室信息
     */
    @Override
    public final RoomInfo getRoomInfo() {
        return liveManager.getRoomInfo();
    }

    /**
     * 生命周期：启用内部生命周期时每次都加载数据，否则只加载一次
     */
    @Override
    public final void onResume() {
        // Without a token, nothing loads.
        if (TextUtils.isEmpty(token)) {
            return;
        }
        super.onResume();
        // With autoStart, each resume reloads, so three resumes load three times. With autoStart
        // off, only the first resume loads.
        if (autoStart) {
            loadData();
        } else {//关闭内部生命周期时只加载一次，之后自行调用refresh()刷新数据
            if (pendingStart) {
                loadData();
                pendingStart = false;
            }
        }
    }

    @Override
    public final void stopStatistics() {
        if (TextUtils.isEmpty(token)) {
            return;
        }
        // With autoStart off the app owns start and stop, so playback is left running.
        if (!autoStart) {
            return;
        }
        super.stopStatistics();
        stopLive();
    }

    @Override
    public final boolean isLiving() {
        return livingFlag;
    }

    /**
     * [公共]
     * 刷新数据
     */
    @Override
    public final void refresh() {
        // Clears the cached media URL first so that the next load resolves a fresh one.
        MediaUrlConfig.getInstance().reset();

        // stopLive acts only while livingFlag is true, so a refresh before the class starts skips
        // straight to the resets.
        stopLive();
        videoPresenter.resetVideoView();
        whiteboardPresenter.clear();

        loadData();
    }

    /**
     * 彻底销毁
     * usage:用于实例对象的资源释放
     */
    @Override
    public final void release2() {
        // Live-only singletons and liveManager are released before the base release, which tears
        // down the presenters and the context.
        CheckNetSpeed.getInstance().release();
        MediaUrlConfig.getInstance().reset();

        liveManager.release();
        super.release2();
        StatsReporter.getInstance().release();
        if (this.liveListener != null) {
            this.liveListener = null;
        }
    }

    public final void stopLive() {
        // Returning early when not living makes repeat calls harmless. Callers that clear
        // livingFlag must do so after calling this, as liveStop does.
        if (!livingFlag) {
            return;
        }

        videoPresenter.stopVideo();
        // Clearing these flags also makes switchNetwork reject requests until camera video or
        // desktop sharing starts again.
        cameraVideoPlaying = false;

        videoPresenter.stopShareDesktop();
        desktopSharing = false;

        QualityStatistical.getInstance().stopSendStatistical();
        livingFlag = false;
    }

    /**
     * 直播间相关
     */
    @Override
    public final void off() {
        liveManager.off();
    }

    @Override
    public final void off(String event) {
        liveManager.off(event);
    }

    @Override
    public final void off(String event, Emitter.Listener listener) {
        liveManager.off(event, listener);
    }

    @Override
    @Deprecated
    public final void on(String event, HtMessageListener listener) {
        liveManager.on(event, listener);
    }

    /**
     * IO声明的监听 继承自{@link com.zalrerex.sdk.presenter.LivePresenter}
     *
     * @param event    事件名
     * @param listener IO的事件监听器
     */
    @Override
    public final void on(String event, Emitter.Listener listener) {
        liveManager.on(event, listener);
    }

    @Override
    public final void sendFlower() {
        // Flowers are sent only while living; otherwise the attempt is logged and dropped.
        if (livingFlag) {
            liveManager.sendFlower();
        } else {
            ZalreRexLogger.e("直播未开始，发送送花消息失败");
        }
    }

    @Override
    public final void sendVote(String event, String msg, Callback callback) {
        // Unlike emit, a vote is passed on without the living check.
        liveManager.vote(event, msg, callback);
    }

    @Override
    public final void setHtDispatchChatMessageListener(final HtDispatchChatMessageListener chatMessageListener) {
        liveManager.setOnDispatchChatListener(chatMessageListener);
    }

    @Override
    public final void setHtDispatchFlowerListener(final HtDispatchFlowerListener flowerListener) {
        liveManager.setOnDispatchFlowerListener(flowerListener);
    }

    @Override
    public final void setHtDispatchNoticeListener(HtDispatchNoticeListener dispatchNoticeListener) {
        liveManager.setHtDispatchNoticeListener(dispatchNoticeListener);
    }

    @Override
    public final void setHtDispatchQuestionListener(final HtDispatchQuestionListener questionListener) {
        liveManager.setOnDispatchQuestionListener(questionListener);
    }

    @Override
    public final void setHtDispatchRollAnnounceListener(final HtDispatchRollAnnounceListener rollAnnounceListener) {
        liveManager.setOnDispatchAnnounceListener(rollAnnounceListener);
    }

    @Override
    public final void setHtDispatchRoomMemberNumListener(final HtDispatchRoomMemberNumListener roomMemberNumListener) {
        liveManager.setHtDispatchRoomMemberNumListener(roomMemberNumListener);
    }

    @Override
    public final void setHtLotteryListener(final HtLotteryListener lotteryListener) {
        liveManager.setOnDispatchLotteryListener(lotteryListener);
    }

    @Override
    public final void setHtVoteListener(HtVoteListener htVoteListener) {
        liveManager.setOnDispatchVoteListener(htVoteListener);
    }

    @Override
    public final void setLiveListener(LiveInListener liveListener) {
        this.liveListener = liveListener;
    }

    @Override
    public final void setLiveOverView(View view) {
        // The over and wait views set here belong to liveWidgetManager, while setOverView and
        // setWaitView set those of the base widgetManager.
        liveWidgetManager.setSecondaryView(view);
    }

    @Override
    public final void setLiveWaitView(View view) {
        liveWidgetManager.setPrimaryView(view);
    }

    @Override
    public final void setVideoConnectListener(VideoConnectListener videoConnectListener) {
        this.videoConnectListener = videoConnectListener;
    }
}
