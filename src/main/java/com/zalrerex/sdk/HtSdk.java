/*
 * Exposes one process-wide entry point that forwards most calls to the session object the last
 * init created: a LiveSdk for live classes or a PlaybackPresenterImpl for recorded playback. The
 * session is held as delegate, the shared BaseSdk used for view, lifecycle and network calls, and
 * also as livePresenter or playbackPresenter for mode-specific calls. A live-only method therefore
 * does nothing in playback mode, and the reverse. Call init or initWithAccessKey first, because
 * many methods return early, or return null, false, 0, 1 or an empty string, while delegate is
 * unset; release tears the session down and clears the singleton.
 */
package com.zalrerex.sdk;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import com.zalrerex.sdk.config.MtConfig;
import com.zalrerex.sdk.consts.ListenerNames;
import com.zalrerex.sdk.data.NetworkChecker;
import com.zalrerex.sdk.data.PlaybackDataManage;
import com.zalrerex.sdk.event.Callback;
import com.zalrerex.sdk.event.ErrorEvent;
import com.zalrerex.sdk.event.HtBroadcastListener;
import com.zalrerex.sdk.event.HtDispatchChatMessageListener;
import com.zalrerex.sdk.event.HtDispatchFlowerListener;
import com.zalrerex.sdk.event.HtDispatchNoticeListener;
import com.zalrerex.sdk.event.HtDispatchQuestionListener;
import com.zalrerex.sdk.event.HtDispatchRollAnnounceListener;
import com.zalrerex.sdk.event.HtDispatchRoomMemberNumListener;
import com.zalrerex.sdk.event.HtLotteryListener;
import com.zalrerex.sdk.event.HtMessageListener;
import com.zalrerex.sdk.event.HtVoteListener;
import com.zalrerex.sdk.event.ListenerManager;
import com.zalrerex.sdk.event.LiveInListener;
import com.zalrerex.sdk.event.OnAccessAuthFailCallback;
import com.zalrerex.sdk.event.OnGetNetworkChoicesCallback;
import com.zalrerex.sdk.event.OnPlayerLoadStateChangeListener;
import com.zalrerex.sdk.event.OnSetNetworkCallback;
import com.zalrerex.sdk.event.OnVideoChangeListener;
import com.zalrerex.sdk.event.OnVideoStatusChangeListener;
import com.zalrerex.sdk.event.PlaybackListener;
import com.zalrerex.sdk.event.VideoConnectListener;
import com.zalrerex.sdk.http.DownloadStatistical;
import com.zalrerex.sdk.log.ZalreRexLogger;
import com.zalrerex.sdk.model.LiveEventModel;
import com.zalrerex.sdk.module.AlbumItemEntity;
import com.zalrerex.sdk.module.ModuleConfig;
import com.zalrerex.sdk.module.NetItem;
import com.zalrerex.sdk.module.RoomInfo;
import com.zalrerex.sdk.offline.OfflineConfig;
import com.zalrerex.sdk.offline.OfflineFileUtils;
import com.zalrerex.sdk.offline.PlaybackDownloader;
import com.zalrerex.sdk.offline.http.DownLoadManager;
import com.zalrerex.sdk.offline.mode.DownloadInfoMode;
import com.zalrerex.sdk.presenter.LivePresenter;
import com.zalrerex.sdk.presenter.IPlaybackPresenter;

import io.socket.emitter.Emitter;

import java.util.List;

import org.json.JSONObject;

/**
 * Implements both presenter interfaces so one object serves both modes. Each interface method is
 * routed to the matching presenter field, or, for playback line and speed methods, to delegate
 * after an instanceof check.
 */
public class HtSdk implements LivePresenter, IPlaybackPresenter {
    public static final String VERSION = "3.0.9";
    /**
     * Active session, package-private; assigned by init and cleared by release. After init, one of
     * the two presenter fields below refers to this same object.
     */
    BaseSdk delegate;
    /**
     * init assigns only the presenter field for its own mode and leaves the other one as it was;
     * release nulls both.
     */
    private LivePresenter livePresenter;
    private IPlaybackPresenter playbackPresenter;
    /**
     * Created lazily by getInstance and reset to null by release, so the next getInstance call
     * builds a new object.
     */
    private static HtSdk instance;
    /**
     * Taken from the video container in the four-argument init and read by setIsPlayOffline for
     * the network check; the three-argument live init does not assign it.
     */
    private Context context;

    /**
     * Double-checked creation: the unlocked null test skips the lock on the common path, and the
     * second test inside the lock stops two threads that both saw null from each building an
     * instance.
     */
    public static HtSdk getInstance() {
        if (instance == null) {
            synchronized (HtSdk.class) {
                if (instance == null) {
                    instance = new HtSdk();
                }
            }
        }
        return instance;
    }

