/*
 * Reports a video status code together with an accompanying message.
 */
package com.zalrerex.sdk.event;

public interface OnVideoStatusChangeListener {
    void onVideoStatusChange(int status, String msg);
}
