/*
 * Entry point of a live room: init builds the command dispatcher, parsers, models and per-feature
 * presenters, and initLive then requests room data whose reply LiveInitCallback writes back into
 * the package-visible fields here before connecting the socket. init must run before initLive,
 * getPageCommand, setOperator and release, since they use objects created only there. Outgoing
 * messages go through the emit overloads, which route chat, questions and sign-in to their own
 * handlers and send other events over the SocketManager with acks that turn replies into Callback
 * results. Listener setters, on, off and vote calls delegate to presenters or the socket, and
 * release tears it all down.
 */
package com.zalrerex.sdk.presenter.live;

import android.content.Context;
import android.text.TextUtils;

import com.zalrerex.sdk.config.MtConfig;
import com.zalrerex.sdk.data.NetworkChecker;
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
import com.zalrerex.sdk.event.LiveOperatorsDispatcher;
import com.zalrerex.sdk.event.OnMemberForceoutListener;
import com.zalrerex.sdk.event.OnMemberKickListener;
import com.zalrerex.sdk.http.ApiService;
import com.zalrerex.sdk.log.ZalreRexLogger;
import com.zalrerex.sdk.model.CdnSwitchModel;
import com.zalrerex.sdk.model.GetCommandModel;
import com.zalrerex.sdk.model.LiveInitModel;
import com.zalrerex.sdk.module.LiveInitInfo;
import com.zalrerex.sdk.module.ModuleConfig;
import com.zalrerex.sdk.module.RoomInfo;
import com.zalrerex.sdk.module.VodLiveBean;
import com.zalrerex.sdk.presenter.VideoCmdParser;
import com.zalrerex.sdk.presenter.VideoDispatcher;
import com.zalrerex.sdk.presenter.VideoViewPresenterImpl;
import com.zalrerex.sdk.presenter.VideoWhiteboardCmdPresenterImpl;
import com.zalrerex.sdk.presenter.WhiteboardCmdParser;
import com.zalrerex.sdk.presenter.WhiteboardDispatcher;
import com.zalrerex.sdk.socket.SocketManager;

import io.socket.client.Ack;
import io.socket.emitter.Emitter;

import org.json.JSONObject;

/**
 * 主要提供直播间应用的api,并处理直播间的初始化逻辑
 */

public class LiveManager {
    protected Context context;
    /**
     * Obtained from SocketManager.getInstance in the constructor; LiveInitCallback initialises and
     * connects it, and release releases it.
     */
    SocketManager socketManager;
    /**
     * Created in init from both parsers; receives the replayed step commands from LiveInitCallback
     * and is released in release.
     */
    protected LiveCmdDispatcher cmdDispatcher;
    /**
     * Null until a successful init response arrives; getRoomInfo, getModuleConfig and
     * resetDurationTime return null or do nothing until then.
     */
    protected LiveInitInfo initInfo;
    protected FlowerPresenterImpl flowerPresenter;
    protected VodLiveBean vodLiveBean;
    /**
     * Set in init; LiveInitCallback reports init success or failure to it and checks it for null
     * each time.
     */
    protected LiveOperatorsDispatcher operatorsDispatcher;
    /**
     * Room status: "wait" before loading and after release, then set from the init response,
     * either the room action or "stop" from a 1262 failure; setInitLiveStatus can also change it.
     */
    protected String initLiveStatus = "wait";
    protected VideoViewPresenterImpl videoViewPresenter;
    protected WhiteboardCmdParser whiteboardCmdParser;
    /**
     * Set by initLive and reused by sign-in, vote and getQuestionList.
     */
    protected String roomId;
    protected BroadcastPresenterImpl broadcastPresenter;
    private ChatPresenterImpl chatPresenter;
    private AnnouncePresenterImpl announcePresenter;
    private MemberPresenterImpl memberPresenter;
    private VideoWhiteboardCmdPresenterImpl videoWhiteboardCmdPresenter;
    private QuestionPresenterImpl questionPresenter;
    private VotePresenterImpl votePresenter;
    private CdnSwitchModel cdnSwitchModel;

    private LotteryPresenterImpl lotteryPresenter;

    /**
     * Stores the application context rather than the one passed in; the presenters created in init
     * receive this context.
     */
    public LiveManager(Context context) {
        this.context = context.getApplicationContext();
        socketManager = SocketManager.getInstance();
    }

