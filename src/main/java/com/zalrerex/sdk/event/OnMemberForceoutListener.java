/*
 * Single callback fired for the member force-out event.
 */
package com.zalrerex.sdk.event;

public interface OnMemberForceoutListener {
    void OnMemberForceout();
}