    @Override
    public void emit(String cmd, String msg, Callback callback) {
        // The message is logged even without a live session, in which case it is dropped and
        // callback is never invoked.
        ZalreRexLogger.d(String.format("发送消息(cmd:%s,msg:%s)", cmd, msg));
        if (livePresenter != null)
            livePresenter.emit(cmd, msg, callback);
    }

    @Override
    public void emit(String cmd, JSONObject msg, Callback callback) {
        // msg.toString() runs for the log before the livePresenter check, so msg must be non-null
        // even when the call ends up dropped.
        ZalreRexLogger.d(String.format("发送消息(cmd:%s,data:%s)", cmd, msg.toString()));
        if (livePresenter != null)
            livePresenter.emit(cmd, msg, callback);
    }

    /**
     * 白板与视频交换
     */
    public void exchangeVideoAndWhiteboard() {
        ZalreRexLogger.d("白板与视频容器切换");
        // Before init there is no container to swap; otherwise the delegate's
        // restoreVideoContainer does the exchange.
        if (delegate == null)
            return;
        delegate.restoreVideoContainer();
    }

    /**
     * 获取所有广播列表（包括已接收的和未接收的）
     */
    public void getAllBroadcasts(final Callback callback) {
        // false asks for every broadcast, where getBroadcastsUnreceived passes true; the token is
        // read from the active session without a null check, so init must have run, and -1 is
        // passed through unchanged.
        LiveEventModel.getInstance().getBroadcasts(false,delegate.token,-1,callback);
    }

    /**
     * 获取所有投票（包括参与过的）
     */
    public void getAllVotes(Callback callback) {
        // Same shape as getAllBroadcasts: false selects all votes, the session token is required,
        // and -1 is passed through.
        LiveEventModel.getInstance().getVotes(false,delegate.token,-1,callback);
    }

    /**
     * 获取未接收的广播消息
     * @param callback 接口回调
     */
    public void getBroadcastsUnreceived(Callback callback) {
        // true limits the result to unreceived broadcasts; delegate must already be set.
        LiveEventModel.getInstance().getBroadcasts(true,delegate.token,-1,callback);
    }

    /**
     * 获取初始化直播的直播状态
     *
     * @return 直播状态，未初始化直播时为空字符串
     */
    @Override
    public String getInitLiveStatus() {
        // Only a live session answers; a playback delegate or no session yields the empty string.
        if (delegate != null && delegate instanceof LivePresenter)
            return ((LivePresenter) delegate).getInitLiveStatus();
        else
            return "";
    }

    /**
     * 获取网络切换的清晰度列表
     *
     * @param callback 回调对象
     * @deprecated 请使用{@link HtSdk#getNetworkList(OnGetNetworkChoicesCallback)}
     */
    @Deprecated
    public void getLiveNetworkChoiceItems(OnGetNetworkChoicesCallback callback) {
        // Pure alias kept for older callers; the behaviour and its precondition are those of
        // getNetworkList.
        getNetworkList(callback);
    }

    @Override
    public ModuleConfig getModuleConfig() {
        // Null outside a live session, including in playback mode.
        if (livePresenter != null) {
            return livePresenter.getModuleConfig();
        }
        return null;
    }

    /**
     * 获取网络切换的清晰度列表
     * @param callback
     */
    public void getNetworkList(OnGetNetworkChoicesCallback callback) {
        // delegate is used without a null check, so this requires a prior init of either mode.
        delegate.getNetworkChoices(callback);
    }

    public int getPlayType() {
        // Reads the shared MtConfig.playType field, not the delegate's class; isPlayback compares
        // this value with MtConfig.TYPE_PLAYBACK.
        return MtConfig.playType;
    }

    /**
     * 获取播放地址列表
     * @return
     */
    @Override
    public List<String> getPlaybackNetworkLines() {
        // Network lines exist only for a playback session; no session and a live session both give
        // null.
        if (delegate == null) {
            return null;
        }

        if(!(delegate instanceof PlaybackPresenterImpl)) {
            return null;
        }

        return ((PlaybackPresenterImpl)delegate).getPlaybackNetworkLines();
    }

    /**
     * 获取点播视频的播放速度
     *
     * @return 点播视频的播放速度
     */
    @Override
    public float getPlaybackPlaySpeed() {
        // Falls back to 1f whenever there is no playback session, so callers always receive a
        // usable speed value.
        if (delegate == null) {
            return 1f;
        }
        if (!(delegate instanceof PlaybackPresenterImpl)) {
            return 1f;
        }
        return ((PlaybackPresenterImpl) delegate).getPlaybackPlaySpeed();
    }

