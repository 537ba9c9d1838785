package com.zalrerex.sdk.event.dispatchEvent;

/**
 * 消息分发监听的基类型
 */
public interface BasicDispatchListener {
}
