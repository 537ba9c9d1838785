/*
 * Public contract of the live SDK: named event subscription and emission, room info, voting,
 * flowers, lottery, network choices and switching, and one setter per dispatch listener type.
 */
package com.zalrerex.sdk;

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
import com.zalrerex.sdk.module.NetItem;
import com.zalrerex.sdk.module.RoomInfo;

import org.json.JSONObject;

public interface HtSdkApi {
   /**
    * The switch outcome is reported through listener rather than a return value.
    */
   void switchLiveNetItem(int index, NetItem netItem, OnSwitchLiveNetListener listener);

   void examineVoteResult(String voteId);

   /**
    * Listeners are keyed by event name; off takes only the name, so removal is by name alone.
    */
   void on(String event, HtMessageListener listener);

   /**
    * getRoomInfo returns synchronously, unlike the listener-based queries.
    */
   RoomInfo getRoomInfo();

   /**
    * The choices arrive through listener, not a return value.
    */
   void getLiveNetworkChoiceItems(OnGetNetworkChoicesListener listener);

   void setHtVoteListener(HtVoteListener listener);

   void setHtDispatchMessageListener(HtDispatchMessageListener listener);

   void setHtDispatchFlowerListener(HtDispatchFlowerListener listener);

   /**
    * emit has two overloads, one taking a JSONObject payload and one a String, each with a
    * Callback.
    */
   void emit(String event, JSONObject data, Callback callback);

   void off(String event);

   void setHtDispatchRoomMemberNumListener(HtDispatchRoomMemberNumListener listener);

   void setVideoConnectListener(VideoConnectListener listener);

   /**
    * sendFlower takes no arguments and gives no result or callback.
    */
   void sendFlower();

   void setHtDispatchRollAnnounceListener(HtDispatchRollAnnounceListener listener);

   void setHtSdkListener(LiveInListener listener);

   void setHtDispatchQuestionListener(HtDispatchQuestionListener listener);

   void emit(String event, String data, Callback callback);

   /**
    * options is a single String, not a list; the outcome comes through callback.
    */
   void sendVote(String voteId, String options, Callback callback);

   void setHtDispatchChatMessageListener(HtDispatchChatMessageListener listener);

   void setHtDispatchNoticeListener(HtDispatchNoticeListener listener);

   void setHtLotteryListener(HtLotteryListener listener);
}