    /**
     * 获取清晰度列表
     * @deprecated 请使用{@link HtSdk#getPlaybackNetworkLines()}
     * @return
     */
    @Deprecated
    public List<String> getPlaybackSwitchLines() {
        // Performs the same lookup as getPlaybackNetworkLines, with the same null results.
        if (delegate == null) {
            return null;
        }
        if (!(delegate instanceof PlaybackPresenterImpl)) {
            return null;
        }
        return ((PlaybackPresenterImpl)delegate).getPlaybackNetworkLines();
    }

    @Override
    public RoomInfo getRoomInfo() {
        // Null outside a live session.
        if (livePresenter != null) {
            return livePresenter.getRoomInfo();
        }
        return null;
    }

    /**
     * 获取视频播放当前时间
     * @return
     */
    public long getVideoCurrentTime() {
        // Returns 0 before init; otherwise the delegate's current position is returned unchanged.
        if (delegate == null)
            return 0;
        return delegate.getCurrentPosition();
    }

    /**
     * 获取未参与的投票
     */
    public void getVotesUnreceived(Callback callback) {
        // true limits the result to votes not yet taken part in; delegate must already be set.
        LiveEventModel.getInstance().getVotes(true,delegate.token,-1,callback);
    }

    /**
     * 隐藏视频容器
     */
    public void hideVideo() {
        ZalreRexLogger.d("隐藏视频");
        // Does nothing before init.
        if (delegate == null) return;
        delegate.hideVideoView();
    }

    /**
     * 初始化(直播)
     *
     * @param videoContainer 视频容器
     * @param pptContainer   白板容器
     * @param token          token
     */
    public void init(ViewGroup videoContainer, ViewGroup pptContainer, String token) {
        // Builds a live session and stores it as both delegate and livePresenter; context keeps
        // whatever value it already had.
        LiveSdk liveSdk = new LiveSdk(videoContainer, pptContainer, token);
        delegate = liveSdk;
        livePresenter = liveSdk;
    }

    /**
     * 初始化，可以输入直播和点播的token，但不建议动态切换
     *
     * @param videoContainer 视频容器
     * @param pptContainer   白板容器
     * @param token          token
     * @param isPlayback     是否点播
     */
    public void init(ViewGroup videoContainer, ViewGroup pptContainer, String token, boolean isPlayback) {
        // The context is read before the branch, so videoContainer must be non-null in both modes;
        // the live branch then hands off to the three-argument init.
        context = videoContainer.getContext();
        if (isPlayback) {
            // A playback session fills delegate and playbackPresenter only.
            PlaybackPresenterImpl playbackSdk = new PlaybackPresenterImpl(videoContainer, pptContainer, token);
            delegate = playbackSdk;
            playbackPresenter = playbackSdk;
        } else {
            init(videoContainer, pptContainer, token);
        }
    }

    /**
     * 初始化方法，可以采用邀请码的方式，不是直接输入token字符串
     * @param videoContainer 视频容器
     * @param pptContainer 白板容器
     * @param inviteCode 邀请码
     * @param isPlayback 是否点播
     * @param callback 回调
     */
    public void initWithAccessKey(ViewGroup videoContainer, ViewGroup pptContainer, String inviteCode, boolean isPlayback, final OnAccessAuthFailCallback callback) {
        // The session is created in the chosen mode with a null token before the invite-code
        // request is sent. The result is handed to AuthCallbackWrapper together with this instance
        // and the caller's failure callback.
        init(videoContainer, pptContainer, null, isPlayback);
        //请求邀请码
        DownloadStatistical.requestAccessAuth(inviteCode, new AuthCallbackWrapper(this, callback));
    }

    /**
     * 是否已经初始化
     *
     * @return 是否已经初始化
     */
    public boolean isInited() {
        // True from any init until release.
        return delegate != null;
    }

    /**
     * 是否正在直播
     *
     * @return 直播状态
     * true 正在直播
     * false 非直播状态
     */
    @Override
    public boolean isLiving() {
        // False whenever no live session exists.
        if (livePresenter != null) {
            return livePresenter.isLiving();
        }
        return false;
    }

    public boolean isPlayLocal() {
        // All three conditions must hold: playback mode, the global offline flag written by
        // setIsPlayOffline, and a download record for OfflineConfig.offlinePlaybackId whose state
        // is STATUS_COMPLETED. A download still in progress, or no record at all, gives false.
        if (!isPlayback()) {
            return false;
        }
        if (!MtConfig.isPlayOffline) {
            return false;
        }
        DownloadInfoMode downloadInfoMode = PlaybackDownloader
                .getInstance().getDownLoadInfo(OfflineConfig.offlinePlaybackId);
        if (downloadInfoMode != null && downloadInfoMode.state == DownLoadManager.STATUS_COMPLETED) {
            return true;
        }
        return false;
    }

