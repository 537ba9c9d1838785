/*
 * Reports only a failed access auth, together with its message.
 */
package com.zalrerex.sdk.event;

public interface OnAccessAuthFailCallback {
    void onAccessAuthFail(String msg);
}
