/*
 * Drives live-stream pulling on top of BasicSdk, passing the HtSdkApi calls to the inherited
 * webPresenter, videoPresenter and dataManager. Many calls branch on MtConfig's mode: per the
 * code's own notes, 1 is audio pulling and 2 is full-resource pulling, and on/off only work in
 * mode 2. The cameraStarted flag pairs onVideoStart with onVideoStop, so a listener sees each once
 * per start/stop cycle. Lifecycle methods do nothing when the token is empty and depend on
 * autoPlay, which follows the video's playing state. Switching CDN lines needs netWorkEntity
 * already filled, because switchLiveNetItem indexes its CDN items.
 */
package com.zalrerex.sdk;

import android.text.TextUtils;
import android.view.ViewGroup;

import com.zalrerex.sdk.config.MtConfig;
import com.zalrerex.sdk.event.Callback;
import com.zalrerex.sdk.event.HtLotteryListener;
import com.zalrerex.sdk.event.HtMessageListener;
import com.zalrerex.sdk.event.HtVoteListener;
import com.zalrerex.sdk.event.LiveInListener;
import com.zalrerex.sdk.event.OnGetNetworkChoicesListener;
import com.zalrerex.sdk.event.OnSwitchLiveNetListener;
import com.zalrerex.sdk.event.VideoConnectListener;
import com.zalrerex.sdk.event.HtDispatchChatMessageListener;
import com.zalrerex.sdk.event.HtDispatchFlowerListener;
import com.zalrerex.sdk.event.dispatchEvent.HtDispatchMessageListener;
import com.zalrerex.sdk.event.HtDispatchNoticeListener;
import com.zalrerex.sdk.event.HtDispatchQuestionListener;
import com.zalrerex.sdk.event.HtDispatchRollAnnounceListener;
import com.zalrerex.sdk.event.HtDispatchRoomMemberNumListener;
import com.zalrerex.sdk.http.HttpCallbacks;
import com.zalrerex.sdk.module.NetItem;
import com.zalrerex.sdk.module.NetWorkEntity;
import com.zalrerex.sdk.module.RoomInfo;
import com.zalrerex.utils.LogUtil;
import com.zalrerex.utils.checkNetUtil.CheckNetSpeed;

import org.json.JSONObject;

/**
 * 直播拉流
 */

public class LiveInSdk extends BasicSdk implements HtSdkApi {

    /**
     * Host callback target; every use is null-checked, and release drops it.
     */
    private LiveInListener liveListener;
    private boolean liveInitialized = false;
    /**
     * True between callCameraStart and callVideoStop, so onVideoStart and onVideoStop each fire
     * once per cycle.
     */
    private boolean cameraStarted = false;

    /**
     * Read by switchLiveNetItem to find the CDN source name for a chosen position.
     */
    NetWorkEntity netWorkEntity;
    /**
     * Listener saved by getLiveNetworkChoiceItems for the pending network-items request.
     */
    OnGetNetworkChoicesListener networkChoicesListener;

    public LiveInSdk(ViewGroup pptContainer, ViewGroup videoContainer, int mode, String token) {
        init(pptContainer, videoContainer, mode, token);
    }

    /**
     * Seeking is ignored for live playback.
     */
    @Override
    final void onPageSeekTo(int position) {

    }

    @Override
    protected final void onEventReceived(String event, Object data) {
        // event must be non-null. data is cast without a type check: a null payload is skipped,
        // but a non-JSONObject would throw. For {"beforeMode":1,"currentMode":2} the presenter
        // gets (1, 2), and a missing key becomes 0 through optInt.
        if(event.equals("live:mode:change")) {
            JSONObject obj = ((JSONObject)data);
            if(obj != null) {
                int beforeMode = obj.optInt("beforeMode");
                int currentMode = obj.optInt("currentMode");
                videoPresenter.videoModeChange(beforeMode, currentMode);
            }
        }
    }

    @Override
    final void onVideoPlayingChanged(boolean play) {
        // The remembered play state steers onPause, onResume and onStop.
        autoPlay = play;
    }

    @Override
    protected final void onAudioStart(String url) {
        // Marking the stream voice-only first lets switchLiveNetItem accept line switches for
        // audio streams.
        isVoiceOnly = true;
        hideLoading();

        playVideo(url);
        if (eventListener != null) {
            eventListener.audioStart(url);
        }
    }