    /**
     * 是否为点播
     *
     * @return 是否为点播
     */
    public boolean isPlayback() {
        return getPlayType() == MtConfig.TYPE_PLAYBACK;
    }

    /**
     * 判断视频是否正在播放
     *
     * @return 视频是否正在播放
     */
    public boolean isVideoPlaying() {
        // Short-circuits to false before init, so delegate is never dereferenced while null.
        boolean playing = delegate != null && delegate.isVideoPlaying();
        ZalreRexLogger.d("视频是否正在播放:" + (playing ? "true" : "false"));
        return playing;
    }

    /**
     * 视频容器(视频或是摄像头)是否在显示
     *
     * @return 视频是否在正常显示
     */
    public boolean isVideoShow() {
        // Reports whether the delegate's camera or video view is showing; false before init.
        boolean showing = delegate != null && delegate.isCameraShowing();
        ZalreRexLogger.d("视频是否已显示:" + (showing ? "true" : "false"));
        return showing;
    }

    /**
     * 加载课堂
     */
    public void load() {
        ZalreRexLogger.d("加载数据");
        // load does nothing before init; the delegate's loadData does the actual work.
        if (delegate == null) {
            return;
        }
        delegate.loadData();
    }

    /**
     * 注销所有监听事件
     */
    @Override
    public void off() {
        ZalreRexLogger.d("注销所有监听事件");
        // Only a live session holds socket listeners, so this is a no-op in playback mode.
        if (livePresenter != null) {
            livePresenter.off();
        }
    }

    @Override
    public void off(String ev) {
        ZalreRexLogger.d("注销监听事件,cmd:" + ev);
        // Removes every listener for this one event on the live session.
        if (livePresenter != null) {
            livePresenter.off(ev);
        }
    }

    @Override
    public void off(String ev, Emitter.Listener listener) {
        ZalreRexLogger.d("注销监听事件,cmd:" + ev);
        // Removes only the given listener for the event; other listeners on the same event stay.
        if (livePresenter != null) {
            livePresenter.off(ev, listener);
        }
    }

    /**
     * 注册socket事件监听
     *
     * @param cmd      命令
     * @param listener 监听回调
     * @deprecated 后期将取消
     */
    @Override
    @Deprecated
    public void on(String cmd, final HtMessageListener listener) {
        ZalreRexLogger.d("注册监听事件,cmd:" + cmd);
        // Before a live init the registration is silently discarded, so register after init.
        if (livePresenter != null) {
            livePresenter.on(cmd, listener);
        }
    }

    @Override
    public void on(String ev, Emitter.Listener listener) {
        ZalreRexLogger.d("注册监听事件,cmd:" + ev);
        // Same rule as the other on: the call is dropped without a live session.
        if (livePresenter != null) {
            livePresenter.on(ev, listener);
        }
    }

    /**
     * 屏幕旋转时调用，当前无操作
     */
    public void onConfigurationChanged() {
    }

    /**
     * 生命周期onPause
     */
    public void onPause() {
        // Only statistics are stopped here; no pause call is forwarded to the delegate.
        ZalreRexLogger.d("调用onPause方法");
        if (delegate == null) {
            return;
        }

        delegate.stopStatistics();
    }

    /**
     * 生命周期onResume
     */
    public void onResume() {
        ZalreRexLogger.d("调用onResume方法");
        if (delegate == null) {
            return;
        }

        // Forwards to the delegate's own onResume; does nothing before init.
        delegate.onResume();
    }

    /**
     * 生命周期onStop
     */
    public void onStop() {
        // Only logs; nothing is forwarded to the session.
        ZalreRexLogger.d("调用onStop方法");
    }

    /**
     * 设置视频播放的专辑的视频
     */
    public void playAlbum(AlbumItemEntity item) {
        // Does nothing before init.
        if (delegate == null) {
            return;
        }
        // Only a playback session can switch albums; the item's access token becomes the new
        // playback id. A live session ignores the call, and item must be non-null in playback
        // mode.
        if (delegate instanceof PlaybackPresenterImpl) {
            ZalreRexLogger.d("播放专辑");
            ((PlaybackPresenterImpl) delegate).setPlaybackId(item.getAccessToken());//播放视频
        }
    }

