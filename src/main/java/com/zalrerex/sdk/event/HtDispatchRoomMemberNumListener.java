/*
 * Callback told the room's current member total.
 */
package com.zalrerex.sdk.event;

public interface HtDispatchRoomMemberNumListener {
    void updateMemberTotal(int total);
}
