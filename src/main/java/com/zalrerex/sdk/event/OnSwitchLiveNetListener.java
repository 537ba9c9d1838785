/*
 * Reports the result of switching the live line; errors carry no message.
 */
package com.zalrerex.sdk.event;

public interface OnSwitchLiveNetListener {
    void onSwitchSuccess();

    void onSwitchError();
}