    /**
     * 点播立即跳转
     *
     * @param time 播放时间(秒)
     */
    @Override
    public void playbackImmediatelySeekTo(long time) {
        ZalreRexLogger.d("立即跳转到播放时间(秒):" + time);
        // Without a playback session the seek is dropped.
        if (playbackPresenter != null) {
            playbackPresenter.playbackImmediatelySeekTo(time);
        }
    }

    /**
     * 暂停播放
     */
    public void playbackPause() {
        // Alias that calls the deprecated playbackPauseVideo, which does the forwarding.
        playbackPauseVideo();
    }

    /**
     * 暂停视频
     * @deprecated 请使用{@link HtSdk#playbackPause()}
     */
    @Deprecated
    @Override
    public void playbackPauseVideo() {
        ZalreRexLogger.d("点播暂停视频");
        // A live session ignores the pause.
        if (playbackPresenter != null) {
            playbackPresenter.playbackPauseVideo();
        }
    }

    /**
     * 播放视频
     */
    public void playbackResume() {
        // Alias that calls the deprecated playbackResumeVideo, which does the forwarding.
        playbackResumeVideo();
    }

    /**
     * 点播播放视频
     * @deprecated 请使用{@link HtSdk#playbackResume()}
     */
    @Deprecated
    @Override
    public void playbackResumeVideo() {
        ZalreRexLogger.d("点播播放视频");
        // A live session ignores the resume.
        if (playbackPresenter != null) {
            playbackPresenter.playbackResumeVideo();
        }
    }

    /**
     * 点播跳转视频
     *
     * @param time 时间（秒）
     */
    @Override
    public void playbackSeekTo(long time) {
        // The time is cast to int before forwarding, which is lossless up to Integer.MAX_VALUE
        // seconds.
        ZalreRexLogger.d("点播跳转视频(秒):" + time);
        if (playbackPresenter != null) {
            playbackPresenter.playbackSeekTo((int) time);
        }
    }

    /**
     * 点播停止播放
     */
    @Override
    public void playbackStop() {
        ZalreRexLogger.d("点播停止播放");
        // Stops playback through the presenter when one exists.
        if (playbackPresenter != null) {
            playbackPresenter.playbackStop();
        }
        // Auto-scroll is paused on the PlaybackDataManage singleton even when no playback
        // presenter exists.
        PlaybackDataManage.getInstance().pauseAutoScroll();
    }

    /**
     * 释放当前sdk所占有的资源
     */
    public void release() {
        // Teardown order: the presenter fields are dropped, then all ListenerManager listeners are
        // cleared, then the delegate frees its own resources through release2. Last, context and
        // the singleton are cleared. A caller still holding the old HtSdk gets the no-session
        // behaviour from it.
        ZalreRexLogger.d("调用release方法");

        playbackPresenter = null;
        livePresenter = null;

        ListenerManager.getInstance().clearAllListener();
        if (delegate != null) {
            delegate.release2();
            delegate = null;
        }
        context = null;
        instance = null;
    }

    /**
     * 重新加载课堂
     */
    public void reload() {
        ZalreRexLogger.d("刷新重新加载");
        // Does nothing before init; the delegate's refresh reloads the class.
        if (delegate == null) {
            return;
        }
        delegate.refresh();
    }

    /**
     * 重新播放
     */
    @Override
    public void replayVideo() {
        ZalreRexLogger.d("重新播放");
        // Only a playback session can replay.
        if (playbackPresenter != null) {
            playbackPresenter.replayVideo();
        }
    }

    /**
     * 点击发送鲜花
     */
    @Override
    public void sendFlower() {
        ZalreRexLogger.d("发送送花消息");
        // Only a live session can send flowers; otherwise the call is dropped.
        if (livePresenter != null) {
            livePresenter.sendFlower();
        }
    }

    @Override
    public void sendVote(String vid, String opts, Callback callback) {
        ZalreRexLogger.d(String.format("发送投票,vid:%s,opts:%s", vid, opts));
        // Without a live session the vote is not sent and callback is never invoked.
        if (livePresenter != null) {
            livePresenter.sendVote(vid, opts, callback);
        }
    }

    /**
     * 设置摄像显示容器
     *
     * @param container 摄像容器
     */
    public void setDesktopVideoContainer(ViewGroup container) {
        // Does nothing before init.
        if (delegate == null) {
            return;
        }
        delegate.setDesktopVideoContainer(container);
    }

    /**
     * 设置是否过滤问答
     *
     * @param flag 是否过滤问答
     */
    @Override
    public void setFilterQuestionFlag(boolean flag) {
        // Question filtering applies only in playback mode; in live mode this is a no-op.
        if (playbackPresenter != null) {
            playbackPresenter.setFilterQuestionFlag(flag);
        }
    }