    @Override
    public void callCameraStart() {
        // In mode 2 a paused host (isBusy, set in onPause) takes videoEnabled instead of forcing
        // true, so isBusy true with videoEnabled false leaves the camera off. Mode 1 always starts
        // it, and other modes keep the old value.
        if (MtConfig.getInstance().mode == 2) {//全资源拉流
            isCameraStart = isBusy ? videoEnabled : true;

        } else if (MtConfig.getInstance().mode == 1) {//音频拉流
            isCameraStart = true;
        }
        resolveVideoDisplay();
        // onVideoStart fires only on the first start since the last callVideoStop, while
        // eventListener.cameraStart runs on every call.
        if (!cameraStarted && liveListener != null) {
            liveListener.onVideoStart();
        }
        if (eventListener != null) {
            eventListener.cameraStart();
        }
        cameraStarted = true;
    }

    @Override
    public void callInitFail(String msg) {
        if (liveListener != null) {
            liveListener.onInitFail(msg);
        }
    }

    @Override
    public void callLaunch() {
        if(liveListener != null) {
            liveListener.onLaunch();
        }
    }

    @Override
    public void callVideoStop() {
        // onVideoStop is reported only if a start was reported; the flag is cleared either way.
        if (cameraStarted && liveListener != null) {
            liveListener.onVideoStop();
        }
        cameraStarted = false;
    }

    @Override
    public void emit(String type, String json, Callback completedListener) {
        webPresenter.emit(type, json, completedListener);
    }

    @Override
    public void emit(String type, JSONObject data, Callback completedListener) {
        webPresenter.emit(type, data, completedListener);
    }

    public void examineVote(String voteId) {
        dataManager.startVote(voteId);
    }

    @Override
    public void examineVoteResult(String voteId) {
        dataManager.stopVote(voteId);
    }

    @Override
    public void getLiveNetworkChoiceItems(OnGetNetworkChoicesListener networkChoicesListener) {
        // The listener is kept on the instance, and NetItemsCallback receives this SDK to handle
        // the reply for the current pull URL.
        this.networkChoicesListener = networkChoicesListener;
        HttpCallbacks.requestNetItems(token, videoPresenter.getPullUrl(), new NetItemsCallback(this));
    }

    @Override
    public RoomInfo getRoomInfo() {
        // Returns null until dataManager exists.
        return dataManager == null ? null : dataManager.getRoomInfo();
    }

    @Override
    final void onConnectNetFail() {
        // Media stops before the listener hears of the failure; in mode 1 the web view is cleared
        // too.
        mMtEventListener.mediaStop();
        if (MtConfig.getInstance().mode == 1) {
            clearWebView();
        }
        if (liveListener != null) {
            liveListener.onConnectNetFail();
        }
    }

    @Override
    final void onInitStart(){
        // Sets the live play type that VideoEventHandler checks before it forwards position and
        // timer updates.
        MtConfig.getInstance().playType = MtConfig.TYPE_LIVE;
    }

    @Override
    public void init(ViewGroup pptContainer, ViewGroup videoContainer, int mode, String token) {
        super.init(pptContainer, videoContainer, mode, token);
    }

    @Override
    final String getMainBoardUrl() {
        String url;
        // Mode 1 gets the default main-board URL and every other mode gets the custom one; both
        // are built from the token.
        if (MtConfig.getInstance().mode == 1) {
            url = MtConfig.getInstance().getDefaultMainBoardUrl(token);
        } else {
            url = MtConfig.getInstance().getCustomMainBoardUrl(token);
        }
        return url;
    }

    @Override
    protected final void onCameraHide() {
        // Hiding and showing act only when the camera has started and the visibility would
        // actually change.
        if (isCameraStart && videoVisible) {
            hideVideoView();
        }
    }

    @Override
    protected final void onCameraShow() {
        if (isCameraStart && !videoVisible) {
            showVideoView();
        }
    }

    @Override
    final void onPagePause() {
        videoPresenter.pause();
    }

    @Override
    final void onPagePlay() {
        videoPresenter.play();
    }

    @Override
    public void off(String event) {
        // on and off are ignored outside mode 2, and the caller gets no error.
        if (MtConfig.getInstance().mode == 2) {
            webPresenter.off(event);
        }
    }

    @Override
    public void on(String event, HtMessageListener listener) {
        if (MtConfig.getInstance().mode == 2) {
            webPresenter.on(event, listener);
        }
    }

    @Override
    public void onPause() {
        // With a null or empty token, pause and resume skip all work.
        if (TextUtils.isEmpty(token)) {
            return;
        }

        super.onPause();
        // isBusy makes a later callCameraStart in mode 2 follow videoEnabled. Desktop share is
        // stopped only while playing and sharing.
        isBusy = true;
        if(autoPlay && isShareDesktop){
            stopDesktopShare();
        }
    }

