package com.zalrerex.sdk.event;

/**
 * Buffering changes arrive as integer codes, as listed on the method.
 */
public interface OnPlayerLoadStateChangeListener {
    /**
     * @param state 701 开始缓冲, 702 缓冲结束
     */
    void onPlayerLoadStateChange(int state);
}