    public void setHtBroadcastListener(HtBroadcastListener htBroadcastListener) {
        // Stored in ListenerManager under the key "htBroadcastListener", so it can be set before
        // init and is dropped when release clears all listeners.
        ZalreRexLogger.d("设置广播事件监听");
        ListenerManager.getInstance().setListener("htBroadcastListener", htBroadcastListener);
    }

    /**
     * 监听聊天事件
     *
     * @param htDispatchChatListener
     */
    @Override
    public void setHtDispatchChatMessageListener(HtDispatchChatMessageListener htDispatchChatListener) {
        // Without a live session the listener is discarded and nothing is logged, so set it after
        // a live init; the other live listener setters below follow the same rule.
        if (livePresenter != null) {
            ZalreRexLogger.d("设置聊天信息事件监听");
            livePresenter.setHtDispatchChatMessageListener(htDispatchChatListener);
        }
    }

    /**
     * 监听鲜花事件
     *
     * @param htDispatchFlowerListener
     */
    @Override
    public void setHtDispatchFlowerListener(HtDispatchFlowerListener htDispatchFlowerListener) {
        // Dropped without a live session.
        if (livePresenter != null) {
            ZalreRexLogger.d("设置鲜花信息事件监听");
            livePresenter.setHtDispatchFlowerListener(htDispatchFlowerListener);
        }
    }

    /**
     * 监听公告事件
     *
     * @param htDispatchNoticeListener
     */
    @Override
    public void setHtDispatchNoticeListener(HtDispatchNoticeListener htDispatchNoticeListener) {
        // Dropped without a live session.
        if (livePresenter != null) {
            ZalreRexLogger.d("设置公告事件监听");
            livePresenter.setHtDispatchNoticeListener(htDispatchNoticeListener);
        }
    }

    /**
     * 监听问答事件
     *
     * @param htDispatchQuestionListener
     */
    @Override
    public void setHtDispatchQuestionListener(HtDispatchQuestionListener htDispatchQuestionListener) {
        // Dropped without a live session.
        if (livePresenter != null) {
            ZalreRexLogger.d("设置问答信息事件监听");
            livePresenter.setHtDispatchQuestionListener(htDispatchQuestionListener);
        }
    }

    @Override
    public void setHtDispatchRollAnnounceListener(HtDispatchRollAnnounceListener listener) {
        // Dropped without a live session.
        if (livePresenter != null) {
            ZalreRexLogger.d("设置滚动通知事件监听");
            livePresenter.setHtDispatchRollAnnounceListener(listener);
        }
    }

    @Override
    public void setHtDispatchRoomMemberNumListener(HtDispatchRoomMemberNumListener listener) {
        // Dropped without a live session.
        if (livePresenter != null) {
            ZalreRexLogger.d("设置观看人数事件监听");
            livePresenter.setHtDispatchRoomMemberNumListener(listener);
        }
    }

    /**
     * 设置抽奖消息监听
     *
     * @param listener HtLotteryListener
     */
    @Override
    public void setHtLotteryListener(HtLotteryListener listener) {
        // Dropped without a live session.
        if (livePresenter != null) {
            ZalreRexLogger.d("设置抽奖事件监听");
            livePresenter.setHtLotteryListener(listener);
        }
    }

    /**
     * @deprecated 请使用{@link HtSdk#setLiveListener(LiveInListener)}
     */
    @Deprecated
    public void setHtSdkListener(LiveInListener liveListener) {
        // Same forwarding as setLiveListener, without the live-session log line.
        if (livePresenter != null) {
            livePresenter.setLiveListener(liveListener);
        }
    }

    /**
     * 设置投票事件监听
     *
     * @param htVoteListener
     */
    @Override
    public void setHtVoteListener(HtVoteListener htVoteListener) {
        // Dropped without a live session.
        if (livePresenter != null) {
            ZalreRexLogger.d("设置投票事件监听");
            livePresenter.setHtVoteListener(htVoteListener);
        }
    }

    public void setIsPlayOffline(String playbackId, boolean isPlayOffline) {
        // Returns before anything is logged or stored when there is no session.
        if (delegate == null) {
            return;
        }

        ZalreRexLogger.d(String.format("设置是否默认播放本地资源，playbackId:%s,isPlayOffline:%s",
                playbackId, isPlayOffline ? "true" : "false"));

        // Without a network the flag is forced to true whatever the caller passed. For example,
        // (id, false) while offline ends with MtConfig.isPlayOffline true and, in playback mode,
        // the local server started. The check uses the context from the four-argument init.
        isPlayOffline = NetworkChecker.isNetworkAvailable(context) != true ? true : isPlayOffline;
        //设置是否默认播放本地离线文件
        MtConfig.isPlayOffline = isPlayOffline;

        //开启本地web服务器
        if (isPlayOffline) {
            // The global flag is already written above, so in live mode it stays set even though
            // no id is stored and no server starts.
            if (!(delegate instanceof PlaybackPresenterImpl)) {
                return;
            }
            // The playback id is stored in OfflineConfig.offlinePlaybackId before the server starts.
            // isPlayLocal later looks up download info under this same key, so both must use the
            // same id.
            OfflineConfig.offlinePlaybackId = playbackId;
            ((PlaybackPresenterImpl) delegate).startLocalServer();
        }
    }