    /**
     * Reset by release, so the next session loads the main board again on its first resume.
     */
    private boolean firstResume = true;
    @Override
    public void onResume() {
        if (TextUtils.isEmpty(token)) {
            return;
        }

        super.onResume();

        // When not playing, the main board loads on the first resume only. When playing, it
        // reloads on every resume.
        if(!autoPlay){//仅第一次恢复时加载主面板
            if(firstResume) {
                loadMainBoard();
            }
            firstResume = false;
            return;
        }
        LogUtil.i(LogUtil.TAG, "onResume");
        loadMainBoard();
    }

    @Override
    public void onStop() {
        // When not playing, stop is skipped entirely, including the base onStop. Otherwise the web
        // view is cleared before it.
        if(!autoPlay){
            return;
        }
        webPresenter.webviewClear();
        super.onStop();
    }

    @Override
    public void release() {
        super.release();
        // Besides the base cleanup, this releases the speed-checker singleton, resets the
        // first-resume state and drops the listener.
        CheckNetSpeed.getInstance().release();
        firstResume = true;
        if(liveListener != null){
            liveListener = null;
        }
        liveInitialized = false;
    }

    @Override
    public void reload() {
        mMtEventListener.mediaStop();
        loadMainBoard();
    }

    @Override
    public void sendFlower() {
        // Flowers are sent only while MtConfig marks live playback as active.
        if(MtConfig.getInstance().isPlayLive) {
            webPresenter.sendFlower();
        }
    }

    @Override
    public void sendVote(String voteId, String json, Callback completedListener) {
        // Vote options are stored locally in dataManager before the web layer sends them.
        dataManager.putVoteOptions(voteId, json);
        webPresenter.sendVote(voteId, json, completedListener);
    }

    @Override
    public void setHtDispatchChatMessageListener(HtDispatchChatMessageListener dispatchChatMessageListener) {
        // Each dispatch-listener setter registers only outside normal mode; in normal mode the
        // listener is silently dropped.
        if (!isNormalMode()) {
            dataManager.setChatMessageListener(dispatchChatMessageListener);
        }
    }

    @Override
    public void setHtDispatchFlowerListener(HtDispatchFlowerListener dispatchFlowerListener) {
        if (!isNormalMode()) {
            dataManager.setFlowerListener(dispatchFlowerListener);
        }
    }

    @Override
    public void setHtDispatchMessageListener(HtDispatchMessageListener dispatchMessageListener) {
        if (!isNormalMode()) {
            dataManager.setBasicListener(dispatchMessageListener);
        }
    }

    @Override
    public void setHtDispatchNoticeListener(HtDispatchNoticeListener dispatchNoticeListener) {
        if (!isNormalMode()) {
            dataManager.setNoticeListener(dispatchNoticeListener);
        }
    }

    @Override
    public void setHtDispatchQuestionListener(HtDispatchQuestionListener dispatchQuestionListener) {
        if (!isNormalMode()) {
            dataManager.setQuestionListener(dispatchQuestionListener);
        }

    }

    @Override
    public void setHtDispatchRollAnnounceListener(HtDispatchRollAnnounceListener dispatchRollAnnounceListener) {
        if (!isNormalMode()) {
            dataManager.setRollAnnounceListener(dispatchRollAnnounceListener);
        }
    }

    @Override
    public void setHtDispatchRoomMemberNumListener(HtDispatchRoomMemberNumListener dispatchRoomMemberNumListener) {
        if (!isNormalMode()) {
            dataManager.setRoomMemberNumListener(dispatchRoomMemberNumListener);
        }
    }

    @Override
    public void setHtLotteryListener(HtLotteryListener htLotteryListener) {
        if (!isNormalMode()) {
            dataManager.setLotteryListener(htLotteryListener);
        }
    }

    @Override
    public void setHtSdkListener(LiveInListener liveListener) {
        // The listener is kept even when dataManager does not exist yet; in that case only this
        // class's callbacks use it.
        this.liveListener = liveListener;
        if(dataManager != null) {
            dataManager.setLiveInListener(liveListener);
        }
    }

    @Override
    public void setHtVoteListener(HtVoteListener htVoteListener) {
        if (!isNormalMode()) {
            dataManager.setVoteListener(htVoteListener);
        }

    }

    @Override
    public void setVideoConnectListener(VideoConnectListener videoConnectListener) {
        videoPresenter.setVideoConnectListener(videoConnectListener);
    }

    @Override
    public void switchLiveNetItem(int position, NetItem item, OnSwitchLiveNetListener listener) {
        // Switching happens only while audio, camera or desktop share is active; otherwise the
        // listener is never called. position must be a valid index into netWorkEntity's CDN items,
        // which must already be set, and it picks the source name sent with the item key.
        if (isVoiceOnly || isCameraStart || isShareDesktop) {
            HttpCallbacks.requestSwitchNet(token, item.getKey(), netWorkEntity.getCdnItems().get(position).getSourceName(), new NetSwitchCallback(this, position, listener));
        }
    }

}
