package com.zalrerex.sdk.event.dispatchEvent;

import com.zalrerex.sdk.event.HtDispatchChatMessageListener;
import com.zalrerex.sdk.event.HtDispatchNoticeListener;
import com.zalrerex.sdk.event.HtDispatchQuestionListener;
import com.zalrerex.sdk.event.HtDispatchRollAnnounceListener;

/**
 * 聊天, 问答, 公告, 滚动公告一并监听
 */
public interface HtDispatchMessageListener extends BasicDispatchListener, HtDispatchChatMessageListener,
        HtDispatchQuestionListener, HtDispatchNoticeListener, HtDispatchRollAnnounceListener {
}