    /**
     * 设置页面监听
     *
     * @param htSdkListener
     */
    @Override
    public void setLiveListener(LiveInListener htSdkListener) {
        // Forwards only to a live session; dropped otherwise.
        if (livePresenter != null) {
            livePresenter.setLiveListener(htSdkListener);
        }
    }

    /**
     * 设置直播结束提示view
     *
     * @param view
     */
    @Override
    public void setLiveOverView(View view) {
        ZalreRexLogger.d("设置直播已结束提示view");
        // Dropped without a live session.
        if (livePresenter != null) {
            livePresenter.setLiveOverView(view);
        }
    }

    /**
     * 设置直播未开始提示view
     *
     * @param view
     */
    @Override
    public void setLiveWaitView(View view) {
        ZalreRexLogger.d("设置直播未开始提示view");
        // Dropped without a live session.
        if (livePresenter != null) {
            livePresenter.setLiveWaitView(view);
        }
    }

    /**
     * 设置视频加载失败提示view
     *
     * @param view
     */
    public void setLoadFailView(View view) {
        ZalreRexLogger.d("设置加载失败提示view");
        // Before init the view is not kept anywhere; afterwards it goes to the delegate as its
        // over view.
        if (delegate == null) {
            return;
        }
        delegate.setOverView(view);
    }

    /**
     * 设置加载视频提示view
     *
     * @param view
     */
    public void setLoadingView(View view) {
        ZalreRexLogger.d("设置正在加载提示view");
        // Before init the view is not kept; afterwards it goes to the delegate as its wait view.
        if (delegate == null) {
            return;
        }
        delegate.setWaitView(view);
    }

    /**
     * 设置播放的视频网络切换
     *
     * @param netItem 视频格式
     */
    public void setNetwork(int lineType, NetItem netItem, final OnSetNetworkCallback callback) {
        // lineType, netItem and callback pass straight to switchNetwork; before init the callback
        // is never called.
        if (delegate == null) {
            return;
        }

        delegate.switchNetwork(lineType, netItem, callback);
    }


    /**
     * 设置错误监听,这里的错误监听用于显示问题排查
     */
    public void setOnErrorListener(ErrorEvent.OnErrorListener onErrorListener) {
        // Set on ErrorEvent statically, independent of any session, so it can be registered before
        // init.
        ErrorEvent.setOnErrorListener(onErrorListener);
    }

    /**
     * 设置视频缓冲状态监听
     *
     * @param onPlayerLoadStateChangeListener
     */
    public void setOnPlayerLoadStateChangeListener(OnPlayerLoadStateChangeListener onPlayerLoadStateChangeListener) {
        ZalreRexLogger.d("设置视频缓冲状态监听");
        // Kept in ListenerManager under the ListenerNames key, so it works before init and is
        // removed by release.
        ListenerManager.getInstance().setListener(ListenerNames.playerLoadStateListenerName, onPlayerLoadStateChangeListener);
    }

    /**
     * 设置视频切换事件监听
     *
     * @param onVideoChangeListener
     */
    public void setOnVideoChangeListener(OnVideoChangeListener onVideoChangeListener) {
        // Unlike the ListenerManager-based setters this one needs a session; before init the
        // listener is dropped.
        if (delegate != null) {
            ZalreRexLogger.d("设置视频切换事件监听");
            delegate.setVideoChangeListener(onVideoChangeListener);
        }
    }

    /**
     * 视频开始，暂停和缓冲事件监听
     *
     * @param onVideoStatusChangeListener onVideoStatusChangeListener
     */
    public void setOnVideoStatusChangeListener(OnVideoStatusChangeListener onVideoStatusChangeListener) {
        // Needs a session like setOnVideoChangeListener; before init the listener is dropped.
        if (delegate != null) {
            ZalreRexLogger.d("设置视频状态改变事件监听");
            delegate.setVideoStatusListener(onVideoStatusChangeListener);
        }
    }