    /**
     * socket通道发送指令
     *
     * @param event    事件
     * @param message  json字符串
     * @param callback 成功或失败的回调
     */
    public void emit(String event, String message, Callback callback) {
        // Strings that parse as JSON go to the JSONObject overload; plain text is only sent for
        // chat:send and question:ask, and for any other event the plain text is not sent and the
        // callback is not called.
        try {
            // For example emit("chat:send", "", cb) calls cb.failed and sends nothing.
            if (TextUtils.isEmpty(message) && callback != null) {
                callback.failed("message can't be null");
                return;
            }

            if (socketManager == null) {
                ZalreRexLogger.i("socket未连接");
            }
            if (socketManager == null && callback != null) {
                callback.failed("socket not start");
                return;
            }

            // For example "{\"sign_id\":\"7\"}" is parsed and handled by the JSONObject overload,
            // while "hello" goes to the chat or question presenter.
            if (NetworkChecker.isJson(message)) {
                emit(event, new JSONObject(message), callback);
                return;
            }

            if ("chat:send".equals(event) && chatPresenter != null) { // 发消息
                chatPresenter.sendMessage(message, callback);

            } else if ("question:ask".equals(event) && questionPresenter != null) { // 提问

                questionPresenter.send(message, callback);

            }
        } catch (Throwable e) {
            e.printStackTrace();
            ZalreRexLogger.i(null, e);
            if (callback != null) {
                callback.failed(e.getMessage());
            }
        }
    }

    /**
     * socket通道发送指令
     *
     * @param event    事件
     * @param message  json对象 {}
     * @param callback 成功或失败的回调
     */
    public void emit(String event, JSONObject message, Callback callback) {
        if (socketManager == null && callback != null) {
            callback.failed("socket not start");
            return;
        }
        // sign:in does not go over the socket: it is posted through ApiService.signIn, and the
        // reply returns through SignInObserver into a CallbackAck, so it reaches the callback the
        // same way socket acks do.
        try {
            // 提交签到
            if ("sign:in".equals(event)) {
                Ack signInAck = null;
                JSONObject jsonObject = null;
                // The array always holds exactly the message and one CallbackAck, so the loop sets
                // both signInAck and jsonObject.
                Object[] objects = new Object[]{message, new CallbackAck(this, callback)};
                for (int i = 0; i < objects.length; i++) {
                    if (objects[i] instanceof Ack) {
                        signInAck = (Ack) objects[i];
                    } else {
                        jsonObject = (JSONObject) objects[i];
                    }
                }

                if (jsonObject != null && jsonObject.optString("sign_id") != null) {
                    ZalreRexLogger.i("提交签名");
                    String signId = jsonObject.optString("sign_id");
                    // SignInObserver calls the ack with the parsed response, or with code -1000 on
                    // error, which CallbackAckRunnable turns into callback.failed.
                    ApiService.signIn(roomId, signId, new SignInObserver(this, signInAck));
                } else {
                    // -1001 is one of the codes CallbackAckRunnable treats as failure, so the
                    // callback gets failed("sign id is null").
                    if (signInAck != null) {
                        JSONObject errJsonObject = new JSONObject();
                        errJsonObject.put("code", -1001);
                        errJsonObject.put("msg", "sign id is null");
                        signInAck.call(errJsonObject);
                    }
                }
            } else {   // 其他事件直接通过socket发送
                // Other events use SuccessCallbackAck, which reports the first ack argument as
                // success without inspecting any code field.
                socketManager.emit(event, message, new SuccessCallbackAck(this, callback));
            }
        } catch (Throwable e) {
            e.printStackTrace();
            ZalreRexLogger.i(null, e);
            if (callback != null) {
                callback.failed(e.getMessage());
            }
        }
    }

    public void sendFlower() {
        if (flowerPresenter == null) return;
        flowerPresenter.sendFlower();
    }

    /**
     * Created in init; getPageCommand relies on init having run first.
     */
    private GetCommandModel commandModel;

    /**
     * 加载对应页指令数据
     *
     * @param page 页码
     */
    public void getPageCommand(int page) {
        // The page number goes both to the request and to PageCommandCallback, which receives the
        // result for that page.
        ZalreRexLogger.i(String.format("加载直播页%d指令数据", page));
        commandModel.getCommand(MtConfig.token, page, new PageCommandCallback(this, page));
    }

    private LiveInitModel liveInitModel;

