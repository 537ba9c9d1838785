/*
 * Declares the live-room surface. Callers emit socket events with a JSON string or object and a
 * callback, subscribe and unsubscribe socket listeners, and read the room state and module config.
 * There is a setter for each dispatched message kind: chat, flowers, notices, questions, roll
 * announcements, member count, lottery and vote. It also takes the views shown while waiting for
 * the live session and after it ends.
 */
package com.zalrerex.sdk.presenter;

import android.view.View;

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
import com.zalrerex.sdk.event.VideoConnectListener;
import com.zalrerex.sdk.module.ModuleConfig;
import com.zalrerex.sdk.module.RoomInfo;

import org.json.JSONObject;

import io.socket.emitter.Emitter;

/**
 * 直播接口
 */
public interface LivePresenter {
    void emit(String event, String json, Callback callback);

    void emit(String event, JSONObject json, Callback callback);

    String getInitLiveStatus();

    ModuleConfig getModuleConfig();

    RoomInfo getRoomInfo();

    boolean isLiving();

    /**
     * The three off overloads follow the socket.io Emitter shape: remove all listeners, the
     * listeners of one event, or one listener of one event.
     */
    void off();

    void off(String event);

    void off(String event, Emitter.Listener listener);

    @Deprecated
    void on(String event, HtMessageListener listener);

    /**
     * This overload takes the socket library's own listener type, in place of the deprecated
     * HtMessageListener overload above it.
     */
    void on(String event, Emitter.Listener listener);

    void sendFlower();

    void sendVote(String event, String msg, Callback callback);

    void setHtDispatchChatMessageListener(HtDispatchChatMessageListener listener);

    void setHtDispatchFlowerListener(HtDispatchFlowerListener listener);

    void setHtDispatchNoticeListener(HtDispatchNoticeListener listener);

    void setHtDispatchQuestionListener(HtDispatchQuestionListener listener);

    void setHtDispatchRollAnnounceListener(HtDispatchRollAnnounceListener listener);

    void setHtDispatchRoomMemberNumListener(HtDispatchRoomMemberNumListener listener);

    void setHtLotteryListener(HtLotteryListener listener);

    void setHtVoteListener(HtVoteListener listener);

    void setLiveListener(LiveInListener listener);

    void setLiveOverView(View view);

    void setLiveWaitView(View view);

    void setVideoConnectListener(VideoConnectListener listener);
}
