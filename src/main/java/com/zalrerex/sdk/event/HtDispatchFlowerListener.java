/*
 * Callback for the flower count, the remaining time, and a successful send's JSON.
 */
package com.zalrerex.sdk.event;

public interface HtDispatchFlowerListener {
    void setFlowerNum(int num);

    void setFlowerLeftTime(int leftTime);

    void sendFlowerSuccess(String json);
}