    /**
     * 直播初始化，请求数据
     *
     * @param roomId 房间id
     */
    public void initLive(String roomId) {
        ZalreRexLogger.i("直播初始化，请求数据");
        // roomId is stored before the request so LiveInitCallback and later calls such as vote and
        // sign-in use this room.
        this.roomId = roomId;
        initLiveStatus = "wait"; //初始化直播间状态为wait
        liveInitModel.init(roomId, new LiveInitCallback(this));
    }

    /**
     * 直播其他用到的初始化逻辑
     *
     * @param whiteboardDispatcher 白板消息处理
     * @param videoDispatcher      视频观看相关消息处理
     * @param dispatcher           直播间操作相关监听
     */
    public void init(WhiteboardDispatcher whiteboardDispatcher, VideoDispatcher videoDispatcher, LiveOperatorsDispatcher dispatcher) {
        ZalreRexLogger.i("初始化LiveManager");
        this.operatorsDispatcher = dispatcher;
        // The video dispatcher must be a VideoViewPresenterImpl, otherwise this cast throws
        // ClassCastException.
        this.videoViewPresenter = (VideoViewPresenterImpl) videoDispatcher;

        VideoCmdParser videoCmdParser = new VideoCmdParser(videoDispatcher);
        whiteboardCmdParser = new WhiteboardCmdParser(whiteboardDispatcher);

        // The same dispatcher that gets init results is handed to LiveCmdDispatcher with both
        // parsers, so commands reach the video and whiteboard handlers.
        cmdDispatcher = new LiveCmdDispatcher(dispatcher, videoCmdParser, whiteboardCmdParser);

        liveInitModel = new LiveInitModel();
        commandModel = new GetCommandModel();

        cdnSwitchModel = new CdnSwitchModel();

        ZalreRexLogger.i("初始化socket广播监听逻辑处理");

        // The listener setters, vote, getQuestionList, sendFlower and the plain-text emit routing
        // depend on these presenters and do nothing before init.
        chatPresenter = new ChatPresenterImpl(context);
        announcePresenter = new AnnouncePresenterImpl();
        broadcastPresenter = new BroadcastPresenterImpl(context);
        flowerPresenter = new FlowerPresenterImpl();
        lotteryPresenter = new LotteryPresenterImpl(context);
        memberPresenter = new MemberPresenterImpl(context);
        questionPresenter = new QuestionPresenterImpl();
        votePresenter = new VotePresenterImpl(context);

        videoWhiteboardCmdPresenter = new VideoWhiteboardCmdPresenterImpl(cmdDispatcher);
    }

    /**
     * Called by LiveInitCallback for vod-live rooms after playType is set to 3; the body is empty,
     * so any playback behaviour comes from an overriding subclass.
     */
    protected void fakeLive() {
    }

    /**
     * Returns null until LiveInitCallback stores a successful response in initInfo.
     */
    public RoomInfo getRoomInfo() {
        if (initInfo != null) {
            return initInfo.getRoomInfo();
        }
        return null;
    }

    public ModuleConfig getModuleConfig() {
        if (initInfo != null) {
            return initInfo.getModuleConfig();
        }
        return null;
    }

    /**
     * Zeroes the duration held in the stored init info; no effect before init succeeds.
     */
    public void resetDurationTime() {
        if (initInfo != null) {
            initInfo.setDuration(0L);
        }
    }

    /**
     * Each listener setter below ignores the call if init has not yet created the presenter, so a
     * listener set earlier is not kept for later.
     */
    public void setOnDispatchChatListener(HtDispatchChatMessageListener listener) {
        if (chatPresenter == null) return;
        chatPresenter.setOnDispatchChatListener(listener);
    }

    public void setOnDispatchQuestionListener(HtDispatchQuestionListener listener) {
        if (questionPresenter == null) return;
        questionPresenter.setHtDispatchQuestionListener(listener);
    }

    public void setOnDispatchFlowerListener(HtDispatchFlowerListener listener) {
        if (flowerPresenter == null) return;
        flowerPresenter.setHtDispatchFlowerListener(listener);
    }


    public void setOnDispatchVoteListener(HtVoteListener listener) {
        if (votePresenter == null) return;
        votePresenter.setHtVoteListener(listener);
    }

    public void setOnDispatchLotteryListener(HtLotteryListener listener) {
        if (lotteryPresenter == null) return;
        lotteryPresenter.setHtLotteryListener(listener);
    }

