/*
 * Single callback fired for the member-kick event.
 */
package com.zalrerex.sdk.event;

public interface OnMemberKickListener {
    void onMemberKick();
}