    /**
     * 设置是否退到后台暂停播放
     *
     * @param pauseInBackground 是否后台暂停
     */
    public void setPauseInBackground(boolean pauseInBackground) {
        // Does nothing before init.
        if (delegate == null) {
            return;
        }
        ZalreRexLogger.d("设置是否退出后台暂停播放:" + (pauseInBackground ? "true" : "false"));
        // The flag is forwarded unchanged to the delegate's setAutoStart.
        delegate.setAutoStart(pauseInBackground);
    }

    /**
     * 设置监听
     *
     * @param playbackListener
     */
    @Override
    public void setPlaybackListener(PlaybackListener playbackListener) {
        // Both the presenter and the static OfflineFileUtils slot receive the listener, but only
        // when a playback session exists.
        if (playbackPresenter != null) {
            ZalreRexLogger.d("设置点播事件监听");
            playbackPresenter.setPlaybackListener(playbackListener);
            OfflineFileUtils.setPlaybackListener(playbackListener);
        }
    }

    @Override
    public void setPlaybackNetworkLine(String lineId) {
        // Does nothing before init or in live mode.
        if (delegate == null) {
            return;
        }

        if (!(delegate instanceof PlaybackPresenterImpl)) {
            return;
        }

        ((PlaybackPresenterImpl) delegate).setPlaybackNetworkLine(lineId);
    }

    /**
     * 设置点播视频播放倍速
     *
     * @param speed 点播播放速度
     */
    @Override
    public void setPlaybackPlaySpeed(float speed) {
        // Does nothing before init or in live mode; the log line is written only after both checks
        // pass.
        if (delegate == null) {
            return;
        }
        if (!(delegate instanceof PlaybackPresenterImpl)) {
            return;
        }
        ZalreRexLogger.d("设置点播视频播放倍速:" + speed);
        ((PlaybackPresenterImpl) delegate).setPlaybackPlaySpeed(speed);
    }

    @Override
    public void setVideoConnectListener(VideoConnectListener listener) {
        // Dropped without a live session.
        if (livePresenter != null) {
            ZalreRexLogger.d("设置视频连接事件监听");
            livePresenter.setVideoConnectListener(listener);
        }
    }

    /**
     * 设置视频容器
     *
     * @param container 视频容器
     */
    public void setVideoViewContainer(ViewGroup container) {
        // Does nothing before init.
        if (delegate == null) {
            return;
        }
        delegate.setVideoContainer(container);
    }

    /**
     * 设置白板背景色
     *
     * @param color 背景色
     */
    public void setWhiteboardBackgroudColor(int color) {
        // Does nothing before init.
        if (delegate == null) {
            return;
        }
        delegate.setBackgroundColor(color);
    }

    /**
     * 设置白板加载失败背景图
     *
     * @param pptLoadFailDrawable 白板加载失败背景图
     */
    public void setWhiteboardLoadFailDrawable(Drawable pptLoadFailDrawable) {
        // Kept in MtConfig even when no session exists yet, and pushed to the current session when
        // there is one.
        MtConfig.pptLoadFailDrawable = pptLoadFailDrawable;
        if (delegate != null) {
            delegate.setLoadFailDrawable(pptLoadFailDrawable);
        }
    }

    /**
     * 设置白板容器
     *
     * @param container
     */
    public void setWhiteboardViewContainer(ViewGroup container) {
        // Does nothing before init.
        if (delegate == null) {
            return;
        }
        delegate.setPPTContainer(container);
    }

    /**
     * 显示视频容器
     */
    public void showVideo() {
        ZalreRexLogger.d("显示视频");
        // Does nothing before init.
        if (delegate == null) return;
        delegate.showVideoView();
    }

    /**
     * 切换成指定类型的视频格式
     *
     * @param netItem 切换的网络实例
     * @deprecated 请使用{@link HtSdk#setNetwork(int, NetItem, OnSetNetworkCallback)}
     */
    @Deprecated
    public void switchLiveNetItem(int lineType, NetItem netItem, OnSetNetworkCallback callback) {
        // Same as setNetwork. lineType and the callback pass through unchanged.
        setNetwork(lineType, netItem, callback);
    }

    /**
     * 设置播放地址.
     * @param lineId 视频
     * @deprecated 请使用{@link HtSdk#setPlaybackNetworkLine(String)}}
     */
    @Deprecated
    public void switchPlaybackVideoLine(String lineId) {
        // Same steps as setPlaybackNetworkLine: a missing session or a live session ends the call
        // without effect.
        if (delegate == null) {
            return;
        }

        if (!(delegate instanceof PlaybackPresenterImpl)) {
            return;
        }

        ((PlaybackPresenterImpl) delegate).setPlaybackNetworkLine(lineId);
    }
}