    /**
     * The notice listener and the roll-announce listener both go to the same announce presenter.
     */
    public void setHtDispatchNoticeListener(HtDispatchNoticeListener listener) {
        if (announcePresenter == null) return;
        announcePresenter.setHtDispatchNoticeListener(listener);
    }

    public void setHtDispatchRoomMemberNumListener(HtDispatchRoomMemberNumListener listener) {
        if (memberPresenter == null) return;
        memberPresenter.setHtDispatchRoomMemberNumListener(listener);
    }

    public void setOnDispatchAnnounceListener(HtDispatchRollAnnounceListener listener) {
        if (announcePresenter == null) return;
        announcePresenter.setHtDispatchRollAnnounceListener(listener);
    }

    public void setOnMemberForceoutListener(OnMemberForceoutListener listener) {
        if (memberPresenter == null) return;
        memberPresenter.setOnMemberForceoutListener(listener);
    }

    public void setOnMemberKickListener(OnMemberKickListener listener) {
        if (memberPresenter == null) return;
        memberPresenter.setOnMemberKickListener(listener);
    }


    /**
     * Before init this returns without calling the callback; otherwise the roomId stored by
     * initLive is sent with the vote.
     */
    public void vote(String voteId, String option, Callback callback) {
        if (votePresenter == null) return;
        votePresenter.vote(voteId, option, roomId, callback);
    }

    public void getQuestionList() {
        if (questionPresenter == null) return;
        questionPresenter.getQuestionList(roomId);
    }


    /**
     * 绑定对应CMD事件接收
     *
     * @param event    事件
     * @param listener 消息监听
     */
    @Deprecated
    public void on(String event, final HtMessageListener listener) {
        // Wraps the listener in a MessageListenerAdapter, which dispatches each JSONObject
        // argument separately through TaskExecutor.
        if (socketManager == null) {
            return;
        }

        socketManager.on(event, new MessageListenerAdapter(this, listener));
    }

    /**
     * 绑定对应CMD事件接收
     *
     * @param event    事件
     * @param listener 消息监听
     */
    public void on(String event, Emitter.Listener listener) {
        // Registers the listener as given, so it receives the raw socket arguments without the
        // per-object dispatch of the deprecated overload.
        if (socketManager == null) return;
        socketManager.on(event, listener);
    }

    public void off() {
        if (socketManager != null) {
            socketManager.off();
        }
    }

    public void off(String event) {
        if (socketManager != null) {
            socketManager.off(event);
        }
    }

    public void off(String event, Emitter.Listener listener) {
        if (socketManager != null) {
            socketManager.off(event, listener);
        }
    }

    public String getInitLiveStatus() {
        return initLiveStatus;
    }

    /**
     * Lets callers override the status; initLive and release both reset it to "wait".
     */
    public void setInitLiveStatus(String initLiveStatus) {
        this.initLiveStatus = initLiveStatus;
    }

    /**
     * 资源清理
     */
    public void release() {
        // Requires init to have run, since the presenters and cmdDispatcher are dereferenced
        // without null checks; the socket is released before they are destroyed.
        initLiveStatus = "wait";
        socketManager.release();

        chatPresenter.destroy();
        announcePresenter.destroy();
        broadcastPresenter.destroy();
        flowerPresenter.destroy();
        lotteryPresenter.destroy();
        memberPresenter.destroy();
        questionPresenter.destroy();
        votePresenter.destroy();
        videoWhiteboardCmdPresenter.destroy();

        cmdDispatcher.release();
    }

    /**
     * 断开socket连接
     */
    public void socketDisconntect() {
        if (socketManager != null) {
            socketManager.disConnect();
        }
    }

    /**
     * 设置当前线路
     *
     * @param token    访问令牌
     * @param index    线路序号
     * @param type     线路参数
     * @param callback 回调接口
     */
    public void setOperator(String token, int index, String type, CdnSwitchModel.OnSetOperatorListener callback) {
        // Arguments reach the model in a different order: type before index.
        cdnSwitchModel.setOperator(token, type, index, callback);
    }

    /**
     * 获取当前线路切换及码率切换数据
     *
     * @param token    访问令牌
     * @param pullUrl  拉流地址
     * @param callback 回调接口
     */
    public void getOperators(String token, String pullUrl, CdnSwitchModel.OnGetOperatorsListener callback) {
        cdnSwitchModel.getOperators(context.getApplicationContext(), token, pullUrl, callback);
    }

}
